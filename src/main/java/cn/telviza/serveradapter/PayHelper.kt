/*
 * Starts a payment through SocialGo and turns the result into UserCenter.PayResultListener calls.
 */
package cn.telviza.serveradapter

import android.app.Activity
import com.pingerx.socialgo.core.OnPayStateListener
import com.pingerx.socialgo.core.PayResult
import com.pingerx.socialgo.core.SocialGo

object PayHelper {

    /**
     * @param target 支付平台编号：66 支付宝，65 微信
     * @param info   服务器返回的订单支付信息
     */
    fun doPay(activity: Activity?, target: Int, info: String?, listener: UserCenter.PayResultListener?) {
        // SocialGo.doPay takes the order info before the platform number, the reverse of this
        // method's parameters.
        SocialGo.doPay(activity, info, target, object : OnPayStateListener {
            override fun onState(activity: Activity?, result: PayResult) {
                // Only STATE_SUCCESS calls onSuccess; every other state, failures included, goes
                // to onCancel, and a null listener is skipped.
                if (result.state == PayResult.STATE_SUCCESS) {
                    listener?.onSuccess()
                } else {
                    listener?.onCancel()
                }
            }
        })
    }
}
