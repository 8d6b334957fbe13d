/*
 * Hides the soft keyboard, using the drawer's own view, each time a DrawerLayout drawer finishes
 * closing; every other drawer callback does nothing.
 */
package com.ralbetra.shop.ui.classify

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.ralbetra.park.business.utils.SoftHideKeyBoardUtil

class KeyboardHideDrawerListener internal constructor() : DrawerLayout.DrawerListener{

        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {};
        override fun onDrawerOpened(drawerView: View) {};
        override fun onDrawerClosed(drawerView: View) {
            SoftHideKeyBoardUtil().hideKeyboard(drawerView)
        };
        override fun onDrawerStateChanged(newState: Int) {};
}
