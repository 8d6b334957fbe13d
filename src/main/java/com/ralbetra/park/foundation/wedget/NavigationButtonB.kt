/*
 * A frame layout tab button that inflates foundation_layout_tab_item_b into itself when
 * constructed, then lets callers fill in the icon and title and attach either a Fragment or a
 * class name as the tab's target. It can also switch the selected state of itself, its icon and
 * its title together, and show a count badge. Each setter looks up its child views by id on every
 * call, so the inflated layout must be present.
 */
package com.ralbetra.park.foundation.wedget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.ralbetra.park.foundation.R

class NavigationButtonB : FrameLayout {

    /**
     * Stays null until setTabWithFragment stores a fragment; the button never uses it itself.
     */
    var mFragment: Fragment? = null

    /**
     * Reading this before setTabWithClassName assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var className: String

    /**
     * The shorter constructors chain into the three-argument one, so the layout is inflated once
     * from whichever one is called.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    fun initView() {
        // attachToRoot is true, so the views become children of this button, which the
        // findViewById lookups depend on.
        LayoutInflater.from(context).inflate(R.layout.foundation_layout_tab_item_b, this, true)
    }

    fun setIconAndTitleRes(@DrawableRes iconRes: Int, @StringRes titleRes: Int) {
        findViewById<ImageView>(R.id.nav_iv_icon).setImageResource(iconRes)
        findViewById<TextView>(R.id.nav_tv_title).setText(titleRes)
    }

    fun setTabWithFragment(@DrawableRes iconRes: Int, strId: String, f: Fragment) {
        findViewById<ImageView>(R.id.nav_iv_icon).setImageResource(iconRes)
        findViewById<TextView>(R.id.nav_tv_title).text = strId
        this.mFragment = f
    }

    fun setTabWithClassName(@DrawableRes iconRes: Int, strId: String, className: String) {
        findViewById<ImageView>(R.id.nav_iv_icon).setImageResource(iconRes)
        findViewById<TextView>(R.id.nav_tv_title).text = strId
        this.className = className
    }

    fun setNavigationSelected(selected: Boolean) {
        super.setSelected(selected)
        // Selection is copied to the children so that selector drawables and colour state lists in
        // the layout can switch.
        findViewById<ImageView>(R.id.nav_iv_icon).isSelected = selected
        findViewById<TextView>(R.id.nav_tv_title).isSelected = selected
    }

    fun setSelectedWithTextColor(z: Boolean, iconRes: String, i: Int) {
        super.setSelected(z)
        findViewById<ImageView>(R.id.nav_iv_icon).isSelected = z
        findViewById<TextView>(R.id.nav_tv_title).isSelected = z
        // The title colour is set as a plain int, which replaces any colour state list, so it no
        // longer follows selection.
        findViewById<TextView>(R.id.nav_tv_title).setTextColor(i)
    }

    fun setDot(isShowDot: Boolean, count: String) {
        // GONE hides the badge without keeping its space; the count text is set whether it shows
        // or not.
        findViewById<TextView>(R.id.nav_tv_dot).visibility = if (isShowDot) VISIBLE else GONE
        findViewById<TextView>(R.id.nav_tv_dot).text = count
    }
}
