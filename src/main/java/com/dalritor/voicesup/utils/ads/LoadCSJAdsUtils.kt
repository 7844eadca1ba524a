/*
 * Loads and shows splash, native express banner and reward video ads through TTAdSdk for one
 * activity, and runs a free-theme dialog that puts a reward video in front of every fourth grant.
 * On the banner path, loadBanner fetches one ad and bindAdListener renders it into express_banner.
 * runnableCSJ then posts loadBanner again ten seconds after each show, render failure or dislike,
 * so the banner keeps refreshing until onExpressDestroy cancels it. The companion count, shared by
 * all instances, limits retries after failures. Reward videos are requested by requestCSJRewardAd
 * and shown by showCSJRewardAd from mttRewardVideoAd.
 */
package com.dalritor.voicesup.utils.ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.dalritor.voicesup.R
import com.dalritor.voicesup.activity.ContainerActivity
import com.dalritor.voicesup.utils.ads.dialog.TaskAwardDialog

class LoadCSJAdsUtils {
    private val TAG = "======"
    /**
     * A single Runnable instance, so removeCallbacks on express_banner cancels reloads posted by
     * any of the paths below.
     */
    private val runnableCSJ = Runnable { this.loadBanner() }
    /**
     * Read with !! by the splash, banner, reward and dialog methods. The Context constructor
     * leaves it null, so those methods need one of the Activity constructors.
     */
    internal var activity: Activity? = null
    private val mTTAdNative: TTAdNative
    private var context: Context? = null
    /**
     * Holds the rendered banner. Only the FrameLayout constructor sets it, and the banner
     * callbacks dereference it with !!, so loadBanner needs that constructor.
     */
    private var express_banner: FrameLayout? = null
    internal var container: ViewGroup? = null
    /**
     * The banner ad currently held. It is destroyed when replaced or in onExpressDestroy.
     */
    private var mTTAd: TTNativeExpressAd? = null
    /**
     * showCSJRewardAd does nothing while this is null, and this class never assigns it itself.
     */
    internal var mttRewardVideoAd: TTRewardVideoAd? = null
    private var mTaskAwardDialog: TaskAwardDialog? = null

    constructor(activity: Activity?) {
        this.activity = activity
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity)
        express_banner = null
    }

    constructor(activity: Activity?, viewGroup: ViewGroup?) {
        this.activity = activity
        this.container = viewGroup
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity)
    }

    constructor(activity: Activity?, express_banner: FrameLayout?) {
        this.activity = activity
        this.express_banner = express_banner
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity)
    }

    constructor(context: Context?) {
        this.context = context
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(context)
        express_banner = null
    }

    fun loadSplashAd(csjSplashCallback: AdInterface.GetCSJSplashCallback) {
        val codeId = activity!!.resources.getString(R.string.splash_id)
        val adSlot = AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true)
            .setImageAcceptedSize(1080, 1920).build()
        // The listener receives this instance. AD_TIME_OUT is passed as the load timeout.
        mTTAdNative.loadSplashAd(
            adSlot,
            CsjSplashListener(csjSplashCallback, this),
            AD_TIME_OUT
        )
    }

    fun loadBanner() {
        val codeId = activity!!.resources.getString(R.string.stream_id)
        // Requests a single ad at an express size of 280 by 128.
        val adSlot = AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true).setAdCount(1)
            .setExpressViewAcceptedSize(280f, 128f).setNativeAdType(1)
            .setImageAcceptedSize(640, 320).build()
        mTTAdNative.loadNativeExpressAd(
            adSlot,
            object : TTAdNative.NativeExpressAdListener {
                override fun onError(code: Int, message: String) {
                    Log.e(TAG, "CSJ_Error$message")
                    // Clears any previous banner before the retry is considered.
                    express_banner!!.removeAllViews()
                    // retry the banner a limited number of times
                    if (count < MAX) {
                        // With MAX at 5, errors at count 0 to 4 each queue a reload ten seconds
                        // later. An error at count 5 only increments count, so reloads stop until
                        // a render success resets it.
                        express_banner!!.postDelayed(runnableCSJ, 10 * 1000L)
                    }
                    count++
                }

                override fun onNativeExpressAdLoad(list: List<TTNativeExpressAd>) {
                    // An empty result schedules no reload, so the refresh cycle ends here.
                    if (list.size == 0) {
                        return
                    }
                    // The replaced ad is destroyed, so each reload leaves only one ad held.
                    mTTAd?.destroy()
                    mTTAd = list[0]
                    // The listener is bound before render() so that the render callbacks reach it.
                    bindAdListener(mTTAd)
                    mTTAd!!.render()
                }
            })
    }

    private fun bindAdListener(ad: TTNativeExpressAd?) {
        ad!!.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View, type: Int) {}
            override fun onAdShow(view: View, type: Int) {
                Log.e(TAG, "CSJ_Show")
                // Each shown banner queues the next load ten seconds later, which makes the banner
                // rotate.
                express_banner!!.postDelayed(runnableCSJ, 10 * 1000L)
            }

            override fun onRenderFail(view: View, message: String, code: Int) {
                Log.e(TAG, "CSJ_RenderFail")
                if (count < MAX) {
                    // The pending reload is cancelled before reposting, so only one is queued.
                    // Unlike onError, count grows here only when a retry is actually posted.
                    express_banner!!.removeCallbacks(runnableCSJ)
                    express_banner!!.postDelayed(runnableCSJ, 10 * 1000L)
                    count++
                }
            }

            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                Log.e(TAG, "CSJ_RenderSuccess")
                // A successful render resets the shared retry budget for every instance.
                count = 0
                // Clearing first leaves the container holding only the newly rendered view.
                express_banner!!.removeAllViews()
                express_banner!!.addView(view)
            }
        })
        // After a dislike the banner is cleared and exactly one reload is queued for ten seconds
        // later.
        ad.setDislikeCallback(activity, object : TTAdDislike.DislikeInteractionCallback {
            override fun onShow() {}
            override fun onCancel() {}
            override fun onSelected(position: Int, value: String, enforce: Boolean) {
                express_banner!!.removeAllViews()
                express_banner!!.removeCallbacks(runnableCSJ)
                express_banner!!.postDelayed(runnableCSJ, 10 * 1000L)
            }
        })
    }

    fun onExpressDestroy() {
        // Pending reloads are cancelled, also when no ad loaded, so runnableCSJ cannot refill the
        // view after destroy.
        express_banner?.removeCallbacks(runnableCSJ)
        if (mTTAd != null) {
            if (express_banner != null) {
                express_banner!!.removeAllViews()
            }
            mTTAd!!.destroy()
            mTTAd = null
        }
    }

    fun requestCSJRewardAd(csjRewardCallback: AdInterface.GetCSJRewardCallback) {
        // This request builds its own TTAdNative from activity instead of using mTTAdNative.
        val mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity)
        val codeId = activity!!.resources.getString(R.string.reward_id)
        // Asks for up to two ads with a reward amount of 3. CsjRewardVideoListener receives this
        // instance.
        mTTAdNative.loadRewardVideoAd(
            AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true).setAdCount(2)
                .setExpressViewAcceptedSize(500f, 500f).setImageAcceptedSize(1080, 1920)
                .setRewardName("金币")
                .setRewardAmount(3)
                .setUserID("user123")
                .setOrientation(1)
                .setMediaExtra("media_extra")
                .build(), CsjRewardVideoListener(csjRewardCallback, this)
        )
    }

    fun showCSJRewardAd() {
        if (mttRewardVideoAd != null) {
            mttRewardVideoAd!!.showRewardVideoAd(activity)
        }
    }

    fun showFreeAdDialog() {
        val onClickListener =
            View.OnClickListener { view ->
                val tag = view.tag as String
                if (tag == "understand") {
                    mTaskAwardDialog!!.dismiss()
                    Toast.makeText(activity, R.string.task_wait, Toast.LENGTH_SHORT).show()
                } else if (tag == "freeAd") {
                    mTaskAwardDialog!!.dismiss()
                    // every fourth free theme requires watching a reward video
                    if (UserUtils.getThemeFreeCount() != 0 && UserUtils.getThemeFreeCount() % 4 == 0) {
                        // For example, at counts 0 to 3 the theme is granted directly, and at 4, 8
                        // and so on the video runs. Then the count advances only in onVideoComplete.
                        loadCSJRewardAd()
                        return@OnClickListener
                    }
                    val intent = Intent(activity, ContainerActivity::class.java)
                    intent.putExtra("tag", 0)
                    activity!!.startActivity(intent)
                    // For example, a grant at count 3 raises it to 4, so the next freeAd click
                    // goes to the video instead.
                    UserUtils.setThemeFreeCount(UserUtils.getThemeFreeCount() + 1)
                    Toast.makeText(activity, R.string.get_free_themes, Toast.LENGTH_SHORT).show()
                }
            }
        // The dialog appears only when UserUtils.getSwitch is true. Otherwise only the no_task
        // toast is shown.
        if (UserUtils.getSwitch(activity)) {
            // Kept per instance, so the click listener dismisses the dialog shown with it.
            mTaskAwardDialog = TaskAwardDialog(activity, onClickListener, 0)
            mTaskAwardDialog!!.show()
        } else {
            Toast.makeText(activity, R.string.no_task, Toast.LENGTH_SHORT).show()
        }
    }

    private fun loadCSJRewardAd() {
        requestCSJRewardAd(object : AdInterface.GetCSJRewardCallback {
            override fun onAdShow() {}
            override fun onAdClose() {}

            // Only a video watched to the end counts, not one closed early.
            override fun onVideoComplete() {
                UserUtils.setThemeFreeCount(UserUtils.getThemeFreeCount() + 1)
                Toast.makeText(activity, R.string.get_free_themes, Toast.LENGTH_SHORT).show()
            }
            // A load failure grants nothing and leaves the count unchanged.
            override fun onError() {
                Toast.makeText(activity, R.string.load_failed, Toast.LENGTH_SHORT).show()
            }
        })
    }

    companion object {
        /**
         * Shared by every instance, so banner failures in one place reduce the retries left for
         * all others.
         */
        private var count = 0
        private const val MAX = 5
        private const val AD_TIME_OUT = 5000
    }
}
