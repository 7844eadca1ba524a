/*
 * Builds a privacy consent dialog from a custom layout, sends its agree and disagree taps to one
 * caller-supplied listener, and adds two link spans to the consent text. The dialog is built and
 * wired in the constructor, so show and dismiss only forward to it.
 */
package com.dalritor.voicesup.utils.ads.dialog

import android.app.Activity
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.dalritor.voicesup.R

class PrivacyPopupDialog(context: Context, onClickListener: View.OnClickListener?, activity: Activity) {
    private val dialog = QMUIDialog.CustomDialogBuilder(context).setLayout(R.layout.layout_main_pop_up_dialog_privacy).create()
    init {
        dialog.setCanceledOnTouchOutside(false)
        // Both views share one listener, so it must tell agree from disagree by the clicked view
        // it receives.
        val disagreeTv = dialog.findViewById<View>(R.id.privacy_popup_dialog_disagree)
        disagreeTv.setOnClickListener(onClickListener)
        val agreeTv = dialog.findViewById<View>(R.id.privacy_popup_dialog_agree)
        agreeTv.setOnClickListener(onClickListener)
        val textView = dialog.findViewById<TextView>(R.id.privacy_popup_dialog_content)
        val textSpan = SpannableString("我们依据最新的法律，为了更好的为您提供服务，请仔细阅读我们的《隐私政策》和《用户协议》，未经您同意，我们不会从第三方处获取、共享或向其提供您的信息。\n" +
                "\n" +
                "点击同意即表示您已阅读完毕并接受我们的服务。")
        // Span ranges are fixed character offsets into the literal above, with the end excluded,
        // so any edit to that text means recounting them.
        textSpan.setSpan(PrivacyPolicyLinkSpan(activity,context), 31, 35, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textSpan.setSpan(UserAgreementLinkSpan(activity,context),38,42,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = textSpan
        // Without LinkMovementMethod the TextView does not pass taps to the spans.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
    fun show(){
        dialog.show()
    }
    fun dismiss(){
        dialog.dismiss()
    }
}
