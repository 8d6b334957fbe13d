/*
 * An Android screen that lists goods in a paged two-column grid, narrowed by four dropdown tabs
 * (category, style, brand, space), a sort radio group, and a right-hand drawer for choosing a mall
 * and a price range. initView reads the intent extras and binds the adapters, then sends two
 * requests: filter options under REQUEST_FILTERS and the first goods page. The presenter's answers
 * come back through showResult, which either fills the option lists or merges a goods page into
 * the grid. The selected ids, label id lists, sortType, mallCode, priceRange, keyWord and
 * pageIndex are fields shared by every handler and passed into each loadGoods call. The listeners
 * in setItemClick are attached only once a filter response has arrived.
 */
package com.ralbetra.shop.ui.classify

import android.graphics.Typeface
import android.text.Editable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.ralbetra.lib.loadmore.LoadMoreRecyclerView
import com.ralbetra.lib.loadmore.OnLoadMoreListener
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.utils.MoneyTextWatcher
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.ParamsBuilder
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.foundation.util.StatusBarUtil
import com.ralbetra.park.foundation.util.bar.UMengEventUtils
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import com.ralbetra.park.publicview.utils.GsonUtils
import com.ralbetra.park.publicview.utils.NetWorkUtils
import com.ralbetra.park.publicview.utils.VerifyUtils
import com.ralbetra.park.publicview.wedget.MultipleStatusLayout
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.FilterBean
import com.ralbetra.shop.data.bean.GoodsRequestNewBean
import com.ralbetra.shop.data.bean.MallBean
import com.ralbetra.shop.data.bean.OrderBean
import com.ralbetra.shop.data.bean.ShopGoodsBean
import com.ralbetra.shop.data.bean.ShopGoodsDetailBean
import com.ralbetra.shop.data.bean.StyleLabelBean
import com.ralbetra.shop.data.bean.classify.SelectBean
import com.ralbetra.shop.data.bean.classify.SubBrandBean
import com.ralbetra.shop.ui.adapter.AllGoodsAdapter
import com.ralbetra.shop.ui.adapter.ClassifySelectAdapter
import com.ralbetra.shop.ui.adapter.MallAdapter
import com.ralbetra.shop.util.CommonUtils
import com.ralbetra.shop.util.SkipToVrWebUtil
import com.example.administrator.gyroscopeimagedemo.utils.GyroscopeObserver
import com.google.gson.JsonParser

/**
 * Activity for the filtered goods list. It implements OnLoadMoreListener so the grid can request
 * further pages through loadMore, and IClassifyView so the presenter can deliver results to
 * showResult.
 */
class NewListClassifyActivity : BaseIMActivity<ClassifyPersenter>(), OnLoadMoreListener, ClassifyContract.IClassifyView {
    /**
     * Tells the shared classify popup which filter its items belong to. The values are 0 for
     * tv_category, TAB_STYLE (1) for tv_style, TAB_SPACE (2) for tv_brand and TAB_STYLE +
     * TAB_SPACE (3) for tv_space. The popup's item click listener switches on it, so it must be
     * set before the popup is shown.
     */
    private var selectedTab = 0
    /**
     * Category id sent with every goods request; 0 means no category filter. The classify popup
     * also reads it to mark the chosen entry.
     */
    private var categoryId = 0
    /**
     * Whether the category tab should keep its selected look when tabs are restyled. It is kept
     * separately from categoryId, and updateTabStates checks both.
     */
    private var categorySelected = false
    /**
     * Style chosen in the popup, 0 for none. The id that is actually sent lives in styleLabelIds;
     * this field only marks the checked entry when the popup is rebuilt.
     */
    private var styleId = 0
    private var styleSelected = false
    private var brandId = 0
    private var brandSelected = false
    /**
     * Space (scene) chosen in the popup, 0 for none. It mirrors the single id held in
     * sceneLabelIds.
     */
    private var sceneId = 0
    private var sceneSelected = false
    private var firstLoad = true
    /**
     * Adapter of the dropdown popup. Its data is rebuilt from one of the option lists each time a
     * tab opens.
     */
    private var classifyAdapter: ClassifySelectAdapter? = null
    private var mallAdapter: MallAdapter? = null
    /**
     * Mall code sent with goods requests. A tap in the drawer's mall list sets it, and
     * resetFilters sets it back to 0.
     */
    private var mallCode = 0
    private var pendingIndex = 0
    /**
     * Adapter of the goods grid. showResult appends pages to its data list or clears that list in
     * place.
     */
    private var goodsAdapter: AllGoodsAdapter? = null
    /**
     * Backing list handed to AllGoodsAdapter in initGoodsList. Later code changes it only through
     * goodsAdapter.getData().
     */
    private var goodsList: MutableList<ShopGoodsDetailBean> = ArrayList()
    /**
     * Backing list of the classify popup adapter. showClassifyPopup clears and refills it with
     * fresh SelectBean objects on every open.
     */
    private val classifyItems = ArrayList<SelectBean>()
    private var orderOptions: MutableList<OrderBean> = mutableListOf(
        OrderBean(1, true, "", "1", 1),
        OrderBean(2, false, "", "2", 2)
    )
    /**
     * Category options from the latest filter response. Each REQUEST_FILTERS result replaces this
     * list and the three below.
     */
    private var categoryOptions: MutableList<OrderBean> = mutableListOf()
    private var styleOptions: MutableList<StyleLabelBean> = mutableListOf()
    private var brandOptions: MutableList<SubBrandBean> = mutableListOf()
    private var sceneOptions: MutableList<StyleLabelBean> = mutableListOf()
    /**
     * Every mall from the latest filter response. tv_open switches the drawer between this list
     * and displayMallList.
     */
    private var mallList = ArrayList<MallBean>()
    /**
     * First five malls at most, taken as a subList view of mallList rather than a copy. It is the
     * collapsed form of the drawer's mall list.
     */
    private var displayMallList: MutableList<MallBean> = mutableListOf()
    /**
     * Sort order for goods requests: 1 when rb_intellect_sort is checked, 2 for the other radio
     * button.
     */
    private var sortType = 1
    /**
     * Page number of the goods request, starting at 1. Any filter or sort change sets it back to
     * 1, and loadMore increments it before requesting.
     */
    private var pageIndex = 1
    /**
     * Page size sent to the server. showResult's check for a short page also uses 10, so a change
     * here needs a matching change there.
     */
    private var pageSize = 10
    /**
     * Search keyword last passed to loadGoods. A non-empty value makes the request a keyword
     * search with searchType 2.
     */
    private var keyWord = ""
    /**
     * Space label ids for the request. The popup handler clears the list before adding, so after a
     * tap it holds at most one id. requestFilters can seed it from the intent.
     */
    private var sceneLabelIds = ArrayList<Int>()
    private var styleLabelIds = ArrayList<Int>()
    private var brandLabelIds = ArrayList<Int>()
    /**
     * Price filter as "min-max". updatePriceRange builds it when tv_query is pressed, resetFilters
     * clears it, and loadGoods always reads this field.
     */
    private var priceRange = ""
    /**
     * Item id passed in the intent. requestFilters copies it into the filter matching entryType,
     * and showResult looks it up to label that tab; 0 means nothing is preselected.
     */
    private var entryId = 1
    /**
     * Entry kind from the intent's "type" extra, compared with the ENTRY_ constants. The default 0
     * matches none of them, so nothing is preselected.
     */
    private var entryType = 0
    /**
     * When true, showResult empties the grid before appending the next page and then sets it back
     * to false.
     */
    private var resetList = false
    /**
     * Total number of goods reported by the last goods response. loadMore compares the grid's item
     * count with it to decide whether more pages exist.
     */
    private var totalCount = 0
    /**
     * Set when the first page came back empty and the empty-state view is showing; cleared when a
     * page has items.
     */
    private var isEmptyResult = false
    /**
     * Time of the last onResume in milliseconds. onPause subtracts it to report how long the page
     * was on screen.
     */
    private var pageStartTime: Long = 0
    /**
     * Request mode sent to the server: 1 for category browsing, 2 for a keyword search. loadGoods
     * sets it from the keyword.
     */
    private var searchType = 1
    /**
     * Analytics origin, "category" or "search", set by loadGoods and reported when a goods item is
     * tapped.
     */
    private var origin = ""

    /**
     * TAB_STYLE and TAB_SPACE are added together to form selectedTab values, and TAB_STYLE also
     * serves as setTabStyle's open mode (1). REQUEST_FILTERS marks the filter-options request that
     * showResult tells apart from goods pages. The ENTRY_ values are the kinds the intent's "type"
     * extra can carry.
     */
    companion object {
        const val TAB_STYLE = 1
        const val TAB_SPACE = 2
        const val REQUEST_FILTERS = 1001
        const val REQUEST_GOODS = 1002

        const val ENTRY_STYLE = 1
        const val ENTRY_SPACE = 2
        const val ENTRY_CATEGORY = 3
        const val ENTRY_BRAND = 4
    }

    /**
     * Page tag attached to every analytics call made from this screen.
     */
    private val listType = "category"

    /**
     * Handles every view registered in initView. updateTabStates runs first, so all four tabs get
     * their resting look and their bg views hide before the clicked tab is opened or closed. Tab
     * clicks only open or close the popup; goods are reloaded later, by a popup item tap or by
     * tv_query.
     */
    override fun onClickEvent(paramView: View?) {
        super.onClickEvent(paramView)
        // Restyling all tabs first makes opening one tab visually close any other tab that was
        // open, because the popup is shared.
        updateTabStates()
        when (paramView?.id) {
            R.id.tv_category -> {
                selectedTab = 0
                // view_shadow's visibility doubles as the popup-open flag. GONE means no popup is
                // showing, so this tap opens the category list; any other state means a popup is
                // up, and the same tap closes it.
                if (findViewById<View>(R.id.view_shadow).visibility == View.GONE) {
                    val tvCategory = findViewById<TextView>(R.id.tv_category)
                    val bgCategory = findViewById<View>(R.id.tv_category_bg)
                    // TAB_STYLE is passed here as setTabStyle's mode; its value 1 selects the open
                    // look with the up arrow and visible bg view.
                    setTabStyle(tvCategory, bgCategory,
                        TAB_STYLE, categorySelected)
                    showClassifyPopup(R.id.tv_category)
                    // Records the category tab click together with the current categoryId, both in
                    // the tracking utility and as an event map below.
                    BuryPointUtils.trackClick(
                        this,
                        "",
                        "8821",
                        "" + categoryId,
                        "all",
                        "",
                        listType
                    )

                    val hashMap2 = java.util.HashMap<String, Any?>()
                    hashMap2["mCategorySelectId"] = categoryId
                    hashMap2["action"] = "all"
                    hashMap2["typeCategory"] = listType
                    UMengEventUtils.sendEvent(this, "", hashMap2)

                } else {
                    val tvCategory = findViewById<TextView>(R.id.tv_category)
                    val bgCategory = findViewById<View>(R.id.tv_category_bg)
                    setTabStyle(tvCategory, bgCategory,
                        0, categorySelected)
                    hideClassifyPopup()
                }
            }
            R.id.tv_style -> {
                // Setting selectedTab before the popup opens makes the popup's item click listener
                // treat the entries as styles.
                selectedTab = TAB_STYLE
                if (findViewById<View>(R.id.view_shadow).visibility == View.GONE) {
                    val tvStyle = findViewById<TextView>(R.id.tv_style)
                    val bgStyle = findViewById<View>(R.id.tv_style_bg)
                    setTabStyle(tvStyle, bgStyle,
                        TAB_STYLE, styleSelected)
                    showClassifyPopup(R.id.tv_style)
                } else {
                    val tvStyle = findViewById<TextView>(R.id.tv_style)
                    val bgStyle = findViewById<View>(R.id.tv_style_bg)
                    setTabStyle(tvStyle, bgStyle,
                        0, styleSelected)
                    hideClassifyPopup()
                }
            }
            R.id.tv_brand -> {
                // TAB_SPACE (2) is the value the popup listener maps to brand handling, so brand
                // items update brandId and brandLabelIds.
                selectedTab = TAB_SPACE
                if (findViewById<View>(R.id.view_shadow).visibility == View.GONE) {
                    val tvBrand = findViewById<TextView>(R.id.tv_brand)
                    val bgBrand = findViewById<View>(R.id.tv_brand_bg)
                    setTabStyle(tvBrand, bgBrand,
                        TAB_STYLE, brandSelected)
                    showClassifyPopup(R.id.tv_brand)
                } else {
                    val tvBrand = findViewById<TextView>(R.id.tv_brand)
                    val bgBrand = findViewById<View>(R.id.tv_brand_bg)
                    setTabStyle(tvBrand, bgBrand,
                        0, brandSelected)
                    hideClassifyPopup()
                }
            }
            R.id.tv_space -> {
                // The value 3 (TAB_STYLE + TAB_SPACE) routes popup taps to the space branch, which
                // updates sceneId and sceneLabelIds.
                selectedTab = TAB_STYLE + TAB_SPACE
                if (findViewById<View>(R.id.view_shadow).visibility == View.GONE) {
                    val tvSpace = findViewById<TextView>(R.id.tv_space)
                    val bgSpace = findViewById<View>(R.id.tv_space_bg)
                    setTabStyle(tvSpace, bgSpace,
                        TAB_STYLE, sceneSelected)
                    showClassifyPopup(R.id.tv_space)
                } else {
                    val tvSpace = findViewById<TextView>(R.id.tv_space)
                    val bgSpace = findViewById<View>(R.id.tv_space_bg)
                    setTabStyle(tvSpace, bgSpace,
                        0, sceneSelected)
                    hideClassifyPopup()
                }
            }
            // Tapping the dimmed overlay closes the popup. Only tv_space is passed to setTabStyle
            // here; the other tabs keep the look updateTabStates has just given them.
            R.id.view_shadow -> {
                val tvSpace = findViewById<TextView>(R.id.tv_space)
                val bgSpace = findViewById<View>(R.id.tv_space_bg)
                setTabStyle(tvSpace, bgSpace,
                    0, sceneSelected)
                hideClassifyPopup()
            }
            // Opens the filter drawer from the right edge, then hides any open popup and its
            // shadow. dismissShadowAndPopup changes visibility only and leaves the tab styling
            // alone.
            R.id.iv_filter -> {
                findViewById<DrawerLayout>(R.id.drawerlayout).openDrawer(Gravity.RIGHT)
                BuryPointUtils.trackClick(
                    this,
                    "",
                    "8828",
                    "",
                    "all",
                    "",
                    listType
                )
                val hashMance = HashMap<String, Any>()
                hashMance?.put("action", "all")
                hashMance?.put("typeCategory", listType)
                UMengEventUtils.sendEvent(this, "", hashMance)
                dismissShadowAndPopup()
            }
            // Expands or collapses the drawer's mall list. Five items in the adapter is taken as
            // the collapsed view and switches to the full mallList; any other count switches to
            // displayMallList. For example, with 8 malls the list goes from 5 to 8 and back to 5.
            R.id.tv_open -> {
                if (mallList.size > 0) {
                    if (mallAdapter?.getData()?.size == 5) {
                        mallAdapter?.replaceData(mallList)
                    } else {
                        mallAdapter?.replaceData(displayMallList)
                    }
                }

                // Chooses between the up and down arrow icons according to the button's current
                // text.
                if (findViewById<TextView>(R.id.tv_open).text == "") {
                    findViewById<TextView>(R.id.tv_open).text = ""
                    findViewById<TextView>(R.id.tv_open)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            resources.getDrawable(R.mipmap.icon_classify_up),
                            null
                        )

                } else {
                    findViewById<TextView>(R.id.tv_open).text = ""
                    findViewById<TextView>(R.id.tv_open)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            resources.getDrawable(R.mipmap.icon_classify_down),
                            null
                        )
                }
            }
            // Preset for the 0 to 5000 range. It fills both fields but does not request goods; the
            // range only takes effect when tv_query is pressed. setSelection(4) puts the cursor
            // after the four digits of "5000".
            R.id.tv_price_1 -> {
                //0-5000
                findViewById<EditText>(R.id.et_price_low).setText(
                    Editable.Factory.getInstance().newEditable("0")
                )
                findViewById<EditText>(R.id.et_price_high).setText(
                    Editable.Factory.getInstance().newEditable("5000")
                )
                // Setting the text also fires the price watchers once setItemClick has run. They
                // recolour the same buttons, and highlightPriceButton then applies the preset's
                // look directly.
                findViewById<EditText>(R.id.et_price_high).setSelection(4)
                highlightPriceButton(0)
                val hashMance = HashMap<String, Any>()
                hashMance?.put("price", "")
                UMengEventUtils.sendEvent(this, "", hashMance)
            }
            R.id.tv_price_2 -> {
                //5000-30000
                findViewById<EditText>(R.id.et_price_low).setText(
                    Editable.Factory.getInstance().newEditable("5000")
                )
                findViewById<EditText>(R.id.et_price_high).setText(
                    Editable.Factory.getInstance().newEditable("30000")
                )
                // 5 is the length of "30000", so the cursor ends after the last digit.
                findViewById<EditText>(R.id.et_price_high).setSelection(5)
                highlightPriceButton(1)
                val hashMance = HashMap<String, Any>()
                hashMance?.put("price", "")
                UMengEventUtils.sendEvent(this, "", hashMance)
            }
            R.id.tv_price_3 -> {
                //30000-50000
                findViewById<EditText>(R.id.et_price_low).setText(
                    Editable.Factory.getInstance().newEditable("30000")
                )
                findViewById<EditText>(R.id.et_price_high).setText(
                    Editable.Factory.getInstance().newEditable("50000")
                )
                // 5 is the length of "50000", so the cursor ends after the last digit.
                findViewById<EditText>(R.id.et_price_high).setSelection(5)
                highlightPriceButton(2)
                val hashMance = HashMap<String, Any>()
                hashMance?.put("price", "")
                UMengEventUtils.sendEvent(this, "", hashMance)
            }
            // Applies the drawer filters. updatePriceRange must run before loadGoods because
            // loadGoods reads the priceRange field. pageIndex goes back to 1 and request code 1 is
            // used, so showResult replaces the grid contents instead of appending.
            R.id.tv_query -> {
                updatePriceRange()
                pageIndex = 1
                loadGoods(mallCode, sortType, pageIndex, pageSize, categoryId, sceneLabelIds, styleLabelIds, brandLabelIds, 1, keyWord)
                findViewById<DrawerLayout>(R.id.drawerlayout).closeDrawers()
                // A second request object with the same arguments as loadGoods. It is built only
                // so the applied filters can be sent to analytics as JSON.
                var goodsBean = GoodsRequestNewBean(
                    CommonUtils.getLatitude(),
                    CommonUtils.getLongitude(),
                    mallCode,
                    sortType,
                    pageIndex,
                    pageSize,
                    sceneLabelIds,
                    categoryId,
                    styleLabelIds,
                    brandLabelIds,
                    keyWord,
                    searchType,
                    priceRange,
                    null,
                    null
                )
                val hashMance = HashMap<String, Any>()
                val json = GsonUtils.toJson(goodsBean)
                hashMance?.put("bean", json)
                hashMance?.put("action", "all")
                hashMance?.put("typeCategory", listType)
                BuryPointUtils.trackClick(
                    this,
                    "",
                    "8825",
                    json,
                    "all",
                    "",
                    listType
                )
                UMengEventUtils.sendEvent(this, "", hashMance)
                // Turns the filter icon and label red to show that drawer filters are applied.
                updateFilterIcon(true)
            }
            // Clears the price fields, the mall choice and priceRange without reloading goods. The
            // grid keeps its current results until the next load, which runs without those
            // filters.
            R.id.tv_reset -> {
                resetFilters()
                updateFilterIcon(false)
            }
        }
    }

    /**
     * Gives BaseIMActivity the presenter class. The presenter it creates serves requestFilters and
     * loadGoods.
     */
    override fun registerPresenter(): Class<ClassifyPersenter> {
        return ClassifyPersenter::class.java
    }

    /**
     * Startup order matters. readIntentExtras must come before requestFilters, which copies
     * entryId into the matching filter. requestFilters must come before the first loadGoods so
     * that filter is part of the first request. The list init calls bind the adapters that
     * showResult fills.
     */
    override fun initView() {
        super.initView()
        StatusBarUtil.setColorForDrawerLayout(this, findViewById<DrawerLayout>(R.id.drawerlayout), resources.getColor(R.color.color_00000000))
        StatusBarUtil.setLightMode(this)

        initTitleBar()
        readIntentExtras()
        initClassifyAndMallLists()
        initGoodsList()
        requestFilters(entryId)
        loadGoods(mallCode, sortType, pageIndex, pageSize, categoryId, sceneLabelIds, styleLabelIds, brandLabelIds, 1, keyWord)
        // The RadioGroup listener is attached only in setItemClick, after a filter response, so
        // checking the default here does not start a reload if that response has not arrived yet.
        findViewById<RadioButton>(R.id.rb_intellect_sort).isChecked = true

        // These are the ids handled in onClickEvent's when branches.
        initOnClickListener(
            R.id.tv_category,
            R.id.tv_style,
            R.id.tv_brand,
            R.id.tv_space,
            R.id.iv_filter,
            R.id.tv_price_1,
            R.id.tv_price_2,
            R.id.tv_price_3,
            R.id.tv_query,
            R.id.tv_reset,
            R.id.tv_open,
            R.id.view_shadow
        )
    }

    /**
     * Reads the preselection from the intent. A default of 0 for either value leaves every filter
     * empty.
     */
    private fun readIntentExtras() {
        entryId = intent.getIntExtra("", 0)
        entryType = intent.getIntExtra("type", 0)
    }

    /**
     * Seeds filter state from the entry, then requests the filter options. Style, space and brand
     * ids are added only when non-zero, and category simply takes entryId, where 0 already means
     * no filter. For example, type 4 with id 37 puts 37 in brandLabelIds, so the first goods page
     * is already limited to that brand.
     */
    private fun requestFilters(id: Int) {
        when (entryType) {
            ENTRY_STYLE -> if (entryId != 0) styleLabelIds.add(entryId)
            ENTRY_SPACE -> if (entryId != 0) sceneLabelIds.add(entryId)
            ENTRY_CATEGORY -> categoryId = entryId
            ENTRY_BRAND -> if (entryId != 0) brandLabelIds.add(entryId)
        }
        // The request sends the current latitude and longitude with searchType 3.
        val json = if (entryId == 0) {
            ParamsBuilder.create()
                .addNumber("lat", CommonUtils.getLatitude())
                .addNumber("lon", CommonUtils.getLongitude())
                .addNumber("searchType", 3).toJsonObject()
        } else {
            ParamsBuilder.create()
                .addNumber("lat", CommonUtils.getLatitude())
                .addNumber("lon", CommonUtils.getLongitude())
                .addNumber("searchType", 3).toJsonObject()
        }
        // REQUEST_FILTERS routes the answer to the first branch of showResult, which fills the
        // option lists and wires the listeners.
        presenter.loadFilterInfo(REQUEST_FILTERS, json, false)
    }

    /**
     * Opens the popup for the tab matching the entry kind and sets selectedTab so item taps update
     * that filter. showResult calls it only when entryId is 0, which lets the user pick a value
     * straight away. ENTRY_BRAND has no case, so a brand entry opens nothing.
     */
    private fun loadCategoryTabsFor(entryType: Int) {
        when (entryType) {
            ENTRY_STYLE -> {
                val tvStyle = findViewById<TextView>(R.id.tv_style)
                val bgStyle = findViewById<View>(R.id.tv_style_bg)
                setTabStyle(tvStyle, bgStyle,
                    TAB_STYLE, styleSelected)
                showClassifyPopup(R.id.tv_style)
                selectedTab = TAB_STYLE
            }
            ENTRY_SPACE -> {
                val tvSpace = findViewById<TextView>(R.id.tv_space)
                val bgSpace = findViewById<View>(R.id.tv_space_bg)
                setTabStyle(tvSpace, bgSpace,
                    TAB_STYLE, sceneSelected)
                showClassifyPopup(R.id.tv_space)
                selectedTab = TAB_STYLE + TAB_SPACE
            }
            ENTRY_CATEGORY -> {
                val tvCategory = findViewById<TextView>(R.id.tv_category)
                val bgCategory = findViewById<View>(R.id.tv_category_bg)
                setTabStyle(tvCategory, bgCategory,
                    TAB_STYLE, categorySelected)
                showClassifyPopup(R.id.tv_category)
                selectedTab = 0
            }
        }
    }

    /**
     * Builds and sends one goods request. The parameters shadow the fields of the same names, and
     * only keyWord is written back; priceRange, mallCode's position and the rest are taken exactly
     * as passed. Request code 1 means a fresh list, which showResult clears and scrolls to the
     * top. Code 0 means a further page, which showResult appends.
     */
    fun loadGoods(storeCode: Int, sortType: Int, pageIndex: Int, pageSize: Int, categoryId: Int, sceneLabels: ArrayList<Int>, styleLabels: ArrayList<Int>, brandLabels: ArrayList<Int>, requestCode: Int, keyWord: String = "") {
        showLoading()
        // When offline, shows the network-error state and sends nothing, so pageIndex and the grid
        // are not changed by this call.
        if (!NetWorkUtils.isNetworkAvailable()) {
            findViewById<MultipleStatusLayout>(R.id.contentLayout)?.showNet()
            return
        }
        this.keyWord = keyWord
        // An empty keyword marks the request as category browsing (searchType 1); any keyword
        // makes it a search (searchType 2). The same choice sets the analytics origin.
        val fromType = if (TextUtils.isEmpty(keyWord)) {
            origin = "category"
            searchType = 1
            ""
        } else {
            origin = "search"
            searchType = 2
            ""
        }
        // Arguments are positional and in the same order as the analytics copy built for tv_query.
        val classifyBean = GoodsRequestNewBean(
            CommonUtils.getLatitude(),
            CommonUtils.getLongitude(),
            storeCode,
            sortType,
            pageIndex,
            pageSize,
            sceneLabels,
            categoryId,
            styleLabels,
            brandLabels,
            keyWord,
            searchType,
            priceRange,
            if (fromType == "2") BaseManager.userCityCode else null,
            fromType
        )

        // Gson serialises the bean to a string and JsonParser turns it back into a JsonObject, the
        // form the presenter's search method takes.
        val jsonString = GsonUtils.toJson(classifyBean)
        val parser = JsonParser()
        val jsonObject = parser.parse(jsonString).asJsonObject
        presenter.searchShopGoods(requestCode, jsonObject, true)
    }

    /**
     * Single callback for both kinds of result. REQUEST_FILTERS delivers a FilterBean; every other
     * code delivers a ShopGoodsBean page, with 0 for an appended page and a non-zero code for a
     * fresh list.
     */
    override fun showResult(paramInt: Int, any: Any?) {
        if (paramInt == REQUEST_FILTERS) {
            val filterBean = any as FilterBean

            // For each option list, the item whose id equals entryId (when entryType matches) is
            // marked selected. Its name goes into the tab, and its id is copied into the tab's id
            // field so the popup later shows it checked. For example, entryType 1 with entryId 12
            // sets styleId to 12 and shows style 12's labelName on tv_style.
            val items = filterBean.styleLabelList as MutableList<StyleLabelBean>
            styleOptions = items
            for (bean in styleOptions) {
                if (entryType == ENTRY_STYLE && bean.id == entryId) {
                    bean.isSelect = true
                    findViewById<TextView>(R.id.tv_style).text = bean.labelName
                    styleSelected = true
                    styleId = entryId
                    val tvStyle = findViewById<TextView>(R.id.tv_style)
                    val bgStyle = findViewById<View>(R.id.tv_style_bg)
                    // Mode 0 gives the closed tab its selected colouring, so a preselected filter
                    // is visible before any popup opens.
                    setTabStyle(tvStyle, bgStyle, 0, styleSelected)
                }
            }

            val spaceList = filterBean.sceneLabelList as MutableList<StyleLabelBean>
            sceneOptions = spaceList
            for (bean in sceneOptions) {
                if (entryType == ENTRY_SPACE && bean.id == entryId) {
                    bean.isSelect = true
                    findViewById<TextView>(R.id.tv_space).text = bean.labelName
                    sceneSelected = true
                    sceneId = entryId
                    val tvSpace = findViewById<TextView>(R.id.tv_space)
                    val bgSpace = findViewById<View>(R.id.tv_space_bg)
                    setTabStyle(tvSpace, bgSpace, 0, sceneSelected)
                }
            }

            val brandList = filterBean.brandList as MutableList<SubBrandBean>
            brandOptions = brandList
            for (brandBean in brandOptions) {
                if (entryType == ENTRY_BRAND && brandBean.id == entryId) {
                    brandBean.isSelect = true
                    findViewById<TextView>(R.id.tv_brand).text = brandBean.brandName
                    brandSelected = true
                    brandId = entryId
                    val tvBrand = findViewById<TextView>(R.id.tv_brand)
                    val bgBrand = findViewById<View>(R.id.tv_brand_bg)
                    setTabStyle(tvBrand, bgBrand, 0, brandSelected)
                }
            }

            // The category match also sets categoryId, though requestFilters has already set it
            // from entryId.
            val categoryList = filterBean.categoryShowList as MutableList<OrderBean>
            categoryOptions = categoryList
            for (categoryBean in categoryOptions) {
                if (entryType == ENTRY_CATEGORY && categoryBean.id == entryId) {
                    categoryBean.isSelect = true
                    findViewById<TextView>(R.id.tv_category).text = categoryBean.categoryName
                    categorySelected = true
                    categoryId = entryId
                    val tvCategory = findViewById<TextView>(R.id.tv_category)
                    val bgCategory = findViewById<View>(R.id.tv_category_bg)
                    setTabStyle(tvCategory, bgCategory, 0, categorySelected)
                }
            }

            // Rebuilds the mall list. With malls present, the drawer gets a new MallAdapter over
            // the first five at most: 3 malls give subList(0, 3), and 9 give subList(0, 5).
            // Because the adapter is replaced, setItemClick has to run afterwards so the mall
            // click listener is attached to the new one.
            mallList.clear()
            mallAdapter?.getData()?.clear()
            if (filterBean.mallVOList != null) {
                mallList.addAll(filterBean.mallVOList as MutableList<MallBean>)
                if(mallList.size > 0){
                    if(mallList.size < 5){
                        displayMallList = mallList.subList(0, mallList.size)
                    }else{
                        displayMallList = mallList.subList(0, 5)
                    }
                    mallAdapter = MallAdapter(this, displayMallList)
                    val linearLayoutManager = LinearLayoutManager(this)
                    findViewById<RecyclerView>(R.id.rv_mall).layoutManager = linearLayoutManager
                    findViewById<RecyclerView>(R.id.rv_mall).adapter = mallAdapter
                }
            }

            mallAdapter?.notifyDataSetChanged()
            // Attaches every listener, including those on the new mall adapter. Until the first
            // filter response arrives, sorting, price watching, mall taps and retry are not wired.
            setItemClick()
            firstLoad = false
            // When no specific entry id was given, opens the popup for the entry's kind so options
            // show at once.
            if (entryId == 0) loadCategoryTabsFor(this.entryType)
        } else {
            // A null payload skips all list handling; the loader is still hidden below.
            if (any != null) {
                val goodsData = any as ShopGoodsBean
                val goodsList1 = goodsData.list
                totalCount = goodsData.total
                goodsData.similarRecommendFlag
                val list = goodsAdapter?.getData()
                // Three cases for an empty page. If pageIndex is 1, the empty-state view is shown.
                // If the page was an appended one (code 0), the "no more" footer is shown. If it
                // was a fresh request for a later page, the grid is cleared.
                if (goodsList1.isNullOrEmpty()) {
                    if (pageIndex == 1) {
                        findViewById<MultipleStatusLayout>(R.id.contentLayout!!).showCustom(
                            R.mipmap.search_empty,
                            "没有搜索结果"
                        )
                        isEmptyResult = true
                    } else if (paramInt == 0) {
                        showNoMoreFooter()
                    } else {
                        list?.clear()
                        goodsAdapter?.notifyDataSetChanged()
                    }
                } else {
                    isEmptyResult = false
                    // A fresh request (non-zero code) replaces the whole list; an appended page
                    // (code 0) is added to what is already shown.
                    if (paramInt != 0) {
                        list?.clear()
                    }
                    if (resetList) {
                        list?.clear()
                        resetList = false
                    }
                    list?.addAll(goodsList1)
                    goodsAdapter?.notifyDataSetChanged()
                    // A page shorter than 10 is the last one. If the first page has fewer than 5
                    // items, the footer is hidden altogether; otherwise the "no more" footer is
                    // shown. For example, a first page of 3 hides the footer, a first page of 7
                    // shows "no more", and any full page of 10 keeps loading enabled.
                    if (goodsList1.size < 10) {
                        if (pageIndex == 1 && goodsList1.size < 5) {
                            findViewById<LoadMoreRecyclerView>(R.id.rv_all)?.setNoLoadMoreHideView(true)
                            findViewById<LoadMoreRecyclerView>(R.id.rv_all)?.setHasLoadMore(false)
                        } else {
                            showNoMoreFooter()
                        }
                    } else {
                        findViewById<LoadMoreRecyclerView>(R.id.rv_all)?.setHasLoadMore(true)
                    }
                    // Removes any error or empty-state view left by an earlier load, now that
                    // items are showing.
                    findViewById<MultipleStatusLayout>(R.id.contentLayout!!).hideNotify();
                }
            }
            hideLoading()
            // After a fresh list, scrolls back to the first item. The cast holds because
            // initGoodsList gives rv_all a StaggeredGridLayoutManager.
            if (paramInt != 0) (findViewById<LoadMoreRecyclerView>(R.id.rv_all)?.layoutManager as StaggeredGridLayoutManager).scrollToPositionWithOffset(
                0,
                0
            )
        }
    }

    /**
     * The title bar's back button closes the activity.
     */
    private fun initTitleBar() {
        findViewById<NativeTitleBar>(R.id.common_bar).setOnBackListener(object : NativeTitleBar.OnBackClickListener {
            override fun onBackClick(v: View) {
                finish()
            }
        })
    }

    /**
     * Sets up the goods grid as two vertical staggered columns and registers this activity for
     * load-more callbacks. Removing the item animator makes the whole-list notifyDataSetChanged
     * calls redraw without change animations.
     */
    private fun initGoodsList() {
        goodsList = mutableListOf()
        findViewById<LoadMoreRecyclerView>(R.id.rv_all).setOnLoadMoreListener(this)
        var layout = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        findViewById<LoadMoreRecyclerView>(R.id.rv_all).layoutManager = layout
        goodsAdapter = AllGoodsAdapter(this, goodsList, true)
        findViewById<LoadMoreRecyclerView>(R.id.rv_all).adapter = goodsAdapter
        findViewById<LoadMoreRecyclerView>(R.id.rv_all).itemAnimator = null
        goodsAdapter!!.notifyDataSetChanged()
    }

    /**
     * The popup uses a two-column grid over classifyItems. The mall list starts bound to the empty
     * mallList; showResult swaps in a new adapter once malls arrive.
     */
    private fun initClassifyAndMallLists() {
        val classifyGridLayoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.rv_classify).layoutManager = classifyGridLayoutManager
        classifyAdapter = ClassifySelectAdapter(this, classifyItems)
        findViewById<RecyclerView>(R.id.rv_classify).adapter = classifyAdapter

        val linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_mall).layoutManager = linearLayoutManager
        mallAdapter = MallAdapter(this, mallList)
        findViewById<RecyclerView>(R.id.rv_mall).adapter = mallAdapter
    }

    /**
     * Shows the popup and its shadow, then rebuilds the entries for the given tab. An entry is
     * checked only when the tab's id is non-zero and equals the entry's id: with styleId 12 only
     * style 12 is checked, and with 0 none is. Each open creates fresh SelectBean objects, so the
     * checked state survives only through the id fields.
     */
    private fun showClassifyPopup(tabId: Int) {
        findViewById<RecyclerView>(R.id.rv_classify).visibility = View.VISIBLE
        findViewById<View>(R.id.view_shadow).visibility = View.VISIBLE
        classifyAdapter?.getData()?.clear()
        when (tabId) {
            R.id.tv_category -> {
                for (categoryBean in categoryOptions) {
                    if (!(categoryId == 0 || categoryBean.id != categoryId)) {
                        classifyAdapter?.getData()
                            ?.add(SelectBean(true, categoryBean.categoryName, categoryBean.id))
                    } else {
                        classifyAdapter?.getData()
                            ?.add(SelectBean(false, categoryBean.categoryName, categoryBean.id))
                    }
                }
                UMengEventUtils.sendEvent(this, "")
            }
            R.id.tv_style -> {
                for (style in styleOptions) {
                    if (!(styleId == 0 || style.id != styleId)) {
                        classifyAdapter?.getData()
                            ?.add(SelectBean(true, style.labelName, style.id))
                    } else {
                        classifyAdapter?.getData()
                            ?.add(SelectBean(false, style.labelName, style.id))
                    }
                }
                UMengEventUtils.sendEvent(this, "")

            }
            R.id.tv_space -> {
                for (space in sceneOptions) {
                    if (!(sceneId == 0 || space.id != sceneId)) {
                        classifyAdapter?.getData()
                            ?.add(SelectBean(true, space.labelName, space.id))
                    } else {
                        classifyAdapter?.getData()
                            ?.add(SelectBean(false, space.labelName, space.id))
                    }
                }
                UMengEventUtils.sendEvent(this, "")
            }
            // Brand entries are listed and matched by the brandId property of SubBrandBean.
            R.id.tv_brand -> {
                for (style in brandOptions) {
                    if (!(brandId == 0 || style.brandId != brandId)) {
                        classifyAdapter?.getData()
                            ?.add(SelectBean(true, style.brandName, style.brandId))
                    } else {
                        classifyAdapter?.getData()
                            ?.add(SelectBean(false, style.brandName, style.brandId))
                    }
                }
                UMengEventUtils.sendEvent(this, "")
            }
        }
        // Fourteen or more entries (seven rows in the two-column grid) get a fixed 320dp height so
        // the list scrolls. Fewer entries wrap their content.
        var size = classifyAdapter?.getData()?.size
        if (size!! >= 14) {
            var layoutParams = findViewById<RecyclerView>(R.id.rv_classify).layoutParams
            layoutParams.height = ScreenUtil.dp2px(this, 320f)
            findViewById<RecyclerView>(R.id.rv_classify).layoutParams = layoutParams
        } else {
            var layoutParams = findViewById<RecyclerView>(R.id.rv_classify).layoutParams
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            findViewById<RecyclerView>(R.id.rv_classify).layoutParams = layoutParams
        }
        classifyAdapter?.notifyDataSetChanged()
    }

    /**
     * Hides the popup and its shadow. Since the shadow's visibility is the open flag, the next tab
     * tap opens a popup again.
     */
    private fun hideClassifyPopup() {
        findViewById<RecyclerView>(R.id.rv_classify).visibility = View.GONE
        findViewById<View>(R.id.view_shadow).visibility = View.GONE
    }

    /**
     * Wires the listeners that depend on the filter data: popup item taps, sorting, mall taps,
     * goods taps, the price watchers, the drawer and the retry action. showResult calls it after
     * each filter response, once the mall adapter is final.
     */
    private fun setItemClick() {
        classifyAdapter?.setOnItemClick(object : ClassifySelectAdapter.OnItemClick {
            override fun onItemClick(
                itemName: String,
                id: Int,
                position: Int
            ) {
                // Tapping the checked entry clears that filter: its id becomes 0 and the tab
                // returns to its default look. Any other entry becomes the filter, with its name
                // shown on the tab in the selected colour. Other entries keep their flags, which
                // does no harm because the popup closes and is rebuilt from the id fields next
                // time.
                var list = classifyAdapter?.getData()
                if (list!!.isNotEmpty()) {
                    when (selectedTab) {
                        // Category uses categoryId alone and has no id list.
                        0 -> {
                            if (list.get(position).isSelect) {
                                findViewById<TextView>(R.id.tv_category).text = ""
                                categoryId = 0
                                list.get(position).isSelect = false
                                findViewById<TextView>(R.id.tv_category).setTextColor(
                                    resources.getColor(
                                        R.color.font_main_color
                                    )
                                )
                                findViewById<TextView>(R.id.tv_category).setTypeface(
                                    Typeface.SANS_SERIF,
                                    Typeface.NORMAL
                                )
                                findViewById<TextView>(R.id.tv_category).setBackgroundResource(R.drawable.shape_classify_tab_default)
                                findViewById<TextView>(R.id.tv_category).setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    null,
                                    resources.getDrawable(R.mipmap.icon_classify_down),
                                    null
                                )
                                categorySelected = false
                            } else {
                                categoryId = id
                                list.get(position).isSelect = true
                                findViewById<TextView>(R.id.tv_category).text = itemName
                                findViewById<TextView>(R.id.tv_category).setTextColor(
                                    resources.getColor(
                                        R.color.color_C86868
                                    )
                                )
                                findViewById<TextView>(R.id.tv_category).setBackgroundResource(R.drawable.shape_classify_tab_sub_select)
                                findViewById<TextView>(R.id.tv_category).setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    null,
                                    resources.getDrawable(R.mipmap.icon_classify_down_select),
                                    null
                                )
                                categorySelected = true
                            }
                            findViewById<View>(R.id.tv_category_bg).visibility = View.GONE
                            BuryPointUtils.trackClick(
                                this@NewListClassifyActivity,
                                "",
                                "8829",
                                "" + id,
                                "all",
                                list.get(position).name,
                                listType
                            )

                            val hashMance1 = HashMap<String, Any>()
                            hashMance1?.put("ids", id)
                            hashMance1?.put("action", "all")
                            hashMance1?.put("name", list.get(position).name)
                            UMengEventUtils.sendEvent(this@NewListClassifyActivity, "", hashMance1)
                        }
                        TAB_STYLE -> {
                            // Clearing before the optional add keeps at most one style id.
                            // Unchecking leaves the list empty, and picking a new style replaces
                            // the old one.
                            styleLabelIds.clear()
                            if (list.get(position).isSelect) {
                                findViewById<TextView>(R.id.tv_style).text = ""
                                styleId = 0
                                list.get(position).isSelect = false
                                findViewById<TextView>(R.id.tv_style).setTextColor(
                                    resources.getColor(
                                        R.color.font_main_color
                                    )
                                )
                                findViewById<TextView>(R.id.tv_style).setTypeface(
                                    Typeface.SANS_SERIF,
                                    Typeface.NORMAL
                                )
                                findViewById<TextView>(R.id.tv_style).setBackgroundResource(R.drawable.shape_classify_tab_default)
                                findViewById<TextView>(R.id.tv_style).setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    null,
                                    resources.getDrawable(R.mipmap.icon_classify_down),
                                    null
                                )
                                styleSelected = false
                            } else {
                                styleId = id
                                styleLabelIds.add(styleId)
                                list.get(position).isSelect = true
                                findViewById<TextView>(R.id.tv_style).text = itemName
                                findViewById<TextView>(R.id.tv_style).setTextColor(
                                    resources.getColor(
                                        R.color.color_C86868
                                    )
                                )
                                findViewById<TextView>(R.id.tv_style).setBackgroundResource(R.drawable.shape_classify_tab_sub_select)
                                findViewById<TextView>(R.id.tv_style).setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    null,
                                    resources.getDrawable(R.mipmap.icon_classify_down_select),
                                    null
                                )
                                styleSelected = true
                            }
                            findViewById<View>(R.id.tv_style_bg).visibility = View.GONE
                            BuryPointUtils.trackClick(
                                this@NewListClassifyActivity,
                                "",
                                "8823",
                                "" + id,
                                "all",
                                list.get(position).name,
                                listType
                            )

                            val hashMance1 = HashMap<String, Any>()
                            hashMance1?.put("ids", id)
                            hashMance1?.put("action", "all")
                            hashMance1?.put("name", list.get(position).name)
                            hashMance1?.put("typeCategory", listType)
                            UMengEventUtils.sendEvent(this@NewListClassifyActivity, "", hashMance1)


                        }
                        TAB_STYLE + TAB_SPACE -> {
                            // Same single-value rule for space: the list is emptied, then refilled
                            // only if an entry is being selected.
                            sceneLabelIds.clear()
                            if (list.get(position).isSelect) {
                                findViewById<TextView>(R.id.tv_space).text = ""
                                sceneId = 0
                                list.get(position).isSelect = false
                                findViewById<TextView>(R.id.tv_space).setTextColor(
                                    resources.getColor(
                                        R.color.font_main_color
                                    )
                                )
                                findViewById<TextView>(R.id.tv_space).setTypeface(
                                    Typeface.SANS_SERIF,
                                    Typeface.NORMAL
                                )
                                findViewById<TextView>(R.id.tv_space).setBackgroundResource(R.drawable.shape_classify_tab_default)
                                findViewById<TextView>(R.id.tv_space).setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    null,
                                    resources.getDrawable(R.mipmap.icon_classify_down),
                                    null
                                )
                                sceneSelected = false
                            } else {
                                sceneId = id
                                sceneLabelIds.add(sceneId)
                                list.get(position).isSelect = true
                                findViewById<TextView>(R.id.tv_space).text = itemName
                                findViewById<TextView>(R.id.tv_space).setTextColor(
                                    resources.getColor(
                                        R.color.color_C86868
                                    )
                                )
                                findViewById<TextView>(R.id.tv_space).setBackgroundResource(R.drawable.shape_classify_tab_sub_select)
                                findViewById<TextView>(R.id.tv_space).setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    null,
                                    resources.getDrawable(R.mipmap.icon_classify_down_select),
                                    null
                                )
                                sceneSelected = true
                            }
                            findViewById<View>(R.id.tv_space_bg).visibility = View.GONE
                            BuryPointUtils.trackClick(
                                this@NewListClassifyActivity,
                                "",
                                "8822",
                                "" + id,
                                "all",
                                list.get(position).name,
                                listType
                            )
                            val hashMance1 = HashMap<String, Any>()
                            hashMance1?.put("ids", id)
                            hashMance1?.put("action", "all")
                            hashMance1?.put("name", list.get(position).name)
                            hashMance1?.put("typeCategory", listType)
                            UMengEventUtils.sendEvent(this@NewListClassifyActivity, "", hashMance1)
                        }
                        TAB_SPACE -> {
                            // Same single-value rule for brand ids.
                            brandLabelIds.clear()
                            if (list.get(position).isSelect) {
                                findViewById<TextView>(R.id.tv_brand).text = ""
                                brandId = 0
                                list.get(position).isSelect = false
                                findViewById<TextView>(R.id.tv_brand).setTextColor(
                                    resources.getColor(
                                        R.color.font_main_color
                                    )
                                )
                                findViewById<TextView>(R.id.tv_brand).setTypeface(
                                    Typeface.SANS_SERIF,
                                    Typeface.NORMAL
                                )
                                findViewById<TextView>(R.id.tv_brand).setBackgroundResource(R.drawable.shape_classify_tab_default)
                                findViewById<TextView>(R.id.tv_brand).setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    null,
                                    resources.getDrawable(R.mipmap.icon_classify_down),
                                    null
                                )
                                brandSelected = false
                            } else {
                                brandId = id
                                brandLabelIds.add(brandId)
                                list.get(position).isSelect = true
                                findViewById<TextView>(R.id.tv_brand).text = itemName
                                findViewById<TextView>(R.id.tv_brand).setTextColor(
                                    resources.getColor(
                                        R.color.color_C86868
                                    )
                                )
                                findViewById<TextView>(R.id.tv_brand).setBackgroundResource(R.drawable.shape_classify_tab_sub_select)
                                findViewById<TextView>(R.id.tv_brand).setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    null,
                                    resources.getDrawable(R.mipmap.icon_classify_down_select),
                                    null
                                )
                                brandSelected = true
                            }
                            findViewById<View>(R.id.tv_brand_bg).visibility = View.GONE
                            BuryPointUtils.trackClick(
                                this@NewListClassifyActivity,
                                "",
                                "9200",
                                "" + id,
                                "all",
                                list.get(position).name,
                                listType
                            )
                            val hashMance1 = HashMap<String, Any>()
                            hashMance1?.put("ids", id)
                            hashMance1?.put("action", "all")
                            hashMance1?.put("name", list.get(position).name)
                            hashMance1?.put("typeCategory", listType)
                            UMengEventUtils.sendEvent(this@NewListClassifyActivity, "", hashMance1)
                        }
                    }
                    classifyAdapter?.notifyDataSetChanged()
                }
                // Every tap, whether it selects or clears, closes the popup and starts a fresh
                // first-page load. The grid is emptied before the request goes out.
                findViewById<View>(R.id.view_shadow).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rv_classify).visibility = View.GONE
                findViewById<View>(R.id.view_top_bg).visibility = View.GONE
                pageIndex = 1
                goodsAdapter?.getData()?.clear()
                loadGoods(
                    mallCode,
                    sortType,
                    pageIndex,
                    pageSize,
                    categoryId,
                    sceneLabelIds,
                    styleLabelIds,
                    brandLabelIds,
                    1,
                    keyWord
                )
            }
        })
        findViewById<RadioGroup>(R.id.rg_order)
            .setOnCheckedChangeListener(object :
                RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(
                    group: RadioGroup,
                    checkedId: Int
                ) {
                    // Any checked button other than rb_intellect_sort counts as sort type 2.
                    // Changing the sort reloads from page 1 with request code 1.
                    sortType = if (checkedId == R.id.rb_intellect_sort) 1 else 2
                    if (checkedId == R.id.rb_intellect_sort) {
                        BuryPointUtils.trackClick(
                            this@NewListClassifyActivity,
                            "APP列表/智能排序",
                            "8820",
                            "1",
                            "all",
                            "",
                            listType
                        )
                        val hashMance = HashMap<String, Any>()
                        hashMance?.put("action_id", "all")
                        hashMance?.put("action", "")
                        hashMance?.put("typeCategory", listType)
                        UMengEventUtils.sendEvent(this@NewListClassifyActivity, "", hashMance)
                    } else {
                        BuryPointUtils.trackClick(
                            this@NewListClassifyActivity,
                            "APP列表/智能排序",
                            "8820",
                            "2",
                            "all",
                            "",
                            listType
                        )
                        val hashMance = HashMap<String, Any>()
                        hashMance?.put("action_id", "all")
                        hashMance?.put("action", "")
                        hashMance?.put("typeCategory", listType)
                        UMengEventUtils.sendEvent(this@NewListClassifyActivity, "", hashMance)
                    }
                    pageIndex = 1
                    loadGoods(
                        mallCode,
                        sortType,
                        pageIndex,
                        pageSize,
                        categoryId,
                        sceneLabelIds,
                        styleLabelIds,
                        brandLabelIds,
                        1,
                        keyWord
                    )
                }
            })
        // Stores the tapped mall's code and marks only that row selected. No goods are requested
        // here; the mall applies when tv_query is pressed.
        mallAdapter?.setOnItemClick(object : MallAdapter.OnItemClick {
            override fun onMallClick(code: Int, orderName: String, position: Int) {
                mallCode = code
                var list = mallAdapter?.getData()
                if (list != null) {
                    for (bean in list) {
                        bean.isSelect = false
                    }
                }
                list!!.get(position).isSelect = true
                mallAdapter?.notifyDataSetChanged()
                BuryPointUtils.trackClick(
                    this@NewListClassifyActivity,
                    "",
                    "8824",
                    "" + code,
                    "all",
                    orderName,
                    listType
                )
                val hashMance1 = HashMap<String, Any>()
                hashMance1?.put("mallCode", code)
                hashMance1?.put("action", "all")
                hashMance1?.put("orderName", orderName)
                hashMance1?.put("typeCategory", listType)
                UMengEventUtils.sendEvent(this@NewListClassifyActivity, "", hashMance1)
            }
        })

        // Opens the goods page. jumpType 0 passes goodSource as text, and any other jump type
        // leaves that argument out. The tap is then reported with the current origin.
        goodsAdapter?.setOnItemClick(object : AllGoodsAdapter.OnItemClick {
            override fun onItemClick(
                storeCode: Int,
                uniqueId: String,
                goodSource: Long,
                shopName: String,
                goodsName: String,
                jumpType: Int
            ) {
                if (jumpType == 0) {
                    SkipToVrWebUtil.toVrWebPage(
                        this@NewListClassifyActivity,
                        uniqueId,
                        goodSource.toString(), "", BaseManager.hasToken(), shopName
                    )
                } else {
                    SkipToVrWebUtil.toVrWebPage(
                        this@NewListClassifyActivity,
                        uniqueId,
                        "", "", BaseManager.hasToken(), shopName
                    )
                }
                BuryPointUtils.trackClick(
                    this@NewListClassifyActivity,
                    "",
                    "8827",
                    "" + uniqueId,
                    "all",
                    shopName + goodsName,
                    origin
                )

                val hashMance1 = HashMap<String, Any>()
                hashMance1?.put("uniqueId", uniqueId)
                hashMance1?.put("action", "all")
                hashMance1?.put("shopName", shopName + goodsName)
                hashMance1?.put("mOrgin", origin)
                UMengEventUtils.sendEvent(this@NewListClassifyActivity, "", hashMance1)
            }

        })

        // Both watchers apply the same rule to both fields. When both fields are non-blank, the
        // values are parsed, and non-numeric text counts as Int.MAX_VALUE, which matches no
        // preset. Button 1 needs low 0 and high up to 5000. Button 2 needs low at least 5000 and
        // high up to 30000. Button 3 needs low at least 30000 and high up to 50000. Each also
        // needs high at least low.
        val minPriceTextWatcher = MoneyTextWatcher(findViewById<EditText>(R.id.et_price_low))
        val maxPriceTextWatcher = MoneyTextWatcher(findViewById<EditText>(R.id.et_price_high))
        minPriceTextWatcher.setInputChanged(object : MoneyTextWatcher.OnInputChanged {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val minInput = findViewById<EditText>(R.id.et_price_low).text.toString()
                val maxInput = findViewById<EditText>(R.id.et_price_high).text.toString()
                var realLowPrice = 0
                var realHighPrice = 0
                if (!VerifyUtils.isBlank(minInput) && !VerifyUtils.isBlank(maxInput)) {
                    realLowPrice = minInput.toIntOrNull() ?: Int.MAX_VALUE
                    realHighPrice = maxInput.toIntOrNull() ?: Int.MAX_VALUE
                    // Worked cases: 0 to 3000 lights button 1, 6000 to 20000 lights button 2, 5000
                    // to 5000 lights button 2 because button 1 needs a low of 0, and 100 to 4000
                    // lights none.
                    if (realLowPrice == 0 && realHighPrice <= 5000 && realHighPrice >= realLowPrice) {
                        findViewById<Button>(R.id.tv_price_1).setBackgroundResource(R.drawable.shape_price_select)
                        findViewById<Button>(R.id.tv_price_1).setTextColor(resources.getColor(R.color.color_C86868))
                        findViewById<Button>(R.id.tv_price_2).setBackgroundResource(R.drawable.shape_price_default)
                        findViewById<Button>(R.id.tv_price_2).setTextColor(resources.getColor(R.color.my_font_color))
                        findViewById<Button>(R.id.tv_price_3).setBackgroundResource(R.drawable.shape_price_default)
                        findViewById<Button>(R.id.tv_price_3).setTextColor(resources.getColor(R.color.my_font_color))
                    } else if (realLowPrice >= 5000 && realHighPrice <= 30000 && realHighPrice >= realLowPrice) {
                        findViewById<Button>(R.id.tv_price_1).setBackgroundResource(R.drawable.shape_price_default)
                        findViewById<Button>(R.id.tv_price_1).setTextColor(resources.getColor(R.color.my_font_color))
                        findViewById<Button>(R.id.tv_price_2).setBackgroundResource(R.drawable.shape_price_select)
                        findViewById<Button>(R.id.tv_price_2).setTextColor(resources.getColor(R.color.color_C86868))
                        findViewById<Button>(R.id.tv_price_3).setBackgroundResource(R.drawable.shape_price_default)
                        findViewById<Button>(R.id.tv_price_3).setTextColor(resources.getColor(R.color.my_font_color))
                    } else if (realLowPrice >= 30000 && realHighPrice <= 50000 && realHighPrice >= realLowPrice) {
                        findViewById<Button>(R.id.tv_price_1).setBackgroundResource(R.drawable.shape_price_default)
                        findViewById<Button>(R.id.tv_price_1).setTextColor(resources.getColor(R.color.my_font_color))
                        findViewById<Button>(R.id.tv_price_2).setBackgroundResource(R.drawable.shape_price_default)
                        findViewById<Button>(R.id.tv_price_2).setTextColor(resources.getColor(R.color.my_font_color))
                        findViewById<Button>(R.id.tv_price_3).setBackgroundResource(R.drawable.shape_price_select)
                        findViewById<Button>(R.id.tv_price_3).setTextColor(resources.getColor(R.color.color_C86868))
                    } else {
                        clearPriceHighlights()
                    }
                    val map1 = HashMap<String, Any>()
                    map1?.put("realLowPrice", realLowPrice)
                    // This watcher reports only the low value; the high-field watcher below
                    // reports only the high value.
                    UMengEventUtils.sendEvent(this@NewListClassifyActivity, "",map1)
                } else {
                    clearPriceHighlights()
                }

            }

        })
        maxPriceTextWatcher.setInputChanged(object : MoneyTextWatcher.OnInputChanged {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val minInput = findViewById<EditText>(R.id.et_price_low).text.toString()
                val maxInput = findViewById<EditText>(R.id.et_price_high).text.toString()
                var realLowPrice = 0
                var realHighPrice = 0
                if (!VerifyUtils.isBlank(minInput) && !VerifyUtils.isBlank(maxInput)) {
                    realLowPrice = minInput.toIntOrNull() ?: Int.MAX_VALUE
                    realHighPrice = maxInput.toIntOrNull() ?: Int.MAX_VALUE
                    if (realLowPrice == 0 && realHighPrice <= 5000 && realHighPrice >= realLowPrice) {
                        findViewById<Button>(R.id.tv_price_1).setBackgroundResource(R.drawable.shape_price_select)
                        findViewById<Button>(R.id.tv_price_1).setTextColor(resources.getColor(R.color.color_C86868))
                        findViewById<Button>(R.id.tv_price_2).setBackgroundResource(R.drawable.shape_price_default)
                        findViewById<Button>(R.id.tv_price_2).setTextColor(resources.getColor(R.color.my_font_color))
                        findViewById<Button>(R.id.tv_price_3).setBackgroundResource(R.drawable.shape_price_default)
                        findViewById<Button>(R.id.tv_price_3).setTextColor(resources.getColor(R.color.my_font_color))
                    } else if (realLowPrice >= 5000 && realHighPrice <= 30000 && realHighPrice >= realLowPrice) {
                        findViewById<Button>(R.id.tv_price_1).setBackgroundResource(R.drawable.shape_price_default)
                        findViewById<Button>(R.id.tv_price_1).setTextColor(resources.getColor(R.color.my_font_color))
                        findViewById<Button>(R.id.tv_price_2).setBackgroundResource(R.drawable.shape_price_select)
                        findViewById<Button>(R.id.tv_price_2).setTextColor(resources.getColor(R.color.color_C86868))
                        findViewById<Button>(R.id.tv_price_3).setBackgroundResource(R.drawable.shape_price_default)
                        findViewById<Button>(R.id.tv_price_3).setTextColor(resources.getColor(R.color.my_font_color))
                    } else if (realLowPrice >= 30000 && realHighPrice <= 50000 && realHighPrice >= realLowPrice) {
                        findViewById<Button>(R.id.tv_price_1).setBackgroundResource(R.drawable.shape_price_default)
                        findViewById<Button>(R.id.tv_price_1).setTextColor(resources.getColor(R.color.my_font_color))
                        findViewById<Button>(R.id.tv_price_2).setBackgroundResource(R.drawable.shape_price_default)
                        findViewById<Button>(R.id.tv_price_2).setTextColor(resources.getColor(R.color.my_font_color))
                        findViewById<Button>(R.id.tv_price_3).setBackgroundResource(R.drawable.shape_price_select)
                        findViewById<Button>(R.id.tv_price_3).setTextColor(resources.getColor(R.color.color_C86868))
                    } else {
                        clearPriceHighlights()
                    }
                    val map1 = HashMap<String, Any>()
                    map1?.put("realHighPrice", realHighPrice)
                    UMengEventUtils.sendEvent(this@NewListClassifyActivity, "",map1)
                } else {
                    clearPriceHighlights()
                }
            }

        })

        // The watchers start reacting to typing only from here, so the presets' setText calls
        // before the first filter response do not recolour anything through them.
        findViewById<EditText>(R.id.et_price_low).addTextChangedListener(minPriceTextWatcher)
        findViewById<EditText>(R.id.et_price_high).addTextChangedListener(maxPriceTextWatcher)
        findViewById<DrawerLayout>(R.id.drawerlayout).setDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerOpened(drawerView: View) {
            }

            override fun onDrawerClosed(drawerView: View) {
            }

            override fun onDrawerStateChanged(newState: Int) {
            }
        })

        // Retry from the status layout reloads the first page with every filter kept.
        findViewById<MultipleStatusLayout>(R.id.contentLayout!!).setOnRefreshClick(object : MultipleStatusLayout.OnRefreshClick {
            override fun onRefresh() {
                pageIndex = 1
                loadGoods(
                    mallCode,
                    sortType,
                    pageIndex,
                    pageSize,
                    categoryId,
                    sceneLabelIds,
                    styleLabelIds,
                    brandLabelIds,
                    1,
                    keyWord
                )
            }
        })

    }

    /**
     * Returns each tab to its resting look. A tab with no selection gets the default look, and a
     * selected tab with a non-zero id gets the selected look. A tab flagged selected but with id 0
     * is left as it is. All four bg views become invisible.
     */
    private fun updateTabStates() {
        if (!categorySelected) {
            resetTabDefault(findViewById<TextView>(R.id.tv_category))
        } else if (categoryId != 0) {
            setTabSelected(findViewById<TextView>(R.id.tv_category))
        }
        if (!styleSelected) {
            resetTabDefault(findViewById<TextView>(R.id.tv_style))
        } else if (styleId != 0) {
            setTabSelected(findViewById<TextView>(R.id.tv_style))
        }
        if (!brandSelected) {
            resetTabDefault(findViewById<TextView>(R.id.tv_brand))
        } else if (brandId != 0) {
            setTabSelected(findViewById<TextView>(R.id.tv_brand))
        }
        if (!sceneSelected) {
            resetTabDefault(findViewById<TextView>(R.id.tv_space))
        } else if (sceneId != 0) {
            setTabSelected(findViewById<TextView>(R.id.tv_space))
        }
        findViewById<View>(R.id.tv_category_bg).visibility = View.INVISIBLE
        findViewById<View>(R.id.tv_style_bg).visibility = View.INVISIBLE
        findViewById<View>(R.id.tv_brand_bg).visibility = View.INVISIBLE
        findViewById<View>(R.id.tv_space_bg).visibility = View.INVISIBLE
    }

    /**
     * Default tab look: plain background and font colour, normal weight, down arrow.
     */
    private fun resetTabDefault(tabView: TextView) {
        tabView.setBackgroundResource(R.drawable.shape_classify_tab_default)
        tabView.setTextColor(resources.getColor(R.color.my_font_color))
        tabView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
        tabView.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            resources.getDrawable(R.mipmap.icon_classify_down),
            null
        )
    }

    /**
     * Look of a closed tab that holds a filter: accent colour, bold text, highlighted down arrow.
     */
    private fun setTabSelected(tabView: TextView) {
        tabView.setBackgroundResource(R.drawable.shape_classify_tab_sub_select)
        tabView.setTextColor(resources.getColor(R.color.color_C86868))
        tabView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)
        tabView.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            resources.getDrawable(R.mipmap.icon_classify_down_select),
            null
        )
    }

    // mode 0 closes the tab, mode 1 opens it
    private fun setTabStyle(tabView: TextView, bgView: View, mode: Int, selected: Boolean) {
        // Mode 0 draws the closed tab, in the selected or default look depending on selected, and
        // hides both the tab's bg view and view_top_bg. Mode 1 draws the open tab with an up arrow
        // and shows both. Any other mode changes nothing. In mode 1, a selected tab's text
        // switches to the plain font colour while it is open.
        when (mode) {
            0 -> {
                tabView.setBackgroundResource(R.drawable.shape_classify_tab_default)
                if (selected) {
                    tabView.setTextColor(resources.getColor(R.color.color_C86868))
                    tabView.setBackgroundResource(R.drawable.shape_classify_tab_sub_select)
                    tabView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)
                    tabView.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        resources.getDrawable(R.mipmap.icon_classify_down_select),
                        null
                    )
                } else {
                    tabView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
                    tabView.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        resources.getDrawable(R.mipmap.icon_classify_down),
                        null
                    )
                }
                bgView.visibility = View.INVISIBLE
                findViewById<View>(R.id.view_top_bg).visibility = View.GONE
            }
            1 -> {
                if (selected) {
                    tabView.setTextColor(resources.getColor(R.color.my_font_color))
                }
                tabView.setBackgroundResource(R.drawable.shape_classify_tab_select)
                tabView.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    resources.getDrawable(R.mipmap.icon_classify_up),
                    null
                )
                tabView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)
                bgView.visibility = View.VISIBLE
                findViewById<View>(R.id.view_top_bg).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Clears all three presets and then highlights the one at index 0, 1 or 2. Any other index
     * leaves all three cleared.
     */
    private fun highlightPriceButton(priceRange: Int) {
        clearPriceHighlights()
        when (priceRange) {
            0 -> {
                findViewById<Button>(R.id.tv_price_1).setBackgroundResource(R.drawable.shape_price_select)
                findViewById<Button>(R.id.tv_price_1).setTextColor(resources.getColor(R.color.color_C86868))
            }
            1 -> {
                findViewById<Button>(R.id.tv_price_2).setBackgroundResource(R.drawable.shape_price_select)
                findViewById<Button>(R.id.tv_price_2).setTextColor(resources.getColor(R.color.color_C86868))
            }
            2 -> {
                findViewById<Button>(R.id.tv_price_3).setBackgroundResource(R.drawable.shape_price_select)
                findViewById<Button>(R.id.tv_price_3).setTextColor(resources.getColor(R.color.color_C86868))
            }
        }
    }

    /**
     * Returns all three price presets to their default background and font colour.
     */
    private fun clearPriceHighlights() {
        findViewById<Button>(R.id.tv_price_1).setBackgroundResource(R.drawable.shape_price_default)
        findViewById<Button>(R.id.tv_price_2).setBackgroundResource(R.drawable.shape_price_default)
        findViewById<Button>(R.id.tv_price_3).setBackgroundResource(R.drawable.shape_price_default)
        findViewById<Button>(R.id.tv_price_1).setTextColor(resources.getColor(R.color.my_font_color))
        findViewById<Button>(R.id.tv_price_2).setTextColor(resources.getColor(R.color.my_font_color))
        findViewById<Button>(R.id.tv_price_3).setTextColor(resources.getColor(R.color.my_font_color))
    }

    override fun showError(paramInt: Int, paramString: String?) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_list_new_classify
    }

    /**
     * Called by the grid when it nears the end. If the grid already holds totalCount items, only
     * the "no more" footer is shown. Otherwise the next page is requested with code 0 so it is
     * appended. For example, with a total of 23 and 20 loaded, page 3 is requested.
     */
    override fun loadMore() {
        if (goodsAdapter != null && goodsAdapter?.getData() != null && goodsAdapter?.getData()?.size == totalCount) {
            showNoMoreFooter()
        } else {
            pageIndex++
            loadGoods(
                mallCode,
                sortType,
                pageIndex,
                pageSize,
                categoryId,
                sceneLabelIds,
                styleLabelIds,
                brandLabelIds,
                0,
                keyWord
            )
        }
    }

    /**
     * Leaves the footer visible in its "no more" state and stops further load-more calls. The cast
     * requires the footer view to be a RelativeLayout, whose first child gets the F5F5F5
     * background.
     */
    private fun showNoMoreFooter() {
        findViewById<LoadMoreRecyclerView>(R.id.rv_all)?.setNoLoadMoreHideView(false);
        findViewById<LoadMoreRecyclerView>(R.id.rv_all)?.setNoLoadMoreHideViewFrist(true);
        findViewById<LoadMoreRecyclerView>(R.id.rv_all)?.setHasLoadMore(false);
        (findViewById<LoadMoreRecyclerView>(R.id.rv_all)?.getmLoadMoreView()?.footerView as RelativeLayout).getChildAt(0)
            ?.setBackgroundColor(resources.getColor(R.color.color_F5F5F5))
    }

    /**
     * When both fields hold values and low exceeds high, the two fields are swapped on screen
     * before the range is built. For example, 8000 and 3000 become "3000-8000". If either field is
     * blank there is no swap and the text is used as it stands, so a blank low field with 8000
     * gives "-8000".
     */
    private fun updatePriceRange() {
        var min = findViewById<EditText>(R.id.et_price_low).text.toString()
        var max = findViewById<EditText>(R.id.et_price_high).text.toString()
        if (!VerifyUtils.isBlank(min) && !VerifyUtils.isBlank(max) && (min.toIntOrNull() ?: Int.MAX_VALUE) > (max.toIntOrNull() ?: Int.MAX_VALUE)) {
            findViewById<EditText>(R.id.et_price_low).setText("" + max)
            findViewById<EditText>(R.id.et_price_high).setText("" + min)
            val temp = max
            max = min
            min = temp
        }
        priceRange = "$min-$max"
    }

    /**
     * Clears the drawer's price and mall state and un-flags every mall row. The tab filters, sort
     * and keyword are untouched. Emptying the fields also fires the price watchers, which clear
     * the highlights too.
     */
    private fun resetFilters() {
        priceRange = ""
        mallCode = 0
        var mallList = mallAdapter?.getData()
        if (mallList != null && mallList.size > 0) {
            for (i in 0 until mallList.size) {
                mallList[i].isSelect = false
            }
        }
        mallAdapter?.notifyDataSetChanged()
        findViewById<EditText>(R.id.et_price_low).setText(
            Editable.Factory.getInstance().newEditable("")
        )
        findViewById<EditText>(R.id.et_price_high).setText(
            Editable.Factory.getInstance().newEditable("")
        )
        clearPriceHighlights()
    }

    /**
     * Starts the stay timer and begins gyroscope updates; onPause stops both.
     */
    override fun onResume() {
        super.onResume()
        pageStartTime = System.currentTimeMillis()
        GyroscopeObserver.getInstance().startListening(this)
    }

    /**
     * Stops the gyroscope and reports the time, in milliseconds, since the last onResume, both to
     * the tracking utility and as an event map.
     */
    override fun onPause() {
        super.onPause()
        GyroscopeObserver.getInstance().stopListening()
        var pageStayTime = System.currentTimeMillis() - pageStartTime
        BuryPointUtils.trackStayTime(
            this,
            "",
            "8819",
            pageStayTime.toString(),
            "",
            "",
            "",
            listType
        )
        val hashMance2 = HashMap<String, Any>()
        hashMance2?.put("stayTime", pageStayTime.toString())
        hashMance2?.put("typeCategory", listType)
        UMengEventUtils.sendEvent(this, "", hashMance2)

    }

    /**
     * true gives the filter icon and label the red look after tv_query; false restores the default
     * after tv_reset.
     */
    private fun updateFilterIcon(filtered: Boolean) {
        if (!filtered) {
            findViewById<TextView>(R.id.tv_shaixuan).setTextColor(resources.getColor(R.color.my_font_color))
            findViewById<ImageView>(R.id.iv_filter).setImageResource(R.drawable.icon_shaixuan)
        } else {
            findViewById<TextView>(R.id.tv_shaixuan).setTextColor(resources.getColor(R.color.color_C86868))
            findViewById<ImageView>(R.id.iv_filter).setImageResource(R.drawable.icon_shaixuan_red)
        }
    }

    /**
     * Hides the popup and shadow without restyling the tabs; used when the drawer opens.
     */
    private fun dismissShadowAndPopup() {
        findViewById<View>(R.id.view_shadow).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rv_classify).visibility = View.GONE
    }
}
