/*
 * Shows coupon records as rows of a RecyclerView and turns taps on those rows into coupon actions.
 * The adapter inflates one row layout. ViewHolder copies each CouponManagerItem's fields into it
 * and sets the label, colours and visibility of up to four action buttons from couponStatus.
 * Delete, edit, detail and status-change taps go to OnCouponManagerListener. The share tap sends a
 * mini program share through WXUtils and logs a tracking click, the coupon's shop or goods button
 * opens a page through SkipToVrWebUtil, and the up and down buttons call the hosting
 * CouponManagerActivity directly. The host must assign listener; while it is null, those
 * listener-bound taps do nothing.
 */
package com.ralbetra.park.business.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.CouponManagerItem
import com.ralbetra.park.business.ui.coupon.CouponManagerActivity
import com.ralbetra.park.business.utils.BitmapUtils
import com.ralbetra.park.business.utils.SkipToVrWebUtil
import com.ralbetra.park.business.utils.TextChangeUtils
import com.ralbetra.park.business.widget.SBCTextView
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.TextHandleUtils
import com.ralbetra.park.publicview.utils.DateUtils
import com.ralbetra.park.tools.WXUtils

/**
 * Adapter over CouponManagerItem rows, built on CommonRecyclerAdapter, which supplies mInflater
 * and mContext.
 */
class CouponManagerAdapter(context: Context, list: MutableList<CouponManagerItem>?) : CommonRecyclerAdapter<CouponManagerItem>(context, list) {
    /**
     * Read with safe calls in every click handler, so leaving it null disables delete, edit,
     * details and status-change taps without throwing.
     */
    var listener: OnCouponManagerListener? = null
    /**
     * Every row uses the same layout, so viewType is ignored; mInflater is asserted non-null here
     * and would throw if the base adapter had not set it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<CouponManagerItem> {
        val view = mInflater!!.inflate(R.layout.business_item_coupon_manager, parent, false)
        return ViewHolder(view)
    }

    /**
     * Inner so its click handlers can reach listener and mContext of the enclosing adapter.
     */
    inner class ViewHolder(itemView: View) : CommonRecyclerHolder<CouponManagerItem>(itemView) {
        /**
         * Holders are reused, so every bind rewrites the texts and reattaches all click listeners;
         * each lambda captures the item and position of this bind.
         */
        override fun onBindViewHolder(position: Int, datas: ArrayList<CouponManagerItem>) {
            val item = datas[position]
            //店铺 1 商品 2
            when (item.couponType) {
                // Shop coupon: the title gets the shop name and the second line the mall name in
                // square brackets; a null mallName is concatenated as the text "null", giving
                // "[null]".
                1 -> {
                    itemView.findViewById<SBCTextView>(R.id.coupon_list_item_name_tv).text = "【店铺专享券】" + item.shopName
                    itemView.findViewById<TextView>(R.id.coupon_list_item_shop_name_tv).text = "[" + item.mallName + "]"
                    itemView.findViewById<TextView>(R.id.coupon_list_item_btn_tv).text = "查看店铺"
                }
                // Goods coupon: the title gets the goods name and the second line the plain shop
                // name.
                2 -> {
                    itemView.findViewById<SBCTextView>(R.id.coupon_list_item_name_tv).text = "【商品专享券】" + item.goodsName
                    itemView.findViewById<TextView>(R.id.coupon_list_item_shop_name_tv).text = item.shopName
                    itemView.findViewById<TextView>(R.id.coupon_list_item_btn_tv).text = "查看商品"
                }
                else -> {
                    // Any other type blanks all three texts, so a reused row does not keep the
                    // previous coupon's labels.
                    itemView.findViewById<SBCTextView>(R.id.coupon_list_item_name_tv).text = ""
                    itemView.findViewById<TextView>(R.id.coupon_list_item_shop_name_tv).text = ""
                    itemView.findViewById<TextView>(R.id.coupon_list_item_btn_tv).text = ""
                }
            }
            // Start and end times are joined by a hyphen; a null time is formatted as 0, so a
            // coupon without dates still shows two formatted values.
            itemView.findViewById<TextView>(R.id.coupon_list_item_time_tv).text = "${DateUtils.formatDate(item.validStartTimeMill
                    ?: 0L)}-${DateUtils.formatDate(item.validEndTimeMill
                    ?: 0L)}"
            when (item.discountType) {
                // Amount-off branch: usedAmount gets a "￥" prefix before couponSub styles it, and
                // the threshold reads "满X元"; a null amount is shown as changeNumber(0.0).
                1 -> {
                    itemView.findViewById<TextView>(R.id.coupon_list_item_money_tv).text = TextChangeUtils.couponSub("￥${TextChangeUtils.changeNumber(item.usedAmount
                            ?: 0.0)}")
                    itemView.findViewById<TextView>(R.id.coupon_list_item_need_tv).text = "满${TextChangeUtils.changeNumber(item.thresholdAmount
                            ?: 0.0)}元"
                }
                // Discount-rate branch: the discount value is followed by "折" and styled by
                // couponDiscount, with the same threshold line as branch 1.
                2 -> {
                    itemView.findViewById<TextView>(R.id.coupon_list_item_money_tv).text = TextChangeUtils.couponDiscount("${TextChangeUtils.changeNumber(item.discount
                            ?: 0.0)}折")
                    itemView.findViewById<TextView>(R.id.coupon_list_item_need_tv).text = "满${TextChangeUtils.changeNumber(item.thresholdAmount
                            ?: 0.0)}元"
                }
                // Free-text branch: customDiscount and customThreshold are shown as stored through
                // couponDefaultTxt, and a null value becomes an empty string.
                3 -> {
                    itemView.findViewById<TextView>(R.id.coupon_list_item_money_tv).text = TextChangeUtils.couponDefaultTxt("${item.customDiscount
                            ?: ""}")
                    itemView.findViewById<TextView>(R.id.coupon_list_item_need_tv).text = TextChangeUtils.couponDefaultTxt("${item.customThreshold
                            ?: ""}")
                }
            }
            itemView.findViewById<TextView>(R.id.coupon_manager_item_title_tv).text = TextHandleUtils.abbreviate8(item.couponName)
            // Sets the status label and the action buttons; btn0, whose click shares the coupon,
            // is made visible only for status 20.
            when (item.couponStatus) {
                // Draft: btn1 deletes, btn2 takes the coupon online and btn3 edits, matching the
                // handlers below.
                10 -> {
                    //草稿
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_type_tv).text = "草稿"
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_type_tv).setTextColor(Color.parseColor("#666666"))
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn1_tv).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn1_tv).text = "删除"
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn1_tv).setTextColor(Color.parseColor("#FF5F47"))
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn1_tv).setBackgroundResource(R.drawable.business_shape_coupon_manager_red)
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn2_tv).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn2_tv).text = "上线"
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn2_tv).setTextColor(Color.parseColor("#345CDC"))
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn2_tv).setBackgroundResource(R.drawable.business_shape_coupon_manager_blue)
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn3_tv).text = "编辑"
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn3_tv).setTextColor(Color.parseColor("#666666"))
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn3_tv).setBackgroundResource(R.drawable.business_shape_coupon_manager_grey)
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn0_tv).visibility = View.GONE
                }
                // Online: btn1 voids the coupon (target status 40), btn2 pauses claiming (target
                // 30) and btn3 opens details.
                20 -> {
                    //已上线
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_type_tv).text = "已上线"
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_type_tv).setTextColor(Color.parseColor("#355EE0"))
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn1_tv).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn1_tv).text = "作废"
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn1_tv).setTextColor(Color.parseColor("#999999"))
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn1_tv).setBackgroundResource(R.drawable.business_shape_coupon_manager_grey)
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn2_tv).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn2_tv).text = "暂停领取"
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn2_tv).setTextColor(Color.parseColor("#F2B737"))
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn2_tv).setBackgroundResource(R.drawable.business_shape_coupon_manager_yellow)
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn3_tv).text = "详情"
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn3_tv).setTextColor(Color.parseColor("#666666"))
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn3_tv).setBackgroundResource(R.drawable.business_shape_coupon_manager_grey)
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn0_tv).visibility = View.VISIBLE
                }
                // Paused: same as online except that btn2 resumes claiming (target 20) and sharing
                // is hidden.
                30 -> {
                    //暂停领取
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_type_tv).text = "暂停领取"
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_type_tv).setTextColor(Color.parseColor("#F2B737"))
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn1_tv).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn1_tv).text = "作废"
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn1_tv).setTextColor(Color.parseColor("#999999"))
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn1_tv).setBackgroundResource(R.drawable.business_shape_coupon_manager_grey)
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn2_tv).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn2_tv).text = "恢复领取"
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn2_tv).setTextColor(Color.parseColor("#345CDC"))
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn2_tv).setBackgroundResource(R.drawable.business_shape_coupon_manager_blue)
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn3_tv).text = "详情"
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn3_tv).setTextColor(Color.parseColor("#666666"))
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn3_tv).setBackgroundResource(R.drawable.business_shape_coupon_manager_grey)
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn0_tv).visibility = View.GONE
                    //{ 10, "草稿" },{ 20, "已上线" },{ 30, "暂停领取" },{ 40, "已下线" }
                }
                // Offline: btn1 and btn2 are hidden, so only details stays reachable; the btn1 and
                // btn2 handlers have no branch for 40 either.
                40 -> {
                    //已下线
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_type_tv).text = "已下线"
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_type_tv).setTextColor(Color.parseColor("#999999"))
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn1_tv).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn2_tv).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn3_tv).text = "详情"
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn3_tv).setTextColor(Color.parseColor("#666666"))
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn3_tv).setBackgroundResource(R.drawable.business_shape_coupon_manager_grey)
                    itemView.findViewById<TextView>(R.id.coupon_manager_item_btn0_tv).visibility = View.GONE
                }
            }
            // Shares the coupon as a mini program and then records a tracking click with the
            // coupon id and name.
            itemView.findViewById<TextView>(R.id.coupon_manager_item_btn0_tv).setOnClickListener {
                // A null goodsId is inserted into the template as the text "null"; a null
                // shopUniqueId becomes an empty string.
                val url = SkipToVrWebUtil.getVrUrl(item.shopUniqueId
                        ?: "", "${item.goodsId}", "")
                // With BaseManager.userUId 5 and couponId 12 the path becomes
                // "/pages/couponGet/couponGet?cid=12&sid=5&tid=5"; with userUId -1 it is just
                // "/pages/couponGet/couponGet?cid=12".
                val tid = if (BaseManager.userUId == -1) "" else "&sid=${BaseManager.userUId}&tid=${BaseManager.userUId}"
                val uri = "/pages/couponGet/couponGet?cid=${item.couponId}$tid"
                // mContext is asserted non-null at each use, so this tap throws if the adapter was
                // built without a context.
                WXUtils(mContext!!).shareMiniProgram(mContext!!, url, "海狸社群专属优惠券，点击领取", "3D实景展示，手机逛遍家居卖场！", BitmapUtils.getBitmapByResId(mContext!!, R.mipmap.business_icon_coupon_bg), uri)
                //优惠券管理/分享优惠券
                BuryPointUtils.trackClick(mContext!!, "优惠券管理/分享优惠券", "9163", "${item.couponId}", "${item.couponName}", "", "")
            }
            // Status 10 asks the listener to delete; 20 and 30 request a move to status 40 with
            // the label "作废".
            itemView.findViewById<TextView>(R.id.coupon_manager_item_btn1_tv).setOnClickListener {
                when (item.couponStatus) {
                    10 -> {
                        //删除
                        listener?.onDelete(position, item)
                    }
                    20, 30 -> {
                        //作废
                        listener?.onBtnClick(position, item, 40, "作废")
                    }
                }
            }
            // Target status per current status: 10 goes to 20, 20 goes to 30, and 30 goes back to
            // 20; the label passed is the button's own text.
            itemView.findViewById<TextView>(R.id.coupon_manager_item_btn2_tv).setOnClickListener {
                when (item.couponStatus) {
                    10 -> {
                        //上线
                        listener?.onBtnClick(position, item, 20, "上线")
                    }
                    20 -> {
                        //暂停领取
                        listener?.onBtnClick(position, item, 30, "暂停领取")
                    }
                    30 -> {
                        //恢复领取
                        listener?.onBtnClick(position, item, 20, "恢复领取")
                    }
                }
            }
            // Drafts open the editor; statuses 20, 30 and 40 open details, and any other status
            // does nothing.
            itemView.findViewById<TextView>(R.id.coupon_manager_item_btn3_tv).setOnClickListener {
                when (item.couponStatus) {
                    10 -> {
                        //编辑
                        listener?.onEdit(position, item)
                    }
                    20, 30, 40 -> {
                        //详情
                        listener?.onDetails(position, item)
                    }
                }
            }
            // Type 1 opens the shop page without a tag; every other type, including unknown ones,
            // passes tagId, where a null tagId becomes the text "null".
            itemView.findViewById<TextView>(R.id.coupon_list_item_btn_tv).setOnClickListener {
                if (item.couponType == 1) {
                    SkipToVrWebUtil.toVrWebPage(mContext!!, item.shopUniqueId
                            ?: "", "", "", BaseManager.hasToken(), item.shopName
                            ?: "")
                } else {
                    SkipToVrWebUtil.toVrWebPage(mContext!!, item.shopUniqueId
                            ?: "", "${item.tagId}", "", BaseManager.hasToken(), item.shopName
                            ?: "")
                }
            }
            // Requires the adapter's context to be a CouponManagerActivity, or the cast throws; a
            // null couponId also throws here because of the non-null assertion. This button passes
            // 3 to getCouponMove.
            itemView.findViewById<TextView>(R.id.tv_down).setOnClickListener {
                (mContext as CouponManagerActivity).getCouponMove(item.couponId!!, 3)
            }
            // Same preconditions as the button above, but passes 2 to getCouponMove.
            itemView.findViewById<TextView>(R.id.tv_up).setOnClickListener {
                (mContext as CouponManagerActivity).getCouponMove(item.couponId!!, 2)
            }
        }

    }

    /**
     * Implemented by the host screen; the adapter only reports the tapped row and never changes
     * the list itself.
     */
    interface OnCouponManagerListener {
        fun onDelete(position: Int, item: CouponManagerItem)
        fun onEdit(position: Int, item: CouponManagerItem)
        fun onDetails(position: Int, item: CouponManagerItem)
        /**
         * type is the status code chosen by the button handlers (20, 30 or 40), and tips is the
         * label of the tapped button, such as "上线" or "作废".
         */
        fun onBtnClick(position: Int, item: CouponManagerItem, type: Int, tips: String)
    }
}
