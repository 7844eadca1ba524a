/*
 * Membership shop screen that shows the signed-in user's membership state, lists purchasable
 * products and starts payment for the selected one. onCreate builds views, asks UserCenter for the
 * product list, wires the buttons, then reads the current login data and registers a watcher so
 * each login change re-runs updateView. The product callback fills productList and creates
 * ShopAdapter on its first non-empty result. Paying needs a non-empty list, an adapter, a selected
 * product and login data; goPay then opens a bottom-sheet purchase dialog and refreshes user info
 * on success.
 */
package com.dalritor.voicesup.activity

import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.telviza.serveradapter.UserCenter
import cn.telviza.serveradapter.model.LoginData
import cn.telviza.serveradapter.model.ProductData
import com.bumptech.glide.Glide
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.dalritor.voicesup.R
import com.dalritor.voicesup.shop.BaseBottomSheetFragment
import com.dalritor.voicesup.shop.ShopAdapter
import java.text.SimpleDateFormat
import java.util.Date

class ShopActivity : AppCompatActivity() {

    /**
     * Shared by the adapter and the pay check; items are only appended, never cleared, so repeated
     * product callbacks accumulate entries.
     */
    private var productList: ArrayList<ProductData> = ArrayList()
    /**
     * Set from the adapter's selection in startPayIfLogin just before goPay, which dereferences it
     * with !!.
     */
    private var productData: ProductData? = null
    private var shopAdapter: ShopAdapter? = null
    private var loginData: LoginData? = null
    private lateinit var ivUserIcon: ImageView
    private lateinit var ivLabel: ImageView
    lateinit var btnPayNow: Button
    private lateinit var tvDes: TextView
    private lateinit var tvUserName: TextView
    private lateinit var tvLogout: TextView
    private lateinit var recyclerViewProduct: RecyclerView
    /**
     * Formats the membership end time using the device's default locale and time zone.
     */
    private val sdfVip = SimpleDateFormat("yyyy-MM-dd")
    private lateinit var mProgressDialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop)
        QMUIStatusBarHelper.translucent(this)
        // initView must run before initData and initListener, because the product callback and the
        // click listeners use the lateinit views it assigns.
        initView()
        initData()
        initListener()
        loginData = UserCenter.getInstance(this).getData()
        // The watcher is registered before the first updateView so later login or logout changes
        // replace loginData and redraw the header.
        UserCenter.getInstance(this).setWatchers {
            loginData = it;updateView()
        }
        updateView()
    }

    private fun initView() {
        mProgressDialog = ProgressDialog(this)
        mProgressDialog.setMessage("正在加载")
        findViewById<TextView>(R.id.tv_qq).text =
            String.format(getString(R.string.feedback_qq), getString(R.string.qq_number))
        findViewById<LinearLayout>(R.id.ll_feedback).setOnClickListener {
            copyQQNumber()
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = "会员中心"
        btnPayNow = findViewById(R.id.btn_pay_now)
        tvUserName = findViewById(R.id.tv_user_name)
        tvDes = findViewById(R.id.tv_des)
        tvLogout = findViewById(R.id.tv_logout)
        ivUserIcon = findViewById(R.id.iv_user_icon)
        ivLabel = findViewById(R.id.iv_label)
        recyclerViewProduct = findViewById(R.id.recyclerview_product)
        recyclerViewProduct.layoutManager = LinearLayoutManager(this)
    }

    /**
     * 初始化数据，如获取商品列表
     */
    private fun initData() {
        // Runs on every product-list result: the first non-empty result creates and attaches the
        // adapter, and later results only notify it. If the first result is empty the adapter
        // stays null, and a later non-empty result still creates it.
        UserCenter.getInstance(this).getProductList(this) {
            productList.addAll(it)
            if (shopAdapter == null) {
                if (productList.size != 0) {
                    shopAdapter = ShopAdapter(productList)
                    recyclerViewProduct.adapter = shopAdapter
                    shopAdapter!!.setOnItemClickListener(object : ShopAdapter.OnItemClickListener {
                        override fun onItemClick(position: Int, data: ProductData) {
                            // An inactive product shows a warning toast but is still passed to
                            // onItemSelect, so it can become the selection.
                            if (!data.active) {
                                Toast.makeText(this@ShopActivity, "该商品已下架", Toast.LENGTH_SHORT).show()
                            }
                            shopAdapter?.onItemSelect(position)
                        }

                    })
                }
            } else {
                shopAdapter?.notifyDataSetChanged()
            }
        }
    }

    private fun initListener() {
        // The same view acts as login or logout depending on whether loginData is currently null.
        tvLogout.setOnClickListener {
            if (loginData == null) {
                val intent = Intent(this, LoginNewActivity::class.java)
                // NEW_TASK starts the login screen as a new task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            } else {
                UserCenter.getInstance(this).logout()
            }
        }
        btnPayNow.setOnClickListener {
            startPayIfLogin()
        }
    }


    /**
     * 支付成功后 更新用户会员信息
     */
    private fun updateUserInfo() {
        UserCenter.getInstance(this).updateUserInfo()
    }

    /**
     * Copies loginData into a local so the smart cast to non-null holds across the whole branch.
     */
    private fun updateView() {
        val data = loginData
        if (data != null) {
            if (!isFinishing) {
                Glide.with(this)
                    .load(data.avatar)
                    .placeholder(R.drawable.ic_user_icon)
                    .into(ivUserIcon)
            }
            val vipInfo = data.vip
            tvLogout.visibility = View.VISIBLE
            tvLogout.text = "退出登录"
            // Login data without a username is cleared through setData(null) and the method
            // returns, leaving the name, description, label and pay button as they were.
            if (TextUtils.isEmpty(data.username)) {
                UserCenter.getInstance(this).setData(null)
                return
            }

            tvUserName.text = data.username
            tvDes.visibility = View.VISIBLE
            tvUserName.setTextColor(resources.getColor(R.color.shop_vip_text_color));
            if (vipInfo != null) {
                // 2: active membership; 1 and 3: no active membership
                when (vipInfo.state.key) {
                    2 -> {
                        ivLabel.visibility = View.VISIBLE
                        // Date takes epoch milliseconds; for example an end of 0 formats as
                        // 1970-01-01 in a UTC-based zone.
                        tvDes.text = "你的会员将在" + sdfVip.format(Date(vipInfo.end)) + "到期"
                        btnPayNow.text = "立即续费"
                    }
                    1 -> {
                        tvDes.text = "你还不是会员,开通会员享受特权"
                        ivLabel.visibility = View.GONE
                        btnPayNow.text = "立即开通"
                    }
                    3 -> {
                        tvDes.text = "你还不是会员,开通会员享受特权"
                        btnPayNow.text = "立即开通"
                        ivLabel.visibility = View.GONE
                    }
                }
            } else {
                btnPayNow.text = "立即开通"
                ivLabel.visibility = View.GONE
                tvDes.text = "你还不是会员,开通会员享受特权"
            }
        } else {
            // Signed-out state: hides the description and membership label and turns the top-right
            // action into login.
            tvDes.visibility = View.GONE
            tvLogout.visibility = View.VISIBLE
            tvLogout.text = "登录"
            tvUserName.isEnabled = true
            tvUserName.setTextColor(Color.parseColor("#FFFFFF"))
            tvUserName.text = "未登录"
            btnPayNow.text = "立即开通"
            ivLabel.visibility = View.GONE
        }
    }

    private fun copyQQNumber() {
        val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // Puts the contact number from resources on the clipboard as plain text.
        clipboardManager.setPrimaryClip(
            ClipData.newPlainText(
                "label",
                resources.getString(R.string.qq_number)
            )
        )
        Toast.makeText(this, "QQ群号已复制到剪切板", Toast.LENGTH_LONG).show()
    }

    private fun startPayIfLogin() {
        // An empty list is rejected first, before the adapter or login is consulted.
        if (productList.size == 0) {
            Toast.makeText(this, "产品列表异常", Toast.LENGTH_SHORT).show()
            return
        }
        // With no adapter yet nothing happens, not even a toast.
        if (shopAdapter != null) {
            productData = shopAdapter?.selected
            val data = productData
            // Login is checked before the selection is used; a missing login opens the login
            // screen instead of paying.
            if (loginData != null) {
                if (data == null) {
                    Toast.makeText(this, "产品列表异常", Toast.LENGTH_SHORT).show()
                } else {
                    goPay()
                }
            } else {
                val intent = Intent(this, LoginNewActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        }
    }

    private fun goPay() {
        // The progress dialog stays up until the purchase sheet reports onSuccess or onCancel;
        // neither dismisses it otherwise.
        mProgressDialog.show()
        val buyDialogFragment = BaseBottomSheetFragment(productData!!, object :
            UserCenter.PayResultListener {
            // 支付成功后更新用户信息
            override fun onSuccess() {
                // Asks UserCenter to reload user info after payment; the refreshed data reaches
                // the header through the watcher set in onCreate.
                updateUserInfo()
                mProgressDialog.dismiss()
            }

            override fun onCancel() {
                mProgressDialog.dismiss()
            }

        })
        buyDialogFragment.show(supportFragmentManager, "dialog")
    }

}
