/*
 * Lists up to five wallpapers from an AppWallpapersResponse, each with a Glide thumbnail and a
 * favorite star keyed by its image URL in FavRepository. Tapping a row stores the whole response
 * in AdConfig.appWallpapers, tells NewMainActivity which position was chosen, and then reports a
 * view event by wallpaper id over Retrofit. The star reads its starting state from the stored
 * favorite count and then adds or removes that URL. Favorites use the image URL, while view events
 * use the id.
 */
package com.mellatix.boysphotoposes.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.mellatix.boysphotoposes.MyApplication
import com.mellatix.boysphotoposes.R
import com.mellatix.boysphotoposes.activity.NewMainActivity
import com.mellatix.boysphotoposes.model.ApiResponse
import com.mellatix.boysphotoposes.model.AppWallpapersResponse
import com.mellatix.boysphotoposes.prefs.AdConfig
import com.mellatix.boysphotoposes.prefs.FavRepository
import com.like.LikeButton
import com.like.OnLikeListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import wallpaper.net.WallpaperApi

/**
 * Tapping a row only moves the app to the chosen wallpaper when ctx is a NewMainActivity; other
 * contexts still get the view event.
 */
class LatestAdapter(private val ctx: Context, newWallPaperItem: AppWallpapersResponse) : RecyclerView.Adapter<LatestAdapter.LatestViewHolder>() {

    private var newWallPaperItem: AppWallpapersResponse? = newWallPaperItem

    private var dbHelper: FavRepository?


    init {

        dbHelper = FavRepository(ctx)
    }

    class LatestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val thumbnail: ImageView
        val starButton: LikeButton

        init {
            thumbnail = itemView.findViewById(R.id.icon)
            starButton = itemView.findViewById(R.id.star_button)
        }
    }

    /**
     * The list shows the first five wallpapers, or all of them when there are fewer.
     */
    override fun getItemCount(): Int {
        // A null response or null data gives 0 rows; for example, 3 wallpapers give 3 rows and 12
        // give 5.
        return minOf(5, newWallPaperItem?.data?.size ?: 0)
    }


    override fun onBindViewHolder(holder: LatestViewHolder, position: Int) {
        Glide.with(ctx)
            .load(newWallPaperItem?.data?.get(position)?.image)
            .into(holder.thumbnail)

        holder.thumbnail.setOnClickListener {

            // The shared response is set before selectPosition, so the position refers to this
            // same data.
            AdConfig.appWallpapers = newWallPaperItem
            if (ctx is NewMainActivity) {
                ctx.selectPosition(position)
            }

            sendViewEvent(newWallPaperItem?.data?.get(position)?.id)
        }

        // A stored count above 0 draws the star liked; the `!!` throws if the lookup yields null.
        val fav = dbHelper?.getFavoriteCount(newWallPaperItem?.data?.get(position)?.image)
        if (fav!! > 0) {
            holder.starButton.setLiked(true)
        } else {
            holder.starButton.setLiked(false)
        }

        // The listener is replaced on every bind, so a recycled holder writes to the URL of the
        // row it now shows.
        holder.starButton.setOnLikeListener(object : OnLikeListener {
            override fun unLiked(likeButton: LikeButton) {
                dbHelper?.removeFavorite(newWallPaperItem?.data?.get(position)?.image)
            }

            override fun liked(likeButton: LikeButton) {
                dbHelper?.addFavorite(newWallPaperItem?.data?.get(position)?.image)
            }
        })
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LatestViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_latest, parent, false)
        return LatestViewHolder(itemView)
    }


    /**
     * Checks whether the status equals "true" ignoring case; neither that check nor a failure
     * affects the list.
     */
    class LatestViewCallback : Callback<ApiResponse> {

        override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {

            val responseModel = response.body()

            responseModel?.status.equals("true", true)
        }

        override fun onFailure(call: Call<ApiResponse>, t: Throwable) {

        }
    }

    /**
     * Builds the WallpaperApi service from MyApplication.retrofit, which must be non-null, and
     * sends the token, the id and the action "View"; a null request sends nothing.
     */
    private fun sendViewEvent(wallpaperId: String?) {

        val request = MyApplication.retrofit!!.create(
            WallpaperApi::class.java
        ).setWallpaperViewDownload(AdConfig.secureToken, wallpaperId, "View")
        request?.enqueue(LatestViewCallback())
    }

}
