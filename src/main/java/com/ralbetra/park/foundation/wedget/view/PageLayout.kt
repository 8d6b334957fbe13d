/*
 * Wraps a page's content view in a FrameLayout that takes the content's own slot in its parent.
 * The builder does this swap and also stores the empty, error and app-name texts, which are kept
 * here only as plain fields.
 */
package com.ralbetra.park.foundation.wedget.view

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Wraps a page's content (an Activity's content view, or a View) in place, keeping the texts its
 * empty and error states show under the app's name.
 */
class PageLayout(context: Context) : FrameLayout(context) {
    var emptyText = ""
    var errorText = ""
    var appName = ""

    class Builder(context: Context) {
        private val pageLayout = PageLayout(context)

        fun initPage(targetView: Any): Builder {
            // For an Activity this is the first child of android.R.id.content, the view set by
            // setContentView.
            val content = when (targetView) {
                is Activity -> targetView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
                is View -> targetView
                else -> throw IllegalArgumentException("targetView must be an Activity or a View")
            }
            // The slot and the params are read before the removal, so the wrapper takes the
            // content's exact position and size. A content with no parent is still wrapped, but
            // the wrapper is left unattached.
            val parent = content.parent as? ViewGroup
            val index = parent?.indexOfChild(content) ?: 0
            val params = content.layoutParams
            parent?.removeView(content)
            pageLayout.addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            parent?.addView(pageLayout, index, params)
            return this
        }

        fun setEmptyText(text: String): Builder = apply { pageLayout.emptyText = text }

        fun setErrorText(text: String): Builder = apply { pageLayout.errorText = text }

        fun setAppName(name: String): Builder = apply { pageLayout.appName = name }

        fun create(): PageLayout = pageLayout
    }
}
