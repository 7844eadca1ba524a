/*
 * Waits 2000 ms in a single interval, then closes the given GoodByeActivity.
 */
package com.dalritor.voicesup.activity

import android.os.CountDownTimer

/**
 * 广告展示结束后倒计时
 */
internal class GoodByeCountDownTimer(private val activity: GoodByeActivity) :
    CountDownTimer(2000, 2000) {

    override fun onFinish() {
        activity.finishActivity()
    }

    override fun onTick(millisUntilFinished: Long) {}
}
