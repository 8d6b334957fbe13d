/*
 * Drawer listener that acts only when the drawer closes, hiding the soft keyboard. Its slide, open
 * and state-change callbacks are empty.
 */
package com.ralbetra.shop.ui.search

import android.view.View

import androidx.drawerlayout.widget.DrawerLayout

import com.ralbetra.park.business.utils.SoftHideKeyBoardUtil

class SearchDrawerListener  : DrawerLayout.DrawerListener {
    override fun onDrawerClosed(drawerView: View) {
        SoftHideKeyBoardUtil().hideKeyboard(drawerView)
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
    }

    override fun onDrawerOpened(drawerView: View) {
    }

    override fun onDrawerStateChanged(newState: Int) {
    }

}
