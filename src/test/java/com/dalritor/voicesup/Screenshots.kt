/*
 * Renders an activity's window off screen at a fixed 1080x1920 size and writes it as a lossless
 * PNG under target, returning the file so a test can inspect or report it.
 */
package com.dalritor.voicesup

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import java.io.File
import java.io.FileOutputStream

/**
 * Saves what an activity shows as target/NAME.png (the test needs @GraphicsMode(NATIVE)).
 */
object Screenshots {
    fun save(activity: Activity, name: String): File {
        val view = activity.window.decorView
        view.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        )
        view.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The target folder must already exist, or FileOutputStream throws; an existing file of
        // the same name is overwritten.
        val file = File("target", "$name.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
