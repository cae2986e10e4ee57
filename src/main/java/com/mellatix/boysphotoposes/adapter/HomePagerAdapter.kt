/*
 * Feeds a ViewPager with one page per entry in homeItem.wallpapers, showing the image and a star
 * that reflects whether its image URL is stored in FavRepository. Tapping a page stores homeItem
 * in AdConfig.homeWallpapers, asks NewMainActivity to open the detail view at that position, then
 * reports a "view" event over Retrofit. The star adds or removes the same URL that decides its
 * initial state. Since getItemPosition returns POSITION_NONE, any data change rebuilds every page,
 * and each rebuilt page reads its favorite state from storage again.
 */
package com.mellatix.boysphotoposes.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.mellatix.boysphotoposes.MyApplication
import com.mellatix.boysphotoposes.R
import com.mellatix.boysphotoposes.activity.NewMainActivity
import com.mellatix.boysphotoposes.model.ApiResponse
import com.mellatix.boysphotoposes.model.CategoryList
import com.mellatix.boysphotoposes.prefs.AdConfig
import com.mellatix.boysphotoposes.prefs.FavRepository
import com.like.LikeButton
import com.like.OnLikeListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import wallpaper.net.WallpaperApi

/**
 * homeItem.wallpapers must be non-null: getCount dereferences it with `!!` and throws otherwise.
 */
class HomePagerAdapter(private val context: Context, private val homeItem: CategoryList) : PagerAdapter() {

    private var dbHelper: FavRepository?

    init {
        this.dbHelper = FavRepository(context)
    }

    override fun getCount(): Int {
        // Logs the page count at error level each time the pager asks for it.
        Log.e("COUNT :", homeItem.wallpapers!!.size.toString())
        return homeItem.wallpapers!!.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    // Forces every page to be recreated when the data set changes
    override fun getItemPosition(obj: Any): Int {
        // Each rebuild reruns instantiateItem, so the stars match storage after
        // notifyDataSetChanged.
        return POSITION_NONE
    }

    /**
     * Compares the response status to "true" ignoring case; neither that result nor a failure
     * changes any state in the adapter.
     */
    class HomeViewCallback : Callback<ApiResponse> {

        override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {

            val responseModel = response.body()

            responseModel?.status.equals("true", true)
        }

        override fun onFailure(call: Call<ApiResponse>, t: Throwable) {

        }
    }

    /**
     * Inflates R.layout.card without attaching it, wires it up, then adds it to the pager itself
     * before returning it.
     */
    override fun instantiateItem(container: View, position: Int): Any {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val itemView = inflater.inflate(R.layout.card, container as ViewGroup, false)

        val imgWallpaper = itemView.findViewById<ImageView>(R.id.img_wallpaper)


        val starButton = itemView.findViewById<LikeButton>(R.id.star_button)




        Glide.with(context).load(homeItem.wallpapers?.get(position)?.image).into(imgWallpaper)

        imgWallpaper.setOnClickListener {


            // The shared list is set before openHomeDetail runs, so the position passed indexes
            // into this same homeItem.
            AdConfig.homeWallpapers = homeItem

            if (context is NewMainActivity) {
                context.openHomeDetail(position)
            }

            sendViewEvent(homeItem.wallpapers?.get(position)?.imageId)

        }

        // The favorite count is looked up by image URL: a count of 2 or 1 draws the star liked, 0
        // draws it unliked. `!!` throws if the lookup yields null.
        val fav = dbHelper?.getFavoriteCount(homeItem.wallpapers?.get(position)?.image)
        if (fav!! > 0) {
            starButton.setLiked(true)
        } else {
            starButton.setLiked(false)
        }

        // unLiked removes and liked adds, both under the same image URL used for the count above.
        starButton.setOnLikeListener(object : OnLikeListener {
            override fun unLiked(likeButton: LikeButton) {
                dbHelper?.removeFavorite(homeItem.wallpapers?.get(position)?.image)
            }

            override fun liked(likeButton: LikeButton) {
                dbHelper?.addFavorite(homeItem.wallpapers?.get(position)?.image)
            }
        })



        (container as ViewPager).addView(itemView)

        // The same view that was added to the pager is returned, so isViewFromObject can match it
        // by identity and destroyItem can remove it.
        return itemView
    }


    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        (container as ViewPager).removeView(obj as View)
    }


    /**
     * Creates the WallpaperApi service from MyApplication.retrofit on each call, which must be
     * non-null, and sends the secure token, the wallpaper id and the action "view". A null request
     * means nothing is sent.
     */
    private fun sendViewEvent(wallpaperId: String?) {

        val request = MyApplication.retrofit!!.create(
            WallpaperApi::class.java
        ).setWallpaperViewDownload(AdConfig.secureToken, wallpaperId, "view")
        request?.enqueue(HomeViewCallback())
    }

}
