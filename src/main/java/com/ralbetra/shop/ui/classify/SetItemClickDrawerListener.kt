/*
 * Hides the soft keyboard for the drawer's view once the drawer has closed, and ignores the other
 * drawer events.
 */
package com.ralbetra.shop.ui.classify

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.ralbetra.park.business.utils.SoftHideKeyBoardUtil

class SetItemClickDrawerListener : DrawerLayout.DrawerListener {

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
