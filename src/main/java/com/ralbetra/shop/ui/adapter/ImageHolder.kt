/*
 * Wraps a banner page whose root view must itself be an ImageView; any other view makes the cast
 * throw.
 */
package com.ralbetra.shop.ui.adapter

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

class ImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var imageView: ImageView? = null

    init {
        imageView = itemView as ImageView
    }
}
