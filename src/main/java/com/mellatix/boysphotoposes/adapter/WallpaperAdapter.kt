/*
 * Shows a category's wallpapers as thumbnails, each with a star that mirrors a local favourites
 * store keyed by image URL. Tapping a thumbnail publishes the whole response through
 * AdConfig.categoryWallpapers and tells a hosting ListWallpaperByCategoryActivity which position
 * was chosen. It then sends an asynchronous "view" report through Retrofit, whose reply
 * ViewCountCallback does not act on.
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
import com.mellatix.boysphotoposes.activity.ListWallpaperByCategoryActivity
import com.mellatix.boysphotoposes.model.ApiResponse
import com.mellatix.boysphotoposes.model.WallpaperResponse
import com.mellatix.boysphotoposes.prefs.AdConfig
import com.mellatix.boysphotoposes.prefs.FavRepository
import com.like.LikeButton
import com.like.OnLikeListener

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import wallpaper.net.WallpaperApi

class WallpaperAdapter(
    private val ctx: Context,
    private val wallpaperItem: WallpaperResponse
) : RecyclerView.Adapter<WallpaperAdapter.WallpaperViewHolder>() {

    /**
     * Favourites are added, removed and counted by image URL, not by wallpaper id, so two entries
     * with the same URL share one star state.
     */
    private val favoriteDb = FavRepository(ctx)

    /**
     * Registers a view count for the specified item.
     *
     * @param id The ID of the wallpaper to register the view count for.
     */
    private fun registerView(id: String?) {
        // MyApplication.retrofit must be set before any tap, or !! throws; the request carries the
        // secure token, the wallpaper id and the action "view".
        val call = MyApplication.retrofit!!.create(WallpaperApi::class.java).setWallpaperViewDownload(AdConfig.secureToken, id, "view")
        // enqueue sends the request in the background and passes the result to ViewCountCallback;
        // a null call is skipped.
        call?.enqueue(ViewCountCallback())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WallpaperViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_wallcat, parent, false)
        return WallpaperViewHolder(view)
    }

    override fun onBindViewHolder(holder: WallpaperViewHolder, position: Int) {
        Glide.with(ctx).load(wallpaperItem?.data?.get(position)?.image).into(holder.icon)

        holder.icon.setOnClickListener {
            // Set before selectPosition runs, so the list is already in place when the activity
            // handles the position.
            AdConfig.categoryWallpapers = wallpaperItem
            if (ctx is ListWallpaperByCategoryActivity) {
                ctx.selectPosition(position)
            }
            registerView(wallpaperItem?.data?.get(position)?.id)
        }

        // Both branches are needed because holders are recycled: a star left liked by an earlier
        // row must be cleared.
        if (favoriteDb.getFavoriteCount(wallpaperItem?.data?.get(position)?.image) > 0) {
            holder.starButton.isLiked = true
        } else {
            holder.starButton.isLiked = false
        }

        // The listener is replaced on each bind so that it changes the favourite for this row's
        // image.
        holder.starButton.setOnLikeListener(object : OnLikeListener {
            override fun liked(likeButton: LikeButton) {
                favoriteDb.addFavorite(wallpaperItem?.data?.get(position)?.image)
            }

            override fun unLiked(likeButton: LikeButton) {
                favoriteDb.removeFavorite(wallpaperItem?.data?.get(position)?.image)
            }
        })
    }

    /**
     * If data is null, !! throws NullPointerException instead of giving an empty list.
     */
    override fun getItemCount(): Int = wallpaperItem?.data?.size!!

    inner class WallpaperViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.icon)
        val starButton: LikeButton = itemView.findViewById(R.id.star_button)
    }

    private class ViewCountCallback : Callback<ApiResponse> {
        override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
            // The status is checked but its result is not acted on
            response.body()?.status.equals("true", ignoreCase = true)
        }

        override fun onFailure(call: Call<ApiResponse>, t: Throwable) {}
    }
}
