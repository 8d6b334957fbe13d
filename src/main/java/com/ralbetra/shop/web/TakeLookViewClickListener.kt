/*
 * A module-internal View click listener that accepts a null view and does nothing.
 */
package com.ralbetra.shop.web

import android.view.View

internal class TakeLookViewClickListener : View.OnClickListener {

    override fun onClick(view: View?) {
    }
}
