/*
 * Checks how the app's two ad helpers behave: the splash container and the goodbye screen, the
 * free-theme task dialog with its count kept in UserUtils, reward videos, banners with bounded
 * retries, and the download module's install guide and retry job. Static flags on the ad classes
 * make loads fail or reward videos close early; reset clears them after each test so they don't
 * leak into the next one. Time moves by idling the main looper for set durations, except in the
 * retry job check, which polls in real time.
 */
package com.dalritor.voicesup.ads

import android.app.Activity
import android.app.job.JobParameters
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import b.i.a.c.y.a.g
import b.i.a.d.b.e.j
import b.i.a.d.b.h.c_2
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.dalritor.voicesup.R
import com.dalritor.voicesup.activity.ContainerActivity
import com.dalritor.voicesup.activity.GoodByeActivity
import com.dalritor.voicesup.utils.ads.LoadCSJAdsUtils
import com.dalritor.voicesup.utils.ads.LoadGDTAdsUtils
import com.dalritor.voicesup.utils.ads.UserUtils
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.ss.android.downloadlib.guide.install.InstallGuideActivity
import com.ss.android.socialbase.downloader.impls.RetryJobSchedulerService
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use reads the current main looper shadow rather than one captured when the
     * test instance was built.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    @After
    fun reset() {
        TTAdNative.noAd = false
        NativeExpressAD.noAd = false
        TTRewardVideoAd.closedEarly = false
        RewardVideoAD.closedEarly = false
    }

    /**
     * The tag extra picks the ad SDK: 0 pairs with the CSJ helper and 1 with GDT, as showTasks and
     * the claimed-task check show. Idling afterwards lets queued startup work run.
     */
    private fun container(tag: Int): ContainerActivity {
        val intent = Intent(app, ContainerActivity::class.java).putExtra("tag", tag)
        return Robolectric.buildActivity(ContainerActivity::class.java, intent).setup().get().also { looper.idle() }
    }

    /**
     * The splash is the first child of the given container; if the container is empty this returns
     * null and the isShown call throws.
     */
    private fun splash(activity: Activity, id: Int) = activity.findViewById<ViewGroup>(id).getChildAt(0)

    private fun host() = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun containerShowsTheSplashAndOnlyCsjGrantsAFreeTheme() {
        // CSJ splash: counting starts at 0. Running out the 3-second timer finishes the activity
        // and grants one free theme, and a skip click grants another at once with a toast. The GDT
        // splash finishes only after 5 seconds and adds nothing.
        UserUtils.setThemeFreeCount(0)
        val timeOver = container(0)
        assertTrue(splash(timeOver, R.id.container).isShown)
        looper.idleFor(Duration.ofSeconds(3))
        assertTrue(timeOver.isFinishing)
        assertEquals(1, UserUtils.getThemeFreeCount())

        val skipped = container(0)
        splash(skipped, R.id.container).performClick()
        assertEquals(2, UserUtils.getThemeFreeCount())
        assertEquals(app.getString(R.string.get_free_themes), ShadowToast.getTextOfLatestToast())
        looper.idleFor(Duration.ofSeconds(2))
        assertTrue(skipped.isFinishing)

        val gdt = container(1)
        assertTrue(splash(gdt, R.id.container).isShown)
        looper.idleFor(Duration.ofSeconds(3))
        // After 3 seconds the GDT splash is still up, so its timeout lies between 3 and 5 seconds.
        assertFalse(gdt.isFinishing)
        looper.idleFor(Duration.ofSeconds(2))
        assertTrue(gdt.isFinishing)
        assertEquals(2, UserUtils.getThemeFreeCount())
    }

    @Test
    fun goodByeShowsTheSplashOnlyWithTheSwitchOn() {
        // With switch 1 the goodbye splash stays up until its 3-second timeout; with switch 0 the
        // activity is already finishing after setup.
        UserUtils.setSwitch(app, 1)
        val on = Robolectric.buildActivity(GoodByeActivity::class.java).setup().get()
        looper.idle()
        assertTrue(splash(on, R.id.good_bye_container).isShown)
        assertFalse(on.isFinishing)
        looper.idleFor(Duration.ofSeconds(3))
        assertTrue(on.isFinishing)

        UserUtils.setSwitch(app, 0)
        assertTrue(Robolectric.buildActivity(GoodByeActivity::class.java).setup().get().isFinishing)
    }

    private fun showTasks(activity: Activity, tag: Int) {
        if (tag == 0) LoadCSJAdsUtils(activity).showFreeAdDialog() else LoadGDTAdsUtils(activity).showFreeAdDialog()
    }

    /**
     * Takes the latest dialog, idles so its task list binds, clicks the first task's button and
     * requires the dialog to close.
     */
    private fun claim() {
        val dialog = ShadowDialog.getLatestDialog()
        looper.idle()
        val list = dialog.findViewById<RecyclerView>(R.id.task_list)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btn_task).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aClaimedTaskStartsThatSdksSplashAndCountsAFreeTheme() {
        for (tag in 0..1) {
            val activity = host()
            // With switch 0 there are no tasks: only a toast appears and no dialog is created.
            UserUtils.setSwitch(app, 0)
            showTasks(activity, tag)
            assertEquals(app.getString(R.string.no_task), ShadowToast.getTextOfLatestToast())
            assertNull(ShadowDialog.getLatestDialog())

            // With switch 2, a claim starts the container for the same SDK tag and counts one free
            // theme.
            UserUtils.setSwitch(app, 2)
            UserUtils.setThemeFreeCount(0)
            showTasks(activity, tag)
            claim()
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(ContainerActivity::class.java.name, started.component!!.className)
            assertEquals(tag, started.getIntExtra("tag", -1))
            assertEquals(1, UserUtils.getThemeFreeCount())
            // Clears the dialog record so that getLatestDialog in the next pass can't return this
            // pass's dialog.
            ShadowDialog.reset()
        }
    }

    @Test
    fun everyFourthClaimPlaysTheRewardVideoAndOnlyAWatchedOneCounts() {
        // With switch 1 and a count of 4, a claim plays a reward video instead of starting the
        // splash. An early close leaves the count at 4, while a full view raises it to 5 after the
        // 6-second idle and shows a toast.
        UserUtils.setSwitch(app, 1)
        for (tag in 0..1) {
            val activity = host()
            UserUtils.setThemeFreeCount(4)
            TTRewardVideoAd.closedEarly = true
            RewardVideoAD.closedEarly = true
            showTasks(activity, tag)
            claim()
            looper.idleFor(Duration.ofSeconds(6))
            assertEquals(4, UserUtils.getThemeFreeCount())

            TTRewardVideoAd.closedEarly = false
            RewardVideoAD.closedEarly = false
            showTasks(activity, tag)
            claim()
            // A reward claim starts no activity, and the theme is counted only once the looper has
            // run past the video's play time.
            assertNull(shadowOf(activity).nextStartedActivity)
            assertEquals(4, UserUtils.getThemeFreeCount())
            looper.idleFor(Duration.ofSeconds(6))
            assertEquals(5, UserUtils.getThemeFreeCount())
            assertEquals(app.getString(R.string.get_free_themes), ShadowToast.getTextOfLatestToast())
        }
    }

    /**
     * Adds an empty frame of full width and 300 px height to the activity for a banner to fill.
     */
    private fun banner(activity: Activity) = FrameLayout(activity).also { activity.addContentView(it, ViewGroup.LayoutParams(-1, 300)) }

    @Test
    fun bannersPutTheAdViewIntoTheFrame() {
        val activity = host()
        val csj = banner(activity)
        LoadCSJAdsUtils(activity, csj).loadBanner()
        val gdt = banner(activity)
        LoadGDTAdsUtils(activity, gdt).loadGDTBanner()
        looper.idle()
        assertEquals(1, csj.childCount)
        assertTrue(gdt.getChildAt(0) is NativeExpressADView)
    }

    @Test
    fun aFailingBannerRetriesAtMostFiveTimesInARow() {
        TTAdNative.noAd = true
        NativeExpressAD.noAd = true
        val activity = host()
        LoadCSJAdsUtils(activity, banner(activity)).loadBanner()
        LoadGDTAdsUtils(activity, banner(activity)).loadGDTBanner()
        // After ten minutes no task remains queued, and each SDK has logged six errors: the first
        // load plus five retries.
        looper.idleFor(Duration.ofMinutes(10))
        assertEquals(Duration.ZERO, looper.nextScheduledTaskTime)
        assertEquals(6, ShadowLog.getLogsForTag("======").count { it.msg.startsWith("CSJ_Error") })
        assertEquals(6, ShadowLog.getLogsForTag("======").count { it.msg.startsWith("onADError") })
    }

    @Test
    fun installGuideShowsItsDialogAndTheRetryJobRunsOnTheExecutor() {
        // Registers download info id 5, with a file name and the cache folder, so the install
        // guide opened with that id finds it.
        j.a(app).put(5, c_2("game.apk", app.cacheDir.path))
        val intent = Intent(app, InstallGuideActivity::class.java).putExtra("type", 6).putExtra("download_info_id", 5)
        Robolectric.buildActivity(InstallGuideActivity::class.java, intent).setup()
        assertTrue(ShadowDialog.getLatestDialog() is g && ShadowDialog.getLatestDialog().isShowing)
        assertTrue(app.getSharedPreferences("sp_install_guide", 0).contains("guide_last_show_time"))

        val service = Robolectric.buildService(RetryJobSchedulerService::class.java).create().get()
        // Job id 7 is the number the retry log line must echo. onStartJob returns false, and the
        // retry is logged later on another thread, so the loop polls the log for up to 5 seconds
        // in 20 ms steps.
        val params = JobParameters(null, null, 7, null, null, null, 0, false, false, false, null, null, null)
        assertFalse(service.onStartJob(params))
        val end = System.currentTimeMillis() + 5000
        while (ShadowLog.getLogsForTag("RetryScheduler").none { it.msg == "retry download 7" }) {
            assertTrue(System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }
}
