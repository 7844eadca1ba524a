package com.dalritor.voicesup.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dalritor.voicesup.R

/**
 * Holds the answer TextView (expandable_text). It starts collapsed, which hides the answer.
 */
class ExpandableTextView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private lateinit var textView: TextView
    private var collapsed = true

    override fun onFinishInflate() {
        super.onFinishInflate()
        textView = findViewById(R.id.expandable_text)
        textView.visibility = View.GONE
    }

    fun setText(text: CharSequence?) {
        textView.text = text
    }

    /**
     * Toggles between collapsed and expanded and returns whether the view is now collapsed.
     */
    fun toggle(): Boolean {
        collapsed = !collapsed
        textView.visibility = if (collapsed) View.GONE else View.VISIBLE
        return collapsed
    }
}
