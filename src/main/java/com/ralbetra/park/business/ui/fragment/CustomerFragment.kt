/*
 * Shows a paged customer list for one shop at a time, with sorting, a star-only filter and
 * pull-to-refresh. Loading the view requests the shop list; when it arrives, the first shop
 * becomes current and page 1 of its customers is requested. Every later action (sort toggle, star
 * toggle, shop pick, pull-to-refresh, retry) changes the shared query fields and then calls
 * getCustomerList. Responses come back through onSuccess keyed by request tag. isRefresh marks
 * that the next non-empty customer page replaces the list instead of being appended.
 */
package com.ralbetra.park.business.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.ralbetra.lib.loadmore.LoadMoreRecyclerView
import com.ralbetra.lib.loadmore.OnLoadMoreListener
import com.ralbetra.park.business.R
import com.ralbetra.park.business.constant.BusinessConstant
import com.ralbetra.park.business.data.bean.VRShopItem
import com.ralbetra.park.business.data.bean.customer.CustomerBean
import com.ralbetra.park.business.data.bean.customer.CustomerDetailBean
import com.ralbetra.park.business.ui.adapter.CustomerAdapter
import com.ralbetra.park.business.ui.home.BusinessMainContract
import com.ralbetra.park.business.ui.home.BusinessMainPresenter
import com.ralbetra.park.business.widget.SelectShopPopup
import com.ralbetra.park.foundation.AppRouter
import com.ralbetra.park.foundation.ui.base.BaseMvpFragment
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.ParamsBuilder
import com.ralbetra.park.foundation.wedget.FixEventRefreshLayout
import com.ralbetra.park.publicview.utils.NetWorkUtils
import com.ralbetra.park.publicview.utils.VerifyUtils
import com.ralbetra.park.publicview.wedget.MultipleStatusLayout

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout

/**
 * Presenter responses arrive through the view contract's onSuccess and showError. The load-more
 * and status-layout interfaces route the list footer and the retry button back into this class.
 */
class CustomerFragment : BaseMvpFragment<BusinessMainPresenter>(),
    OnLoadMoreListener,
    BusinessMainContract.IBusinessMainView,
    MultipleStatusLayout.OnRefreshClick {

    companion object {
        /**
         * Tags passed to the presenter and matched in onSuccess to tell the customer-list response
         * from the shop-list response.
         */
        const val REQUEST_CUSTOMER_LIST = 10001
        const val REQUEST_SHOP_LIST = 10009

        /**
         * Used as both key and value in the bundle given to the web page opened from a list row.
         */
        const val FROM_CUSTOMERFRAGMENT = "fromCustomerFragment"
        const val IM_COUNT = "im_count"
    }

    private var mList: ArrayList<CustomerDetailBean> = ArrayList()
    private lateinit var mAdapter: CustomerAdapter
    /**
     * Sort fields: blank means that column is not sorted, otherwise "1" or "2". Each sort click
     * clears the other two, so at most one is non-blank when getCustomerList runs.
     */
    private var browseDateOrder: String = ""
    private var intentionOrder: String = ""
    private var interactDateOrder: String = ""
    /**
     * Starts at 1 and is raised only by loadMore; every new query sets it back to 1.
     */
    private var pageNo = 1
    private var pageSize = 10
    /**
     * Stays 0 until a shop is chosen; both refresh paths check for 0 to decide whether to reload
     * shops first.
     */
    private var shopId = 0
    private var starFlag = false
    /**
     * Set before a new query and cleared by the first non-empty customer page, which then clears
     * the adapter before adding its items.
     */
    private var isRefresh = false
    private lateinit var mView: View
    /**
     * Filled by the shop-list response and handed to the shop picker popup.
     */
    private var mShopList = ArrayList<VRShopItem>()
    /**
     * Sent as shopUniqueId in the customer detail URL, so it must match shopId.
     */
    private var uniqueId: String = ""
    private var shopName: String = ""

    /**
     * Each branch changes query fields, resets paging where needed and re-requests, so the list
     * always reflects the current filter state.
     */
    override fun onClickEvent(v: View?) {
        super.onClickEvent(v)
        v ?: return
        when (v.id) {
            // Cycles the intention sort: blank becomes "1", then each click swaps "1" and "2". For
            // example, three clicks give "1", "2", "1".
            R.id.ll_yxd -> {
                isRefresh = true
                if (VerifyUtils.isBlank(intentionOrder)) {
                    intentionOrder = "1"
                } else if (intentionOrder == "1") {
                    intentionOrder = "2"
                } else if (intentionOrder == "2") {
                    intentionOrder = "1"
                }
                browseDateOrder = ""
                interactDateOrder = ""
                pageNo = 1
                pageSize = 10
                // Redraws the arrows after the order strings change, because resetIconResources
                // reads them.
                resetIconResources()
                getCustomerList()
            }
            R.id.ll_fdsj -> {
                isRefresh = true
                if (VerifyUtils.isBlank(interactDateOrder)) {
                    interactDateOrder = "1"
                } else if (interactDateOrder == "1") {
                    interactDateOrder = "2"
                } else if (interactDateOrder == "2") {
                    interactDateOrder = "1"
                }
                browseDateOrder = ""
                intentionOrder = ""
                pageNo = 1
                pageSize = 10
                resetIconResources()
                getCustomerList()
            }
            R.id.ll_broser_time -> {
                isRefresh = true
                if (VerifyUtils.isBlank(browseDateOrder)) {
                    browseDateOrder = "1"
                } else if (browseDateOrder == "1") {
                    browseDateOrder = "2"
                } else if (browseDateOrder == "2") {
                    browseDateOrder = "1"
                }
                intentionOrder = ""
                interactDateOrder = ""
                pageNo = 1
                pageSize = 10
                resetIconResources()
                getCustomerList()
            }
            // Chooses the filter from the label's current text: a match turns the star filter on
            // with the all-users style, otherwise it is turned off with the star style. Sort order
            // is kept and only paging restarts.
            R.id.tv_only_see_star -> {
                pageNo = 1
                if (requireView().findViewById<TextView>(R.id.tv_only_see_star).text == "") {
                    starFlag = true
                    isRefresh = true
                    setAllUserBg()
                    getCustomerList()
                } else {
                    starFlag = false
                    isRefresh = true
                    setStarUserBg()
                    getCustomerList()
                }
            }
            R.id.tv_select_shop -> {
                // The popup lists whatever mShopList holds at click time; it is empty until the
                // shop-list response arrives.
                SelectShopPopup(
                    activity!!,
                    mShopList,
                    object : SelectShopPopup.OnSelectShopListener {
                        override fun onSelected(shop: VRShopItem) {
                            mView.findViewById<TextView>(R.id.tv_title).run {
                                text = shop.shopName
                            }
                            setIconDefaultResource()
                            // Both fields use !!, so a shop with a null shopId or uniqueId throws
                            // here.
                            shopId = shop.shopId!!
                            uniqueId = shop.uniqueId!!
                            //门店清空条件
                            starFlag = false
                            isRefresh = true
                            // Picking a shop drops any sort and the star filter and restarts at
                            // page 1.
                            resetParams()
                            setStarUserBg()
                            getCustomerList()
                        }
                    }).show()
            }
            else -> {
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.business_fragment_customer

    override fun registerPresenter(): Class<BusinessMainPresenter> = BusinessMainPresenter::class.java

    /**
     * mView must be set first because every helper below looks views up through it.
     * initCustomerList must run before setListener, which uses the lateinit mAdapter.
     */
    override fun initView(view: View) {
        super.initView(view)
        mView = view
        initCustomerList()
        getShopList()
        initOnClickListener(
            view,
            R.id.ll_yxd,
            R.id.ll_fdsj,
            R.id.ll_broser_time,
            R.id.tv_only_see_star,
            R.id.tv_select_shop
        )
        setListener()
    }

    /**
     * When offline, shows the network status view and sends no request, so shopId keeps its old
     * value.
     */
    private fun getShopList() {
        if (!NetWorkUtils.isNetworkAvailable()) {
            mView.findViewById<MultipleStatusLayout>(R.id.contentLayout).showNet()
            return
        }
        presenter.getShopList(REQUEST_SHOP_LIST, false)
    }

    private fun initCustomerList() {
        mAdapter = CustomerAdapter(activity!!, mList)
        val linearLayoutManager = LinearLayoutManager(activity)
        mView.findViewById<LoadMoreRecyclerView>(R.id.rv_customer_list).layoutManager =
            linearLayoutManager
        mView.findViewById<LoadMoreRecyclerView>(R.id.rv_customer_list).adapter = mAdapter
    }

    /**
     * Attaches load-more, retry and pull-to-refresh handlers, plus the row click that opens a
     * customer's detail page.
     */
    private fun setListener() {
        mView.findViewById<LoadMoreRecyclerView>(R.id.rv_customer_list).setOnLoadMoreListener(this)
        mView.findViewById<MultipleStatusLayout>(R.id.contentLayout).setOnRefreshClick(this)
        mView.findViewById<FixEventRefreshLayout>(R.id.refreshContent).apply {
            setPtrHandler(object : PtrDefaultHandler() {
                // Without a shop yet, pulling reloads shops, which then loads customers. Otherwise
                // it resets to page 1 of all users with no sort.
                override fun onRefreshBegin(frame: PtrFrameLayout?) {
                    setIconDefaultResource()
                    if (shopId == 0) {
                        getShopList()
                    } else {
                        starFlag = false
                        isRefresh = true
                        resetParams()
                        setStarUserBg()
                        getCustomerList()
                    }
                }
            })
        }
        mAdapter.setClickListener(object : CustomerAdapter.OnClickListener {
            override fun click(position: Int) {
                // The row's imAccount goes into the URL as userId and into the bundle under
                // IM_COUNT. The URL also carries the current shop's uniqueId and the session
                // token.
                val bean = mAdapter.getData()?.get(position) as CustomerDetailBean
                //跳转到用户详情页
                val url =
                    "${BusinessConstant.ConfigUrl.USER_INFO}shopUniqueId=${uniqueId}&userId=${bean.imAccount}&token=${BaseManager.token}"
                val bundle: Bundle = Bundle().apply {
                    putString("URL", url)
                    putString("titleName", "")
                    putString("setStatusGreen", "setStatusGreen")
                    putString(FROM_CUSTOMERFRAGMENT, FROM_CUSTOMERFRAGMENT)
                    putString(IM_COUNT, bean.imAccount)
                }
                AppRouter.openWeb(bundle, activity)

            }

        })

    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Sends every query field, blank sort strings included. The result returns to onSuccess under
     * REQUEST_CUSTOMER_LIST.
     */
    private fun getCustomerList() {
        val params = ParamsBuilder.create()
            .addString("browseDateOrder", browseDateOrder)
            .addString("intentionOrder", intentionOrder)
            .addString("interactDateOrder", interactDateOrder)
            .addBoolean("starFlag", starFlag)
            .addNumber("pageNo", pageNo)
            .addNumber("pageSize", pageSize)
            .addNumber("shopId", shopId).toJsonObject()
        presenter.getCustomerList(REQUEST_CUSTOMER_LIST, params, false)
    }


    override fun onSuccess(tag: Int, data: Any?) {
        when (tag) {
            REQUEST_CUSTOMER_LIST -> {
                // Ends the pull-to-refresh animation for any response, empty or not.
                mView.findViewById<FixEventRefreshLayout>(R.id.refreshContent).refreshComplete()
                data as CustomerBean
                val list = data.list
                val adapterData = mAdapter.getData()!!
                if (!list.isNullOrEmpty()) {
                    // Clearing only here lets loadMore pages append while a reset query replaces
                    // the list.
                    if (isRefresh) {
                        adapterData.clear()
                        isRefresh = false
                    }
                    adapterData.addAll(list)
                    mAdapter.notifyDataSetChanged()
                    //加载更多
                    if (list.size < 10) {
                        // With fewer than 10 items: on page 1 with fewer than 5 the footer is
                        // hidden entirely. Otherwise the "no more" footer shows. For example, 3
                        // items on page 1 hides it, while 7 items on page 1 or 3 items on page 3
                        // show "no more".
                        if (pageNo == 1 && list.size < 5) {
                            mView.findViewById<LoadMoreRecyclerView>(R.id.rv_customer_list)
                                ?.setNoLoadMoreHideView(true)
                            mView.findViewById<LoadMoreRecyclerView>(R.id.rv_customer_list)
                                ?.setHasLoadMore(false)
                        } else {
                            noLoadMore()
                        }
                    } else {
                        // A full page of 10 still ends paging if the list has reached the server
                        // total. For example, with total 20, after page 2 the adapter holds 20 and
                        // paging stops.
                        if (adapterData.size == data.total) {
                            noLoadMore()
                        } else {
                            mView.findViewById<LoadMoreRecyclerView>(R.id.rv_customer_list)
                                ?.setHasLoadMore(true)
                        }
                    }
                    mView.findViewById<MultipleStatusLayout>(R.id.contentLayout).hideNotify()
                } else {
                    // An empty first page shows the empty view; an empty later page only ends
                    // paging.
                    if (pageNo == 1) {
                        //空页面的刷新按钮
                        mView.findViewById<MultipleStatusLayout>(R.id.contentLayout).showEmpty()
                    } else {
                        noLoadMore()
                    }
                }
            }
            REQUEST_SHOP_LIST -> {
                // The data is cast without checking, so it must be the shop list for this tag.
                mShopList = data as ArrayList<VRShopItem>
                // On an empty shop list the empty view shows and shopId keeps its previous value.
                if (mShopList.isEmpty()) {
                    mView.findViewById<MultipleStatusLayout>(R.id.contentLayout).showEmpty()
                    return
                }
                // The first shop always becomes current here, so any shop picked earlier is
                // replaced whenever the shop list reloads.
                shopId = mShopList[0].shopId!!
                uniqueId = mShopList[0].uniqueId!!
                mView.findViewById<TextView>(R.id.tv_title).run {
                    text = mShopList[0].shopName!!
                }
                getCustomerList()
            }
        }
    }

    /**
     * Only a lost connection changes the content view. Other failures just stop the refresh
     * animation and leave the list as it was.
     */
    override fun showError(tag: Int, msg: String?) {
        mView.findViewById<FixEventRefreshLayout>(R.id.refreshContent).refreshComplete()
        if (!NetWorkUtils.isNetworkAvailable()) {
            mView.findViewById<MultipleStatusLayout>(R.id.contentLayout).showNet()
        }
    }

    private fun noLoadMore() {
        //没有更多显示，没有更多隐藏
        mView.findViewById<LoadMoreRecyclerView>(R.id.rv_customer_list).setNoLoadMoreHideView(false)
        mView.findViewById<LoadMoreRecyclerView>(R.id.rv_customer_list).setNoLoadMoreHideViewFrist(true)
        // Unlike the small-first-page case in onSuccess, the footer stays visible and shows that
        // nothing more will load.
        mView.findViewById<LoadMoreRecyclerView>(R.id.rv_customer_list).setHasLoadMore(false)
    }

    /**
     * Increments before requesting, and the sort and star fields are left alone, so the next page
     * follows the same query.
     */
    override fun loadMore() {
        pageNo++
        getCustomerList()
    }

    /**
     * Retry from the status layout. With a shop already set, it resets paging, sort and the star
     * filter, then reloads shops, so the first shop becomes current again.
     */
    override fun onRefresh() {
        if (shopId == 0) {
            getShopList()
        } else {
            setIconDefaultResource()
            isRefresh = true
            starFlag = false
            setAllUserBg()
            resetParams()
            getShopList()
        }
    }

    /**
     * Style for the state where all customers are listed. It and setStarUserBg both set the same
     * label text, so only the background and colour differ.
     */
    private fun setAllUserBg() {
        requireView().findViewById<TextView>(R.id.tv_only_see_star).run {
            text = ""
        }
        requireView().findViewById<TextView>(R.id.tv_only_see_star)
            .setBackgroundResource(R.drawable.business_see_all_user_bg)
        requireView().findViewById<TextView>(R.id.tv_only_see_star).setTextColor(
            resources.getColor(
                R.color.business_color_white
            )
        )
    }

    private fun setStarUserBg() {
        requireView().findViewById<TextView>(R.id.tv_only_see_star).run {
            text = ""
        }
        requireView().findViewById<TextView>(R.id.tv_only_see_star)
            .setBackgroundResource(R.drawable.business_only_see_star_bg)
        requireView().findViewById<TextView>(R.id.tv_only_see_star).setTextColor(
            resources.getColor(
                R.color.business_font_main_color
            )
        )
    }

    /**
     * Clears the sort and paging but leaves starFlag and shopId to the caller.
     */
    private fun resetParams() {
        browseDateOrder = ""
        intentionOrder = ""
        interactDateOrder = ""
        pageNo = 1
        pageSize = 10
    }

    /**
     * Starts from all-unselected, then highlights one arrow per non-blank sort field: "2" selects
     * the up arrow and "1" the down arrow. For example, intentionOrder "1" lights the intention
     * down arrow and leaves the rest grey.
     */
    private fun resetIconResources() {
        setIconDefaultResource()
        if (intentionOrder == "2") {
            requireView().findViewById<ImageView>(R.id.iv_yxd_up)
                .setImageResource(R.mipmap.business_icon_select_up)
            requireView().findViewById<ImageView>(R.id.iv_yxd_down)
                .setImageResource(R.mipmap.business_icon_unselect_down)
        }
        if (intentionOrder == "1") {
            requireView().findViewById<ImageView>(R.id.iv_yxd_up)
                .setImageResource(R.mipmap.business_icon_unselect_up)
            requireView().findViewById<ImageView>(R.id.iv_yxd_down)
                .setImageResource(R.mipmap.business_icon_select_down)
        }
        if (interactDateOrder == "2") {
            requireView().findViewById<ImageView>(R.id.iv_fdsj_up)
                .setImageResource(R.mipmap.business_icon_select_up)
            requireView().findViewById<ImageView>(R.id.iv_fdsj_down)
                .setImageResource(R.mipmap.business_icon_unselect_down)
        }
        if (interactDateOrder == "1") {
            requireView().findViewById<ImageView>(R.id.iv_fdsj_up)
                .setImageResource(R.mipmap.business_icon_unselect_up)
            requireView().findViewById<ImageView>(R.id.iv_fdsj_down)
                .setImageResource(R.mipmap.business_icon_select_down)
        }
        if (browseDateOrder == "2") {
            requireView().findViewById<ImageView>(R.id.iv_llsj_up)
                .setImageResource(R.mipmap.business_icon_select_up)
            requireView().findViewById<ImageView>(R.id.iv_llsj_down)
                .setImageResource(R.mipmap.business_icon_unselect_down)
        }
        if (browseDateOrder == "1") {
            requireView().findViewById<ImageView>(R.id.iv_llsj_up)
                .setImageResource(R.mipmap.business_icon_unselect_up)
            requireView().findViewById<ImageView>(R.id.iv_llsj_down)
                .setImageResource(R.mipmap.business_icon_select_down)
        }
    }

    /**
     * Greys out all six sort arrows. It is used before any reset so no stale highlight remains.
     */
    private fun setIconDefaultResource() {
        requireView().findViewById<ImageView>(R.id.iv_yxd_up)
            .setImageResource(R.mipmap.business_icon_unselect_up)
        requireView().findViewById<ImageView>(R.id.iv_yxd_down)
            .setImageResource(R.mipmap.business_icon_unselect_down)
        requireView().findViewById<ImageView>(R.id.iv_fdsj_up)
            .setImageResource(R.mipmap.business_icon_unselect_up)
        requireView().findViewById<ImageView>(R.id.iv_fdsj_down)
            .setImageResource(R.mipmap.business_icon_unselect_down)
        requireView().findViewById<ImageView>(R.id.iv_llsj_up)
            .setImageResource(R.mipmap.business_icon_unselect_up)
        requireView().findViewById<ImageView>(R.id.iv_llsj_down)
            .setImageResource(R.mipmap.business_icon_unselect_down)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
