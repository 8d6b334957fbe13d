/*
 * Lists strings in item_vr_answer rows, showing the abbreviate10 form of each. A tap either sends
 * a user without a token to LoginActivity for a result (request code 111) or hands the original
 * string to the optional OnItemClick listener. The login check is repeated on every tap, so a user
 * who signs in later reaches the listener without the rows being rebound.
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
import kotlinx.android.synthetic.main.item_vr_answer.view.*

class VrFloatAnswerAdapter(context: Context, list: MutableList<String>) : CommonRecyclerAdapter<String>(context, list) {

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): CommonRecyclerHolder<String> {
        return createHolder(p0, p1)
    }

    // Only one row kind exists, so viewType plays no part here.
    fun createHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<String> {
        val view = mInflater!!.inflate(R.layout.item_vr_answer, parent, false)
        return OrderHodler(view)
    }

    // The listener is optional and null by default. The ?. call skips it while unset.
    private var onItemClick: OnItemClick? = null


    inner class OrderHodler(itemView: View) : CommonRecyclerHolder<String>(itemView) {

        override fun onBindViewHolder(position: Int, datas: java.util.ArrayList<String>) {

            itemView.tv_answer_context.setText(TextHandleUtils.abbreviate10(datas[position]))


            // startActivityForResult is called on mContext cast to Activity, so an adapter built
            // with a non-Activity context throws here on a tap without a token.
            itemView.setOnClickListener {
                if (!BaseManager.hasToken()){
                    var intent = Intent(mContext, LoginActivity::class.java)
                    (mContext as Activity).startActivityForResult(intent, 111)
                }else{
                    // The listener receives the unabbreviated text at the position captured at
                    // bind time.
                    onItemClick?.onItemClick(datas[position])
                }
            }

        }
    }


    // Only one listener is kept, and each call overwrites the previous one.
    fun setOnItemClick(onItemClick: OnItemClick) {
        this.onItemClick = onItemClick
    }

    interface OnItemClick {
        fun onItemClick(data: String)
    }
}
