/*
 * Supplies ViewPager pages, one per wallpaper in an AppWallpapersResponse, each an inflated
 * row_pager layout whose image Glide loads from the item's URL. instantiateItem adds the view and
 * returns it as the page key. isViewFromObject therefore compares by identity, and destroyItem
 * removes that same object.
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
import com.mellatix.boysphotoposes.model.AppWallpapersResponse

class WallpaperPagerAdapter(
    private val context: Context,
    private val newWallPaperItem: AppWallpapersResponse
) : PagerAdapter() {

    /**
     * If data is null, !! throws NullPointerException.
     */
    override fun getCount() = newWallPaperItem.data?.size!!

    override fun isViewFromObject(view: View, obj: Any) = view == obj

    /**
     * The cast requires the page object, which is the row_pager root, to be a RelativeLayout.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        (container as ViewPager).removeView(obj as RelativeLayout)
    }

    override fun instantiateItem(container: View, position: Int): Any {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater
        // attachToRoot is false because the view is added to the pager once, explicitly, below.
        val view = layoutInflater.inflate(R.layout.row_pager, container as ViewGroup, false)
        val imgviewphotos = view.findViewById<ImageView>(R.id.imgviewphotos)

        Glide.with(context)
            .load(newWallPaperItem.data?.get(position)?.image)
            .into(imgviewphotos)


        (container as ViewPager).addView(view)
        return view
    }
}
