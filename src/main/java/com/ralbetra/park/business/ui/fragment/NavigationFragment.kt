/*
 * Drives a bottom navigation bar of four buttons, each tied by name to a fragment class, and swaps
 * the matching fragment into a host container. setup must be called after the view exists, since
 * it stores the host's FragmentManager, container id and listener and then selects the VR button.
 * doSelect is the single path for both clicks and select calls: a repeated selection reports
 * onReselect, and otherwise it updates button states, runs a hide/show transaction and reports
 * onTabClick. Each button caches its fragment after it is first created, so a page is added once
 * and afterwards only hidden or shown.
 */
package com.ralbetra.park.business.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.ralbetra.park.business.R
import com.ralbetra.park.foundation.wedget.NavigationButton

/**
 * 导航栏的fragment
 */

class NavigationFragment : Fragment(), View.OnClickListener {
    /**导航按钮*/
    private lateinit var mVrN: NavigationButton
    /**
     * The four buttons are bound in onCreateView, so they can be used only after the view has been
     * created.
     */
    private lateinit var mMsgN: NavigationButton
    private lateinit var mTakeLookB: NavigationButton
    private lateinit var mUserB: NavigationButton
    /**FragmentManager，当前页面的*/
    private lateinit var mFragmentManager: FragmentManager
    /**要替换的id*/
    private var contentId = -1
    /**
     * Called by doSelect; it is lateinit, so setup must run before any click or select call.
     */
    private lateinit var mOnNavigationReselectListener: OnNavigationReselectListener
    /**上下文*/
    private lateinit var mContext: Context
    /**
     * The button that is currently selected; it stays null until the first doSelect, which setup
     * triggers.
     */
    private var mCurrentNavButton: NavigationButton? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.business_fragment_navigation, container, false)
        mVrN = view.findViewById<NavigationButton>(R.id.nav_item_vr)
        mMsgN = view.findViewById<NavigationButton>(R.id.nav_item_msg)
        mTakeLookB = view.findViewById<NavigationButton>(R.id.nav_item_take_look)
        mUserB = view.findViewById<NavigationButton>(R.id.nav_item_user)
        // Each button gets an icon, a label and the class name of the fragment that doTabChanged
        // will instantiate on its first visit.
        mVrN.setTabWithClassName(R.drawable.business_tab_icon_vr, "VR", VRFragment::class.java.name)
        mMsgN.setTabWithClassName(R.drawable.business_tab_icon_msg, "消息", MsgFragment::class.java.name)
        mTakeLookB.setTabWithClassName(R.drawable.business_tab_icon_take_look, "带看", TakeLookFragment::class.java.name)
        mUserB.setTabWithClassName(R.drawable.business_tab_icon_user, "我的", UserFragment::class.java.name)
        mVrN.setOnClickListener(this)
        mMsgN.setOnClickListener(this)
        mTakeLookB.setOnClickListener(this)
        mUserB.setOnClickListener(this)

        return view
    }

    /**
     * All four buttons share this listener, and only NavigationButton views are handled.
     */
    override fun onClick(p0: View?) {
        if (p0 is NavigationButton) {
            doSelect(p0)
        }
    }

    fun setup(mContext: Context, fragmentManager: FragmentManager, contentId: Int,
              listener: OnNavigationReselectListener) {
        mFragmentManager = fragmentManager
        mOnNavigationReselectListener = listener
        this.mContext = mContext
        this.contentId = contentId
        // Makes the VR tab the initial page, which adds its fragment and calls onTabClick once.
        doSelect(mVrN)
    }

    private fun doSelect(newNavButton: NavigationButton) {
        var oldNavButton: NavigationButton? = null
        if (mCurrentNavButton != null) {
            oldNavButton = mCurrentNavButton
            // Compares by reference. A second tap on the selected button only calls onReselect and
            // changes neither the fragment nor the button state.
            if (oldNavButton == newNavButton) {
                //如果新旧一样 则为，第二次点击
                mOnNavigationReselectListener.onReselect(oldNavButton!!)
                return
            }
            oldNavButton!!.setNavigationSelected(false)
        }
        newNavButton.setNavigationSelected(true)
        // The fragment switch runs before mCurrentNavButton is updated and before the listener
        // hears about the new tab.
        doTabChanged(oldNavButton, newNavButton)
        mCurrentNavButton = newNavButton
        mOnNavigationReselectListener.onTabClick(newNavButton)
    }

    private fun doTabChanged(oldNavButton: NavigationButton?, newNavButton: NavigationButton) {
        val ft = mFragmentManager.beginTransaction()
        // The previous page is hidden rather than removed, so it stays in the FragmentManager with
        // its state.
        if (oldNavButton != null && oldNavButton.mFragment != null) {
            ft.hide(oldNavButton.mFragment!!)
        }
        if (newNavButton.mFragment == null) {
            //替换id 替换进去
            val frag = Fragment.instantiate(mContext, newNavButton.className, null)
            ft.add(contentId, frag)
            newNavButton.mFragment = frag
        } else {
            ft.show(newNavButton.mFragment!!)
        }
        // commit is asynchronous, so the change is applied after this method returns.
        ft.commit()
    }


    /**
     * Index values run from NAV_VR to NAV_USER, and anything outside 0 to 3 is ignored. Selecting
     * the current tab again leads to onReselect.
     */
    fun select(index: Int) {
        when (index) {
            NavigationFragment.NAV_VR -> {
                doSelect(mVrN)
            }
            NavigationFragment.NAV_MSG -> {
                doSelect(mMsgN)
            }
            NavigationFragment.NAV_TAKE_LOOK -> {
                doSelect(mTakeLookB)
            }
            NavigationFragment.NAV_USER -> {
                doSelect(mUserB)
            }
        }
    }

    /**
     * Only the VR button receives the count string; the other three are passed an empty string
     * instead.
     */
    fun setRedDotVisibility(index: Int, isV: Boolean, count: String) {
        when (index) {
            NAV_VR -> {
                mVrN.setDot(isV, count)
            }
            NAV_MSG -> {
                mMsgN.setDot(isV, "")
            }
            NAV_TAKE_LOOK -> {
                mTakeLookB.setDot(isV, "")
            }
            NAV_USER -> {
                mUserB.setDot(isV, "")
            }
        }

    }


    /**
     * Implemented by the host. onTabClick follows every change of tab, including the initial one
     * from setup, and onReselect follows a tap on the tab that is already selected.
     */
    interface OnNavigationReselectListener {
        fun onTabClick(navigationButton: NavigationButton)
        fun onReselect(navigationButton: NavigationButton)
    }

    /**
     * Indices accepted by select and setRedDotVisibility.
     */
    companion object {
        const val NAV_VR = 0
        const val NAV_MSG = 1
        const val NAV_TAKE_LOOK = 2
        const val NAV_USER = 3
    }
}
