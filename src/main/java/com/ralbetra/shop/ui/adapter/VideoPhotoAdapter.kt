/*
 * Shows a mixed list of VideoPhotoBean rows, each either a playing video or a centre-cropped
 * picture. getItemViewType reads each bean's type field and maps 0 to videoType and every other
 * value to photoType. RecyclerView passes that code to onCreateViewHolder, which inflates the
 * matching layout and holder. Both holders take the bean's imgUrl: VideoHolder parses it into a
 * URI for the VideoView, and PhotoHolder gives it to GlideImageLoader.
 */
package com.ralbetra.shop.ui.adapter

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController
import androidx.recyclerview.widget.RecyclerView
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.park.publicview.utils.GlideImageLoader
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.vr.VideoPhotoBean
import kotlinx.android.synthetic.main.item_photo.view.*
import kotlinx.android.synthetic.main.item_video.view.*

class VideoPhotoAdapter(context: Context, list: MutableList<VideoPhotoBean>) : CommonRecyclerAdapter<VideoPhotoBean>(context, list) {

    // These view-type codes match the bean type values 0 and 1, but getItemViewType maps them
    // explicitly.
    companion object {
        // 视频view
        const val videoType = 0
        // 图片view
        const val photoType = 1
    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): CommonRecyclerHolder<VideoPhotoBean> {
        return createHolder(p0, p1)
    }

    // Any code other than videoType, including unknown ones, falls back to the photo layout and
    // holder. The !! on mInflater throws if it is null.
    fun createHolder(parent: ViewGroup, type: Int): CommonRecyclerHolder<VideoPhotoBean> {
        return if (type == videoType) {
            val view = mInflater!!.inflate(R.layout.item_video, parent, false)
            VideoHolder(view)
        } else if (type == photoType) {
            val view = mInflater!!.inflate(R.layout.item_photo, parent, false)
            PhotoHolder(view)
        } else {
            val view = mInflater!!.inflate(R.layout.item_photo, parent, false)
            PhotoHolder(view)
        }
    }

    // A bean type of 2, for example, yields photoType just as 1 does.
    override fun getItemViewType(position: Int): Int {
        //根据数据类型判断视图的类型
        return if (getData()!![position].type == 0) {
            videoType
        } else if (getData()!![position].type  == 1) {
            photoType
        } else {
            photoType
        }
    }

    //视频
    inner class VideoHolder(itemView: View) : CommonRecyclerHolder<VideoPhotoBean>(itemView) {

        /**
         * Each bind attaches a new MediaController, sets the URI again and calls start(), so a
         * recycled row begins playback anew whenever it is bound.
         */
        override fun onBindViewHolder(position: Int, datas: java.util.ArrayList<VideoPhotoBean>) {
            val url = datas[position].imgUrl

            itemView.videoView.setMediaController(MediaController(mContext!!))

            itemView.videoView.setVideoURI(Uri.parse(url))
            itemView.videoView.start();
        }

    }

    //图片
    inner class PhotoHolder(itemView: View) : CommonRecyclerHolder<VideoPhotoBean>(itemView) {

        /**
         * The URL, target view and mipmap resource all go to loadCenterCrop. mContext must be
         * non-null.
         */
        override fun onBindViewHolder(position: Int, datas: java.util.ArrayList<VideoPhotoBean>) {
            val url = datas[position].imgUrl
            GlideImageLoader().loadCenterCrop(mContext!!, url, itemView.photo_view, R.mipmap.mrt_list_shop)
        }

    }

}
