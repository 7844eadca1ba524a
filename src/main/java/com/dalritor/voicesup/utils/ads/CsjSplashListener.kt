/*
 * Puts a loaded splash view on screen and reports each outcome to the callback. Load errors and
 * timeouts are reported at once, while skip and time-over come later through the listener set on
 * the ad.
 */
package com.dalritor.voicesup.utils.ads

import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTSplashAd

/**
 * Puts the loaded splash into utils.container and passes its end (skip or time-over) to the
 * callback.
 */
class CsjSplashListener(
    private val csjSplashCallback: AdInterface.GetCSJSplashCallback,
    private val utils: LoadCSJAdsUtils
) : TTAdNative.SplashAdListener {
    override fun onError(code: Int, message: String) {
        csjSplashCallback.onError()
    }

    override fun onTimeout() {
        csjSplashCallback.onTimeout()
    }

    override fun onSplashAdLoad(ad: TTSplashAd) {
        // utils.container must be set before the load answers; it is cleared first, so only the
        // new splash view is left in it.
        utils.container!!.removeAllViews()
        utils.container!!.addView(ad.splashView)
        ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
            override fun onAdSkip() {
                csjSplashCallback.onAdSkip()
            }

            override fun onAdTimeOver() {
                csjSplashCallback.onAdTimeOver()
            }
        })
    }
}
