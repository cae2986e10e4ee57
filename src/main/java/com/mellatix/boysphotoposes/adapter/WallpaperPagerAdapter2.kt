/*
 * Pages full-size wallpapers in a ViewPager, one page per entry of a WallpaperResponse.
 * instantiateItem inflates row_pager, loads the entry's image URL with Glide, adds the view to the
 * pager and returns it as the page key. isViewFromObject matches that key by identity, and
 * destroyItem removes it.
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
import com.mellatix.boysphotoposes.model.WallpaperResponse

class WallpaperPagerAdapter2(private val context: Context, wallpaperItem: WallpaperResponse) : PagerAdapter() {

    private val item: WallpaperResponse

    init {
        this.item = wallpaperItem
    }

    override fun getCount(): Int {
        // Throws if data is null; an empty list gives no pages.
        return this.item.data!!.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun instantiateItem(container: View, position: Int): Any {
        val mLayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated without attaching so the view can be added to the pager explicitly below.
        val itemView = mLayoutInflater.inflate(R.layout.row_pager, container as ViewGroup, false)
        val imgDisplay = itemView.findViewById<ImageView>(R.id.imgviewphotos)
        val imgLoader = Glide.with(context)
        val url = this.item.data?.get(position)?.image
        imgLoader.load(url).into(imgDisplay)
        (container as ViewPager).addView(itemView)
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as RelativeLayout)
    }
}
