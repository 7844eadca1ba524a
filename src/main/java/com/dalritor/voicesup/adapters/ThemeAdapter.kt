/*
 * Supplies one ViewPager page per SkinInfo, each an inflated theme_item layout showing that
 * entry's image. The pager adds pages through instantiateItem and removes them through
 * destroyItem, and the returned view doubles as the page key.
 */
package com.dalritor.voicesup.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter

import com.dalritor.voicesup.R
import com.dalritor.voicesup.adapter.SkinInfo

class ThemeAdapter(var context: Context, private val skinInfoList: List<SkinInfo>) : PagerAdapter() {
    var mLayoutInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    override fun getCount(): Int {
        return skinInfoList.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    /**
     * Inflates without attaching, sets the image from the entry at position, then adds the view
     * itself, so the returned object is the same view isViewFromObject compares.
     */
    override fun instantiateItem(viewGroup: ViewGroup, position: Int): Any {
        val itemView = mLayoutInflater.inflate(R.layout.theme_item, viewGroup, false)
        val mImageView = itemView.findViewById<ImageView>(R.id.image_item)
        mImageView.setImageResource(skinInfoList[position].imageId)
        viewGroup.addView(itemView)
        return itemView
    }

    override fun destroyItem(viewGroup: ViewGroup, position: Int, obj: Any) {
        // Assumes theme_item's root is a ConstraintLayout; any other root would make this cast
        // throw.
        viewGroup.removeView(obj as ConstraintLayout)
    }
}
