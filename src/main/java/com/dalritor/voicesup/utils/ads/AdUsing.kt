/*
 * Fetches a remote integer switch and an update payload over HTTP GET, and stores update text and
 * an update flag in the "Update" shared preferences, where checkForUpdate later reads them. Each
 * fetch starts its own worker thread and reports through an AdInterface callback. A 200 response
 * body is read whole by streamTool, and any exception goes to onError. checkForUpdate shows
 * content only after setUpdateContent and setIsUpdate(true) have been called; until then the flag
 * reads false.
 */
package com.dalritor.voicesup.utils.ads

import android.content.Context
import android.view.View
import android.widget.Toast
import com.dalritor.voicesup.R
import com.dalritor.voicesup.utils.ads.dialog.UpdateDialog
import com.dalritor.voicesup.utils.ads.function.AppRater
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONException
import org.json.JSONObject

object AdUsing {
    /**
     * Assigned only inside getSwitch's worker thread, so reading it before that thread runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var path: String
    lateinit var update_path: String

    @Synchronized
    fun getSwitch(mContext: Context, callBack: AdInterface.GetSettingsCallBack) {
        // The callback is invoked on this new thread, not the caller's, so a callback that touches
        // views must post to the main thread.
        object : Thread() {
            private var conn: HttpURLConnection? = null
            override fun run() {
                path = mContext.getResources().getString(R.string.request_link) +
                        "com.welvidex.voicesup&c=yingyongbao&vn=1.3.1&vc=10"
                try {
                    val conn = URL(path).openConnection() as HttpURLConnection
                    this.conn = conn
                    conn.setConnectTimeout(5000)
                    conn.setRequestMethod("GET")
                    conn.setReadTimeout(5000)
                    // A status other than 200 reports 0 instead of an error, while a 200 body that
                    // is not an integer, such as "on", makes toInt throw NumberFormatException,
                    // which reaches onError.
                    if (conn.getResponseCode() == 200) {
                        val inputStream = conn.getInputStream()
                        val result = streamTool(inputStream)
                        val resp = result.toInt()
                        callBack.result(resp)
                    } else {
                        callBack.result(0)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    callBack.onError(e)
                } finally {
                    conn!!.disconnect()
                }
            }
        }.start()
    }

    @Synchronized
    fun getUpdate(context: Context?, callBack: AdInterface.GetUpdateCallBack) {
        object : Thread() {
            private var conn: HttpURLConnection? = null
            override fun run() {
                super.run()
                update_path = context!!.getResources().getString(R.string.request_update) +
                        "com.welvidex.voicesup&vn=1.3.1&vc=10"
                try {
                    val conn = URL(update_path).openConnection() as HttpURLConnection
                    this.conn = conn
                    conn.setConnectTimeout(5000)
                    conn.setRequestMethod("GET")
                    conn.setReadTimeout(5000)
                    if (conn.getResponseCode() == 200) {
                        val inputStream = conn.getInputStream()
                        val result = streamTool(inputStream)
                        callBack.result(result)
                    } else {
                        // An empty result has no JSON to parse, so getUpdateMap turns it into an
                        // empty map.
                        callBack.result("")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    callBack.onError(e)
                } finally {
                    conn!!.disconnect()
                }
            }
        }.start()
    }

    /**
     * Keys are filled in order, so a body holding "message" but no "status" returns a map with
     * only "message", and the JSONException is swallowed; the message gets a fixed first line
     * before the server text.
     */
    fun getUpdateMap(value: String): Map<String, String?> {
        val map: MutableMap<String, String?> = HashMap()
        try {
            val obj = JSONObject(value)
            map["message"] = """
                当前应用已更新!
                ${obj.getString("message")}
                """.trimIndent()
            map["status"] = obj.getString("status")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return map
    }

    fun setUpdateContent(context: Context?, content: String?) {
        // Writes go through apply, which is asynchronous, into the same "Update" file that
        // getUpdateContent reads.
        val preferences = context!!.getSharedPreferences("Update", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putString("update", content)
        editor.apply()
    }

    fun getUpdateContent(context: Context): String? {
        val preferences = context.getSharedPreferences("Update", Context.MODE_PRIVATE)
        // Returns an empty string when nothing has been saved yet.
        return preferences.getString("update", "")
    }

    fun setIsUpdate(context: Context?, isUpdate: Boolean) {
        val preferences = context!!.getSharedPreferences("Update", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putBoolean("isUpdate", isUpdate)
        editor.apply()
    }

    /**
     * This overload takes a non-null Context and reads the stored flag; the overload with a
     * callback does the network fetch instead.
     */
    fun getUpdate(context: Context): Boolean {
        val preferences = context.getSharedPreferences("Update", Context.MODE_PRIVATE)
        return preferences.getBoolean("isUpdate", false)
    }

    fun streamTool(inputStream: InputStream?): String {
        val br = BufferedReader(InputStreamReader(inputStream))
        val sb = StringBuilder()
        var temp: String? = ""
        try {
            // readLine strips line breaks, so a body of "a\nb" comes back as "ab".
            while ((br.readLine().also { temp = it }) != null) {
                sb.append(temp)
            }
        } finally {
            // A read error reaches the caller's onError instead of a partial body.
            br.close()
        }
        return sb.toString()
    }

    /**
     * isMain decides whether the "already up to date" toast appears when no update is stored; the
     * dialog's buttons are told apart by their String view tags.
     */
    fun checkForUpdate(isMain: Boolean, context: Context) {
        var updateDialog: UpdateDialog? = null
        val itemsOnClick: View.OnClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                // Both tags dismiss the dialog; only "update" goes on to open the store page
                // through AppRater, and any other tag does nothing.
                val tag = v.tag as String
                if (tag == "disagree") {
                    updateDialog!!.dismiss()
                } else if (tag == "update") {
                    updateDialog!!.dismiss()
                    AppRater.gotoMarket(context)
                }
            }
        }
        if (getUpdate(context)) {
            // Kept in a local that the click listener reads, so no field holds the activity.
            updateDialog = UpdateDialog(context, itemsOnClick, getUpdateContent(context))
            updateDialog!!.show()
        } else if (!isMain) {
            Toast.makeText(context, "当前应用已经是最新版本!", Toast.LENGTH_SHORT).show()
        }
    }
}
