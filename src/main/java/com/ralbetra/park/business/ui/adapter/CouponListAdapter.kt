/*
 * Binds usable coupons into list rows, each with a title, shop text, validity span, amount,
 * threshold and an action button. onCreateViewHolder inflates the list row layout, and the inner
 * ViewHolder fills that row from the item at the bound position. couponType sets the title prefix
 * and the button label, and discountType sets how the amount and threshold read. The button opens
 * a VR web page for the coupon's shop through SkipToVrWebUtil. A tap anywhere else on the row
 * opens CouponDetailsActivity.
 */
package com.ralbetra.park.business.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.CouponListItem
import com.ralbetra.park.business.ui.coupon.CouponDetailsActivity
import com.ralbetra.park.business.utils.SkipToVrWebUtil
import com.ralbetra.park.business.utils.TextChangeUtils
import com.ralbetra.park.business.widget.SBCTextView
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.publicview.utils.DateUtils

/**
 * @des 优惠券列表
 */
class CouponListAdapter(context: Context, list: MutableList<CouponListItem>?) : CommonRecyclerAdapter<CouponListItem>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<CouponListItem> {
        // Inflated without attaching, because RecyclerView adds the row itself; mInflater!! throws
        // if the base adapter holds null.
        val view = mInflater!!.inflate(R.layout.business_item_coupon_list, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : CommonRecyclerHolder<CouponListItem>(itemView) {
        override fun onBindViewHolder(position: Int, datas: ArrayList<CouponListItem>) {
            val item = datas[position]
            // Only types 1 and 2 set the title, shop text and button label. A null or other value
            // clears them.
            when {
                item.couponType == null || item.couponType!! !in 1..2 -> {
                    itemView.findViewById<SBCTextView>(R.id.coupon_list_item_name_tv).text = ""
                    itemView.findViewById<TextView>(R.id.coupon_list_item_shop_name_tv).text = ""
                    itemView.findViewById<TextView>(R.id.coupon_list_item_btn_tv).text = ""
                }
                item.couponType!! == 1 -> {
                    itemView.findViewById<SBCTextView>(R.id.coupon_list_item_name_tv).text = "【店铺专享券】${item.shopName}"
                    itemView.findViewById<TextView>(R.id.coupon_list_item_shop_name_tv).text = "[${item.mallName}]"
                    itemView.findViewById<TextView>(R.id.coupon_list_item_btn_tv).text = "查看店铺"
                }
                item.couponType!! == 2 -> {
                    itemView.findViewById<SBCTextView>(R.id.coupon_list_item_name_tv).text = "【商品专享券】${item.goodsName}"
                    itemView.findViewById<TextView>(R.id.coupon_list_item_shop_name_tv).text = item.shopName
                    itemView.findViewById<TextView>(R.id.coupon_list_item_btn_tv).text = "查看商品"
                }
            }
            // Missing start or end times fall back to 0L before DateUtils.formatDate, and the two
            // dates are joined by a hyphen.
            itemView.findViewById<TextView>(R.id.coupon_list_item_time_tv).text = "${DateUtils.formatDate(item.validStartTimeMill
                    ?: 0L)}-${DateUtils.formatDate(item.validEndTimeMill ?: 0L)}"

            when {
                // A null discountType leaves the money and threshold texts as the view already had
                // them. The !! in the later branches cannot throw, because null is caught here.
                item.discountType == null -> {

                }

                // Amount-off coupon: ￥ plus the formatted usedAmount, styled by couponSub, with a
                // threshold of 满 plus amount plus 元; missing amounts show as 0.
                item.discountType!! == 1 -> {
                    itemView.findViewById<TextView>(R.id.coupon_list_item_money_tv).text = TextChangeUtils.couponSub("￥${TextChangeUtils.changeNumber(item.usedAmount
                            ?: 0.0)}")
                    itemView.findViewById<TextView>(R.id.coupon_list_item_need_tv).text = "满${TextChangeUtils.changeNumber(item.thresholdAmount
                            ?: 0.00)}元"
                }
                // Discount-rate coupon: the formatted discount followed by 折, styled by
                // couponDiscount; the threshold reads as in type 1.
                item.discountType!! == 2 -> {
                    itemView.findViewById<TextView>(R.id.coupon_list_item_money_tv).text = TextChangeUtils.couponDiscount("${TextChangeUtils.changeNumber(item.discount
                            ?: 0.0)}折")
                    itemView.findViewById<TextView>(R.id.coupon_list_item_need_tv).text = "满${TextChangeUtils.changeNumber(item.thresholdAmount
                            ?: 0.00)}元"
                }
                // Custom coupon: free-text customDiscount and customThreshold, each empty when
                // null.
                item.discountType!! == 3 -> {
                    itemView.findViewById<TextView>(R.id.coupon_list_item_money_tv).text = TextChangeUtils.couponDefaultTxt(item.customDiscount
                            ?: "")
                    itemView.findViewById<TextView>(R.id.coupon_list_item_need_tv).text = TextChangeUtils.couponDefaultTxt(item.customThreshold
                            ?: "")
                }
            }

            // The button has its own listener, so a tap on it goes to the web page and not to the
            // row listener below.
            itemView.findViewById<TextView>(R.id.coupon_list_item_btn_tv).setOnClickListener {
                // Any couponType other than 1, null included, passes the tagId as text, and "" +
                // item.tagId turns a null tagId into the string null. Type 1 sends an empty tag
                // instead.
                if (item.couponType == null || item.couponType!! != 1) {
                    // Both calls pass shopUniqueId and shopName, each empty when null, along with
                    // the current BaseManager.hasToken() result.
                    SkipToVrWebUtil.toVrWebPage(mContext!!, item.shopUniqueId
                            ?: "", "" + item.tagId, "", BaseManager.hasToken(), item.shopName
                            ?: "")
                } else {
                    SkipToVrWebUtil.toVrWebPage(mContext!!, item.shopUniqueId
                            ?: "", "", "", BaseManager.hasToken(), item.shopName
                            ?: "")
                }
            }

            itemView.setOnClickListener {
                // Falls back to type 1 and id -1 when the item lacks them, and hands over the
                // whole item.
                CouponDetailsActivity.startCouponDetailsActivity(mContext!!, item.couponType
                        ?: 1, item.couponId ?: -1, item)
            }
        }

    }
}
