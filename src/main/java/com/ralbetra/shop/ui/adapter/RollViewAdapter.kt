/*
 * Feeds a looping RollPagerView banner from a list of image URL strings. The a(container,
 * position) override inflates one banner item and loads the URL at that index into its
 * banner_image with Glide, and a() returns the number of URLs.
 */
package com.ralbetra.shop.ui.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ralbetra.shop.R
import com.jude.rollviewpager.RollPagerView
import com.jude.rollviewpager.adapter.LoopPagerAdapter

class RollViewAdapter(viewPager: RollPagerView, private val imageUrls: ArrayList<String>) : LoopPagerAdapter(viewPager) {

    override fun a(container: ViewGroup?, position: Int): View {
        val view: View = LayoutInflater.from(container!!.context)
            .inflate(R.layout.layout_new_home_banner_item, null)
        // Glide shows mrt_305 while loading and again if the load fails, and with
        // DiskCacheStrategy.RESOURCE it keeps the decoded image on disk rather than the raw
        // download.
        Glide.with(container.context)
            .load(Uri.parse(imageUrls[position]))
            .placeholder(R.mipmap.mrt_305)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .error(R.mipmap.mrt_305)
            .into(view.findViewById<ImageView>(R.id.banner_image))
        return view
    }

    override fun a(): Int {
        return imageUrls.size
    }
}
