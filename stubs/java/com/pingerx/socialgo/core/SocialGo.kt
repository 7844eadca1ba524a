// Stand-in for SocialGo (com.pingerx.socialgo, not served), the social login and payment library.
// Nothing is paid here: every pay call answers cancel.
package com.pingerx.socialgo.core

import android.app.Activity
import android.content.Context

interface IJsonAdapter {
    fun toJson(obj: Any): String?
    fun <T> toObj(json: String, cls: Class<T>): T?
}

interface IRequestAdapter {
    fun getJson(url: String): String?
}

class PayResult(val state: Int) {
    companion object {
        const val STATE_SUCCESS = 1
        const val STATE_CANCEL = 2
    }
}

interface OnPayStateListener {
    fun onState(activity: Activity?, result: PayResult)
}

class SocialGoConfig private constructor(val context: Context) {
    var qqAppId: String? = null
    var wxAppId: String? = null
    var wxAppSecret: String? = null
    var wxStoreId: String? = null
    var wxStoreKey: String? = null

    fun qq(appId: String?) = apply { qqAppId = appId }

    fun wechat(appId: String?, appSecret: String?, storeId: String?, storeKey: String?) = apply {
        wxAppId = appId; wxAppSecret = appSecret; wxStoreId = storeId; wxStoreKey = storeKey
    }

    companion object {
        fun create(context: Context) = SocialGoConfig(context)
    }
}

object SocialGo {
    private var config: SocialGoConfig? = null
    private val creators = ArrayList<Any>()
    private var jsonAdapter: IJsonAdapter? = null
    private var requestAdapter: IRequestAdapter? = null

    fun init(config: SocialGoConfig) = apply { this.config = config }
    fun registerWxPlatform(creator: Any) = apply { creators.add(creator) }
    fun registerQQPlatform(creator: Any) = apply { creators.add(creator) }
    fun registerAliPlatform(creator: Any) = apply { creators.add(creator) }
    fun setJsonAdapter(adapter: IJsonAdapter) = apply { jsonAdapter = adapter }
    fun setRequestAdapter(adapter: IRequestAdapter) = apply { requestAdapter = adapter }

    /** target: 66 Alipay, 65 WeChat; data: the order's pay info from the server. */
    fun doPay(activity: Activity?, data: String?, target: Int, listener: OnPayStateListener) {
        // The listener is called before doPay returns, and activity, data and target are ignored;
        // the library reports the result only after the payment app returns.
        listener.onState(activity, PayResult(PayResult.STATE_CANCEL))
    }
}
