/*
 * Hosts the coupon history screen, with a title bar whose back button finishes the activity. Below
 * it is a tabbed pager holding two CouponHistoryFragment instances, one per history type. The
 * activity implements the history view contract with empty bodies, so list loading, paging and
 * status display are done inside the fragments. Its getParameter returns an empty JSON object.
 */
package com.ralbetra.park.business.ui.coupon

import android.view.View
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.CouponListItem
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.ui.adapter.VPFragmentAdapter
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.business_activity_coupon_history.*

/**
 * 优惠券历史记录
 */
class CouponHistoryActivity : BaseIMActivity<CouponHistoryPresenter>(),
        CouponHistoryContract.ICouponHistoryView {
    // Both fragments are assigned in initView; being lateinit, reading them earlier throws.
    private lateinit var fragmentOutTime: CouponHistoryFragment
    private lateinit var fragmentUsed: CouponHistoryFragment
    override fun getLayoutId(): Int {
        return R.layout.business_activity_coupon_history
    }

    override fun initView() {
        super.initView()
        setMiuiStatusBar()
        common_bar.setTitle("优惠券历史记录")
        common_bar.setOnBackListener(object : NativeTitleBar.OnBackClickListener {
            override fun onBackClick(v: View) {
                finish()
            }
        })

        //tabLayout title 为 已过期 和 已使用 ，两个fragment , 布局相同 ，根据 type 区分  1为已过期 ,2为已使用
        fragmentOutTime = CouponHistoryFragment.newInstance(1)
        fragmentUsed = CouponHistoryFragment.newInstance(2)

        val adapter = VPFragmentAdapter(supportFragmentManager)
        adapter.addFragment(fragmentOutTime, "已过期")
        adapter.addFragment(fragmentUsed, "已使用")
        hotMoneyVP.adapter = adapter
        // setupWithViewPager builds the tabs from the pager's adapter, so it has to run after the
        // adapter is set.
        hotMoneyTL.setupWithViewPager(hotMoneyVP)

    }


    // These contract callbacks are left empty here because each CouponHistoryFragment tab
    // implements its own.
    override fun setData(dataList: MutableList<CouponListItem>) {
    }

    override fun showEmptyView() {
    }

    override fun hideEmptyView() {
    }

    override fun getParameter(): JsonObject {
        return JsonObject()
    }

    override fun showErrorView(msg: String?) {
    }

    override fun showNoNetView() {
    }

    override fun showErrorView() {
    }

    override fun refreshAndLoadComplete() {

    }

    override fun setCanLoadMore(canLoad: Boolean) {
    }

    override fun registerPresenter(): Class<CouponHistoryPresenter> {
        return CouponHistoryPresenter::class.java
    }
}
