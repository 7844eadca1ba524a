package com.dalritor.voicesup.utils.ads.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.dalritor.voicesup.R

/**
 * Shows the update text. Both buttons go to the caller's listener, which tells them apart by their
 * tags, "disagree" and "update".
 */
class UpdateDialog(context: Context, listener: View.OnClickListener, content: String?) : Dialog(context) {
    init {
        setContentView(R.layout.dialog_update)
        findViewById<TextView>(R.id.update_content).text = content
        findViewById<View>(R.id.update_disagree).setOnClickListener(listener)
        findViewById<View>(R.id.update_update).setOnClickListener(listener)
    }
}
