/*
 * Shows a list of wallpaper thumbnails from an AppWallpapersResponse, each with a star toggle
 * backed by FavRepository. Tapping a thumbnail stores its position and the whole response in
 * AdConfig, sends a "view" report through Retrofit, and tells the host activity the position if it
 * is a ListWallpaperByAppIdActivity. Favourites are keyed by the image URL, so two rows showing
 * the same URL share one liked state.
 */
package com.mellatix.boysphotoposes.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.mellatix.boysphotoposes.MyApplication
import com.mellatix.boysphotoposes.R
import com.mellatix.boysphotoposes.activity.ListWallpaperByAppIdActivity
import com.mellatix.boysphotoposes.model.ApiResponse
import com.mellatix.boysphotoposes.model.AppWallpapersResponse
import com.mellatix.boysphotoposes.prefs.AdConfig
import com.mellatix.boysphotoposes.prefs.FavRepository
import com.like.LikeButton
import com.like.OnLikeListener
import wallpaper.net.WallpaperApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WallpaperAdapter2(
    private val ctx: Context,
    newWallPaperItem: AppWallpapersResponse
) : RecyclerView.Adapter<WallpaperAdapter2.ViewHolder>() {

    /**
     * Nullable, but getItemCount dereferences it with !!, so the response and its data list must
     * be non-null before the RecyclerView first asks for a count.
     */
    private var newWallPaperItem: AppWallpapersResponse? = newWallPaperItem

    /**
     * Built once per adapter from ctx and shared by every bound row.
     */
    private val favorites: FavRepository =  FavRepository(ctx)

    // Reports a view of the wallpaper to the server
    private fun postViewCount(id: String?) {
        Log.e("COUNT T:","token +"+AdConfig.secureToken+" id +"+id)
        // getRetrofit must return non-null here, or the !! throws when the thumbnail is tapped.
        val retrofit= MyApplication.getRetrofit()!!
        val api = retrofit.create(WallpaperApi::class.java)
        // The token comes from AdConfig.secureToken and the action is the literal "view". If the
        // API returns a null call, nothing is sent.
        val call = api.setWallpaperViewDownload(AdConfig.secureToken, id, "view")
        call?.enqueue(ViewCountCallback())
    }

    /**
     * Only logs the outcome; a null body logs "msg +null" and the status check is null-safe.
     */
    class ViewCountCallback : Callback<ApiResponse> {
        override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
            val item = response.body()
            Log.e("COUNT T:","msg +"+item?.message)
            if (item?.status.equals("true", ignoreCase = true)) {

            }
        }

        override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
            Log.e("COUNT T:","ERROR +")
        }
    }

    /**
     * An empty data list gives zero rows; a null response or null data throws.
     */
    override fun getItemCount(): Int = newWallPaperItem!!.data!!.size

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        // Null when the item or its image is missing, and that null is also the favourites key
        // used below.
        val link = newWallPaperItem?.data?.get(i)?.image
        Glide.with(ctx).load(link).into(holder.icon)
        // The lambda captures i from this bind, and AdConfig is updated before selectPosition, so
        // the shared state is already current when the activity is told.
        holder.icon.setOnClickListener {
            AdConfig.selectedPosition = i
            AdConfig.appWallpapers = newWallPaperItem
            postViewCount(newWallPaperItem?.data?.get(i)?.id)
            if (ctx is ListWallpaperByAppIdActivity) {
                ctx.selectPosition(i)
            }
        }
        // Any count above zero shows the star as liked, for example 0 shows it unliked and 2 shows
        // it liked.
        val favoriteCount = favorites.getFavoriteCount(link)
        holder.starButton.setLiked(favoriteCount > 0)
        // Each bind sets a new listener that replaces the one on a recycled holder, so toggles
        // always act on this row's link.
        holder.starButton.setOnLikeListener(object : OnLikeListener {
            override fun liked(likeButton: LikeButton) {
                favorites.addFavorite(link)
            }

            override fun unLiked(likeButton: LikeButton) {
                favorites.removeFavorite(link)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_latest, parent, false)
        return ViewHolder(view)
    }

    /**
     * Looks up both views once per holder, so binds only reuse them.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView

        val starButton: LikeButton

        init {
            icon = itemView.findViewById(R.id.icon)
            starButton = itemView.findViewById(R.id.star_button)
        }
    }
}
