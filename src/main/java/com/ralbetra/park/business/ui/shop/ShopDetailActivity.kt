/*
 * Hosts a VRShopFragment in shop_layout under a title bar whose back button finishes the activity.
 * ShopPresenter is registered as the presenter. Both view callbacks are empty, so results
 * delivered to this activity have no effect on it.
 */
package com.ralbetra.park.business.ui.shop

import android.view.View

import com.ralbetra.park.business.R
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.ui.fragment.VRShopFragment
import com.ralbetra.park.foundation.wedget.NativeTitleBar

class ShopDetailActivity : BaseIMActivity<ShopContract.IShopPresenter>(), ShopContract.IShopView {

    override fun getLayoutId(): Int {
        return R.layout.business_shop_detail_activity
    }

    override fun registerPresenter(): Class<ShopPresenter> {
        return ShopPresenter::class.java
    }

    override fun initView() {
        super.initView()
        setMiuiStatusBar()
        initTitle()
        val shopFragment = VRShopFragment()
        // replace swaps out any fragment already in shop_layout instead of stacking one.
        // commitAllowingStateLoss lets the commit go through even after the state has been saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.shop_layout, shopFragment).commitAllowingStateLoss()
    }

    private fun initTitle() {
        val navigationBar = findViewById<NativeTitleBar>(R.id.common_bar)
        navigationBar.setOnBackListener(object : NativeTitleBar.OnBackClickListener {
            override fun onBackClick(v: View) {
                finish()
            }
        })
    }

    /**
     * Left empty; neither a success nor an error from the presenter changes this screen.
     */
    override fun onSuccess(tag: Int, data: Any?) {
    }

    override fun showError(tag: Int, msg: String?) {
    }
}
