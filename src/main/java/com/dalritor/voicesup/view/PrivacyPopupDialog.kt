/*
 * Builds a modal QMUI dialog that asks the user to accept a privacy policy and a user agreement.
 * Both buttons report to a single caller-supplied listener, which must tell them apart by view id
 * and read `isChecked` to see the checkbox state. Two clickable, red, underlined spans in the body
 * text open formatted URLs through the given activity. Create the dialog, call `show()`, and close
 * it with `dismiss()` from the listener.
 */
package com.dalritor.voicesup.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.dalritor.voicesup.R

/**
 * `context` builds the dialog and reads string resources. `activity` launches the link intents and
 * applies their transition.
 */
class PrivacyPopupDialog(
    context: Context,
    onClickListener: View.OnClickListener?,
    activity: Activity
) {
    private val dialog: QMUIDialog =
        QMUIDialog.CustomDialogBuilder(context).setLayout(R.layout.layout_main_pop_up_dialog_privacy)
            .create()
    private val checkBox: CheckBox?

    init {
        // With both back-press and outside-touch cancelling turned off, the dialog closes only
        // when code calls `dismiss()`, typically from the button listener.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        // Agree and disagree share one listener. If that listener is null, neither button reacts
        // to clicks.
        dialog.findViewById<View>(R.id.privacy_popup_dialog_disagree)
            .setOnClickListener(onClickListener)
        dialog.findViewById<View>(R.id.privacy_popup_dialog_agree)
            .setOnClickListener(onClickListener)
        val privacyPopupDialogContent: TextView =
            dialog.findViewById(R.id.privacy_popup_dialog_content)
        // Typed as nullable so that `isChecked` falls back to false if the layout has no view with
        // this id.
        checkBox = dialog.findViewById(R.id.checkbox)
        val content = "我们依据最新的法律，为了更好的为您提供服务，请仔细阅读我们的《隐私政策》和《用户协议》，未经您同意，我们不会从第三方处获取、共享或向其提供您的信息。\n\n点击同意即表示您已阅读完毕并接受我们的服务。"
        // The span offsets below count UTF-16 characters in `content` and have exclusive ends.
        // Each covers four characters, so any edit to `content` must recompute them. An end offset
        // past the text length makes `setSpan` throw.
        val spannableString = SpannableString(content)
        // Character ranges of the two linked document titles inside the content text
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                val url =
                    context.resources.getString(R.string.privacy_url)
                // The resource string is used as a format template: app name and company fill its
                // first two placeholders in that order.
                val formatUrl = String.format(
                    url, context.resources.getString(R.string.app_name), context.resources.getString(
                        R.string.company
                    )
                )
                val uri = Uri.parse(formatUrl)
                activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
                // Called right after `startActivity` so the fade animations apply to that launch.
                activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Set after `super` so red and underline override the default link colour.
                ds.color = Color.RED
                ds.isUnderlineText = true
            }
        }, 31, 35, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The second span, characters 38 to 42, opens `service_term_url`, filled in the same way
        // as the first link.
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                val url =
                    context.resources.getString(R.string.service_term_url)
                val formatUrl = String.format(
                    url, context.resources.getString(R.string.app_name), context.resources.getString(
                        R.string.company
                    )
                )
                val uri = Uri.parse(formatUrl)
                activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
                activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.RED
                ds.isUnderlineText = true
            }
        }, 38, 42, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        privacyPopupDialogContent.text = spannableString
        // Without `LinkMovementMethod`, the spans would still be drawn but taps would never reach
        // their `onClick`.
        privacyPopupDialogContent.movementMethod = LinkMovementMethod.getInstance()
    }

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }

    /**
     * Reads the checkbox at the moment it is called, so check it when a button is clicked rather
     * than caching it.
     */
    val isChecked: Boolean
        get() = checkBox?.isChecked ?: false
}
