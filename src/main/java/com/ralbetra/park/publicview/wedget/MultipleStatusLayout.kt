/*
 * Overlays a status page or a "xing" page on top of this FrameLayout's own children. The status
 * page (mView) is inflated once, and showLoading and showNotify switch between its loading section
 * and its icon, tip and optional refresh-button section. The xing page is inflated fresh on each
 * showXing call and is tracked through xingView and xingShown. Every show method detaches the
 * other overlay before adding its own, and hideNotify removes both. findCachedViewById keeps its
 * lookups until clearViewCache is called.
 */
package com.ralbetra.park.publicview.wedget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.publicview.R

class MultipleStatusLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private lateinit var mView: View
    private lateinit var notifyImage: ImageView
    private lateinit var notifyTip: TextView
    private lateinit var notifyRefresh: TextView
    /**
     * True only between showXing and the next hideNotify. The show methods read it to decide
     * whether a xing page must be removed first.
     */
    private var xingShown: Boolean = false
    private var xingView: View? = null
    var xingClickListener: OnXingClickListener? = null
    //findCachedViewById 使用的视图缓存
    private var viewCache: HashMap<Int, View?>? = null

     init {
        initViews(context)//必须先初始化
    }

    private fun initViews(context: Context) {
        // Inflated without a parent so the same instance can be attached and detached repeatedly.
        // Its layout params are supplied at each addView.
        mView = LayoutInflater.from(context).inflate(R.layout.publicview_layout_notify, null)
        notifyImage = mView.findViewById(R.id.page_emty_iv)
        notifyTip = mView.findViewById(R.id.page_empty_content)
        notifyRefresh = mView.findViewById(R.id.page_empty_refresh)
    }

    //显示加载中
    fun showLoading() {
        MyLogger.logErrorWithTag("MultipleStatusLayout", "showLoading")
        mView.findViewById<LinearLayout>(R.id.notify_ll_status).visibility = View.GONE
        mView.findViewById<LinearLayout>(R.id.notify_ll_loading).visibility = View.VISIBLE
        // hideNotify also detaches mView, so the parent check below re-adds it.
        if (xingShown) {
            hideNotify()
        }
        // Adding a view that already has a parent throws IllegalStateException, so it is added
        // only when detached.
        if (mView.parent == null) {
            addView(mView, FrameLayout.LayoutParams(-1, -1))
        }
    }

    fun showEmpty() {
        val emptyTip = context.getString(R.string.publicview_multiple_empty)
        MyLogger.logErrorWithTag("MultipleStatusLayout", emptyTip)
        showNotify(R.mipmap.publicview_yc_empty, emptyTip, false)
    }

    fun showFail() {
        val failTip = context.getString(R.string.publicview_multiple_fail)
        MyLogger.logErrorWithTag("MultipleStatusLayout", failTip)
        // The label is set here because showNotify only toggles the button's visibility and never
        // changes its text.
        notifyRefresh.text = "重新再试"
        showNotify(R.mipmap.publicview_yc_error, failTip, true)
    }

    fun showNet() {
        val netTip = context.getString(R.string.publicview_multiple_net)
        MyLogger.logErrorWithTag("MultipleStatusLayout", netTip)
        notifyRefresh.text = "再次刷新"
        showNotify(R.mipmap.publicview_yc_net, netTip, true)
    }

    fun showCustom(resId: Int, content: String) {
        MyLogger.logErrorWithTag("MultipleStatusLayout", "showCustom")
        showNotify(resId, content, false)
    }

    fun setOnRefreshClick(onClick: OnRefreshClick) {
        // Replaces any earlier listener. The button is visible only after showFail or showNet.
        notifyRefresh.setOnClickListener { onClick.onRefresh() }
    }


    fun showXing(isSearch:Boolean=false) {
        // Clears whatever overlay is attached, so repeated calls never stack several xing pages.
        if (mView.parent != null || xingShown) {
            hideNotify()
        }
        val rootView= LayoutInflater.from(context).inflate(R.layout.publicview_layout_xing, null)
        // The search variant swaps the top drawable and the text of the same TextView.
        if(isSearch){
            rootView.findViewById<TextView>(R.id.xingImg).setCompoundDrawablesWithIntrinsicBounds(null,context.resources.getDrawable(R.mipmap.icon_xing_empty2),null,null)
            rootView.findViewById<TextView>(R.id.xingImg).text = "暂无足迹"
        }
        rootView.findViewById<TextView>(R.id.xingClickTV).setOnClickListener {
            xingClickListener?.onXingClick()
        }
        addView(rootView,FrameLayout.LayoutParams(-1, -1))
        xingView = rootView
        xingShown = true
    }

    private fun showNotify(iconRes: Int, tip: String, isSetRefresh: Boolean) {
        notifyImage!!.setImageResource(iconRes)
        notifyTip!!.text = tip
        mView.findViewById<LinearLayout>(R.id.notify_ll_status).visibility = View.VISIBLE
        mView.findViewById<LinearLayout>(R.id.notify_ll_loading).visibility = View.GONE
        if (isSetRefresh) {
            notifyRefresh!!.visibility = View.VISIBLE
        } else {
            notifyRefresh!!.visibility = View.GONE
        }
        // hideNotify below also removes any view added by showXing before mView is re-added.
        if(xingShown){
            hideNotify()
            xingShown = false
        }
        if (mView.parent == null) {
            addView(mView, android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT))
        }
    }


    fun hideNotify() {
        MyLogger.logErrorWithTag("MultipleStatusLayout", "hideNotify")
        removeView(mView)
        // Only the most recent xing page is tracked, so removal relies on showXing never leaving
        // two attached.
        xingView?.let { removeView(it) }
        xingView = null
        xingShown = false
    }

    fun findCachedViewById(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A null lookup result is cached too, but the map returns null for it just as for a
        // missing key. An id that is not found is therefore searched again on every call.
        var view: View? = viewCache!![resId]
        if (view == null) {
            view = findViewById(resId)
            viewCache!![resId] = view
        }
        return view
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    interface OnRefreshClick {
        fun onRefresh()
    }

    interface OnXingClickListener {
        fun onXingClick()
    }
}
