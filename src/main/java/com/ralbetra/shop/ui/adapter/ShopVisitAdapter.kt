/*
 * Drives a RecyclerView of visited shops split into groups, where each entry is a shop row (type
 * 0) or a group divider (type 1), and lets the user pick shops while in edit mode. getItemViewType
 * hands the entry type to createItemHolder, which picks the holder that binds the row. Selection
 * state lives in two places that are kept in step: each entry's isMChose flag and the shared
 * selectedShops list of ShopDetailBean. Shop clicks update one entry and then re-derive the
 * divider's flag, while divider clicks select or clear every entry of the group by matching
 * createTime and rebind the whole list.
 */
package com.ralbetra.shop.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralbetra.park.business.data.bean.Label
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.publicview.utils.VerifyUtils
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.ShopDetailBean
import com.ralbetra.shop.data.bean.ShopWrapperBean
import com.ralbetra.shop.util.TextHandleUtils
import com.haozhang.lib.SlantedTextView
import com.youth.banner.Banner
import com.youth.banner.indicator.RectangleIndicator
import com.youth.banner.listener.OnBannerListener

/**
 * Entries are grouped by equal shop.createTime values, and a divider's name is compared with those
 * values when its group is toggled. Every entry, dividers included, needs a non-null shop, because
 * the group loops apply !! to bean.shop on every entry.
 */
class ShopVisitAdapter(context: Context, list: List<ShopWrapperBean>) : CommonRecyclerAdapter<ShopWrapperBean>(context, list) {
    /**
     * Read on each bind to show or hide the selection icon, so a change takes effect only after
     * the list is rebound.
     */
    private var editMode = false
    private var onItemClick: OnItemClick? = null
    /**
     * Holds the chosen shops without duplicates, because each add is guarded by a contains check
     * on ShopDetailBean equality. Callers read this list to get the current selection.
     */
    var selectedShops: ArrayList<ShopDetailBean> = arrayListOf()

    /**
     * Clears both the list and every isMChose flag before switching modes, so entering or leaving
     * edit mode always starts with nothing chosen. unselectAll already notifies once, but that
     * happens before editMode changes, so the final notifyDataSetChanged is the one that shows or
     * hides the icons.
     */
    fun setEditMode(enabled: Boolean) {
        selectedShops.clear()
        unselectAll()
        editMode = enabled
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(group: ViewGroup, i: Int): CommonRecyclerHolder<ShopWrapperBean> {
        return createItemHolder(group, i)
    }

    /**
     * viewType comes from getItemViewType, which is the entry's type: 1 gets the divider layout,
     * while 0 and any unknown value get the shop layout.
     */
    fun createItemHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<ShopWrapperBean> {
        when (viewType) {
            0 -> {
                val view = mInflater!!.inflate(R.layout.item_visit_shop, parent, false)
                return CollectionHolder(view)
            }

            1 -> {
                val view = mInflater!!.inflate(R.layout.item_visit_divider, parent, false)
                return ShopDividerVH(view)
            }

            else -> {
                val view3 = mInflater!!.inflate(R.layout.item_visit_shop, parent, false)
                return CollectionHolder(view3)
            }
        }
    }

    /**
     * Binds one shop row: the selection icon, the name, the optional description, the mall and
     * distance line, the image banner and up to three labels.
     */
    inner class CollectionHolder(itemView: View) : CommonRecyclerHolder<ShopWrapperBean>(itemView) {

        /**
         * The whole bind sits in a try block, so a failure partway through is only logged and
         * leaves the rest of the row showing whatever a recycled view last held.
         */
        override fun onBindViewHolder(position: Int, datas: ArrayList<ShopWrapperBean>) {
            try {
                val bean = datas[position]
                val shopDetail = bean.shop
                // The icon reflects isMChose only in edit mode. Outside edit mode it is GONE, so
                // its click listener below cannot be reached.
                if (editMode) {
                    itemView.findViewById<ImageView>(R.id.item_visit_select)
                        .visibility = View.VISIBLE
                    if (bean.isMChose) {
                        itemView.findViewById<ImageView>(R.id.item_visit_select)
                            .setImageResource(R.drawable.publicview_icon_select)
                    } else {
                        itemView.findViewById<ImageView>(R.id.item_visit_select)
                            .setImageResource(R.drawable.publicview_icon_unselect)
                    }
                } else {
                    itemView.findViewById<ImageView>(R.id.item_visit_select)
                        .visibility = View.GONE
                }
                // A tap flips this entry's flag, keeps selectedShops in step with it and swaps the
                // icon in place without rebinding. The group divider is then re-evaluated.
                itemView.findViewById<ImageView>(R.id.item_visit_select).setOnClickListener {
                    if (bean.isMChose) {
                        bean.isMChose = false
                        if (selectedShops.contains(shopDetail)) {
                            selectedShops.remove(shopDetail)
                        }
                        itemView.findViewById<ImageView>(R.id.item_visit_select)
                            .setImageResource(R.drawable.publicview_icon_unselect)
                    } else {
                        bean.isMChose = true
                        if (!selectedShops.contains(shopDetail)) {
                            selectedShops.add(shopDetail!!)
                        }
                        itemView.findViewById<ImageView>(R.id.item_visit_select)
                            .setImageResource(R.drawable.publicview_icon_select)
                    }
                    // Runs after the flag change, so the divider check sees this shop's new state.
                    // For example, choosing the last unchosen shop in a group marks that group's
                    // divider as chosen.
                    toggleGroupSelection(shopDetail!!.createTime)
                }
                if (shopDetail != null) {

                    itemView.findViewById<TextView>(R.id.tv_shop_name).text = shopDetail.shopName
                    // A blank description hides the view, and a non-blank one sets VISIBLE again,
                    // because a recycled row may have been hidden by an earlier bind.
                    if (VerifyUtils.isBlank(shopDetail.shopDesc)) {
                        itemView.findViewById<TextView>(R.id.tv_shop_desc).visibility = View.GONE
                    } else {
                        itemView.findViewById<TextView>(R.id.tv_shop_desc).apply {
                            text = shopDetail.shopDesc
                            visibility = View.VISIBLE
                        }
                    }
                    // Joins the abbreviated mall name, four spaces, the distance and "km". For
                    // example, mall "M" with distance 1.2 gives "M    1.2km".
                    itemView.findViewById<TextView>(R.id.tv_shop_distacne).text =
                        com.ralbetra.park.foundation.util.TextHandleUtils.abbreviate16(shopDetail.mallName).toString() + "    " + shopDetail.distance + "km"

                    // Runs on every bind, so the banner gets a new ImageAdapter for this shop's
                    // image list each time a row is reused.
                    initBanner(itemView.findViewById(R.id.shop_banner),shopDetail.imgUrlList)

                    // The banner page index supplied by the listener is ignored, so a banner tap
                    // reports the row position.
                    itemView.findViewById<Banner<String, ImageAdapter>>(R.id.shop_banner).setOnBannerListener(OnBannerListener<String> { data, _ ->
                        onItemClick?.onItemClick(position,shopDetail.uniqueId,shopDetail.shopName )
                    })

                    // Tapping the row and tapping the banner both report the same position,
                    // uniqueId and shopName, so the listener cannot tell them apart.
                    itemView.setOnClickListener {
                        onItemClick?.onItemClick(position,shopDetail.uniqueId,shopDetail.shopName )
                    }


                    // At most three labels are shown. Counts above three are capped before bindLabels.
                    if (shopDetail.labelVOList == null || shopDetail.labelVOList.isEmpty()) {
                        itemView.findViewById<LinearLayout>(R.id.layout_icon).visibility =
                            View.GONE
                    } else {
                        itemView.findViewById<LinearLayout>(R.id.layout_icon).visibility =
                            View.VISIBLE
                        val size = shopDetail.labelVOList.size.coerceAtMost(3)
                        bindLabels(size, itemView, shopDetail.labelVOList)
                    }
                }
            } catch (e: Exception) {
                // Only the message is logged, so the stack trace is not kept.
                MyLogger.logError(e.message.toString())
            }

        }
    }


    /**
     * Binds a group header. In edit mode a tap on the whole header selects or clears every entry
     * of that group.
     */
    inner class ShopDividerVH(itemView: View) : CommonRecyclerHolder<ShopWrapperBean>(itemView) {

        override fun onBindViewHolder(position: Int, datas: ArrayList<ShopWrapperBean>) {
            val bean = datas[position]
            if (editMode) {
                itemView.findViewById<ImageView>(R.id.item_visit_select)
                    .visibility = View.VISIBLE
                if (bean.isMChose) {
                    itemView.findViewById<ImageView>(R.id.item_visit_select)
                        .setImageResource(R.drawable.publicview_icon_select)
                } else {
                    itemView.findViewById<ImageView>(R.id.item_visit_select)
                        .setImageResource(R.drawable.publicview_icon_unselect)
                }
            } else {
                itemView.findViewById<ImageView>(R.id.item_visit_select)
                    .visibility = View.GONE
            }
            // Taps do nothing outside edit mode, because the whole body is guarded by editMode.
            itemView.setOnClickListener {
                if (editMode) {
                    if (bean.isMChose) {
                        bean.isMChose = false
                        // The divider's name is passed as the createTime to match. The flag is set
                        // before the group call, so that call and its rebind see the new state.
                        deselectShop(bean.name!!)
                        itemView.findViewById<ImageView>(R.id.item_visit_select)
                            .setImageResource(R.drawable.publicview_icon_unselect)
                    } else {
                        bean.isMChose = true
                        selectShop(bean.name!!)
                        itemView.findViewById<ImageView>(R.id.item_visit_select)
                            .setImageResource(R.drawable.publicview_icon_select)
                    }

                }

            }
            itemView.findViewById<TextView>(R.id.item_city_divider_tv).text = bean.name
        }
    }


    /**
     * Clears the flag on every entry whose shop has this createTime, and removes each matching
     * shop from selectedShops. The loop does not stop at the first match, because a group spans
     * several entries.
     */
    private fun deselectShop(time: String) {
        for ((index, bean) in mData.withIndex()) {
            val shopDetailBean = bean.shop!!
            if (time == shopDetailBean.createTime) {
                val item: ShopWrapperBean = bean
                item.isMChose = false
                // Stores back the same object that was just changed, so the list's contents stay
                // as they were and only the flag differs.
                mData[index] = item
                if (selectedShops.contains(shopDetailBean)) {
                    selectedShops.remove(bean.shop!!)
                }
            }
        }
        // A single full rebind after the loop redraws every row, including the icons of rows that
        // were not tapped.
        notifyDataSetChanged()
    }

    /**
     * Mirror of deselectShop: it sets the flag on every entry with this createTime and adds each
     * matching shop once.
     */
    private fun selectShop(time: String) {
        for ((index, bean) in mData.withIndex()) {
            val shopDetailBean = bean.shop!!
            if (time == shopDetailBean.createTime) {
                val item: ShopWrapperBean = bean
                item.isMChose = true
                mData[index] = item
                if (!selectedShops.contains(shopDetailBean)) {
                    selectedShops.add(shopDetailBean)
                }
            }

        }
        notifyDataSetChanged()
    }

    /**
     * Empties selectedShops and clears every flag, dividers included, and then rebinds.
     */
    private fun unselectAll() {
        clearSelectedShops()
        for ((index, bean) in mData.withIndex()) {
            val item: ShopWrapperBean = bean
            item.isMChose = false
            mData[index] = item
        }
        notifyDataSetChanged()
    }

    // The divider of a group is selected only while no shop of that group is unselected
    private fun toggleGroupSelection(time: String) {
        // Stays -1 until a divider with this createTime is met. The divider must come before its
        // shops in mData, because the first unchosen shop ends the search at once.
        var dividerIndex = -1;
        var dividerBean: ShopWrapperBean? = null
        for ((index, bean) in mData.withIndex()) {
            val shopDetailBean = bean.shop!!
            if (time == shopDetailBean.createTime) {
                // Records the group's divider. Each later entry of the same group is then checked
                // against it.
                if(bean.type == 1){
                    dividerBean = bean
                    dividerIndex = index
                }
                // One unchosen shop is enough to clear the divider, and the method returns after
                // that. The divider is written back and rebound only if it was still marked as
                // chosen.
                if (bean.type == 0 && !bean.isMChose) {
                    if (dividerBean == null || dividerBean.isMChose) {
                        dividerBean?.isMChose = false
                        mData[dividerIndex] = dividerBean!!
                        notifyDataSetChanged()
                    }
                    return
                }
            }

        }

        // Reached only when no shop of the group is unchosen. For example, with divider D and
        // chosen shops A and B under the same createTime, D becomes chosen, and the list is
        // rebound only if D was not chosen already.
        if (dividerBean == null || !dividerBean.isMChose) {
            dividerBean?.isMChose = true
            mData[dividerIndex] = dividerBean!!
            notifyDataSetChanged()
        }
    }

    /**
     * Empties the list only. The isMChose flags and the icons are left as they are.
     */
    fun clearSelectedShops() {
        selectedShops.clear()
    }

    /**
     * Replaces any earlier listener. Until this is called, row and banner taps are ignored because
     * of the safe call.
     */
    fun setOnItemClickListener(itemClick: OnItemClick) {
        this.onItemClick = itemClick
    }

    /**
     * Gets the adapter position of the tapped row along with the shop's uniqueId and shopName.
     */
    interface OnItemClick {
        fun onItemClick(position: Int,uniqueId: String,shopName: String)
    }

    /**
     * Sets up the banner without auto-looping and with a rectangle indicator in the given colors,
     * then starts it. An exception from the library is logged, and the banner is left in whatever
     * state it reached.
     */
    private fun initBanner(banner: Banner<String, ImageAdapter>, list: List<String>) {
        try {
            banner.isAutoLoop(false).setAdapter(ImageAdapter(list)).setIndicator(  RectangleIndicator(mContext))
                    .setIndicatorSelectedColorRes(R.color.white)
                    .setIndicatorNormalColorRes(R.color.color_6fD8E1E0)
                    .setIndicatorWidth(26,26).start()
        } catch (e: Exception) {
            MyLogger.logError(e.message.toString())
        }

    }

    /**
     * A position value other than 1, 2 or 3 changes nothing. Only position 3 resizes the slanted
     * view, and it keeps the text to at most four characters.
     */
    private fun setTagView(position: Int, tvTag: TextView, stvTag: SlantedTextView, tagText: String) {
        var tagText = tagText

        // 1 and 2 show a plain tag, 3 shows a slanted tag sized by the text length
        if (position == 1) {
            tvTag.setBackgroundResource(R.drawable.business_tag_rectangle)
            tvTag.visibility = View.VISIBLE
            stvTag.visibility = View.GONE
            tvTag.setText(tagText)
            tvTag.setTextColor(mContext?.getResources()!!.getColor(R.color.white))
        } else if (position == 2) {
            tvTag.setBackgroundResource(R.drawable.business_tag_black)
            tvTag.visibility = View.VISIBLE
            stvTag.visibility = View.GONE
            tvTag.setText(tagText)
            tvTag.setTextColor(mContext?.getResources()!!.getColor(R.color.business_color_FFEBBA))
        } else if (position == 3) {
            tvTag.visibility = View.GONE
            stvTag.visibility = View.VISIBLE

            // Texts of one and two characters share a 36dp square, three characters use 56dp, and
            // four or more use 72dp. The value passed to f is 28dp only for a single character and
            // 35dp otherwise.
            if (tagText.length == 1) {
                val width = ScreenUtil.dp2px(mContext!!, 36f)
                val height = ScreenUtil.dp2px(mContext!!, 36f)
                val layoutParams = RelativeLayout.LayoutParams(width, height)

                stvTag.setLayoutParams(layoutParams)
                stvTag.f(ScreenUtil.dp2px(mContext!!, 28f))
            } else if (tagText.length == 2) {
                val width = ScreenUtil.dp2px(mContext!!, 36f)
                val height = ScreenUtil.dp2px(mContext!!, 36f)
                val layoutParams = RelativeLayout.LayoutParams(width, height)

                stvTag.setLayoutParams(layoutParams)
                stvTag.f(ScreenUtil.dp2px(mContext!!, 35f))
            } else if (tagText.length == 3) {
                val width = ScreenUtil.dp2px(mContext!!, 56f)
                val height = ScreenUtil.dp2px(mContext!!, 56f)
                val layoutParams = RelativeLayout.LayoutParams(width, height)

                stvTag.setLayoutParams(layoutParams)
                stvTag.f(ScreenUtil.dp2px(mContext!!, 35f))
            } else if (tagText.length >= 4) {
                // Longer text is cut to its first four characters, so "ABCDEF" is shown as "ABCD"
                // in the 72dp square.
                if (tagText.length > 4) {
                    tagText = tagText.substring(0, 4)
                }
                val width = ScreenUtil.dp2px(mContext!!, 72f)
                val height = ScreenUtil.dp2px(mContext!!, 72f)
                val layoutParams = RelativeLayout.LayoutParams(width, height)

                stvTag.setLayoutParams(layoutParams)
                stvTag.f(ScreenUtil.dp2px(mContext!!, 35f))
            } else {
                // Only an empty text reaches this branch. It leaves the slanted view's layout
                // params as they were.
                tagText = ""
            }
            stvTag.a(tagText)
        }
    }

    /**
     * Shows the first totalCount label views and hides the rest, then sets the abbreviated name
     * and color style of each shown label in list order. The caller passes a count capped at 3, so
     * the list always has at least that many entries.
     */
    private fun bindLabels(totalCount: Int, itemView: View, labelVOList: List<Label>) {
        when (totalCount) {
            1 -> {
                itemView.findViewById<TextView>(R.id.tv_label1).visibility = View.VISIBLE;
                itemView.findViewById<TextView>(R.id.tv_label2).visibility = View.GONE;
                itemView.findViewById<TextView>(R.id.tv_label3).visibility = View.GONE;
                itemView.findViewById<TextView>(R.id.tv_label1).text = TextHandleUtils.abbreviateShort(labelVOList.get(0).labelName)

                setLabelStyle(labelVOList.get(0).labelColor,itemView.findViewById<TextView>(R.id.tv_label1))
            }
            2 -> {
                itemView.findViewById<TextView>(R.id.tv_label1).visibility = View.VISIBLE;
                itemView.findViewById<TextView>(R.id.tv_label2).visibility = View.VISIBLE;
                itemView.findViewById<TextView>(R.id.tv_label3).visibility = View.GONE;
                itemView.findViewById<TextView>(R.id.tv_label1).text = TextHandleUtils.abbreviateShort(labelVOList.get(0).labelName)
                itemView.findViewById<TextView>(R.id.tv_label2).text = TextHandleUtils.abbreviateShort(labelVOList.get(1).labelName)

                setLabelStyle(labelVOList.get(0).labelColor,itemView.findViewById<TextView>(R.id.tv_label1))
                setLabelStyle(labelVOList.get(1).labelColor,itemView.findViewById<TextView>(R.id.tv_label2))
            }
            3 -> {
                itemView.findViewById<TextView>(R.id.tv_label1).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label2).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label3).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label1).text = TextHandleUtils.abbreviateShort(labelVOList.get(0).labelName)
                itemView.findViewById<TextView>(R.id.tv_label2).text = TextHandleUtils.abbreviateShort(labelVOList.get(1).labelName)
                itemView.findViewById<TextView>(R.id.tv_label3).text = TextHandleUtils.abbreviateShort(labelVOList.get(2).labelName)
                setLabelStyle(labelVOList.get(0).labelColor,itemView.findViewById<TextView>(R.id.tv_label1))
                setLabelStyle(labelVOList.get(1).labelColor,itemView.findViewById<TextView>(R.id.tv_label2))
                setLabelStyle(labelVOList.get(2).labelColor,itemView.findViewById<TextView>(R.id.tv_label3))
            }
            else -> {
                // Any count outside 1 to 3, such as 0, hides all three labels.
                itemView.findViewById<TextView>(R.id.tv_label1).visibility = View.GONE;
                itemView.findViewById<TextView>(R.id.tv_label2).visibility = View.GONE;
                itemView.findViewById<TextView>(R.id.tv_label3).visibility = View.GONE;
            }
        }
    }

    /**
     * Maps labelColor 2 and 3 to their own text color and background. Every other value, null
     * included, gets the first style.
     */
    private fun setLabelStyle(labelColor: Int?, addLabel: TextView) {
        when (labelColor) {
            2 -> {
                addLabel.setTextColor(mContext?.resources!!.getColor(R.color.business_color_879BB2))
                addLabel.setBackgroundResource(R.drawable.business_shape_label2_bg)
            }
            3 -> {
                addLabel.setTextColor(mContext?.resources!!.getColor(R.color.business_color_FF5F47))
                addLabel.setBackgroundResource(R.drawable.business_shape_label3_bg)
            }
            else -> {
                addLabel.setTextColor(mContext?.resources!!.getColor(R.color.business_color_C0A570))
                addLabel.setBackgroundResource(R.drawable.business_shape_label1_bg)
            }
        }
    }

    /**
     * The stored type decides the layout: 0 is a shop, 1 is a divider, and other values fall back
     * to the shop layout in createItemHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val bean = mData.get(position)

        return bean.type
    }

}
