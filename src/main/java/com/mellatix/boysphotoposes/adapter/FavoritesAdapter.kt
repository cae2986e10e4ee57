/*
 * Shows the saved favorite image URLs as rows, each with a thumbnail loaded by Glide and a star
 * button that always starts liked. Taps, unlikes and likes are keyed by the URL at the bound
 * position. Tapping a thumbnail passes its URL to FavActivity.setLink. Unliking deletes the URL
 * through FavRepository and then calls FavActivity.onDataChanged, which removes the row. The
 * adapter only reads favImages and never edits it, so the activity owns the list.
 */
package com.mellatix.boysphotoposes.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.mellatix.boysphotoposes.R
import com.mellatix.boysphotoposes.activity.FavActivity
import com.mellatix.boysphotoposes.model.FavImage
import com.mellatix.boysphotoposes.prefs.FavRepository
import com.like.LikeButton
import com.like.OnLikeListener
import java.util.ArrayList

/**
 * When ctx is not a FavActivity, thumbnails still load and the star still writes to storage, but
 * taps and unlikes never reach any screen.
 */
class FavoritesAdapter(private val ctx: Context, favImages: ArrayList<FavImage>) : RecyclerView.Adapter<FavoritesAdapter.FavoritesViewHolder>() {

    private var favImages: ArrayList<FavImage>? = favImages

    private var dbHelper: FavRepository?

    init {
        dbHelper = FavRepository(ctx)
    }


    class FavoritesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val thumbnail: ImageView
        val starButton: LikeButton


        init {
            this.thumbnail = itemView.findViewById(R.id.icon)
            this.starButton = itemView.findViewById(R.id.star_button)

        }
    }

    override fun getItemCount(): Int {
        // The `!!` throws if the list is null; the constructor takes a non-null list and this
        // class never reassigns it.
        return favImages?.size!!
    }


    override fun onBindViewHolder(holder: FavoritesViewHolder, position: Int) {
        Glide.with(ctx)
            .load(favImages?.get(position)?.url)
            .into(holder.thumbnail)

        holder.thumbnail.setOnClickListener {
            if (ctx is FavActivity) {
                ctx.setLink(favImages?.get(position)?.url)
            }
        }

        // Every row is drawn liked because this list holds only saved favorites; a recycled holder
        // is reset here and gets a new listener below.
        holder.starButton.setLiked(true)

        // unLiked removes the url from storage first, then asks FavActivity to drop the row at the
        // bound position. liked re-adds it under the same url.
        holder.starButton.setOnLikeListener(object : OnLikeListener {
            override fun unLiked(likeButton: LikeButton) {
                dbHelper?.removeFavorite(favImages?.get(position)?.url)

                if (ctx is FavActivity) {
                    ctx.onDataChanged(position)
                }

            }

            override fun liked(likeButton: LikeButton) {
                dbHelper?.addFavorite(favImages?.get(position)?.url)
            }
        })

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoritesViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_wallcat, parent, false)
        return FavoritesViewHolder(itemView)
    }

}
