/*
 * Drives the shop screen through one session with the server helpers. Products load while logged
 * out, and paying then leads to the login screen. After login, a row is chosen, the pay sheet
 * confirms and the order reaches the server log. The feedback row copies to the clipboard, logout
 * resets the labels, and a pay sheet that is open across recreation is dropped. Each step relies
 * on the state the one before it left, so steps can't be reordered freely.
 */
package com.dalritor.voicesup

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.telviza.serveradapter.ServerTesting.lastLog
import cn.telviza.serveradapter.ServerTesting.login
import cn.telviza.serveradapter.ServerTesting.userCenter
import cn.telviza.serveradapter.ServerTesting.waitFor
import com.dalritor.voicesup.activity.LoginNewActivity
import com.dalritor.voicesup.activity.ShopActivity
import com.dalritor.voicesup.shop.BaseBottomSheetFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShopActivityTest {
    @Test
    fun listsProductsPaysUnpaidAndLogsOut() {
        // Clearing the user center data starts the test logged out, so the first pay click must
        // route to the login screen.
        userCenter().setData(null)
        val controller = Robolectric.buildActivity(ShopActivity::class.java).setup()
        val activity = controller.get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview_product)
        val userName = activity.findViewById<TextView>(R.id.tv_user_name)
        val logout = activity.findViewById<TextView>(R.id.tv_logout)
        // The list fills later than setup, so waitFor polls until all four products are bound
        // before any row or label is checked.
        waitFor { list.adapter?.itemCount == 4 }
        assertEquals("未登录", userName.text.toString())
        activity.btnPayNow.performClick()
        assertEquals(LoginNewActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        login("13800000002")
        waitFor { userName.text.toString() == "用户0002" }
        assertEquals("退出登录", logout.text.toString())

        // Forces a layout tall enough (5000 px) that every row has a bound view holder; without
        // it, findViewHolderForAdapterPosition returns null for rows that aren't laid out, and the
        // !! throws.
        fun row(position: Int): View {
            list.measure(0, 0)
            list.layout(0, 0, 1080, 5000)
            return list.findViewHolderForAdapterPosition(position)!!.itemView
        }
        // Row 3 is a product that is off sale: clicking it only shows a toast, and the assert
        // after the next click checks that it never became selected.
        row(3).performClick()
        assertEquals("该商品已下架", ShadowToast.getTextOfLatestToast())
        row(2).performClick()
        assertTrue(row(2).isSelected && !row(3).isSelected)
        activity.btnPayNow.performClick()
        waitFor { activity.supportFragmentManager.findFragmentByTag("dialog") != null }
        val sheet = (activity.supportFragmentManager.findFragmentByTag("dialog") as BaseBottomSheetFragment).requireView()
        assertEquals("年度会员", sheet.findViewById<TextView>(R.id.productName).text.toString())
        assertEquals("确定付款68.00元", sheet.findViewById<TextView>(R.id.go_pay).text.toString())
        sheet.findViewById<View>(R.id.go_pay).performClick()
        // The order log line ends with the logged-in phone and the product id with its price in
        // hundredths, so 6800 matches the 68.00 shown on the button.
        waitFor { lastLog("order ")?.endsWith(" for 13800000002: vip_year 6800") == true }
        waitFor { ShadowDialog.getShownDialogs().none { it.isShowing } }
        assertEquals("立即开通", activity.btnPayNow.text.toString())

        activity.findViewById<View>(R.id.ll_feedback).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("123456789", clipboard.primaryClip!!.getItemAt(0).text.toString())

        logout.performClick()
        waitFor { userName.text.toString() == "未登录" }
        assertEquals("登录", logout.text.toString())

        // A pay sheet open while the screen is recreated (a rotation) closes instead of crashing.
        login("13800000002")
        waitFor { userName.text.toString() == "用户0002" }
        activity.btnPayNow.performClick()
        waitFor { activity.supportFragmentManager.findFragmentByTag("dialog") != null }
        // recreate destroys and rebuilds the activity as a rotation would; the new instance's
        // fragment manager must hold no sheet under the dialog tag.
        controller.recreate()
        assertNull(controller.get().supportFragmentManager.findFragmentByTag("dialog"))
    }
}
