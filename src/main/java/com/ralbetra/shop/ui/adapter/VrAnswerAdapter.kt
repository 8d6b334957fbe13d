/*
 * Lists answer strings in a single row layout and shows each one through
 * TextHandleUtils.abbreviate10. Tapping a row checks BaseManager.hasToken(). Without a token, the
 * hosting Activity starts LoginActivity for a result with request code 111. Otherwise the full
 * string, not the shortened text, goes to the listener registered through setOnItemClick. If no
 * listener is set, taps by a user with a token do nothing.
 */
package com.ralbetra.shop.ui.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.TextHandleUtils
import com.ralbetra.shop.R
import com.ralbetra.shop.ui.login.LoginActivity
import kotlinx.android.synthetic.main.item_vr_detail_answer.view.*

class VrAnswerAdapter(context: Context, list: MutableList<String>) : CommonRecyclerAdapter<String>(context, list) {

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): CommonRecyclerHolder<String> {
        return createHolder(p0, p1)
    }

    // viewType is ignored, and every row uses item_vr_detail_answer.
    fun createHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<String> {
        val view = mInflater!!.inflate(R.layout.item_vr_detail_answer, parent, false)
        return OrderHodler(view)
    }

    // This stays null until setOnItemClick runs. The click lambda reads it at tap time, so a
    // listener set after binding still receives taps.
    private var onItemClick: OnItemClick? = null


    inner class OrderHodler(itemView: View) : CommonRecyclerHolder<String>(itemView) {

        override fun onBindViewHolder(position: Int, datas: java.util.ArrayList<String>) {

            itemView.tv_answer_context.setText(TextHandleUtils.abbreviate10(datas[position]))

            // The lambda reads datas[position] only when tapped. mContext must be an Activity,
            // because the cast throws otherwise, and the login result arrives in that Activity's
            // onActivityResult.
            itemView.setOnClickListener {
                if (!BaseManager.hasToken()){
                    var intent = Intent(mContext, LoginActivity::class.java)
                    (mContext as Activity).startActivityForResult(intent, 111)
                }else{
                    onItemClick?.onItemClick(datas[position])
                }
            }

        }
    }


    // A later call replaces the earlier listener.
    fun setOnItemClick(onItemClick: OnItemClick) {
        this.onItemClick = onItemClick
    }

    interface OnItemClick {
        fun onItemClick(data: String)
    }
}
