/*
 * Backs a RecyclerView that mixes group header rows (type 1) and goods rows (type 0), both held as
 * GoodsWrapperBean in the inherited mData list, with an optional multi-select edit mode. Selection
 * is kept in two places that must stay in step: the isMChose flag on each wrapper and the
 * selectedGoods list of GoodsDetailBean. Tapping a header selects or deselects every row whose
 * goodsBean.createTime equals the header's name. Tapping a goods row toggles that row, then
 * toggleSingleChoice recomputes the header's flag from its goods. changeSelectMode resets both
 * stores before switching the mode and redrawing.
 */
package com.ralbetra.shop.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralbetra.park.business.data.bean.Label
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.publicview.utils.GlideImageLoader
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.GoodsDetailBean
import com.ralbetra.shop.data.bean.GoodsWrapperBean
import com.ralbetra.shop.util.CommonUtils
import com.ralbetra.shop.util.TextHandleUtils
import com.haozhang.lib.SlantedTextView

class GoodsVisitAdapter(context: Context, list: MutableList<GoodsWrapperBean>?) :
    CommonRecyclerAdapter<GoodsWrapperBean>(context, list) {
    /**
     * Stays null until setOnItemClickListener is called; goods row clicks are ignored while it is
     * null.
     */
    private var itemClickListener: OnItemClick? = null
    // 多选编辑模式
    private var selectMode = false
    /**
     * Public and mutable, so callers can read the current picks. Membership is checked with
     * contains before each add or remove, so a goods bean is never listed twice by this adapter's
     * own code.
     */
    var selectedGoods = ArrayList<GoodsDetailBean>()
    /**
     * Delegates to createItemHolder; the view type comes from getItemViewType, which returns the
     * wrapper's type field.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<GoodsWrapperBean> {
        return createItemHolder(parent, viewType)
    }

    fun createItemHolder(
        parent: ViewGroup,
        viewType: Int
    ): CommonRecyclerHolder<GoodsWrapperBean> {
        // Type 0 inflates a goods row and type 1 a header row. Any other type falls back to a
        // goods row, so an unknown type still gets a holder and never leaves the list without one.
        return when (viewType) {
            0 -> //收藏的商品
                GoodsCollectionVH(mInflater!!.inflate(R.layout.item_visit_goods, parent, false))
            1 -> //分组标题
                GoodsDividerVH(mInflater!!.inflate(R.layout.item_visit_divider, parent, false))
            else -> {
                //默认item为收藏的商品
                GoodsCollectionVH(mInflater!!.inflate(R.layout.item_visit_goods, parent, false))
            }
        }
    }

    /**
     * 切换选择商品状态
     *
     * @param b 是否开启编辑模式
     */
    fun changeSelectMode(b: Boolean) {
        // Clears the picks here and again inside clearAllSelections. The flag change follows, so
        // the final notifyDataSetChanged rebinds every row with the new mode and no marks.
        selectedGoods.clear()
        //全部取消选择
        clearAllSelections()
        selectMode = b
        notifyDataSetChanged()
    }

    /**
     * 清楚所有的item选项
     */
    private fun clearAllSelections() {
        clearSelectedGoods()
        // The key counter tracks the index so each cleared wrapper is written back to the same
        // slot. The written object is the one just changed.
        var key = 0
        // Every row, header or goods, is unmarked; for an empty mData nothing changes except the
        // redraw.
        mData.forEach {
            it.isMChose = false
            mData[key] = it
            ++key
        }
        notifyDataSetChanged()
    }

    /**
     * 清空选择的商品
     */
    fun clearSelectedGoods() {
        selectedGoods.clear()
    }

    /**
     * 选择创建时间为key的所有商品
     */
    private fun selectGoods(key: String) {
        // Every row must carry a non-null goodsBean, because the !! runs for each row before the
        // key is compared, headers included.
        mData.forEachIndexed { index: Int, goodsWrapperBean: GoodsWrapperBean ->
            val goodsBean = goodsWrapperBean.goodsBean!!
            // Matching is by exact string equality with the header's name. Any row of either type
            // whose goodsBean.createTime equals the key is marked and its goodsBean added to
            // selectedGoods.
            if (key == goodsBean.createTime) {
                goodsWrapperBean.isMChose = true
                mData[index] = goodsWrapperBean
                // The contains check keeps an already-picked goods bean from being added a second
                // time when the same header is tapped again.
                if (!selectedGoods.contains(goodsWrapperBean.goodsBean!!)) {
                    selectedGoods.add(goodsWrapperBean.goodsBean!!)
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * 取消选择创建时间为key的所有商品
     */
    private fun deselectGoods(key: String) {
        // Mirror of selectGoods: each row whose goodsBean.createTime equals the key is unmarked
        // and its goodsBean taken out of selectedGoods, then the list redraws.
        mData.forEachIndexed { index: Int, goodsWrapperBean: GoodsWrapperBean ->
            val goodsBean = goodsWrapperBean.goodsBean!!
            if (key == goodsBean.createTime) {
                goodsWrapperBean.isMChose = false
                mData[index] = goodsWrapperBean
                //已经被选择了,则解除选择
                if (selectedGoods.contains(goodsWrapperBean.goodsBean!!)) {
                    selectedGoods.remove(goodsWrapperBean.goodsBean!!)
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * 根据同组商品的选择状态更新分组的选择状态
     *
     * @param key 商品的创建时间
     *
     */
    private fun toggleSingleChoice(key: String) {
        // index and groupItem stay at -1 and null until a header row with this key is met. The
        // loop relies on that header coming before its goods in mData.
        var index = -1
        var groupItem: GoodsWrapperBean? = null
        // forEachIndexed is inline, so each return below leaves toggleSingleChoice itself, not
        // only the current iteration.
        mData.forEachIndexed { i: Int, goodsWrapperBean: GoodsWrapperBean ->
            val goodsBean = goodsWrapperBean.goodsBean!!
            if (key == goodsBean.createTime) {
                //找出分组item的位置
                if (goodsWrapperBean.type == 1) {
                    index = i
                    groupItem = goodsWrapperBean
                }
                //判断商品的选择状态
                if (goodsWrapperBean.type == 0 && !goodsWrapperBean.isMChose) {
                    if (groupItem == null || groupItem!!.isMChose) {
                        groupItem?.isMChose = false
                        mData[index] = groupItem!!
                        notifyDataSetChanged()
                        return
                    }
                    return
                }
            }
        }

        // Reached only when no goods row in the group was unmarked. Example: A and B both marked,
        // so a clear header at index 0 is marked and the list redrawn; a header that is already
        // marked skips the redraw.
        if (groupItem == null || !groupItem!!.isMChose) {
            groupItem?.isMChose = true
            mData[index] = groupItem!!
            notifyDataSetChanged()
        }

    }

    /**
     * @param type   标签类型,1、2代表纯文字标签,3代表角标
     * @param textView 放纯文字的控件
     * @param slantedTextView 角标控件
     * @param name 标签内容
     */
    private fun bindTagView(
        type: Int,
        textView: TextView,
        slantedTextView: SlantedTextView,
        name: String
    ) {
        // The parameter is shadowed by a var so the badge text can be cut or blanked before it is
        // shown.
        var name = name
        // Types 1 and 2 show the plain text view and hide the badge; they differ only in
        // background and text colour. Any type other than 1, 2 or 3 leaves both views as they
        // were.
        if (type == 1) {
            textView.setBackgroundResource(R.drawable.business_tag_rectangle)
            textView.visibility = View.VISIBLE
            slantedTextView.visibility = View.GONE
            textView.text = name
            textView.setTextColor(mContext!!.resources.getColor(R.color.white))
        } else if (type == 2) {
            //纯文字标签
            textView.setBackgroundResource(R.drawable.business_tag_black)
            textView.visibility = View.VISIBLE
            slantedTextView.visibility = View.GONE
            textView.text = name
            textView.setTextColor(mContext!!.resources.getColor(R.color.business_color_FFEBBA))
        } else if (type == 3) {
            textView.visibility = View.GONE
            slantedTextView.visibility = View.VISIBLE
            val layoutParams: ViewGroup.LayoutParams
            // The badge box grows with the text length: 1 or 2 characters get a 36dp square, 3 get
            // 56dp, and 4 or more get 72dp. The value passed to f is 28dp for one character and
            // 35dp for every longer text. All sizes are converted from dp to pixels for the
            // current screen.
            if (name.length == 1) {
                val width = ScreenUtil.dp2px(mContext!!, 36f)
                val height = ScreenUtil.dp2px(mContext!!, 36f)
                layoutParams = FrameLayout.LayoutParams(width, height)
                slantedTextView.layoutParams = layoutParams
                slantedTextView.f(ScreenUtil.dp2px(mContext!!, 28f))
            } else if (name.length == 2) {
                val width = ScreenUtil.dp2px(mContext!!, 36f)
                val height = ScreenUtil.dp2px(mContext!!, 36f)
                layoutParams = FrameLayout.LayoutParams(width, height)
                slantedTextView.layoutParams = layoutParams
                slantedTextView.f(ScreenUtil.dp2px(mContext!!, 35f))
            } else if (name.length == 3) {
                val width = ScreenUtil.dp2px(mContext!!, 56f)
                val height = ScreenUtil.dp2px(mContext!!, 56f)
                layoutParams = FrameLayout.LayoutParams(width, height)
                slantedTextView.layoutParams = layoutParams
                slantedTextView.f(ScreenUtil.dp2px(mContext!!, 35f))
            } else if (name.length >= 4) {
                // Example: a five-character name is cut to its first four characters, then laid
                // out in the 72dp box like a four-character one.
                if (name.length > 4) {
                    name = name.substring(0, 4)
                }
                val width = ScreenUtil.dp2px(mContext!!, 72f)
                val height = ScreenUtil.dp2px(mContext!!, 72f)
                layoutParams = FrameLayout.LayoutParams(width, height)
                slantedTextView.layoutParams = layoutParams
                slantedTextView.f(ScreenUtil.dp2px(mContext!!, 35f))
            } else {
                // Only an empty name reaches this branch; the badge is still shown, but with an
                // empty text and its previous layout params.
                name = ""
            }

            slantedTextView.a(name)
        }

    }

    /**
     * Shows the first size of the five label views and hides the rest. Hidden views are set to
     * GONE explicitly, because a recycled row may still show labels from earlier goods. size must
     * not exceed labelVOList.size, or indexing throws. Any size outside 1 to 5, such as a list of
     * six labels, hides all five views.
     */
    private fun bindLabels(size: Int, itemView: View, labelVOList: List<Label>) {
        when (size) {
            1 -> {
                itemView.findViewById<TextView>(R.id.tv_label1).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label2).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label3).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label4).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label5).visibility = View.GONE
                // Each name is shortened by abbreviateShort before display, and its colour code is
                // applied right after the matching text.
                itemView.findViewById<TextView>(R.id.tv_label1).text  = TextHandleUtils.abbreviateShort(labelVOList[0].labelName)
                val integer = labelVOList[0].labelColor
                applyLabelColor(integer, itemView.findViewById(R.id.tv_label1))
            }
            2 -> {
                itemView.findViewById<TextView>(R.id.tv_label1).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label2).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label3).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label4).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label5).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label1).text  = TextHandleUtils.abbreviateShort(labelVOList[0].labelName)
                itemView.findViewById<TextView>(R.id.tv_label2).text  = TextHandleUtils.abbreviateShort(labelVOList[1].labelName)
                val integer = labelVOList[0].labelColor
                applyLabelColor(integer, itemView.findViewById(R.id.tv_label1))
                val integer1 = labelVOList[1].labelColor
                applyLabelColor(integer1, itemView.findViewById(R.id.tv_label2))
            }
            3 -> {
                itemView.findViewById<TextView>(R.id.tv_label1).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label2).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label3).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label4).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label5).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label1).text  = TextHandleUtils.abbreviateShort(labelVOList[0].labelName)
                itemView.findViewById<TextView>(R.id.tv_label2).text  = TextHandleUtils.abbreviateShort(labelVOList[1].labelName)
                itemView.findViewById<TextView>(R.id.tv_label3).text  = TextHandleUtils.abbreviateShort(labelVOList[2].labelName)
                applyLabelColor(labelVOList[0].labelColor, itemView.findViewById(R.id.tv_label1))
                applyLabelColor(labelVOList[1].labelColor, itemView.findViewById(R.id.tv_label2))
                applyLabelColor(labelVOList[2].labelColor, itemView.findViewById(R.id.tv_label3))
            }
            4 -> {
                itemView.findViewById<TextView>(R.id.tv_label1).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label2).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label3).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label4).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label5).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label1).text  = TextHandleUtils.abbreviateShort(labelVOList[0].labelName)
                itemView.findViewById<TextView>(R.id.tv_label2).text  = TextHandleUtils.abbreviateShort(labelVOList[1].labelName)
                itemView.findViewById<TextView>(R.id.tv_label3).text  = TextHandleUtils.abbreviateShort(labelVOList[2].labelName)
                itemView.findViewById<TextView>(R.id.tv_label4).text  = TextHandleUtils.abbreviateShort(labelVOList[3].labelName)
                applyLabelColor(labelVOList[0].labelColor, itemView.findViewById(R.id.tv_label1))
                applyLabelColor(labelVOList[1].labelColor, itemView.findViewById(R.id.tv_label2))
                applyLabelColor(labelVOList[2].labelColor, itemView.findViewById(R.id.tv_label3))
                applyLabelColor(labelVOList[3].labelColor, itemView.findViewById(R.id.tv_label4))
            }
            5 -> {
                itemView.findViewById<TextView>(R.id.tv_label1).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label2).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label3).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label4).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label5).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label1).text  = TextHandleUtils.abbreviateShort(labelVOList[0].labelName)
                itemView.findViewById<TextView>(R.id.tv_label2).text  = TextHandleUtils.abbreviateShort(labelVOList[1].labelName)
                itemView.findViewById<TextView>(R.id.tv_label3).text  = TextHandleUtils.abbreviateShort(labelVOList[2].labelName)
                itemView.findViewById<TextView>(R.id.tv_label4).text  = TextHandleUtils.abbreviateShort(labelVOList[3].labelName)
                itemView.findViewById<TextView>(R.id.tv_label5).text  = TextHandleUtils.abbreviateShort(labelVOList[4].labelName)
                applyLabelColor(labelVOList[0].labelColor, itemView.findViewById(R.id.tv_label1))
                applyLabelColor(labelVOList[1].labelColor, itemView.findViewById(R.id.tv_label2))
                applyLabelColor(labelVOList[2].labelColor, itemView.findViewById(R.id.tv_label3))
                applyLabelColor(labelVOList[3].labelColor, itemView.findViewById(R.id.tv_label4))
                applyLabelColor(labelVOList[4].labelColor, itemView.findViewById(R.id.tv_label5))
            }
            else -> {
                itemView.findViewById<TextView>(R.id.tv_label1).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label2).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label3).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label4).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label5).visibility = View.GONE
            }
        }
    }

    /**
     * A null colour code, or any value other than 2 or 3, falls to the red style. The code
     * therefore always sets both a text colour and a background, leaving nothing from a recycled
     * view.
     */
    private fun applyLabelColor(integer: Int?, labelAttr: TextView) {
        when {
            integer == 2 -> {
                //蓝色色背景
                labelAttr.setTextColor(
                    mContext!!.resources.getColor(R.color.business_color_879BB2)
                )
                labelAttr.setBackgroundResource(R.drawable.business_shape_label2_bg)
            }
            integer == 3 -> {
                //金色背景
                labelAttr.setTextColor(
                    mContext!!.resources.getColor(R.color.business_color_C0A570)
                )
                labelAttr.setBackgroundResource(R.drawable.business_shape_label1_bg)
            }
            else -> {
                //红色背景
                labelAttr.setTextColor(
                    mContext!!.resources.getColor(R.color.business_color_FF5F47)
                )
                labelAttr.setBackgroundResource(R.drawable.business_shape_label3_bg)
            }
        }
    }

    /**
     * The row's own type field drives holder selection, so each wrapper must carry 0 or 1 to get
     * the intended layout.
     */
    override fun getItemViewType(position: Int): Int {
        return mData[position].type
    }

    inner class GoodsCollectionVH(itemView: View) :
        CommonRecyclerHolder<GoodsWrapperBean>(itemView) {
        /**
         * Binds one goods row: the select icon reflects mode and flag, the goods fields fill the
         * text and image views, and click handlers are set fresh on every bind so they capture
         * this position's bean.
         */
        override fun onBindViewHolder(position: Int, datas: ArrayList<GoodsWrapperBean>) {
            val bean = datas[position]
            val goods = bean.goodsBean
            // Both branches set visibility because holders are reused; outside edit mode the icon
            // is GONE, so its click listener below cannot fire.
            if (selectMode) {
                itemView.findViewById<ImageView>(R.id.item_visit_select).visibility = View.VISIBLE
                if (bean.isMChose) {
                    itemView.findViewById<ImageView>(R.id.item_visit_select)
                        .setImageResource(R.drawable.publicview_icon_select)
                } else {
                    itemView.findViewById<ImageView>(R.id.item_visit_select)
                        .setImageResource(R.drawable.publicview_icon_unselect)
                }
            } else {
                itemView.findViewById<ImageView>(R.id.item_visit_select).visibility = View.GONE
            }

            // A tap flips the wrapper flag and selectedGoods membership together, and swaps the
            // icon at once. It then calls toggleSingleChoice, which may redraw the whole list to
            // update the header.
            itemView.findViewById<ImageView>(R.id.item_visit_select).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    if (bean.isMChose) {
                        bean.isMChose = false
                        if (selectedGoods.contains(goods)) {
                            selectedGoods.remove(goods)
                        }
                        itemView.findViewById<ImageView>(R.id.item_visit_select)
                            .setImageResource(R.drawable.publicview_icon_unselect)
                    } else {
                        bean.isMChose = true
                        if (!selectedGoods.contains(goods)) {
                            selectedGoods.add(goods!!)
                        }
                        itemView.findViewById<ImageView>(R.id.item_visit_select)
                            .setImageResource(R.drawable.publicview_icon_select)
                    }
                    //同步分组的选择状态
                    toggleSingleChoice(bean.goodsBean!!.createTime)
                }
            })

            // Views are looked up on each bind rather than cached in the holder.
            var iv_goods = itemView.findViewById<ImageView>(R.id.iv_goods)
            var tv_goods_name = itemView.findViewById<TextView>(R.id.tv_goods_name)
            val tv_shop_address = itemView.findViewById<TextView>(R.id.tv_shop_address)
            val tv_shop = itemView.findViewById<TextView>(R.id.tv_shop)
            //商品信息
            if (goods != null) {
                // The thumbnail URL is derived from imgUrl by CommonUtils; the mipmap is passed as
                // the fallback image for the loader.
                GlideImageLoader().loadCenterCrop(
                    mContext,
                    CommonUtils.getThumbnailUrl(goods.imgUrl),
                    iv_goods,
                    R.mipmap.mrt_list_goods
                )
                tv_goods_name.text = goods.goodsName
                // The shop line is the shop name shortened by abbreviate13 with " >" appended.
                tv_shop.text = com.ralbetra.park.foundation.util.TextHandleUtils.abbreviate13(goods.shopName) + " >"
                // Example: a mall name of "Central" and distance 1.5 give "Central    1.5km", with
                // the name first shortened by abbreviate12 and four spaces before the distance.
                tv_shop_address.text = com.ralbetra.park.foundation.util.TextHandleUtils.abbreviate12(goods.mallName)+"    "+goods.distance+"km"
                // A null or empty label list hides the whole label strip; otherwise the list size
                // decides how many label views bindLabels shows.
                if (goods.labelVOList == null || goods.labelVOList.isEmpty()) {
                    //是否有标签
                    itemView.findViewById<LinearLayout>(R.id.layout_icon).visibility = View.GONE
                } else {
                    itemView.findViewById<LinearLayout>(R.id.layout_icon).visibility = View.VISIBLE
                    val size = goods.labelVOList.size
                    bindLabels(size, itemView, goods.labelVOList)
                }
                //tagStatus为35时显示下架提示
                if (goods.tagStatus == 35) {
                    itemView.findViewById<TextView>(R.id.tv_off_line).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.tv_off_line).visibility = View.GONE
                }
                // The listener passes the bind-time position and the goods' uniqueId, id and
                // shopName to the registered OnItemClick. A row click fires whether or not edit
                // mode is on.
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (null != itemClickListener) {
                            itemClickListener!!.onItemClick(
                                position, goods.uniqueId, goods.id, goods.shopName
                            )
                        }
                    }
                })
            }
        }
    }

    inner class GoodsDividerVH(itemView: View) :
        CommonRecyclerHolder<GoodsWrapperBean>(itemView) {
        /**
         * Binds a header row: the select icon follows the same mode and flag rules as goods rows,
         * and the header's name is shown as its title.
         */
        override fun onBindViewHolder(position: Int, datas: ArrayList<GoodsWrapperBean>) {
            val bean = datas[position]
            if (selectMode) {
                itemView.findViewById<ImageView>(R.id.item_visit_select).visibility = View.VISIBLE
                if (bean.isMChose) {
                    itemView.findViewById<ImageView>(R.id.item_visit_select)
                        .setImageResource(R.drawable.publicview_icon_select)
                } else {
                    itemView.findViewById<ImageView>(R.id.item_visit_select)
                        .setImageResource(R.drawable.publicview_icon_unselect)
                }
            } else {
                itemView.findViewById<ImageView>(R.id.item_visit_select).visibility = View.GONE
            }

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Outside edit mode a header tap does nothing. Inside it, the tap flips the
                    // header flag, then selectGoods or deselectGoods rewrites every row sharing
                    // the header's name as createTime and redraws the list. That call needs a
                    // non-null name.
                    if (selectMode) {
                        if (bean.isMChose) {
                            bean.isMChose = false
                            deselectGoods(bean.name!!)
                            itemView.findViewById<ImageView>(R.id.item_visit_select)
                                .setImageResource(R.drawable.publicview_icon_unselect)
                        } else {
                            bean.isMChose = true
                            selectGoods(bean.name!!)
                            itemView.findViewById<ImageView>(R.id.item_visit_select)
                                .setImageResource(R.drawable.publicview_icon_select)
                        }
                    }
                }
            })

            // The same name string that is shown here is the key used to match goods rows by
            // createTime.
            itemView.findViewById<TextView>(R.id.item_city_divider_tv).text = bean.name
        }
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    fun setOnItemClickListener(itemClickListener: OnItemClick) {
        this.itemClickListener = itemClickListener
    }

    /**
     * Callback for taps on goods rows; position is the adapter position captured when the row was
     * bound.
     */
    interface OnItemClick {
        fun onItemClick(position: Int, uniqueId: String, id: Long, shopName: String)
    }
}
