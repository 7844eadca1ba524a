/*
 * Builds the theme unlock dialog from dialog_skin and forwards its two buttons to one listener
 * that is set after construction.
 */
package com.dalritor.voicesup.view

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ImageView
import com.dalritor.voicesup.R

/**
 * Shows a locked theme's picture and asks whether to unlock it.
 */
class SkinDialog(context: Context) : Dialog(context) {
    private var listener: OnWidgetClickListener? = null

    interface OnWidgetClickListener {
        fun onClickOk()
        fun onClickCancel()
    }

    init {
        setContentView(R.layout.dialog_skin)
        // Neither button dismisses the dialog here, and a click before setOnWidgetClickListener
        // does nothing, because listener is still null.
        findViewById<View>(R.id.skin_ok).setOnClickListener { listener?.onClickOk() }
        findViewById<View>(R.id.skin_cancel).setOnClickListener { listener?.onClickCancel() }
    }

    /**
     * Takes a drawable resource id for skin_image.
     */
    fun setImgResId(resId: Int) {
        findViewById<ImageView>(R.id.skin_image).setImageResource(resId)
    }

    fun setOnWidgetClickListener(listener: OnWidgetClickListener) {
        this.listener = listener
    }
}
