package com.mellatix.boysphotoposes.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.mellatix.boysphotoposes.R
import com.mellatix.boysphotoposes.model.StoreResponse

class AdsAdapter(val context: Context, val ads: StoreResponse) :
    RecyclerView.Adapter<AdsAdapter.AdViewHolder>() {

    override fun getItemCount(): Int {
        // data!! throws if the response has no data list; an empty list shows no items.
        return ads.data!!.size
    }

    override fun onBindViewHolder(holder: AdViewHolder, position: Int) {

        Glide.with(context).load(ads.data?.get(position)?.icon).into(holder.imageView)

        holder.imageView.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(it: View?) {
                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + ads.data?.get(position)?.storeLink)
                        )
                    )
                }

            }
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdViewHolder {
        return AdViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_adv,
                parent,
                false
            )
        )
    }

    inner class AdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.img_adv)
    }

}
