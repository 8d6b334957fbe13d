/*
 * Binds expired or used coupon records into list rows, one row per CouponListItem.
 * onCreateViewHolder inflates the history row layout, and the inner ViewHolder fills that row from
 * the item at the bound position. It reads the adapter's type to pick the status image. couponType
 * sets the title and shop texts, the two timestamps set the validity span, and discountType sets
 * the amount and threshold texts. Tapping a row opens CouponDetailsActivity with that item.
 */
package com.ralbetra.park.business.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.CouponListItem
import com.ralbetra.park.business.ui.coupon.CouponDetailsActivity
import com.ralbetra.park.business.utils.TextChangeUtils
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.park.publicview.utils.DateUtils

/**
 * @des 历史优惠券列表（已过期/已使用）
 */
class CouponHistoryAdapter(context: Context, list: MutableList<CouponListItem>?, type: Int) : CommonRecyclerAdapter<CouponListItem>(context, list) {


    /**
     * Set once from the constructor argument in init and fixed for the adapter's life; the default
     * 1 equals COUPON_HISTORY_OUT_TIME.
     */
    private var type: Int = 1

    init {
        this.type = type;
    }

    companion object {
        /**
         * Values for type. Only COUPON_HISTORY_USED changes the binding, by swapping the status
         * icon; for any other value the layout's own image stays.
         */
        const val COUPON_HISTORY_OUT_TIME = 0x1
        const val COUPON_HISTORY_USED = 0x2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<CouponListItem> {
        // Inflates against parent for its layout params but does not attach, because RecyclerView
        // adds the view itself; mInflater!! throws if the base adapter holds null.
        val view = mInflater!!.inflate(R.layout.business_item_coupon_history, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : CommonRecyclerHolder<CouponListItem>(itemView) {
        override fun onBindViewHolder(position: Int, datas: ArrayList<CouponListItem>) {
            val item = datas[position]
            if (type == COUPON_HISTORY_USED) {
                itemView.findViewById<ImageView>(R.id.coupon_list_item_status_iv).setImageResource(R.mipmap.business_coupon_usered)
            }
            when {
                // A null couponType, or any value other than 1 or 2, clears the name and shop
                // texts.
                item.couponType == null || item.couponType!! !in 1..2 -> {
                    itemView.findViewById<TextView>(R.id.coupon_list_item_name_tv).text = ""
                    itemView.findViewById<TextView>(R.id.coupon_list_item_shop_name_tv).text = ""
                }
                item.couponType!! == 1 -> {
                    itemView.findViewById<TextView>(R.id.coupon_list_item_name_tv).text = "【店铺专享券】${item.shopName}"
                    itemView.findViewById<TextView>(R.id.coupon_list_item_shop_name_tv).text = "[${item.mallName}]"
                }
                item.couponType!! == 2 -> {
                    itemView.findViewById<TextView>(R.id.coupon_list_item_name_tv).text = "【商品专享券】${item.goodsName}"
                    itemView.findViewById<TextView>(R.id.coupon_list_item_shop_name_tv).text = item.shopName
                }
            }
            // Null timestamps fall back to 0L before formatting, so a missing bound still prints a
            // date; the two dates are joined by a hyphen.
            itemView.findViewById<TextView>(R.id.coupon_list_item_time_tv).text = "${DateUtils.formatDate(item.validStartTimeMill
                    ?: 0L)}-${DateUtils.formatDate(item.validEndTimeMill ?: 0L)}"

            when {
                // A null discountType, like any value outside 1 to 3, sets neither the money nor
                // the threshold text, so the view keeps what it already showed.
                item.discountType == null -> {
                }
                // Type 1 shows ￥ plus the formatted usedAmount, styled by couponSub, and the
                // threshold as 满 amount 元; missing amounts format as 0.
                item.discountType == 1 -> {
                    itemView.findViewById<TextView>(R.id.coupon_list_item_money_tv).text = TextChangeUtils.couponSub("￥${TextChangeUtils.changeNumber(item.usedAmount
                            ?: 0.0)}")
                    itemView.findViewById<TextView>(R.id.coupon_list_item_need_tv).text = "满${TextChangeUtils.changeNumber(item.thresholdAmount
                            ?: 0.00)}元"
                }
                item.discountType == 2 -> {
                    // Type 2 shows the formatted discount followed by 折, styled by couponDiscount,
                    // with the same threshold text as type 1.
                    itemView.findViewById<TextView>(R.id.coupon_list_item_money_tv).text = TextChangeUtils.couponDiscount("${TextChangeUtils.changeNumber(item.discount
                            ?: 0.0)}折")
                    itemView.findViewById<TextView>(R.id.coupon_list_item_need_tv).text = "满${TextChangeUtils.changeNumber(item.thresholdAmount
                            ?: 0.00)}元"
                }
                item.discountType == 3 -> {
                    // Type 3 shows the free-text customDiscount and customThreshold; a null value
                    // becomes an empty string before couponDefaultTxt.
                    itemView.findViewById<TextView>(R.id.coupon_list_item_money_tv).text = TextChangeUtils.couponDefaultTxt(item.customDiscount
                            ?: "")
                    itemView.findViewById<TextView>(R.id.coupon_list_item_need_tv).text = TextChangeUtils.couponDefaultTxt(item.customThreshold
                            ?: "")
                }
            }
            itemView.setOnClickListener {
                // A missing couponType is sent as 1 and a missing couponId as -1, and the whole
                // item is passed along.
                CouponDetailsActivity.startCouponDetailsActivity(mContext!!, item.couponType
                        ?: 1, item.couponId ?: -1, item)
            }
        }

    }
}
