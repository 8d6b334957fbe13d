/*
 * Shows a merchant's goods for one selected shop as a paged two-column staggered grid, with a
 * search box, three filter menus and a dialog that takes goods on or off sale. Start-up runs as a
 * chain: initView asks the presenter for shops, setShopData picks the current shop and asks for
 * its categories, and setShopsShowCategory fills the filter lists, sets the default sort and only
 * then requests the first goods page. Every goods request reads its query from the parameter
 * property, so pageIndex, searchText, cShop and the three filter ids must be set before the
 * presenter is called. The isRefresh flag, set next to each request, tells setVRGoodsListData
 * whether to replace the list or append to it. searchData is the common path that filter picks and
 * searches use to restart from page 1 at the top.
 */
package com.ralbetra.park.business.ui.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.ralbetra.lib.loadmore.LoadMoreRecyclerView
import com.ralbetra.lib.loadmore.OnLoadMoreListener
import com.ralbetra.lib.refresh.WyPtrClassicFrameLayout
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.ShopBrowseBean
import com.ralbetra.park.business.data.bean.ShopCountAuthorBean
import com.ralbetra.park.business.data.bean.SortGoodsBean
import com.ralbetra.park.business.data.bean.SortGoodsCategory
import com.ralbetra.park.business.data.bean.SortGoodsDetail
import com.ralbetra.park.business.data.bean.VRGoodsItem
import com.ralbetra.park.business.data.bean.VRGoodsListItem
import com.ralbetra.park.business.data.bean.VRShopItem
import com.ralbetra.park.business.data.bean.shopmanager.GuideTypeBean
import com.ralbetra.park.business.data.bean.shopmanager.UploadOrDismountGoodsBean
import com.ralbetra.park.business.ui.adapter.VRGoodsAdapter
import com.ralbetra.park.business.ui.chat.RongChatActivity
import com.ralbetra.park.business.ui.shop.GoodsManagerActivity
import com.ralbetra.park.business.utils.CommonUtils
import com.ralbetra.park.business.utils.SkipToVrWebUtil
import com.ralbetra.park.business.utils.StaggeredDividerItemDecoration
import com.ralbetra.park.business.widget.SelectShopPopup
import com.ralbetra.park.foundation.EventMap
import com.ralbetra.park.foundation.ui.base.BaseMvpFragment
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.KeyboardUtils
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.publicview.utils.GsonUtils
import com.ralbetra.park.publicview.wedget.ClearEditText
import com.ralbetra.park.publicview.wedget.CommonDialog
import com.ralbetra.park.publicview.wedget.MultipleStatusLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout

/**
 * Acts as the presenter's view: the presenter calls back into the overridden view methods, and the
 * fragment is also the grid's load-more listener and the status layout's retry handler.
 */
class VRGoodsFragment : BaseMvpFragment<VRPresenter>(), OnLoadMoreListener, VRContract.IVRView,
    MultipleStatusLayout.OnRefreshClick {


    private lateinit var mView: View

    /**
     * Shop whose goods are listed; its uniqueId goes into every goods query and into the add-goods
     * intent, and null sends an empty shop id.
     */
    var cShop: VRShopItem? = null

    /**
     * Shops last delivered by setShopData; the shop-switch button opens its popup only when this
     * is non-null and not empty.
     */
    private var shopList: MutableList<VRShopItem>? = null

    private lateinit var wyPtrClassicFrameLayout: WyPtrClassicFrameLayout

    private lateinit var loadMoreRecyclerView: LoadMoreRecyclerView

    private lateinit var multipleStatusLayout: MultipleStatusLayout
    private lateinit var adapter: VRGoodsAdapter

    /**
     * Set right before each goods request: true makes setVRGoodsListData replace the adapter data,
     * false makes it append.
     */
    private var isRefresh: Boolean = true

    /**
     * Page number sent as pageNo, starting at 1; every refresh path resets it to 1 and only
     * loadMore raises it.
     */
    private var pageIndex: Int = 1

    /**
     * Search term sent as the name field; loadData sets it and a shop switch clears it.
     */
    private var searchText = ""

    /**
     * CheckBoxes of the menu now on screen; showSelectMenu rebuilds this list, so a tap unchecks
     * only siblings in the same menu.
     */
    private val selectCBList = ArrayList<CheckBox>()

    /**
     * The three open flags track which filter menu is expanded; the toggle handlers keep at most
     * one of them true and match each arrow icon to its flag.
     */
    var isMenuTimeOpen = false

    var isMenuTypeOpen = false

    var isMenuInfoOpen = false

    /**
     * Sort options; when categories arrive, the code of the first one becomes the default sortId.
     */
    private var goodsSortList: List<SortGoodsDetail>? = null

    /**
     * Options for the info menu, used as they are by initSelectBtn.
     */
    private var goodsDetailList: List<SortGoodsDetail>? = null

    /**
     * Options for the category menu, mapped to SortGoodsDetail before initSelectBtn builds the
     * buttons.
     */
    private var showCategoryVOList: List<SortGoodsCategory>? = null

    /**
     * Filter ids; 0 means no filter and leaves the matching key out of parameter.
     */
    private var sortId = 0

    private var categoryId = 0

    private var detailId = 0

    /**
     * Adapter position of the last tapped item, written by both adapter callbacks.
     */
    private var mPosition = 0

    companion object {
        /**
         * REQUEST_ADD_GOODS starts the goods manager screen, and REQUEST_UPLOAD_OR_DISMOUNT_GOODS
         * is passed to the presenter along with a sale-status change.
         */
        const val REQUEST_UPLOAD_OR_DISMOUNT_GOODS = 1001
        const val REQUEST_ADD_GOODS = 1002

        /**
         * Menu kinds for showSelectMenu: TIME builds a one-column list, while CLASS and INFO build
         * a three-column button grid.
         */
        private const val SELECT_TYPE_TIME = 1

        private const val SELECT_TYPE_CLASS = 2

        private const val SELECT_TYPE_INFO = 3
    }

    override fun getLayoutId(): Int {

        return R.layout.business_fragment_vr_goods
    }

    override fun registerPresenter(): Class<VRPresenter> {
        return VRPresenter::class.java
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Wires views and listeners, then starts the load chain with getShopList; goods are not
     * requested here but after the shop and category data come back.
     */
    override fun initView(view: View) {
        super.initView(view)
        mView = view
        wyPtrClassicFrameLayout = view.findViewById(R.id.refreshContent)
        loadMoreRecyclerView = view.findViewById(R.id.star_service_list)
        multipleStatusLayout = view.findViewById(R.id.contentLayout)
        initMenuBtnListener()
        adapter = VRGoodsAdapter(getActivity()!!, mutableListOf())
        // Two vertical columns; GAP_HANDLING_NONE stops the manager from moving items between
        // spans to fill gaps.
        val staggeredGridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        staggeredGridLayoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        loadMoreRecyclerView.layoutManager = staggeredGridLayoutManager
        loadMoreRecyclerView.adapter = adapter
        loadMoreRecyclerView.setNoLoadMoreHideView(false)
        loadMoreRecyclerView.setNoLoadMoreHideViewFrist(true)
        loadMoreRecyclerView.setOnLoadMoreListener(this)
        // With no item animator, appended pages and full reloads redraw without change animations.
        loadMoreRecyclerView.itemAnimator = null
        loadMoreRecyclerView.addItemDecoration(StaggeredDividerItemDecoration(activity!!))
        // Pull-to-refresh reloads page 1 and replaces the list. Unlike onRefresh it passes false
        // to the presenter and does not call hideEmptyView, so the grid stays visible while the
        // pull runs.
        wyPtrClassicFrameLayout.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                pageIndex = 1
                isRefresh = true
                presenter.getGoodsListData(false, pageIndex)
            }
        })
        // Clears the background of the first child inside the load-more footer.
        val footerView = loadMoreRecyclerView.getmLoadMoreView()?.getFooterView() as RelativeLayout
        val view1 = footerView.getChildAt(0)
        view1?.setBackgroundColor(Color.TRANSPARENT)
        multipleStatusLayout.setOnRefreshClick(this)

        adapter.setClickListener(object : VRGoodsAdapter.OnItemClick {
            // A tagStatus of -1 opens the VR web page for the item, with the Long id passed as a
            // string. Any other status stores the position and asks for confirmation of a
            // sale-status change, passing the id narrowed to Int as the tag id.
            override fun onClick(position: Int, uniqueId: String, l: Long, shopName: String, goodsName: String, tagStatus: Int) {
                if (tagStatus == -1)
                    SkipToVrWebUtil.toVrWebPage(getActivity() as Context, uniqueId, l.toString(), "", BaseManager.hasToken(), shopName)
                else {
                    mPosition = position
                    showDialog(shopName, goodsName, uniqueId, l.toInt(), tagStatus)
                }

            }

        })
        adapter.setPositionCallBack(object : VRGoodsAdapter.OnPostionCallBack {
            override fun onClick(position: Int) {
                mPosition = position
            }

        })
        // Searching starts only from the search text button, with the input trimmed; typing alone
        // sends no query.
        mView.findViewById<TextView>(R.id.search_text).setOnClickListener {
            mView.findViewById<ClearEditText>(R.id.search_bar).text.toString().run {
                loadData(this.trim())
            }
        }
        // Opens the goods manager for the current shop; when it returns, onActivityResult reloads
        // page 1.
        mView.findViewById<TextView>(R.id.goods_add_tv).setOnClickListener {
            startActivityForResult(Intent(activity, GoodsManagerActivity::class.java).
            apply {
                putExtra("uniqueId", cShop?.uniqueId)
            }, REQUEST_ADD_GOODS)
        }

        presenter.getShopList()
    }

    /**
     * Entry point for searching: stores the term, then restarts from page 1 at the top through
     * searchData.
     */
    fun loadData(searchText: String) {
        this.searchText = searchText
        searchData()
    }

    /**
     * pageIndex is raised before the presenter reads parameter, so the next page is requested and
     * appended: with ten items shown, a second page of ten lands at positions 10 onward.
     */
    override fun loadMore() {
        pageIndex++
        isRefresh = false
        presenter.getGoodsListData(false, pageIndex)
    }

    /**
     * Shared full reload, also used as the status layout's retry callback. It clears any empty or
     * error notice and hides the grid until setVRGoodsListData shows it again, then asks for page
     * 1.
     */
    override fun onRefresh() {
        hideEmptyView()
        pageIndex = 1
        isRefresh = true
        presenter.getGoodsListData(true, pageIndex)
    }

    /**
     * Chooses the current shop. With no shop yet, the first one is taken. If the chosen shop is
     * still in the list, the method returns at once, so no category or goods request is made and
     * the chat shop id is not updated. Otherwise the first shop replaces it. Both paths that
     * continue request categories, and the goods request follows from setShopsShowCategory.
     */
    override fun setShopData(dataList: MutableList<VRShopItem>) {
        shopList = dataList
        if (dataList.isNotEmpty()) {
            if (cShop == null) {
                cShop = dataList[0]
                mView.findViewById<TextView>(R.id.goods_shop_name_tv).text = dataList[0].shopName
            } else {
                for (vrShopItem in dataList) {
                    if (cShop?.uniqueId == vrShopItem.uniqueId) {
                        return
                    }
                }
                cShop = dataList[0]
                mView.findViewById<TextView>(R.id.goods_shop_name_tv).text = dataList[0].shopName
            }
            presenter.getShopsShowCategory(cShop?.uniqueId ?: "")
            // On every path that reaches this, cShop equals dataList[0], so the chat screen gets
            // the same shop id; the !! throws if that shop's uniqueId is null.
            RongChatActivity.mShopUniqueId = dataList[0].uniqueId!!
        } else {
            // With no shops, the name is blanked and goods are still requested, with an empty
            // shopUniqueId and whatever filters are set.
            cShop = null
            mView.findViewById<TextView>(R.id.goods_shop_name_tv).text = ""
            presenter.getGoodsListData(true, pageIndex)
        }


    }


    /**
     * Ends the pull-to-refresh header's refreshing state.
     */
    override fun refreshAndLoadComplete() {
        wyPtrClassicFrameLayout.refreshComplete()
    }

    override fun setGoodsData(dataList: MutableList<VRGoodsItem>) {

    }

    /**
     * Reloads page 1 after a sale-status change, whatever the success flag says.
     */
    override fun uploadOrDismountGoodsSuccess(success: Boolean) {
        onRefresh()
    }

    /**
     * Turns the grid's load-more footer on or off as the presenter decides.
     */
    override fun setCanLoadMore(canLoad: Boolean) {
        loadMoreRecyclerView.setHasLoadMore(canLoad)
    }

    /**
     * These three methods map presenter outcomes onto the status layout's empty, fail and
     * no-network screens.
     */
    override fun showEmptyView() {
        multipleStatusLayout.showEmpty()
    }

    override fun showErrorView() {
        multipleStatusLayout.showFail()
    }

    override fun showNoNetView() {
        multipleStatusLayout.showNet()
    }

    /**
     * Along with clearing the notice it hides the grid; setVRGoodsListData is the only place that
     * makes the grid visible again.
     */
    override fun hideEmptyView() {
        multipleStatusLayout.hideNotify()
        loadMoreRecyclerView.visibility = View.GONE
    }

    override fun isHasBus(): Boolean {
        return true
    }

    override fun onEvent(event: EventMap.BaseEvent) {
        super.onEvent(event)
        // Requests page 1 and replaces the list with it.
        if (event.code == EventMap.eventCode1005) {
            pageIndex = 1
            isRefresh = true
            presenter.getGoodsListData(false, pageIndex)
        }
    }

    override fun getShopOverviewListSuccess(shopBrowseBean: ShopBrowseBean) {

    }

    override fun getShopCountAuthorSuccess(tag: Int, shopCountAuthorBean: ShopCountAuthorBean, showLoading: Boolean) {

    }

    /**
     * Merges a page into the adapter's own list. On refresh the list is cleared and fully redrawn.
     * On load more the items are appended and only the new range is announced, so 10 existing plus
     * 10 new gives notifyItemRangeInserted(10, 10). If adapter.getData() returns null, nothing is
     * added.
     */
    override fun setVRGoodsListData(dataList: MutableList<VRGoodsListItem>) {
        loadMoreRecyclerView.visibility = View.VISIBLE
        multipleStatusLayout.hideNotify()
        adapter.getData()?.run {
            // Read before clear and addAll, so on load more this is the old size, the index of the
            // first new item.
            val positionStart = if (isRefresh) {
                0
            } else {
                size
            }
            if (isRefresh && size > 0) {
                clear()
            }
            addAll(dataList)
            if (isRefresh) {
                adapter.notifyDataSetChanged()
            } else
                adapter.notifyItemRangeInserted(positionStart, dataList.size)
        }

    }


    override fun queryGuideTypeSuccess(guideTypeBean: GuideTypeBean) {

    }

    override fun showErrorView(msg: String?) {
        ToastUtil.showSuccessToast(msg, getActivity()!!)
    }

    /**
     * Built fresh on each read, so it reflects the fields at the moment the presenter reads it.
     * Page size is fixed at 10 and the location comes from CommonUtils. Filters whose id is 0 are
     * left out: sortId 3 with categoryId 0 and detailId 5 sends goodsSort 3 and detailsId 5 only.
     */
    override val parameter: JsonObject get() {
        val jsonObject = JsonObject()
        jsonObject.addProperty("pageNo", pageIndex)
        jsonObject.addProperty("pageSize", 10)
        jsonObject.addProperty("lat", CommonUtils.lat)
        jsonObject.addProperty("lon", CommonUtils.lon)
        jsonObject.addProperty("name", searchText)
        jsonObject.addProperty("shopUniqueId", cShop?.uniqueId ?: "")
        if (sortId != 0) {
            jsonObject.addProperty("goodsSort", sortId)
        }
        if (categoryId != 0) {
            jsonObject.addProperty("showCategoryId", categoryId)
        }
        if (detailId != 0) {
            jsonObject.addProperty("detailsId", detailId)
        }
        return jsonObject
    }

    //上下架确认弹框
    private fun showDialog(shopName: String, goodsName: String, uniqueId: String, tagId: Int, status: Int) {
        // The question names the shop and the goods and ends with one of two wordings, picked by
        // whether status is 40.
        val message = "您确定要将【" + shopName + "  " + goodsName + "】状态设置为" + if (status == 40) {
            "下架吗？"
        } else {
            "上架吗？"
        }
        CommonDialog.Builder(getActivity()!!)
            .withTitle(message)
            .withRightButtonText("确定")
            .withRightClickListener(object : CommonDialog.OnClickListener {
                override fun onClick(v: View) {
                    // The bean carries a list of tag ids; a single tap sends a list of one.
                    var tagIds = ArrayList<Int>()
                    tagIds.add(tagId)
                    // status 40 means the goods are on sale, so the operation takes them down
                    val bean = UploadOrDismountGoodsBean(status != 40, uniqueId, tagIds)
                    // The bean is serialized with Gson and parsed back into a JsonObject, the form
                    // the presenter call takes.
                    val str = GsonUtils.toJson(bean)
                    var jsonParser = JsonParser()
                    var objece = jsonParser.parse(str)
                    val json= objece.asJsonObject
                    presenter.uploadOrDismountGoods(REQUEST_UPLOAD_OR_DISMOUNT_GOODS, json, true)
                }
            })
            .withLeftButtonText("取消")
            .withLeftClickListener(object : CommonDialog.OnClickListener {
                // Cancel sends no request.
                override fun onClick(v: View) {
                }
            })
            .show()

    }

    /**
     * Stores the three option lists for the filter menus. When sort options exist, the first one
     * becomes the selected sort and labels the sort button, so the first goods request already
     * carries goodsSort. Goods are then requested with the current pageIndex, which start-up and
     * the shop switch both leave at 1.
     */
    override fun setShopsShowCategory(data: SortGoodsBean) {

        goodsSortList = data.goodsSortList
        showCategoryVOList = data.showCategoryVOList
        goodsDetailList = data.goodsDetailList
        goodsSortList?.run {
            if (isNotEmpty()) {
                mView.findViewById<TextView>(R.id.goods_select_time_tv).text = get(0).name
                // A null code falls back to 0, which means no sort filter.
                sortId = get(0).code ?: 0
            }

        }
        presenter.getGoodsListData(true, pageIndex)
    }

    private fun updateItemByPosition(msg: String) {
    }

    /**
     * 初始化筛选菜单按钮点击事件
     */
    private fun initMenuBtnListener() {
        // Switching shop resets every filter, the search text and the menus, scrolls to the top
        // and asks for the new shop's categories; the goods reload through setShopsShowCategory,
        // not here.
        mView.findViewById<TextView>(R.id.goods_shop_switch_tv).setOnClickListener {
            KeyboardUtils.hideKeyboard(mView.findViewById(R.id.search_bar))
            if (shopList != null && shopList!!.isNotEmpty()) {
                SelectShopPopup(activity!!, shopList!!, object : SelectShopPopup.OnSelectShopListener {
                    override fun onSelected(shop: VRShopItem) {
                        cShop = shop
                        sortId = 0
                        categoryId = 0
                        detailId = 0
                        mView.findViewById<TextView>(R.id.goods_shop_name_tv).text =
                                shop.shopName

                        // Set now so that the goods request made after the categories arrive
                        // starts at page 1 and replaces the list.
                        pageIndex = 1
                        isRefresh = true
                        hideEmptyView()
                        val layoutManager = loadMoreRecyclerView.layoutManager
                        (layoutManager as StaggeredGridLayoutManager).scrollToPositionWithOffset(0, 0)
                        presenter.getShopsShowCategory(cShop?.uniqueId ?: "")

                        mView.findViewById<LinearLayout>(R.id.goods_menu_fl).visibility = View.GONE
                        isMenuTimeOpen = false
                        mView.findViewById<TextView>(R.id.goods_select_time_tv)
                            .setCompoundDrawablesWithIntrinsicBounds(null, null,
                                ContextCompat.getDrawable(activity!!, R.mipmap.business_goods_icon_open), null)
                        isMenuTypeOpen = false
                        mView.findViewById<TextView>(R.id.goods_select_type_tv)
                            .setCompoundDrawablesWithIntrinsicBounds(null, null,
                                ContextCompat.getDrawable(activity!!, R.mipmap.business_goods_icon_open), null)
                        isMenuInfoOpen = false
                        mView.findViewById<TextView>(R.id.goods_select_info_tv)
                            .setCompoundDrawablesWithIntrinsicBounds(null, null,
                                ContextCompat.getDrawable(activity!!, R.mipmap.business_goods_icon_open), null)
                        sortId = 0
                        categoryId = 0
                        detailId = 0
                        mView.findViewById<ClearEditText>(R.id.search_bar).setText("")
                        searchText = ""
                        mView.findViewById<TextView>(R.id.goods_select_type_tv).text = "分类"
                        mView.findViewById<TextView>(R.id.goods_select_info_tv).text = "完善信息"
                    }
                }).show()
            }
        }

        // Each header button flips its own menu, shows or hides the shared overlay, and closes the
        // other two. Closing another menu only resets its flag and arrow, because all three menus
        // share the one overlay, which this menu has just rebuilt or hidden.
        mView.findViewById<TextView>(R.id.goods_select_time_tv).setOnClickListener {
            KeyboardUtils.hideKeyboard(mView.findViewById(R.id.search_bar))
            isMenuTimeOpen = !isMenuTimeOpen
            val drawable = if (isMenuTimeOpen) {
                R.mipmap.business_goods_icon_close
            } else {
                R.mipmap.business_goods_icon_open
            }
            mView.findViewById<TextView>(R.id.goods_select_time_tv)
                .setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ContextCompat.getDrawable(activity!!, drawable), null)
            if (isMenuTimeOpen) {
                showSelectMenu(SELECT_TYPE_TIME)
            } else {
                mView.findViewById<LinearLayout>(R.id.goods_menu_fl).visibility = View.GONE
            }
            if (isMenuInfoOpen) {
                isMenuInfoOpen = !isMenuInfoOpen
                mView.findViewById<TextView>(R.id.goods_select_info_tv)
                    .setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(activity!!, R.mipmap.business_goods_icon_open), null)
            }
            if (isMenuTypeOpen) {
                isMenuTypeOpen = !isMenuTypeOpen
                mView.findViewById<TextView>(R.id.goods_select_type_tv)
                    .setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(activity!!, R.mipmap.business_goods_icon_open), null)
            }
        }
        // Same pattern for the category menu, whose buttons come from showCategoryVOList.
        mView.findViewById<TextView>(R.id.goods_select_type_tv).setOnClickListener {
            KeyboardUtils.hideKeyboard(mView.findViewById(R.id.search_bar))
            isMenuTypeOpen = !isMenuTypeOpen
            val drawable = if (isMenuTypeOpen) {
                R.mipmap.business_goods_icon_close
            } else {
                R.mipmap.business_goods_icon_open
            }
            mView.findViewById<TextView>(R.id.goods_select_type_tv)
                .setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ContextCompat.getDrawable(activity!!, drawable), null)
            if (isMenuTypeOpen) {
                showSelectMenu(SELECT_TYPE_CLASS)
            } else {
                mView.findViewById<LinearLayout>(R.id.goods_menu_fl).visibility = View.GONE
            }
            if (isMenuTimeOpen) {
                isMenuTimeOpen = !isMenuTimeOpen
                mView.findViewById<TextView>(R.id.goods_select_time_tv)
                    .setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(activity!!, R.mipmap.business_goods_icon_open), null)
            }
            if (isMenuInfoOpen) {
                isMenuInfoOpen = !isMenuInfoOpen
                mView.findViewById<TextView>(R.id.goods_select_info_tv)
                    .setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(activity!!, R.mipmap.business_goods_icon_open), null)
            }
        }
        // Same pattern for the info menu, whose buttons come from goodsDetailList.
        mView.findViewById<TextView>(R.id.goods_select_info_tv).setOnClickListener {
            KeyboardUtils.hideKeyboard(mView.findViewById(R.id.search_bar))
            isMenuInfoOpen = !isMenuInfoOpen
            val drawable = if (isMenuInfoOpen) {
                R.mipmap.business_goods_icon_close
            } else {
                R.mipmap.business_goods_icon_open
            }
            mView.findViewById<TextView>(R.id.goods_select_info_tv)
                .setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ContextCompat.getDrawable(activity!!, drawable), null)
            if (isMenuInfoOpen) {
                showSelectMenu(SELECT_TYPE_INFO)
            } else {
                mView.findViewById<LinearLayout>(R.id.goods_menu_fl).visibility = View.GONE
            }
            if (isMenuTimeOpen) {
                isMenuTimeOpen = !isMenuTimeOpen
                mView.findViewById<TextView>(R.id.goods_select_time_tv)
                    .setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(activity!!, R.mipmap.business_goods_icon_open), null)
            }
            if (isMenuTypeOpen) {
                isMenuTypeOpen = !isMenuTypeOpen
                mView.findViewById<TextView>(R.id.goods_select_type_tv)
                    .setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(activity!!, R.mipmap.business_goods_icon_open), null)
            }
        }
        // A tap on the overlay itself closes whichever menu is open and leaves every filter
        // unchanged.
        mView.findViewById<LinearLayout>(R.id.goods_menu_fl).setOnClickListener {
            KeyboardUtils.hideKeyboard(mView.findViewById(R.id.search_bar))
            mView.findViewById<LinearLayout>(R.id.goods_menu_fl).visibility = View.GONE
            if (isMenuTimeOpen) {
                isMenuTimeOpen = !isMenuTimeOpen
                mView.findViewById<TextView>(R.id.goods_select_time_tv)
                    .setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(activity!!, R.mipmap.business_goods_icon_open), null)
            }
            if (isMenuTypeOpen) {
                isMenuTypeOpen = !isMenuTypeOpen
                mView.findViewById<TextView>(R.id.goods_select_type_tv)
                    .setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(activity!!, R.mipmap.business_goods_icon_open), null)
            }
            if (isMenuInfoOpen) {
                isMenuInfoOpen = !isMenuInfoOpen
                mView.findViewById<TextView>(R.id.goods_select_info_tv)
                    .setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(activity!!, R.mipmap.business_goods_icon_open), null)
            }
        }
    }

    /**
     * Rebuilds the overlay content each time a menu opens, so the checked item reflects the
     * current ids. If the list for the chosen kind is null, the overlay opens empty.
     */
    private fun showSelectMenu(type: Int) {
        mView.findViewById<LinearLayout>(R.id.goods_menu_fl).visibility = View.VISIBLE

        if (mView.findViewById<LinearLayout>(R.id.goods_menu_ll).childCount > 0) {
            mView.findViewById<LinearLayout>(R.id.goods_menu_ll).removeAllViews()
        }
        // Drops the previous menu's boxes so the one-selection rule covers only the new menu.
        selectCBList.clear()
        when (type) {
            SELECT_TYPE_INFO -> {
                goodsDetailList?.run {
                    initSelectBtn(goodsDetailList!!, type)
                }
            }

            SELECT_TYPE_CLASS -> {
                showCategoryVOList?.run {
                    // Categories are mapped to SortGoodsDetail(id, categoryName) so the shared
                    // grid builder can treat them like detail options.
                    val tempData = mutableListOf<SortGoodsDetail>()
                    showCategoryVOList!!.forEach {
                        tempData.add(SortGoodsDetail(it.id, it.categoryName))
                    }
                    initSelectBtn(tempData, type)
                }
            }
            SELECT_TYPE_TIME -> {
                goodsSortList?.run {
                    // The sort list uses no padding; initSelectBtn sets its own padding for the
                    // grid menus.
                    mView.findViewById<LinearLayout>(R.id.goods_menu_ll).setPadding(0, 0, 0, 0)
                    for (c in goodsSortList!!) {
                        val checkBox = CheckBox(activity)
                        checkBox.layoutParams =
                                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT)
                        // No check mark is drawn; the checked state shows only through the text
                        // color state list.
                        checkBox.setButtonDrawable(null)
                        checkBox.text = c.name
                        val paddingH = ScreenUtil.dp2px(activity!!, 15f)
                        val paddingV = ScreenUtil.dp2px(activity!!, 14f)
                        checkBox.setPadding(paddingH, paddingV, paddingH, paddingV)
                        checkBox.textSize = 15f
                        checkBox.background = null
                        checkBox.setTextColor(ContextCompat.getColorStateList(activity!!,
                            R.color.business_goods_text_time_color))
                        // Picking a sort always sets sortId to that item's code, even when the tap
                        // unchecks it, then closes the menu and reloads from the top.
                        checkBox.setOnClickListener {
                            for (cb in selectCBList) {
                                if (cb != checkBox) {
                                    cb.isChecked = false
                                }
                            }
                            mView.findViewById<TextView>(R.id.goods_select_time_tv).text =
                                    c.name
                            sortId = c.code ?: 0
                            mView.findViewById<LinearLayout>(R.id.goods_menu_fl).visibility =
                                    View.GONE
                            isMenuTimeOpen = false
                            mView.findViewById<TextView>(R.id.goods_select_time_tv)
                                .setCompoundDrawablesWithIntrinsicBounds(null, null,
                                    ContextCompat.getDrawable(activity!!,
                                        R.mipmap.business_goods_icon_open), null)
                            searchData()
                        }
                        mView.findViewById<LinearLayout>(R.id.goods_menu_ll).addView(checkBox)
                        selectCBList.add(checkBox)
                        // Preselects the current sort after the listener is attached; setting
                        // isChecked does not fire the click listener, so no reload happens here.
                        if (sortId == c.code) {
                            checkBox.isChecked = true
                        }
                    }
                }

            }
        }
    }


    /**
     * Lays the options out in rows of three equal buttons. The width leaves room for four 15dp
     * spaces: the left and right padding and two gaps between buttons. On a 1080px screen at
     * density 3 each space is 45px, so each button is (1080 - 180) / 3 = 300px wide.
     */
    private fun initSelectBtn(array: List<SortGoodsDetail>, c: Int) {
        val screenWidth = ScreenUtil.getScreenWidth(activity!!)
        val space15 = ScreenUtil.dp2px(activity!!, 15f)
        val width = (screenWidth - space15 * 4) / 3
        val paddingH = ScreenUtil.dp2px(activity!!, 15f)
        mView.findViewById<LinearLayout>(R.id.goods_menu_ll).setPadding(paddingH, paddingH, paddingH, paddingH)
        var ll: LinearLayout? = null
        var index = 0
        var lastIndex = -1
        for (d in array) {
            // three buttons per row
            var tempIndex = index / 3
            // A new row starts each time index / 3 changes, at items 0, 3, 6 and so on; every row
            // after the first gets a 10dp top margin.
            if (lastIndex != tempIndex) {
                ll = LinearLayout(activity!!)
                val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                if (tempIndex != 0) {
                    layoutParams.topMargin = ScreenUtil.dp2px(activity!!, 10f)
                }
                ll.layoutParams = layoutParams
                ll.orientation = LinearLayout.HORIZONTAL
                mView.findViewById<LinearLayout>(R.id.goods_menu_ll).addView(ll)
                lastIndex = tempIndex
            }
            val checkBox = CheckBox(activity!!)
            val height = ScreenUtil.dp2px(activity!!, 33f)
            var layoutParams = LinearLayout.LayoutParams(width, height)
            // index is raised before the test, so the first and second buttons of a row get the
            // right gap and the third does not: 0 becomes 1 (gap), 1 becomes 2 (gap), 2 becomes 3
            // (none).
            if (++index % 3 != 0) {
                layoutParams.rightMargin = ScreenUtil.dp2px(activity!!, 15f)
            }
            checkBox.layoutParams = layoutParams
            checkBox.setBackgroundResource(R.drawable.business_selector_goods_menu_bg)
            checkBox.setTextColor(ContextCompat.getColorStateList(activity!!,
                R.color.business_goods_text_color))
            checkBox.text = d.name
            checkBox.textSize = 15f
            checkBox.maxLines = 1
            checkBox.ellipsize = TextUtils.TruncateAt.END
            checkBox.setButtonDrawable(null)
            checkBox.gravity = Gravity.CENTER
            // When this runs the CheckBox has already toggled itself, so isChecked holds the new
            // state. Tapping the selected button again sets the filter back to 0 and restores the
            // default label. Either way the menu closes and the list reloads.
            checkBox.setOnClickListener {
                for (cb in selectCBList) {
                    if (cb != checkBox) {
                        cb.isChecked = false
                    }
                }
                if (c == SELECT_TYPE_CLASS) {
                    categoryId = if (checkBox.isChecked)
                        d.code ?: 0
                    else
                        0
                    mView.findViewById<LinearLayout>(R.id.goods_menu_fl).visibility = View.GONE
                    isMenuTypeOpen = false
                    mView.findViewById<TextView>(R.id.goods_select_type_tv).text =
                            if (checkBox.isChecked)
                                d.name
                            else
                                "分类"
                    mView.findViewById<TextView>(R.id.goods_select_type_tv)
                        .setCompoundDrawablesWithIntrinsicBounds(null, null,
                            ContextCompat.getDrawable(activity!!,
                                R.mipmap.business_goods_icon_open), null)
                } else {
                    detailId = if (checkBox.isChecked)
                        d.code ?: 0
                    else
                        0
                    mView.findViewById<LinearLayout>(R.id.goods_menu_fl).visibility =
                            View.GONE
                    isMenuInfoOpen = false
                    mView.findViewById<TextView>(R.id.goods_select_info_tv).text =
                            if (checkBox.isChecked)
                                d.name
                            else
                                "完善信息"
                    mView.findViewById<TextView>(R.id.goods_select_info_tv)
                        .setCompoundDrawablesWithIntrinsicBounds(null, null,
                            ContextCompat.getDrawable(activity!!,
                                R.mipmap.business_goods_icon_open), null)
                }
                searchData()
            }
            ll?.addView(checkBox)
            selectCBList.add(checkBox)
            // Preselects the button whose code equals the current id; with id 0, none is checked
            // unless an option has code 0.
            if (c == SELECT_TYPE_CLASS) {
                if (categoryId == d.code) {
                    checkBox.isChecked = true
                }
            } else {
                if (detailId == d.code) {
                    checkBox.isChecked = true
                }
            }

        }
    }

    /**
     * Scrolls to the first item before reloading, so a new filter or search does not leave the
     * grid at the old scroll offset.
     */
    private fun searchData() {
        val layoutManager = loadMoreRecyclerView.layoutManager
        (layoutManager as StaggeredGridLayoutManager).scrollToPositionWithOffset(0, 0)
        onRefresh()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads from page 1 on any returning request, whatever the result.
        pageIndex = 1
        isRefresh = true
        presenter.getGoodsListData(true, pageIndex)
    }
}
