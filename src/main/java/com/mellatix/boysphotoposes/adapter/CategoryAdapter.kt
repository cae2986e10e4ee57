/*
 * Shows each category of a CategoryList as a circular icon with its name. Tapping the icon records
 * the position in AdConfig.selectedPosition and opens ListWallpaperByCategoryActivity with the
 * category's id and name as the "id" and "name" extras. Every bind and click reads homeItem, which
 * holds the list passed in at construction.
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
import com.mellatix.boysphotoposes.model.CategoryList
import com.mellatix.boysphotoposes.prefs.AdConfig

import de.hdodenhof.circleimageview.CircleImageView

class CategoryAdapter(private val ctx: Context, homeItem: CategoryList) :
    RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    private var homeItem: CategoryList? = homeItem

    override fun getItemCount(): Int {
        // Throws if categories is null, since the chain of safe calls ends in !!.
        return homeItem?.categories?.size!!
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        Glide.with(ctx).load(homeItem?.categories?.get(position)?.icon)
            .into(holder.icon)
        holder.name.text = homeItem?.categories?.get(position)?.name

        // The listener is set on the icon only, so taps on the name text do not open the category.
        holder.icon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                // position is captured when the row is bound, so the click uses the index from
                // that row's most recent bind.
                AdConfig.selectedPosition = position
                val intent =
                    Intent(ctx, ListWallpaperByCategoryActivity::class.java)
                intent.putExtra("id", homeItem?.categories?.get(position)?.id)
                intent.putExtra("name", homeItem?.categories?.get(position)?.name)
                ctx.startActivity(intent)
            }

        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        return CategoryViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_category, parent, false)
        )
    }

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: CircleImageView = itemView.findViewById(R.id.icon)
        val name: TextView = itemView.findViewById(R.id.txtName)
    }

}
