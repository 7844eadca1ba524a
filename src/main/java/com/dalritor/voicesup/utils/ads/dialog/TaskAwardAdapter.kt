/*
 * Shows a fixed two-row task list in a RecyclerView. Each row's button hands the row position to
 * the supplied callback when UserUtils.getSwitch is true, and shows a toast otherwise. The
 * position is the only link between a row and its task, so the callback must read 0 and 1 in the
 * order of taskList.
 */
package com.dalritor.voicesup.utils.ads.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.dalritor.voicesup.R
import com.dalritor.voicesup.utils.ads.AdInterface
import com.dalritor.voicesup.utils.ads.UserUtils

class TaskAwardAdapter(private val context: Context, private val getTaskListCallBack: AdInterface.GetTaskListCallBack) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // 任务列表数据
    private val taskList = arrayOf(
        "观看一个开屏增加一次主题更换次数",
        "观看一个视频获得12小时免广告切换主题"
    )

    // 自定义 ViewHolder 内部类
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_task_description: TextView = itemView.findViewById(R.id.tv_task_description)
        var btn_task: Button = itemView.findViewById(R.id.btn_task)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 加载自定义布局
        val view = LayoutInflater.from(context).inflate(R.layout.task_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // 设置数据
        if (holder is ViewHolder) {
            // position indexes taskList directly and stays in range because getItemCount returns
            // taskList.size.
            holder.tv_task_description.text = taskList[position]
            holder.btn_task.setOnClickListener {
                // The switch is read on each click rather than at bind time, so a change applies
                // without rebinding rows.
                if (UserUtils.getSwitch(context)) {
                    // The lambda captures the bind-time position, which matches the row because
                    // the list never changes.
                    getTaskListCallBack.onTask(position)
                } else {
                    Toast.makeText(context, R.string.no_task, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return taskList.size
    }
}
