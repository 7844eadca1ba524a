package com.dalritor.voicesup.utils.ads

import android.content.Context
import android.content.SharedPreferences

object UserUtils {
    private const val NAME = "User"
    private lateinit var preferences: SharedPreferences

    /**
     * Called from App.onCreate, so the calls without a context work in any screen.
     */
    fun init(context: Context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
    }

    /**
     * Stores what AdUsing.getSwitch returns: 0 ads off, 1 on with 穿山甲 (CSJ), any other on with
     * 广点通 (GDT).
     */
    fun setSwitch(context: Context, value: Int) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putInt("switch", value).apply()
    }

    fun getSwitch(context: Context?): Boolean {
        return getSwitchValue(context!!) != 0
    }

    /**
     * The stored value itself, which names the SDK.
     */
    fun getSwitchValue(context: Context): Int {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt("switch", 0)
    }

    fun getThemeFreeCount(): Int {
        return preferences.getInt("themeFreeCount", 0)
    }

    fun setThemeFreeCount(count: Int) {
        preferences.edit().putInt("themeFreeCount", count).apply()
    }

    fun setWatchReward(watch: Boolean) {
        preferences.edit().putBoolean("watchReward", watch).apply()
    }

    fun isWatch(): Boolean {
        return preferences.getBoolean("watchReward", false)
    }

    fun setSaveSystemTime(time: Long) {
        preferences.edit().putLong("saveSystemTime", time).apply()
    }
}
