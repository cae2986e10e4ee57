/*
 * Shows a list of categories as round icons with labels and, when an icon is tapped, opens
 * ListWallpaperByCategoryActivity for that category. Each row reads its image, name and id from
 * wallCategoryItem.data at the row's position. The tap first writes that position to the shared
 * AdConfig.selectedPosition and then starts the activity.
 */
package com.mellatix.boysphotoposes.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.mellatix.boysphotoposes.R
import com.mellatix.boysphotoposes.activity.ListWallpaperByCategoryActivity
import com.mellatix.boysphotoposes.model.CategoryList2
import com.mellatix.boysphotoposes.prefs.AdConfig

import de.hdodenhof.circleimageview.CircleImageView

class CategoryAdapter2(
    private val ctx: Context,
    private val wallCategoryItem: CategoryList2
) : RecyclerView.Adapter<CategoryAdapter2.CategoryViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_cat, parent, false)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        // Glide loads the image URL asynchronously into the recycled icon view.
        Glide.with(ctx).load(wallCategoryItem?.data?.get(position)?.image).into(holder.icon)
        holder.name.text = wallCategoryItem?.data?.get(position)?.name

        holder.icon.setOnClickListener {
            AdConfig.selectedPosition = position

            val intent = Intent(ctx,ListWallpaperByCategoryActivity::class.java)
            // The receiving activity must read these extras under the keys "id" and "name".
            intent.putExtra("id", wallCategoryItem?.data?.get(position)?.id)
            intent.putExtra("name", wallCategoryItem?.data?.get(position)?.name)
            ctx.startActivity(intent)
        }
    }

    /**
     * The row count is the size of data; if data is null, !! throws NullPointerException instead
     * of returning zero.
     */
    override fun getItemCount(): Int = wallCategoryItem?.data?.size!!

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon = itemView.findViewById<CircleImageView>(R.id.icon)
        val name = itemView.findViewById<TextView>(R.id.txtName)
    }
}
