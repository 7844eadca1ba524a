/*
 * Shows the theme previews in a swipeable pager and lets the user apply one, storing its index
 * under "theme" in the "settings" preferences. onCreate reads the stored index and the login data,
 * builds skinInfoList through initData, and then hands that list to ThemeAdapter. Swipes, the
 * arrow buttons and the choose area all update currentPos, then currentImage syncs the indicator
 * and the button visibility through themeCheck. A locked page goes through SkinDialog, then a
 * confirm dialog, then a reward ad before changeThemes applies it.
 */
package com.dalritor.voicesup.activity

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import cn.telviza.serveradapter.UserCenter
import cn.telviza.serveradapter.model.LoginData
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.rd.PageIndicatorView
import com.dalritor.voicesup.R
import com.dalritor.voicesup.adapter.SkinInfo
import com.dalritor.voicesup.adapters.ThemeAdapter
import com.dalritor.voicesup.utils.ads.AdInterface
import com.dalritor.voicesup.utils.ads.LoadCSJAdsUtils
import com.dalritor.voicesup.utils.ads.UserUtils
import com.dalritor.voicesup.view.SkinDialog

class ThemesActivity : AppCompatActivity() {
    lateinit var viewPager: ViewPager
    lateinit var adapter: ThemeAdapter
    private lateinit var indicator: PageIndicatorView
    private lateinit var image_choose: ImageView
    private lateinit var img_arrow1: ImageView
    private lateinit var img_arrow2: ImageView
    private lateinit var constr_choose: ConstraintLayout
    /**
     * The array order sets each page index, and that index is the value saved as "theme". Five
     * entries give pages 0 to 4.
     */
    private val themes = intArrayOf(R.mipmap.style_01,R.mipmap.style_02,R.mipmap.style_03,R.mipmap.style_04,R.mipmap.style_05)
    private val skinInfoList: MutableList<SkinInfo> = ArrayList()
    private var loginData: LoginData? = null
    /**
     * currentPos is the page on screen, while curTheme mirrors the applied index stored in
     * preferences.
     */
    var currentPos = 0
    var curTheme=0
    private lateinit var sharedPreferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_themes)
        QMUIStatusBarHelper.translucent(this)
        loginData = UserCenter.getInstance(this).data
        sharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE)
        // Falls back to 0, the first theme, when nothing has been saved yet.
        curTheme = sharedPreferences.getInt("theme",0)
        // Must run after curTheme and loginData are set, because it reads both, and before
        // ThemeAdapter is built from skinInfoList.
        initData()
        Log.i("current","\u5f53\u524d\u4e3b\u9898\u662f:$curTheme")
        val btn_back_to_settings = findViewById<ImageButton>(R.id.btn_close)

        constr_choose = findViewById(R.id.constr_choose)
        constr_choose.setOnClickListener {
            // The lock dialog appears only for a locked page that is not already applied. An
            // unlocked page other than the applied one is applied at once, and tapping the applied
            // page does nothing.
            if (skinInfoList[currentPos].isLock&&curTheme!=currentPos) {
                val mDialog = SkinDialog(this)
                mDialog.setImgResId(skinInfoList[currentPos].imageId)
                mDialog.setOnWidgetClickListener(object : SkinDialog.OnWidgetClickListener {
                    override fun onClickOk() {
                        mDialog.dismiss()
                        // Confirming the skin dialog leads to a second, non-cancelable prompt that
                        // offers the ad.
                        showDialog()
                    }

                    override fun onClickCancel() {
                        mDialog.dismiss()
                    }
                })
                mDialog.show()
            } else {
                if(curTheme!=currentPos) {
                    changeThemes()
                }
            }
        }
        image_choose= findViewById(R.id.image_choose)
        img_arrow1 = findViewById(R.id.img_arrow1)
        img_arrow2 = findViewById(R.id.img_arrow2)
        btn_back_to_settings.setOnClickListener {
            // Result code 100 is also set by changeThemes, which does not finish the activity.
            setResult(100)
            finish()
        }
        viewPager = findViewById(R.id.viewPager)
        indicator = findViewById(R.id.pageIndicatorView)
        adapter = ThemeAdapter(this, skinInfoList)
        viewPager.adapter = adapter
        // The page listener is added only afterwards, so this jump fires no onPageSelected and
        // currentPos has to be synced by hand.
        viewPager.currentItem=curTheme
        currentPos=curTheme
        // On start the index equals the stored theme, so the checkmark shows and the choose area
        // is hidden.
        themeCheck(currentPos)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Swipes take this path, which keeps currentPos, the indicator and the buttons in
                // step.
                currentPos = position
                currentImage(currentPos)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        img_arrow1.setOnClickListener {
            // On page 0 nothing happens. For example, from page 3 the pager moves to page 2 and
            // the checks rerun for 2.
            if (currentPos != 0) {
                currentPos--
                viewPager.currentItem = currentPos
                currentImage(currentPos)
            }
        }
        img_arrow2.setOnClickListener {
            if (currentPos != adapter.count) {
                currentPos++
                viewPager.currentItem = currentPos
                currentImage(currentPos)
            }
        }
    }

    private fun showDialog() {
        val builder = QMUIDialog.MessageDialogBuilder(this)
        builder
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setTitle(R.string.hint_text)
            .setMessage(R.string.watch_one_ads)
            .addAction(R.string.cancel) { dialog, index -> dialog.dismiss() }
            .addAction(R.string.okay) { dialog, index ->
                Toast.makeText(this, R.string.ad_finish, Toast.LENGTH_LONG).show()
                loadCSJRewardAd()
                dialog.dismiss()
            }
            .create().show()
    }

    private fun loadCSJRewardAd() {
        val csjUtils = LoadCSJAdsUtils(this)
        csjUtils.requestCSJRewardAd(object :
            AdInterface.GetCSJRewardCallback {
            override fun onAdClose() {
                // Closing the ad raises the watch-reward flag, and onResume later clears it.
                UserUtils.setWatchReward(true)
                Toast.makeText(this@ThemesActivity,R.string.get_free_ad, Toast.LENGTH_SHORT)
                    .show()
            }

            override fun onError() {
                Toast.makeText(this@ThemesActivity, R.string.load_failed, Toast.LENGTH_SHORT).show()
            }

            override fun onAdShow() {
            }

            override fun onVideoComplete() {
                // A video watched to the end applies the locked theme it was shown for.
                changeThemes()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The flag is consumed here, and the current time is saved through UserUtils.
        if (UserUtils.isWatch()) {
            UserUtils.setWatchReward(false)
            UserUtils.setSaveSystemTime(System.currentTimeMillis())
        }
    }

    private fun changeThemes(){
                // Persist the selected page as the active theme
                sharedPreferences.edit().putInt("theme", currentPos).apply()
                // The stored value is read back, and it now equals currentPos, so themeCheck hides
                // the choose area for this page.
                currentImage(sharedPreferences.getInt("theme",0))
                // Updating curTheme keeps the later checks in the choose listener from offering
                // this page again.
                curTheme = sharedPreferences.getInt("theme", 0)
                MainActivity.setMain(false)
                Toast.makeText(this, R.string.theme_choose_success, Toast.LENGTH_LONG).show()
                setResult(100)
    }

    fun currentImage(curPosition: Int) {
        indicator.setSelection(curPosition)
        themeCheck(curPosition)
    }

    /**
     * The check compares against the stored preference, not curTheme. For example, with 2 stored,
     * index 2 shows the checkmark and index 0 shows the choose area.
     */
    fun themeCheck(index: Int){
        if(index==sharedPreferences.getInt("theme",0)){
            constr_choose.visibility = View.INVISIBLE
            image_choose.visibility = View.VISIBLE
        }else{
            constr_choose.visibility = View.VISIBLE
            image_choose.visibility = View.INVISIBLE
        }
        if(index==0){
            img_arrow1.visibility = View.INVISIBLE
        }else{
            img_arrow1.visibility = View.VISIBLE
        }
        // With five themes adapter.count is 5, so index 4 hides the right arrow, while index 0
        // above hides the left one.
        if(index==adapter.count-1){
            img_arrow2.visibility = View.INVISIBLE
        }else{
            img_arrow2.visibility = View.VISIBLE
        }
    }

    /**
     * Builds one SkinInfo per theme in array order. The second flag is true only for the stored
     * index, and the last flag is false for index 0 and for a user whose vip state key is 2,
     * otherwise true. For example, a signed-out user with theme 0 stored gets the first entry
     * unlocked and the other four locked.
     */
    private fun initData() {
        for (i in themes.indices) {
            var skinInfo: SkinInfo
            if (i == 0) {
                skinInfo = SkinInfo(themes[i], curTheme == i, false)
            } else {
                // Themes other than the first are unlocked only for VIP users
                if (loginData != null && loginData!!.vip?.state?.key == 2) {
                    skinInfo = SkinInfo(themes[i], curTheme == i, false)
                } else {
                    skinInfo = SkinInfo(themes[i], curTheme == i, true)
                }
            }
            skinInfoList.add(skinInfo)
        }
    }

}
