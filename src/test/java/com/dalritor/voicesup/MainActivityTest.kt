/*
 * Robolectric tests of the main screen as a user meets it, on a 360x640dp xxhdpi screen with
 * native graphics. They cover the saved theme, the volume service and its notification, the
 * privacy consent, the gain controls and how they survive a restart, theme unlocking, update
 * checks and the entry buttons. Helpers read notification 100, read the service's LoudnessEnhancer
 * gain by reflection, and click a dialog's button by its text.
 */
package com.dalritor.voicesup

import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.audiofx.LoudnessEnhancer
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView
import cn.telviza.serveradapter.ServerTesting
import cn.telviza.serveradapter.UserCenter
import cn.telviza.serveradapter.model.LoginData
import com.dalritor.voicesup.activity.GoodByeActivity
import com.dalritor.voicesup.activity.MainActivity
import com.dalritor.voicesup.activity.ShopActivity
import com.dalritor.voicesup.activity.ThemesActivity
import com.dalritor.voicesup.services.ExtraVolumeService
import com.dalritor.voicesup.utils.AppPreferences
import com.dalritor.voicesup.utils.ads.UserUtils
import com.dalritor.voicesup.utils.ads.dialog.TaskAwardDialog
import com.dalritor.voicesup.utils.ads.dialog.UpdateDialog
import com.dalritor.voicesup.utils.ads.function.faq.FaqActivity
import com.dalritor.voicesup.view.SkinDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The shadow is looked up again on each use.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    /**
     * Stores privacy consent, so launch() shows no privacy dialog.
     */
    private fun agreed() = AppPreferences.getInstance(app)!!.putInt("privacy_agreed", 1)

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup()

    private fun notificationText(): String {
        val manager = app.getSystemService(NotificationManager::class.java)
        // Reads the text of notification 100, the one the volume service keeps in the foreground.
        return shadowOf(manager).getNotification(100).extras.getString("android.text")!!
    }

    /**
     * Reads the private loudnessEnhancer field, whose target gain is in millibels, truncated to an
     * int.
     */
    private fun gain(service: ExtraVolumeService) =
        ReflectionHelpers.getField<LoudnessEnhancer>(service, "loudnessEnhancer").targetGain.toInt()

    private fun Dialog.click(text: String) {
        // Depth-first search for the first TextView whose text equals text exactly; the looper is
        // idled after the click so posted work runs.
        fun find(view: View): View? = when {
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        find(window!!.decorView)!!.performClick()
        looper.idle()
    }

    /** The start command: the app as a user starts it, with a PNG of the main screen. */
    @Test
    fun startsInTheSavedThemeWithTheServiceAndAsksConsentOnce() {
        ServerTesting.userCenter()
        // Theme 3 saved in settings gives the main screen a colorPrimary of 0xFFFB8C00.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("theme", 3).apply()
        val main = launch().get()
        val color = TypedValue()
        main.theme.resolveAttribute(androidx.appcompat.R.attr.colorPrimary, color, true)
        assertEquals(0xFFFB8C00.toInt(), color.data)

        // Launch starts ExtraVolumeService, which puts notification 100 in the foreground showing
        // 100%.
        val started = shadowOf(app).nextStartedService
        assertEquals(ExtraVolumeService::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(ExtraVolumeService::class.java, started).create().get()
        assertEquals(100, shadowOf(service).lastForegroundNotificationId)
        assertEquals("音量增强比例 - 100%", notificationText())

        val privacy = ShadowDialog.getLatestDialog()
        assertTrue(privacy.isShowing)
        // Agreeing without the checkbox only shows a toast and keeps the dialog open; after the
        // checkbox is ticked, the same tap closes it.
        privacy.click("同意")
        assertEquals("请先勾选同意隐私政策和用户协议", ShadowToast.getTextOfLatestToast())
        privacy.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        privacy.click("同意")
        assertFalse(privacy.isShowing)
        // The server's switch for this channel is 1: the stored switch brings the CSJ banner.
        ServerTesting.waitFor { main.findViewById<ViewGroup>(R.id.banner_container).childCount > 0 }
        // After consent, the switch value from the server is stored and a banner is added to
        // banner_container.
        assertEquals(1, UserUtils.getSwitchValue(app))
        // Saves a PNG of the main screen under the name main.
        Screenshots.save(main, "main")

        val shown = ShadowDialog.getShownDialogs().size
        // A second launch shows no new dialog, because consent is already stored.
        launch()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun disagreeingClosesTheApp() {
        val main = launch().get()
        // Refusing consent finishes the main screen.
        ShadowDialog.getLatestDialog().click("不同意")
        assertTrue(main.isFinishing)
    }

    @Test
    fun theKnobAndThePercentButtonsSetTheGainAndSurviveARestart() {
        agreed()
        val main = launch().get()
        val service = Robolectric.buildService(ExtraVolumeService::class.java).create()
        val seek = main.findViewById<SeekBar>(R.id.seek_boost)
        // Knob progress 269 is the top: gain 7000 mB and 200%, so percent is 100 + progress /
        // 2.69, truncated.
        shadowOf(seek).onSeekBarChangeListener.onProgressChanged(seek, 269, true)
        looper.idle()
        assertEquals(7000, gain(service.get()))
        assertEquals("音量增强比例 - 200%", notificationText())
        assertEquals("200%", main.findViewById<TextView>(R.id.tv_percent).text.toString())

        // The button tagged 25 sets progress 68, which gives 125% and a gain of 68/269 of 7000,
        // about 1769 mB.
        main.findViewById<ViewGroup>(R.id.ll_percents).findViewWithTag<View>("25").performClick()
        looper.idle()
        assertEquals((7000 * (68 / 269f)).toInt(), gain(service.get()))
        assertEquals("音量增强比例 - 125%", notificationText())

        // A new service after destroy reads the stored knob value and rebuilds the same gain and
        // text.
        service.destroy()
        val restarted = Robolectric.buildService(ExtraVolumeService::class.java).create().get()
        assertEquals((68 / 2.69f / 100f * 7000).toInt(), gain(restarted))
        assertEquals("音量增强比例 - 125%", notificationText())

        // An effect that could not be made leaves the field null; a change still reaches the notification.
        ReflectionHelpers.setField(restarted, "loudnessEnhancer", null)
        // The button tagged 50 gives 150%.
        main.findViewById<ViewGroup>(R.id.ll_percents).findViewWithTag<View>("50").performClick()
        looper.idle()
        assertEquals("音量增强比例 - 150%", notificationText())
    }

    @Test
    fun anUnlockedThemeRecreatesTheMainScreenInIt() {
        agreed()
        // From saved theme 2, two taps on img_arrow1 and then the choose control select theme 0,
        // and closing the theme screen saves it and sets result code 100.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("theme", 2).apply()
        val controller = launch()
        val main = controller.get()
        main.findViewById<View>(R.id.btn_themes).performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        val themes = Robolectric.buildActivity(ThemesActivity::class.java, request.intent).setup().get()
        themes.findViewById<View>(R.id.img_arrow1).performClick()
        themes.findViewById<View>(R.id.img_arrow1).performClick()
        themes.findViewById<View>(R.id.constr_choose).performClick()
        themes.findViewById<View>(R.id.btn_close).performClick()
        assertEquals(0, app.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("theme", -1))
        assertEquals(100, shadowOf(themes).resultCode)

        // Result 100 makes the main screen recreate itself: the controller now holds a new
        // instance, whose colorPrimary is 0xFF1E88E5.
        shadowOf(main).receiveResult(request.intent, 100, null)
        looper.idle()
        val color = TypedValue()
        controller.get().theme.resolveAttribute(androidx.appcompat.R.attr.colorPrimary, color, true)
        assertNotEquals(main, controller.get())
        assertEquals(0xFF1E88E5.toInt(), color.data)
    }

    @Test
    fun aLockedThemeLeadsToTheRewardVideoWhichAppliesIt() {
        // A logged-in user whose data holds no membership record
        UserCenter.getInstance(app).setData(LoginData())
        val controller = Robolectric.buildActivity(ThemesActivity::class.java).setup()
        val themes = controller.get()
        // img_arrow2 moves to a locked theme, so choosing it opens SkinDialog, and OK closes it
        // and leads to a dialog confirmed with 确定.
        themes.findViewById<View>(R.id.img_arrow2).performClick()
        themes.findViewById<View>(R.id.constr_choose).performClick()
        val skin = ShadowDialog.getLatestDialog() as SkinDialog
        skin.findViewById<View>(R.id.skin_ok).performClick()
        assertFalse(skin.isShowing)
        ShadowDialog.getLatestDialog().click("确定")
        // Five seconds of main-looper time let the reward video flow finish and set the watch
        // flag.
        looper.idleFor(java.time.Duration.ofSeconds(5))
        assertTrue(UserUtils.isWatch())

        // On resume the flag is consumed: it is cleared, the current time is stored as
        // saveSystemTime, and theme 1 is saved.
        controller.pause().resume()
        assertFalse(UserUtils.isWatch())
        assertTrue(app.getSharedPreferences("User", Context.MODE_PRIVATE).getLong("saveSystemTime", 0) > 0)
        assertEquals(1, app.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("theme", 0))
        // The stored user is cleared again.
        UserCenter.getInstance(app).setData(null)
    }

    @Test
    fun aNewerVersionShowsTheUpdateDialogAndNoneSaysUpToDate() {
        agreed()
        ServerTesting.userCenter()
        // Code 11 with 1.4.0 makes launch show UpdateDialog, and its disagree button closes it.
        ServerTesting.setLatestVersion(11, "1.4.0")
        launch()
        ServerTesting.waitFor { ShadowDialog.getLatestDialog() is UpdateDialog }
        val update = ShadowDialog.getLatestDialog()
        assertTrue(update.isShowing)
        update.findViewById<View>(R.id.update_disagree).performClick()
        assertFalse(update.isShowing)

        // With nothing newer, the check writes isUpdate false to the Update preferences, and the
        // update button then only shows the up-to-date toast.
        ServerTesting.setLatestVersion(10, "1.3.1")
        val main = launch().get()
        val flags = app.getSharedPreferences("Update", Context.MODE_PRIVATE)
        ServerTesting.waitFor { !flags.getBoolean("isUpdate", true) }
        main.findViewById<View>(R.id.btn_update).performClick()
        assertEquals("当前应用已经是最新版本!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theEntriesOpenTheirScreensAndBackSaysGoodbye() {
        agreed()
        // Switch 1 turns ads on, which the free-themes button needs to open TaskAwardDialog.
        UserUtils.setSwitch(app, 1)
        val main = launch().get()
        val shadow = shadowOf(main)
        main.findViewById<View>(R.id.btn_shop).performClick()
        assertEquals(ShopActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        main.findViewById<View>(R.id.btn_faq).performClick()
        assertEquals(FaqActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        main.findViewById<View>(R.id.btn_feedback).performClick()
        // Feedback goes through a chooser, whose EXTRA_INTENT carries the mail intent with the
        // feedback address.
        val mail = shadow.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        main.findViewById<View>(R.id.btn_free_themes).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is TaskAwardDialog)
        ShadowDialog.getLatestDialog().dismiss()

        // Back starts GoodByeActivity, finishes the main screen and starts nothing else.
        main.onBackPressed()
        assertEquals(GoodByeActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
        assertNull(shadow.nextStartedActivity)
    }
}
