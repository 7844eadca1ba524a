/*
 * Shows a CSJ splash ad when the activity opens, but only while UserUtils.getSwitch returns true;
 * otherwise it closes at once. An error, a timeout or the ad running out closes it immediately. A
 * skip hands off to GoodByeCountDownTimer, which closes it two seconds later. No reward is given
 * on any path.
 */
package com.dalritor.voicesup.activity

import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.dalritor.voicesup.R
import com.dalritor.voicesup.utils.ads.AdInterface
import com.dalritor.voicesup.utils.ads.LoadCSJAdsUtils
import com.dalritor.voicesup.utils.ads.UserUtils

class GoodByeActivity : AppCompatActivity() {

    lateinit var container: ViewGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_good_bye)
        QMUIStatusBarHelper.translucent(this)
        initView()
    }

    private fun initView() {
        container = findViewById(R.id.good_bye_container)
        // With the switch off, no ad is requested and the activity finishes during onCreate.
        if (UserUtils.getSwitch(this)) {
            loadCSJSplashAd()
        } else {
            finishActivity()
        }
    }

    private fun loadCSJSplashAd() {
        LoadCSJAdsUtils(this@GoodByeActivity, container).loadSplashAd(object :
            AdInterface.GetCSJSplashCallback {
            override fun onError() {
                finishActivity()
            }

            override fun onTimeout() {
                finishActivity()
            }

            override fun onAdSkip() {
                // The timer holds this activity and calls finishActivity when the two seconds are
                // up.
                val countDownTimer = GoodByeCountDownTimer(this@GoodByeActivity)
                countDownTimer.start()
            }

            override fun onAdTimeOver() {
                finishActivity()
            }
        })
    }

    /**
     * Not private, because GoodByeCountDownTimer calls it from outside the class.
     */
    fun finishActivity() {
        finish()
    }
}
