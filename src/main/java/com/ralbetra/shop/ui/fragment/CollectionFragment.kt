/*
 * Hosts a two-page favourites screen with a goods list and a shop list inside a ViewPager,
 * switched by a TabLayout. The tab's text decides which page is shown and which click events are
 * sent. The host MainActivity can also pick a tab through selectTab, which goes through the same
 * tab listener. Bus events and setFragmentsActive pass reload or clear calls on to both child
 * fragments, while startTime, isUserVisible and the lifecycle callbacks measure and report how
 * long the page stays visible.
 */
package com.ralbetra.shop.ui.fragment

import androidx.fragment.app.Fragment
import android.view.View
import com.ralbetra.park.business.ui.adapter.MainFragmentAdapter
import com.ralbetra.park.foundation.EventMap
import com.ralbetra.park.foundation.ui.base.BaseMvpFragment
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.bar.UMengEventUtils
import com.ralbetra.shop.R
import com.ralbetra.shop.ui.collection.GoodsCollectionFragment
import com.ralbetra.shop.ui.collection.ShopCollectionFragment
import com.ralbetra.shop.ui.home.MainActivity
import com.ralbetra.shop.ui.home.MainContract
import com.ralbetra.shop.ui.home.MainPresenter
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.fragment_collection.view.*

class CollectionFragment : BaseMvpFragment<MainPresenter>(), MainContract.IMainView {

    //商品收藏
    private val goodsFragment = GoodsCollectionFragment()
    //店铺收藏
    private val shopFragment = ShopCollectionFragment()
    // List order is page order, so index 0 must stay the goods page and index 1 the shop page,
    // matching TAB_GOODS and TAB_SHOP.
    private val fragments = listOf<Fragment>(goodsFragment, shopFragment)

    // Set in initView and read by selectTab, so a host select call before initView throws
    // UninitializedPropertyAccessException.
    private lateinit var mView: View

    override fun registerPresenter(): Class<MainPresenter> = MainPresenter::class.java

    override fun getLayoutId(): Int = R.layout.fragment_collection

    override fun initView(view: View) {
        super.initView(view)
        mView = view
        // Nested pages are owned by this fragment's child manager.
        val fragmentManager = childFragmentManager
        val mFragmentAdapter = MainFragmentAdapter(fragmentManager, this.fragments)
        view.collection_tab.addTab(view.collection_tab.newTab().setText("商品"))
        view.collection_tab.addTab(view.collection_tab.newTab().setText("店铺"))
        view.vp_collect.adapter = mFragmentAdapter
        // With only two pages, a limit of one keeps the hidden page alive, so switching tabs does
        // not rebuild either list.
        view.vp_collect.offscreenPageLimit = 1
        // Only the tab-to-page direction is wired here, and the branch is picked by tab text, not
        // index, so any tab not labelled 商品 opens the shop page without animation; activity!!
        // requires the fragment to be attached.
        view.collection_tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {}
            override fun onTabUnselected(p0: TabLayout.Tab?) {}
            override fun onTabSelected(p0: TabLayout.Tab?) {
                var map = HashMap<String, Any>()
                if (p0?.text.toString() == "商品") {
                    BuryPointUtils.trackClick(activity!!, "APP收藏页/店铺商品收藏切换", "8832", "", "goods")
                    map["action"] = "goods"
                    UMengEventUtils.sendEvent(activity!!, "um0129", map)
                    view.vp_collect.setCurrentItem(TAB_GOODS, false)
                } else {
                    BuryPointUtils.trackClick(activity!!, "APP收藏页/店铺商品收藏切换", "8832", "", "shop")
                    map["action"] = "shop"
                    UMengEventUtils.sendEvent(activity!!, "um0130", map)
                    view.vp_collect.setCurrentItem(TAB_SHOP, false)
                }
            }
        })
        ((activity ?: throw NullPointerException("null cannot be cast to non-null type com.ralbetra.shop.ui.home.MainActivity")) as MainActivity).setOnSelectClickListener(object : MainActivity.OnSelectClickListener{
            // Registered on the host in initView, where the cast throws if the fragment is
            // detached or hosted by another activity.
            override fun onSelectClick(position: Int) {
                selectTab(position)
            }
        })
        viewInitialized = true
    }

    override fun showData(viewId: Int, result: Any?) {

    }

    override fun showMessage(viewId: Int, msg: String?) {

    }

    override fun isHasBus(): Boolean = true

    // Epoch milliseconds when the current visible span began, reset on resume and whenever the
    // page becomes visible.
    private var startTime : Long = 0
    override fun onResume() {
        super.onResume()
        startTime = System.currentTimeMillis()
    }

    // Event 1002 reloads both lists with code 100004, the same call setFragmentsActive(false)
    // makes, and event 1003 empties both lists.
    override fun onEvent(event: EventMap.BaseEvent) {
        super.onEvent(event)
        if (EventMap.eventCode1002 == event.code) {
            goodsFragment?.loadData(100004)
            shopFragment?.loadData(100004)
        }
        if(EventMap.eventCode1003 == event.code){
            goodsFragment?.clearCollectionData()
            shopFragment?.clearShopList()
        }
    }

    private var viewInitialized = false
    private var isUserVisible = false

    // Can run before attach, so reporting is skipped while activity is null, though showing still
    // resets startTime. For example, shown at 10000 ms and hidden at 25000 ms gives a stay sent as
    // "15000" to both trackers.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isUserVisible = isVisibleToUser
        if (isVisibleToUser) {
            if (activity != null) {
                BuryPointUtils.trackPvUv(activity!!, "APP收藏页","8830","","","登录")
                var map = HashMap<String, Any>()
                map["action"] = "登录"
                UMengEventUtils.sendEvent(activity!!, "um0127", map)
            }
            startTime = System.currentTimeMillis()
        }else {
            if (activity != null) {
                //停留
                var stay = System.currentTimeMillis() - startTime
                BuryPointUtils.trackStayTime(activity,"APP收藏页_Z","8831",stay.toString())
                var map = HashMap<String, Any>()
                map["stayTime"] = stay.toString()
                UMengEventUtils.sendEvent(activity!!, "um0128", map)
            }
        }
    }

    // isUserVisible survives a pause and onResume resets startTime, so each pause reports only the
    // span since the last resume or show.
    override fun onPause() {
        super.onPause()
        if (isUserVisible) { // 当前页面可见时，才采集页面浏览时长数据
            //停留
            var stay = System.currentTimeMillis() - startTime
            BuryPointUtils.trackStayTime(activity,"APP收藏页_Z","8831",stay.toString())
            var map = HashMap<String, Any>()
            map["stayTime"] = stay.toString()
            UMengEventUtils.sendEvent(activity!!, "um0128", map)
        }
    }

    /**
     * 设置fragment是否处于等待加载或者应用显示背景
     * @param isActive Boolean
     */
    fun setFragmentsActive(isActive: Boolean) {
        // true reloads both child lists with 100001 and false with 100004.
        if (isActive) {
            goodsFragment?.loadData(100001)
            shopFragment?.loadData(100001)
        } else {
            goodsFragment?.loadData(100004)
            shopFragment?.loadData(100004)
        }
    }

    /**
     * 选择某个tab
     * @param tabIndex Int
     */
    private fun selectTab(tabIndex : Int) {
        // Any index other than TAB_GOODS selects the shop tab, and the initView listener then does
        // the tracking and page switch. If that tab is already selected, TabLayout reports a
        // reselect, which the listener ignores.
        if (tabIndex == TAB_GOODS) {
            mView.collection_tab.getTabAt(TAB_GOODS)?.select()
        } else {
            mView.collection_tab.getTabAt(TAB_SHOP)?.select()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /** 默认选中的Tab*/
        private const val DEFAULT_TAB_INDEX = 1

        /** 商品收藏*/
        const val TAB_GOODS = 0

        /** 店铺收藏*/
        const val TAB_SHOP = 1
    }

}
