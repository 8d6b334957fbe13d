/*
 * Holder that binds nothing, for rows whose inflated layout needs no data.
 */
package com.ralbetra.park.foundation.ui.adapter

import android.view.View

class DefaultHolder<T>(itemView: View) : CommonRecyclerHolder<T>(itemView) {
    override fun onBindViewHolder(position: Int, datas: ArrayList<T>) {
    }
}
