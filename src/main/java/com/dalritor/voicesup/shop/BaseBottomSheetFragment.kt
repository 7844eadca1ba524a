/*
 * Shows a bottom sheet with a product's name, price and discounted price, lets the user pick one
 * of two payment methods, and passes the purchase to UserCenter.pay with the chosen type code and
 * the caller's listener. The secondary constructor must be used so that productData and
 * payListener are set before onCreateView runs. initView binds the views, then initData fills in
 * the text and sets up click handlers that read and write the shared type field. onStart runs once
 * the view exists: it blocks cancelling, clears the container background and opens the sheet at
 * full height.
 */
package com.dalritor.voicesup.shop

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.telviza.serveradapter.UserCenter
import cn.telviza.serveradapter.model.ProductData

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dalritor.voicesup.R

class BaseBottomSheetFragment() : BottomSheetDialogFragment() {
    lateinit var productData: ProductData
    lateinit var payListener: UserCenter.PayResultListener

    constructor(productData: ProductData, payListener: UserCenter.PayResultListener) : this() {
        this.productData = productData
        this.payListener = payListener
    }

    private lateinit var ivCancel: ImageView
    private lateinit var ivAli: ImageView
    private lateinit var ivWx: ImageView
    private lateinit var llAli: LinearLayout
    private lateinit var llWxPay: LinearLayout
    private lateinit var tvGoPay: TextView
    private lateinit var tvPrice: TextView
    private lateinit var tvProductName: TextView
    /**
     * Payment method code sent to pay: 1 for the ali row, 2 for the wxpay row. It starts at 1, so
     * pressing pay without tapping either row pays with method 1.
     */
    private var type = 1

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (context == null) {
            return super.onCreateDialog(savedInstanceState)
        }
        // Uses the app's transparent bottom-sheet style. Without a context, the default dialog is
        // returned instead.
        return BottomSheetDialog(requireContext(), R.style.TransparentBottomSheetStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.shop_pay_dialog_layout, null, false)
        // Recreated by the framework after a rotation or a restore, the sheet has no product or
        // listener, so it closes instead of offering a payment that nobody would hear of.
        if (!::payListener.isInitialized) {
            dismissAllowingStateLoss()
            return view
        }
        initView(view)
        initData()
        return view
    }

    override fun onStart() {
        super.onStart()
        dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        val bottomSheet: BottomSheetDialog = dialog as BottomSheetDialog
        // With back-press and outside-touch cancelling turned off, the sheet can only close
        // through the cancel icon or the pay button, and both of those handlers involve
        // payListener.
        bottomSheet.setCancelable(false)
        bottomSheet.setCanceledOnTouchOutside(false)
        //设置dialog的性状，修改圆角使用
        bottomSheet.window!!.findViewById<FrameLayout>(R.id.design_bottom_sheet)
                .background = ColorDrawable(Color.TRANSPARENT)
        // If the design_bottom_sheet container is not found, onStart stops here and behavior stays
        // null.
        val vp = bottomSheet.delegate
                .findViewById<FrameLayout>(R.id.design_bottom_sheet) ?: return

        behavior = BottomSheetBehavior.from(vp)
        //设置最大可调出高度
        behavior!!.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun initView(view: View) {
        ivCancel = view.findViewById<ImageView>(R.id.cancel)
        ivAli = view.findViewById<ImageView>(R.id.ali)
        ivWx = view.findViewById<ImageView>(R.id.wechat)
        llAli = view.findViewById<LinearLayout>(R.id.alipay)
        llWxPay = view.findViewById<LinearLayout>(R.id.wxpay)
        tvGoPay = view.findViewById<TextView>(R.id.go_pay)
        tvPrice = view.findViewById<TextView>(R.id.price)
        tvProductName = view.findViewById<TextView>(R.id.productName)

        if ("welvidex" != "dalritor") {
            llWxPay.visibility = View.GONE
        }
    }

    private fun initData() {
        // Shows the price divided by 100, formatted with two decimals.
        tvPrice.setText(String.format("%.2f", productData.price/100))
        tvProductName.setText(productData.name)
        ivCancel.setOnClickListener {
            // Calls onCancel before dismissing, so the listener hears about the cancel even though
            // the sheet then closes.
            payListener.onCancel()
            dismiss()
        }
        llAli.setOnClickListener {
            ivAli.visibility = View.VISIBLE
            ivWx.visibility = View.INVISIBLE
            type = 1
        }
        llWxPay.setOnClickListener {
            ivAli.visibility = View.INVISIBLE
            ivWx.visibility = View.VISIBLE
            type = 2
        }
        // Only codes 1 and 2 start a payment. The result goes to payListener through UserCenter,
        // not through this sheet.
        tvGoPay.setOnClickListener {
            if (type == 1) {
                UserCenter.getInstance(context).pay(productData, 1, payListener)
            } else if (type == 2) {
                UserCenter.getInstance(context).pay(productData, 2, payListener)
            }
            // Closes the sheet right after starting the payment, without waiting for its result.
            dismiss()
        }

        // The pay button shows discount_price, not price, so it can show a different amount from
        // the price row.
        tvGoPay.setText(String.format("确定付款%.2f元", productData.discount_price/100))
    }

    /**
     * Set only in onStart, from the sheet's container view.
     */
    private var behavior: BottomSheetBehavior<FrameLayout>? = null
}
