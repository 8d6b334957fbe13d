/*
 * Shows goods in a RecyclerView, one row per item, with a cropped image, the goods name, the shop,
 * the mall with distance, up to five colored labels, and a check mark when the item is selected.
 * The adapter allows only one selection at a time. selectedItem holds the chosen goods, and each
 * goods item carries its own selected flag. Tapping a row changes both, redraws every row and then
 * tells the optional listener. Binding a row calls showLabel, which calls showTextColor once for
 * each label it shows.
 */
package com.ralbetra.park.business.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.VRGoodsItem
import com.ralbetra.park.business.data.bean.VRLabel
import com.ralbetra.park.business.utils.CommonUtils
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.park.foundation.util.TextHandleUtils
import com.ralbetra.park.publicview.utils.GlideImageLoader

/**
 * Single-choice list over VRGoodsItem. The base adapter supplies mInflater and mContext.
 */
class SelectGoodsAdapter(context: Context, list: MutableList<VRGoodsItem>) :
        CommonRecyclerAdapter<VRGoodsItem>(context, list) {

    /**
     * Optional callback. When it is null, a tap only changes the selection.
     */
    var listener: OnSelectGoodsListener? = null
    /**
     * The one selected item, or null when nothing is selected. It is compared with ==, so the
     * match relies on VRGoodsItem's equals.
     */
    var selectedItem: VRGoodsItem? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<VRGoodsItem> {
        // The !! throws if the base class has not set mInflater.
        val view = mInflater!!.inflate(R.layout.business_item_select_goods, parent, false)
        return OrderHodler(view)
    }

    inner class OrderHodler(itemView: View) : CommonRecyclerHolder<VRGoodsItem>(itemView) {
        override fun onBindViewHolder(position: Int, datas: ArrayList<VRGoodsItem>) {
            val goods:VRGoodsItem = datas.get(position)
            // imgUrl must be non-null or the !! throws. The URL is requested cropped to 400 by 400
            // and loaded center-cropped into iv_goods.
            GlideImageLoader().loadCenterCrop(mContext,CommonUtils.getCropFillImageUrl(goods.imgUrl!!, 400, 400), itemView.findViewById(R.id.iv_goods) as ImageView, R.mipmap.business_mrt_list_goods)
            itemView.findViewById<TextView>(R.id.tv_goods_name).setText(goods.goodsName)
            itemView.findViewById<TextView>(R.id.tv_shop).setText(goods.shopName + " >")
            // For example, mallName "Plaza" and distance 1.2 produce "Plaza    1.2km". A null
            // mallName or distance is printed as "null" by Kotlin string concatenation.
            itemView.findViewById<TextView>(R.id.tv_shop_address).setText(goods.mallName + "    " + goods.distance + "km")

            // labelVOList must be non-null. An empty list hides the whole label container, so
            // showLabel only ever gets one or more labels.
            if (!goods.labelVOList!!.isEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.layout_icon).visibility = View.VISIBLE
                showLabel(goods.labelVOList!!.size, itemView, goods.labelVOList!!)
            } else {
                itemView.findViewById<LinearLayout>(R.id.layout_icon).visibility = View.GONE
            }

            // Both branches set the visibility because holders are reused. A recycled row would
            // otherwise keep the check mark of the goods it showed before.
            if (goods.selected) {
                itemView.findViewById<ImageView>(R.id.select_goods_selected_iv).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.select_goods_selected_iv).visibility = View.GONE
            }

            // A new listener is attached on every bind. It captures this row's goods and position.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Tapping the selected item again clears the selection. Tapping another item
                    // moves it: with A selected, tapping B sets A.selected false, sets B.selected
                    // true and makes B the selectedItem.
                    if (selectedItem == goods) {
                        goods.selected = false
                        selectedItem = null
                    } else {
                        selectedItem?.selected = false
                        goods.selected = true
                        selectedItem = goods
                    }
                    // Rebinds every row so that the old and the new row both update their check
                    // mark, since only the flags were changed.
                    notifyDataSetChanged()
                    // Called after the selection state is updated, so the listener already sees
                    // the new selectedItem. It gets the position captured at bind time.
                    if (listener != null) {
                        listener!!.onSelectedClick(itemView, goods, position)
                    }
                }

            })

        }

    }

    /**
     * Shows as many label views as the list holds, for one to five labels, and fills them in list
     * order. Each branch sets all five visibilities because the views are reused from earlier
     * rows. Each name is shortened by abbreviate5, and a null labelName throws. For example, three
     * labels show tv_label1 to tv_label3 and hide the other two.
     */
    private fun showLabel(size: Int, itemView: View, list: List<VRLabel>) {
        when (size) {
            1 -> {
                itemView.findViewById<TextView>(R.id.tv_label1).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label2).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label3).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label4).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label5).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label1).setText(TextHandleUtils.abbreviate5(list[0].labelName!!))
                showTextColor(list[0].labelColor, itemView.findViewById<TextView>(R.id.tv_label1))
            }

            // Two labels: the first two views are filled and shown, and the other three are
            // hidden.
            2 -> {
                itemView.findViewById<TextView>(R.id.tv_label1).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label2).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label3).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label4).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label5).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label1).setText(TextHandleUtils.abbreviate5(list[0].labelName!!))
                itemView.findViewById<TextView>(R.id.tv_label2).setText(TextHandleUtils.abbreviate5(list[1].labelName!!))
                showTextColor(list[0].labelColor, itemView.findViewById<TextView>(R.id.tv_label1))
                showTextColor(list[1].labelColor, itemView.findViewById<TextView>(R.id.tv_label2))
            }

            3 -> {
                itemView.findViewById<TextView>(R.id.tv_label1).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label2).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label3).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label4).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label5).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label1).setText(TextHandleUtils.abbreviate5(list[0].labelName!!))
                itemView.findViewById<TextView>(R.id.tv_label2).setText(TextHandleUtils.abbreviate5(list[1].labelName!!))
                itemView.findViewById<TextView>(R.id.tv_label3).setText(TextHandleUtils.abbreviate5(list[2].labelName!!))
                showTextColor(list[0].labelColor, itemView.findViewById<TextView>(R.id.tv_label1))
                showTextColor(list[1].labelColor, itemView.findViewById<TextView>(R.id.tv_label2))
                showTextColor(list[2].labelColor, itemView.findViewById<TextView>(R.id.tv_label3))
            }

            // Four labels: only tv_label5 stays hidden.
            4 -> {
                itemView.findViewById<TextView>(R.id.tv_label1).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label2).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label3).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label4).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label5).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label1).setText(TextHandleUtils.abbreviate5(list[0].labelName!!))
                itemView.findViewById<TextView>(R.id.tv_label2).setText(TextHandleUtils.abbreviate5(list[1].labelName!!))
                itemView.findViewById<TextView>(R.id.tv_label3).setText(TextHandleUtils.abbreviate5(list[2].labelName!!))
                itemView.findViewById<TextView>(R.id.tv_label4).setText(TextHandleUtils.abbreviate5(list[3].labelName!!))
                showTextColor(list[0].labelColor, itemView.findViewById<TextView>(R.id.tv_label1))
                showTextColor(list[1].labelColor, itemView.findViewById<TextView>(R.id.tv_label2))
                showTextColor(list[2].labelColor, itemView.findViewById<TextView>(R.id.tv_label3))
                showTextColor(list[3].labelColor, itemView.findViewById<TextView>(R.id.tv_label4))
            }

            // Five labels: every view is filled and shown.
            5 -> {
                itemView.findViewById<TextView>(R.id.tv_label1).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label2).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label3).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label4).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label5).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label1).setText(TextHandleUtils.abbreviate5(list[0].labelName!!))
                itemView.findViewById<TextView>(R.id.tv_label2).setText(TextHandleUtils.abbreviate5(list[1].labelName!!))
                itemView.findViewById<TextView>(R.id.tv_label3).setText(TextHandleUtils.abbreviate5(list[2].labelName!!))
                itemView.findViewById<TextView>(R.id.tv_label4).setText(TextHandleUtils.abbreviate5(list[3].labelName!!))
                itemView.findViewById<TextView>(R.id.tv_label5).setText(TextHandleUtils.abbreviate5(list[4].labelName!!))
                showTextColor(list[0].labelColor, itemView.findViewById<TextView>(R.id.tv_label1))
                showTextColor(list[1].labelColor, itemView.findViewById<TextView>(R.id.tv_label2))
                showTextColor(list[2].labelColor, itemView.findViewById<TextView>(R.id.tv_label3))
                showTextColor(list[3].labelColor, itemView.findViewById<TextView>(R.id.tv_label4))
                showTextColor(list[4].labelColor, itemView.findViewById<TextView>(R.id.tv_label5))
            }

            else -> {
                // Reached when there are more than five labels, for example six. All five views
                // are hidden while bind leaves layout_icon visible, so no label is shown at all.
                itemView.findViewById<TextView>(R.id.tv_label1).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label2).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label3).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label4).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label5).visibility = View.GONE
            }
        }
    }

    /**
     * Maps a label type to a text color and a background drawable. Type 2 gets 879BB2 text with
     * the label2 background, and type 3 gets C0A570 text with the label1 background. Any other
     * value, null included, gets FF5F47 text with the label3 background.
     */
    private fun showTextColor(type: Int?, tvLabel: TextView) {
        when (type) {
            2 -> {
                // mContext must be non-null here or the !! throws.
                tvLabel.setTextColor(mContext!!.resources.getColor(R.color.business_color_879BB2))
                tvLabel.setBackgroundResource(R.drawable.business_shape_label2_bg)
            }
            3 -> {
                tvLabel.setTextColor(mContext!!.resources.getColor(R.color.business_color_C0A570))
                tvLabel.setBackgroundResource(R.drawable.business_shape_label1_bg)
            }
            else -> {
                tvLabel.setTextColor(mContext!!.resources.getColor(R.color.business_color_FF5F47))
                tvLabel.setBackgroundResource(R.drawable.business_shape_label3_bg)
            }
        }
    }

    /**
     * Implemented by the screen that hosts the list. Each tap passes in the row view, the tapped
     * goods and its bound position, after the selection has already changed.
     */
    interface OnSelectGoodsListener {
        public fun onSelectedClick(view: View, item: VRGoodsItem, position: Int)
    }
}
