/*
 * Builds and launches a feedback email pre-filled with device and app details. startEmail gathers
 * the OS release, API level, a device name from phoneInfo and the app version into the body. It
 * then returns a mailto SENDTO intent if some activity handles it, or else a chooser over a
 * plain-text SEND. init starts whichever intent comes back.
 */
package com.dalritor.voicesup.utils.ads.function

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

import com.dalritor.voicesup.R

object FeedBackUtils {

    private const val email = "feedback@mail.example"

    fun init(context: Context) {
        context.startActivity(startEmail(context))
    }

    fun startEmail(context: Context): Intent {
        val osVersion = Build.VERSION.RELEASE
        val apiLevel = Build.VERSION.SDK_INT
        val deviceName = phoneInfo()
        var packageInfo: PackageInfo? = null
        try {
            // With flags 0 only basic package info is returned, which is enough for versionName.
            packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // If the package lookup failed, the body shows the text "null" here.
        val appVersion = if (packageInfo != null) packageInfo.versionName else null
        val subject = context.getString(R.string.app_name)
        val body = "--------------------\n设备信息:\n\n手机名称 :" + deviceName + "\nAPI Level: " + apiLevel + "\n版本: " + osVersion + "\nAPP版本: " + appVersion + "\nUsername: customer" + "\n" + "--------------------\n\n内容 : "
        // Each part is URI-encoded so newlines, spaces and non-ASCII text in the body survive
        // inside the mailto query.
        val uriParam = "mailto:" + Uri.encode(email) + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body)
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse(uriParam)
        val packageManager = context.packageManager
        val list = packageManager.queryIntentActivities(intent, 0)
        // An empty list means nothing on the device handles mailto, so the SEND fallback is built
        // instead.
        if (list.isNotEmpty()) {
            return intent
        } else {
            val i = Intent(Intent.ACTION_SEND);
            i.type = "text/plain";
            // EXTRA_EMAIL must be an array of addresses, not a single string.
            i.putExtra(Intent.EXTRA_EMAIL, arrayOf(email));
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
            i.putExtra(Intent.EXTRA_TEXT, body);
            return Intent.createChooser(i, "Send feedback for developer");
        }
    }

    fun phoneInfo(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // The check is case-sensitive. For example, manufacturer "Google" and model "Pixel 7" give
        // "Google Pixel 7", while a model "Google Pixel" already starts with the manufacturer and
        // is returned alone.
        return if (model.startsWith(manufacturer)) {
            capitalize(model)
        } else {
            capitalize(manufacturer) + " " + model
        }
    }

    /**
     * Returns "" for null or empty input, and otherwise upper-cases only the first character, so
     * "samsung" becomes "Samsung".
     */
    fun capitalize(str: String?): String {
        if (str.isNullOrEmpty()) {
            return ""
        }
        return if (str[0].isUpperCase()) {
            str
        } else {
            str[0].uppercaseChar() + str.substring(1)
        }
    }
}
