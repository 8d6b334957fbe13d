/*
 * Turns a list of home page modules into RecyclerView rows, using each module's layoutId as the
 * view type so that createHolder can pick the inflated layout and the holder class. Each inner
 * holder binds the module's contentItemVOList into fixed image and text slots and ignores any
 * items beyond its slots. All holders share the outer screenWidth, mContext and listener. A click
 * on a slot reports the row position, the row view and the tapped item through the single
 * listener, which is read at click time, so a listener set after binding still receives clicks.
 */
package com.ralbetra.shop.ui.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.publicview.utils.GlideImageLoader
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.ContentItemVO
import com.ralbetra.shop.data.bean.ModulVoListBean
import com.ralbetra.shop.util.CommonUtils

import java.util.ArrayList

/**
 * Passes the context and list to CommonRecyclerAdapter, whose mData, mInflater and mContext the
 * holders read.
 */
class HomeClassifyAdapter(context: Context, list: MutableList<ModulVoListBean>?)
    : CommonRecyclerAdapter<ModulVoListBean>(context, list) {

    interface OnItemClickListener {
        fun onItemClick(position: Int, view: View, contentItemVO: ContentItemVO)
    }

    /**
     * The setter is private, so callers go through setOnItemClickListener; while this is null,
     * taps on any slot do nothing.
     */
    var listener: OnItemClickListener? = null
        private set

    /**
     * Read once, when the adapter is built. The cast means the context passed in must be an
     * Activity, or construction throws ClassCastException. The ad and banner holders size their
     * images from this value.
     */
    val screenWidth = ScreenUtil.getScreenWidth(mContext as Activity)

    /**
     * The module's layoutId is the view type that onCreateViewHolder receives, so rows that share
     * a layoutId can reuse each other's holders.
     */
    override fun getItemViewType(position: Int): Int = mData[position].layoutId

    override fun onCreateViewHolder(group: ViewGroup, i: Int) = createHolder(group, i)

    // View type 1: classify grid, 2: two ads, 3: single banner; any other type is hidden
    fun createHolder(parent: ViewGroup, i: Int): CommonRecyclerHolder<ModulVoListBean> {
        when (i) {
            1 -> {
                val view = mInflater!!.inflate(R.layout.item_main_classify, parent, false)
                return this.HomeClassifyHolder(view)
            }
            2 -> {
                val view = mInflater!!.inflate(R.layout.item_main_ads, parent, false)
                return this.HomeAdsHolder(view)
            }
            3 -> {
                val view = mInflater!!.inflate(R.layout.item_main_single, parent, false)
                return this.HomeSingleHolder(view)
            }
            else -> {
                // An unknown type still inflates the single-banner layout so that a view exists,
                // but HomeNullHolder always collapses it.
                val view = mInflater!!.inflate(R.layout.item_main_single, parent, false)
                return this.HomeNullHolder(view)
            }
        }
    }


    /**
     * Shows up to four category entries, one per slot, with name, icon and click.
     */
    internal inner class HomeClassifyHolder(itemView: View) : CommonRecyclerHolder<ModulVoListBean>(itemView) {

        override fun onBindViewHolder(position: Int, datas: ArrayList<ModulVoListBean>) {
            val bean = datas[position]
            // Holders are recycled, so all four slots are reset first. A row with two items then
            // shows slots 1 and 2, and slots 3 and 4 stay hidden instead of keeping the last row's
            // content. INVISIBLE keeps each slot's space, so visible entries stay in their places.
            itemView.findViewById<RelativeLayout>(R.id.item_classify_rl1).visibility = View.INVISIBLE
            itemView.findViewById<RelativeLayout>(R.id.item_classify_rl2).visibility = View.INVISIBLE
            itemView.findViewById<RelativeLayout>(R.id.item_classify_rl3).visibility = View.INVISIBLE
            itemView.findViewById<RelativeLayout>(R.id.item_classify_rl4).visibility = View.INVISIBLE
            val contentItemVOList = bean.contentItemVOList
            // A null or empty list collapses the whole row with GONE. The else branch sets VISIBLE
            // again because a recycled view may have been collapsed earlier.
            if (contentItemVOList.isNullOrEmpty()) {
                itemView.visibility = View.GONE
            } else {
                itemView.visibility = View.VISIBLE
                // The index chooses the slot; items at index 4 and beyond match no branch and are
                // not shown.
                contentItemVOList.forEachIndexed { i, vo ->
                    when (i) {
                        0 -> {
                            itemView.findViewById<RelativeLayout>(R.id.item_classify_rl1).visibility = View.VISIBLE
                            itemView.findViewById<TextView>(R.id.item_classify_tv1).text = vo.itemName
                            itemView.findViewById<RelativeLayout>(R.id.item_classify_rl1).setOnClickListener {
                                // The position is captured at bind time, so the callback gets the
                                // row index from when the row was last bound.
                                listener?.onItemClick(position, itemView, vo)
                            }
                            GlideImageLoader().loadCenterCrop(mContext, vo.imgUrl,
                                    itemView.findViewById<ImageView>(R.id.item_classify_iv1), R.mipmap.mrt_40)
                        }
                        1 -> {
                            itemView.findViewById<RelativeLayout>(R.id.item_classify_rl2).visibility = View.VISIBLE
                            itemView.findViewById<TextView>(R.id.item_classify_tv2).text = vo.itemName
                            itemView.findViewById<RelativeLayout>(R.id.item_classify_rl2).setOnClickListener {
                                listener?.onItemClick(position, itemView, vo)
                            }
                            GlideImageLoader().loadCenterCrop(mContext, vo.imgUrl,
                                    itemView.findViewById<ImageView>(R.id.item_classify_iv2), R.mipmap.mrt_40)
                        }
                        2 -> {
                            itemView.findViewById<RelativeLayout>(R.id.item_classify_rl3).visibility = View.VISIBLE
                            itemView.findViewById<TextView>(R.id.item_classify_tv3).text = vo.itemName
                            itemView.findViewById<RelativeLayout>(R.id.item_classify_rl3).setOnClickListener {
                                listener?.onItemClick(position, itemView, vo)
                            }
                            GlideImageLoader().loadCenterCrop(mContext, vo.imgUrl,
                                    itemView.findViewById<ImageView>(R.id.item_classify_iv3), R.mipmap.mrt_40)
                        }
                        3 -> {
                            itemView.findViewById<RelativeLayout>(R.id.item_classify_rl4).visibility = View.VISIBLE
                            itemView.findViewById<TextView>(R.id.item_classify_tv4).text = vo.itemName
                            itemView.findViewById<RelativeLayout>(R.id.item_classify_rl4).setOnClickListener {
                                listener?.onItemClick(position, itemView, vo)
                            }
                            GlideImageLoader().loadCenterCrop(mContext, vo.imgUrl,
                                    itemView.findViewById<ImageView>(R.id.item_classify_iv4), R.mipmap.mrt_40)
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows up to two ad images; a third or later item is ignored.
     */
    internal inner class HomeAdsHolder(itemView: View) : CommonRecyclerHolder<ModulVoListBean>(itemView) {

        override fun onBindViewHolder(position: Int, datas: ArrayList<ModulVoListBean>) {
            val bean = datas[position]
            // Both slots are reset for recycling, as in the classify holder. This holder never
            // hides the whole row, so an empty list leaves an empty row that still takes up space.
            itemView.findViewById<ImageView>(R.id.item_ads_1).visibility = View.INVISIBLE
            itemView.findViewById<ImageView>(R.id.item_ads_2).visibility = View.INVISIBLE
            // Two ads side by side, each half of the width left after 40dp of margins
            val width = (screenWidth - ScreenUtil.dp2px(mContext!!, 40f)) / 2
            // Height is width times a fixed factor. For example, with screenWidth 1080 and dp2px
            // returning 120, width is (1080 - 120) / 2 = 480 and height is 282 after truncation.
            val height = (width * 0.5882352941176471).toInt()
            // Both images ask getFitImageUrl for the same width and height, so the two ads are
            // fetched at one size.
            bean.contentItemVOList.forEachIndexed { i, vo ->
                when (i) {
                    0 -> {
                        itemView.findViewById<ImageView>(R.id.item_ads_1).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.item_ads_1).setOnClickListener {
                            listener?.onItemClick(position, itemView, vo)
                        }
                        GlideImageLoader().loadCenterCrop(mContext,
                                CommonUtils.getFitImageUrl(vo.imgUrl, width, height),
                                itemView.findViewById<ImageView>(R.id.item_ads_1), R.mipmap.mrt_169)
                    }
                    1 -> {
                        itemView.findViewById<ImageView>(R.id.item_ads_2).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.item_ads_2).setOnClickListener {
                            listener?.onItemClick(position, itemView, vo)
                        }
                        GlideImageLoader().loadCenterCrop(mContext,
                                CommonUtils.getFitImageUrl(vo.imgUrl, width, height),
                                itemView.findViewById<ImageView>(R.id.item_ads_2), R.mipmap.mrt_169)
                    }
                }
            }
        }
    }

    /**
     * Shows only the first item as a wide banner and makes the whole row tap it.
     */
    internal inner class HomeSingleHolder(itemView: View) : CommonRecyclerHolder<ModulVoListBean>(itemView) {

        override fun onBindViewHolder(position: Int, datas: ArrayList<ModulVoListBean>) {
            val bean = datas[position]
            val contentItemVOList = bean.contentItemVOList
            // Collapses the row with GONE on null or empty, and restores VISIBLE otherwise for
            // recycled views.
            if (contentItemVOList.isNullOrEmpty()) {
                itemView.visibility = View.GONE
            } else {
                itemView.visibility = View.VISIBLE
                // Width is the screen width minus 60dp, which is 20dp more than the ads row
                // subtracts, and it is not halved.
                val width = screenWidth - ScreenUtil.dp2px(mContext!!, 60f)
                // For example, a width of 960 gives a height of 254 after truncation.
                val height = (width * 0.2647058823529412).toInt()
                val contentItemVO = contentItemVOList[0]
                // The listener is attached to the whole itemView, unlike the other holders, which
                // attach it per slot.
                itemView.setOnClickListener {
                    listener?.onItemClick(position, itemView, contentItemVO)
                }
                // loadWithSize receives the same width and height that built the sized URL, so the
                // requested image and the load size match.
                GlideImageLoader().loadWithSize(mContext,
                        CommonUtils.getFitImageUrl(contentItemVO.imgUrl, width, height),
                        itemView.findViewById<ImageView>(R.id.item_single_iv), R.mipmap.mrt_354, width, height)
            }
        }
    }

    /**
     * Binds nothing and always collapses the row, so modules with an unknown layoutId take no
     * space.
     */
    internal inner class HomeNullHolder(itemView: View) : CommonRecyclerHolder<ModulVoListBean>(itemView) {

        override fun onBindViewHolder(position: Int, datas: ArrayList<ModulVoListBean>) {
            itemView.visibility = View.GONE
        }
    }

    /**
     * Replaces any earlier listener; passing null turns off click callbacks for all rows.
     */
    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }
}
