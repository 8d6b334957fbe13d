/*
 * A CommonDialog click listener whose onClick body is empty, so clicks change nothing.
 */
package com.ralbetra.shop.web

import android.view.View
import com.ralbetra.park.publicview.wedget.CommonDialog

class TakeLookDialogClickListenerFour internal constructor() : CommonDialog.OnClickListener {

    override fun onClick(v: View) {
    }
}
