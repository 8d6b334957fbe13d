/*
 * Binds TakeLookItem records into rows showing a masked phone number, an optional name, a sequence
 * number, the connection status, start and end times, the duration and an avatar.
 * onCreateViewHolder inflates the item layout and ViewHolder fills it in onBindViewHolder. Only
 * the row's button opens a RongIM private conversation, addressed by the item's imIdentifier.
 */
package com.ralbetra.park.business.ui.adapter

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.TakeLookItem
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.park.foundation.util.TextHandleUtils
import com.ralbetra.park.publicview.utils.GlideImageLoader
import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation

class TakeLookAdapter(context: Context, list: List<TakeLookItem>?) : CommonRecyclerAdapter<TakeLookItem>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<TakeLookItem> {
        return ViewHolder(mInflater!!.inflate(R.layout.business_item_take_look, parent, false))
    }

    inner class ViewHolder constructor(itemView: View) : CommonRecyclerHolder<TakeLookItem>(itemView) {

        override fun onBindViewHolder(position: Int, datas: ArrayList<TakeLookItem>) {
            val item = datas[position]
            // Visibility is set on both branches, so a recycled row never keeps another item's
            // hidden or shown name. The masked phone is written on both branches, so it appears
            // whether or not username is empty.
            if (!TextUtils.isEmpty(item.username)) {
                itemView.findViewById<TextView>(R.id.item_take_look_name_tv).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.item_take_look_name_tv).text = item.username.toString()
                itemView.findViewById<TextView>(R.id.item_take_look_phone_tv).text = TextHandleUtils.maskPhoneNumber(item.mobile)
            } else {
                itemView.findViewById<TextView>(R.id.item_take_look_name_tv).visibility = View.GONE

                itemView.findViewById<TextView>(R.id.item_take_look_phone_tv).text = TextHandleUtils.maskPhoneNumber(item.mobile)
            }

            // The sequence number is shown with a leading '#', for example seqNo 12 becomes #12.
            itemView.findViewById<TextView>(R.id.item_take_look_id_tv).text = "#" + item.seqNo
            // toString() on a nullable field would render a null value as the text null rather
            // than leaving the view blank.
            itemView.findViewById<TextView>(R.id.item_take_look_status_tv).text = item.connectStatusStr.toString()
            itemView.findViewById<TextView>(R.id.item_take_look_time_call_tv).text = item.startTime.toString()
            itemView.findViewById<TextView>(R.id.item_take_look_time_end_tv).text = item.endTime.toString()
            itemView.findViewById<TextView>(R.id.item_take_look_time_length_tv).text = item.durationStr.toString()
            // A new GlideImageLoader is created on every bind to load avatarUrl into the head
            // image view, together with the business_my_head mipmap.
            GlideImageLoader().loadCircle(mContext, item.avatarUrl, itemView.findViewById<ImageView>(R.id.item_take_look_head_iv), R.mipmap.business_my_head)
            // Unlike StarUserAdapter, no extension plugins are registered here. The Bundle uses
            // the same roomId and roomName keys, filled from imIdentifier and username.
            itemView.findViewById<TextView>(R.id.item_take_look_btn_tv).setOnClickListener {
                val bundle = Bundle()
                bundle.putString("roomId", item.imIdentifier)
                bundle.putString("roomName", item.username)
                RongIM.getInstance().startConversation(mContext, Conversation.ConversationType.PRIVATE, item.imIdentifier, item.username, bundle)
            }
        }

    }


}
