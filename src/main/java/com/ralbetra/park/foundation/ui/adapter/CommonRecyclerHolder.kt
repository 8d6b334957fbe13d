/*
 * Base holder that binds one row given its position and the adapter's whole list.
 */
package com.ralbetra.park.foundation.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class CommonRecyclerHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun onBindViewHolder(position: Int, datas: ArrayList<T>)

}
