/*
 * Holds a list of items and can show one placeholder row, a no-data or failed layout, after the
 * last item. The placeholder's position is the item count at the moment it was shown. A registered
 * observer removes it once a full data change alters that count.
 */
package com.ralbetra.park.foundation.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * 通用列表适配器，可在数据之后显示“无数据”或“加载失败”的缺省页面。
 */
abstract class CommonRecyclerAdapter<T> : RecyclerView.Adapter<CommonRecyclerHolder<T>> {

    /**
     * 显示缺省页面时的数据个数。
     * 通过观察者模式比较当前数据个数与该值，来决定是否需要清空mDefaultCount。
     */
    private var preDataSize: Int = 0
    protected var mData: ArrayList<T> = ArrayList()
    var mContext: Context? = null
        protected set
    protected var mInflater: LayoutInflater? = null
    protected var mType: Int? = 0
    protected var mItemClickListener: OnItemClickListener? = null
    protected var mIsShowTag: Boolean = false

    /**
     * Maps a placeholder layout id to the position it occupies; showPage keeps at most one entry.
     */
    private val mDefaultCount = HashMap<Int, Int>()

    /**
     * Layout ids that getItemViewType also returns as view types for the placeholder row.
     */
    var NOTHING = com.ralbetra.park.foundation.R.layout.foundation_default_list_no_data
    var FAILED = com.ralbetra.park.foundation.R.layout.foundation_default_list_failed

    constructor(context: Context, list: List<T>?) {
        this.mContext = context
        if (list != null) {
            mData.addAll(list)
        }
        this.mInflater = LayoutInflater.from(mContext)
        registerAdapterDataObserver(myDataObserver)
    }

    constructor(context: Context, list: List<T>?, type: Int) {
        this.mContext = context
        mType = type
        if (list != null) {
            mData.addAll(list)
        }
        this.mInflater = LayoutInflater.from(mContext)
        registerAdapterDataObserver(myDataObserver)
    }

    constructor(context: Context, list: List<T>?, isShowTag: Boolean) {
        this.mContext = context
        if (list != null) {
            mData.addAll(list)
        }
        this.mInflater = LayoutInflater.from(mContext)
        registerAdapterDataObserver(myDataObserver)
        mIsShowTag = isShowTag
    }

    /**
     * For the placeholder row, position equals mData.size, so the holder must not index the list
     * there.
     */
    override fun onBindViewHolder(holder: CommonRecyclerHolder<T>, position: Int) {
        holder.onBindViewHolder(position, mData)
    }

    /**
     * Example: with 3 items after showNothing, the map holds NOTHING→3, so position 3 yields
     * NOTHING and positions 0–2 get type 0.
     */
    override fun getItemViewType(position: Int): Int {
        if (mDefaultCount.size != 0) {
            if (mDefaultCount.containsKey(NOTHING)) {
                if (mDefaultCount[NOTHING] != null && mDefaultCount[NOTHING] == position) {
                    return NOTHING
                }
            }
            if (mDefaultCount.containsKey(FAILED)) {
                if (mDefaultCount[FAILED] != null && mDefaultCount[FAILED] == position) {
                    return FAILED
                }
            }
        }
        return super.getItemViewType(position)
    }

    fun inflate(resLayout: Int, parent: ViewGroup): View {
        if (mInflater == null) {
            mInflater = LayoutInflater.from(mContext)
        }
        return mInflater!!.inflate(resLayout, parent, false)
    }


    override fun getItemCount(): Int {
        return mData.size + mDefaultCount.size
    }

    /**
     * Returns the backing list itself, so changes made through it skip any notify call.
     */
    fun getData(): ArrayList<T>? {
        return mData
    }

    /**
     * A null list is ignored. Otherwise the notify lets the observer clear a placeholder when the
     * new size differs.
     */
    fun setData(list: List<T>?) {
        list?.let {
            mData.clear()
            mData.addAll(it)
            notifyDataSetChanged()
        }
    }

    fun showFailed() {
        showPage(FAILED)
    }

    fun showNothing() {
        showPage(NOTHING)
    }

    /**
     * Clearing first means showing one page replaces the other. The notify reaches the observer
     * with an unchanged size, so the new placeholder survives it.
     */
    private fun showPage(resourceId: Int) {
        preDataSize = mData.size //记录当前数据个数，控制清除缺省页面
        mDefaultCount.clear()
        mDefaultCount[resourceId] = preDataSize
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(clickListener: OnItemClickListener) {
        this.mItemClickListener = clickListener
    }

    private inner class MyDataObserver : RecyclerView.AdapterDataObserver() {
        /**
         * Only full-change notifications run this check. If the item count still equals the one
         * showPage recorded, the placeholder stays.
         */
        override fun onChanged() {
            if (mData.size != preDataSize) {
                mDefaultCount.clear()
            }
        }
    }

    private val myDataObserver = MyDataObserver()

    interface OnItemClickListener {
        fun onItemClick(position: Int, view: View)
    }

}
