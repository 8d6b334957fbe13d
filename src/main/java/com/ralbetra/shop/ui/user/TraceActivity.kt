/*
 * Shows two visit-history pages, goods and shop, in a pager driven by a two-tab bar, and lets the
 * title bar's right button toggle an editing mode for whichever page is current. Each page keeps
 * its own editing flag and optional listener. A tab switch moves the pager, re-sends that page's
 * stored flag to its listener and records the tab in currentTab, which the right button reads. The
 * intent extra picks the starting tab, and page views and stay time go to two tracking utilities
 * in onResume and onPause.
 */
package com.ralbetra.shop.ui.user

import android.app.Activity
import android.graphics.Color
import android.view.View
import androidx.fragment.app.Fragment
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.ui.adapter.MainFragmentAdapter
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.bar.UMengEventUtils
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import com.ralbetra.shop.R
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_trace.*

class TraceActivity : BaseIMActivity<UserPresenter>(), UserContract.IUserView {

    companion object {
        /**
         * Intent key for the starting tab; GOODS_TAB and SHOP_TAB are the tab positions it is
         * compared against.
         */
        const val EXTRA_TYPE = "type"
        const val GOODS_TAB = 0
        const val SHOP_TAB = 1
    }

    // Callback a page can register to learn when its editing mode turns on or off.
    interface OnEditClickListener {
        fun onEditChanged(isEditing: Boolean)
    }

    // With only two pages, an offscreen limit of 1 keeps both page fragments alive while the other
    // one is shown.
    private val pageLimit = 1
    // goodsTabIndex and shopTabIndex equal both the pager and tab positions; currentTab starts on
    // goods and changes only in onTabSelected.
    private var goodsTabIndex = 0
    private val shopTabIndex = 1
    var currentTab = goodsTabIndex

    // List order fixes pager positions: the goods fragment at 0, the shop fragment at 1.
    private val fragments =
        mutableListOf<Fragment>(GoodsVisitFragment(), ShopVisitFragment())

    // Flags are kept per page and survive tab switches, so returning to a page restores its mode.
    var goodsEditing = false
    var shopEditing = false

    // Both are nullable and only called when set; a toggle before a page registers changes the
    // flag without notifying anyone.
    var goodsEditListener: OnEditClickListener? = null
    var shopEditListener: OnEditClickListener? = null

    override fun registerPresenter(): Class<UserPresenter> {
        return UserPresenter::class.java
    }

    override fun initView() {
        super.initView()

        setStatusBarColor(Color.WHITE)
        common_bar.setTitle("")
        common_bar.setOnBackListener(object : NativeTitleBar.OnBackClickListener {
            override fun onBackClick(v: View) {
                // RESULT_OK is set before finish so the caller receives OK when leaving by the
                // back button.
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        common_bar.setRightText("")
        common_bar.setOnRightClick(object : NativeTitleBar.OnRightClickListener {
            override fun onRightClick(v: View) {
                // Only the page named by currentTab toggles; e.g. on the shop tab with shopEditing
                // false, a tap sets it true, notifies shopEditListener with true and records the
                // click, while goodsEditing stays unchanged.
                when (currentTab) {
                    goodsTabIndex -> {
                        goodsEditing = !goodsEditing

                        goodsEditListener?.onEditChanged(goodsEditing)
                        if (goodsEditing) {
                            // The click is tracked only when entering editing mode, not when
                            // leaving it.
                            BuryPointUtils.trackClick(this@TraceActivity, "我的足迹/商品/编辑", "8855")
                            UMengEventUtils.sendEvent(this@TraceActivity, "")
                            common_bar.setRightText("")
                        } else {
                            common_bar.setRightText("")
                        }
                    }
                    shopTabIndex -> {
                        shopEditing = !shopEditing

                        shopEditListener?.onEditChanged(shopEditing)
                        if (shopEditing) {
                            BuryPointUtils.trackClick(this@TraceActivity, "我的足迹/店铺编辑", "8856")
                            UMengEventUtils.sendEvent(this@TraceActivity, "")
                            common_bar.setRightText("")
                        } else {
                            common_bar.setRightText("")
                        }
                    }
                }
            }
        })

        val adapter = MainFragmentAdapter(supportFragmentManager, fragments)
        visit_tab.addTab(visit_tab.newTab().setText(""))
        visit_tab.addTab(visit_tab.newTab().setText(""))
        vp_visit.adapter = adapter
        vp_visit.offscreenPageLimit = pageLimit

        visit_tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The page is chosen by comparing the tab's text: the matching branch shows pager
                // position 0 (goods), and any other tab shows position 1 (shop).
                if (tab?.text?.toString() == "") {
                    BuryPointUtils.trackClick(this@TraceActivity, "我的足迹/商品", "8853")
                    UMengEventUtils.sendEvent(this@TraceActivity, "")
                    // Passing false jumps to the page without a smooth-scroll animation.
                    vp_visit.setCurrentItem(goodsTabIndex, false)

                    // Re-sending the stored flag keeps the shown page in step with its remembered
                    // editing state.
                    goodsEditListener?.onEditChanged(goodsEditing)
                    if (goodsEditing) {
                        common_bar.setRightText("")
                    } else {
                        common_bar.setRightText("")
                    }
                    // From here on, the right button acts on the goods page.
                    currentTab = goodsTabIndex
                } else {
                    BuryPointUtils.trackClick(this@TraceActivity, "我的足迹/店铺", "8854")
                    UMengEventUtils.sendEvent(this@TraceActivity, "")
                    vp_visit.setCurrentItem(shopTabIndex, false)

                    shopEditListener?.onEditChanged(shopEditing)
                    if (shopEditing) {
                        common_bar.setRightText("")
                    } else {
                        common_bar.setRightText("")
                    }
                    // From here on, the right button acts on the shop page.
                    currentTab = shopTabIndex
                }
            }

        })

        // A missing extra reads as 0, which equals GOODS_TAB, so goods is the default; an extra of
        // 1, or any other non-zero value, selects the shop tab.
        if (intent.getIntExtra(EXTRA_TYPE, 0) == GOODS_TAB) {
            visit_tab.getTabAt(GOODS_TAB)?.select()
        } else {
            visit_tab.getTabAt(SHOP_TAB)?.select()
        }
    }

    // Start of the current visible period in milliseconds; set in onResume and read in onPause.
    private var resumeTime = 0L

    override fun onResume() {
        super.onResume()
        BuryPointUtils.trackPvUv(this, "", "8851")
        UMengEventUtils.sendEvent(this, "")
        resumeTime = System.currentTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        val c = System.currentTimeMillis()
        // Stay time is the pause time minus resumeTime in milliseconds; e.g. resumed at 10000 and
        // paused at 13500 gives "3500", sent to BuryPointUtils and as stayTime in the UMeng map.
        BuryPointUtils.trackStayTime(this, "", "8852", (c - resumeTime).toString())
        val map = HashMap<String, String>()
        map["stayTime"] = (c - resumeTime).toString()
        UMengEventUtils.sendEvent(this, "", map)
    }


    override fun showUserData(code: Int, data: Any?) {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_trace
    }

    override fun showMessage(code: Int, message: String?) {
    }
}
