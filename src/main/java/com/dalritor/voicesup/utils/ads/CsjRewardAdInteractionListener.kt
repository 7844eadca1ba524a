/*
 * Forwards three of the reward video SDK's interaction events, show, close and video completion,
 * to the app's GetCSJRewardCallback. Bar clicks, video errors, reward verification and skips are
 * ignored, so the callback's onError is never called from here.
 */
package com.dalritor.voicesup.utils.ads

import com.bytedance.sdk.openadsdk.TTRewardVideoAd

class CsjRewardAdInteractionListener(private val csjRewardCallback: AdInterface.GetCSJRewardCallback) :
    TTRewardVideoAd.RewardAdInteractionListener {
    override fun onAdShow() {
        csjRewardCallback.onAdShow()
    }

    override fun onAdVideoBarClick() {}
    override fun onAdClose() {
        csjRewardCallback.onAdClose()
    }

    override fun onVideoComplete() {
        csjRewardCallback.onVideoComplete()
    }

    override fun onVideoError() {}
    override fun onRewardVerify(verify: Boolean, amount: Int, name: String, code: Int, message: String) {}
    override fun onSkippedVideo() {}
}
