/*
 * Binds a list of saved goods to swipeable rows in a RecyclerView. The holder GoodsCollectionVH
 * fills each row from a GoodsDetailBean and calls two private adapter helpers: applyLabels chooses
 * how many of five label views to show from the size of labelVOList and hands each label's colours
 * to applyLabelColor, while applyTagStyle picks a plain or a slanted corner tag from labelNum. Row
 * taps go to the listener set through setOnItemClick, and delete taps go to the inherited
 * mItemClickListener. The share button sends two analytics events and then shares a web page
 * through WXUtils.
 */
package com.ralbetra.shop.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.ralbetra.park.business.data.bean.Label
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.foundation.util.bar.UMengEventUtils
import com.ralbetra.park.publicview.utils.GlideImageLoader
import com.ralbetra.park.publicview.wedget.SwipeMenuLayout
import com.ralbetra.park.tools.WXUtils
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.GoodsDetailBean
import com.ralbetra.shop.util.CommonUtils
import com.ralbetra.shop.util.SkipToVrWebUtil
import com.ralbetra.shop.util.TextHandleUtils
import com.haozhang.lib.SlantedTextView

/**
 * Wraps a nullable list of GoodsDetailBean handed to CommonRecyclerAdapter. mContext, mInflater,
 * mData and mItemClickListener, used below, are not declared here and come from that base class.
 */
class GoodsCollectionAdapter(context: Context, list: List<GoodsDetailBean>?) :
        CommonRecyclerAdapter<GoodsDetailBean>(context, list) {

    /**
     * Stays null until setOnItemClick is called. Until then a row tap does nothing, because the
     * holder calls it with a safe call.
     */
    private var onItemClick: OnItemClick? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<GoodsDetailBean> {
        // Every row uses the same layout whatever the viewType. attachToRoot is false so the
        // RecyclerView adds the view itself, and mInflater must already be set or the !! throws.
        return GoodsCollectionVH(mInflater!!.inflate(R.layout.item_collection_goods, parent, false))
    }

    /**
     * Replaces any earlier listener. Rows that are already bound also use the new one, because
     * their click lambdas read this field at tap time rather than at bind time.
     */
    fun setOnItemClick(onItemClick: OnItemClick) {
        this.onItemClick = onItemClick
    }

    /**
     * Shows at most one of the two tag views and writes text into it. The only caller passes text
     * only after checking that it is not empty.
     */
    private fun applyTagStyle(tagType: Int, textView: TextView, textView2: SlantedTextView, text: String) {
        // A local copy lets the slanted branch shorten the text without touching the caller's
        // string.
        var text = text
        // Only 1 and 2 use the plain TextView and only 3 uses the slanted view; any other tagType
        // hides both views.
        when (tagType) {
            1 -> {
                textView.setBackgroundResource(R.drawable.business_tag_rectangle)
                textView.visibility = View.VISIBLE
                textView2.visibility = View.GONE
                textView.text = text
                // Type 1 gets the rectangle background with white text, and type 2 gets the black
                // background with business_color_FFEBBA text. Both hide the slanted view so that a
                // recycled row cannot keep one left over from an earlier bean.
                textView.setTextColor(mContext!!.resources.getColor(R.color.white))
            }
            2 -> {
                textView.setBackgroundResource(R.drawable.business_tag_black)
                textView.visibility = View.VISIBLE
                textView2.visibility = View.GONE
                textView.text = text
                textView.setTextColor(mContext!!.resources.getColor(R.color.business_color_FFEBBA))
            }
            3 -> {
                textView.visibility = View.GONE
                textView2.visibility = View.VISIBLE
                // The corner tag is sized by the length of its text, which is cut to four characters
                var slantedTextViewSize: Int
                var slantedTextViewPadding: Int
                // Lengths 1 and 2 both get a 36dp square, length 3 gets a 56dp square and lengths
                // of 4 or more get a 72dp square. Only length 1 passes 28dp as the second value,
                // while the other lengths pass 35dp. For example, "ABCDEF" is cut to "ABCD" and
                // gets the 72dp square.
                if (text.length == 1) {
                    slantedTextViewSize = ScreenUtil.dp2px(mContext!!, 36f)
                    slantedTextViewPadding = ScreenUtil.dp2px(mContext!!, 36f)
                    // The width comes from slantedTextViewSize and the height from
                    // slantedTextViewPadding. Both hold the same dp value in every branch, so the
                    // tag is always square.
                    textView2.layoutParams = FrameLayout.LayoutParams(slantedTextViewSize, slantedTextViewPadding)
                    textView2.f(ScreenUtil.dp2px(mContext!!, 28f))
                } else if (text.length == 2) {
                    slantedTextViewSize = ScreenUtil.dp2px(mContext!!, 36f)
                    slantedTextViewPadding = ScreenUtil.dp2px(mContext!!, 36f)
                    textView2.layoutParams = FrameLayout.LayoutParams(slantedTextViewSize, slantedTextViewPadding)
                    textView2.f(ScreenUtil.dp2px(mContext!!, 35f))
                } else if (text.length == 3) {
                    slantedTextViewSize = ScreenUtil.dp2px(mContext!!, 56f)
                    slantedTextViewPadding = ScreenUtil.dp2px(mContext!!, 56f)
                    textView2.layoutParams = FrameLayout.LayoutParams(slantedTextViewSize, slantedTextViewPadding)
                    textView2.f(ScreenUtil.dp2px(mContext!!, 35f))
                } else if (text.length >= 4) {
                    if (text.length > 4) {
                        text = text.substring(0, 4)
                    }
                    slantedTextViewSize = ScreenUtil.dp2px(mContext!!, 72f)
                    slantedTextViewPadding = ScreenUtil.dp2px(mContext!!, 72f)
                    textView2.layoutParams = FrameLayout.LayoutParams(slantedTextViewSize, slantedTextViewPadding)
                    textView2.f(ScreenUtil.dp2px(mContext!!, 35f))
                } else {
                    text = ""
                }

                // Runs after any shortening, so the string passed here is never longer than four
                // characters.
                textView2.a(text)
            }
            else -> {
                // Any unknown type hides both views, so a recycled row shows no stale tag.
                textView.visibility = View.GONE
                textView2.visibility = View.GONE
            }
        }
    }

    /**
     * type is the label count supplied by the caller. Counts 1 to 5 show that many of
     * tv_label1..tv_label5 in order and hide the rest. Each shown view takes the entry at the same
     * index: its name is shortened by TextHandleUtils.abbreviateShort and its colours are set by
     * applyLabelColor. Any other count hides all five, so a bean with six labels shows none.
     * labelVOList must hold at least type entries, or the indexing throws.
     */
    private fun applyLabels(type: Int, itemView: View, labelVOList: List<Label>) {
        when (type) {
            1 -> {

                // Every branch sets all five visibilities, not just the ones it shows. The row
                // view is reused and may still be showing labels from a bean that had more of
                // them.
                itemView.findViewById<TextView>(R.id.tv_label1).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label2).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label3).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label4).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label5).visibility = View.GONE

                (itemView.findViewById<TextView>(R.id.tv_label1)).text = TextHandleUtils.abbreviateShort(labelVOList[0].labelName)

                // The colour is read per label, so one row can mix the two label styles.
                val labelColor = labelVOList[0].labelColor
                applyLabelColor(labelColor, itemView.findViewById(R.id.tv_label1))
            }
            2 -> {

                itemView.findViewById<TextView>(R.id.tv_label1).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label2).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label3).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label4).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label5).visibility = View.GONE


                (itemView.findViewById<TextView>(R.id.tv_label1)).text = TextHandleUtils.abbreviateShort(labelVOList[0].labelName)
                (itemView.findViewById<TextView>(R.id.tv_label2)).text = TextHandleUtils.abbreviateShort(labelVOList[1].labelName)

                val firstColor = labelVOList[0].labelColor
                applyLabelColor(firstColor, itemView.findViewById(R.id.tv_label1))
                val secondColor = labelVOList[1].labelColor
                applyLabelColor(secondColor, itemView.findViewById(R.id.tv_label2))
            }
            3 -> {

                itemView.findViewById<TextView>(R.id.tv_label1).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label2).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label3).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label4).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label5).visibility = View.GONE


                (itemView.findViewById<TextView>(R.id.tv_label1)).text = TextHandleUtils.abbreviateShort(labelVOList[0].labelName)
                (itemView.findViewById<TextView>(R.id.tv_label2)).text = TextHandleUtils.abbreviateShort(labelVOList[1].labelName)
                (itemView.findViewById<TextView>(R.id.tv_label3)).text = TextHandleUtils.abbreviateShort(labelVOList[2].labelName)

                val firstColor = labelVOList[0].labelColor
                applyLabelColor(firstColor, itemView.findViewById(R.id.tv_label1))
                val secondColor = labelVOList[1].labelColor
                applyLabelColor(secondColor, itemView.findViewById(R.id.tv_label2))
                val thirdColor = labelVOList[2].labelColor
                applyLabelColor(thirdColor, itemView.findViewById(R.id.tv_label3))
            }
            4 -> {

                itemView.findViewById<TextView>(R.id.tv_label1).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label2).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label3).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label4).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label5).visibility = View.GONE


                (itemView.findViewById<TextView>(R.id.tv_label1)).text = TextHandleUtils.abbreviateShort(labelVOList[0].labelName)
                (itemView.findViewById<TextView>(R.id.tv_label2)).text = TextHandleUtils.abbreviateShort(labelVOList[1].labelName)
                (itemView.findViewById<TextView>(R.id.tv_label3)).text = TextHandleUtils.abbreviateShort(labelVOList[2].labelName)
                (itemView.findViewById<TextView>(R.id.tv_label4)).text = TextHandleUtils.abbreviateShort(labelVOList[3].labelName)

                val firstColor = labelVOList[0].labelColor
                applyLabelColor(firstColor, itemView.findViewById(R.id.tv_label1))
                val secondColor = labelVOList[1].labelColor
                applyLabelColor(secondColor, itemView.findViewById(R.id.tv_label2))
                val thirdColor = labelVOList[2].labelColor
                applyLabelColor(thirdColor, itemView.findViewById(R.id.tv_label3))
                val fourthColor = labelVOList[3].labelColor
                applyLabelColor(fourthColor, itemView.findViewById(R.id.tv_label4))
            }
            5 -> {

                itemView.findViewById<TextView>(R.id.tv_label1).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label2).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label3).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label4).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label5).visibility = View.VISIBLE


                (itemView.findViewById<TextView>(R.id.tv_label1)).text = TextHandleUtils.abbreviateShort(labelVOList[0].labelName)
                (itemView.findViewById<TextView>(R.id.tv_label2)).text = TextHandleUtils.abbreviateShort(labelVOList[1].labelName)
                (itemView.findViewById<TextView>(R.id.tv_label3)).text = TextHandleUtils.abbreviateShort(labelVOList[2].labelName)
                (itemView.findViewById<TextView>(R.id.tv_label4)).text = TextHandleUtils.abbreviateShort(labelVOList[3].labelName)
                (itemView.findViewById<TextView>(R.id.tv_label5)).text = TextHandleUtils.abbreviateShort(labelVOList[4].labelName)

                val firstColor = labelVOList[0].labelColor
                applyLabelColor(firstColor, itemView.findViewById(R.id.tv_label1))
                val secondColor = labelVOList[1].labelColor
                applyLabelColor(secondColor, itemView.findViewById(R.id.tv_label2))
                val thirdColor = labelVOList[2].labelColor
                applyLabelColor(thirdColor, itemView.findViewById(R.id.tv_label3))
                val fourthColor = labelVOList[3].labelColor
                applyLabelColor(fourthColor, itemView.findViewById(R.id.tv_label4))
                val fifthColor = labelVOList[4].labelColor
                applyLabelColor(fifthColor, itemView.findViewById(R.id.tv_label5))
            }
            else -> {
                // The caller only passes a non-empty list, so from there this branch is reached
                // only with six or more labels.
                itemView.findViewById<TextView>(R.id.tv_label1).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label2).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label3).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label4).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label5).visibility = View.GONE
            }
        }
    }

    /**
     * Only colorType 3 gets color_E77877 text on business_shape_label1_bg. Every other value,
     * including 0, falls through to font_main_color on shape_label2_bg. Both the text colour and
     * the background are set on every call, so a reused view never keeps the other style.
     */
    private fun applyLabelColor(colorType: Int, view: TextView) {
        if (colorType == 3) {
            view.setTextColor(mContext!!.resources.getColor(R.color.color_E77877))
            view.setBackgroundResource(R.drawable.business_shape_label1_bg)
        } else {
            view.setTextColor(mContext!!.resources.getColor(R.color.font_main_color))
            view.setBackgroundResource(R.drawable.shape_label2_bg)
        }
    }

    /**
     * Declared as an inner class so it can read the adapter's mContext, mData, onItemClick and
     * private helpers.
     */
    inner class GoodsCollectionVH(itemView: View) : CommonRecyclerHolder<GoodsDetailBean>(itemView) {
        override fun onBindViewHolder(position: Int, datas: ArrayList<GoodsDetailBean>) {
            // position indexes datas directly, so it must be within the list's range.
            val bean = datas[position]

            // Closes any swipe menu left open on a recycled row before swiping is enabled again.
            // Without this, a reused row could appear with its menu already open.
            itemView.findViewById<SwipeMenuLayout>(R.id.menu_layout).closeMenu()
            itemView.findViewById<SwipeMenuLayout>(R.id.menu_layout).setIos(true).setSwipeEnable(true)
            val loader = GlideImageLoader()
            // A new GlideImageLoader is created on every bind. It loads the URL built by
            // CommonUtils.getThumbnailUrl from imgUrl rather than imgUrl itself, center-cropped
            // into iv_goods.
            loader.loadCenterCrop(mContext, CommonUtils.getThumbnailUrl(bean.imgUrl), itemView.findViewById(R.id.iv_goods), R.mipmap.mrt_list_goods)
            itemView.findViewById<TextView>(R.id.tv_goods_name).text = bean.goodsName

            // The fully qualified name selects the foundation TextHandleUtils, because the
            // imported TextHandleUtils is the shop package's one. " >" is appended after the
            // shortened shop name.
            itemView.findViewById<TextView>(R.id.tv_shop).text = (com.ralbetra.park.foundation.util.TextHandleUtils.abbreviate13(bean.shopName) + " >")

            // Joins the shortened mall name, four spaces, the distance and "km"; a distance of 2.5
            // ends the text with "    2.5km".
            itemView.findViewById<TextView>(R.id.tv_shop_address).text = (com.ralbetra.park.foundation.util.TextHandleUtils.abbreviate12(bean.mallName)
                    + "    " + bean.distance + "km")

            // Passes this bind's position, uniqueId, id (as skuId) and shopName, all captured when
            // the row was bound.
            itemView.findViewById<RelativeLayout>(R.id.layout).setOnClickListener {
                onItemClick?.onGoodsClick(position, bean.uniqueId, bean.id, bean.shopName)
            }
            // applyLabels receives the list size as its type, so its index reads stay inside the
            // list. When the list is empty, layout_icon is hidden instead.
            if (bean.labelVOList.isNotEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.layout_icon).visibility = View.VISIBLE
                applyLabels(bean.labelVOList.size, itemView, bean.labelVOList)
            } else {
                itemView.findViewById<LinearLayout>(R.id.layout_icon).visibility = View.GONE
            }
            // Delete taps go through the base class's mItemClickListener along with the tapped
            // view, not through onItemClick.
            itemView.findViewById<TextView>(R.id.tv_delete).setOnClickListener {
                mItemClickListener?.onItemClick(position, itemView.findViewById<TextView>(R.id.tv_delete))
            }
            // TextUtils.isEmpty treats both null and "" as empty. In that case both tag views are
            // hidden, so applyTagStyle never receives empty text from here.
            if (!TextUtils.isEmpty(bean.labelText)) {
                applyTagStyle(bean.labelNum, itemView.findViewById(R.id.tv_label_style1), itemView.findViewById(R.id.tv_label_style2), bean.labelText)
            } else {
                itemView.findViewById<TextView>(R.id.tv_label_style1).visibility = View.GONE
                itemView.findViewById<SlantedTextView>(R.id.tv_label_style2).visibility = View.GONE
            }
            itemView.findViewById<TextView>(R.id.tv_shop_share).setOnClickListener {
                MyLogger.logErrorWithTag("share","tv_shop_share")

                // The tracking reads mData[position] when the button is tapped, whereas the share
                // further down uses the bean captured at bind time. The last argument joins
                // shopName and goodsName with no separator.
                BuryPointUtils.trackClick(mContext!!, "APP收藏页/商品店铺分享", "8834", mData[position].uniqueId, "goods", mData[position]
                        .shopName + mData[position].goodsName)

                // Sends the same values as a second analytics event under the keys uniqueId,
                // action and shopName. The shopName key again holds the shop name plus the goods
                // name.
                val umParams = HashMap<String,String>()
                umParams["uniqueId"] = mData[position].uniqueId
                umParams["action"] = "goods"
                umParams["shopName"] = mData[position].shopName + mData[position].goodsName
                UMengEventUtils.sendEvent(mContext!!,"um0132",umParams)

                // bean.id is a Long; it is converted with toInt() before being turned into a
                // string, so an id of 12 becomes "12" in the URL.
                val url = SkipToVrWebUtil.buildVrWebUrl(bean.uniqueId, bean.id.toInt().toString(), "")
                // With shop "A" and goods "B", the title is 【A】B.
                val title = "【" + bean.shopName + "】" + bean.goodsName
                // Shares the built URL and title with a fixed description, and passes the raw
                // imgUrl rather than the thumbnail URL used for display.
                WXUtils(mContext!!).shareWebpageToSession(mContext!!, url, title, "3D实景展示，手机逛遍家居卖场！", bean.imgUrl, "")
            }
            // tagStatus 35 shows tv_off_line and hides the share button, and every other value
            // does the reverse. Both branches set both views because the row may be recycled.
            if (bean.tagStatus == 35) {
                itemView.findViewById<TextView>(R.id.tv_off_line).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_shop_share).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.tv_off_line).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_shop_share).visibility = View.VISIBLE
            }
        }
    }


    /**
     * Row-tap callback: id receives the bean's uniqueId and skuId receives its numeric id.
     */
    interface OnItemClick {
        fun onGoodsClick(pos: Int, id: String, skuId: Long, shopName: String)
    }
}
