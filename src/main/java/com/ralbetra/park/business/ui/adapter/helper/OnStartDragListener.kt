package com.ralbetra.park.business.ui.adapter.helper

import androidx.recyclerview.widget.RecyclerView

/**
 * Told when a row asks to be dragged (the host starts the ItemTouchHelper drag).
 */
interface OnStartDragListener {
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder?)
}
