/*
 * Reads the integer "theme" from the "settings" SharedPreferences and maps it to one of five
 * matching resource sets: a style id, a pressed percent-button drawable and a button background
 * drawable. All three functions use the same index from 0 to 4. A missing key or an out-of-range
 * value falls back to the _01 resource, so one stored value gives a consistent look. Nothing here
 * writes the preference.
 */
package com.dalritor.voicesup.utils

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.res.ResourcesCompat

import com.dalritor.voicesup.R

object ThemesUtils {
    /**
     * Returns a style resource id without applying it. For example, a stored 3 gives style_04,
     * while a stored 7 falls to else and keeps style_01.
     */
    fun setCurrentTheme(context: Context): Int {
        val sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        var style =  R.style.style_01;
        // When the key is absent the when block is skipped, so the getInt default of 0 never
        // decides the result. Both paths still end at style_01.
        if (sharedPreferences.contains("theme")) {
            style = when (sharedPreferences.getInt("theme", 0)) {
                0 -> R.style.style_01
                1 -> R.style.style_02
                2 -> R.style.style_03
                3 -> R.style.style_04
                4 -> R.style.style_05
                else -> style
            }
        }
        return style
    }

    /**
     * Drawable is nullable because ResourcesCompat.getDrawable can return null. The index chooses
     * the pressed variant that matches the same theme in getBtnPercents.
     */
    fun getBtnSelectPercents(context: Context): Drawable? {
        val sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        var drawableBtn : Drawable?;
        if (!sharedPreferences.contains("theme")) {
            drawableBtn = ResourcesCompat.getDrawable(context.resources, R.drawable.btn_percent_press_01, null)
        } else {
            drawableBtn = when (sharedPreferences.getInt("theme", 0)) {
                0 -> ResourcesCompat.getDrawable(context.resources, R.drawable.btn_percent_press_01, null)
                1 -> ResourcesCompat.getDrawable(context.resources, R.drawable.btn_percent_press_02, null)
                2 -> ResourcesCompat.getDrawable(context.resources, R.drawable.btn_percent_press_03, null)
                3 -> ResourcesCompat.getDrawable(context.resources, R.drawable.btn_percent_press_04, null)
                4 -> ResourcesCompat.getDrawable(context.resources, R.drawable.btn_percent_press_05, null)
                else -> ResourcesCompat.getDrawable(context.resources, R.drawable.btn_percent_press_01, null)
            }
        }
        return drawableBtn
    }

    /**
     * Uses the same index mapping as getBtnSelectPercents, but for btn_bg drawables. Adding a
     * theme means extending all three when blocks together.
     */
    fun getBtnPercents(context: Context): Drawable? {
        val sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        var drawableBtn : Drawable?;
        if (!sharedPreferences.contains("theme")) {
            drawableBtn = ResourcesCompat.getDrawable(context.resources, R.drawable.btn_bg_01, null)
        } else {
            drawableBtn = when (sharedPreferences.getInt("theme", 0)) {
                0 -> ResourcesCompat.getDrawable(context.resources, R.drawable.btn_bg_01, null)
                1 -> ResourcesCompat.getDrawable(context.resources, R.drawable.btn_bg_02, null)
                2 -> ResourcesCompat.getDrawable(context.resources, R.drawable.btn_bg_03, null)
                3 -> ResourcesCompat.getDrawable(context.resources, R.drawable.btn_bg_04, null)
                4 -> ResourcesCompat.getDrawable(context.resources, R.drawable.btn_bg_05, null)
                else -> ResourcesCompat.getDrawable(context.resources, R.drawable.btn_bg_01, null)
            }
        }
        return drawableBtn
    }
}
