package com.dalritor.voicesup.utils.ads.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalritor.voicesup.R
import com.dalritor.voicesup.utils.ads.AdInterface

/**
 * 免费主题任务. The listener tells the controls apart by tag: a task's button is "freeAd", the
 * close button "understand". type 0 (CSJ) and 1 (GDT) list the same tasks.
 */
class TaskAwardDialog(activity: Activity?, listener: View.OnClickListener, type: Int) :
    Dialog(activity!!) {

    init {
        setContentView(R.layout.dialog_task_award)
        val list = findViewById<RecyclerView>(R.id.task_list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = TaskAwardAdapter(context, object : AdInterface.GetTaskListCallBack {
            override fun onTask(position: Int) {
                val holder = list.findViewHolderForAdapterPosition(position)!!
                listener.onClick(holder.itemView.findViewById(R.id.btn_task))
            }
        })
        findViewById<View>(R.id.btn_understand).setOnClickListener(listener)
    }
}
