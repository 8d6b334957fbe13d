package com.ralbetra.park.foundation.wedget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * An empty view as tall as the status bar, to keep content below it when a screen draws under it.
 */
class StatusBarHeightView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        View(context, attrs, defStyleAttr) {

    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    private val statusBarHeight: Int = resources.getIdentifier("status_bar_height", "dimen", "android").let {
        if (it > 0) resources.getDimensionPixelSize(it) else 0
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), statusBarHeight)
    }
}
