/*
 * Shows a list of goods in a RecyclerView, one card each, built from the shared
 * business_item_hot_money layout. Each card gets the goods name, shop, mall and distance, an
 * image, up to five labels and an action button. The base CommonRecyclerAdapter supplies the
 * context, the inflater and the list. ViewHolder.onBindViewHolder fills each card, then hands the
 * labels to showLabel, which calls showTextColor once for each visible label. A button click goes
 * out through the optional listener. The constructor's type value decides how the button is
 * styled.
 */
package com.ralbetra.park.business.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.HotMoneyItem
import com.ralbetra.park.business.data.bean.VRLabel
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.park.foundation.util.TextHandleUtils
import com.ralbetra.park.publicview.utils.GlideImageLoader

/**
 * The type argument is only ever compared with 1 during binding. That value equals
 * HOT_MONEY_OTHER_GOODS, so passing that constant restyles the button. Passing HOT_MONEY_HOT_GOODS
 * (0), or any other value, leaves the button as the layout defines it.
 */
class HotMoneyAdapter(context: Context, list: List<HotMoneyItem>?, private var type: Int) : CommonRecyclerAdapter<HotMoneyItem>(context, list) {


    companion object {
        public const val HOT_MONEY_HOT_GOODS = 0
        public const val HOT_MONEY_OTHER_GOODS = 1
    }

    /**
     * The binding code reads this field inside onClick, not when the card is bound. A listener
     * assigned after the list is shown still receives clicks. While it is null, clicks are
     * silently dropped.
     */
    var listener: OnHotMoneyItemListener? = null

    /**
     * Every card uses the same layout, so viewType is ignored. attachToRoot is false because the
     * RecyclerView attaches the view itself. mInflater is asserted non-null here, so the base
     * adapter must have created it first.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<HotMoneyItem> {
        val view = mInflater!!.inflate(R.layout.business_item_hot_money, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : CommonRecyclerHolder<HotMoneyItem>(itemView) {
        /**
         * datas comes from the base adapter, and position must be a valid index into it.
         */
        override fun onBindViewHolder(position: Int, datas: ArrayList<HotMoneyItem>) {
            val item = datas[position]
            itemView.findViewById<TextView>(R.id.itemHotNameTV).text = item.goodsName
            itemView.findViewById<TextView>(R.id.itemHotShopNameTV).text = item.shopName
            // The mall name and the distance are joined with four spaces plus a "km" suffix, so
            // mall "A" with distance 1.2 gives "A    1.2km".
            itemView.findViewById<TextView>(R.id.itemHotShopAddressTV).text = item.mallName + "    " + item.distance + "km"
            // A fresh loader is created on each bind, and it center-crops the image into the view.
            // The mipmap resource passed last is the image it falls back on.
            GlideImageLoader().loadCenterCrop(mContext, item.imgUrl, itemView.findViewById(R.id.itemHotIV), R.mipmap.business_mrt_list_goods)
            // labelVOList must be non-null, or binding throws. Its size is passed in separately,
            // so showLabel trusts that count rather than measuring the list.
            showLabel(item.labelVOList!!.size, itemView, item.labelVOList!!)

            // Only when type is 1 does the button get a fixed text color, a different background
            // and a fixed text.
            if(type==1){
                itemView.findViewById<TextView>(R.id.itemHotBtn).setTextColor(Color.parseColor("#355EE0"))
                itemView.findViewById<TextView>(R.id.itemHotBtn).setBackgroundResource(R.drawable.business_shape_item_up)
                itemView.findViewById<TextView>(R.id.itemHotBtn).text = "设为爆款"
            }

            // A new click listener is installed on every bind, replacing the one from the view's
            // previous item. It captures the position and item of this bind and passes them with
            // the card view to onItemClick.
            itemView.findViewById<TextView>(R.id.itemHotBtn).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    listener?.onItemClick(position, itemView, item)
                }
            })
        }
    }

    /**
     * Implemented by the screen that owns the adapter to react to the card's button. The item
     * argument is the same object held in the adapter's list.
     */
    interface OnHotMoneyItemListener {
        fun onItemClick(position: Int, itemView: View, item: HotMoneyItem)
    }

    /**
     * size selects how many of the five fixed label views are shown. For a value n from 1 to 5,
     * tv_label1..n are made visible and the rest are hidden. Label k takes its text and style from
     * list[k-1], so the list needs at least n entries. The values 0, negatives and anything above
     * 5 fall to the else branch, which hides all five; a goods item with six labels therefore
     * shows none.
     */
    private fun showLabel(size: Int, itemView: View, list: List<VRLabel>) {
        when (size) {
            1 -> {
                itemView.findViewById<TextView>(R.id.tv_label1).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.tv_label2).setVisibility(View.GONE)
                itemView.findViewById<TextView>(R.id.tv_label3).setVisibility(View.GONE)
                itemView.findViewById<TextView>(R.id.tv_label4).setVisibility(View.GONE)
                itemView.findViewById<TextView>(R.id.tv_label5).setVisibility(View.GONE)

                // labelName must be non-null. The text goes through TextHandleUtils.abbreviate5
                // before display, in this and every other branch.
                itemView.findViewById<TextView>(R.id.tv_label1).text = TextHandleUtils.abbreviate5(list[0].labelName!!)
                showTextColor(list[0].labelType, itemView.findViewById<TextView>(R.id.tv_label1))
            }
            // The visibility of all five views is set in every branch, not just the visible ones.
            // A recycled card that showed more labels before would otherwise keep its old extra
            // labels.
            2 -> {
                itemView.findViewById<TextView>(R.id.tv_label1).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.tv_label2).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.tv_label3).setVisibility(View.GONE)
                itemView.findViewById<TextView>(R.id.tv_label4).setVisibility(View.GONE)
                itemView.findViewById<TextView>(R.id.tv_label5).setVisibility(View.GONE)

                itemView.findViewById<TextView>(R.id.tv_label1).text = TextHandleUtils.abbreviate5(list[0].labelName!!)
                itemView.findViewById<TextView>(R.id.tv_label2).text = TextHandleUtils.abbreviate5(list[1].labelName!!)

                showTextColor(list[0].labelType, itemView.findViewById<TextView>(R.id.tv_label1))
                showTextColor(list[1].labelType, itemView.findViewById<TextView>(R.id.tv_label2))
            }
            3 -> {
                itemView.findViewById<TextView>(R.id.tv_label1).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.tv_label2).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.tv_label3).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.tv_label4).setVisibility(View.GONE)
                itemView.findViewById<TextView>(R.id.tv_label5).setVisibility(View.GONE)

                itemView.findViewById<TextView>(R.id.tv_label1).text = TextHandleUtils.abbreviate5(list[0].labelName!!)
                itemView.findViewById<TextView>(R.id.tv_label2).text = TextHandleUtils.abbreviate5(list[1].labelName!!)
                itemView.findViewById<TextView>(R.id.tv_label3).text = TextHandleUtils.abbreviate5(list[2].labelName!!)

                showTextColor(list[0].labelType, itemView.findViewById<TextView>(R.id.tv_label1))
                showTextColor(list[1].labelType, itemView.findViewById<TextView>(R.id.tv_label2))
                showTextColor(list[2].labelType, itemView.findViewById<TextView>(R.id.tv_label3))
            }
            4 -> {
                itemView.findViewById<TextView>(R.id.tv_label1).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.tv_label2).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.tv_label3).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.tv_label4).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.tv_label5).setVisibility(View.GONE)

                itemView.findViewById<TextView>(R.id.tv_label1).text = TextHandleUtils.abbreviate5(list[0].labelName!!)
                itemView.findViewById<TextView>(R.id.tv_label2).text = TextHandleUtils.abbreviate5(list[1].labelName!!)
                itemView.findViewById<TextView>(R.id.tv_label3).text = TextHandleUtils.abbreviate5(list[2].labelName!!)
                itemView.findViewById<TextView>(R.id.tv_label4).text = TextHandleUtils.abbreviate5(list[3].labelName!!)

                showTextColor(list[0].labelType, itemView.findViewById<TextView>(R.id.tv_label1))
                showTextColor(list[1].labelType, itemView.findViewById<TextView>(R.id.tv_label2))
                showTextColor(list[2].labelType, itemView.findViewById<TextView>(R.id.tv_label3))
                showTextColor(list[3].labelType, itemView.findViewById<TextView>(R.id.tv_label4))
            }
            5 -> {
                itemView.findViewById<TextView>(R.id.tv_label1).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.tv_label2).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.tv_label3).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.tv_label4).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.tv_label5).setVisibility(View.VISIBLE)

                itemView.findViewById<TextView>(R.id.tv_label1).text = TextHandleUtils.abbreviate5(list[0].labelName!!)
                itemView.findViewById<TextView>(R.id.tv_label2).text = TextHandleUtils.abbreviate5(list[1].labelName!!)
                itemView.findViewById<TextView>(R.id.tv_label3).text = TextHandleUtils.abbreviate5(list[2].labelName!!)
                itemView.findViewById<TextView>(R.id.tv_label4).text = TextHandleUtils.abbreviate5(list[3].labelName!!)
                itemView.findViewById<TextView>(R.id.tv_label5).text = TextHandleUtils.abbreviate5(list[4].labelName!!)

                showTextColor(list[0].labelType, itemView.findViewById<TextView>(R.id.tv_label1))
                showTextColor(list[1].labelType, itemView.findViewById<TextView>(R.id.tv_label2))
                showTextColor(list[2].labelType, itemView.findViewById<TextView>(R.id.tv_label3))
                showTextColor(list[3].labelType, itemView.findViewById<TextView>(R.id.tv_label4))
                showTextColor(list[4].labelType, itemView.findViewById<TextView>(R.id.tv_label5))
            }
            else -> {
                // Only visibility changes here. The hidden views keep their old text and colors
                // until a later bind with enough labels overwrites them.
                itemView.findViewById<TextView>(R.id.tv_label1).setVisibility(View.GONE)
                itemView.findViewById<TextView>(R.id.tv_label2).setVisibility(View.GONE)
                itemView.findViewById<TextView>(R.id.tv_label3).setVisibility(View.GONE)
                itemView.findViewById<TextView>(R.id.tv_label4).setVisibility(View.GONE)
                itemView.findViewById<TextView>(R.id.tv_label5).setVisibility(View.GONE)
            }
        }
    }

    /**
     * Picks the text color and background drawable for one label from its labelType. Type 2 uses
     * the 879BB2 color with the label2 shape, and type 3 uses the C0A570 color with the label1
     * shape. Every other value, null included, uses the FF5F47 color with the label3 shape, so
     * labelType 7 looks the same as a missing type. mContext must be non-null, since its resources
     * are asserted.
     */
    private fun showTextColor(type: Int?, tvLable: TextView) {
        when (type) {
            2 -> {
                tvLable.setTextColor(mContext?.resources!!.getColor(R.color.business_color_879BB2))
                tvLable.setBackgroundResource(R.drawable.business_shape_label2_bg)
            }
            3 -> {
                tvLable.setTextColor(mContext?.resources!!.getColor(R.color.business_color_C0A570))
                tvLable.setBackgroundResource(R.drawable.business_shape_label1_bg)
            }
            else -> {
                tvLable.setTextColor(mContext?.resources!!.getColor(R.color.business_color_FF5F47))
                tvLable.setBackgroundResource(R.drawable.business_shape_label3_bg)
            }
        }
    }
}
