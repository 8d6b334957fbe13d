/*
 * Shows customer records as rows in a RecyclerView list. The base CommonRecyclerAdapter calls
 * onCreateViewHolder to inflate a row, then the inner ViewHolder's onBindViewHolder to fill it
 * from the bean at that position. Each row shows an avatar, a status tag chosen by customerType, a
 * star icon driven by starFlag, up to two browse-trail entries, the name, a masked phone number
 * and the intention score. Taps on rows whose customerType is not 3 are passed on as a position to
 * the OnClickListener set through setClickListener. Because that field is lateinit, it has to be
 * set before such a row is tapped.
 */
package com.ralbetra.park.business.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.customer.BrowseTrackDetailBean
import com.ralbetra.park.business.data.bean.customer.CustomerDetailBean
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.park.foundation.util.TextHandleUtils
import com.ralbetra.park.publicview.utils.GlideImageLoader

/**
 * The context and the mutable list go straight to CommonRecyclerAdapter, which holds the data that
 * the holders index into.
 */
class CustomerAdapter(context: Context, list: MutableList<CustomerDetailBean>) : CommonRecyclerAdapter<CustomerDetailBean>(context, list) {

    private val TAG = "CustomerAdapter"
    /**
     * Set only by setClickListener and read only inside the click handler of clickable rows, so no
     * bind step needs it to be set.
     */
    private lateinit var onClickListener: OnClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<CustomerDetailBean> {
        // attachToRoot is false so the RecyclerView attaches the row itself, while parent still
        // supplies the layout params for the inflated root.
        val itemView = mInflater!!.inflate(R.layout.business_item_customer, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * An inner class, so that binding can read the adapter's mContext and onClickListener
     * directly.
     */
    inner class ViewHolder(itemView: View) : CommonRecyclerHolder<CustomerDetailBean>(itemView) {

        /**
         * Every bind rewrites each view it touches, including visibility, because a recycled
         * holder would otherwise keep the tag, star or trail rows of the customer it showed
         * before.
         */
        override fun onBindViewHolder(position: Int, datas: ArrayList<CustomerDetailBean>) {

            val bean = datas[position]

            //加载顾客头像
            GlideImageLoader().loadCircle(mContext, bean.avatarUrl, itemView.findViewById(R.id.iv_head), R.mipmap.business_my_head)

            //设置用户标签的背景颜色
            when (bean.customerType) {
                // Type 1 gets the label for intention customers, white text on the
                // business_yxke_bg background, and the star hidden for now; the starFlag check
                // further down decides the star's final state.
                1 -> {
                    itemView.findViewById<TextView>(R.id.tv_customer_status).setText("意向客户")
                    itemView.findViewById<TextView>(R.id.tv_customer_status).setBackgroundResource(R.drawable.business_yxke_bg)
                    itemView.findViewById<TextView>(R.id.tv_customer_status).setTextColor(mContext?.resources?.getColor(R.color.business_color_white)!!)
                    itemView.findViewById<ImageView>(R.id.iv_star).visibility = View.GONE
                }
                2 -> {
                    itemView.findViewById<TextView>(R.id.tv_customer_status).setText("潜在客户")
                    itemView.findViewById<TextView>(R.id.tv_customer_status).setBackgroundResource(R.drawable.business_qzkh_bg)
                    itemView.findViewById<TextView>(R.id.tv_customer_status).setTextColor(mContext?.resources?.getColor(R.color.business_color_white)!!)
                    itemView.findViewById<ImageView>(R.id.iv_star).visibility = View.GONE
                }
                3 -> {
                    itemView.findViewById<TextView>(R.id.tv_customer_status).setText("浏览客户")
                    itemView.findViewById<TextView>(R.id.tv_customer_status).setBackgroundResource(R.drawable.business_llkh_bg)
                    itemView.findViewById<TextView>(R.id.tv_customer_status).setTextColor(mContext?.resources?.getColor(R.color.business_color_355EE0)!!)
                    itemView.findViewById<ImageView>(R.id.iv_star).visibility = View.GONE
                }
                4 -> {
                    // Type 4 reuses type 1's background and white text and differs only in its
                    // label and in showing the star, which the starFlag check below can still
                    // hide.
                    itemView.findViewById<TextView>(R.id.tv_customer_status).setText("星标客户")
                    itemView.findViewById<TextView>(R.id.tv_customer_status).setBackgroundResource(R.drawable.business_yxke_bg)
                    itemView.findViewById<TextView>(R.id.tv_customer_status).setTextColor(mContext?.resources?.getColor(R.color.business_color_white)!!)
                    itemView.findViewById<ImageView>(R.id.iv_star).visibility = View.VISIBLE
                }
                else -> {
                    // Any customerType other than 1 to 4, for example 0 or 7, renders exactly like
                    // type 3, so unknown types look like browsing customers.
                    itemView.findViewById<TextView>(R.id.tv_customer_status).setText("浏览客户")
                    itemView.findViewById<TextView>(R.id.tv_customer_status).setBackgroundResource(R.drawable.business_llkh_bg)
                    itemView.findViewById<TextView>(R.id.tv_customer_status).setTextColor(mContext?.resources?.getColor(R.color.business_color_355EE0)!!)
                    itemView.findViewById<ImageView>(R.id.iv_star).visibility = View.GONE
                }

            }

            // Runs after the type switch and overrides it: the star shows only when starFlag is
            // the string "1", even for type 4. Example: type 4 with starFlag "0" ends with the
            // star hidden.
            if (bean.starFlag == "1") {
                itemView.findViewById<ImageView>(R.id.iv_star).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.iv_star).visibility = View.GONE
            }

            //设置轨迹
            (bean.browseTrackDetailList ?: emptyList<BrowseTrackDetailBean>()).let {
                // The trail text is filled here, and visibility is handled separately in the size
                // checks below. A null list is treated as empty, so both trail rows are hidden.
                if (it.size > 0) {
                    // Only the first two entries of the list are ever shown, in list order; a
                    // third or later entry is ignored.
                    val detailBean = it[0]
                    // operateType chooses the icon, and the text is operateName followed directly
                    // by name, with no separator added.
                    when (detailBean.operateType) {
                        1 -> {
                            itemView.findViewById<ImageView>(R.id.iv_event1).setImageResource(R.mipmap.business_icon_see)
                            itemView.findViewById<TextView>(R.id.tv_event1).setText(detailBean.operateName + detailBean.name)
                            itemView.findViewById<TextView>(R.id.tv_time1).setText(detailBean.operateDate)
                        }
                        2 -> {
                            itemView.findViewById<ImageView>(R.id.iv_event1).setImageResource(R.mipmap.business_icon_collection)
                            itemView.findViewById<TextView>(R.id.tv_event1).setText(detailBean.operateName + detailBean.name)
                            itemView.findViewById<TextView>(R.id.tv_time1).setText(detailBean.operateDate)
                        }
                        3 -> {
                            itemView.findViewById<ImageView>(R.id.iv_event1).setImageResource(R.mipmap.business_icon_share)
                            itemView.findViewById<TextView>(R.id.tv_event1).setText(detailBean.operateName + detailBean.name)
                            itemView.findViewById<TextView>(R.id.tv_time1).setText(detailBean.operateDate)
                        }
                        4 -> {
                            itemView.findViewById<ImageView>(R.id.iv_event1).setImageResource(R.mipmap.business_icon_receiver)
                            itemView.findViewById<TextView>(R.id.tv_event1).setText(detailBean.operateName + detailBean.name)
                            itemView.findViewById<TextView>(R.id.tv_time1).setText(detailBean.operateDate)
                        }
                        5 -> {
                            itemView.findViewById<ImageView>(R.id.iv_event1).setImageResource(R.mipmap.business_icon_order)
                            itemView.findViewById<TextView>(R.id.tv_event1).setText(detailBean.operateName + detailBean.name)
                            itemView.findViewById<TextView>(R.id.tv_time1).setText(detailBean.operateDate)
                        }
                        6 -> {
                            itemView.findViewById<ImageView>(R.id.iv_event1).setImageResource(R.mipmap.business_icon_faqi)
                            itemView.findViewById<TextView>(R.id.tv_event1).setText(detailBean.operateName + detailBean.name)
                            itemView.findViewById<TextView>(R.id.tv_time1).setText(detailBean.operateDate)

                        }

                        // Type 8 uses the same icon as type 6. Type 7 has no branch and falls
                        // through to the placeholder.
                        8 -> {
                            itemView.findViewById<ImageView>(R.id.iv_event1).setImageResource(R.mipmap.business_icon_faqi)
                            itemView.findViewById<TextView>(R.id.tv_event1).setText(detailBean.operateName + detailBean.name)
                            itemView.findViewById<TextView>(R.id.tv_time1).setText(detailBean.operateDate)

                        }

                        else -> {
                            // An unknown operateType still leaves the row visible, with the "see"
                            // icon and "---" for both the event text and the time.
                            itemView.findViewById<ImageView>(R.id.iv_event1).setImageResource(R.mipmap.business_icon_see)
                            itemView.findViewById<TextView>(R.id.tv_event1).setText("---")
                            itemView.findViewById<TextView>(R.id.tv_time1).setText("---")
                        }
                    }


                    // Same mapping as the first entry, written into the second-row views.
                    if (it.size > 1) {
                        val detailBean = it[1]
                        when (detailBean.operateType) {
                            1 -> {
                                itemView.findViewById<ImageView>(R.id.iv_event2).setImageResource(R.mipmap.business_icon_see)
                                itemView.findViewById<TextView>(R.id.tv_event2).setText(detailBean.operateName + detailBean.name)
                                itemView.findViewById<TextView>(R.id.tv_time2).setText(detailBean.operateDate)
                            }
                            2 -> {
                                itemView.findViewById<ImageView>(R.id.iv_event2).setImageResource(R.mipmap.business_icon_collection)
                                itemView.findViewById<TextView>(R.id.tv_event2).setText(detailBean.operateName + detailBean.name)
                                itemView.findViewById<TextView>(R.id.tv_time2).setText(detailBean.operateDate)
                            }
                            3 -> {
                                itemView.findViewById<ImageView>(R.id.iv_event2).setImageResource(R.mipmap.business_icon_share)
                                itemView.findViewById<TextView>(R.id.tv_event2).setText(detailBean.operateName + detailBean.name)
                                itemView.findViewById<TextView>(R.id.tv_time2).setText(detailBean.operateDate)
                            }
                            4 -> {
                                itemView.findViewById<ImageView>(R.id.iv_event2).setImageResource(R.mipmap.business_icon_receiver)
                                itemView.findViewById<TextView>(R.id.tv_event2).setText(detailBean.operateName + detailBean.name)
                                itemView.findViewById<TextView>(R.id.tv_time2).setText(detailBean.operateDate)
                            }
                            5 -> {
                                itemView.findViewById<ImageView>(R.id.iv_event2).setImageResource(R.mipmap.business_icon_order)
                                itemView.findViewById<TextView>(R.id.tv_event2).setText(detailBean.operateName + detailBean.name)
                                itemView.findViewById<TextView>(R.id.tv_time2).setText(detailBean.operateDate)
                            }
                            6 -> {
                                itemView.findViewById<ImageView>(R.id.iv_event2).setImageResource(R.mipmap.business_icon_faqi)
                                itemView.findViewById<TextView>(R.id.tv_event2).setText(detailBean.operateName + detailBean.name)
                                itemView.findViewById<TextView>(R.id.tv_time2).setText(detailBean.operateDate)

                            }
                            8 -> {
                                itemView.findViewById<ImageView>(R.id.iv_event2).setImageResource(R.mipmap.business_icon_faqi)
                                itemView.findViewById<TextView>(R.id.tv_event2).setText(detailBean.operateName + detailBean.name)
                                itemView.findViewById<TextView>(R.id.tv_time2).setText(detailBean.operateDate)

                            }
                            else -> {
                                itemView.findViewById<ImageView>(R.id.iv_event2).setImageResource(R.mipmap.business_icon_see)
                                itemView.findViewById<TextView>(R.id.tv_event2).setText("---")
                                itemView.findViewById<TextView>(R.id.tv_time2).setText("---")
                            }
                        }
                    }
                }
                // Visibility depends only on the list size. Example: size 1 shows row one and
                // hides row two; that row keeps whatever text an earlier bind left in it, but is
                // hidden. Size 3 shows both rows.
                if (it.size == 0) {
                    itemView.findViewById<ImageView>(R.id.iv_event1).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tv_event1).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tv_time1).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.iv_event2).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tv_event2).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tv_time2).visibility = View.GONE
                } else if (it.size == 1) {
                    itemView.findViewById<ImageView>(R.id.iv_event1).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_event1).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_time1).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.iv_event2).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tv_event2).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tv_time2).visibility = View.GONE
                } else {
                    itemView.findViewById<ImageView>(R.id.iv_event1).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_event1).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_time1).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.iv_event2).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_event2).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_time2).visibility = View.VISIBLE
                }
            }
            // The name and the phone number both pass through TextHandleUtils before display
            // instead of being shown raw.
            itemView.findViewById<TextView>(R.id.tv_user_nick).setText(TextHandleUtils.abbreviate10(bean.username))
            itemView.findViewById<TextView>(R.id.tv_user_phone).setText(TextHandleUtils.maskPhoneNumber(bean.mobile))
            itemView.findViewById<TextView>(R.id.tv_yixiangfen).setText(bean.intentionScore)

            // Checks customerType only, not starFlag. Type 3 rows hide the entry arrow and cannot
            // open details.
            if (bean.customerType == 3) {
                itemView.findViewById<ImageView>(R.id.iv_entry_user_info).visibility = View.GONE
                // 浏览客户不进入详情，点击不做处理
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {

                    }
                })
            } else {
                // All other types, including the unknown ones drawn like type 3 above, show the
                // arrow and forward taps.
                itemView.findViewById<ImageView>(R.id.iv_entry_user_info).visibility = View.VISIBLE
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Forwards the position given to this bind call, captured when the
                        // listener was created, not one read again at tap time.
                        if (onClickListener != null) onClickListener.click(position)
                    }
                })
            }
        }
    }

    /**
     * Replaces any earlier listener. Rows bound before this call still reach the new one, because
     * the handler reads the field when tapped.
     */
    fun setClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    /**
     * Receives the tapped row's index into the adapter's list; only rows whose customerType is not
     * 3 ever call it.
     */
    interface OnClickListener {
        fun click(position: Int)
    }
}
