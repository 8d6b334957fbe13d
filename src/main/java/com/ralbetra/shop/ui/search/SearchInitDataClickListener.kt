/*
 * Dialog click listener whose onClick body is empty, so clicks do nothing.
 */
package com.ralbetra.shop.ui.search

import android.view.View

import com.ralbetra.park.publicview.wedget.CommonDialog

class SearchInitDataClickListener : CommonDialog.OnClickListener {
    override fun onClick(v: View) {
    }
}
