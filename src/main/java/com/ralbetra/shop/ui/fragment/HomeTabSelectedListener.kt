/*
 * Styles tabs and watches one of them: the selected tab's text turns bold and an unselected tab's
 * turns plain. A tab with no custom view gets custom_tab_layout_text inflated as one. The callback
 * runs whenever the tab passed at construction is selected or reselected, and each event is logged
 * under the TabLayout tag.
 */
package com.ralbetra.shop.ui.fragment

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.shop.R
import com.google.android.material.tabs.TabLayout

internal class HomeTabSelectedListener(private val tab : TabLayout.Tab, private val callback: () -> Unit) : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(p0: TabLayout.Tab?) {
            MyLogger.logErrorWithTag("TabLayout", "onTabReselected")
            if (p0?.equals(tab)!!) {
                callback()
            }
        }

        override fun onTabUnselected(p0: TabLayout.Tab?) {
            MyLogger.logErrorWithTag("TabLayout", "onTabUnselected")
            val customView: View? = p0?.customView
            customView ?: p0?.setCustomView(R.layout.custom_tab_layout_text)
            val view = customView?.findViewById<TextView?>(android.R.id.text1)
            view?.typeface = Typeface.DEFAULT
        }

        override fun onTabSelected(p0: TabLayout.Tab?) {
            MyLogger.logErrorWithTag("TabLayout", "onTabSelected")
            val customView: View? = p0?.customView
            customView ?: p0?.setCustomView(R.layout.custom_tab_layout_text)
            // customView is read again after the possible setCustomView, so a freshly inflated
            // layout also gets the bold face.
            val view = p0?.customView?.findViewById<TextView?>(android.R.id.text1)
            view?.typeface = Typeface.DEFAULT_BOLD
            if (p0?.equals(tab)!!) {
                callback()
            }
        }
    }
