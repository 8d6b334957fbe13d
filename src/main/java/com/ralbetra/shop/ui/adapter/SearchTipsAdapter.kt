/*
 * Shows search suggestion strings in the item_search_history row layout, marking in blue each
 * character that also occurs in the current keyword. keyword is set from outside and read only at
 * bind time, so a new keyword shows after the rows are bound again. The delete icon is hidden, and
 * a tap anywhere on the row is reported through mItemClickListener.
 */
package com.ralbetra.shop.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.park.publicview.utils.VerifyUtils
import com.ralbetra.shop.R

class SearchTipsAdapter(context: Context, list: MutableList<String>?) :
    CommonRecyclerAdapter<String>(context, list) {
    var keyword: String? = null
    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): CommonRecyclerHolder<String> {
        return createHolder(group, viewType)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<String> {
        val view: View = mInflater!!.inflate(R.layout.item_search_history, parent, false)
        return SearchHistoryVh(view)
    }

    inner class SearchHistoryVh(itemView: View) : CommonRecyclerHolder<String>(itemView) {
        @SuppressLint("ResourceAsColor")
        override fun onBindViewHolder(position: Int, datas: java.util.ArrayList<String>) {
            val history = datas[position]
            var keyWord = StringBuilder()
            // With a non-blank keyword the text is rebuilt one character at a time as HTML and
            // parsed with Html.fromHtml; otherwise the plain string is shown.
            if (!VerifyUtils.isBlank(keyword)) {
                for (char in history) {
                    // escape so the tip text is not read as HTML markup
                    val escaped = TextUtils.htmlEncode(char.toString())
                    // Matching is per character and ignores case, not by substring: with keyword
                    // "ab", tip "Cab" keeps C plain and puts a and b each in its own font tag, and
                    // tip "bat" also gets b and a marked.
                    if (keyword!!.contains(char, true)) {
                        //替换关键字，高亮显示
                        keyWord.append("<font color='#0158A4'>$escaped</font>")
                    } else {
                        keyWord.append(escaped)
                    }
                }
                itemView.findViewById<TextView>(R.id.item_tv_history).text =
                    Html.fromHtml(keyWord.toString())
            } else {
                itemView.findViewById<TextView>(R.id.item_tv_history).text = history
            }
            // INVISIBLE hides the icon but keeps its space in the row, so the text sits where it
            // does in history rows that use the same layout.
            itemView.findViewById<ImageView>(R.id.item_search_del).visibility = View.INVISIBLE
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    mItemClickListener?.onItemClick(position, itemView)
                }
            })
        }
    }

}
