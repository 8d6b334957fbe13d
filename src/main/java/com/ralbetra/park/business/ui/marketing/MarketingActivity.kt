/*
 * Shows one shop's marketing entry screen and asks MarketingPresenter for its hot-product status
 * on every resume. The reply sets the permitted maximum and the permission flag, and fills in the
 * shown count of configured products. Tapping the hot-product row then either opens
 * HotMoneyActivity with these values or, without permission, opens an application web page.
 */
package com.ralbetra.park.business.ui.marketing

import android.content.Intent
import android.view.View
import com.ralbetra.park.business.R
import com.ralbetra.park.business.constant.BusinessConstant
import com.ralbetra.park.business.data.bean.HotMoneyStatus
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.utils.SkipToVrWebUtil
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import kotlinx.android.synthetic.main.business_activity_marketing.*

/**
 * describe: 营销推广
 */
class MarketingActivity : BaseIMActivity<MarketingPresenter>(), MarketingContract.IMarketingView {

    // Until the first reply arrives there is no permission and the maximum is 0, so an early tap
    // opens the web page.
    private var shopId: String = ""
    private var maxNum = 0
    private var hotGoodsPermFlag = false

    override fun getLayoutId(): Int {
        return R.layout.business_activity_marketing
    }

    override fun registerPresenter(): Class<MarketingPresenter> {
        return MarketingPresenter::class.java
    }

    override fun initView() {
        super.initView()
        setMiuiStatusBar()
        common_bar.setTitle("营销推广")
        common_bar.setOnBackListener(object : NativeTitleBar.OnBackClickListener {
            override fun onBackClick(v: View) {
                finish()
            }

        })

        shopId = intent.getStringExtra(SHOP_ID_KEY)
    }

    // Refetching on each resume keeps the count and flag current after returning from the screens
    // opened here.
    override fun onResume() {
        super.onResume()
        presenter.getHotMoneyNum(shopId)
    }


    fun onMarketingClick(v: View) {
        when (v.id) {
            R.id.marketingHotRL -> {
                if (hotGoodsPermFlag) {
                    val intent = Intent(this, HotMoneyActivity::class.java)
                    intent.putExtra(HotMoneyActivity.HOT_MONEY_SHOP_ID_KEY, shopId)
                    intent.putExtra(HotMoneyActivity.HOT_MONEY_PERMISSION_KEY, hotGoodsPermFlag)
                    intent.putExtra(HotMoneyActivity.HOT_MONEY_MAX_NUM, maxNum)
                    startActivity(intent)
                } else {
                    // The path is built from the base URL, the shop id and the current token, in
                    // that order.
                    SkipToVrWebUtil.toWeb(this, BusinessConstant.ConfigUrl.BASE_URL + "/b/#/mobile/store-apply-use/" + "hotGoods/" + shopId + "/" + BaseManager.token, "爆款设置")
                }
            }
        }
    }

    override fun setHotMoneyStatus(data: HotMoneyStatus) {
        // Missing fields fall back to 0 and false.
        maxNum = data.hotGoodsMaxNum ?: 0
        hotGoodsPermFlag = data.hotGoodsPermFlag ?: false
        marketingHotMsgTV.text = "已设置${data.hotGoodsNum}个商品"
    }

    override fun showErrorView(msg: String?) {
        ToastUtil.showSuccessToast(msg, this)
    }

    companion object {
        const val SHOP_ID_KEY = "shopId"
    }
}
