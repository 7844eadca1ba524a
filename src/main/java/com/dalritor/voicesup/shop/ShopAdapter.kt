/*
 * Binds ProductData rows for a RecyclerView and tracks one selected row. A tap only reports the
 * row to the listener. The selection changes when the caller calls onItemSelect, which redraws
 * every row so the old mark clears.
 */
package com.dalritor.voicesup.shop

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.telviza.serveradapter.model.ProductData
import com.dalritor.voicesup.R

/**
 * Product list of the shop: name, discount price and original price (in cents, shown in yuan).
 * The selected row is marked; nothing is selected at first.
 */
class ShopAdapter(private val productList: List<ProductData>) : RecyclerView.Adapter<ShopAdapter.MyViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(position: Int, data: ProductData)
    }

    private var onItemClickListener: OnItemClickListener? = null
    /**
     * -1 means nothing is selected; selected then returns null through getOrNull, as it does for
     * any index outside the list.
     */
    private var selectedPosition = -1

    val selected: ProductData?
        get() = productList.getOrNull(selectedPosition)

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    fun onItemSelect(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_product_name)
        val tvPrice: TextView = itemView.findViewById(R.id.tv_product_price)
        val tvOriginal: TextView = itemView.findViewById(R.id.tv_product_original)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_shop_product, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val data = productList[position]
        holder.tvName.text = data.name
        // Prices are cents stored as double: 1990.0 / 100 shows ¥19.90.
        holder.tvPrice.text = String.format("¥%.2f", data.discount_price / 100)
        holder.tvOriginal.text = String.format("¥%.2f", data.price / 100)
        // The flag is ORed in on every bind, so a recycled view just keeps it.
        holder.tvOriginal.paintFlags = holder.tvOriginal.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        holder.tvOriginal.visibility = if (data.price > data.discount_price) View.VISIBLE else View.GONE
        holder.itemView.isSelected = position == selectedPosition
        holder.itemView.setOnClickListener {
            // adapterPosition is read at click time, so the index follows later list changes; it
            // can be NO_POSITION (-1) while the row is being removed.
            onItemClickListener?.onItemClick(holder.adapterPosition, data)
        }
    }

    override fun getItemCount(): Int {
        return productList.size
    }
}
