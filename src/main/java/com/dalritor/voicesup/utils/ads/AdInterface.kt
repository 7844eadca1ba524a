/*
 * Callback contracts for ad loading, the ad switch and update queries, grouped as nested
 * interfaces.
 */
package com.dalritor.voicesup.utils.ads

interface AdInterface {
    interface GetCSJSplashCallback {
        fun onError()
        fun onTimeout()
        fun onAdSkip()
        fun onAdTimeOver()
    }

    interface GetGDTSplashCallback {
        fun onNoAD()
        fun onADDismissed()
    }

    interface GetCSJRewardCallback {
        fun onAdShow()
        fun onAdClose()
        fun onVideoComplete()
        fun onError()
    }

    interface GetGDTRewardCallback {
        fun onAdLoad()
        fun onAdShow()
        fun onAdClose()
        fun onVideoCached()
        fun onVideoComplete()
        fun onError()
    }

    interface GetSettingsCallBack {
        /**
         * MainActivity stores this value as the ad switch: 0 means no banner, 1 means CSJ and any
         * other value means GDT.
         */
        fun result(value: Int)
        fun onError(e: Exception)
    }

    interface GetUpdateCallBack {
        /**
         * The raw reply, which MainActivity parses with AdUsing.getUpdateMap.
         */
        fun result(value: String)
        fun onError(e: Exception)
    }

    interface GetTaskListCallBack {
        fun onTask(position: Int)
    }
}
