/*
 * Shows chosen photos as fixed 85dp tiles, followed by one extra add tile at the end. The item
 * count is the data size plus one, and getItemViewType marks the last position as the footer, so
 * onCreateViewHolder builds the add holder for it and the photo holder for the rest. Photo tiles
 * load either a local file or a remote image, show or hide a video marker by type, and support tap
 * and delete. The add tile reports a tap with a null bean. Deleting notifies the delete listener,
 * removes the bean from the adapter's own list and then redraws every tile.
 */
package com.ralbetra.park.business.ui.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.PhotoBean
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.publicview.utils.GlideImageLoader
import java.io.File

/**
 * Description: 已选图片
 */
class SelectorPhotoAdapter(context: Context, list: List<PhotoBean>) : CommonRecyclerAdapter<PhotoBean>(context, list) {
    private var mOnClickListener: OnClickListener? = null

    /**
     * View type for a photo tile; it differs from the footer type so getItemViewType can tell the
     * two apart.
     */
    val ITEM_TYPE_NORMAL = 1

    val ITEM_TYPE_FOOTER_ADD = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<PhotoBean> {
        if (viewType == ITEM_TYPE_FOOTER_ADD) {
            val view = mInflater!!.inflate(R.layout.business_item_image_view, null)
            return ViewHolderAdd(view)
        }

        val view = mInflater!!.inflate(R.layout.business_item_photo, null)
        return ViewHolder(view)
    }

    /**
     * Builds a full web address for an image path that has no scheme by prefixing it with a host.
     */
    fun getUrl(url: String): String {
        return if ("prd".equals("uat1")) {
            "https://model-storage.example/" + url
        } else {
            "https://images.example/" + url
        }
    }

    /**
     * Example: with 3 photos the count is 4, positions 0 to 2 are photos and position 3 is the add
     * tile; an empty list still shows the add tile.
     */
    override fun getItemCount(): Int {
        return getData()!!.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        if (position == getData()!!.size) {
            return ITEM_TYPE_FOOTER_ADD
        }
        return ITEM_TYPE_NORMAL
    }

    //自定义的监听接口
    interface OnClickListener {
        fun onItemClick(position: Int, photoBean: PhotoBean?)
    }

    fun setOnClickListener(onClickListener: OnClickListener) {
        this.mOnClickListener = onClickListener
    }


    inner class ViewHolder(itemView: View) : CommonRecyclerHolder<PhotoBean>(itemView) {

        override fun onBindViewHolder(position: Int, datas: ArrayList<PhotoBean>) {
            //HAVE DATA

            val photo = datas[position]
            // When typeFrom is 1, imgUrl is loaded as a local file path. Otherwise it is used
            // directly if it contains "http", or first expanded by getUrl.
            if (photo.typeFrom == 1) {
                Glide.with(mContext!!).load(File(photo.imgUrl)).into(itemView.findViewById<ImageView>(R.id.iv_photo))
            } else {
                if (photo.imgUrl.contains("http")) {
                    GlideImageLoader().loadCenterCrop(mContext as Activity, photo.imgUrl, itemView.findViewById(R.id.iv_photo), R.mipmap.business_mrt_list_goods)
                } else {
                    GlideImageLoader().loadCenterCrop(mContext as Activity, getUrl(photo.imgUrl), itemView.findViewById(R.id.iv_photo), R.mipmap.business_mrt_list_goods)
                }
            }
            // Type 1 hides the video marker; any other type shows it.
            if (photo.type == 1) {
                itemView.findViewById<ImageView>(R.id.iv_video)?.visibility=View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.iv_video)?.visibility=View.VISIBLE
            }
            itemView.setOnClickListener {
                mOnClickListener?.onItemClick(position, photo)
            }

            // The listener runs before removal, so it still sees the photo in the list along with
            // the position from the last bind. notifyDataSetChanged then rebinds all tiles, so
            // later photos shift down and the add tile moves up.
            itemView.findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
                mOnDeleteClickItem?.itemDeleteClick(position, photo)
                getData()?.remove(photo)

                notifyDataSetChanged()
            }

            // Both holders force an 85dp square tile, replacing whatever size the inflated layout
            // had.
            val param = RelativeLayout.LayoutParams(ScreenUtil.dp2px(mContext!!, 85f), ScreenUtil.dp2px(mContext!!, 85f))
            itemView.layoutParams = param

        }
    }

    inner class ViewHolderAdd(itemView: View) : CommonRecyclerHolder<PhotoBean>(itemView) {

        override fun onBindViewHolder(position: Int, datas: ArrayList<PhotoBean>) {
            //NO DATA
            itemView.setOnClickListener {
                // The null bean is how the listener tells the add tile apart from a photo.
                mOnClickListener?.onItemClick(position, null)
            }
            val param = RelativeLayout.LayoutParams(ScreenUtil.dp2px(mContext!!, 85f), ScreenUtil.dp2px(mContext!!, 85f))
            itemView.layoutParams = param
        }
    }


    interface OnDeleteClickItem {
        fun itemDeleteClick(position: Int, photoBean: PhotoBean?)
    }

    /**
     * Optional; when it is unset, the delete button still removes the photo.
     */
    private var mOnDeleteClickItem: OnDeleteClickItem? = null

    fun setOnDeleteClickListener(onDeleteClickItem: OnDeleteClickItem) {
        mOnDeleteClickItem = onDeleteClickItem
    }
}
