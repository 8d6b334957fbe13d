/*
 * Shows a chat screen by placing a RongMessageFragment into the layout's empty_view container.
 * When the launching intent carries "shopName", the fragment is shown at once. Otherwise the
 * presenter first fetches goods info or shop detail, and onSuccess stores the result before
 * showing the fragment. The fetched beans and the intent extras are how data reaches the fragment.
 */
package com.ralbetra.park.business.ui.chat

import android.content.Intent
import android.view.View
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.GoodsBean
import com.ralbetra.park.business.data.bean.ShopDetailBean
import com.ralbetra.park.business.ui.fragment.RongMessageFragment
import com.ralbetra.park.business.utils.CommonUtils
import com.ralbetra.park.foundation.ui.base.BaseMvpActivity
import com.ralbetra.park.foundation.util.ParamsBuilder
import com.ralbetra.park.foundation.util.bar.StatusBarUtil2
import kotlinx.android.synthetic.main.business_rong_activity_message.*

class RongMessageActivity : BaseMvpActivity<ChatPersenter>(), ChatContract.IChatView {

    private var mGoodsBean: GoodsBean? = null
    private var mShopBean: ShopDetailBean? = null
    companion object {
        /**
         * onSuccess uses these tags to tell the two requests apart, so each presenter call must
         * pass its matching tag.
         */
        const val REQUEST_GOODS_INFO = 1001
        const val REQUEST_SHOP_INFO = 1002
    }

    override fun getLayoutId(): Int = R.layout.business_rong_activity_message

    override fun initView() {
        super.initView()

        StatusBarUtil2.setRootViewFitsSystemWindows(this, false)
        if (!StatusBarUtil2.setStatusBarDarkTheme(this, false)) {
            StatusBarUtil2.setTranslucentStatus(this)
        } else {
            StatusBarUtil2.setTranslucentStatus(this)
        }
        // With "shopName" present no request is made, so both beans stay null when the fragment is
        // built.
        if (intent.hasExtra("shopName")) {
            chat(intent)
        } else {
            if (intent.hasExtra("labelId")) {
                val goodsId = intent.getStringExtra("labelId")
                presenter.getGoodsInfo(REQUEST_GOODS_INFO, goodsId.toInt(), false)
            } else {
                // The shop lookup sends the current coordinates from CommonUtils together with
                // shopUniqueId as a JSON object.
                val params =
                    ParamsBuilder.create().addNumber("latitude", CommonUtils.lat).addNumber("longitude", CommonUtils.lon)
                        .addString("shopUniqueId", intent.getStringExtra("shopUniqueId")).toJsonObject()
                presenter.getShopDetailInfo(REQUEST_SHOP_INFO, params, true)
            }
        }

        tv_cancle.setOnClickListener {
            finish()
        }

        tv_cancle.visibility = View.VISIBLE

    }

    override fun registerPresenter(): Class<ChatPersenter> = ChatPersenter::class.java
    override fun onSuccess(tag: Int, data: Any?) {
        when (tag) {
            REQUEST_GOODS_INFO -> {
                // The cast relies on the presenter returning a GoodsBean for this tag.
                this.mGoodsBean = data as GoodsBean
                chat(intent)
            }
            REQUEST_SHOP_INFO -> {
                this.mShopBean = data as ShopDetailBean
                chat(intent)
            }
        }

    }

    private var mMsgFrament: RongMessageFragment? = null
    // Each call builds a new fragment and replaces whatever empty_view holds.
    private fun chat(intent: Intent) {
        mMsgFrament = RongMessageFragment()
        mMsgFrament?.setGoodsBean(mGoodsBean)
        mMsgFrament?.setShopBean(mShopBean)
        // The "sendGoods" extra is added before the extras are copied into the fragment's
        // arguments, so the fragment receives it.
        intent?.putExtra("sendGoods", "sendGoods")
        mMsgFrament?.arguments = intent?.extras
        // commitAllowingStateLoss commits even after the activity's state is saved, instead of
        // throwing.
        supportFragmentManager.beginTransaction().replace(R.id.empty_view, mMsgFrament!!).commitAllowingStateLoss()
    }


    override fun showError(tag: Int, msg: String?) {
    }
}
