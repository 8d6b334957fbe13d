package com.ralbetra.park.business.ui.adapter.helper

/**
 * An adapter whose rows can be moved (drag) or removed (swipe) through SimpleItemTouchHelperCallback.
 */
interface ItemTouchHelperAdapter {

    /**
     * A row was dragged from fromPosition to toPosition; true if the adapter moved it.
     */
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean

    /**
     * The row at position was swiped away.
     */
    fun onItemDismiss(position: Int)
}
