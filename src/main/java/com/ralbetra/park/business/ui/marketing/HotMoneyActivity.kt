/*
 * Shows one shop's hot-product settings, reading the shop id, a maximum count and a permission
 * flag from the launching intent. With the flag set, it fills a tabbed pager with a hot-goods list
 * and an other-goods list. Without it, it shows a panel whose button asks HotMoneyPresenter to
 * submit a permission request. Of the presenter's callbacks, this class acts only on request
 * success and error messages.
 */
package com.ralbetra.park.business.ui.marketing

import android.view.View
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.HotMoneyItem
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.ui.adapter.VPFragmentAdapter
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.business_activity_hot_money.*

/**
 * describe: 爆款产品
 */
class HotMoneyActivity : BaseIMActivity<HotMoneyPresenter>(), HotMoneyContract.IHotMoneyView {

    // Both fragments are created only when the permission flag is true, and refreshData reads
    // both.
    private lateinit var hotGoodsFragment: HotGoodsFragment
    private lateinit var otherGoodsFragment: OtherGoodsFragment
    private var shopId = ""
    // Maximum number of hot products, 0 when the extra is absent; readable from outside but set
    // only from the intent.
    var maxNum = 0
        private set

    override fun getLayoutId(): Int {
        return R.layout.business_activity_hot_money
    }

    override fun registerPresenter(): Class<HotMoneyPresenter> {
        return HotMoneyPresenter::class.java
    }

    override fun initView() {
        super.initView()
        setMiuiStatusBar()
        common_bar.setTitle("爆款设置")
        common_bar.setOnBackListener(object : NativeTitleBar.OnBackClickListener {
            override fun onBackClick(v: View) {
                finish()
            }

        })

        // Extras use the companion keys, which MarketingActivity fills before starting this
        // screen.
        shopId = intent.getStringExtra(HOT_MONEY_SHOP_ID_KEY)
        maxNum = intent.getIntExtra(HOT_MONEY_MAX_NUM, 0)
        val isHad = intent.getBooleanExtra(HOT_MONEY_PERMISSION_KEY, false)

        // Exactly one panel is visible: the list when permission is held, the application panel
        // otherwise.
        if (isHad) {
            hotMoneyListLL.visibility = View.VISIBLE
            hotMoneyNoGetLL.visibility = View.GONE
            hotGoodsFragment = HotGoodsFragment()
            otherGoodsFragment = OtherGoodsFragment()
            val adapter = VPFragmentAdapter(supportFragmentManager)
            adapter.addFragment(hotGoodsFragment, "爆款商品")
            adapter.addFragment(otherGoodsFragment, "其他商品")
            hotMoneyVP.adapter = adapter
            // Tabs take their titles from the adapter, in the order the fragments were added.
            hotMoneyTL.setupWithViewPager(hotMoneyVP)
        } else {
            hotMoneyListLL.visibility = View.GONE
            hotMoneyNoGetLL.visibility = View.VISIBLE
        }
    }

    // Only the apply button reacts, sending the stored shop id to the presenter.
    fun onHotMoneyClick(v: View) {
        when (v.id) {
            R.id.hotMoneyBtn -> {
                presenter.applyHotMoneyPermission(shopId)
            }
        }
    }

    fun refreshData() {
        hotGoodsFragment.loadData()
        otherGoodsFragment.loadData()
    }

    override fun applyHotMoneyPermissionSuccess() {
        ToastUtil.showSuccessToast("提交申请成功", this)
        finish()
    }

    override fun showErrorView(msg: String?) {
        ToastUtil.showSuccessToast(msg, this)
    }

    // An empty object means list requests made through this view carry no filter fields.
    override fun getParameter(): JsonObject {
        return JsonObject()
    }

    override fun getShopId(): String {
        return shopId
    }

    override fun hideEmptyView() {
    }

    override fun refreshAndLoadComplete() {
    }

    override fun setCanLoadMore(canLoad: Boolean) {
    }

    override fun setData(dataList: List<HotMoneyItem>) {
    }

    override fun showChangeHotMoney() {
    }

    override fun showEmptyView() {
    }

    override fun showErrorView() {
    }

    override fun showNoNetView() {
    }

    companion object {
        const val HOT_MONEY_SHOP_ID_KEY = "hotMoneyShopId"
        const val HOT_MONEY_PERMISSION_KEY = "hotMoneyPermission"
        const val HOT_MONEY_MAX_NUM = "hotMoneyMaxNum"
    }

}
