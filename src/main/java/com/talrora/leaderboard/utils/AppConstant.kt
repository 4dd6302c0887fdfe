/*
 * Holds shared keys and settings: intent extra names, N_ type strings, request codes, settings
 * field names, date patterns and server base addresses. Most are compile-time consts, but
 * TIME_OUT, BASE_URL, BASE_URL_SURVEY_PARTNER_LIST, URL and numberFormat are top-level or
 * companion vars that any code can reassign at run time. Gender maps its names to numeric ids
 * through getGenderId.
 */
package com.talrora.leaderboard.utils

import java.text.DecimalFormat
import java.text.NumberFormat

class AppConstant {
    companion object {
        /**
         * A var, not const, so its value can be changed at run time and readers see the latest
         * value.
         */
        var TIME_OUT: Long  = 60
        const val EXTRA_TYPE = "extra_type"
        const val EXTRA_IS_SAVE = "extra_is_save"
        const val EXTRA_MSG = "extra_msg"
        const val EXTRA_VALUE = "extra_value"

        enum class Gender( val id : Int) {
            male(1),
            female(2),
            other(3);

            companion object{
                /**
                 * Compares value with the constant names exactly and case-sensitively, returning
                 * the id as text: "female" gives "2", null or "" gives "", and an unmatched name
                 * such as "Male" throws IllegalArgumentException carrying that value.
                 */
                fun getGenderId(value : String?) : String{
                    if(value.isNullOrEmpty()){
                        return ""
                    }
                    return values().firstOrNull { it.name == value }?.id?.toString()
                        ?: throw IllegalArgumentException(value)
                }
            }
        }
    }
}

const val ARG_YOUTUBE_VIDEO_ID = "ARG_YOUTUBE_VIDEO_ID"

const val N_PARTNER_GAME = "partner_game"
const val N_DAILY_REWARD = "daily_reward"
const val N_SURVEY_COMPLETE = "survey_complete"
const val N_BONUS_SCORE = "bonus_score"
const val N_INVITE = "invite"
const val N_MY_PROFILE = "my_profile"
const val N_MY_HISTORY = "my_history"
const val N_WITHDRAW_REQUEST = "withdraw_request"
const val N_CONTACT_US = "contact_us"
const val N_CUSTOM_LINK = "custom_link"
const val N_ADMIN_MESSAGE = "nt_admin_message"
const val N_RECHARGE = "recharge"

const val SUBSCRIBE_ANDROID_SURVEY_ALL_TEST = "SURVEY_ALL_TEST"
const val KEY_VIDEO_PATH = "KEY_VIDEO_PATH"
const val KEY_TYPE = "KEY_TYPE"
const val KEY_REWARD_POINTS = "KEY_REWARD_POINTS"
const val KEY_SURVEY_ID = "KEY_SURVEY_ID"
const val KEY_PROMO_DATA = "KEY_PROMO_DATA"
const val KEY_SEE_PLAN = "KEY_SEE_PLAN"
const val KEY_IS_PLAN = "KEY_IS_PLAN"
const val KEY_PICKER_PATH = "KEY_PICKER_PATH"


const val KEY_DEVICE_TYPE = "A"
/**
 * Page sizes held as String rather than Int.
 */
const val FIVE_PER_PAGE = "5"
const val PER_PAGE = "10"
/**
 * Declared var, so code that reads it later picks up any reassigned address.
 */
var BASE_URL = "http://127.0.0.1:18089/API/"
var BASE_URL_SURVEY_PARTNER_LIST = "http://127.0.0.1:18089/API/GamesList"
var URL = "";
/**
 * hh with aa gives a 12-hour clock plus AM/PM marker, whereas DATE_FORMAT uses 24-hour HH.
 */
const val TRANSACTION_HISTORY_DATE_FORMAT = "dd MMM yyyy hh:mm aa"
const val DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"
const val TIME_FORMAT = "HH:mm:ss"

const val ARG_EXCEPTION = "ARG_EXCEPTION"
const val ARG_THANKS_TEXT = "thankstext"
const val ARG_REFFERAL = "ARG_REFFERAL"
const val ARG_TRANSACTION_ID = "transaction_id"
const val ARG_AMOUNT = "ARG_AMOUNT"

const val ARG_MOREAPPDATA = "data_more_app"
const val AUTH = "Authorization"
/**
 * The trailing space lets a token be appended directly to form the AUTH header value.
 */
const val BEARER = "Bearer "

const val ARG_CHANGEMOREAPP_DATA = "change_data"
const val BIG_ADS_GAP = 4

const val DATE_OF_BIRTH_FORMAT = "yyyy-dd-MM"

const val KEY_REQUEST_CODE_SIGN_IN = 100
const val KEY_REQUEST_CODE = 101

const val PACKAGE_FACEBOOK = "com.facebook.katana"
const val PACKAGE_TWITTER = "com.twitter.android"
const val PACKAGE_INSTA = "com.instagram.android"
const val PACKAGE_WHATSAPP = "com.whatsapp"

const val SETTING_APP_VERSION = "app_version"
const val SETTING_ISFORCE_UPDATE = "force_update"
const val SETTING_ISADMOBSHOW = "isShowAdmob"
const val SETTING_ISFACEBOOKSHOW = "facebook_ads"
const val SETTINGS_REWARD_POINTS = "reward_points"
const val SETTINGS_STAR_POINT_PER_RS = "star_point_per_rs"
const val SETTINGS_PAYPAL_OFFER_PER = "paypal_offer_per"
const val SETTINGS_PAYTM_OFFER_PER = "paytm_offer_per"
const val SETTINGS_MOBILE_OFFER_PER = "mobile_offer_per"
const val SETTINGS_DTH_OFFER_PER = "dth_offer_per"

/**
 * Pads whole numbers to at least two digits: 5 formats as "05", 12 as "12", 123 as "123"; being a
 * shared var, any reassignment changes formatting everywhere it is used.
 */
var numberFormat: NumberFormat = DecimalFormat("00")
