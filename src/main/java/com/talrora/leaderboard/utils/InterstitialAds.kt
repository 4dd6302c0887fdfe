/*
 * Wraps one Facebook interstitial ad whose instance and callbacks live in the companion object, so
 * every InterstitialAds shares them. setUpAds creates and loads the ad; showAds then either shows
 * it, leaving the listener to report the outcome, or reports false at once. A click or a dismissal
 * reports true, and a dismissal also queues a reload one second later so the next showAds call can
 * find a loaded ad.
 */
package com.talrora.leaderboard.utils

import android.app.Activity
import android.content.Context
import android.os.Handler
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.talrora.leaderboard.R
import com.talrora.leaderboard.SurveyApp
import com.talrora.leaderboard.data.prefs.AppPreferencesHelper

class InterstitialAds(public val context: Context) {
    private var fbPlacementId: String = context.getString(R.string.facebook_ads_id_interstitial)

    val pref: AppPreferencesHelper by lazy { SurveyApp.instance.appPreferencesHelper }

    private fun doShowFb() : Boolean {
        return canShowFB()
    }

    // Facebook ads are enabled unless the settings explicitly say otherwise
    private fun canShowFB() : Boolean {
        // A missing settings map or key falls back to "1", so null or an empty map enables ads,
        // while "0" disables them.
        return (pref.settingsData?.get("facebook_ads") ?: "1") == "1"
    }

    private val TAG = "InterstitialAds"

    fun setUpAds(activity: Activity) {
        setUpFB(activity)
    }

    private fun setUpFB(context: Context) {
        // Destroying the old ad first leaves only one live ad in the shared field after repeated
        // setUpAds calls.
        fbAds?.destroy()
        fbAds = InterstitialAd(context, fbPlacementId)
        fbAds?.setAdListener(fbAdsListener)
        requestFbAds()
    }

    internal fun requestFbAds() {
        fbAds?.loadAd()
    }

    public fun showAds(doShow: Boolean = true, activity: Activity, didShow: (Boolean) -> Unit) {
        // Stored before any check so the listener can report the result after show() returns; each
        // refused branch below answers false directly.
        Companion.didShow = didShow
        // With didClick null, a stored click count of 2 still lets the ad show, while 3 or more
        // blocks it.
        if (doShow && (didClick != null || pref.GetAdClick() < 3)) {
            if (doShowFb()) {
                if (fbAds?.isAdLoaded == true) {
                    fbAds?.show()
                } else {
                    didShow.invoke(false)
                }
            } else {
                didShow.invoke(false)
            }
        } else {
            didShow.invoke(false)
        }
    }

    companion object {
        private var fbAds: InterstitialAd? = null
        private var didShow: ((Boolean) -> Unit)? = null
        private var didClick: (() -> Unit)? = null
    }

    private val fbAdsListener = object : InterstitialAdListener {
        override fun onInterstitialDisplayed(ad: Ad?) {
        }

        override fun onLoggingImpression(p0: Ad?) {
        }

        override fun onAdLoaded(p0: Ad?) {
        }

        override fun onError(ad: Ad?, error: AdError?) {
            AppLogger.e(TAG, "onError FB errorCode = [${error?.errorCode}], errorMessage = [${error?.errorMessage}]")
        }

        override fun onAdClicked(p0: Ad?) {
            didShow?.invoke(true)
            didShow = null
            didClick = null
        }

        override fun onInterstitialDismissed(p0: Ad?) {
            didShow?.invoke(true)
            try {
                // Handler() binds to the calling thread's Looper; the catch keeps a missing Looper
                // from escaping the callback.
                Handler().postDelayed({
                    requestFbAds()
                }, 1000)
            } catch (exp: Exception) {
                exp.printStackTrace()
            }
        }
    }
}
