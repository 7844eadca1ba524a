/*
 * Binds a list of Question rows to expandable FAQ items. Tapping a row toggles its
 * ExpandableTextView through setData, which stores the result on that Question and sets the status
 * icon's selected state. A null entry in the list throws when its row is bound.
 */
package com.dalritor.voicesup.utils.ads.function.faq

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalritor.voicesup.R
import com.dalritor.voicesup.view.ExpandableTextView

class FAQAdapter(private val context: Context, private val questionList: List<Question?>) : RecyclerView.Adapter<FAQAdapter.MyViewHolder>() {
    companion object {
        /**
         * Throws if question is null. The row's isCollapse is copied from
         * expandableTextView.toggle(), and the status icon is selected exactly when isCollapse is
         * false.
         */
        fun setData(question: Question?, myViewHolder: MyViewHolder) {
            val collapse: Boolean = myViewHolder.expandableTextView.toggle()
            question!!.isCollapse = collapse
            myViewHolder.iv_status.isSelected = !question.isCollapse
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_title: TextView = itemView.findViewById(R.id.title_tv)
        val tv_content: TextView = itemView.findViewById(R.id.expandable_text)
        val iv_status: ImageView = itemView.findViewById(R.id.status_iv)
        val expandableTextView: ExpandableTextView = itemView.findViewById(R.id.expand_text_view)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_faq, parent, false)
        return MyViewHolder(view)
    }
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // A non-recyclable holder is not reused for another position, so a toggled row keeps its
        // own expanded view.
        holder.setIsRecyclable(false)
        // The entry is looked up by layoutPosition rather than by the position argument.
        val questionAndAnswer = questionList[holder.layoutPosition]
        holder.tv_title.text = questionAndAnswer!!.title
        holder.tv_content.text = questionAndAnswer.content
        // The content goes both to the inner TextView and to the ExpandableTextView's own setText.
        holder.expandableTextView.setText(questionAndAnswer.content)

        // Each tap calls toggle once on this row's view, and the listener captures this row's
        // Question and holder.
        holder.itemView.setOnClickListener { v ->
            setData(questionAndAnswer,holder)
        }
    }
    override fun getItemCount(): Int {
        return questionList.size
    }
}
