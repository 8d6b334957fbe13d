/*
 * Shows each of the user's orders as a list row and turns the row's two action buttons into
 * status-specific actions such as paying, confirming receipt, contacting the shop, deleting the
 * order, reordering or sharing. Each bind fills the text and images from one MyOrderDetailBean,
 * restyles the buttons through bindStatusButtons, and attaches listeners that read the same
 * orderStatus again to choose what a tap does. Most actions are handed back to the hosting
 * MyOrderActivity, with a dialog in between for deleting and confirming receipt. The adapter must
 * therefore be created with a MyOrderActivity as its context. Every action tap also records a
 * click through BuryPointUtils and a UMeng event carrying tagId and shopUniqueId.
 */
package com.ralbetra.shop.ui.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralbetra.park.business.data.bean.GroupBean
import com.ralbetra.park.foundation.data.ResDelegate
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.ParamsBuilder
import com.ralbetra.park.foundation.util.bar.UMengEventUtils
import com.ralbetra.park.industrialpark.data.http.BusinessHttpClientUtils
import com.ralbetra.park.publicview.utils.GlideImageLoader
import com.ralbetra.park.publicview.wedget.CommonDialog
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.MyOrderDetailBean
import com.ralbetra.shop.ui.order.MyOrderActivity
import com.ralbetra.shop.ui.order.OrderDetailActivity
import com.ralbetra.shop.ui.order.PayOrderActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation

/**
 * Every cast of mContext to Activity or MyOrderActivity below needs this context to be that
 * activity, or the tap throws ClassCastException.
 */
class MyOrderAdapter(context: Context, list: List<MyOrderDetailBean>) : CommonRecyclerAdapter<MyOrderDetailBean>(context, list) {
    /**
     * Stays null until setItemClickListener is called; row taps before then do nothing because of
     * the safe call.
     */
    private var itemClickListener: OnItemClick? = null

    /**
     * The colors are resolved once here and reused on every bind, so bindStatusButtons does no
     * resource lookups.
     */
    private val themeColor: Int = context.resources.getColor(R.color.theme_color)
    private val myFontColor = context.resources.getColor(R.color.my_font_color)
    private val fontMainColor = context.resources.getColor(R.color.font_main_color)
    private val accentColor = context.resources.getColor(R.color.color_E2B737)
    private val urgentColor = context.resources.getColor(R.color.color_FF5F47)
    private val labelColor = context.resources.getColor(R.color.color_C0A570)

    /**
     * The view type is passed along but not used, so every row uses the same layout.
     */
    override fun onCreateViewHolder(group: ViewGroup, i: Int): CommonRecyclerHolder<MyOrderDetailBean> {
        return createOrderHolder(group, i)
    }

    fun createOrderHolder(parent: ViewGroup, i: Int): CommonRecyclerHolder<MyOrderDetailBean> {
        // Needs the base adapter to have set up mInflater before the first holder is created; the
        // !! throws otherwise.
        val view = mInflater!!.inflate(R.layout.item_my_order, parent, false)
        return OrderHodler(view)
    }

    /**
     * Looks up its views with findViewById on every bind instead of caching them, so a recycled
     * row always reflects the current bean.
     */
    inner class OrderHodler(itemView: View) : CommonRecyclerHolder<MyOrderDetailBean>(itemView) {

        /**
         * Binds the row at position and reattaches all click listeners. The lambdas capture this
         * bean and position, so a tap acts on the order shown at the last bind.
         */
        override fun onBindViewHolder(position: Int, datas: ArrayList<MyOrderDetailBean>) {    //绑定数据源
            val bean: MyOrderDetailBean = datas[position]
            itemView.findViewById<TextView>(R.id.tv_shop_name_top).text = bean.shopName
            itemView.findViewById<TextView>(R.id.tv_goods_name).text = bean.goodsName
            itemView.findViewById<TextView>(R.id.tv_shop_name).text = bean.shopAddress
            // Order types 1 and 3 label the amount as a deposit; any other type, such as 2, labels
            // it as a special price.
            if (bean.orderType == 1 || bean.orderType == 3) {
                itemView.findViewById<TextView>(R.id.tv_amount).text = "订金：¥ ${bean.amount.toInt()}"
            } else {
                itemView.findViewById<TextView>(R.id.tv_amount).text = "特惠价：¥ ${bean.amount.toInt()}"
            }
            itemView.findViewById<TextView>(R.id.tv_pay_order_time).text = bean.orderCreateTime
            GlideImageLoader().loadCenterCrop(mContext, bean.logo, itemView.findViewById(R.id.iv_shop_logo), R.mipmap.mrt_116)    //商家logo

            // Must run on every bind, because a recycled row keeps the colors, text and visibility
            // left by its previous order until this resets them.
            bindStatusButtons(itemView, bean.orderStatus, bean.orderType)

            GlideImageLoader().loadCenterCrop(mContext, bean.imgUrl, itemView.findViewById(R.id.iv_goods), R.mipmap.mrt_116)    //商品图片

            // The whole row reports to the external listener; tagId is turned into a string here,
            // so a tagId of 42 arrives as "42" in the labelId parameter.
            itemView.setOnClickListener { itemClickListener?.onItemClick(position, bean.shopUniqueId, "" + bean.tagId, bean.shopName, bean.goodsName) }

            // Stores the tapped position in the activity before opening the detail screen, so the
            // activity can tell which row the returned result belongs to.
            itemView.findViewById<TextView>(R.id.tv_label1).setOnClickListener {
                (mContext as MyOrderActivity).setPosition(position)
                val intent = Intent(mContext, OrderDetailActivity::class.java)
                intent.putExtra("orderCode", bean.orderCode)

                // Statuses 70 and 30 use request code 2 and all other statuses use 1. A completed
                // order with status 30 therefore gets code 2, while status 40 gets code 1.
                if (bean.orderStatus == 70 || bean.orderStatus == 30) {
                    (mContext as Activity).startActivityForResult(intent, 2)
                } else {
                    (mContext as Activity).startActivityForResult(intent, 1)
                }
                //埋点
                BuryPointUtils.trackClick(mContext!!, "我的订单/订单详情", "9074", "${bean.tagId}", bean.shopUniqueId)
                // The same two-key map (tagId, shopUniqueId) is built for every UMeng event in
                // this holder; only the event id changes.
                val map = HashMap<String, Any>()
                map["tagId"] = bean.tagId
                map["shopUniqueId"] = bean.shopUniqueId
                UMengEventUtils.sendEvent(mContext!!, "um0109", map)
            }
            // The statuses that show "联系客服" in bindStatusButtons (10, 20, 60 and 75) open the shop
            // group chat. Every other status shows "删除订单", and tapping it asks for confirmation
            // before deleting.
            itemView.findViewById<TextView>(R.id.tv_label2).setOnClickListener {
                //联系客服
                when (bean.orderStatus) {
                    10, 20, 60, 75 -> {
                        openGroupChat(bean.shopUniqueId, 1)
                        //埋点
                        BuryPointUtils.trackClick(mContext!!, "我的订单/联系客服", "9075", "${bean.tagId}", bean.shopUniqueId)
                        val map = HashMap<String, Any>()
                        map["tagId"] = bean.tagId
                        map["shopUniqueId"] = bean.shopUniqueId
                        UMengEventUtils.sendEvent(mContext!!, "um0110", map)
                    }
                    else -> {//删除订单
                        showDeleteDialog(bean.orderCode, position)
                        //埋点
                        BuryPointUtils.trackClick(mContext!!, "我的订单/删除订单", "9077", "${bean.tagId}", bean.shopUniqueId)
                        val map = HashMap<String, Any>()
                        map["tagId"] = bean.tagId
                        map["shopUniqueId"] = bean.shopUniqueId
                        UMengEventUtils.sendEvent(mContext!!, "um0112", map)
                    }
                }
            }
            // The action of the third button follows the same status split as its label in
            // bindStatusButtons, so the text and the action must be changed together.
            itemView.findViewById<TextView>(R.id.tv_label3).setOnClickListener {
                (mContext as MyOrderActivity).setPosition(position)
                if (bean != null) {
                    when (bean.orderStatus) {
                        10 -> {//待支付--去支付
                            // Clicks are turned off before payment starts so repeated taps cannot
                            // start a second payment. The view itself is passed to startPay, and
                            // the next bind's setOnClickListener makes it clickable again.
                            itemView.findViewById<TextView>(R.id.tv_label3).isClickable = false
                            (mContext as MyOrderActivity).startPay(bean, itemView.findViewById<TextView>(R.id.tv_label3))
                            //埋点
                            BuryPointUtils.trackClick(mContext!!, "我的订单/立即支付", "9078", "${bean.tagId}", bean.shopUniqueId)
                            val map = HashMap<String, Any>()
                            map["tagId"] = bean.tagId
                            map["shopUniqueId"] = bean.shopUniqueId
                            UMengEventUtils.sendEvent(mContext!!, "um0113", map)
                        }
                        20, 60, 75 -> {//已下单--确认收货
                            // Restores clickability in case this recycled view was left
                            // unclickable by a pending-payment order.
                            itemView.findViewById<TextView>(R.id.tv_label3).isClickable = true
                            showReceiptDialog(bean.orderCode, position)
                            //埋点
                            BuryPointUtils.trackClick(mContext!!, "我的订单/确定使用", "9076", "${bean.tagId}", bean.shopUniqueId)
                            val map = HashMap<String, Any>()
                            map["tagId"] = bean.tagId
                            map["shopUniqueId"] = bean.shopUniqueId
                            UMengEventUtils.sendEvent(mContext!!, "um0111", map)
                        }
                        // Both the refunded (70) and closed (80) branches ask the activity to
                        // check the goods with the same arguments and the constant 7, and send the
                        // same tracking ids.
                        70 -> {//已退款--重新下单
                            itemView.findViewById<TextView>(R.id.tv_label3).isClickable = true
                            (mContext as MyOrderActivity).checkGoodsStatus("" + bean.goodsId, "" + bean.tagId, bean.shopUniqueId, 7)
                            //埋点
                            BuryPointUtils.trackClick(mContext!!, "我的订单/重新下单", "9080", "${bean.tagId}", bean.shopUniqueId)
                            val map = HashMap<String, Any>()
                            map["tagId"] = bean.tagId
                            map["shopUniqueId"] = bean.shopUniqueId
                            UMengEventUtils.sendEvent(mContext!!, "um0115", map)
                        }
                        80 -> {//已关闭--重新下单
                            itemView.findViewById<TextView>(R.id.tv_label3).isClickable = true
                            (mContext as MyOrderActivity).checkGoodsStatus("" + bean.goodsId, "" + bean.tagId, bean.shopUniqueId, 7)
                            //埋点
                            BuryPointUtils.trackClick(mContext!!, "我的订单/重新下单", "9080", "${bean.tagId}", bean.shopUniqueId)
                            val map = HashMap<String, Any>()
                            map["tagId"] = bean.tagId
                            map["shopUniqueId"] = bean.shopUniqueId
                            UMengEventUtils.sendEvent(mContext!!, "um0115", map)
                        }
                        else -> {//完成--分享商品
                            itemView.findViewById<TextView>(R.id.tv_label3).isClickable = true
                            (mContext as MyOrderActivity).checkShareGoods(bean)
                        }
                    }
                }
            }
        }
    }

    /**
     * 状态解析，设置不同状态对应的按钮颜色与文本
     */
    private fun bindStatusButtons(view: View, orderStatus: Int, orderType: Int = 0) {
        // Each branch sets the status text and color and the texts of both buttons. Statuses 60
        // and 75 hide the third button and leave its background and text as they were, which is
        // harmless only because the button is GONE.
        when (orderStatus) {
            10 -> {//待支付--去支付
                view.findViewById<TextView>(R.id.tv_order_status).text = "待支付"
                view.findViewById<TextView>(R.id.tv_order_status).setTextColor(urgentColor)
                view.findViewById<TextView>(R.id.tv_label2).text = "联系客服"
                view.findViewById<TextView>(R.id.tv_label3).setTextColor(urgentColor)
                view.findViewById<TextView>(R.id.tv_label3).setBackgroundResource(R.drawable.shape_order_nopay_bg)
                view.findViewById<TextView>(R.id.tv_label3).text = "立即支付"
                view.findViewById<TextView>(R.id.tv_label3).visibility = View.VISIBLE
            }
            20 -> {//已下单--确认收货
                view.findViewById<TextView>(R.id.tv_order_status).text = "已下单"
                view.findViewById<TextView>(R.id.tv_order_status).setTextColor(accentColor)
                view.findViewById<TextView>(R.id.tv_label2).text = "联系客服"
                view.findViewById<TextView>(R.id.tv_label3).setTextColor(accentColor)
                view.findViewById<TextView>(R.id.tv_label3).setBackgroundResource(R.drawable.shape_order_havepay_bg)
                view.findViewById<TextView>(R.id.tv_label3).text = "确认收货"
                view.findViewById<TextView>(R.id.tv_label3).visibility = View.VISIBLE
            }
            // The refunding state keeps "联系客服" on the second button, matching the chat branch in
            // the click handler.
            60 -> {//退款中
                view.findViewById<TextView>(R.id.tv_order_status).text = "退款中"
                view.findViewById<TextView>(R.id.tv_order_status).setTextColor(accentColor)
                view.findViewById<TextView>(R.id.tv_label2).text = "联系客服"
                view.findViewById<TextView>(R.id.tv_label3).setTextColor(accentColor)
                view.findViewById<TextView>(R.id.tv_label3).visibility = View.GONE
            }
            70 -> {//已退款
                view.findViewById<TextView>(R.id.tv_order_status).text = "已退款"
                view.findViewById<TextView>(R.id.tv_order_status).setTextColor(myFontColor)
                view.findViewById<TextView>(R.id.tv_label2).text = "删除订单"
                view.findViewById<TextView>(R.id.tv_label3).setTextColor(labelColor)
                view.findViewById<TextView>(R.id.tv_label3).setBackgroundResource(R.drawable.shape_order_repay_bg)
                view.findViewById<TextView>(R.id.tv_label3).text = "重新下单"
                view.findViewById<TextView>(R.id.tv_label3).visibility = View.VISIBLE
            }
            75 -> {//退款失败
                view.findViewById<TextView>(R.id.tv_order_status).text = "退款失败"
                view.findViewById<TextView>(R.id.tv_order_status).setTextColor(accentColor)
                view.findViewById<TextView>(R.id.tv_label2).text = "联系客服"
                view.findViewById<TextView>(R.id.tv_label3).setTextColor(accentColor)
                view.findViewById<TextView>(R.id.tv_label3).visibility = View.GONE
            }
            80 -> {//已关闭
                view.findViewById<TextView>(R.id.tv_order_status).text = "已关闭"
                view.findViewById<TextView>(R.id.tv_order_status).setTextColor(myFontColor)
                view.findViewById<TextView>(R.id.tv_label2).text = "删除订单"
                view.findViewById<TextView>(R.id.tv_label3).setTextColor(labelColor)
                view.findViewById<TextView>(R.id.tv_label3).setBackgroundResource(R.drawable.shape_order_repay_bg)
                view.findViewById<TextView>(R.id.tv_label3).text = "重新下单"
                view.findViewById<TextView>(R.id.tv_label3).visibility = View.VISIBLE
            }
            else -> {//订单完成
                view.findViewById<TextView>(R.id.tv_order_status).text = "订单完成"
                view.findViewById<TextView>(R.id.tv_order_status).setTextColor(fontMainColor)
                view.findViewById<TextView>(R.id.tv_label2).text = "删除订单"
                view.findViewById<TextView>(R.id.tv_label3).setTextColor(labelColor)
                view.findViewById<TextView>(R.id.tv_label3).setBackgroundResource(R.drawable.shape_order_repay_bg)
                view.findViewById<TextView>(R.id.tv_label3).text = "分享商品"
                view.findViewById<TextView>(R.id.tv_label3).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Fetches the shop's group information and opens a group conversation with it. type is sent as
     * a number in the JSON body alongside shopUniqueId.
     */
    private fun openGroupChat(shopUniqueId: String, type: Int) {
        val map = ParamsBuilder.create()
                .addString("shopUniqueId", shopUniqueId)
                .addNumber("type", type)
                .toJsonObject()
        // The request runs on the io scheduler, and the result is delivered on the main thread so
        // the conversation can be started from the callback.
        BusinessHttpClientUtils.Builder.build()
                .askShopInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<ResDelegate<GroupBean>> {
                    override fun accept(delegate: ResDelegate<GroupBean>?) {
                        // If the response has no groupInfo, the tap quietly does nothing.
                        if (delegate?.data?.groupInfo != null) {
                            val bun1 = Bundle()
                            bun1.putString("roomId", delegate.data?.groupInfo?.imAccount)
                            bun1.putString("roomName", delegate.data?.groupInfo?.username)
                            bun1.putString("imgPath", delegate.data?.groupInfo?.avatarUrl)
                            // The group's imAccount is the conversation target and username is its
                            // title. The bundle repeats both and adds the avatar URL under roomId,
                            // roomName and imgPath.
                            RongIM.getInstance().startConversation(mContext, Conversation.ConversationType.GROUP, delegate.data?.groupInfo?.imAccount,
                                    delegate.data?.groupInfo?.username, bun1)
                        }
                    }
                }, object : Consumer<Throwable> {
                    // Passing an error consumer, even an empty one, means a failed request ends
                    // here instead of going to RxJava's global error handler.
                    override fun accept(t: Throwable?) {
                    }
                })
    }

    /**
     * 删除订单弹窗
     */
    private fun showDeleteDialog(orderCode: String, position: Int) {
        // The right button ("确定") hands the delete to the activity together with the row position.
        // The left button ("取消") only closes the dialog.
        CommonDialog.Builder(mContext as Activity)
                .withTitle("确认删除订单？")
                .withRightButtonText("确定")
                .withRightClickListener(object : CommonDialog.OnClickListener {
                    override fun onClick(view: View) {
                        (mContext as MyOrderActivity).deleteOrder(orderCode, position)
                    }
                })
                .withLeftButtonText("取消")
                .withLeftClickListener(object : CommonDialog.OnClickListener {
                    override fun onClick(view: View) {}
                })
                .show()
    }

    /**
     * 确认收货弹窗对话框
     */
    private fun showReceiptDialog(orderCode: String, position: Int) {
        // The builder is kept in a variable so setTitleText can be called on it after show().
        val builder = CommonDialog.Builder(mContext as Activity)
        builder.withTitle("是否确认收货")
                .withRightButtonText("确定")
                .withRightClickListener(object : CommonDialog.OnClickListener {
                    // Confirming receipt calls the activity's cancelOrder with the order code and
                    // row position; the activity decides what request that sends.
                    override fun onClick(view: View) {
                        (mContext as MyOrderActivity).cancelOrder(orderCode, position)
                    }
                })
                .withLeftButtonText("取消")
                .withLeftClickListener(object : CommonDialog.OnClickListener {
                    override fun onClick(view: View) {}
                })
                .show()
        // Runs after show(), on the same builder that created the dialog.
        builder.setTitleText("确认收货后，资金将付给商家，且不可线上退还。是否继续？")
    }

    /**
     * Opens the payment screen for an existing order, identified by labelId and orderCode.
     */
    private fun openPayOrder(labelId: String, orderCode: String) {
        val intent = Intent(mContext, PayOrderActivity::class.java)
        intent.putExtra("labelId", labelId)
        intent.putExtra("orderCode", orderCode)
        (mContext as Activity).startActivity(intent)
    }

    /**
     * Opens the payment screen for a new purchase. It passes the shop and order type instead of an
     * order code and does not wait for a result.
     */
    fun openPayOrderWithType(labelId: String, shopUniqueId: String, orderType: Int) {
        val intent = Intent(mContext, PayOrderActivity::class.java)
        intent.putExtra("labelId", labelId)
        intent.putExtra("shopUniqueId", shopUniqueId)
        intent.putExtra("orderType", orderType)
        (mContext as Activity).startActivity(intent)
    }

    /**
     * Replaces any earlier listener; only one row-click listener is held at a time.
     */
    fun setItemClickListener(onItemClick: OnItemClick) {
        this.itemClickListener = onItemClick
    }

    /**
     * labelId carries the bean's tagId as a string, and goodName carries goodsName.
     */
    interface OnItemClick {
        fun onItemClick(position: Int, shopUniqueId: String, labelId: String, shopName: String, goodName: String)
    }

}
