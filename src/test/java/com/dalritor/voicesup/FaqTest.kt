/*
 * Checks the FAQ screen: it lists eight questions under the title 常见问题, and a tap on a row toggles
 * that row's answer and its status icon together. A row starts with the answer hidden and the icon
 * unselected, the first tap shows the answer and selects the icon, and a second tap restores both.
 */
package com.dalritor.voicesup

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalritor.voicesup.utils.ads.function.faq.FaqActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FaqTest {
    @Test
    fun listsEightQuestionsAndATapExpandsTheAnswer() {
        val activity = Robolectric.buildActivity(FaqActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview)
        // A RecyclerView creates no rows until it is measured and laid out, so without these steps
        // findViewHolderForAdapterPosition finds nothing.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 5000)
        assertEquals(8, list.adapter!!.itemCount)
        assertEquals("常见问题", activity.findViewById<TextView>(R.id.title_tv).text.toString())

        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        val answer = row.findViewById<TextView>(R.id.expandable_text)
        val status = row.findViewById<ImageView>(R.id.status_iv)
        assertEquals(View.GONE, answer.visibility)
        assertFalse(status.isSelected)

        row.performClick()
        assertEquals(View.VISIBLE, answer.visibility)
        // The first answer's text begins with a line break.
        assertTrue(answer.text.startsWith("\n转动主界面的圆盘控件"))
        assertTrue(status.isSelected)

        row.performClick()
        // A second tap on the same row hides the answer and unselects the icon again.
        assertEquals(View.GONE, answer.visibility)
        assertFalse(status.isSelected)
    }
}
