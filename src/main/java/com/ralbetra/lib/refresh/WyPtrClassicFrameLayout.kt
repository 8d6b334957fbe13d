package com.ralbetra.lib.refresh

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.TextView
import `in`.srain.cube.views.ptr.PtrClassicFrameLayout
import `in`.srain.cube.views.ptr.R

/**
 * Pull to refresh with the classic header, in the app's two header styles.
 */
open class WyPtrClassicFrameLayout(context: Context?, attrs: AttributeSet?) : PtrClassicFrameLayout(context, attrs) {

    /**
     * Grey header on the page's own background.
     */
    fun setDefaultStyle() {
        header.setBackgroundColor(Color.TRANSPARENT)
        setTitleTextColor(Color.parseColor("#999999"))
    }

    /**
     * White header text, for a header over a coloured page.
     */
    fun setWhiteStyle() {
        header.setBackgroundColor(Color.TRANSPARENT)
        setTitleTextColor(Color.WHITE)
    }

    fun setTitleTextColor(color: Int) {
        header.findViewById<TextView>(R.id.ptr_classic_header_rotate_view_header_title)?.setTextColor(color)
        header.findViewById<TextView>(R.id.ptr_classic_header_rotate_view_header_last_update)?.setTextColor(color)
    }
}
