/*
 * Binds a list of goods records to RecyclerView rows, each showing an image, the goods name, the
 * shop, the mall with its distance, up to five coloured labels and an optional corner tag.
 * onCreateViewHolder inflates item_goods into an OrderHodler. Its onBindViewHolder fills the fixed
 * views itself, passes the label list to bindLabels, which styles each label through
 * applyLabelColor, and passes the corner tag to applyTag. The helpers read the inherited mContext,
 * and row clicks go to the single OnItemClick field, which setOnItemClickListener2 may set before
 * or after binding.
 */
package com.ralbetra.shop.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ralbetra.park.business.data.bean.Label
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.publicview.utils.GlideImageLoader
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.GoodsDetailBean
import com.ralbetra.shop.util.CommonUtils
import com.ralbetra.shop.util.TextHandleUtils
import com.haozhang.lib.SlantedTextView

class GoodsAdapter : CommonRecyclerAdapter<GoodsDetailBean> {
    /**
     * Stays null until setOnItemClickListener2 is called, and while it is null a row click does
     * nothing. It is read when the click happens, not when the row is bound.
     */
    private var onItemClick: OnItemClick? = null

    /**
     * Hands the context and list to CommonRecyclerAdapter. The mContext and mInflater used
     * throughout this class are inherited from it, and the !! on them throws if either is null.
     */
    constructor(context: Context, list: List<GoodsDetailBean>) : super(context, list)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<GoodsDetailBean> {
        // attachToRoot is false because RecyclerView attaches the row itself. Attaching it here as
        // well would add the view to the parent twice.
        val view = mInflater!!.inflate(R.layout.item_goods, parent, false)
        // viewType is ignored, so every row uses this one holder type and layout.
        return OrderHodler(view)
    }

    /**
     * Replaces any earlier listener. Rows already on screen pick up the new one on their next
     * click, because the click lambda reads the field only when it runs.
     */
    fun setOnItemClickListener2(onItemClick: OnItemClick) {
        this.onItemClick = onItemClick
    }

    /**
     * Shows the corner tag: 1 and 2 as a plain badge, 3 as a slanted badge sized by the text length.
     */
    private fun applyTag(labelNum: Int, tvLabel: TextView, tvLabel2: SlantedTextView, labelText: String?) {

        // A local var shadows the parameter so that the type-3 branch can shorten or blank the
        // text before its final use.
        var labelText = labelText
        // Types 1 and 2 set the background, the text and the text colour every time. A recycled
        // row would otherwise keep the style of the item it showed before.
        if (labelNum == 1) {
            tvLabel.setBackgroundResource(R.drawable.business_tag_rectangle)
            tvLabel.visibility = View.VISIBLE
            tvLabel2.visibility = View.GONE
            tvLabel.text = labelText
            tvLabel.setTextColor(mContext!!.resources.getColor(R.color.white))
        } else if (labelNum == 2) {
            tvLabel.setBackgroundResource(R.drawable.business_tag_black)
            tvLabel.visibility = View.VISIBLE
            tvLabel2.visibility = View.GONE
            tvLabel.text = labelText
            tvLabel.setTextColor(mContext!!.resources.getColor(R.color.business_color_FFEBBA))
        } else if (labelNum == 3) {

            // Only one of the two tag views is visible at a time. Type 3 hides the plain TextView
            // and shows the SlantedTextView, which is the reverse of types 1 and 2.
            tvLabel.visibility = View.GONE
            tvLabel2.visibility = View.VISIBLE
            // The SlantedTextView receives the untrimmed text here, before the size branch runs.
            // The same method is called again further down with the value that branch may have
            // shortened.
            tvLabel2.a(labelText)

            // The tag box grows with the text length. One or two characters get a 36 by 36 box,
            // three get 56 and four or more get 72, and f receives 28 for a single character and
            // 35 otherwise. All sizes pass through ScreenUtil.dp2px. The !! throws if labelText is
            // null, but onBindViewHolder only calls this method with non-empty text.
            if (labelText!!.length == 1) {
                val width: Int = ScreenUtil.dp2px(mContext!!, 36f)
                val height: Int = ScreenUtil.dp2px(mContext!!, 36f)
                val lp = FrameLayout.LayoutParams(width, height)
                tvLabel2.setLayoutParams(lp)
                tvLabel2.f(ScreenUtil.dp2px(mContext!!, 28f))
            } else if (labelText.length == 2) {
                val width: Int = ScreenUtil.dp2px(mContext!!, 36f)
                val height: Int = ScreenUtil.dp2px(mContext!!, 36f)
                val lp = FrameLayout.LayoutParams(width, height)
                tvLabel2.setLayoutParams(lp)
                tvLabel2.f(ScreenUtil.dp2px(mContext!!, 35f))
            } else if (labelText.length == 3) {
                val width: Int = ScreenUtil.dp2px(mContext!!, 56f)
                val height: Int = ScreenUtil.dp2px(mContext!!, 56f)
                val lp = FrameLayout.LayoutParams(width, height)
                tvLabel2.setLayoutParams(lp)
                tvLabel2.f(ScreenUtil.dp2px(mContext!!, 35f))
            } else if (labelText.length >= 4) {
                // Text longer than four characters is cut to its first four. For example, a
                // six-character text keeps characters 0 to 3 and gets the 72 box.
                if (labelText.length > 4) {
                    labelText = labelText.substring(0, 4)
                }
                val width: Int = ScreenUtil.dp2px(mContext!!, 72f)
                val height: Int = ScreenUtil.dp2px(mContext!!, 72f)
                val lp = FrameLayout.LayoutParams(width, height)
                tvLabel2.setLayoutParams(lp)
                tvLabel2.f(ScreenUtil.dp2px(mContext!!, 35f))
            } else {
                // This branch is reached only for an empty string, because every length of 1 or
                // more is caught above. The tag text then becomes empty.
                labelText = ""
            }
            // The second call, made after any trimming or blanking, so the final text shown is at
            // most four characters.
            tvLabel2.a(labelText)
        } else {
            // A labelNum outside 1 to 3 hides both tag views even when text is present.
            tvLabel.visibility = View.GONE
            tvLabel2.visibility = View.GONE
        }
    }

    /**
     * Shows one to five labels; any other count hides them all.
     */
    private fun bindLabels(labelNum: Int, itemView: View, labelVOList: List<Label>) {
        // Every branch sets the visibility of all five label views because rows are recycled. A
        // label left visible by an earlier item with more labels would otherwise still show.
        // labelNum is the list size, so index labelNum - 1 is always in range.
        when (labelNum) {
            1 -> {
                itemView.findViewById<TextView>(R.id.tv_label1).visibility = VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label2).visibility = GONE
                itemView.findViewById<TextView>(R.id.tv_label3).visibility = GONE
                itemView.findViewById<TextView>(R.id.tv_label4).visibility = GONE
                itemView.findViewById<TextView>(R.id.tv_label5).visibility = GONE


                // Label names are shortened with the shop package's TextHandleUtils, while the
                // shop and mall lines use the foundation package's TextHandleUtils of the same
                // name.
                itemView.findViewById<TextView>(R.id.tv_label1).text = TextHandleUtils.abbreviateShort(labelVOList[0].labelName)
                applyLabelColor(labelVOList[0].labelColor, itemView.findViewById<TextView>(R.id.tv_label1))
            }
            2 -> {
                itemView.findViewById<TextView>(R.id.tv_label1).visibility = VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label2).visibility = VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label3).visibility = GONE
                itemView.findViewById<TextView>(R.id.tv_label4).visibility = GONE
                itemView.findViewById<TextView>(R.id.tv_label5).visibility = GONE

                itemView.findViewById<TextView>(R.id.tv_label1).text = TextHandleUtils.abbreviateShort(labelVOList[0].labelName)
                itemView.findViewById<TextView>(R.id.tv_label2).text = TextHandleUtils.abbreviateShort(labelVOList[1].labelName)
                applyLabelColor(labelVOList[0].labelColor, itemView.findViewById<TextView>(R.id.tv_label1))
                applyLabelColor(labelVOList[1].labelColor, itemView.findViewById<TextView>(R.id.tv_label2))
            }
            3 -> {
                itemView.findViewById<TextView>(R.id.tv_label1).visibility = VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label2).visibility = VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label3).visibility = VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label4).visibility = GONE
                itemView.findViewById<TextView>(R.id.tv_label5).visibility = GONE

                itemView.findViewById<TextView>(R.id.tv_label1).text = TextHandleUtils.abbreviateShort(labelVOList[0].labelName)
                itemView.findViewById<TextView>(R.id.tv_label2).text = TextHandleUtils.abbreviateShort(labelVOList[1].labelName)
                itemView.findViewById<TextView>(R.id.tv_label3).text = TextHandleUtils.abbreviateShort(labelVOList[2].labelName)
                applyLabelColor(labelVOList[0].labelColor, itemView.findViewById<TextView>(R.id.tv_label1))
                applyLabelColor(labelVOList[1].labelColor, itemView.findViewById<TextView>(R.id.tv_label2))
                applyLabelColor(labelVOList[2].labelColor, itemView.findViewById<TextView>(R.id.tv_label3))
            }
            4 -> {
                itemView.findViewById<TextView>(R.id.tv_label1).visibility = VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label2).visibility = VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label3).visibility = VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label4).visibility = VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label5).visibility = GONE

                itemView.findViewById<TextView>(R.id.tv_label1).text = TextHandleUtils.abbreviateShort(labelVOList[0].labelName)
                itemView.findViewById<TextView>(R.id.tv_label2).text = TextHandleUtils.abbreviateShort(labelVOList[1].labelName)
                itemView.findViewById<TextView>(R.id.tv_label3).text = TextHandleUtils.abbreviateShort(labelVOList[2].labelName)
                itemView.findViewById<TextView>(R.id.tv_label4).text = TextHandleUtils.abbreviateShort(labelVOList[3].labelName)
                applyLabelColor(labelVOList[0].labelColor, itemView.findViewById<TextView>(R.id.tv_label1))
                applyLabelColor(labelVOList[1].labelColor, itemView.findViewById<TextView>(R.id.tv_label2))
                applyLabelColor(labelVOList[2].labelColor, itemView.findViewById<TextView>(R.id.tv_label3))
                applyLabelColor(labelVOList[3].labelColor, itemView.findViewById<TextView>(R.id.tv_label4))
            }
            5 -> {
                itemView.findViewById<TextView>(R.id.tv_label1).visibility = VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label2).visibility = VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label3).visibility = VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label4).visibility = VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label5).visibility = VISIBLE

                itemView.findViewById<TextView>(R.id.tv_label1).text = TextHandleUtils.abbreviateShort(labelVOList[0].labelName)
                itemView.findViewById<TextView>(R.id.tv_label2).text = TextHandleUtils.abbreviateShort(labelVOList[1].labelName)
                itemView.findViewById<TextView>(R.id.tv_label3).text = TextHandleUtils.abbreviateShort(labelVOList[2].labelName)
                itemView.findViewById<TextView>(R.id.tv_label4).text = TextHandleUtils.abbreviateShort(labelVOList[3].labelName)
                itemView.findViewById<TextView>(R.id.tv_label5).text = TextHandleUtils.abbreviateShort(labelVOList[4].labelName)
                applyLabelColor(labelVOList[0].labelColor, itemView.findViewById<TextView>(R.id.tv_label1))
                applyLabelColor(labelVOList[1].labelColor, itemView.findViewById<TextView>(R.id.tv_label2))
                applyLabelColor(labelVOList[2].labelColor, itemView.findViewById<TextView>(R.id.tv_label3))
                applyLabelColor(labelVOList[3].labelColor, itemView.findViewById<TextView>(R.id.tv_label4))
                applyLabelColor(labelVOList[4].labelColor, itemView.findViewById<TextView>(R.id.tv_label5))
            }
            else -> {
                itemView.findViewById<TextView>(R.id.tv_label1).visibility = GONE
                itemView.findViewById<TextView>(R.id.tv_label2).visibility = GONE
                itemView.findViewById<TextView>(R.id.tv_label3).visibility = GONE
                itemView.findViewById<TextView>(R.id.tv_label4).visibility = GONE
                itemView.findViewById<TextView>(R.id.tv_label5).visibility = GONE
            }

        }
    }

    /**
     * Only colour codes 2 and 3 have their own pair of text colour and background. Any other
     * value, such as 0, 1 or 4, falls through to the third pair. For example, a label with
     * labelColor 3 gets color_C0A570 on shape_label1_bg.
     */
    private fun applyLabelColor(color: Int, tex: TextView) {
        if (color == 2) {
            tex.setTextColor(mContext!!.resources.getColor(R.color.color_879BB2))
            tex.setBackgroundResource(R.drawable.shape_label2_bg)
        } else if (color == 3) {
            tex.setTextColor(mContext!!.resources.getColor(R.color.color_C0A570))
            tex.setBackgroundResource(R.drawable.shape_label1_bg)
        } else {
            tex.setTextColor(mContext!!.resources.getColor(R.color.color_FF5F47))
            tex.setBackgroundResource(R.drawable.business_shape_label3_bg)
        }
    }

    /**
     * An inner class, so that binding can reach the adapter's mContext, onItemClick, bindLabels
     * and applyTag.
     */
    inner class OrderHodler(itemView: View) : CommonRecyclerHolder<GoodsDetailBean>(itemView) {


        override fun onBindViewHolder(p: Int, datas: ArrayList<GoodsDetailBean>) {
            val bean = datas[p]
            // The image view is given a thumbnail URL derived from bean.imgUrl, not the raw URL,
            // along with the mrt_list_goods mipmap as the last argument.
            val imgUrl = CommonUtils.getThumbnailUrl(bean.imgUrl)
            GlideImageLoader().loadCenterCrop(mContext, imgUrl, itemView.findViewById<ImageView>(R.id.iv_goods), R.mipmap.mrt_list_goods)
            itemView.findViewById<TextView>(R.id.tv_goods_name).text = bean.goodsName
            // The shop name is shortened by abbreviate13 and followed by " >".
            itemView.findViewById<TextView>(R.id.tv_shop).text = com.ralbetra.park.foundation.util.TextHandleUtils.abbreviate13(bean.shopName) + " >"
            // The mall name is shortened by abbreviate12, then joined to the distance by four
            // spaces, and "km" is appended to the distance value as it is.
            itemView.findViewById<TextView>(R.id.tv_shop_address).text = com.ralbetra.park.foundation.util.TextHandleUtils.abbreviate12(bean.mallName) + "    " + bean.distance + "km"
            // With no labels, the whole layout_icon row is hidden. Otherwise it is shown and
            // bindLabels decides which of the five slots appear.
            if (bean.labelVOList.isNotEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.layout_icon).visibility = VISIBLE
                val labelNum = bean.labelVOList.size
                bindLabels(labelNum, itemView, bean.labelVOList)
            } else {
                itemView.findViewById<LinearLayout>(R.id.layout_icon).visibility = GONE
            }
            // The tag is drawn only when labelText is non-empty. labelNum then picks the style,
            // and an empty text hides both tag views whatever labelNum is.
            if (!TextUtils.isEmpty(bean.labelText)) {
                val labelNum = bean.labelNum
                applyTag(labelNum, itemView.findViewById(R.id.tv_label_style1), itemView.findViewById(R.id.tv_label_style2), bean.labelText)
            } else {
                itemView.findViewById<TextView>(R.id.tv_label_style1).visibility = GONE
                itemView.findViewById<SlantedTextView>(R.id.tv_label_style2).visibility = GONE

            }

            // A new listener replaces the old one on every bind. It captures this row's position
            // and bean, so a click reports the item bound most recently.
            itemView.setOnClickListener { if (onItemClick != null) onItemClick!!.onGoodsClick(p, bean.uniqueId, bean.id, bean.shopName, bean.goodsName) }
        }
    }

    /**
     * A fun interface, so callers can pass a lambda to setOnItemClickListener2.
     */
    fun interface OnItemClick {
        /**
         * Receives the clicked position together with the bean's uniqueId, id, shopName and
         * goodsName.
         */
        fun onGoodsClick(position: Int, uniqueId: String, goodsId: Long, shopName: String, goodsName: String)
    }
}
