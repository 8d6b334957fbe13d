/*
 * Lists browsed shops, each with a logo, shop and mall names, and three counts taken from
 * browseUserCount, browseCount and imCount. Each row is inflated by onCreateViewHolder and filled
 * by the holder from the bean at its position. Tapping a row opens ShopDetailActivity for that
 * shop. The isSingleShop flag is set from outside and kept in the adapter.
 */
package com.ralbetra.park.business.ui.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.ShopBrowseDetailBean
import com.ralbetra.park.business.ui.shop.ShopDetailActivity
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.park.publicview.utils.GlideImageLoader

class ShopBrowseAdapter(context: Context, list: List<ShopBrowseDetailBean>?) : CommonRecyclerAdapter<ShopBrowseDetailBean>(context, list) {
    /**
     * Stays false until isSingleShop is called.
     */
    private var isSingleShop = false
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<ShopBrowseDetailBean> {
        val view = mInflater!!.inflate(R.layout.business_item_shop_browse, parent, false)
        return ViewHolder(view)
    }

    fun isSingleShop(isSingle: Boolean) {
        isSingleShop = isSingle
    }

    inner class ViewHolder(itemView: View) : CommonRecyclerHolder<ShopBrowseDetailBean>(itemView) {
        override fun onBindViewHolder(position: Int, datas: ArrayList<ShopBrowseDetailBean>) {
            val shop = datas[position]
            // The logo is drawn as a circle, with the default shop logo shown while loading or on
            // failure.
            GlideImageLoader().loadCircle(mContext, shop.logo, itemView.findViewById(R.id.iv_head), R.mipmap.home_shop_default_logo_new)

            val tvShopName = itemView.findViewById<TextView>(R.id.tv_shop_name)
            tvShopName!!.text = shop.shopName

            val tvMallName = itemView.findViewById<TextView>(R.id.tv_mall_name)
            tvMallName!!.text = shop.mallName

            val tvMonthBrowseCount = itemView.findViewById<TextView>(R.id.tv_month_browse_count)
            // Concatenating with an empty string turns the count into text; passing a bare Int to
            // setText would instead be read as a string resource ID.
            tvMonthBrowseCount!!.text = "" + shop.browseUserCount

            val tvMonthSeeCount = itemView.findViewById<TextView>(R.id.tv_month_see_count)
            tvMonthSeeCount!!.text = "" + shop.browseCount

            val tvMonthAskCount = itemView.findViewById<TextView>(R.id.tv_month_ask_count)
            tvMonthAskCount!!.text = "" + shop.imCount


            // Passes the shop's unique id under the "shopUniqueId" key. The cast requires the
            // adapter to be created with an Activity context, otherwise the tap throws
            // ClassCastException.
            itemView.setOnClickListener {
                val intent = Intent(mContext, ShopDetailActivity::class.java)
                intent.putExtra("shopUniqueId", shop.shopUniqueId)
                (mContext as Activity).startActivity(intent)
            }


        }


    }

}
