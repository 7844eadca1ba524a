/*
 * Builds a dialog with an optional image, a confirm button and a cancel image, using the
 * CustomDialog style. The Builder only stores settings; create inflates heihei_layout, sets it as
 * content and wires the stored values in. Both click listeners must be set before create, or
 * reading the unset lateinit fields throws. Back presses and touches outside do not close the
 * dialog.
 */
package com.download.sdk

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView

class HeiHeiDialog(context: Context) : Dialog(context, R.style.CustomDialog) {

    companion object {
        class Builder(var context: Context) {

            /**
             * Null keeps whatever image the layout already defines for ivIcon.
             */
            private var res: Int? = null
            /**
             * Used as the confirm button text unless setButtonText replaces it.
             */
            private var content: String = "立即体验"
            private lateinit var cancelClickListener: View.OnClickListener
            private lateinit var confirmClickListener: View.OnClickListener

            fun setImage(res: Int): Builder {
                this.res = res
                return this
            }

            fun setButtonText(content: String): Builder {
                this.content = content
                return this
            }

            fun setCancelClickListener(onClickListener: View.OnClickListener): Builder {
                this.cancelClickListener = onClickListener
                return this
            }

            fun setConfirmClickListener(onClickListener: View.OnClickListener): Builder {
                this.confirmClickListener = onClickListener
                return this
            }

            /**
             * Each call inflates and returns a new dialog; the Builder can be reused.
             */
            fun create(): HeiHeiDialog {
                val customDialog = HeiHeiDialog(context)
                val inflater = LayoutInflater.from(context)
                val layout: View = inflater.inflate(R.layout.heihei_layout, null, false)
                customDialog.setContentView(layout)
                // With these two settings, the dialog stays open until code dismisses it.
                customDialog.setCancelable(false)
                customDialog.setCanceledOnTouchOutside(false)
                val btnConfirm = customDialog.findViewById<Button>(R.id.btnConfirm)
                btnConfirm.setOnClickListener(confirmClickListener)
                btnConfirm.text = content
                // Sets the image only if setImage was called.
                res?.let { customDialog.findViewById<ImageView>(R.id.ivIcon).setImageResource(it) }
                val btnCancel = customDialog.findViewById<ImageView>(R.id.btnCancel)
                btnCancel.setOnClickListener(cancelClickListener)
                return customDialog
            }
        }
    }
}
