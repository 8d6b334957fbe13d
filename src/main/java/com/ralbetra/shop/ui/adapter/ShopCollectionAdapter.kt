/*
 * Binds a list of ShopDetailBean records into rows for a collection page. Each row shows the shop
 * name, an optional description, the mall name with distance, up to three labels, an image banner
 * and a share button. The adapter inflates one CollectionHolder per row, and the holder's
 * onBindViewHolder fills the views and wires click handlers to the single OnItemClick listener
 * held by the adapter. A share tap records two analytics events and then passes a title, a web
 * URL, the first image and a page path to WXUtils. Binding errors are caught and logged, so a bad
 * record leaves its row partly filled instead of throwing.
 */
package com.ralbetra.shop.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.ralbetra.park.business.data.bean.Label
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.foundation.util.bar.UMengEventUtils
import com.ralbetra.park.publicview.utils.VerifyUtils
import com.ralbetra.park.tools.WXUtils
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.ShopDetailBean
import com.ralbetra.shop.util.SkipToVrWebUtil
import com.ralbetra.shop.util.TextHandleUtils
import com.haozhang.lib.SlantedTextView
import com.youth.banner.indicator.RectangleIndicator
import kotlinx.android.synthetic.main.item_collection_shop.view.*
import java.util.HashMap

class ShopCollectionAdapter(
    context: Context,
    list: List<ShopDetailBean>
) : CommonRecyclerAdapter<ShopDetailBean>(context, list) {
    /**
     * The click lambdas read this field when a tap happens, not at bind time, so the listener may
     * be set after binding; while it is null, taps do nothing.
     */
    private var itemClickListener: OnItemClick? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<ShopDetailBean> {
        // mInflater comes from the base adapter, and the !! throws if it is null. Passing false
        // for attachToRoot leaves RecyclerView to attach the row itself.
        return CollectionHolder(mInflater!!.inflate(R.layout.item_collection_shop, parent, false))
    }

    // Shows one label view per entry, up to three; any other count hides them all.
    private fun bindLabels(i: Int, item: View, labels: List<Label>) {
        // The caller must pass an i no larger than labels.size, because each branch indexes
        // labels[0] up to labels[i-1]. The one caller passes minOf(size, 3), so five labels give i
        // = 3.
        when (i) {
            1 -> {
                item.tv_label1.visibility = View.VISIBLE
                item.tv_label2.visibility = View.GONE
                item.tv_label3.visibility = View.GONE
                item.tv_label1.text = TextHandleUtils.abbreviateShort(labels[0].labelName)
                styleLabelView(labels[0].labelColor, item.tv_label1)
            }
            2 -> {
                item.tv_label1.visibility = View.VISIBLE
                item.tv_label2.visibility = View.VISIBLE
                item.tv_label3.visibility = View.GONE
                item.tv_label1.text = TextHandleUtils.abbreviateShort(labels[0].labelName)
                item.tv_label2.text = TextHandleUtils.abbreviateShort(labels[1].labelName)
                styleLabelView(labels[0].labelColor, item.tv_label1)
                styleLabelView(labels[1].labelColor, item.tv_label2)
            }
            3 -> {
                item.tv_label1.visibility = View.VISIBLE
                item.tv_label2.visibility = View.VISIBLE
                item.tv_label3.visibility = View.VISIBLE
                item.tv_label1.text = TextHandleUtils.abbreviateShort(labels[0].labelName)
                item.tv_label2.text = TextHandleUtils.abbreviateShort(labels[1].labelName)
                item.tv_label3.text = TextHandleUtils.abbreviateShort(labels[2].labelName)
                styleLabelView(labels[0].labelColor, item.tv_label1)
                styleLabelView(labels[1].labelColor, item.tv_label2)
                styleLabelView(labels[2].labelColor, item.tv_label3)
            }
            else -> {
                // Only counts outside 1..3 reach this branch. The caller in this class never
                // passes those, because it hides layout_icon for an empty list instead.
                item.tv_label1.visibility = View.GONE
                item.tv_label2.visibility = View.GONE
                item.tv_label3.visibility = View.GONE

            }

        }

    }


    /**
     * The holder is inner so its lambdas can read the adapter's mContext, mData and
     * itemClickListener.
     */
    inner class CollectionHolder(itemView: View) : CommonRecyclerHolder<ShopDetailBean>(itemView) {


        override fun onBindViewHolder(position: Int, datas: ArrayList<ShopDetailBean>) {

            try {
                // An out-of-range position throws here, and the catch below logs it.
                val shop = datas[position]
                itemView.tv_shop_name.text = shop.shopName
                // Both branches set visibility because rows are recycled: a row hidden for a blank
                // description must be shown again when it is reused for a shop that has one.
                if (VerifyUtils.isBlank(shop.shopDesc)) {
                    itemView.tv_shop_desc.visibility = View.GONE
                } else {
                    itemView.tv_shop_desc.text = shop.shopDesc
                    itemView.tv_shop_desc.visibility = View.VISIBLE
                }

                // The mall name is shortened by abbreviate16 and followed by four spaces, the
                // distance and "km", e.g. "<mall>    1.5km".
                itemView.tv_shop_distacne.text =
                    "${com.ralbetra.park.foundation.util.TextHandleUtils.abbreviate16(shop.mallName)}    ${shop.distance}km"
                // Both position and shop are captured at bind time, so the callback reports the
                // values from the last bind of this row.
                itemView.setOnClickListener {
                    itemClickListener?.let {
                        it.onItemClick(position, shop.uniqueId, shop.shopName)
                    }
                }
                // This runs later, outside the surrounding try. The thumbnail is taken from index 0
                // of imgUrlList, or is empty when the list is empty.
                itemView.tv_share.setOnClickListener {

                    // Analytics reads mData[position], while the share content below uses the
                    // captured shop. The two refer to the same record only while the list is
                    // unchanged since the bind.
                    BuryPointUtils.trackClick(
                        mContext!!,
                        "APP收藏页/商品店铺分享",
                        "8834",
                        mData[position].uniqueId,
                        "shop",
                        mData[position].shopName
                    )
                    // The same id, action and name are also sent as a map to the UMeng event.
                    val map = HashMap<String, String>()
                    map["uniqueId"] = mData[position].uniqueId
                    map["action"] = "shop"
                    map["shopName"] = mData[position].shopName
                    UMengEventUtils.sendEvent(mContext!!, "um0132", map)

                    // The share title is the shop name behind a fixed bracketed prefix.
                    var title = "【示例商城】${shop.shopName}"
                    val path = "/pages/vr_view/main?shopUniqueId=${shop.uniqueId}"
                    // The URL comes from buildVrWebUrl with the shop id and two empty strings. A
                    // fixed description and the first image are passed along with the path built
                    // above.
                    WXUtils(mContext!!).shareWebpageToSession(
                        mContext!!,
                        SkipToVrWebUtil.buildVrWebUrl(
                            shop.uniqueId,
                            "",""
                        ),
                        title,
                        "3D实景展示，手机逛遍家居卖场！",
                        shop.imgUrlList.getOrElse(0) { "" },
                        path
                    )
                }

                // layout_icon is set in both branches so that a recycled row does not keep the
                // label strip from an earlier shop.
                if (shop.labelVOList.isNotEmpty()) {
                    itemView.layout_icon.visibility = View.VISIBLE
                    // The label count selects the branch. With more than three labels, the first
                    // three are shown.
                    bindLabels(minOf(shop.labelVOList.size, 3), itemView, shop.labelVOList)

                } else {
                    itemView.layout_icon.visibility = View.GONE

                }

                // Every bind reconfigures the banner with a new ImageAdapter for this shop's image
                // list.
                initBanner(itemView.shop_banner, shop.imgUrlList)
                // This lambda's page index is ignored, so onItemClick gets the row position here,
                // the same as a tap on the row.
                itemView.shop_banner.setOnBannerListener { _, _ ->
                    itemClickListener ?: return@setOnBannerListener
                    // The guard on the line above returns early when no listener is set, so the !!
                    // here follows that check.
                    itemClickListener!!.onItemClick(position, shop.uniqueId, shop.shopName)
                }

            } catch (e: Exception) {
                // e.message can be null; toString() then logs the text "null".
                MyLogger.logError(e.message.toString())
            }
        }

    }

    /**
     * Only one listener is kept; each call replaces the previous one.
     */
    fun setOnItemClickListener(onItemClick: OnItemClick) {
        this.itemClickListener = onItemClick
    }

    /**
     * Implementations receive the row position, the shop's uniqueId and its shopName.
     */
    interface OnItemClick {
        fun onItemClick(position: Int, shopId: String, shopName: String)
    }

    // Style 3 uses the slanted corner view, sized by the label length (at most four characters).
    private fun bindCornerTag(i: Int, tv_corner_label: TextView, corner_label: SlantedTextView, labelName: String) {
        // The parameter is copied into a var so that style 3 can truncate it before display.
        var labelName = labelName
        // Styles 1 and 2 show the plain TextView with different backgrounds and text colors and
        // hide the slanted view. Any value outside 1..3 changes nothing.
        when (i) {
            1 -> {
                tv_corner_label.setBackgroundResource(R.drawable.business_tag_rectangle)
                tv_corner_label.visibility = View.VISIBLE
                corner_label.visibility = View.GONE
                tv_corner_label.text = labelName
                tv_corner_label.setTextColor(mContext?.resources!!.getColor(R.color.white))
            }
            2 -> {
                tv_corner_label.setBackgroundResource(R.drawable.business_tag_black)
                tv_corner_label.visibility = View.VISIBLE
                corner_label.visibility = View.GONE
                tv_corner_label.text = labelName
                tv_corner_label.setTextColor(mContext?.resources!!.getColor(R.color.font_main_color))
            }
            3 -> {
                tv_corner_label.visibility = View.GONE
                corner_label.visibility = View.VISIBLE
                // Box sizes by name length are 1 or 2 characters → 36dp, 3 → 56dp, and 4 or more →
                // 72dp. For example, "ABCDEF" is cut to "ABCD" and gets the 72dp box.
                if (labelName.length == 1) {
                    corner_label.setLayoutParams(
                        RelativeLayout.LayoutParams(
                            ScreenUtil.dp2px(mContext!!, 36f),
                            ScreenUtil.dp2px(mContext!!, 36f)
                        )
                    )
                    corner_label.f(ScreenUtil.dp2px(mContext!!, 28f))
                } else if (labelName.length == 2) {
                    corner_label.setLayoutParams(
                        RelativeLayout.LayoutParams(
                            ScreenUtil.dp2px(mContext!!, 36f),
                            ScreenUtil.dp2px(mContext!!, 36f)
                        )
                    )
                    corner_label.f(ScreenUtil.dp2px(mContext!!, 35f))
                } else if (labelName.length == 3) {
                    corner_label.setLayoutParams(
                        RelativeLayout.LayoutParams(
                            ScreenUtil.dp2px(mContext!!, 56f),
                            ScreenUtil.dp2px(mContext!!, 56f)
                        )
                    )
                    corner_label.f(ScreenUtil.dp2px(mContext!!, 35f))
                } else if (labelName.length >= 4) {
                    if (labelName.length > 4) {
                        labelName = labelName.substring(0, 4)
                    }
                    corner_label.setLayoutParams(
                        RelativeLayout.LayoutParams(
                            ScreenUtil.dp2px(mContext!!, 72f),
                            ScreenUtil.dp2px(mContext!!, 72f)
                        )
                    )
                    corner_label.f(ScreenUtil.dp2px(mContext!!, 35f))
                } else {
                    // Only a zero-length name lands here, and the view's existing layout params
                    // are left as they are.
                    labelName = ""
                }
                corner_label.a(labelName)
            }
        }
    }

    private fun initBanner(view: View, list: List<String>) {
        try {
            val shopList = list
            // Auto-loop is off, so the pages change only by swiping. start() is called last, after
            // the adapter and indicator are configured.
            view.shop_banner.isAutoLoop(false)
                .setAdapter(ImageAdapter(shopList))
                .setIndicator(RectangleIndicator(mContext))
                .setIndicatorSelectedColorRes(R.color.white)
                .setIndicatorNormalColorRes(R.color.color_6fD8E1E0)
                .setIndicatorWidth(26, 26)
                .start()

        } catch (e: Exception) {
            MyLogger.logError(e.message.toString())
        }
    }

    /**
     * The label color code picks the style: 3 gets color_E77877 text on the label1 background, and
     * every other value gets font_main_color on shape_label2_bg.
     */
    private fun styleLabelView(i: Int, view: TextView) {
        if (i == 3) {
            view.setTextColor(mContext?.resources!!.getColor(R.color.color_E77877))
            view.setBackgroundResource(R.drawable.business_shape_label1_bg)
        } else {
            view.setTextColor(mContext?.resources!!.getColor(R.color.font_main_color))
            view.setBackgroundResource(R.drawable.shape_label2_bg)
        }
    }
}
