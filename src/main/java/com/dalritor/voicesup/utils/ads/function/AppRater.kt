package com.dalritor.voicesup.utils.ads.function

import android.content.Context
import android.content.Intent
import android.net.Uri

object AppRater {
    /**
     * Opens the app's page in the store.
     */
    fun gotoMarket(context: Context) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
        // A context that is not an Activity needs this flag to start an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
