package com.dalritor.voicesup.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's own settings (such as "knob_value"), kept in SharedPreferences. A missing int reads 0.
 */
class AppPreferences private constructor(context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)

    fun getInt(key: String): Int {
        return preferences.getInt(key, 0)
    }

    fun putInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    companion object {
        fun getInstance(context: Context): AppPreferences? {
            return AppPreferences(context)
        }
    }
}
