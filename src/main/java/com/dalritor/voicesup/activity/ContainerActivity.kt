/*
 * Shows a full-screen splash ad inside the container view and closes itself when the ad ends or
 * fails. The "tag" intent extra picks between two ad loaders. Every exit comes from a loader
 * callback: error, timeout and no-ad finish at once, while a skip or dismissal waits two seconds
 * first. Letting a CSJ ad be skipped or run out adds one to the stored free-theme count and shows
 * a toast. Back and Home key events are consumed while the activity is shown.
 */
package com.dalritor.voicesup.activity

import android.os.Bundle
import android.os.CountDownTimer
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.dalritor.voicesup.R
import com.dalritor.voicesup.utils.ads.AdInterface
import com.dalritor.voicesup.utils.ads.LoadCSJAdsUtils
import com.dalritor.voicesup.utils.ads.LoadGDTAdsUtils
import com.dalritor.voicesup.utils.ads.UserUtils

class ContainerActivity : AppCompatActivity() {

    /**
     * Assigned in initView and handed to both loaders, so it must be set before selectSplashAd
     * runs.
     */
    lateinit var container: ViewGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        QMUIStatusBarHelper.translucent(this)
        //0：穿山甲 1：广点通
        val tag = intent.getIntExtra("tag", 0)
        // Must come before selectSplashAd, because the loaders read container and an unset
        // lateinit would throw.
        initView()
        selectSplashAd(tag)
    }

    private fun initView() {
        container = findViewById(R.id.container)
    }

    private fun selectSplashAd(tag: Int) {
        // A missing extra defaults to 0 and takes this branch; any other value, such as 1 or 5,
        // loads GDT.
        if (tag == 0) {
            loadCSJSplashAd()
        } else {
            loadGDTSplashAd()
        }
    }

    private fun loadCSJSplashAd() {
        LoadCSJAdsUtils(this@ContainerActivity, container).loadSplashAd(object :
            AdInterface.GetCSJSplashCallback {
            override fun onError() {
                finish()
            }

            override fun onTimeout() {
                finish()
            }

            override fun onAdSkip() {
                // Reads the count, then writes it back one higher, so 3 becomes 4.
                UserUtils.setThemeFreeCount(UserUtils.getThemeFreeCount() + 1)
                Toast.makeText(this@ContainerActivity, R.string.get_free_themes, Toast.LENGTH_SHORT)
                    .show()
                // The interval equals the total, so onTick does nothing useful and onFinish closes
                // the activity after 2000 ms.
                val countDownTimer = object : CountDownTimer(2000, 2000) {
                    override fun onFinish() {
                        finish()
                    }

                    override fun onTick(millisUntilFinished: Long) {}
                }
                countDownTimer.start()
            }

            // Gives the same reward as a skip but closes without the two-second delay.
            override fun onAdTimeOver() {
                UserUtils.setThemeFreeCount(UserUtils.getThemeFreeCount() + 1)
                Toast.makeText(this@ContainerActivity, R.string.get_free_themes, Toast.LENGTH_SHORT)
                    .show()
                finish()
            }
        })
    }

    private fun loadGDTSplashAd() {
        LoadGDTAdsUtils(this@ContainerActivity, container, object : AdInterface.GetGDTSplashCallback {
            override fun onNoAD() {
                finish()
            }

            override fun onADDismissed() {
                // Uses the same two-second delay as the CSJ skip path, but gives no reward.
                val countDownTimer = object : CountDownTimer(2000, 2000) {
                    override fun onFinish() {
                        finish()
                    }

                    override fun onTick(millisUntilFinished: Long) {}
                }
                countDownTimer.start()
            }
        }).loadGDTSplashAd()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes these keys, so the default Back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
