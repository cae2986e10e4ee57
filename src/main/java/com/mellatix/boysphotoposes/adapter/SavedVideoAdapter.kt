/*
 * Shows saved images from local file paths and reports a tapped path back to MyWorkActivity. Each
 * path becomes a file URI for Glide, and a tap only has an effect when the adapter's context is
 * that activity.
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
import com.mellatix.boysphotoposes.activity.MyWorkActivity

class SavedVideoAdapter(
    private val ctx: Context,
    private val savedImagePaths: ArrayList<String>
) : RecyclerView.Adapter<SavedVideoAdapter.SavedViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SavedViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_saved, parent, false)
        return SavedViewHolder(view)
    }

    override fun onBindViewHolder(holder: SavedViewHolder, position: Int) {
        Glide.with(ctx).load("file://" + savedImagePaths[position]).into(holder.image)
        holder.image.setOnClickListener {
            // With any other context the tap does nothing.
            if (ctx is MyWorkActivity) {
                ctx.onLinkSelected(savedImagePaths[position])
            }
        }
    }


    override fun getItemCount(): Int = savedImagePaths.size

    inner class SavedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image = itemView.findViewById<ImageView>(R.id.image)
    }
}
