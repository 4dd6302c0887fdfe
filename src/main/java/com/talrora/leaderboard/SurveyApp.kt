package com.talrora.leaderboard

import android.app.Application

import com.facebook.ads.AudienceNetworkAds
import com.talrora.leaderboard.data.prefs.AppPreferencesHelper
import com.talrora.leaderboard.utils.BaseUtils

import io.branch.referral.Branch

/**
 * The application
 * Holds the app-wide preferences and initialises the SDKs (Branch, Facebook Audience Network)
 */
class SurveyApp : Application() {

    /**
     * All shared preferences of the app
     */
    lateinit var appPreferencesHelper: AppPreferencesHelper

    override fun onCreate() {
        super.onCreate()
        // Set before anything else, so code started below can already read SurveyApp.instance.
        instance = this
        BaseUtils.init(this)
        // Must exist before any BaseFragment or RequestInterface reads it; both go through this
        // field.
        appPreferencesHelper = AppPreferencesHelper(this, "leaderboard_pref")

        Branch.getAutoInstance(this)
        AudienceNetworkAds.initialize(this)
    }

    companion object {
        lateinit var instance: SurveyApp
    }
}
