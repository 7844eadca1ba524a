/*
 * Hosts the boost knob and opens the theme, shop, FAQ, feedback and update features. onCreate
 * applies the saved theme and starts and binds ExtraVolumeService. It then calls start() at once
 * or only after privacy consent. The seek bar and the percent buttons both go through setBoost,
 * which saves the knob value and broadcasts the new fraction. The ad switch fetched in start() is
 * kept by UserUtils and read by loadBanner and the free-themes button.
 */
package com.dalritor.voicesup.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import cn.telviza.serveradapter.UserCenter
import com.dalritor.voicesup.R
import com.dalritor.voicesup.services.ExtraVolumeService
import com.dalritor.voicesup.utils.AppPreferences
import com.dalritor.voicesup.utils.ThemesUtils
import com.dalritor.voicesup.utils.ads.AdInterface
import com.dalritor.voicesup.utils.ads.AdUsing
import com.dalritor.voicesup.utils.ads.LoadCSJAdsUtils
import com.dalritor.voicesup.utils.ads.LoadGDTAdsUtils
import com.dalritor.voicesup.utils.ads.UserUtils
import com.dalritor.voicesup.utils.ads.function.FeedBackUtils
import com.dalritor.voicesup.utils.ads.function.faq.FaqActivity
import com.dalritor.voicesup.view.PrivacyPopupDialog

/**
 * The start screen: the boost control, the entries to the other screens and the banner.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var seekBoost: SeekBar
    private lateinit var tvPercent: TextView
    private lateinit var llPercents: LinearLayout
    /**
     * Set only by loadBanner, so onDestroy can release the banner; both stay null when no banner
     * was loaded.
     */
    private var csjAdsUtils: LoadCSJAdsUtils? = null
    private var gdtAdsUtils: LoadGDTAdsUtils? = null

    /**
     * Binding keeps the service's wake lock, which its onBind takes.
     */
    private val connection = object : ServiceConnection {
        // The binder is not used; the connection only holds the binding until onDestroy unbinds
        // it.
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {}
        override fun onServiceDisconnected(name: ComponentName?) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The saved theme must be set before any view is created.
        setTheme(ThemesUtils.setCurrentTheme(this))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initView()
        val intent = Intent(this, ExtraVolumeService::class.java)
        // Starting the service as well as binding it keeps the service alive after the unbind in
        // onDestroy.
        ContextCompat.startForegroundService(this, intent)
        bindService(intent, connection, Context.BIND_AUTO_CREATE)
        // AppPreferences reads a missing key as 0, so the first launch shows the dialog and
        // start() waits for consent.
        if (AppPreferences.getInstance(this)!!.getInt(PRIVACY_AGREED) == 1) {
            start()
        } else {
            showPrivacyDialog()
        }
    }

    private fun initView() {
        seekBoost = findViewById(R.id.seek_boost)
        tvPercent = findViewById(R.id.tv_percent)
        llPercents = findViewById(R.id.ll_percents)
        // max is set before progress because SeekBar's default max is 100; a saved value such as
        // 200 would otherwise be clamped.
        seekBoost.max = KNOB_MAX
        seekBoost.progress = AppPreferences.getInstance(this)!!.getInt(KNOB_VALUE)
        showBoost(seekBoost.progress)
        seekBoost.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user go to setBoost here. The buttons set progress in code and
                // call setBoost themselves, so one press sends one broadcast.
                if (fromUser) {
                    setBoost(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        for (i in 0 until llPercents.childCount) {
            // Each child of ll_percents must be a Button whose tag is a whole percent string,
            // because the cast and toInt are not checked.
            val button = llPercents.getChildAt(i) as Button
            button.setOnClickListener {
                // The knob value whose percent (knob / 2.69, rounded down) is the button's.
                val knob = ((button.tag as String).toInt() * KNOB_MAX + 99) / 100
                seekBoost.progress = knob
                setBoost(knob)
            }
        }
        findViewById<View>(R.id.btn_themes).setOnClickListener {
            startActivityForResult(Intent(this, ThemesActivity::class.java), REQUEST_THEMES)
        }
        findViewById<View>(R.id.btn_shop).setOnClickListener {
            startActivity(Intent(this, ShopActivity::class.java))
        }
        findViewById<View>(R.id.btn_faq).setOnClickListener {
            startActivity(Intent(this, FaqActivity::class.java))
        }
        findViewById<View>(R.id.btn_feedback).setOnClickListener { FeedBackUtils.init(this) }
        findViewById<View>(R.id.btn_update).setOnClickListener { AdUsing.checkForUpdate(false, this) }
        findViewById<View>(R.id.btn_free_themes).setOnClickListener {
            // Switch 1 picks CSJ; any other value, 0 included, picks GDT here, whereas loadBanner
            // shows nothing for 0.
            if (UserUtils.getSwitchValue(this) == 1) {
                LoadCSJAdsUtils(this).showFreeAdDialog()
            } else {
                LoadGDTAdsUtils(this).showFreeAdDialog()
            }
        }
    }

    /**
     * Saves the knob value and sends the service the boost as a fraction of the full range.
     */
    private fun setBoost(knob: Int) {
        // Example: knob 135 is saved, shown as 150% and sent as 135 / 269 ≈ 0.502. Knob 0 sends
        // 0.0.
        AppPreferences.getInstance(this)!!.putInt(KNOB_VALUE, knob)
        showBoost(knob)
        val intent = Intent("change_boost")
        // setPackage limits the broadcast to receivers in this app.
        intent.setPackage(packageName)
        intent.putExtra("boostPercent", knob / KNOB_MAX.toFloat())
        sendBroadcast(intent)
    }

    /**
     * Shows the percent the way the service's notification does, and marks the matching button.
     */
    private fun showBoost(knob: Int) {
        // toInt truncates, so knob 134 gives 49 (149%) and 135 gives 50 (150%). Only a button
        // whose tag equals percent gets the selected background.
        val percent = (knob / 2.69F).toInt()
        tvPercent.text = "${percent + 100}%"
        for (i in 0 until llPercents.childCount) {
            val button = llPercents.getChildAt(i)
            button.background = if ((button.tag as String).toInt() == percent) {
                ThemesUtils.getBtnSelectPercents(this)
            } else {
                ThemesUtils.getBtnPercents(this)
            }
        }
    }

    private fun showPrivacyDialog() {
        // dialog is declared before it is assigned so the listener can refer to it; clicks only
        // arrive after show(), by which time it is set.
        var dialog: PrivacyPopupDialog? = null
        dialog = PrivacyPopupDialog(this, View.OnClickListener { view ->
            if (view.id == R.id.privacy_popup_dialog_agree) {
                // Agreeing counts only with the box ticked. The stored 1 makes later launches skip
                // the dialog.
                if (dialog!!.isChecked) {
                    AppPreferences.getInstance(this)!!.putInt(PRIVACY_AGREED, 1)
                    dialog!!.dismiss()
                    start()
                } else {
                    Toast.makeText(this, R.string.privacy_tick, Toast.LENGTH_SHORT).show()
                }
            } else {
                // Without consent the app closes.
                dialog!!.dismiss()
                finish()
            }
        }, this)
        dialog.show()
    }

    /**
     * Runs once consent is given: configures the user centre, then asks the app server for the ad
     * switch and for update information. AdUsing calls back on its own threads.
     */
    private fun start() {
        // UserCenter keeps the first context it gets, so it is given the application's. The url is
        // set before the first request, which fixes the server address.
        val userCenter = UserCenter.getInstance(applicationContext)
        userCenter.init(applicationContext, getString(R.string.app_code), getString(R.string.app_key))
        userCenter.setUrl(getString(R.string.server_url))
        userCenter.setChannel(getString(R.string.app_channel))
        AdUsing.getSwitch(this, object : AdInterface.GetSettingsCallBack {
            override fun result(value: Int) {
                runOnUiThread {
                    UserUtils.setSwitch(this@MainActivity, value)
                    loadBanner()
                }
            }

            override fun onError(e: Exception) {
                // On failure the switch is stored as 0 and loadBanner is not called, so no banner
                // appears.
                runOnUiThread { UserUtils.setSwitch(this@MainActivity, 0) }
            }
        })
        AdUsing.getUpdate(this, object : AdInterface.GetUpdateCallBack {
            override fun result(value: String) {
                val map = AdUsing.getUpdateMap(value)
                // Only status "1" marks an update. A missing message is passed on as null.
                AdUsing.setIsUpdate(this@MainActivity, map["status"] == "1")
                AdUsing.setUpdateContent(this@MainActivity, map["message"])
                runOnUiThread {
                    // The reply may come after the user has left, so a finishing activity shows no
                    // dialog.
                    if (!isFinishing) {
                        AdUsing.checkForUpdate(true, this@MainActivity)
                    }
                }
            }

            override fun onError(e: Exception) {}
        })
    }

    private fun loadBanner() {
        val banner = findViewById<FrameLayout>(R.id.banner_container)
        when (UserUtils.getSwitchValue(this)) {
            0 -> {}
            1 -> csjAdsUtils = LoadCSJAdsUtils(this, banner).also { it.loadBanner() }
            else -> gdtAdsUtils = LoadGDTAdsUtils(this, banner).also { it.loadGDTBanner() }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // ThemesActivity returns 100 either way; setMain(false) tells that the theme changed.
        if (requestCode == REQUEST_THEMES && resultCode == 100 && !isMain) {
            setMain(true)
            recreate()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        startActivity(Intent(this, GoodByeActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the one bindService call in onCreate.
        unbindService(connection)
        csjAdsUtils?.onExpressDestroy()
        gdtAdsUtils?.onExpressDestroy()
    }

    companion object {
        /**
         * showBoost divides by 2.69, so each shown percent spans about 2.69 knob steps, and knob 0
         * shows 100%.
         */
        private const val KNOB_MAX = 269
        private const val KNOB_VALUE = "knob_value"
        private const val PRIVACY_AGREED = "privacy_agreed"
        private const val REQUEST_THEMES = 1
        private var isMain = true

        fun setMain(main: Boolean) {
            isMain = main
        }
    }
}
