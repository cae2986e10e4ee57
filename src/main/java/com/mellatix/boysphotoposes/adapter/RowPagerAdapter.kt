/*
 * Feeds a ViewPager with one image-only page per entry in homeItem.wallpapers, with no favorite or
 * click handling. Each page inflates R.layout.row_pager, loads the image URL with Glide and is
 * added to the pager. destroyItem removes that same view again.
 */
package com.mellatix.boysphotoposes.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.mellatix.boysphotoposes.R
import com.mellatix.boysphotoposes.model.CategoryList

class RowPagerAdapter(private val context: Context, private val homeItem: CategoryList) : PagerAdapter() {


    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }





    /**
     * The inflated page is attached to the pager here and returned, so isViewFromObject matches it
     * by identity.
     */
    override fun instantiateItem(container: View, position: Int): Any {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val itemView = inflater.inflate(R.layout.row_pager, container as ViewGroup, false)

        val imgWallpaper = itemView.findViewById<ImageView>(R.id.imgviewphotos)

        Glide.with(context).load(homeItem.wallpapers?.get(position)?.image).into(imgWallpaper)



        (container as ViewPager).addView(itemView)

        return itemView
    }


    /**
     * The cast requires row_pager's root view to be a RelativeLayout; any other root type throws
     * here.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        (container as ViewPager).removeView(obj as RelativeLayout)
    }


    override fun getCount(): Int {

        // Throws if homeItem.wallpapers is null.
        return homeItem.wallpapers!!.size
    }

}
