/*
 * Hosts a two-page message screen made of a tab bar and a non-swiping pager, whose pages are a
 * conversation-list fragment and a starred-customer message fragment. initView builds the tabs and
 * the adapter and ties tab selection to the pager page, so it must run before changeType, which
 * reads the stored root view. The conversation fragment instance is kept in a field so that
 * refreshConversationList and getSyncUnReadCount can forward to it. onResume and
 * setUserVisibleHint record a start timestamp whenever the screen is shown.
 */
package com.ralbetra.park.business.ui.fragment

import android.view.View

import androidx.fragment.app.Fragment

import com.ralbetra.park.business.R
import com.ralbetra.park.business.ui.adapter.MainFragmentAdapter
import com.ralbetra.park.business.ui.home.BusinessMainContract
import com.ralbetra.park.business.ui.home.BusinessMainPresenter
import com.ralbetra.park.foundation.ui.base.BaseMvpFragment
import com.ralbetra.park.foundation.wedget.NoScrollViewPager
import com.google.android.material.tabs.TabLayout

class MsgFragment() : BaseMvpFragment<BusinessMainPresenter>(), BusinessMainContract.IBusinessMainView {

    override fun getLayoutId(): Int {
        return R.layout.business_fragment_msg
    }

    override fun registerPresenter(): Class<BusinessMainPresenter> {
        return BusinessMainPresenter::class.java
    }

    /**
     * 消息fragment
     */
    private val messageFragment = RongMessageFragment()

    /**
     * 星标客户消息fragment
     */
    private val starMsgFragment = StarMessageFragment()

    /**
     * tabpager fragmentList
     */
    private val mFragmentList = listOf<Fragment>(messageFragment, starMsgFragment)

    /***
     * 开始时间
     */
    private var startTime: Long = 0

    /**
     * Root view saved by initView; it is lateinit, so changeType throws if it is called before
     * initView has run.
     */
    private lateinit var mView:View

    /**
     * Holds the latest value passed to setUserVisibleHint.
     */
    private var isViewHide = false

    /**
     * Becomes true once initView has finished wiring the tabs and the pager.
     */
    private var isInitView = false

    override fun initView(view: View) {
        super.initView(view)
        mView = view
        // Built from mFragmentList, whose order is the conversation list and then the starred
        // list; MSG_INDEX and STAR_MSG_INDEX refer to those positions.
        val adapter = MainFragmentAdapter(childFragmentManager, mFragmentList)

        // Tabs are added in the same order as the fragment list, so tab 0 is the all-messages tab
        // and tab 1 is the starred-customer tab; changeType relies on these positions.
        view.findViewById<TabLayout>(R.id.msg_tab).addTab(view.findViewById<TabLayout>(R.id.msg_tab).newTab().setText("全部"))
        view.findViewById<TabLayout>(R.id.msg_tab).addTab(view.findViewById<TabLayout>(R.id.msg_tab).newTab().setText("星标客户"))
        view.findViewById<NoScrollViewPager>(R.id.vp_msg).adapter = adapter
        // With a limit of 2 and only two pages, the pager keeps the other page alive instead of
        // recreating it on each switch.
        view.findViewById<NoScrollViewPager>(R.id.vp_msg).offscreenPageLimit = DEFAULT_FG_SIZE
        view.findViewById<TabLayout>(R.id.msg_tab).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The target page is chosen by tab text. Only the tab labelled exactly like the
                // first tab goes to page 0, and any other tab goes to the starred page, including
                // a null tab, whose text becomes "null". Smooth scrolling is off, so the switch is
                // immediate.
                if (tab?.text.toString() == "全部") {
                    view.findViewById<NoScrollViewPager>(R.id.vp_msg).setCurrentItem(MSG_INDEX, false)
                } else {
                    view.findViewById<NoScrollViewPager>(R.id.vp_msg).setCurrentItem(STAR_MSG_INDEX, false)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        isInitView = true
    }

    override fun onSuccess(tag: Int, data: Any?) {
    }

    override fun showError(tag: Int, msg: String?) {
    }


    override fun onResume() {
        super.onResume()
        // Resets the start timestamp each time the fragment resumes, in addition to when it
        // becomes visible.
        startTime = System.currentTimeMillis()
    }

    /**
     * fragment是否可见
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isViewHide = isVisibleToUser
        // Only becoming visible refreshes startTime; when hidden, the method returns early if the
        // fragment is not attached to an activity.
        if (isVisibleToUser) {
            startTime = System.currentTimeMillis()
        } else {
            activity?:return
            System.currentTimeMillis()
        }
    }

    /**
     * 更新会话列表已读未读状态
     */
    fun refreshConversationList() {
        // Forwards to messageFragment, the same instance that the pager shows as page 0.
        messageFragment.refreshConversationList()
    }

    /**
     * 切换tab
     *
     */
    private fun changeType(type: Int) {
        // MSG_INDEX selects tab 0, and any other value, not just STAR_MSG_INDEX, selects tab 1. If
        // that tab isn't already selected, the listener set in initView fires and moves the pager.
        if (type == MSG_INDEX) {
            mView.findViewById<TabLayout>(R.id.msg_tab).getTabAt(MSG_INDEX)?.select()
        } else {
            mView.findViewById<TabLayout>(R.id.msg_tab).getTabAt(STAR_MSG_INDEX)?.select()
        }
    }

    /**
     * 同步未读数量
     */
     fun getSyncUnReadCount():Int {
        // Returns the count reported by the conversation-list fragment; the starred list is not
        // consulted.
        return messageFragment.getSyncUnReadCount()
    }


    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {

        /**
         * Offscreen page limit for the pager, equal to the number of pages.
         */
        private const val DEFAULT_FG_SIZE = 2

        /**
         * 顶部消息索引
         */
        const val MSG_INDEX = 0
        /**
         * 顶部星标客户索引
         */
        const val STAR_MSG_INDEX = 1
    }


}
