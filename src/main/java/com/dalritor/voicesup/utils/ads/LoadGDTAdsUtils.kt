/*
 * Loads and shows GDT SDK ads for one Activity: a splash ad fetched into a container, a native
 * express banner that reloads itself on a timer, and a reward video reached through a free-theme
 * dialog. Each constructor prepares one use. The container constructor with its callback serves
 * loadGDTSplashAd, and the FrameLayout constructor serves the banner methods, which dereference
 * express_banner with !!. Banner results arrive on this object as the listener and schedule
 * runnableGDT on the banner view, while a counter in the companion limits reloads after failures.
 * The reward flow runs request, cache, validity check, then a timed show, reporting each step to a
 * GetGDTRewardCallback.
 */
package com.dalritor.voicesup.utils.ads

import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.ads.nativ.NativeExpressMediaListener
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import com.qq.e.comm.util.VideoAdValidity
import com.dalritor.voicesup.R
import com.dalritor.voicesup.activity.ContainerActivity
import com.dalritor.voicesup.utils.ads.dialog.TaskAwardDialog

class LoadGDTAdsUtils : NativeExpressAD.NativeExpressADListener {
    val TAG = "======"
    private var activity: Activity? = null
    private var express_banner: FrameLayout? = null
    private var container: ViewGroup? = null

    private var nativeExpressADView: NativeExpressADView? = null

    private var rewardVideoAD: RewardVideoAD? = null
    /**
     * Held so the click listener can dismiss the dialog shown with it.
     */
    private var taskAwardDialog : TaskAwardDialog? = null
    private var splashAD: SplashAD? = null

    /**
     * Set by the reward listener's onADLoad; the show timer in showGDTRewardAd calls showAD only
     * after this is true.
     */
    private var gdtAdLoaded: Boolean = false
    private var getGDTSplashCallback : AdInterface.GetGDTSplashCallback? = null

    /**
     * A single Runnable instance is kept so removeCallbacks can cancel the earlier post before a
     * new reload is scheduled.
     */
    private val runnableGDT = Runnable {loadGDTBanner()  }

    constructor(activity: Activity) {
        this.activity = activity
        express_banner = null
    }

    constructor(activity: Activity, container: ViewGroup,getGDTSplashCallback : AdInterface.GetGDTSplashCallback) {
        this.activity = activity
        this.container = container
        this.getGDTSplashCallback = getGDTSplashCallback
    }

    constructor(activity: Activity, viewById: FrameLayout) {
        this.activity = activity
        express_banner = viewById
    }

    fun loadGDTSplashAd() {
        // The slot id comes from the gdt_splash_id string resource, and fetchAndShowIn loads the
        // ad and places it into container; the outcome reaches splashADListener.
        splashAD = SplashAD(activity, activity!!.resources.getString(R.string.gdt_splash_id), splashADListener)
        splashAD!!.fetchAndShowIn(container)
    }
    private val splashADListener: SplashADListener = object : SplashADListener {
        override fun onADPresent() {}
        override fun onADClicked() {}
        override fun onADTick(millisUntilFinished: Long) {}
        override fun onADDismissed() {
            // The !! relies on the container constructor, the only one that sets
            // getGDTSplashCallback.
            getGDTSplashCallback!!.onADDismissed()
        }
        override fun onNoAD(adError: AdError) {
            getGDTSplashCallback!!.onNoAD()
        }
        override fun onADLoaded(expireTimestamp: Long) {}
        override fun onADExposure() {}
    }

    fun loadGDTBanner(){
        // Requests a 280 by 128 express ad with this object as listener, so the result returns
        // through onNoAD, onADLoaded and the render callbacks below.
        val nativeExpressAD =
            NativeExpressAD(activity, ADSize(280, 128), activity!!.resources.getString(R.string.gdt_stream_id), this)
        nativeExpressAD.setVideoOption(
            VideoOption.Builder()
                .setAutoPlayPolicy(0) // WIFI 环境下可以自动播放视频
                .setAutoPlayMuted(true) // 自动播放时为静音
                .build()
        )
        nativeExpressAD.setVideoPlayPolicy(1)
        nativeExpressAD.loadAD(1)
    }

    override fun onNoAD(error: AdError) {
        Log.i(TAG, String.format("onADError, error code: %d, error msg: %s", error.errorCode, error.errorMsg))
        // count lives in the companion, so every instance shares one retry budget; with MAX 5,
        // failures post reloads 15 s apart until count reaches 5, after which none is posted until
        // onADLoaded or onADExposure resets it.
        if (count < MAX) {
            // Removing first keeps at most one pending reload on the banner view.
            express_banner!!.removeCallbacks(runnableGDT)
            express_banner!!.postDelayed(runnableGDT, 15000L)
        }
            count++

    }

    override fun onADLoaded(adList: List<NativeExpressADView>) {
        Log.i(TAG, "onADLoaded: " + adList.size)
        // A successful load restores the full retry budget.
        count = 0
        // The previous ad view is destroyed before its reference is replaced by the new one.
        if (nativeExpressADView != null) {
            nativeExpressADView!!.destroy()
        }
            nativeExpressADView = adList[0]
            // 2 = 视频类型广告
            if (nativeExpressADView!!.boundData
                    .adPatternType == 2
            ) {
                nativeExpressADView!!.setMediaListener(mediaListener)
            }
            // The outcome of rendering arrives in onRenderSuccess or onRenderFail.
            nativeExpressADView!!.render()

            // Clearing first keeps the new ad as the banner's only child.
            if (express_banner!!.childCount > 0) {
                express_banner!!.removeAllViews()
            }
            express_banner!!.addView(nativeExpressADView)
    }

    override fun onRenderFail(adView: NativeExpressADView) {
        Log.i(TAG, "onRenderFail")
        // A render failure retries after 10 s and counts against the same shared budget as onNoAD.
        if (count < MAX) {
            express_banner!!.removeCallbacks(runnableGDT)
            express_banner!!.postDelayed(runnableGDT, 10000L)
            count++
        }
    }

    override fun onRenderSuccess(adView: NativeExpressADView) {
        Log.i(TAG, "onRenderSuccess")
    }

    override fun onADExposure(adView: NativeExpressADView) {
        Log.i(TAG, "onADExposure")
        // Each exposure resets the budget and schedules a fresh load 10 s later, so a displayed
        // banner keeps cycling through load, exposure and replacement.
        count = 0
        express_banner!!.removeCallbacks(runnableGDT)
        express_banner!!.postDelayed(runnableGDT, 10000L)
    }

    override fun onADClicked(adView: NativeExpressADView) {
        Log.i(TAG, "onADClicked")
    }

    override fun onADClosed(adView: NativeExpressADView) {
        Log.i(TAG, "onADClosed")
        // A closed banner is refilled by a reload 10 s later.
        express_banner!!.removeCallbacks(runnableGDT)
        express_banner!!.postDelayed(runnableGDT, 10000L)
    }

    override fun onADLeftApplication(adView: NativeExpressADView) {
        Log.i(TAG, "onADLeftApplication")
    }

    override fun onADOpenOverlay(adView: NativeExpressADView) {
        Log.i(TAG, "onADOpenOverlay")
    }

    override fun onADCloseOverlay(adView: NativeExpressADView) {
        Log.i(TAG, "onADCloseOverlay")
    }

    /**
     * Attached only to video-pattern ads in onADLoaded; its callbacks only log.
     */
    private val mediaListener: NativeExpressMediaListener = object : NativeExpressMediaListener {
        override fun onVideoInit(nativeExpressADView: NativeExpressADView) {}
        override fun onVideoLoading(nativeExpressADView: NativeExpressADView) {
            Log.i(TAG, "onVideoLoading")
        }
        override fun onVideoReady(nativeExpressADView: NativeExpressADView, duration: Long) {
            Log.i(TAG, "onVideoReady")
        }
        override fun onVideoStart(nativeExpressADView: NativeExpressADView) {}
        override fun onVideoPause(nativeExpressADView: NativeExpressADView) {}
        override fun onVideoComplete(nativeExpressADView: NativeExpressADView) {}
        override fun onVideoError(nativeExpressADView: NativeExpressADView, adError: AdError) {
            Log.i(TAG, "onVideoError")
        }
        override fun onVideoPageOpen(nativeExpressADView: NativeExpressADView) {
            Log.i(TAG, "onVideoPageOpen")
        }

        override fun onVideoPageClose(nativeExpressADView: NativeExpressADView) {
            Log.i(TAG, "onVideoPageClose")
        }

        override fun onVideoCached(nativeExpressADView: NativeExpressADView) {}
    }

    fun onExpressDestroy() {
        // A reload still scheduled would refill the banner of the destroyed screen.
        express_banner?.removeCallbacks(runnableGDT)
        // Nulling the reference after destroy keeps a later onADLoaded from destroying the same
        // view a second time.
        if (nativeExpressADView != null) {
            nativeExpressADView!!.destroy()
            nativeExpressADView = null
        }
    }

    /*激励视频广告*/
    fun requestGDTRewardAd(gdtRewardCallback : AdInterface.GetGDTRewardCallback) {
        // Each call builds a new RewardVideoAD that replaces the previous one; the listener
        // forwards load, show, completion, close and error to gdtRewardCallback.
        rewardVideoAD = RewardVideoAD(activity, activity!!.resources.getString(R.string.gdt_reward_id), object : RewardVideoADListener {
            /**
             * 广告可为一个缓存创建成功广告对象，之后在合适的时机再调用 showAD() 显示出来
             */
            override fun onADLoad() {
                gdtAdLoaded = true
                gdtRewardCallback.onAdLoad()
            }

            /**
             * 当广告显示出来后，该函数会被回调。
             */
            override fun onADShow() {
                gdtRewardCallback.onAdShow()
            }

            /**
             * 广告曝光时回调。
             */
            override fun onADExpose() {}

            override fun onReward(map: Map<String, Any>) {}

            /**
             * 激励视频播放完毕时回调。
             */
            override fun onVideoComplete() {
                gdtRewardCallback.onVideoComplete()
            }

            override fun onVideoCached() {
                // The show attempt starts as soon as the video is cached, before the caller's
                // onVideoCached runs.
                showGDTRewardAd()
                gdtRewardCallback.onVideoCached()
            }

            override fun onADClose() {
                gdtRewardCallback.onAdClose()
            }

            override fun onError(adError: AdError) {
                gdtRewardCallback.onError()
            }

            override fun onADClick() {}

        })
        rewardVideoAD!!.loadAD()
    }

    // 展示/显示激励视频广告
    fun showGDTRewardAd() {
        if ((rewardVideoAD != null)) {
            // Only VALID leads to showAD; the other outcomes show a toast and nothing is
            // displayed.
            when(rewardVideoAD!!.checkValidity()) {
                VideoAdValidity.NONE_CACHE -> {
                    Toast.makeText(activity, "广告素材未缓存成功", Toast.LENGTH_LONG).show()
                }
                VideoAdValidity.OVERDUE -> {
                    Toast.makeText(activity, "激励视频广告已过期，请再次请求广告后进行广告展示！", Toast.LENGTH_LONG).show()
                    Log.i(TAG, "onClick: " + VideoAdValidity.OVERDUE.message)
                }
                VideoAdValidity.SHOWED -> {
                    Toast.makeText(activity, "此条广告已经展示过，请再次请求广告后进行广告展示！", Toast.LENGTH_LONG).show()
                    Log.i(TAG, "onClick: " + VideoAdValidity.SHOWED.message)
                }
                VideoAdValidity.VALID -> {
                    Log.i(TAG, "onClick: " + VideoAdValidity.VALID.message)
                    // Ticks every 100 ms for 5 s, about 50 tries. A tick calls showAD only when
                    // the ad is loaded, not yet shown, and more than 1000 ms remain before
                    // expireTimestamp on the elapsedRealtime clock. Once hasShown is true the
                    // remaining ticks do nothing. For example, with 1500 ms left, only ticks in
                    // roughly the first 500 ms can show it.
                    object : CountDownTimer(5000, 100) {
                        override fun onTick(millisUntilFinished: Long) {
                            if ((gdtAdLoaded
                                        && rewardVideoAD!!.hasShown().not()
                                        && SystemClock.elapsedRealtime() < rewardVideoAD!!.expireTimestamp - 1000)
                            ) {
                                rewardVideoAD!!.showAD()
                            }
                        }

                        override fun onFinish() {}
                    }.start()
                }
            }
        }
    }

    /**
     * 主题免费广告
     */
    fun showFreeAdDialog() {

        // The dialog's buttons are told apart by their String view tags; a tag of any other value
        // does nothing.
        val listener = View.OnClickListener { view: View ->
            val tag = view.tag as String
            if (tag == "understand") {
                taskAwardDialog!!.dismiss()
            } else if (tag == "freeAd") {
                taskAwardDialog!!.dismiss()
                Toast.makeText(activity, R.string.watch_one_ads, Toast.LENGTH_SHORT).show()
                // The ad is required at counts 4, 8, 12 and so on; the count 0 is excluded, so
                // counts 0 to 3 open the themes screen directly.
                if (UserUtils.getThemeFreeCount() != 0 && (UserUtils.getThemeFreeCount() % 4) == 0) {
                    loadGDTRewardAd()
                } else {
                    val intent = Intent(activity, ContainerActivity::class.java)
                    intent.putExtra("tag", 1)
                    activity!!.startActivity(intent)
                    // On the direct path the count grows right after opening ContainerActivity,
                    // while on the ad path it grows only in onVideoComplete.
                    UserUtils.setThemeFreeCount(UserUtils.getThemeFreeCount() + 1)
                    Toast.makeText(activity, R.string.get_free_themes, Toast.LENGTH_SHORT).show()
                }
            }
        }
        // When getSwitch is false no dialog is created, so taskAwardDialog keeps its earlier
        // value.
        if (UserUtils.getSwitch(activity!!)) {
            taskAwardDialog = TaskAwardDialog(activity!!, listener, 1)
            taskAwardDialog!!.show()
        } else {
            Toast.makeText(activity, R.string.no_task, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Requests a reward video whose callback shows it once cached and credits one free theme on
     * completion.
     */
    private fun loadGDTRewardAd() {
        requestGDTRewardAd(object : AdInterface.GetGDTRewardCallback {
            override fun onAdLoad() {}
            override fun onAdShow() {}
            override fun onAdClose() {}
            override fun onVideoCached() {
                showGDTRewardAd()
            }
            override fun onVideoComplete() {
                // The count grows only when the reward video is watched to the end, so after the
                // ad at 4 the next three claims (5, 6, 7) are free again.
                UserUtils.setThemeFreeCount(UserUtils.getThemeFreeCount() + 1)
                Toast.makeText(activity, R.string.get_free_themes, Toast.LENGTH_SHORT).show()
            }
            override fun onError() {
                Toast.makeText(activity, R.string.load_failed, Toast.LENGTH_SHORT).show()
            }
        })
    }

    companion object {
        /**
         * Upper bound for the shared retry count used by onNoAD and onRenderFail.
         */
        private const val MAX = 5
        private var count = 0
    }
}
