/*
 * Implements a tab item that inflates an icon, a title and a dot badge into itself. It also
 * records what the tab opens: a Fragment in mFragment or an activity class name in className, each
 * set by its matching setTab method. Selection is pushed to the container and both child views so
 * their selector resources can switch. Reading className before setTabWithClassName throws, and
 * mFragment stays null unless setTabWithFragment ran.
 */
package com.ralbetra.park.foundation.wedget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.ralbetra.park.foundation.R

class NavigationButton : FrameLayout {
    lateinit var className: String
    var mFragment : Fragment? = null
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)


    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    fun initView(){
        // Inflating with attachToRoot true puts the children inside this view, so the setters
        // below find them with findViewById on this.
        LayoutInflater.from(getContext()).inflate(R.layout.foundation_layout_tab_item, this, true)
    }

    fun setIconAndTitleRes(@DrawableRes iconRes: Int, @StringRes titleRes: Int) {
        findViewById<ImageView>(R.id.nav_iv_icon).setImageResource(iconRes)
        findViewById<TextView>(R.id.nav_tv_title).setText(titleRes)
    }
    /**
     * tab切换内容为fragment的调用
     */
    fun setTabWithFragment(@DrawableRes iconRes: Int, strId: String, fragment: Fragment){
        findViewById<ImageView>(R.id.nav_iv_icon).setImageResource(iconRes)
        // The CharSequence overload is used, so strId is shown literally and not resolved as a
        // resource id.
        findViewById<TextView>(R.id.nav_tv_title).setText(strId)
        mFragment = fragment
    }
    /**
     * tab切换内容为activity的调用
     */
    fun setTabWithClassName(@DrawableRes iconRes: Int, strId: String, className: String){
        findViewById<ImageView>(R.id.nav_iv_icon).setImageResource(iconRes)
        findViewById<TextView>(R.id.nav_tv_title).setText(strId)
        this.className = className
    }

    fun setNavigationSelected(selected: Boolean) {
        setSelected(selected)
        findViewById<ImageView>(R.id.nav_iv_icon).setSelected(selected)
        findViewById<TextView>(R.id.nav_tv_title).setSelected(selected)
    }

    /**
     * Setting a plain color replaces any color state list the layout gave the title, so later
     * selection changes no longer recolor it by themselves.
     */
    fun setSelectedWithColor(selected: Boolean, iconRes: String, color: Int) {
        setSelected(selected)
        findViewById<ImageView>(R.id.nav_iv_icon).setSelected(selected)
        findViewById<TextView>(R.id.nav_tv_title).setSelected(selected)
        findViewById<TextView>(R.id.nav_tv_title).setTextColor(color)
    }

    fun setDot(visible: Boolean, count: String){
        // GONE hides the dot without reserving space, and the count text is updated even while
        // hidden.
        findViewById<TextView>(R.id.nav_tv_dot).visibility = if(visible) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.nav_tv_dot).setText(count)
    }
}
