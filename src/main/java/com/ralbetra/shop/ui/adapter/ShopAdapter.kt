/*
 * Binds a list of ShopDetailBean records into shop rows, each inflated from item_shop.
 * onCreateViewHolder hands off to createItemHolder, and its holder fills in the row on every bind:
 * name, description, a mall-and-distance line, up to three coloured label chips, an optional
 * corner tag and an image banner. Label chips go through bindLabels, which calls setLabelColor
 * once per chip. The corner tag goes through setLabelStyle, and the images go through setupBanner.
 * Tapping the row or a banner image reports the row position, uniqueId and shopName to the
 * listener registered with setOnItemClick; while no listener is set, taps do nothing.
 */
package com.ralbetra.shop.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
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
import com.ralbetra.shop.util.TextHandleUtils
import com.haozhang.lib.SlantedTextView
import com.youth.banner.Banner
import com.youth.banner.indicator.RectangleIndicator
import com.youth.banner.listener.OnBannerListener

class ShopAdapter(context: Context, list: List<ShopDetailBean>) :
    CommonRecyclerAdapter<ShopDetailBean>(context, list) {

    /**
     * Every row uses the same holder, so viewType is passed along but never changes the layout
     * chosen.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<ShopDetailBean> {
        return createItemHolder(parent, viewType)
    }

    /**
     * One listener is shared by all rows. The click handlers read it when a tap happens, not at
     * bind time, so a listener set after rows are bound still receives their clicks.
     */
    private var onItemClick: OnItemClick? = null

    /**
     * Inflates with attachToRoot false, because RecyclerView attaches row views to the parent
     * itself.
     */
    fun createItemHolder(
        parent: ViewGroup,
        viewType: Int
    ): CommonRecyclerHolder<ShopDetailBean> {
        return OrderHodler(
            mInflater!!.inflate(
                R.layout.item_shop,
                parent, false
            )
        )
    }

    /**
     * Holders are recycled, so each bind sets both the shown and the hidden state of every
     * optional view. Dropping an else branch would leave the previous shop's content visible in
     * that row.
     */
    inner class OrderHodler(itemView: View) :
        CommonRecyclerHolder<ShopDetailBean>(itemView) {
        override fun onBindViewHolder(position: Int, datas: ArrayList<ShopDetailBean>) {
            // Any exception while binding is logged and swallowed. The row then stays partly bound
            // instead of crashing the list.
            try {
                val bean = datas[position]
                val shopName = itemView.findViewById<TextView>(R.id.tv_shop_name)
                shopName.text = bean.shopName
                // A blank description hides the view entirely rather than leaving an empty line.
                if (VerifyUtils.isBlank(bean.shopDesc)) {
                    itemView.findViewById<TextView>(R.id.tv_shop_desc).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.tv_shop_desc).text = bean.shopDesc
                    itemView.findViewById<TextView>(R.id.tv_shop_desc).visibility = View.VISIBLE
                }
                // Builds one line from the abbreviated mall name, four spaces, and the distance
                // followed by km. For example, a distance of 1.2 gives text ending in "    1.2km".
                // The distance is not rounded or formatted here.
                itemView.findViewById<TextView>(R.id.tv_shop_distacne).text =
                    (com.ralbetra.park.foundation.util.TextHandleUtils.abbreviate16(
                        bean.mallName
                    ) + "    " +
                            bean.distance +
                            "km")
                // The label row shows only for a non-null, non-empty list. bindLabels receives the
                // full size and caps it at three itself.
                if (bean.labelVOList != null && bean.labelVOList.size > 0) {
                    itemView.findViewById<LinearLayout>(R.id.layout_icon).visibility = View.VISIBLE
                    bindLabels(bean.labelVOList.size, itemView, bean.labelVOList)
                } else {
                    itemView.findViewById<LinearLayout>(R.id.layout_icon).visibility = View.GONE
                }

                // The corner tag depends on labelText being present; labelNum only picks its
                // style. An empty text hides both tag views, whatever labelNum is.
                if (!TextUtils.isEmpty(bean.labelText)) {
                    setLabelStyle(
                        bean.labelNum,
                        itemView.findViewById<TextView>(R.id.tv_label_style1),
                        itemView.findViewById<SlantedTextView>(R.id.tv_label_style2),
                        bean.labelText
                    )
                } else {
                    itemView.findViewById<TextView>(R.id.tv_label_style1).visibility = View.GONE
                    itemView.findViewById<SlantedTextView>(R.id.tv_label_style2).visibility =
                        View.GONE
                }

                // A new listener is created on every bind, capturing this bind's position and
                // bean.
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        if (onItemClick != null) {
                            onItemClick!!.onItemSelected(position, bean.uniqueId, bean.shopName)
                        }
                    }
                })
                // The banner callback has its own parameter named position, which hides the row
                // index inside it. This copy keeps the row index available to that callback.
                val rowPosition = position
                // Only a non-null, non-empty image list gets a click listener on the banner.
                if (bean.imgUrlList != null && !bean.imgUrlList.isEmpty()) {
                    setupBanner(
                        itemView.findViewById<Banner<String, ImageAdapter>>(R.id.shop_banner),
                        bean.imgUrlList
                    )
                    // Tapping an image reports the same row selection as tapping the row itself.
                    // The image URL and page index passed to the callback are not used.
                    itemView.findViewById<Banner<String, ImageAdapter>>(R.id.shop_banner)
                        .setOnBannerListener(object : OnBannerListener<String> {
                            override fun OnBannerClick(data: String?, position: Int) {
                                handleBannerClick(data, position)
                            }

                            fun handleBannerClick(text: String?, position: Int) {
                                if (onItemClick == null) {
                                    return
                                }
                                onItemClick!!.onItemSelected(rowPosition, bean.uniqueId, bean.shopName)
                            }
                        })
                } else {
                    // With no images, the banner still gets an empty adapter, so a recycled row
                    // does not keep the previous shop's pictures.
                    setupBanner(
                        itemView.findViewById<Banner<String, ImageAdapter>>(R.id.shop_banner),
                        ArrayList()
                    )
                }

            } catch (e: Exception) {
                // e.message can be null. Calling toString on it in Kotlin yields the text "null"
                // instead of throwing.
                MyLogger.logError(e.message.toString())
            }
        }
    }

    /**
     * Receives the adapter position captured at bind time, plus the bean's uniqueId and shopName.
     */
    interface OnItemClick {
        fun onItemSelected(position: Int, uniqueId: String, shopName: String)
    }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    fun setOnItemClick(onItemClick: OnItemClick) {
        this.onItemClick = onItemClick
    }


    /**
     * Runs on every bind and creates a fresh ImageAdapter each time. Auto-loop is off, and a
     * rectangle indicator uses white for the current page. Errors are logged, not rethrown.
     */
    private fun setupBanner(banner: Banner<String, ImageAdapter>, list: List<String>) {
        try {
//设置adapter
            banner
                .isAutoLoop(false)
                .setAdapter(ImageAdapter(list))
//设置indicator
                .setIndicator(RectangleIndicator(mContext))
                .setIndicatorSelectedColorRes(R.color.white)
                .setIndicatorNormalColorRes(R.color.color_6fD8E1E0)
                .setIndicatorWidth(26, 26)
                .start()
        } catch (e: Exception) {
            MyLogger.logError(e.message.toString())
        }
    }

    // labelNum：1、2 方形标签，3 斜角标签
    private fun setLabelStyle(
        labelNum: Int,
        tagView: TextView,
        slantedtextview: SlantedTextView,
        labelText: String
    ) {
        // Values 1 and 2 show the rectangular TextView and hide the slanted one; they differ only
        // in background drawable and text colour. Value 3 shows the slanted view instead, and any
        // other value hides both.
        if (labelNum == 1) {
            tagView.setBackgroundResource(R.drawable.business_tag_rectangle)
            tagView.visibility = View.VISIBLE
            slantedtextview.visibility = View.GONE
            tagView.text = labelText
            tagView.setTextColor(mContext?.resources!!.getColor(R.color.white))
        } else if (labelNum == 2) {
            tagView.setBackgroundResource(R.drawable.business_tag_black)
            tagView.visibility = View.VISIBLE
            slantedtextview.visibility = View.GONE
            tagView.text = labelText
            tagView.setTextColor(mContext?.resources!!.getColor(R.color.business_color_FFEBBA))
        } else if (labelNum == 3) {
            slantedtextview.visibility = View.VISIBLE
            tagView.visibility = View.GONE
            slantedtextview.a(labelText)

            // The slanted view is sized as a square that grows with text length: 1 character gives
            // 36dp, 2 give 48dp, 3 give 56dp, and 4 or more give 64dp. f receives 26dp for one
            // character and 35dp otherwise.
            var content = labelText
            if (content.length == 1) {
                slantedtextview.layoutParams =
                    RelativeLayout.LayoutParams(
                        ScreenUtil.dp2px(mContext!!, 36f),
                        ScreenUtil.dp2px(mContext!!, 36f)
                    )
                slantedtextview.f(ScreenUtil.dp2px(mContext!!, 26f))
            } else if (content.length == 2) {
                slantedtextview.layoutParams =
                    RelativeLayout.LayoutParams(
                        ScreenUtil.dp2px(mContext!!, 48f),
                        ScreenUtil.dp2px(mContext!!, 48f)
                    )
                slantedtextview.f(ScreenUtil.dp2px(mContext!!, 35f))
            } else if (content.length == 3) {
                slantedtextview.layoutParams =
                    RelativeLayout.LayoutParams(
                        ScreenUtil.dp2px(mContext!!, 56f),
                        ScreenUtil.dp2px(mContext!!, 56f)
                    )
                slantedtextview.f(ScreenUtil.dp2px(mContext!!, 35f))
            } else if (content.length >= 4) {
                // Text longer than four characters is cut to its first four. For example, "ABCDEF"
                // becomes "ABCD", which matches the largest 64dp size.
                if (content.length > 4) {
                    content = content.substring(0, 4)
                }
                slantedtextview.layoutParams =
                    RelativeLayout.LayoutParams(
                        ScreenUtil.dp2px(mContext!!, 64f),
                        ScreenUtil.dp2px(mContext!!, 64f)
                    )
                slantedtextview.f(ScreenUtil.dp2px(mContext!!, 35f))
            } else {
                // This branch is reached only for zero length, which the caller's isEmpty check
                // rules out.
                content = ""
            }
            // a is called again, now with the possibly shortened content, so the truncated text is
            // the last value passed.
            slantedtextview.a(content)
        } else {
            tagView.visibility = View.GONE
            slantedtextview.visibility = View.GONE
        }
    }


    /**
     * 绑定图标
     */
    private fun bindLabels(
        labelCount: Int,
        view: View?,
        data: List<Label>
    ) {
        // Counts above three are capped, so only the first three labels are used; five labels fall
        // into case 3. Zero or a negative count reaches else and hides all three chips. Each case
        // assumes data holds at least as many entries as the capped count.
        when (minOf(labelCount, 3)) {
            1 -> {
                view!!.findViewById<TextView>(R.id.tv_label1).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_label2).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_label3).visibility = View.GONE
                // Each chip's text goes through abbreviateShort, and its colour comes from the
                // label at the same index.
                view.findViewById<TextView>(R.id.tv_label1)
                    .setText(TextHandleUtils.abbreviateShort(data.get(0).labelName))
                val colorType = data[0].labelColor
                setLabelColor(colorType, view.findViewById<TextView>(R.id.tv_label1))
            }
            2 -> {
                view!!.findViewById<TextView>(R.id.tv_label1).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_label2).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_label3).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_label1)
                    .setText(TextHandleUtils.abbreviateShort(data.get(0).labelName))
                view.findViewById<TextView>(R.id.tv_label2)
                    .setText(TextHandleUtils.abbreviateShort(data.get(1).labelName))
                var colorType = data[0].labelColor
                setLabelColor(colorType, view.findViewById<TextView>(R.id.tv_label1))
                colorType = data[1].labelColor
                setLabelColor(colorType, view.findViewById<TextView>(R.id.tv_label2))
            }
            3 -> {
                view!!.findViewById<TextView>(R.id.tv_label1).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_label2).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_label3).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_label1)
                    .setText(TextHandleUtils.abbreviateShort(data.get(0).labelName))
                view.findViewById<TextView>(R.id.tv_label2)
                    .setText(TextHandleUtils.abbreviateShort(data.get(1).labelName))
                view.findViewById<TextView>(R.id.tv_label3)
                    .setText(TextHandleUtils.abbreviateShort(data.get(2).labelName))
                var colorType = data[0].labelColor
                setLabelColor(colorType, view.findViewById<TextView>(R.id.tv_label1))
                colorType = data[1].labelColor
                setLabelColor(colorType, view.findViewById<TextView>(R.id.tv_label2))
                colorType = data[2].labelColor
                setLabelColor(colorType, view.findViewById<TextView>(R.id.tv_label3))
            }
            else -> {
                view!!.findViewById<TextView>(R.id.tv_label1).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_label2).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_label3).visibility = View.GONE
            }
        }
    }

    //参数colorType：2 蓝灰色字体、3 米黄色字体、其他 红色字体
    private fun setLabelColor(colorType: Int, tagView: TextView) {
        // Codes 2 and 3 each get their own text colour and background. Any other value, including
        // unknown codes, falls through to the third style.
        if (colorType == 2) {
            tagView.setTextColor(mContext?.resources!!.getColor(R.color.color_879BB2))
            tagView.setBackgroundResource(R.drawable.shape_label2_bg)
        } else if (colorType == 3) {
            tagView.setTextColor(mContext?.resources!!.getColor(R.color.color_C0A570))
            tagView.setBackgroundResource(R.drawable.shape_label1_bg)
        } else {
            tagView.setTextColor(mContext?.resources!!.getColor(R.color.color_FF5F47))
            tagView.setBackgroundResource(R.drawable.business_shape_label3_bg)
        }
    }
}
