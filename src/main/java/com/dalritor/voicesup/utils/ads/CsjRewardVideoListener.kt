package com.dalritor.voicesup.utils.ads

import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd

/**
 * Keeps the loaded reward video in utils and shows it once it is cached.
 */
class CsjRewardVideoListener(
    private val csjRewardCallback: AdInterface.GetCSJRewardCallback,
    private val utils: LoadCSJAdsUtils
) : TTAdNative.RewardVideoAdListener {
    override fun onError(code: Int, message: String) {
        csjRewardCallback.onError()
    }

    override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
        utils.mttRewardVideoAd = ad
        ad.setRewardAdInteractionListener(CsjRewardAdInteractionListener(csjRewardCallback))
    }

    override fun onRewardVideoCached() {
        utils.showCSJRewardAd()
    }
}
