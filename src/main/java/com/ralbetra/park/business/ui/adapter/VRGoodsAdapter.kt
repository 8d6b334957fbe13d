/*
 * Binds a grid of goods cards, each sized from the screen width, with an image, tag badge, short
 * description, joined labels, a price row chosen by order type, and a hidden per-card action menu.
 * The constructor computes one shared card height; the holder's onBindViewHolder applies it and
 * fills the views from each VRGoodsListItem. Tapping a card opens its menu, and showItem and
 * showPosition keep at most one menu open by closing the previous card through notifyItemChanged.
 * Each menu button first closes the menu and clears that tracking, then reports to the registered
 * listener or opens another screen or the share dialog.
 */
package com.ralbetra.park.business.ui.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.VRGoodsListItem
import com.ralbetra.park.business.data.bean.VRLabel
import com.ralbetra.park.business.ui.chat.RongMessageActivity
import com.ralbetra.park.business.ui.poster.PosterActivity
import com.ralbetra.park.business.ui.shop.GoodsManagerActivity
import com.ralbetra.park.business.utils.CommonUtils
import com.ralbetra.park.business.utils.SharePoint
import com.ralbetra.park.business.utils.SkipToVrWebUtil
import com.ralbetra.park.business.widget.PosterShareDialog
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.foundation.util.TextHandleUtils
import com.ralbetra.park.publicview.utils.GlideImageLoader
import com.ralbetra.park.tools.WXUtils
import com.haozhang.lib.SlantedTextView
import kotlinx.android.synthetic.main.business_item_vr_goods.view.*

class VRGoodsAdapter(context: Context, list: List<VRGoodsListItem>) : CommonRecyclerAdapter<VRGoodsListItem>(context, list) {
    // Receiver for the shelf button; stays null until setClickListener is called, and the shelf
    // click is then a safe-call no-op.
    private var onItemClick: OnItemClick? = null
    // Notified with the adapter position just before GoodsManagerActivity is started from the edit
    // button.
    private var mPositionCallBack: OnPostionCallBack? = null
    // Card height in pixels shared by all rows; 0 means no override, and bind then keeps the
    // layout's own height.
    private var height = 0
    // The item whose menu is currently open, paired with showPosition; both are null when no menu
    // is open, and every menu action resets both.
    private var showItem: VRGoodsListItem? = null
    // Adapter position of showItem, used to rebind that row closed when another card is tapped.
    private var showPosition: Int? = null

    init {
        // mContext is cast to Activity here, so the adapter must be built with an Activity context
        // or construction throws.
        val widthPixels = ScreenUtil.getScreenWidth(mContext as Activity)
        // Two cards share the screen width after an 18dp gutter, and the height equals that
        // half-width to make square cards; if the screen is 1080px and dp2px returns 54, height =
        // (1080 - 54) / 2 = 513 (integer division).
        height = (widthPixels - ScreenUtil.dp2px(mContext!!, 18f)) / 2
        MyLogger.logDebugWithTag("AllGoodsAdapter", "height:$height")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<VRGoodsListItem> {
        // Every row uses the same layout; viewType is ignored.
        val view = mInflater!!.inflate(R.layout.business_item_vr_goods, parent, false)
        return OrderHolder(view)
    }

    fun setClickListener(onItemClick: OnItemClick) {
        this.onItemClick = onItemClick
    }

    interface OnItemClick {
        fun onClick(position: Int, uniqueId: String, labelId: Long, shopName: String, goodsName: String, tagStatus: Int)
    }

    fun setPositionCallBack(onPostionCallBack: OnPostionCallBack) {
        mPositionCallBack = onPostionCallBack
    }

    interface OnPostionCallBack {
        fun onClick(position: Int)
    }

    // labelNum picks the badge style: 1 and 2 show the rectangular TextView with different
    // backgrounds and text colours, 3 shows the SlantedTextView sized by text length, and any
    // other value hides both views.
    private fun showTag(labelNum: Int, tvTagStyle1: TextView, tvTagStyle2: SlantedTextView, text: String) {
        if (labelNum == 1) {
            tvTagStyle1.setBackgroundResource(R.drawable.business_tag_rectangle)
            tvTagStyle1.visibility = View.VISIBLE
            tvTagStyle2.visibility = View.GONE
            tvTagStyle1.text = text
            tvTagStyle1.setTextColor(mContext?.resources!!.getColor(R.color.color_sight_white))
        } else if (labelNum == 2) {
            tvTagStyle1.setBackgroundResource(R.drawable.business_tag_black)
            tvTagStyle1.visibility = View.VISIBLE
            tvTagStyle2.visibility = View.GONE
            tvTagStyle1.text = text
            tvTagStyle1.setTextColor(mContext?.resources!!.getColor(R.color.business_color_FFEBBA))
        } else if (labelNum == 3) {
            tvTagStyle1.visibility = View.GONE
            tvTagStyle2.visibility = View.VISIBLE
            // The text handed to the slanted view; bind calls this only with non-empty text, so
            // one of the length branches below always replaces this value.
            var tips: String? = ""
            // Badge edge grows with text length: 1 char gives 36dp, 2 give 48dp, 3 give 56dp, 4 or
            // more give 64dp, each as a square FrameLayout size.
            if (text.length == 1) {
                val width = ScreenUtil.dp2px(mContext!!, 36f)
                val height = ScreenUtil.dp2px(mContext!!, 36f)
                tvTagStyle2.layoutParams = FrameLayout.LayoutParams(width, height)
                tvTagStyle2.f(ScreenUtil.dp2px(mContext!!, 26f))
                tips = text
            } else if (text.length == 2) {
                val width = ScreenUtil.dp2px(mContext!!, 48f)
                val height = ScreenUtil.dp2px(mContext!!, 48f)
                tvTagStyle2.layoutParams = FrameLayout.LayoutParams(width, height)
                tvTagStyle2.f(ScreenUtil.dp2px(mContext!!, 35f))
                tips = text
            } else if (text.length == 3) {
                val width = ScreenUtil.dp2px(mContext!!, 56f)
                val height = ScreenUtil.dp2px(mContext!!, 56f)
                tvTagStyle2.layoutParams = FrameLayout.LayoutParams(width, height)
                tvTagStyle2.f(ScreenUtil.dp2px(mContext!!, 35f))
                tips = text
            } else if (text.length >= 4) {
                // Text longer than four characters is cut to its first four, e.g. a six-character
                // label keeps only characters 0 to 3.
                if (text.length > 4) {
                    tips = text.substring(0, 4)
                } else {
                    tips = text
                }
                val width = ScreenUtil.dp2px(mContext!!, 64f)
                val height = ScreenUtil.dp2px(mContext!!, 64f)
                tvTagStyle2.layoutParams = FrameLayout.LayoutParams(width, height)
                tvTagStyle2.f(ScreenUtil.dp2px(mContext!!, 35f))
            }
            tvTagStyle2.a(tips)
        } else {
            tvTagStyle1.visibility = View.GONE
            tvTagStyle2.visibility = View.GONE
        }
    }

    // Colours a label view by type: 2 and 3 get their own colour and background, while null or any
    // other value falls through to the default red style below.
    private fun showTextColor(type: Int?, tvLable: TextView) {
        if (type != null) {
            if (type == 2) {
                tvLable.setTextColor(mContext?.resources!!.getColor(R.color.business_color_879BB2))
                tvLable.setBackgroundResource(R.drawable.business_shape_label2_bg)
                return
            }
            if (type == 3) {
                tvLable.setTextColor(mContext?.resources!!.getColor(R.color.business_color_C0A570))
                tvLable.setBackgroundResource(R.drawable.business_shape_label1_bg)
                return
            }
        }
        tvLable.setTextColor(mContext?.resources!!.getColor(R.color.business_color_FF5F47))
        tvLable.setBackgroundResource(R.drawable.business_shape_label3_bg)
    }

    private fun showLabel(size: Int, itemView: View, list: List<VRLabel>) {
    }

    inner class OrderHolder(itemView: View) : CommonRecyclerHolder<VRGoodsListItem>(itemView) {

        override fun onBindViewHolder(position: Int, datas: ArrayList<VRGoodsListItem>) {
            val item = datas[position]
            // Height is set on every bind because recycled rows keep earlier params; the view's
            // params are reassigned so the layout picks up the change.
            if (height != 0) {
                val layoutParams = itemView.home_item_goods_rl.layoutParams
                if (layoutParams != null) {
                    layoutParams.height = height
                    itemView.home_item_goods_rl.layoutParams = layoutParams
                }
            }

            val imgUrl = item.goodsCustomizeImgUrl
            // A custom image URL takes priority and is resized to 345 px; otherwise the regular
            // imgUrl is cropped to 350 px, and both use the same placeholder image.
            if (!TextUtils.isEmpty(imgUrl)) {
                GlideImageLoader().loadCenterCrop(mContext, CommonUtils.getResizeListImageUrl(
                        imgUrl, 345, 345), itemView.home_item_goods_img_iv, R.mipmap.business_mrt_list_goods)
            } else {
                GlideImageLoader().loadCenterCrop(mContext, CommonUtils.getCropListImageUrl(
                        item.imgUrl, 350, 350), itemView.home_item_goods_img_iv, R.mipmap.business_mrt_list_goods)
            }

            itemView.home_item_goods_gif_iv.playAnimation()

            // When mIsShowTag is false the tag views are left untouched, so a recycled row keeps
            // whatever visibility its last bind gave them.
            if (mIsShowTag) {
                val tagText = item.labelText
                if (!TextUtils.isEmpty(tagText)) {
                    showTag(item.labelNum, itemView.home_item_goods_label_style1, itemView.home_item_goods_label_style2,
                            tagText)
                } else {
                    itemView.home_item_goods_label_style1.visibility = View.GONE
                    itemView.home_item_goods_label_style2.visibility = View.GONE
                }
            }
            val shortDesc = item.goodsShortDesc
            if (!TextUtils.isEmpty(shortDesc)) {
                itemView.home_item_goods_recommend_tv.setText(shortDesc)
                itemView.home_item_goods_recommend_tv.visibility = View.VISIBLE
            } else {
                // Text is cleared as well as hidden, so a recycled row never shows a stale
                // description.
                itemView.home_item_goods_recommend_tv.setText("")
                itemView.home_item_goods_recommend_tv.visibility = View.GONE
            }
            itemView.home_item_goods_name_tv.text = item.goodsName.toString()

            var labelList = item.labelVOList
            // Each label name is shortened with abbreviate5, joined with "|" and the whole string
            // shortened with abbreviate17; for two labels A and B the joined text is "A|B" before
            // that last step.
            if (!labelList.isEmpty()) {
                itemView.home_item_goods_label_tv.visibility = View.VISIBLE
                val stringBuffer = StringBuffer()
                for (index in labelList.indices) {
                    stringBuffer.append(TextHandleUtils.abbreviate5(labelList[index].labelName))
                    if (index != labelList.size - 1) {
                        stringBuffer.append("|")
                    }
                }
                itemView.home_item_goods_label_tv.setText(TextHandleUtils.abbreviate17(stringBuffer.toString()))
            } else {
                itemView.home_item_goods_label_tv.visibility = View.GONE
            }
            // orderType 0 or 1 shows the store price in gold with an optional discount, 2 or 3
            // shows the special price in red from fixedAmount, and any other type hides the price
            // row.
            when (item.orderType) {
                0, 1 -> {
                    val intPrice = item.goodsPrice.toInt()
                    // A price that converts to 0 hides the whole price row instead of showing ¥0.
                    if (intPrice != 0) {
                        itemView.price_ll.visibility = View.VISIBLE
                        itemView.home_item_goods_price_type_tv.setText("门店价")
                        itemView.home_item_goods_price_tv.setText("¥" + intPrice)
                        itemView.home_item_goods_price_type_tv.setTextColor(Color.parseColor("#C0A570"))
                        itemView.home_item_goods_price_tv.setTextColor(Color.parseColor("#C0A570"))
                        val discount = item.discountRate
                        // The discount badge shows only for values strictly between 0 and 10, e.g.
                        // 8 gives "8折起"; 0 or 10 and above hide it.
                        if (discount > 0 && discount < 10) {
                            itemView.home_item_goods_discount_tv.visibility = View.VISIBLE
                            itemView.home_item_goods_discount_tv.setText(discount.toString() + "折起")
                        } else {
                            itemView.home_item_goods_discount_tv.visibility = View.GONE
                        }
                        itemView.home_item_goods_place_tv.setText(item.cityName)
                    } else {
                        itemView.price_ll.visibility = View.GONE
                    }
                }
                2, 3 -> {
                    itemView.price_ll.visibility = if (item.fixedAmount != null) View.VISIBLE else View.GONE
                    itemView.home_item_goods_price_type_tv.setText("特惠价")
                    // This branch shows the price row when fixedAmount is set, using it truncated
                    // to an integer.
                    itemView.home_item_goods_price_tv.setText("¥" + item.fixedAmount?.toInt())
                    itemView.home_item_goods_price_type_tv.setTextColor(Color.parseColor("#FF5F47"))
                    itemView.home_item_goods_price_tv.setTextColor(Color.parseColor("#FF5F47"))

                    // The discount badge is always hidden for types 2 and 3 because they show a
                    // fixed amount only.
                    itemView.home_item_goods_discount_tv.visibility = View.GONE
                    itemView.home_item_goods_place_tv.setText(item.cityName)

                }

                else -> {
                    itemView.price_ll.visibility = View.GONE
                }
            }
            // integrityProportion is appended as is, with no formatting.
            itemView.goods_info_how_tv.text = "完整度：" + item.integrityProportion

            // isShowBtn lives on the data item, so the menu's open state survives scrolling and
            // rebinding.
            if (item.isShowBtn) {
                itemView.goods_item_menu_ll.visibility = View.VISIBLE
            } else {
                itemView.goods_item_menu_ll.visibility = View.GONE
            }
            // Tapping a card closes the previously open card, then opens this one and records it;
            // tapping the already open card closes and reopens it, so it stays open.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Both fields must be non-null for the old row to be refreshed; the listener
                    // captures position at bind time.
                    if (showItem != null && showPosition != null) {
                        showItem!!.isShowBtn = false
                        notifyItemChanged(showPosition!!)
                    }
                    item.isShowBtn = true
                    notifyItemChanged(position)
                    showItem = item
                    showPosition = position
                }
            })
            // Closing clears the tracking fields so the next card tap does not refresh this row
            // again.
            itemView.goods_menu_close_tv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    item.isShowBtn = false
                    showItem = null
                    showPosition = null
                    notifyItemChanged(position)
                }
            })
            // A tagStatus of exactly 40 labels the button "下架"; every other status shows "上架".
            itemView.goods_item_shelf_tv.text = if (item.tagStatus == 40) "下架" else "上架"
            // The shelf action itself is left to the OnItemClick receiver, which gets the row
            // position, item ids, names and current tagStatus.
            itemView.goods_item_btn_shelf_fl.setOnClickListener {
                item.isShowBtn = false
                showItem = null
                showPosition = null
                notifyItemChanged(position)
                onItemClick?.onClick(position, item.uniqueId, item.id, item.shopName, item.goodsName, item.tagStatus)
            }
            itemView.goods_item_btn_vr_fl.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    item.isShowBtn = false
                    showItem = null
                    showPosition = null
                    notifyItemChanged(position)
                    // Opens the VR page for this item with its id as a string, passing whether the
                    // user is logged in according to BaseManager.hasToken().
                    SkipToVrWebUtil.toVrWebPage(mContext!!, item.uniqueId, "" + item.id, "",
                            BaseManager.hasToken(), "")

                }
            })
            itemView.goods_item_btn_share_fl.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    item.isShowBtn = false
                    showItem = null
                    showPosition = null
                    notifyItemChanged(position)
                    // Records a share click event before the dialog opens; the shop and goods
                    // names are concatenated into one field.
                    BuryPointUtils.trackClick(mContext!!, "分享页/导购分享", "9144",
                            item.id.toString() + "", "导购商品分享", "${(item.shopName + item.goodsName)}", "")
                    // A new dialog is built on every click, and builder() runs before the listener
                    // is set and show() is called.
                    var dialog = PosterShareDialog(mContext!!)
                    dialog.isNewShare = true
                    dialog.builder()
                    dialog.shareListener = object : PosterShareDialog.OnShareListener {

                        override fun onShareWeiXin() {
                            // uniqueId is force-unwrapped here, so a null uniqueId throws when
                            // sharing to WeChat.
                            var url = SkipToVrWebUtil.getVrUrl(item.uniqueId!!, "" + item.id, "")
                            var title = "[" + item.goodsName + "]手机实景逛店，来看看我喜欢的那一款吧！"
                            // A userUId of -1 adds no sharer parameters; any other id, e.g. 42,
                            // appends "&sid=42&tid=42" to the mini-program path.
                            var userid: String = if (BaseManager.userUId == -1) {
                                ""
                            } else {
                                "&sid=" + BaseManager.userUId + "&tid=" +
                                        BaseManager.userUId
                            }
                            var path = "/pages/vr_view/main?shopUniqueId=" + item.uniqueId + "&labelId=" +
                                    item.id + userid
                            WXUtils(mContext!!).shareMiniProgramByUrl(mContext!!, url, title,
                                    "3D实景展示，手机逛遍家居卖场！", item.imgUrl, path)
                            // Records the share after the share request is sent, converting the
                            // item id to Int.
                            SharePoint.shareP(item.uniqueId, item.id.toInt(), true)
                        }
                        override fun onShareIM() {
                            // Chat sharing passes the shop id, label id and image path as string
                            // extras to RongMessageActivity.
                            val intent = Intent(mContext, RongMessageActivity::class.java)
                            intent.putExtra("shopUniqueId", item.uniqueId)
                            intent.putExtra("labelId", item.id.toString() + "")
                            intent.putExtra("imgPath", item.imgUrl.toString() + "")
                            (mContext as Activity).startActivity(intent)
                        }

                        override fun onShareMake() {
                            // Poster creation needs only the item id, passed as a string.
                            PosterActivity.startActivityForGoods(mContext!!, item.id.toString())
                        }

                    }
                    dialog.show()
                }
            })
            itemView.goods_item_btn_edit_fl.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    item.isShowBtn = false
                    showItem = null
                    showPosition = null
                    notifyItemChanged(position)
                    // The position callback runs before the editor starts, so the listener sees
                    // the row that is about to be edited.
                    mPositionCallBack?.onClick(position)
                    val intent = Intent(mContext, GoodsManagerActivity::class.java)
                    intent.putExtra("tagId", item.id.toString() + "")
                    // goodsId is sent as an Int while tagId is sent as a String, so the receiving
                    // screen must read each with the matching type.
                    intent.putExtra("goodsId", item.goodsId.toInt())
                    intent.putExtra("uniqueId", item.uniqueId)
                    (mContext as Activity).startActivity(intent)
                }
            })
        }
    }


}
