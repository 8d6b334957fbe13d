/*
 * Binds coupon pickup records to the rows of a RecyclerView through the shared
 * CommonRecyclerAdapter. onCreateViewHolder inflates one row layout for each holder. The holder's
 * onBindViewHolder takes the item at the given position from the passed list and fills the coupon,
 * user and status views from its fields. Details and write-off taps go to the optional listener
 * field, while the coupon button opens a VR web page through SkipToVrWebUtil. The listener is read
 * when a tap happens, so it can be set before or after rows are bound.
 */
package com.ralbetra.park.business.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.CouponRecordItem
import com.ralbetra.park.business.utils.SkipToVrWebUtil
import com.ralbetra.park.business.utils.TextChangeUtils
import com.ralbetra.park.business.widget.SBCTextView
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.publicview.utils.DateUtils
import com.ralbetra.park.publicview.utils.GlideImageLoader

/**
 * 卡券管理
 */
class CouponRecordAdapter(context: Context, list: MutableList<CouponRecordItem>?) : CommonRecyclerAdapter<CouponRecordItem>(context, list) {
    /**
     * Optional callback for the details and write-off taps. When it is null those taps do nothing,
     * because each click calls it through a safe call.
     */
    var listener: OnCouponRecordListener? = null
    /**
     * Every row uses the same layout, so viewType is ignored. The non-null assertion on the base
     * class inflater throws if the inflater was never set.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<CouponRecordItem> {
        val itemView = mInflater!!.inflate(R.layout.business_item_coupon_record, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * Inner so that the bind code can reach the adapter's listener and context. Views are looked
     * up with findViewById on every bind instead of being cached.
     */
    inner class ViewHolder(itemView: View) : CommonRecyclerHolder<CouponRecordItem>(itemView) {

        /**
         * Each call rewrites the texts so that a recycled row shows the new item, except where a
         * branch below leaves a view unwritten.
         */
        override fun onBindViewHolder(position: Int, datas: ArrayList<CouponRecordItem>) {
            val couponRecordItem = datas[position]
            // Only couponType 1 and 2 fill the name, shop and button views; other types clear them. Type 1 shows shop and
            // mall, and type 2 shows goods and shop.
            if (couponRecordItem.couponType == 1) {
                itemView.findViewById<SBCTextView>(R.id.coupon_list_item_name_tv).setText("【店铺专享券】" + couponRecordItem.shopName)
                itemView.findViewById<TextView>(R.id.coupon_list_item_shop_name_tv).setText("[" + couponRecordItem.mallName + "]")
                itemView.findViewById<TextView>(R.id.coupon_list_item_btn_tv).setText("查看店铺")
            } else if (couponRecordItem.couponType == 2) {
                itemView.findViewById<SBCTextView>(R.id.coupon_list_item_name_tv).setText("【商品专享券】" + couponRecordItem.goodsName)
                itemView.findViewById<TextView>(R.id.coupon_list_item_shop_name_tv).setText(couponRecordItem.shopName)
                itemView.findViewById<TextView>(R.id.coupon_list_item_btn_tv).setText("查看商品")
            } else {
                itemView.findViewById<SBCTextView>(R.id.coupon_list_item_name_tv).setText("")
                itemView.findViewById<TextView>(R.id.coupon_list_item_shop_name_tv).setText("")
                itemView.findViewById<TextView>(R.id.coupon_list_item_btn_tv).setText("")
            }
            // The validity range is two formatted dates joined by a hyphen. A missing start or end
            // time is formatted as 0L instead of being left blank.
            itemView.findViewById<TextView>(R.id.coupon_list_item_time_tv).setText(DateUtils.formatDate(couponRecordItem.validStartTimeMill
                    ?: 0L) + "-" + DateUtils.formatDate(couponRecordItem.validEndTimeMill ?: 0L))
            // discountType chooses the amount wording. Type 1 is a fixed amount with a threshold,
            // type 2 is a discount value followed by 折 with the same threshold text, and type 3
            // shows the free-text customDiscount and customThreshold. Any other value writes
            // neither the money view nor the threshold view. Null numbers are passed to
            // changeNumber as 0.0, so a type 1 item with no usedAmount is formatted from 0.0.
            if (couponRecordItem.discountType == 1) {
                itemView.findViewById<TextView>(R.id.coupon_list_item_money_tv).setText(TextChangeUtils.couponSub("\uffe5" + TextChangeUtils.changeNumber((couponRecordItem.usedAmount
                        ?: 0.0))))
                itemView.findViewById<TextView>(R.id.coupon_list_item_need_tv).setText("满" + TextChangeUtils.changeNumber(couponRecordItem.thresholdAmount
                        ?: 0.0) + "元")
            } else if (couponRecordItem.discountType == 2) {
                itemView.findViewById<TextView>(R.id.coupon_list_item_money_tv).setText(TextChangeUtils.couponDiscount(TextChangeUtils.changeNumber((couponRecordItem.discount
                        ?: 0.0)) + "折"))
                itemView.findViewById<TextView>(R.id.coupon_list_item_need_tv).setText("满" + TextChangeUtils.changeNumber(couponRecordItem.thresholdAmount
                        ?: 0.0) + "元")
            } else if (couponRecordItem.discountType == 3) {
                itemView.findViewById<TextView>(R.id.coupon_list_item_money_tv).setText(TextChangeUtils.couponDefaultTxt((couponRecordItem.customDiscount
                        ?: "")))
                itemView.findViewById<TextView>(R.id.coupon_list_item_need_tv).setText(TextChangeUtils.couponDefaultTxt((couponRecordItem.customThreshold
                        ?: "")))
            }
            // A new loader is created on each bind. The avatar URL and its target view go to
            // loadCircle together with the business_my_head mipmap resource.
            val imageLoader = GlideImageLoader()
            imageLoader.loadCircle(mContext, couponRecordItem.userImg, itemView.findViewById<ImageView>(R.id.item_coupon_record_header_img_iv), R.mipmap.business_my_head)
            itemView.findViewById<TextView>(R.id.item_coupon_record_name_tv).setText(couponRecordItem.username)
            itemView.findViewById<TextView>(R.id.item_coupon_record_phone_tv).setText(couponRecordItem.userMobile)
            itemView.findViewById<TextView>(R.id.item_coupon_record_coupon_name_tv).setText(couponRecordItem.couponName)
            // takeTimeMill is shown on the record's time view. A null value falls back to 0L, as
            // the validity dates do.
            itemView.findViewById<TextView>(R.id.item_coupon_record_coupon_time_tv).setText(DateUtils.formatDate(couponRecordItem.takeTimeMill
                    ?: 0L))
            // writeOffStatus values 1 to 4 set the status label and its color. Only status 1 shows
            // the write-off button, and statuses 2, 3 and 4 hide it with GONE. Any other value
            // changes neither the label nor the button's visibility.
            if (couponRecordItem.writeOffStatus == 1) {
                itemView.findViewById<TextView>(R.id.item_coupon_record_status_tv).setText("未使用")
                itemView.findViewById<TextView>(R.id.item_coupon_record_status_tv).setTextColor(Color.parseColor("#355EE0"))
                itemView.findViewById<TextView>(R.id.item_coupon_record_he_xiao_tv).setVisibility(View.VISIBLE)
            } else if (couponRecordItem.writeOffStatus == 2) {
                itemView.findViewById<TextView>(R.id.item_coupon_record_status_tv).setText("已使用")
                itemView.findViewById<TextView>(R.id.item_coupon_record_status_tv).setTextColor(Color.parseColor("#666666"))
                itemView.findViewById<TextView>(R.id.item_coupon_record_he_xiao_tv).setVisibility(View.GONE)
            } else if (couponRecordItem.writeOffStatus == 3) {
                itemView.findViewById<TextView>(R.id.item_coupon_record_status_tv).setText("已冻结")
                itemView.findViewById<TextView>(R.id.item_coupon_record_status_tv).setTextColor(Color.parseColor("#999999"))
                itemView.findViewById<TextView>(R.id.item_coupon_record_he_xiao_tv).setVisibility(View.GONE)
            } else if (couponRecordItem.writeOffStatus == 4) {
                itemView.findViewById<TextView>(R.id.item_coupon_record_status_tv).setText("已过期")
                itemView.findViewById<TextView>(R.id.item_coupon_record_status_tv).setTextColor(Color.parseColor("#999999"))
                itemView.findViewById<TextView>(R.id.item_coupon_record_he_xiao_tv).setVisibility(View.GONE)
            }
            // position and couponRecordItem are captured when the row is bound. Rebinding replaces
            // these listeners, so a tap reports the item most recently bound to this row.
            itemView.findViewById<TextView>(R.id.item_coupon_record_details_tv).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener?.onDetails(position, couponRecordItem)
                }
            })
            itemView.findViewById<TextView>(R.id.item_coupon_record_he_xiao_tv).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener?.onWriteOff(position, couponRecordItem)
                }
            })
            // Type 1 coupons open the page with an empty second argument, while every other type
            // passes tagId converted to text. shopUniqueId and shopName fall back to empty
            // strings. The token state comes from BaseManager.hasToken() at the moment of the tap.
            itemView.findViewById<TextView>(R.id.coupon_list_item_btn_tv).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (couponRecordItem.couponType != 1) {
                        SkipToVrWebUtil.toVrWebPage(mContext!!, couponRecordItem.shopUniqueId ?: "", "" + couponRecordItem.tagId, "", BaseManager.hasToken(), couponRecordItem.shopName ?: "")
                    } else {
                        SkipToVrWebUtil.toVrWebPage(mContext!!, couponRecordItem.shopUniqueId ?: "", "", "", BaseManager.hasToken(), couponRecordItem.shopName ?: "")
                    }
                }
            })
        }
    }

    /**
     * Both callbacks receive the bound position and item. onWriteOff can only fire while the
     * write-off button is visible, which is for status 1 or for a row whose status value left the
     * button's earlier visibility in place.
     */
    interface OnCouponRecordListener {
        fun onDetails(position: Int, item: CouponRecordItem)
        fun onWriteOff(position: Int, item: CouponRecordItem)
    }
}
