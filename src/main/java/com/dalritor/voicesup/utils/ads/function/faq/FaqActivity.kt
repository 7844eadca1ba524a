/*
 * Shows a list of frequently asked questions with their answers. The activity pairs each entry of
 * `questionArr` with the entry at the same index in `answerArr` and wraps each pair in a
 * `Question`. It hands those `Question` objects to `FAQAdapter` inside a vertically scrolling
 * `RecyclerView`. It also tints the status bar and wires up a back arrow in the header.
 */
package com.dalritor.voicesup.utils.ads.function.faq

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.dalritor.voicesup.R

class FaqActivity : AppCompatActivity() {


    private lateinit var recyclerView: RecyclerView
    /**
     * This array and `answerArr` are parallel: entry i here pairs with entry i there, and the
     * array order is the order shown on screen.
     */
    var questionArr: Array<String> = arrayOf(
        "如何增强音量?",
        "无法增强音量?",
        "应用后台退出?",
        "声音太大、太小或噪音?",
        "广告观看完毕却没有免广告?",
        "申请加入qq群却没有同意?",
        "其他问题和合作欢迎加入qq群",
        "友情提示!额外扩音会对扬声器设备有伤害!"
    )
    /**
     * Must have at least as many entries as `questionArr`, because the loop in `onCreate` indexes
     * it by `questionArr`'s indices. A shorter array throws `ArrayIndexOutOfBoundsException`, and
     * extra entries are never shown.
     */
    var answerArr: Array<String> = arrayOf(
        "\n转动主界面的圆盘控件可进行音量增强。\n",
        "\n首先确保你开启了音量,并转动圆盘额外增强音量!其次检查退出应用再次进入能否增强!如果还是无法增强,重启手机即可。\n",
        "\n安卓系统会在内容不足或者耗电过多的情况下清理进程,所以为了避免应用被清理,建议将应用加入清理百名和耗点白名单\n清理白名单就是在清理后台那给应用加锁,常用就是Menu键打开或者底部向上滑动打开的菜单\n耗电白名单就是在 设置-电池-应用 等,根据不同手机会有不一样的进入方式,将当前应用设置允许后台运行,允许后台耗电等!",
        "\n增强器会在原音量的基础上进行扩充\n如果觉得音量太大,可以滑动圆盘降低额外增强比例。\n如果觉得音量太小,就提高额外增强比例。\n遇到声音很噪耳,建议配合系统音量进行声音的适当增强,减少部分噪音,当然,这和手机扬声器设备也有关。\n",
        "\n广告的拉取失败可能会导致这种情况,但是绝大多数情况都是可以成功的!\n",
        "\nqq提示的危险账户会无法进入,可以更换账号申请加入qq群。\n",
        "\n点击左侧导航栏列表的qq群号,会自动将qq群号复制到剪切板!\n",
        "\n额外增强效果都会对设备有影响,合理控制增强比例!"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)

        QMUIStatusBarHelper.translucent(this)
        // The status bar colour and the light-status-bar flag are applied only on API 23 and
        // above. Below that, only the translucent status bar from the previous line takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorMyBackground)
            // The light-status-bar flag draws the status bar icons dark so they stay visible on
            // the background colour.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        val title: TextView = findViewById(R.id.title_tv)
        title.setText(R.string.faq)

        val back: View = findViewById(R.id.back_iv)
        back.setOnClickListener {
            onBackPressed()
        }

        recyclerView = findViewById(R.id.recyclerview)
        // `LinearLayoutManager` defaults to a vertical list, so each question gets one row.
        recyclerView.setLayoutManager(LinearLayoutManager(this@FaqActivity))
        val questions: MutableList<Question> = ArrayList()
        // For example, at i = 0 the first question is paired with the first answer.
        for (i in questionArr.indices) {
            val question = Question()
            question.title = questionArr[i]
            question.content = answerArr[i]
            questions.add(question)
        }
        recyclerView.setAdapter(FAQAdapter(this, questions))
    }
}
