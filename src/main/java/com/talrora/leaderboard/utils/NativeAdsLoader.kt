package com.talrora.leaderboard.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.talrora.leaderboard.R
import com.talrora.leaderboard.SurveyApp
import com.talrora.leaderboard.databinding.LayoutNativeFbAdsBinding

/**
 * Facebook Audience Network native ads, shown in a FrameLayout placeholder
 * Nothing is loaded when the server settings turn "facebook_ads" off;
 * an ad that does not fill leaves the placeholder empty
 */
class NativeAdsLoader(private val context: Context) {

    private val TAG = "NativeAdsLoader"

    private fun canShowFb(): Boolean {
        // A missing "facebook_ads" setting counts as on; any value other than "1" turns ads off.
        return (SurveyApp.instance.appPreferencesHelper.settingsData["facebook_ads"] ?: "1") == "1"
    }

    /**
     * Loads an ad and shows it in [container]
     * @param onLoaded gets the loaded ad (to cache it) and the ad network id; the ad is shown when it returns true
     */
    fun loadNativeAd(
        container: FrameLayout,
        onLoaded: ((nativeAd: Any, id: Int) -> Boolean)? = null,
        showImage: Boolean = true
    ) {
        if (!canShowFb()) return
        // Any exception while building or loading the ad is logged, and the placeholder is left as
        // it was.
        try {
            val nativeAd = NativeAd(context, context.getString(R.string.facebook_ads_id_native))
            val listener = object : NativeAdListener {
                override fun onAdLoaded(ad: Ad?) {
                    // Without onLoaded the ad is always shown; if onLoaded returns false, the ad
                    // is only handed over for caching.
                    if (onLoaded == null || onLoaded(nativeAd, FACEBOOK_AD)) {
                        populateAds(nativeAd, container, showImage)
                    }
                }

                // A failed load is only logged; the container keeps whatever it held.
                override fun onError(ad: Ad?, error: AdError?) {
                    AppLogger.e(TAG, "onError FB errorCode = [${error?.errorCode}], errorMessage = [${error?.errorMessage}]")
                }

                override fun onMediaDownloaded(ad: Ad?) {
                }

                override fun onAdClicked(ad: Ad?) {
                }

                override fun onLoggingImpression(ad: Ad?) {
                }
            }
            nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(listener).build())
        } catch (e: Exception) {
            AppLogger.e(TAG, e)
        }
    }

    /**
     * Shows a loaded ad (from [loadNativeAd] or a cached one) in [container]
     */
    fun populateAds(nativeAd: Any?, container: FrameLayout, showImage: Boolean) {
        // Takes Any so that cached ads of other types are ignored. An unloaded or invalidated ad
        // shows nothing and leaves the container as it is.
        if (nativeAd !is NativeAd || !nativeAd.isAdLoaded || nativeAd.isAdInvalidated) return
        try {
            // Detaches the ad from views it was registered with before, so a cached ad can be
            // shown again in a new layout.
            nativeAd.unregisterView()
            // Inflated without attaching, because the container is cleared and the view is added
            // below.
            val binding = LayoutNativeFbAdsBinding.inflate(LayoutInflater.from(container.context), container, false)
            binding.nativeAdTitle.text = nativeAd.advertiserName
            binding.nativeAdBody.text = nativeAd.adBodyText
            binding.nativeAdSocialContext.text = nativeAd.adSocialContext
            binding.sponsoredLabel.text = nativeAd.sponsoredTranslation
            binding.nativeAdCallToAction.text = nativeAd.adCallToAction
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            binding.nativeAdCallToAction.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
            binding.nativeAdMedia.visibility = if (showImage) View.VISIBLE else View.GONE
            binding.adChoicesContainer.removeAllViews()
            binding.adChoicesContainer.addView(AdOptionsView(container.context, nativeAd, binding.adUnit), 0)

            // Replaces any earlier ad in the placeholder.
            container.removeAllViews()
            container.addView(binding.root)
            container.visibility = View.VISIBLE

            // Only the title and the call-to-action are passed as clickable views.
            nativeAd.registerViewForInteraction(
                binding.adUnit, binding.nativeAdMedia, binding.nativeAdIcon,
                listOf<View>(binding.nativeAdTitle, binding.nativeAdCallToAction)
            )
        } catch (e: Exception) {
            AppLogger.e(TAG, e)
        }
    }

    companion object {
        /** Ad network id passed to onLoaded */
        const val FACEBOOK_AD = 1
    }
}
