/*
 * Runs a search screen: the user types a keyword or picks a history entry, suggestion or hot word,
 * and the screen swaps the suggestion panel for a results panel whose pager holds three fragments
 * (all goods, goods, shop). Each fragment keeps its own filter fields (category id, store type,
 * style and scene label ids, price range), which this activity writes and then asks that fragment
 * to request page 1. Presenter results come back through showResult and are dispatched by request
 * code: the search bean (hot words and tags), typing tips, and the filter options for one tab.
 * Filter options are cached per tab and dropped on every new keyword, so each tab asks again for
 * the new keyword. History is read from BaseManager in initData, kept newest first with at most
 * ten new entries, and written back comma-joined in onDestroy.
 */
package com.ralbetra.shop.ui.search

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.ui.adapter.MainFragmentAdapter
import com.ralbetra.park.business.utils.MoneyTextWatcher
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.KeyboardUtils
import com.ralbetra.park.foundation.util.ParamsBuilder
import com.ralbetra.park.foundation.util.StatusBarUtil
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.util.bar.UMengEventUtils
import com.ralbetra.park.foundation.wedget.NoScrollViewPager
import com.ralbetra.park.publicview.utils.GsonUtils
import com.ralbetra.park.publicview.utils.VerifyUtils
import com.ralbetra.park.publicview.wedget.ClearEditText
import com.ralbetra.park.publicview.wedget.CommonDialog
import com.ralbetra.park.publicview.wedget.MultipleStatusLayout
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.FilterBean
import com.ralbetra.shop.data.bean.GoodsRequestBean
import com.ralbetra.shop.data.bean.MallBean
import com.ralbetra.shop.data.bean.OrderBean
import com.ralbetra.shop.data.bean.SearchBean
import com.ralbetra.shop.data.bean.SearchVoBean
import com.ralbetra.shop.data.bean.StyleLabelBean
import com.ralbetra.shop.ui.adapter.FilterAdapter
import com.ralbetra.shop.ui.adapter.MallAdapter
import com.ralbetra.shop.ui.adapter.OrderAdapter
import com.ralbetra.shop.ui.adapter.SearchHistoryAdapter
import com.ralbetra.shop.ui.adapter.SearchTipsAdapter
import com.ralbetra.shop.ui.adapter.SelectClassifyAdapter
import com.ralbetra.shop.ui.classify.AllGoodsFragment
import com.ralbetra.shop.ui.classify.GoodsFragment
import com.ralbetra.shop.ui.classify.ShopFragment
import com.ralbetra.shop.ui.home.ClassifyActivity
import com.ralbetra.shop.util.CommonUtils
import com.ralbetra.shop.util.TextHandleUtils
import com.ralbetra.shop.view.textbanner.SimpleTextBannerAdapter
import com.ralbetra.shop.view.textbanner.TextBanner
import com.google.android.material.tabs.TabLayout
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

/**
 * @desc 搜索页
 */
class SearchActivity : BaseIMActivity<SearchPresenter>(), SearchContract.ISearchView {
    /**
     * Request code for the search bean holding hot words and tag lists; showResult dispatches on
     * it, so the three codes here must stay distinct.
     */
    private val requestSearchBean: Int = 1001

    /* 请求筛选项 */
    private val requestFilter = 1000

    /*返回的搜索框里数据*/
    private val requestTips = 1002

    /* 全部商品 */
    private var allGoodsFragment = AllGoodsFragment()

    /* 正品库 */
    private var goodsFragment = GoodsFragment()

    /* 商家 */
    private var shopFragment = ShopFragment()

    /* fragment列表 */
    private var fragments: MutableList<Fragment> = mutableListOf(allGoodsFragment, goodsFragment, shopFragment)

    /* 页面标题 */
    private var pageTitles: MutableList<String> = mutableListOf("", "", "")

    /* 排序列表集合 */
    private val orderBeans: MutableList<OrderBean> = mutableListOf(
        OrderBean(1, true, "", "1", 1),
        OrderBean(2, false, "", "2", 2)
    )

    /* 分类列表集合 */
    private val classifyBeans: MutableList<OrderBean> = mutableListOf()

    /* 风格列表集合 */
    private var styleLabels: MutableList<StyleLabelBean> = mutableListOf()

    /* 场景列表集合 */
    private var sceneLabels: MutableList<StyleLabelBean> = mutableListOf()

    /* 商圈列表 */
    private var mallList: MutableList<MallBean> = mutableListOf()

    /* 商圈控制只显示5个,如果大于5个显示更多 */
    private var visibleMalls: MutableList<MallBean> = mutableListOf()

    /* 筛选模式，为 3 时风格标签并入分类列表 */
    private var filterMode = 1

    /* 选中的门店类型，-1 表示未选择 */
    private var selectedIndex = -1

    /* 排序方式 */
    private var sortType = 1

    /* 当前页面下标 0全部商品 1正品库 2商家 */
    private var pageIndex = 0


    /* 搜索时选中的tab */
    private var tabIndex = 0

    /* 选中风格 */
    private var selectedStyleId = 0

    /* 选中场景 */
    private var selectedSceneId = 0


    /* 历史记录集合 */
    private val historyList = arrayListOf<String>()
    /**
     * Typing suggestions for the current search text, backing tipsAdapter; click positions index
     * into this list, so showResult replaces it and the adapter data together.
     */
    private val tipsList = arrayListOf<String>()

    /* 文字滚动列表集合 */
    private val searchHotList = arrayListOf<String>()

    /**
     * Tag sent with most tracking and analytics calls on this screen as the search context.
     */
    private val typeSearch = "search"


    /* 搜索内容 */
    private var keyword = ""

    /* 默认展示 */
    private lateinit var defaultKeyword: String

    /* 记录页面来源 */
    private lateinit var origin: String



    /* 页面开始时间 */
    private var pageStartTime = 0L

    /* 正品筛选 */
    private var goodsFilter: FilterBean? = null

    /* 商家筛选 */
    private var shopFilter: FilterBean? = null

    /* 全部筛选 */
    private var allFilter:FilterBean? = null



    /**
     * TYPE_* values arrive as the "type" intent extra and are also compared with filterMode; TAB_*
     * values are pager positions and match the order of the fragments list (all, goods, shop).
     */
    companion object {

        /**
         * Read with getIntExtra("type", 1) in initView, onResume and onPause, so a launch without
         * the extra behaves as TYPE_GOODS.
         */
        const val TYPE_GOODS = 1
        const val TYPE_SHOP = 2
        const val TYPE_ALL = 3
        /**
         * These indices are used for the pager's currentItem, pageIndex and tabIndex alike, so
         * reordering the fragments list would need every when on them to change too.
         */
        const val TAB_ALL = 0
        const val TAB_GOODS = 1
        const val TAB_SHOP = 2

        /**
         * Launches the screen with one of the TYPE_* values; any other value reaches only the else
         * branch in initView and no branch in onResume or onPause.
         */
        fun start(type: Int, mContext: Context) {
            val intent = Intent(mContext, SearchActivity::class.java)
            intent.putExtra("type", type)
            mContext.startActivity(intent)
        }
    }


    /**
     * Set only when the search-bean result arrives; until then submitSearch falls back to
     * defaultKeyword and showSearchTags does nothing.
     */
    var searchBean:SearchBean? = null

    /**
     * Assigned only when the search bean yields at least one hot word; it is not read anywhere
     * else in this class.
     */
    private lateinit var simpleTextBannerAdapter: SimpleTextBannerAdapter

    /* 历史适配器 */
    private lateinit var historyAdapter: SearchHistoryAdapter


    /**
     * Assigned in initData before the search-field watcher that requests tips is registered, so a
     * tips result always finds it initialized.
     */
    private lateinit var tipsAdapter: SearchTipsAdapter

    /* 排序适配器 */
    private var orderAdapter: OrderAdapter? = null

    /* 分类适配器 */
    private var selectClassifyAdapter: SelectClassifyAdapter? = null

    /* 风格列表 */
    private var styleAdapter: FilterAdapter? = null

    /* 场景列表 */
    private var sceneAdapter: FilterAdapter? = null

    /* 商圈列表 */
    private var mallAdapter: MallAdapter? = null

    /**
     * Hands the base activity the presenter class; the presenter property used for loadSearchBean,
     * loadSearchTips and loadFilterList comes from there.
     */
    override fun registerPresenter(): Class<SearchPresenter> {
        return SearchPresenter::class.java
    }

    /**
     * Handles the ids registered through initOnClickListener in initData; focus is cleared first
     * so the keyboard is gone before any panel or drawer opens.
     */
    override fun onClickEvent(paramView: View?) {
        clearSearchFocus()
        when(paramView?.id) {
            // Closes the classify dropdown before toggling the order one, so at most one dropdown
            // is open; showOrderPanel toggles, so a second tap closes the order list.
            R.id.tv_order -> {
                /* 进入排序页 */
                if (findViewById<RecyclerView>(R.id.rv_classify).visibility == View.VISIBLE) {
                    findViewById<RecyclerView>(R.id.rv_classify).visibility = View.GONE
                }
                showOrderPanel()
            }

            // Ignored until a filter result has filled classifyBeans; the early return also skips
            // the tracking below.
            R.id.tv_classify -> {
                /* 打开全部分类页 */
                if (classifyBeans.size == 0) return
                if (findViewById<RecyclerView>(R.id.rv_order).visibility == View.VISIBLE) {
                    findViewById<RecyclerView>(R.id.rv_order).visibility = View.GONE
                }
                showClassifyPanel()
                // The tracked value is the current page's storeType as text, taken from
                // currentStoreTypeText.
                BuryPointUtils.trackClick(
                    this,
                    "",
                    "8821",
                    "" + currentStoreTypeText(),
                    searchTypeName(),
                    "",
                    typeSearch
                )
                // 添加自定义事件
                val metrics = HashMap<String, Any>()
                //传入对应的key，进行统计
                metrics["classifyId"] = currentStoreTypeText()
                metrics["action"] =searchTypeName()
                metrics["typeSearch"] = typeSearch
                //自定义事件埋点统计
                UMengEventUtils.sendEvent(this, "", metrics)
            }

            // The drawer is locked closed in initView, so it can only be opened here from code;
            // dropdowns are hidden first so they do not stay over the results.
            R.id.tv_shaixuan -> {
                hideClassifyPanels()
                /* 打开筛选页 */
                findViewById<DrawerLayout>(R.id.drawerlayout).openDrawer(Gravity.RIGHT)
                BuryPointUtils.trackClick(
                    this,
                    "",
                    "8828",
                    "",
                    searchTypeName(),
                    "",
                    typeSearch
                )
                // 添加自定义事件
                val metrics = HashMap<String, Any?>()
                //传入对应的key，进行统计
                metrics["action"] = searchTypeName()
                metrics["typeSearch"] = typeSearch
                //自定义事件埋点统计
                UMengEventUtils.sendEvent(this, "", metrics)
            }
            // Toggles the mall list by checking whether the adapter now shows exactly five rows.
            // With eight malls: five shown, so replaceData(mallList) shows all eight; next tap
            // sees eight rows and goes back to visibleMalls.
            R.id.tv_mall_more -> {
                /*更多商圈*/
                if (mallList.size > 0) {
                    if (mallAdapter?.getData() != null && mallAdapter?.getData()?.size == 5) {
                        /* 显示全部 */
                        mallAdapter?.replaceData(mallList)
                    } else {
                        /* 显示前5个 */
                        mallAdapter?.replaceData(visibleMalls)
                    }
                }
                if (findViewById<TextView>(R.id.tv_open).text == "") {
                    findViewById<TextView>(R.id.tv_open).text = ""
                } else {
                    findViewById<TextView>(R.id.tv_open).text = ""
                }
            }
            // Passing true keeps sortType; the drawer selections and all three fragments' filters
            // are cleared but no reload is started here.
            R.id.tv_reset -> {
                /*重置*/
                resetFilterState(true)
            }
            // Order matters: the highlight is computed from the fragment filter fields, the price
            // range is stored on the fragment before page 1 is reloaded, and logGoodsRequest then
            // reads the same fields (pageNum already reset to 1).
            R.id.tv_close -> {
                /* 关闭筛选页 */
                updateFilterHighlight()
                applyPriceFilter()
                loadCurrentPageGoods()
                /* 上报商品筛选参数 */
                logGoodsRequest()
                findViewById<DrawerLayout>(R.id.drawerlayout).closeDrawers()
            }
            // Writing both fields fires the MoneyTextWatcher callbacks, which already pick this
            // button for 0 and 5000; selectPriceButton then sets the highlight explicitly.
            R.id.tv_price_1 -> {
                /* 0~5千 */
                findViewById<EditText>(R.id.et_price_low).setText(Editable.Factory.getInstance().newEditable("0"))
                findViewById<EditText>(R.id.et_price_high).setText(Editable.Factory.getInstance().newEditable("5000"))
                selectPriceButton(0)
                /* 添加自定义事件 */
                val metrics = HashMap<String, Any?>()
                /* 传入对应的key，进行统计 */
                metrics["price"] = ""
                /* 自定义事件埋点统计 */
                UMengEventUtils.sendEvent(this, "", metrics)
            }
            R.id.tv_price_2 -> {
                /* 5千~3万 */
                findViewById<EditText>(R.id.et_price_low).setText(Editable.Factory.getInstance().newEditable("5000"))
                findViewById<EditText>(R.id.et_price_high).setText(Editable.Factory.getInstance().newEditable("30000"))
                selectPriceButton(1)
                // 添加自定义事件
                val metrics = HashMap<String, Any?>()
                /* 传入对应的key，进行统计 */
                metrics["price"] = ""
                //自定义事件埋点统计
                UMengEventUtils.sendEvent(this, "", metrics)
            }
            R.id.tv_price_3 -> {
                /* 3万~5万 */
                findViewById<EditText>(R.id.et_price_low).setText(Editable.Factory.getInstance().newEditable("30000"))
                findViewById<EditText>(R.id.et_price_high).setText(Editable.Factory.getInstance().newEditable("50000"))
                selectPriceButton(2)
                /* 添加自定义事件 */
                val metrics = HashMap<String, Any?>()
                /* 传入对应的key，进行统计 */
                metrics["price"] = ""
                /* 自定义事件埋点统计 */
                UMengEventUtils.sendEvent(this, "", metrics)
            }
            else -> {
            }
        }
    }


    /**
     * Opens the keyboard on the search field, fills defaultKeyword and origin, locks the drawer,
     * shows the suggestion panel and hides the results panel before wiring the listeners.
     */
    override fun initView() {
        super.initView()
        KeyboardUtils.showKeyboard(findViewById<ClearEditText>(R.id.search_bar))
        defaultKeyword = getString(R.string.search_default_keyword)
        // origin is reported with the page-view and stay-time tracking in onResume and onPause; a
        // missing extra defaults to type 1.
        origin = when (intent.getIntExtra("type", 1)) {
            TYPE_GOODS -> {
                ""
            }
            TYPE_SHOP -> {
                ""
            }
            TYPE_ALL -> {
                ""
            }
            else -> {""}
        }
        StatusBarUtil.setColorForDrawerLayout(this, findViewById<DrawerLayout>(R.id.drawerlayout), Color.WHITE)
        StatusBarUtil.setLightMode(this)
        findViewById<ImageView>(R.id.search_back).setOnClickListener {
            clearSearchFocus()
            finish()
        }
        // Locked closed stops swipe gestures; opening still works through openDrawer in
        // onClickEvent.
        findViewById<DrawerLayout>(R.id.drawerlayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        findViewById<LinearLayout>(R.id.search_ll_user_content).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.search_ll_content).visibility = View.GONE
        // Checked before setupSearchListeners attaches the radio group listener, so this initial
        // check does not run onOrderSelected.
        findViewById<RadioButton>(R.id.rb_intellect_sort).isChecked = true
        setupSearchListeners()
    }



    /**
     * 记录价格区间，并下发至当前页面的碎片
     */
    private fun applyPriceFilter() {
        // Reads both price fields; when both are filled and low exceeds high, both the fields and
        // the variables are swapped. Example: low "30000", high "5000" gives fields 5000 and 30000
        // and range "5000-30000". A blank side is kept as is, e.g. "-5000".
        var lowPrice = findViewById<EditText>(R.id.et_price_low).text.toString()
        var highPrice = findViewById<EditText>(R.id.et_price_high).text.toString()
        if (VerifyUtils.isBlank(lowPrice) || VerifyUtils.isBlank(highPrice)) {
            /* 如果为空，不做修改 */
        } else {
            // Unparseable text counts as Int.MAX_VALUE, so "abc" against "100" is treated as
            // larger and swapped to the high side.
            if ((lowPrice.toIntOrNull() ?: Int.MAX_VALUE) > (highPrice.toIntOrNull() ?: Int.MAX_VALUE)) {
                findViewById<EditText>(R.id.et_price_low).setText("" + highPrice)
                findViewById<EditText>(R.id.et_price_high).setText("" + lowPrice)
                highPrice = lowPrice.also { lowPrice = highPrice }
            }
        }
        // The range goes only to the fragment of the current page: origin for goods and shop,
        // sourceTag for all goods; resetFilterState clears both back to an empty string.
        val range = "$lowPrice-$highPrice"
        when (pageIndex) {
            TAB_GOODS -> goodsFragment.origin = range
            TAB_SHOP -> shopFragment.origin = range
            else -> allGoodsFragment.sourceTag = range
        }

    }

    /**
     * 配置搜索框监听器
     */
    private fun setupSearchListeners() {
        // Only the IME search action submits; returning true consumes it, any other action returns
        // false and keeps the default handling.
        findViewById<ClearEditText>(R.id.search_bar).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                submitSearch()
                true
            } else {
                false
            }
        }

        findViewById<DrawerLayout>(R.id.drawerlayout).setDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

            override fun onDrawerOpened(drawerView: View) {}

            override fun onDrawerClosed(drawerView: View) {}

            override fun onDrawerStateChanged(newState: Int) {}
        })

        // Positions 0 and 1 index the two entries of orderBeans; every other checked id is treated
        // as position 1.
        findViewById<RadioGroup>(R.id.rg_order).setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.rb_intellect_sort) {
                onOrderSelected(0, "")
            } else {
                onOrderSelected(1, "")
            }
        }


        // Each price field gets its own watcher, but both callbacks re-read both fields, so
        // editing either one recomputes the bracket from the pair.
        val tvLow = findViewById<EditText>(R.id.et_price_low)
        val lowWatcher = MoneyTextWatcher(tvLow)
        val tvHigh = findViewById<EditText>(R.id.et_price_high)
        val highWatcher = MoneyTextWatcher(tvHigh)



        // When both fields are filled, the first matching bracket wins: low exactly 0 and high up
        // to 5000; low from 5000 and high up to 30000; low from 30000 and high up to 50000; high
        // must not be below low. Example: 5000 and 5000 picks the second bracket, since the first
        // needs low 0; 1000 and 4000 matches none and clears all buttons.
        lowWatcher.setInputChanged(object : MoneyTextWatcher.OnInputChanged {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val realLowPrice = findViewById<EditText>(R.id.et_price_low).text.toString()
                val realHighPrice = findViewById<EditText>(R.id.et_price_high).text.toString()
                if (!VerifyUtils.isBlank(realLowPrice) && !VerifyUtils.isBlank(realHighPrice)) {
                    // Unparseable input becomes Int.MAX_VALUE, which fails every upper bound and
                    // lands in the custom-range branch.
                    val realLowPriceInt = realLowPrice.toIntOrNull() ?: Int.MAX_VALUE
                    val realHighPriceInt = realHighPrice.toIntOrNull() ?: Int.MAX_VALUE

                    when {
                        realLowPriceInt == 0 && realHighPriceInt <= 5000 && realHighPriceInt >= realLowPriceInt -> {
                            /* 价格区间在0-5000 */
                            findViewById<Button>(R.id.tv_price_1).setBackgroundResource(R.drawable.shape_price_select)
                            findViewById<Button>(R.id.tv_price_1).setTextColor(resources.getColor(R.color.color_C86868))
                            findViewById<Button>(R.id.tv_price_2).setBackgroundResource(R.drawable.shape_price_default)
                            findViewById<Button>(R.id.tv_price_2).setTextColor(resources.getColor(R.color.my_font_color))
                            findViewById<Button>(R.id.tv_price_3).setBackgroundResource(R.drawable.shape_price_default)
                            findViewById<Button>(R.id.tv_price_3).setTextColor(resources.getColor(R.color.my_font_color))
                        }
                        realLowPriceInt >= 5000 && realHighPriceInt <= 30000 && realHighPriceInt >= realLowPriceInt -> {
                            /* 价格区间在5000-30000 */
                            findViewById<Button>(R.id.tv_price_1).setBackgroundResource(R.drawable.shape_price_default)
                            findViewById<Button>(R.id.tv_price_1).setTextColor(resources.getColor(R.color.my_font_color))
                            findViewById<Button>(R.id.tv_price_2).setBackgroundResource(R.drawable.shape_price_select)
                            findViewById<Button>(R.id.tv_price_2).setTextColor(resources.getColor(R.color.color_C86868))
                            findViewById<Button>(R.id.tv_price_3).setBackgroundResource(R.drawable.shape_price_default)
                            findViewById<Button>(R.id.tv_price_3).setTextColor(resources.getColor(R.color.my_font_color))
                        }
                        realLowPriceInt >= 30000 && realHighPriceInt <= 50000 && realHighPriceInt >= realLowPriceInt -> {
                            /* 价格区间在30000-50000 */
                            findViewById<Button>(R.id.tv_price_1).setBackgroundResource(R.drawable.shape_price_default)
                            findViewById<Button>(R.id.tv_price_1).setTextColor(resources.getColor(R.color.my_font_color))
                            findViewById<Button>(R.id.tv_price_2).setBackgroundResource(R.drawable.shape_price_default)
                            findViewById<Button>(R.id.tv_price_2).setTextColor(resources.getColor(R.color.my_font_color))
                            findViewById<Button>(R.id.tv_price_3).setBackgroundResource(R.drawable.shape_price_select)
                            findViewById<Button>(R.id.tv_price_3).setTextColor(resources.getColor(R.color.color_C86868))
                        }
                        else -> {
                            /* 自定义价格区间 */
                            resetPriceButtons()
                        }
                    }
                    // Sent on every change while both fields are filled, including Int.MAX_VALUE
                    // for unparseable input.
                    val map = HashMap<String, Any?>()
                    map["realLowPrice"] = realLowPriceInt
                    UMengEventUtils.sendEvent(this@SearchActivity, "", map)
                } else {
                    // With either field blank no preset can match, so all three buttons go back to
                    // default style.
                    resetPriceButtons()
                }

            }
        })

        // Same brackets as the low-field callback; only the analytics key differs. A bracket
        // change must be made in both callbacks and in the preset click handlers in onClickEvent.
        highWatcher.setInputChanged(object : MoneyTextWatcher.OnInputChanged {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                val realLowPrice = findViewById<EditText>(R.id.et_price_low).text.toString()
                val realHighPrice = findViewById<EditText>(R.id.et_price_high).text.toString()
                if (!VerifyUtils.isBlank(realLowPrice) && !VerifyUtils.isBlank(realHighPrice)) {
                    val realLowPriceInt = realLowPrice.toIntOrNull() ?: Int.MAX_VALUE
                    val realHighPriceInt = realHighPrice.toIntOrNull() ?: Int.MAX_VALUE
                    when {
                        realLowPriceInt == 0 && realHighPriceInt <= 5000 && realHighPriceInt >= realLowPriceInt -> {
                            /* 价格区间在0-5000 */
                            findViewById<Button>(R.id.tv_price_1).setBackgroundResource(R.drawable.shape_price_select)
                            findViewById<Button>(R.id.tv_price_1).setTextColor(resources.getColor(R.color.color_C86868))
                            findViewById<Button>(R.id.tv_price_2).setBackgroundResource(R.drawable.shape_price_default)
                            findViewById<Button>(R.id.tv_price_2).setTextColor(resources.getColor(R.color.my_font_color))
                            findViewById<Button>(R.id.tv_price_3).setBackgroundResource(R.drawable.shape_price_default)
                            findViewById<Button>(R.id.tv_price_3).setTextColor(resources.getColor(R.color.my_font_color))
                        }
                        realLowPriceInt >= 5000 && realHighPriceInt <= 30000 && realHighPriceInt >= realLowPriceInt -> {
                            /* 价格区间在5000-30000 */
                            findViewById<Button>(R.id.tv_price_1).setBackgroundResource(R.drawable.shape_price_default)
                            findViewById<Button>(R.id.tv_price_1).setTextColor(resources.getColor(R.color.my_font_color))
                            findViewById<Button>(R.id.tv_price_2).setBackgroundResource(R.drawable.shape_price_select)
                            findViewById<Button>(R.id.tv_price_2).setTextColor(resources.getColor(R.color.color_C86868))
                            findViewById<Button>(R.id.tv_price_3).setBackgroundResource(R.drawable.shape_price_default)
                            findViewById<Button>(R.id.tv_price_3).setTextColor(resources.getColor(R.color.my_font_color))
                        }
                        realLowPriceInt >= 30000 && realHighPriceInt <= 50000 && realHighPriceInt >= realLowPriceInt -> {
                            /* 价格区间在30000-50000 */
                            findViewById<Button>(R.id.tv_price_1).setBackgroundResource(R.drawable.shape_price_default)
                            findViewById<Button>(R.id.tv_price_1).setTextColor(resources.getColor(R.color.my_font_color))
                            findViewById<Button>(R.id.tv_price_2).setBackgroundResource(R.drawable.shape_price_default)
                            findViewById<Button>(R.id.tv_price_2).setTextColor(resources.getColor(R.color.my_font_color))
                            findViewById<Button>(R.id.tv_price_3).setBackgroundResource(R.drawable.shape_price_select)
                            findViewById<Button>(R.id.tv_price_3).setTextColor(resources.getColor(R.color.color_C86868))
                        }
                        else -> {
                            /* 自定义价格区间 */
                            resetPriceButtons()
                        }
                    }
                    val map = HashMap<String, Any?>()
                    map["realHighPrice"] = realHighPriceInt
                    UMengEventUtils.sendEvent(this@SearchActivity, "", map)
                } else {
                    resetPriceButtons()
                }

            }
        })
        // Watchers are attached only after their callbacks are set, so the first edit already runs
        // the bracket logic.
        findViewById<EditText>(R.id.et_price_low).addTextChangedListener(lowWatcher)
        findViewById<EditText>(R.id.et_price_high).addTextChangedListener(highWatcher)
    }

    /**
     * The search-bean request goes out first, then the pager is set up, history is loaded,
     * adapters are built and listeners wired; the search-bean result touches only the banner, hint
     * and tag views.
     */
    override fun initData() {
        super.initData()
        presenter.loadSearchBean(requestSearchBean)

        setupPager()

        // History is a single comma-joined string, split here to match the join in onDestroy; the
        // history title is shown only when something was stored.
        val userSearchHistory = BaseManager.userSearchHistory
        if (!TextUtils.isEmpty(userSearchHistory)) {
            // TextUtils.isEmpty treats null as empty, so this branch only runs with a non-empty
            // string.
            val split = userSearchHistory!!.split(",")
            historyList.addAll(split)
            findViewById<LinearLayout>(R.id.search_history_title).visibility = View.VISIBLE
        } else {
            historyList.clear()
            findViewById<LinearLayout>(R.id.search_history_title).visibility = View.GONE
        }
        /*历史记录*/
        historyAdapter = SearchHistoryAdapter(this, historyList)
        // The history list is a plain vertical list; its adapter was given historyList directly.
        findViewById<RecyclerView>(R.id.search_history).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.search_history).adapter = historyAdapter
        /*搜索列表*/
        tipsAdapter = SearchTipsAdapter(this, tipsList)
        findViewById<RecyclerView>(R.id.search_list_data).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.search_list_data).adapter = tipsAdapter
        /*搜索列表项 点击*/
        tipsAdapter.setOnItemClickListener(object : CommonRecyclerAdapter.OnItemClickListener {
            // Runs the tapped suggestion as a search; tabIndex is left unchanged, so results open
            // on the tab selected by the last action that set it.
            override fun onItemClick(position: Int, view: View) {
                BuryPointUtils.trackClick(this@SearchActivity, "", "9058", tipsList[position], "", "" , findViewById<ClearEditText>(R.id.search_bar).text.toString())
                // 添加自定义事件
                val metrics = HashMap<String, Any>()
                //传入对应的key，进行统计排序
                metrics["action"] = ""
                metrics["search_content"] = findViewById<ClearEditText>(R.id.search_bar).text.toString()
                metrics["search_history"] = tipsList[position]
                //自定义事件埋点统计
                UMengEventUtils.sendEvent(this@SearchActivity, "", metrics)

                applySearchKeyword(tipsList[position])
            }
        })


        historyAdapter.setOnItemClickListener(object : CommonRecyclerAdapter.OnItemClickListener {
            // One listener serves both the row text and its delete icon; view.id tells them apart.
            override fun onItemClick(position: Int, view: View) {
                when (view.id) {
                    R.id.search_data_title -> {
                        // 添加自定义事件
                        val metrics = HashMap<String, Any>()
                        //传入对应的key，进行统计排序
                        metrics["action"] = ""

                        metrics["search_history"] = historyList[position]
                        //自定义事件埋点统计
                        BuryPointUtils.trackClick(this@SearchActivity, "", "9058", historyList[position], "", "")
                        UMengEventUtils.sendEvent(this@SearchActivity, "", metrics)
                        applySearchKeyword(historyList[position])
                    }
                    // Removes the entry from historyList, then refills the adapter from it; when
                    // the last entry goes, the history title and list are hidden.
                    R.id.search_data_del -> {
                        BuryPointUtils.trackClick(this@SearchActivity, "", "9062")
                        //自定义事件埋点统计
                        UMengEventUtils.sendEvent(this@SearchActivity, "")
                        historyList.removeAt(position)
                        if (historyList.isEmpty()) {
                            historyAdapter.getData()?.clear()
                            historyAdapter.notifyDataSetChanged()

                            findViewById<LinearLayout>(R.id.search_history_title).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.search_history).visibility = View.GONE
                        } else {
                            historyAdapter.getData()?.clear()
                            historyAdapter.getData()?.addAll(historyList)
                            historyAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        })


        // Same path as the IME search action.
        findViewById<TextView>(R.id.search_text).setOnClickListener {
            submitSearch()
        }

        // Goes back from results to the suggestion panel with the current keyword in the field and
        // the cursor at its end; tabIndex is set to TAB_ALL so the next search selects the first
        // tab. Results and filters are left as they are.
        findViewById<ImageView>(R.id.search_data_back).setOnClickListener {
            KeyboardUtils.showKeyboard(findViewById<ClearEditText>(R.id.search_bar))
            findViewById<ClearEditText>(R.id.search_bar).requestFocus()
            tabIndex = TAB_ALL
            findViewById<ClearEditText>(R.id.search_bar).setText(keyword, TextView.BufferType.EDITABLE)
            findViewById<ClearEditText>(R.id.search_bar).setSelection(keyword.length)
            findViewById<LinearLayout>(R.id.search_ll_user_content).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.search_ll_content).visibility = View.GONE
        }

        // Like search_data_back but keeps tabIndex, so the next search reopens the same tab;
        // tracking is sent only when tab 1 or 2 is selected.
        findViewById<TextView>(R.id.search_data_bar).setOnClickListener {
            if (findViewById<TabLayout>(R.id.tab_list_classify).selectedTabPosition == 1) {
                BuryPointUtils.trackClick(this@SearchActivity, "", "9060", "", "goods", "" , typeSearch)
            } else if (findViewById<TabLayout>(R.id.tab_list_classify).selectedTabPosition == 2) {
                BuryPointUtils.trackClick(this@SearchActivity, "", "9060", "", "shop", "" , typeSearch)
            }

            KeyboardUtils.showKeyboard(findViewById<ClearEditText>(R.id.search_bar))
            findViewById<ClearEditText>(R.id.search_bar).requestFocus()
            findViewById<ClearEditText>(R.id.search_bar).setText(keyword, TextView.BufferType.EDITABLE)
            findViewById<ClearEditText>(R.id.search_bar).setSelection(keyword.length)
            findViewById<LinearLayout>(R.id.search_ll_user_content).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.search_ll_content).visibility = View.GONE
        }

        // Routes these ids to onClickEvent.
        initOnClickListener(R.id.tv_order, R.id.tv_classify, R.id.tv_shaixuan, R.id.tv_mall_more, R.id.tv_reset, R.id.tv_close, R.id.tv_price_1, R.id.tv_price_2, R.id.tv_price_3)



        // An empty field shows history and hot words and hides the tips list; any text hides the
        // banner and requests tips for it. applySearchKeyword sets the field text too, so it also
        // fires a tips request.
        findViewById<ClearEditText>(R.id.search_bar).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (TextUtils.isEmpty(s.toString())) {
                    findViewById<ScrollView>(R.id.search_data).visibility = View.VISIBLE
                    findViewById<MultipleStatusLayout>(R.id.search_list_data_content).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.search_ll_user_content).visibility = View.VISIBLE
                    findViewById<TextBanner>(R.id.customTextBanner).visibility = View.VISIBLE
                } else {
                    findViewById<TextBanner>(R.id.customTextBanner).visibility = View.GONE
                    presenter.loadSearchTips(requestTips, s.toString(), false)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Asks for confirmation; only the right button clears historyList, the adapter data and
        // the history views, and the left listener is empty.
        findViewById<ImageView>(R.id.search_history_clear).setOnClickListener {
            BuryPointUtils.trackClick(this@SearchActivity, "", "9061")
            //自定义事件埋点统计
            UMengEventUtils.sendEvent(this@SearchActivity, "")
            CommonDialog.Builder(this@SearchActivity)
                    .withTitle("")
                    .withRightButtonText("")
                    .withRightClickListener(object : CommonDialog.OnClickListener {
                        override fun onClick(v: View) {
                            historyList.clear()
                            historyAdapter.getData()?.clear()
                            historyAdapter.notifyDataSetChanged()

                            findViewById<LinearLayout>(R.id.search_history_title).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.search_history).visibility = View.GONE
                        }
                    })
                    .withLeftButtonText("")
                    .withLeftClickListener(object : CommonDialog.OnClickListener {
                        override fun onClick(v: View) {
                        }
                    })
                    .show()
        }

        // Opens the classify screen and finishes this one, so going back from there does not
        // return here.
        findViewById<ImageView>(R.id.search_open_classify).setOnClickListener {
            if (findViewById<TabLayout>(R.id.tab_list_classify).selectedTabPosition == 1) {
                BuryPointUtils.trackClick(this@SearchActivity, "", "9059", "", "goods", "" , typeSearch)
            } else if (findViewById<TabLayout>(R.id.tab_list_classify).selectedTabPosition == 2) {
                BuryPointUtils.trackClick(this@SearchActivity, "", "9059", "", "shop", "" , typeSearch)
            }

            startActivity(Intent(this, ClassifyActivity::class.java))
            finish()
        }

    }


    /**
     * 提交搜索关键字，如果没给文字框存到，则使用接口首次加载时提供的暖场词句，如果没提供，则使用页面提供的
     */
    private fun submitSearch() {
        // Text in the field always wins. With no hot words, a blank field uses the bean's
        // searchWord if non-blank, else defaultKeyword. With hot words, a blank field takes the
        // banner's current position modulo the list size: 4 words at position 9 gives index 1.
        var searchKeyword: String

        if (searchHotList.size == 0) {
            if (VerifyUtils.isBlank(findViewById<ClearEditText>(R.id.search_bar).text.toString())) {
                searchKeyword =
                    if (!VerifyUtils.isBlank(searchBean?.searchWord)) searchBean?.searchWord!! else defaultKeyword
            } else {
                searchKeyword = findViewById<ClearEditText>(R.id.search_bar).text.toString()
            }
        } else {
            if (VerifyUtils.isBlank(findViewById<ClearEditText>(R.id.search_bar).text.toString())) {
                searchKeyword =
                    searchHotList[findViewById<TextBanner>(R.id.customTextBanner).getmCurrentPosition() % searchHotList.size]
            } else {
                searchKeyword = findViewById<ClearEditText>(R.id.search_bar).text.toString()
            }
        }

        // The search runs before the tracking, and the tracked value is the resolved keyword, not
        // the raw field text.
        applySearchKeyword(searchKeyword)
        BuryPointUtils.trackClick(this, "", "9058", searchKeyword, "", "" , searchKeyword)

        // 添加自定义事件
        val metrics = HashMap<String, Any>()
        //传入对应的key，进行统计排序
        metrics["action"] = ""
        metrics["search_content"] = searchKeyword
        //自定义事件埋点统计
        UMengEventUtils.sendEvent(this, "", metrics)
    }

    /**
     * 应用搜索关键字，并清空其它筛选条件
     */
    private fun applySearchKeyword(newKeyword: String) {
        // A blank keyword is replaced with defaultKeyword for display and for the fragment
        // requests.
        if (VerifyUtils.isBlank(newKeyword)) {
            keyword = defaultKeyword
        } else {
            keyword = newKeyword
        }
        hideClassifyPanels()
        clearSearchFocus()
        findViewById<TextView>(R.id.search_data_bar).text = keyword
        findViewById<ClearEditText>(R.id.search_bar).setText(keyword, TextView.BufferType.EDITABLE)
        // Selecting a tab that is not current also moves the pager, whose onPageSelected handler
        // requests filters and reloads that page.
        findViewById<TabLayout>(R.id.tab_list_classify).getTabAt(tabIndex)?.select()
        // Dropping the cached filter options makes onPageSelected ask for fresh ones for the new
        // keyword the next time each tab is shown.
        goodsFilter = null
        shopFilter = null
        allFilter = null
        addSearchHistory(newKeyword)
        clearSearchFocus()
        /* 重置筛选条件 */
        resetAndLoad(tabIndex)
        // requestFilterList keys the request on the pager's currentItem, not on tabIndex.
        requestFilterList()
        // Switches from the suggestion panel to the results panel.
        findViewById<LinearLayout>(R.id.search_ll_user_content).visibility = View.GONE
        findViewById<LinearLayout>(R.id.search_ll_content).visibility = View.VISIBLE
    }

    /**
     * 设置分页监听、tab切换、碎片初始化及tab样式
     */
    private fun setupPager() {
        // On a page change the cached filter options for that page are applied, or requested if
        // absent. pageIndex is updated before resetAndLoad because applySelectedIndex reads it.
        findViewById<NoScrollViewPager>(R.id.vp_list_classify).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                when {
                    position == 1 -> if (goodsFilter == null) requestFilterList() else applyFilterBean(goodsFilter!!)
                    position == 2 -> if (shopFilter == null) requestFilterList() else applyFilterBean(shopFilter!!)
                    position == 0 -> if(allFilter == null) requestFilterList() else applyFilterBean(allFilter!!)
                }
                pageIndex = position
                hideClassifyPanels()
                resetAndLoad(position)

            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        val mainFragmentAdapter = MainFragmentAdapter(supportFragmentManager, fragments)
        // A limit of 3 keeps all three fragments alive, which this activity needs because it calls
        // their requestGoods and writes their fields directly.
        findViewById<NoScrollViewPager>(R.id.vp_list_classify).offscreenPageLimit = 3
        findViewById<NoScrollViewPager>(R.id.vp_list_classify).adapter = mainFragmentAdapter
        // setupWithViewPager builds one tab per fragment; each is then given a custom view, so
        // pageTitles needs an entry for every tab index.
        findViewById<TabLayout>(R.id.tab_list_classify).setupWithViewPager(findViewById(R.id.vp_list_classify))
        /* 改变tab样式 */
        for (i in 0 until findViewById<TabLayout>(R.id.tab_list_classify).tabCount) {
            val tab = findViewById<TabLayout>(R.id.tab_list_classify).getTabAt(i)
            tab!!.customView = createTabView(i)
        }
        // Only the underline background changes on select and unselect; reselecting does nothing.
        findViewById<TabLayout>(R.id.tab_list_classify).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                animateTab(tab!!, true, 0.9f, 1.0f)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                animateTab(tab!!, false, 1.0f, 0.9f)
            }

            override fun onTabReselected(p0: TabLayout.Tab?) {}

        })
    }

    /**
     * 当tab选中状态变化时触发
     */
    private fun animateTab(tab: TabLayout.Tab, selected: Boolean, vararg scales: Float) {
        // customView is set for every tab in setupPager, which the !! relies on; only the text
        // background changes here.
        val tabView = tab.customView!!
        val tabText = tabView.findViewById<TextView>(R.id.tv_tab_text)
        setTabBackground(tabText, selected)
    }

    /**
     * Inflated without a parent; tab 0 gets the selected background here because the tab-selected
     * listener is attached after the tabs exist and does not run for the initial selection.
     */
    fun createTabView(position: Int): View? {
        val tabView = LayoutInflater.from(this).inflate(R.layout.item_tab, null)
        val tabText = tabView.findViewById<TextView>(R.id.tv_tab_text)
        tabText.text = pageTitles[position]
        if (position == 0) {
            // 默认选中第一个Tab，设置其选中背景
            setTabBackground(tabText, true)
        }
        return tabView
    }

    /**
     * Selected tabs get the underline drawable, others a plain white background.
     */
    private fun setTabBackground(textView: TextView, selected: Boolean) {
        if (selected) {
            textView.setBackgroundResource(R.drawable.bg_bottom_yellow_line)
        } else {
            textView.setBackgroundResource(R.color.white)
        }
    }

    /**
     * 隐藏所有筛选面板
     */
    private fun hideClassifyPanels() {
        // Hides the order and classify dropdowns and their shared shadow; views already gone are
        // left untouched.
        if (findViewById<RecyclerView>(R.id.rv_classify).visibility == View.VISIBLE) {
            findViewById<RecyclerView>(R.id.rv_classify).visibility = View.GONE
        }
        if (findViewById<RecyclerView>(R.id.rv_order).visibility == View.VISIBLE) {
            findViewById<RecyclerView>(R.id.rv_order).visibility = View.GONE
        }
        if (findViewById<View>(R.id.view_shadow).visibility == View.VISIBLE) {
            findViewById<View>(R.id.view_shadow).visibility = View.GONE
        }
    }

    /**
     * 添加搜索历史
     */
    private fun addSearchHistory(newKeyword: String) {
        // An existing keyword is moved to the front and the size stays the same. A new one is
        // inserted at the front and the oldest dropped past ten: with ten entries, adding "x"
        // makes eleven and the last is removed.
        if (historyList.contains(newKeyword)) {
            historyList.remove(newKeyword)
            historyList.add(0, newKeyword)
            historyAdapter.getData()?.clear()
            historyAdapter.getData()?.addAll(historyList)
            historyAdapter.notifyDataSetChanged()
            return
        }
        historyList.add(0, newKeyword)
        if (historyList.size > 10) {
            historyList.removeAt(historyList.size - 1)
        }
        historyAdapter.getData()?.clear()
        historyAdapter.getData()?.addAll(historyList)
        historyAdapter.notifyDataSetChanged()
        if (historyList.isEmpty()) {
            findViewById<LinearLayout>(R.id.search_history_title).visibility = View.GONE
            findViewById<RecyclerView>(R.id.search_history).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.search_history_title).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.search_history).visibility = View.VISIBLE
        }
    }


    /**
     * Saves history as a comma-joined string, or null when empty so initData hides the history
     * section next time. Empty entries are skipped and each one raises skipped, which moves the
     * last-comma cutoff: ["a","","b"] gives "a," then skipped 2, and index 2 is not below 3-2, so
     * the result is "a,b".
     */
    override fun onDestroy() {
        super.onDestroy()
        if (historyList.isEmpty()) {
            BaseManager.userSearchHistory = null
        } else {
            val s = StringBuilder()
            var skipped = 1
            historyList.forEachIndexed { index, history ->
                if (!TextUtils.isEmpty(history)) {
                    s.append(history)
                    if (index < historyList.size - skipped) {
                        s.append(",")
                    }
                } else {
                    ++skipped
                }
            }
            BaseManager.userSearchHistory = s.toString()
        }
    }

    /**
     * 重置列表筛选条件
     *
     * @param tabIndex 选定的TAB标签页
     */
    private fun resetAndLoad(tabIndex: Int) {
        // Resets the dropdown labels and selections, then the filters with sort reset to 1, then
        // sets storeType on the current page. Page 1 for the given tab is loaded 200 ms later;
        // this parameter shadows the tabIndex field.
        findViewById<TextView>(R.id.tv_order).text = ""
        if (filterMode != TYPE_ALL) {
            findViewById<TextView>(R.id.tv_classify).text = ""
        } else {
            findViewById<TextView>(R.id.tv_classify).text = ""
        }
        // Only the first order entry stays selected, matching sortType 1 set by
        // resetFilterState(false) below.
        if (orderBeans.isNotEmpty()) {
            for (i in orderBeans.indices) {
                orderBeans[i].isSelect = i == 0
            }
        }
        // Classification rows are all unselected, matching the storeType reset done by
        // applySelectedIndex.
        if (classifyBeans.size > 0) {
            for (i in classifyBeans.indices) {
                classifyBeans[i].isSelect = false
            }
        }
        orderAdapter?.notifyDataSetChanged()
        selectClassifyAdapter?.notifyDataSetChanged()

        // 重置筛选条件
        resetFilterState(false)
        // Applies to pageIndex, not to the tabIndex argument, so with both different only the
        // current page's storeType is set.
        applySelectedIndex()

        // 延迟加载数据
        findViewById<NoScrollViewPager>(R.id.vp_list_classify).postDelayed({
            // Tab values other than 0, 1 and 2 start no request.
            when (tabIndex) {
                TAB_ALL -> {
                    allGoodsFragment.pageNum = 1
                    allGoodsFragment.requestGoods(
                            allGoodsFragment.categoryId,
                            sortType,
                            allGoodsFragment.pageNum,
                            allGoodsFragment.pageSize,
                            allGoodsFragment.storeType,
                            allGoodsFragment.sceneLabelIds,
                            allGoodsFragment.styleLabelIds,
                            1,
                            keyword
                    )
                }
                TAB_GOODS -> {
                    goodsFragment.pageNum = 1
                    goodsFragment.requestGoods(
                            goodsFragment.categoryId,
                            sortType,
                            goodsFragment.pageNum,
                            goodsFragment.pageSize,
                            goodsFragment.storeType,
                            goodsFragment.sceneLabelIds,
                            goodsFragment.styleLabelIds,
                            1,
                            keyword
                    )
                }
                TAB_SHOP -> {
                    shopFragment.pageNum = 1
                    shopFragment.requestGoods(
                            shopFragment.categoryId,
                            sortType,
                            shopFragment.pageNum,
                            shopFragment.pageSize,
                            shopFragment.storeType,
                            shopFragment.sceneLabelIds,
                            shopFragment.styleLabelIds,
                            1,
                            keyword
                    )
                }
            }
        }, 200)
    }



    /**
     * 重置筛选状态
     *
     * @param keepSort 是否保留排序
     */
    private fun resetFilterState(keepSort: Boolean) {
        // Clears the filter button highlight and mall selections, then re-marks style and scene
        // rows against selectedStyleId and selectedSceneId; with both at 0 as in this class, only
        // labels whose id is 0 stay marked.
        setFilterButtonState(false)
        if (mallList.size > 0) {
            for (i in mallList.indices) {
                mallList[i].isSelect = false
            }
        }
        // 更新风格列表
        if (styleAdapter != null) {
            markStyleSelection(styleLabels)
            styleAdapter?.notifyDataSetChanged()
        }
        // 更新场景列表
        if (sceneAdapter != null) {
            markSceneSelection(sceneLabels)
            sceneAdapter?.notifyDataSetChanged()
        }
        mallAdapter?.notifyDataSetChanged()

        // 重置排序类型
        if (!keepSort) {
            // The reset button passes true, so the chosen sort survives; tab changes and new
            // keywords reset it to 1.
            sortType = 1
        }
        // 重置所有Fragment的筛选条件
        goodsFragment.categoryId = 0
        // Category, page and price range are cleared on all three fragments, not only the current
        // one; storeType is left to applySelectedIndex.
        goodsFragment.pageNum = 1
        goodsFragment.origin = ""

        shopFragment.categoryId = 0
        shopFragment.pageNum = 1
        shopFragment.origin = ""

        allGoodsFragment.categoryId = 0
        allGoodsFragment.pageNum = 1
        allGoodsFragment.sourceTag = ""

        // 重置价格筛选
        findViewById<EditText>(R.id.et_price_low).setText(Editable.Factory.getInstance().newEditable(""))
        // Clearing the fields fires the price watchers, which take the blank branch;
        // resetPriceButtons below gives the same result directly.
        findViewById<EditText>(R.id.et_price_high).setText(Editable.Factory.getInstance().newEditable(""))
        resetPriceButtons()

        // 清空所有列表
        goodsFragment.sceneLabelIds.clear()
        // Label selections are cleared on every fragment, so switching tabs after a reset starts
        // with no labels anywhere.
        shopFragment.sceneLabelIds.clear()
        allGoodsFragment.sceneLabelIds.clear()
        goodsFragment.styleLabelIds.clear()
        shopFragment.styleLabelIds.clear()
        allGoodsFragment.styleLabelIds.clear()
    }

    /**
     * 更新风格选中状态
     *
     * @param dataList 风格数据列表
     */
    private fun markStyleSelection(dataList: List<StyleLabelBean>) {
        // Exactly the labels whose id equals selectedStyleId are marked; all others are unmarked.
        if (dataList.isNotEmpty()) {
            for (i in dataList.indices) {
                dataList[i].isSelect = dataList[i].id == selectedStyleId
            }
        }
    }

    /**
     * 更新场景选中状态
     *
     * @param dataList 场景数据列表
     */
    private fun markSceneSelection(dataList: List<StyleLabelBean>) {
        // Exactly the labels whose id equals selectedSceneId are marked.
        if (dataList.isNotEmpty()) {
            for (i in dataList.indices) {
                dataList[i].isSelect = dataList[i].id == selectedSceneId
            }
        }
    }

    /**
     * With selectedIndex at -1 the current page's storeType is reset to 0; otherwise it takes
     * selectedIndex. Only the page at pageIndex is touched.
     */
    private fun applySelectedIndex() {
        if (selectedIndex != -1) {
            if (pageIndex == TAB_GOODS) goodsFragment.storeType = selectedIndex else if (pageIndex == TAB_SHOP) shopFragment.storeType = selectedIndex else if (pageIndex == TAB_ALL) allGoodsFragment.storeType = selectedIndex
        } else {
            if (pageIndex == TAB_GOODS) goodsFragment.storeType = 0 else if (pageIndex == TAB_SHOP) shopFragment.storeType = 0 else if (pageIndex == TAB_ALL) allGoodsFragment.storeType = 0
        }
    }

    /**
     * 选中指定价格按钮
     *
     * @param position 价格范围索引
     */
    private fun selectPriceButton(position: Int) {
        // Resets all three buttons first, so exactly one is highlighted; positions other than 0 to
        // 2 leave all at default.
        resetPriceButtons()
        when (position) {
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
     * 重置所有价格按钮的样式和状态
     */
    private fun resetPriceButtons() {
        findViewById<Button>(R.id.tv_price_1).setBackgroundResource(R.drawable.shape_price_default)
        findViewById<Button>(R.id.tv_price_2).setBackgroundResource(R.drawable.shape_price_default)
        findViewById<Button>(R.id.tv_price_3).setBackgroundResource(R.drawable.shape_price_default)
        findViewById<Button>(R.id.tv_price_1).setTextColor(resources.getColor(R.color.my_font_color))
        findViewById<Button>(R.id.tv_price_2).setTextColor(resources.getColor(R.color.my_font_color))
        findViewById<Button>(R.id.tv_price_3).setTextColor(resources.getColor(R.color.my_font_color))
    }

    /**
     * 根据各页面筛选状态更新“筛选”按钮高亮
     */
    private fun updateFilterHighlight() {
        // The button is active when the current page has any scene label, style label or a
        // non-zero categoryId; storeType and price are not considered. The page comes from the
        // pager's currentItem.
        if (findViewById<NoScrollViewPager>(R.id.vp_list_classify).currentItem == TAB_GOODS) {
            setFilterButtonState(!(goodsFragment.sceneLabelIds.size <= 0 && goodsFragment.styleLabelIds.size <= 0 && goodsFragment.categoryId == 0))
        } else if (findViewById<NoScrollViewPager>(R.id.vp_list_classify).currentItem == TAB_SHOP) {
            setFilterButtonState(!(shopFragment.sceneLabelIds.size <= 0 && shopFragment.styleLabelIds.size <= 0 && shopFragment.categoryId == 0))
        } else {
            setFilterButtonState(!(allGoodsFragment.sceneLabelIds.size <= 0 && allGoodsFragment.styleLabelIds.size <= 0 && allGoodsFragment.categoryId == 0))
        }
    }

    /**
     * 设置“筛选”按钮的激活状态和文字颜色
     *
     * @param isActive 是否处于筛选激活状态
     */
    private fun setFilterButtonState(isActive: Boolean) {
        // Active state uses the highlight text colour and the red icon; inactive uses the normal
        // colour and icon.
        if (!isActive) {
            findViewById<TextView>(R.id.tv_shaixuan).setTextColor(resources.getColor(R.color.my_font_color))
            findViewById<TextView>(R.id.tv_shaixuan).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_shaixuan, 0)
        } else {
            findViewById<TextView>(R.id.tv_shaixuan).setTextColor(resources.getColor(R.color.color_C86868))
            findViewById<TextView>(R.id.tv_shaixuan).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_shaixuan_red, 0)
        }
    }

    /**
     * 显示排序面板，并初始化其 RecyclerView 和 监听器
     */
    private fun showOrderPanel() {
        /* 显示列表 */
        toggleOrderList()
        // Visibility is toggled first so the shadow follows the new state. The adapter is rebuilt
        // over orderBeans on every open, so selection flags carry across openings, and the click
        // listener is set again each time.
        updateOrderShadow()
        val layoutManager = LinearLayoutManager(this)/* 用来展示排序列表 */
        findViewById<RecyclerView>(R.id.rv_order).layoutManager = layoutManager
        orderAdapter = OrderAdapter(this, orderBeans)
        findViewById<RecyclerView>(R.id.rv_order).adapter = orderAdapter
        findViewById<RecyclerView>(R.id.rv_order).isFocusable = true
        orderAdapter?.setOnItemClickListener(object : OrderAdapter.OnItemClick {
            override fun onOrderClick(position: Int, orderName: String) {
                onOrderSelected(position, orderName)
            }
        })
    }

    /**
     * 处理排序项被选中时的逻辑：更新 UI、更新点击状态、上传埋点并触发数据加载
     */
    private fun onOrderSelected(position: Int, orderName: String) {
        // Updates the label and makes the tapped row the only selected one; the name decides
        // sortType, and tracking is sent only on the goods and shop tabs.
        findViewById<TextView>(R.id.tv_order).text = TextHandleUtils.abbreviateShort(orderName)

        for (i in orderBeans.indices) {
            orderBeans[i].isSelect = i == position
        }
        orderAdapter?.notifyDataSetChanged()

        if (orderName == "") {
            sortType = 1
            when (pageIndex) {
                TAB_GOODS, TAB_SHOP -> {

                    BuryPointUtils.trackClick(this, "APP列表/智能排序", "8820", "1", "" , "" , typeSearch)
                    // 添加自定义事件
                    val metrics = HashMap<String, Any>()
                    //传入对应的key，进行统计排序
                    metrics["action_id"] = ""
                    metrics["action"] = ""
                    metrics["typeSearch"] = typeSearch
                    //自定义事件埋点统计
                    UMengEventUtils.sendEvent(this, "", metrics)
                }
            }
        } else if (orderName == "") {
            sortType = 2
            when (pageIndex) {
                TAB_GOODS, TAB_SHOP -> {

                    BuryPointUtils.trackClick(this, "APP列表/智能排序", "8820", "2", "" , "" , typeSearch)
                    // 添加自定义事件
                    val metrics = HashMap<String, Any>()
                    //传入对应的key，进行统计排序
                    metrics["action_id"] = ""
                    metrics["action"] = ""
                    metrics["typeSearch"] = typeSearch
                    //自定义事件埋点统计
                    UMengEventUtils.sendEvent(this, "", metrics)
                }
            }
        }

        // Reloads page 1 after sortType is set so the request carries the new sort, then closes
        // the dropdowns.
        loadCurrentPageGoods()
        hideClassifyPanels()
    }

    /**
     * 请求筛选列表数据
     */
    private fun requestFilterList() {
        // Maps the pager page to the request's searchType: all to 3, goods to 2, shop to 1. The
        // result is cached under whatever page is current when it arrives.
        val type = when (findViewById<NoScrollViewPager>(R.id.vp_list_classify).currentItem) {
            TAB_ALL -> 3
            TAB_GOODS -> 2
            TAB_SHOP -> 1
            else -> 3
        }
        // The request carries the current location and keyword, so the options follow the latest
        // search.
        val paramsBuilder = ParamsBuilder.create()
                .addNumber("lat", CommonUtils.getLatitude())
                .addNumber("lon", CommonUtils.getLongitude())
                .addString("key", keyword)
                .addNumber("searchType", type)
        val params = paramsBuilder.toJsonObject()
        presenter.loadFilterList(requestFilter, params,true)
    }

    /**
     * 切换排序列表的显示或隐藏
     */
    private fun toggleOrderList() {
        // Flips the order list between visible and gone.
        if (findViewById<RecyclerView>(R.id.rv_order).visibility == View.VISIBLE) {
            findViewById<RecyclerView>(R.id.rv_order).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.rv_order).visibility = View.VISIBLE
        }
    }

    /**
     * 切换分类列表的显示或隐藏
     */
    private fun toggleClassifyList() {
        // Flips the classification list between visible and gone.
        if (findViewById<RecyclerView>(R.id.rv_classify).visibility == View.VISIBLE) {
            findViewById<RecyclerView>(R.id.rv_classify).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.rv_classify).visibility = View.VISIBLE
        }
    }

    /**
     * 更新排序面板的阴影显示状态
     */
    private fun updateOrderShadow() {
        // The shadow follows the order list, so this must run after toggleOrderList.
        if (findViewById<RecyclerView>(R.id.rv_order).visibility == View.VISIBLE) {
            findViewById<View>(R.id.view_shadow).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.view_shadow).visibility = View.GONE
        }
    }

    /**
     * 更新分类面板的阴影显示状态
     */
    private fun updateClassifyShadow() {
        // The shadow follows the classification list, so this must run after toggleClassifyList.
        if (findViewById<RecyclerView>(R.id.rv_classify).visibility == View.VISIBLE) {
            findViewById<View>(R.id.view_shadow).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.view_shadow).visibility = View.GONE
        }
    }

    /**
     * 显示分类面板并初始化分类列表
     */
    private fun showClassifyPanel() {
        /* 显示列表 */
        toggleClassifyList()
        updateClassifyShadow()
        // A three-column grid over classifyBeans, rebuilt on every open so it reflects the latest
        // filter result.
        val layoutManager = GridLayoutManager(this, 3)/* 用来展示筛选弹框里面的分类 */
        findViewById<RecyclerView>(R.id.rv_classify).layoutManager = layoutManager
        selectClassifyAdapter = SelectClassifyAdapter(this, classifyBeans)
        findViewById<RecyclerView>(R.id.rv_classify).adapter = selectClassifyAdapter
        findViewById<RecyclerView>(R.id.rv_classify).isFocusable = true
        selectClassifyAdapter?.setOnItemClickListener(object : SelectClassifyAdapter.OnItemClick {
            // Single choice with tap-again-to-clear: isCancel is set when the tapped id is already
            // selected, then the tapped row takes the opposite state and all others are cleared.
            // Example: A (id 7) selected, tap A clears it and resets the label; tap B (id 9)
            // selects B and clears A.
            override fun onClassifyClick(position: Int, id: Int, classifyName: String) {
                findViewById<TextView>(R.id.tv_classify).text = TextHandleUtils.abbreviateShort(classifyName)
                /* 判断是否是二次点击过一次的 */
                var isCancel = false
                for (i in selectClassifyAdapter?.getData()!!.indices) {
                    if (id == selectClassifyAdapter?.getData()!![i].id) {
                        if (selectClassifyAdapter?.getData()!![i].isSelect) {
                            isCancel = true
                        }
                    }
                }
                for (i in selectClassifyAdapter?.getData()!!.indices) {
                    if (i == position) {
                        /*二次点击过  就是重置*/
                        if (isCancel) {
                            selectClassifyAdapter?.getData()!![i].isSelect = false
                            if (filterMode == TYPE_ALL) {
                                findViewById<TextView>(R.id.tv_classify).text = ""
                            } else {
                                findViewById<TextView>(R.id.tv_classify).text = ""
                            }
                        } else {
                            selectClassifyAdapter?.getData()!![i].isSelect = true
                        }
                    } else {
                        selectClassifyAdapter?.getData()!![i].isSelect = false
                    }
                }
                selectClassifyAdapter?.notifyDataSetChanged()

                // Outside mode 3 the id becomes the current page's storeType, or 0 on cancel. In
                // mode 3 the rows include style labels and the id is toggled in styleLabelIds
                // instead.
                if (filterMode != TYPE_ALL) {
                    if (pageIndex == TAB_GOODS) {
                        if (isCancel) {
                            goodsFragment.storeType = 0
                        } else {
                            goodsFragment.storeType = id
                        }
                    } else if (pageIndex == TAB_SHOP) {
                        if (isCancel) {
                            shopFragment.storeType = 0
                        } else {
                            shopFragment.storeType = id
                        }
                    }else if (pageIndex == TAB_ALL) {
                        if (isCancel) {
                            allGoodsFragment.storeType = 0
                        } else {
                            allGoodsFragment.storeType = id
                        }
                    }
                    /* 记录筛选项 */
                    BuryPointUtils.trackClick(this@SearchActivity, "", "8829", "" + id, searchTypeName(), classifyName, typeSearch)
                    // 添加自定义事件
                    val metrics = HashMap<String, Any>()
                    //传入对应的key，进行统计排序
                    metrics["ids"] = id

                    metrics["action"] = searchTypeName()
                    metrics["typeSearch"] = typeSearch
                    //自定义事件埋点统计
                    UMengEventUtils.sendEvent(this@SearchActivity, "", metrics)
                } else {
                    if (pageIndex == TAB_GOODS) {
                        // Keeps at most one id: with [4], tapping 9 gives [9]; tapping 9 again
                        // gives [].
                        if (goodsFragment.styleLabelIds.contains(id)) {
                            /*点击过  就是取消*/
                            goodsFragment.styleLabelIds.remove(id)
                        } else {
                            /*没有选中过  防止一次选中多个*/
                            goodsFragment.styleLabelIds.clear()
                            goodsFragment.styleLabelIds.add(id)
                        }
                    } else if (pageIndex == TAB_SHOP) {
                        if (shopFragment.styleLabelIds.contains(id)) {
                            /*点击过  就是取消*/
                            shopFragment.styleLabelIds.remove(id)
                        } else {
                            /*没有选中过  防止一次选中多个*/
                            shopFragment.styleLabelIds.clear()
                            shopFragment.styleLabelIds.add(id)
                        }
                    } else if (pageIndex == TAB_ALL) {
                        if (allGoodsFragment.styleLabelIds.contains(id)) {
                            /*点击过  就是取消*/
                            allGoodsFragment.styleLabelIds.remove(id)
                        } else {
                            /*没有选中过  防止一次选中多个*/
                            allGoodsFragment.styleLabelIds.clear()
                            allGoodsFragment.styleLabelIds.add(id)
                        }
                    }
                    /* 记录筛选项 */
                    BuryPointUtils.trackClick(this@SearchActivity, "", "8823", "" + id, searchTypeName(), classifyName, typeSearch)
                    // 添加自定义事件
                    val metrics = HashMap<String, Any>()
                    //传入对应的key，进行统计排序
                    metrics["ids"] = id
                    metrics["action"] = "all"

                    metrics["classifyName"] = classifyName
                    metrics["typeSearch"] = typeSearch
                    //自定义事件埋点统计
                    UMengEventUtils.sendEvent(this@SearchActivity, "", metrics)
                }
                // Loads page 1 immediately with the new selection, then closes the dropdown and
                // shadow.
                loadCurrentPageGoods()
                hideClassifyPanels()
            }
        })
    }

    /**
     * 加载当前Tab页商品
     */
    private fun loadCurrentPageGoods() {
        /*碎片*/
        when (pageIndex) {
            // Loads page 1 of the page at pageIndex with that fragment's own filter fields plus
            // this activity's sortType and keyword; unlike resetAndLoad it runs at once.
            TAB_GOODS -> {
                /*正品库*/
                goodsFragment.pageNum = 1
                goodsFragment.requestGoods(
                    goodsFragment.categoryId,
                    sortType,
                    goodsFragment.pageNum,
                    goodsFragment.pageSize,
                    goodsFragment.storeType,
                    goodsFragment.sceneLabelIds,
                    goodsFragment.styleLabelIds,
                    1,
                    keyword
                )
            }
            TAB_SHOP -> {
                /*商家*/
                shopFragment.pageNum = 1
                shopFragment.requestGoods(
                    shopFragment.categoryId,
                    sortType,
                    shopFragment.pageNum,
                    shopFragment.pageSize,
                    shopFragment.storeType,
                    shopFragment.sceneLabelIds,
                    shopFragment.styleLabelIds,
                    1,
                    keyword
                )
            }
            TAB_ALL -> {
                allGoodsFragment.pageNum = 1
                allGoodsFragment.requestGoods(
                    allGoodsFragment.categoryId,
                    sortType,
                    allGoodsFragment.pageNum,
                    allGoodsFragment.pageSize,
                    allGoodsFragment.storeType,
                    allGoodsFragment.sceneLabelIds,
                    allGoodsFragment.styleLabelIds,
                    1,
                    keyword
                )
            }
        }
    }


    /**
     * 处理接口返回的结果，包括：搜索词、筛选参数、标签滚动等
     *
     * @param requestCode 请求码
     * @param data 返回的结果对象
     */
    @Suppress("UNCHECKED_CAST")
    override fun showResult(requestCode: Int, data: Any?) {
        // Hot words are appended from the shop list and then the goods list; the banner starts
        // only when there is at least one, otherwise the field hint shows searchWord or the
        // default tip.
        if (requestCode == requestSearchBean) {
           searchBean = data as SearchBean
            if (searchBean?.shopVOList != null) {
                for (item in searchBean?.shopVOList!!) {
                    searchHotList.add(item.searchWord)
                }
            }
            if (searchBean?.goodsVOList != null) {
                for (item in searchBean?.goodsVOList!!) {
                    searchHotList.add(item.searchWord)
                }
            }
             // The banner and submitSearch share searchHotList, so banner position and list index
             // line up.
             if (searchHotList.size != 0) {
                simpleTextBannerAdapter = SimpleTextBannerAdapter(this, R.layout.item_text_banner_simple, searchHotList)
                findViewById<TextBanner>(R.id.customTextBanner).setAdapter(simpleTextBannerAdapter)
                findViewById<TextBanner>(R.id.customTextBanner).startAutoScroll()
            } else {
                if (!VerifyUtils.isBlank(searchBean?.searchWord)) {
                    findViewById<ClearEditText>(R.id.search_bar).hint = searchBean?.searchWord!!
                } else {
                    findViewById<ClearEditText>(R.id.search_bar).hint = getString(R.string.search_default_tip)
                }
            }
            showSearchTags()
        } else if (requestCode == requestTips) {
            // An empty tip list shows the empty status and leaves tipsList as it was; a non-empty
            // list replaces tipsList and the adapter data together. Either way the tips panel
            // replaces the history area.
            findViewById<MultipleStatusLayout>(R.id.search_list_data_content).hideNotify()
            val mutableList = data as List<String>
            if (mutableList.isEmpty()) {
                findViewById<MultipleStatusLayout>(R.id.search_list_data_content).showCustom(R.mipmap.search_empty, "没有搜索结果")
            } else {
                tipsList.clear()
                tipsList.addAll(mutableList)
                // The highlight keyword is read from the field when the response arrives, which
                // can differ from the text that was requested.
                tipsAdapter.keyword = findViewById<ClearEditText>(R.id.search_bar).text.toString()
                tipsAdapter.getData()?.clear()
                tipsAdapter.getData()?.addAll(tipsList)
                tipsAdapter.notifyDataSetChanged()
            }
            findViewById<ScrollView>(R.id.search_data).visibility = View.GONE
            findViewById<MultipleStatusLayout>(R.id.search_list_data_content).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.search_ll_user_content).visibility = View.VISIBLE
        } else if (requestCode == requestFilter) {
            // Cached under the page current when the response arrives, then applied at once.
            val data = data as FilterBean
            if (findViewById<NoScrollViewPager>(R.id.vp_list_classify).currentItem == 1) {
                goodsFilter = data
            } else if (findViewById<NoScrollViewPager>(R.id.vp_list_classify).currentItem == 2) {
                shopFilter = data
            } else if (findViewById<NoScrollViewPager>(R.id.vp_list_classify).currentItem == 0) {
                allFilter = data
            }
            applyFilterBean(data)
        }
    }

    /**
     * Rebuilds classifyBeans from categories, and in mode 3 appends style labels to them as
     * OrderBean rows; otherwise style labels get their own grid. Null lists hide their section
     * title. Old mall rows are cleared, and a new mall adapter is made only for a non-empty list.
     */
    private fun applyFilterBean(data: FilterBean) {
        classifyBeans.clear()
        if (!data.categoryShowList.isNullOrEmpty()) {
            classifyBeans.addAll(data.categoryShowList!!)
        }
        if (data.styleLabelList != null) {
            // styleLabels holds the bean's own list, so selection flags written later are also
            // held in the cached FilterBean.
            styleLabels = data.styleLabelList as MutableList<StyleLabelBean>
            if (filterMode != TYPE_ALL) {
                markStyleSelection(styleLabels)
                styleAdapter = FilterAdapter(this, styleLabels)
                val layoutManager = GridLayoutManager(this, 3)/* 用来展示筛选弹框里面的风格 */
                findViewById<RecyclerView>(R.id.rv_style).layoutManager = layoutManager
                findViewById<RecyclerView>(R.id.rv_style).adapter = styleAdapter
            } else {
                for (i in styleLabels.indices) {
                    val orderBean = OrderBean(styleLabels[i].id, false, styleLabels[i].labelName, "0", 0)
                    classifyBeans.add(orderBean)
                }
            }
        } else {
            findViewById<TextView>(R.id.tv_style).visibility = View.GONE
        }
        if (data.sceneLabelList != null) {
            // Scene labels always get their own grid, in every filter mode.
            sceneLabels = data.sceneLabelList as MutableList<StyleLabelBean>
            markSceneSelection(sceneLabels)
            sceneAdapter = FilterAdapter(this, sceneLabels)
            val layoutManager = GridLayoutManager(this, 3)/* 用来展示筛选弹框里面的场景 */
            findViewById<RecyclerView>(R.id.rv_scene).layoutManager = layoutManager
            findViewById<RecyclerView>(R.id.rv_scene).adapter = sceneAdapter
        } else {
            findViewById<TextView>(R.id.tv_scene).visibility = View.GONE
        }
        // Runs even when the new result has no malls, so stale rows from a previous keyword or tab
        // do not stay.
        mallAdapter?.getData()?.clear()
        mallAdapter?.notifyDataSetChanged()

        if (data.mallVOList != null) {
            mallList = data.mallVOList as MutableList<MallBean>
            if (mallList.isNotEmpty()) {
                // visibleMalls is a view over the first min(5, size) malls: 3 malls give all 3, 8
                // give the first 5. It shares storage with mallList, so selection flags show in
                // both.
                visibleMalls = if (mallList.size < 5) {
                    mallList.subList(0, mallList.size)
                } else {
                    mallList.subList(0, 5)
                }
                mallAdapter = MallAdapter(this, visibleMalls)
                val layoutManager1 = LinearLayoutManager(this)/* 用来展示筛选弹框里面的商圈 */
                findViewById<RecyclerView>(R.id.rv_mall).layoutManager = layoutManager1
                findViewById<RecyclerView>(R.id.rv_mall).adapter = mallAdapter
            }
        }

        // Listeners are attached to the adapters that exist after this rebuild.
        setFilterItemListeners()
    }

    /**
     * 为风格、场景和商圈等筛选项设置点击事件监听器
     */
    private fun setFilterItemListeners() {
        // Toggles the clicked value in the current page's styleLabelIds, allowing several; nothing
        // reloads until the drawer is closed with tv_close.
        styleAdapter?.setOnItemClick(object : FilterAdapter.OnItemClick {
            override fun onLabelClick(position: Int, orderName: String) {
                if (pageIndex == TAB_GOODS) {
                    if (goodsFragment.styleLabelIds.contains(position)) {
                        /*点击过  就是取消*/
                        goodsFragment.styleLabelIds.remove(position)
                    } else {
                        goodsFragment.styleLabelIds.add(position)
                    }
                } else if (pageIndex == TAB_SHOP) {
                    if (shopFragment.styleLabelIds.contains(position)) {
                        /*点击过  就是取消*/
                        shopFragment.styleLabelIds.remove(position)
                    } else {
                        shopFragment.styleLabelIds.add(position)
                    }
                }else  if (pageIndex == TAB_ALL) {
                    if (allGoodsFragment.styleLabelIds.contains(position)) {
                        /*点击过  就是取消*/
                        allGoodsFragment.styleLabelIds.remove(position)
                    } else {
                        allGoodsFragment.styleLabelIds.add(position)
                    }
                }
                /* 记录筛选项 */
                BuryPointUtils.trackClick(this@SearchActivity, "", "8823", "" + position, searchTypeName(), orderName, typeSearch)
                // 添加自定义事件
                val metrics = HashMap<String, Any>()
                //传入对应的key，进行统计排序
                metrics["ids"] = position
                metrics["action"] = "all"
                metrics["orderName"] = orderName
                metrics["typeSearch"] = typeSearch
                //自定义事件埋点统计
                UMengEventUtils.sendEvent(this@SearchActivity, "", metrics)
            }
        })
        // Toggles the clicked value in the current page's sceneLabelIds, allowing several; applied
        // on tv_close.
        sceneAdapter?.setOnItemClick(object : FilterAdapter.OnItemClick {
            override fun onLabelClick(position: Int, orderName: String) {
                if (pageIndex == TAB_GOODS) {
                    if (goodsFragment.sceneLabelIds.contains(position)) {
                        /*点击过  就是取消*/
                        goodsFragment.sceneLabelIds.remove(position)
                    } else {
                        goodsFragment.sceneLabelIds.add(position)
                    }
                } else if (pageIndex == TAB_SHOP) {
                    if (shopFragment.sceneLabelIds.contains(position)) {
                        /*点击过  就是取消*/
                        shopFragment.sceneLabelIds.remove(position)
                    } else {
                        shopFragment.sceneLabelIds.add(position)
                    }
                }else if (pageIndex == TAB_ALL) {
                    if (allGoodsFragment.sceneLabelIds.contains(position)) {
                        /*点击过  就是取消*/
                        allGoodsFragment.sceneLabelIds.remove(position)
                    } else {
                        allGoodsFragment.sceneLabelIds.add(position)
                    }
                }
                /* 记录筛选项 */
                BuryPointUtils.trackClick(this@SearchActivity, "", "8822", "" + position, searchTypeName(), orderName, typeSearch)
                // 添加自定义事件
                val metrics = HashMap<String, Any>()
                //传入对应的key，进行统计排序
                metrics["ids"] = position

                metrics["action"] = searchTypeName()
                metrics["orderName"] = orderName
                metrics["typeSearch"] = typeSearch
                //自定义事件埋点统计
                UMengEventUtils.sendEvent(this@SearchActivity, "", metrics)
            }
        })
        // Sets categoryId on the current page first, then finds isCancel by name and updates flags
        // by index i. First tap on row 2 selects it and keeps categoryId; a second tap clears the
        // flag and resets categoryId to 0.
        mallAdapter?.setOnItemClick(object : MallAdapter.OnItemClick {
            override fun onMallClick(position: Int, orderName: String, i: Int) {
                if (pageIndex == TAB_GOODS) {
                    goodsFragment.categoryId = position
                } else if (pageIndex == TAB_SHOP) {
                    shopFragment.categoryId = position
                }else if (pageIndex == TAB_ALL) {
                    allGoodsFragment.categoryId = position
                }
                /* 判断是否是二次点击过一次的 */
                var isCancel = false
                for (i in mallList.indices) {
                    if (orderName == (mallList[i].mallName)) {
                        if (mallList[i].isSelect) {
                            isCancel = true
                        }
                    }
                }

                for (index in mallList.indices) {
                    if (index == i) {
                        /*二次点击过  就是重置*/
                        if (isCancel) {
                            // 商圈重置为 0
                            if (pageIndex == TAB_GOODS) {
                                goodsFragment.categoryId = 0
                            } else if (pageIndex == TAB_SHOP) {
                                shopFragment.categoryId = 0
                            }else if (pageIndex == TAB_ALL) {
                                allGoodsFragment.categoryId = 0
                            }
                            mallList[index].isSelect = false
                        } else {
                            mallList[index].isSelect = true
                        }
                    } else {
                        mallList[index].isSelect = false
                    }
                }
                mallAdapter?.notifyDataSetChanged()

                BuryPointUtils.trackClick(this@SearchActivity, "", "8824", "" + position, searchTypeName(), orderName, typeSearch)
                // 添加自定义事件
                val metrics = HashMap<String, Any>()
                //传入对应的key，进行统计排序
                metrics["mallCode"] = position

                metrics["action"] = searchTypeName()
                metrics["orderName"] = orderName
                metrics["typeSearch"] = typeSearch
                //自定义事件埋点统计
                UMengEventUtils.sendEvent(this@SearchActivity, "", metrics)
            }
        })
    }

    /**
     * Builds the shop and goods word tags; each section is hidden when its list is null or empty.
     * Tapping a tag searches on the first tab.
     */
    private fun showSearchTags() {
        if (searchBean != null) {
            if (searchBean?.shopVOList.isNullOrEmpty()) {
                findViewById<TagFlowLayout>(R.id.search_shop_flow).visibility = View.GONE
                findViewById<TextView>(R.id.search_shop_flow_name).visibility = View.GONE
            } else {
                findViewById<TagFlowLayout>(R.id.search_shop_flow).visibility = View.VISIBLE
                findViewById<TextView>(R.id.search_shop_flow_name).visibility = View.VISIBLE
            }
            findViewById<TagFlowLayout>(R.id.search_shop_flow).setOnTagClickListener(object :
                TagFlowLayout.OnTagClickListener {
                override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                    // The tapped position indexes the same list the adapter below was built from.
                    val item = searchBean!!.shopVOList!![position].searchWord

                    BuryPointUtils.trackClick(this@SearchActivity, "", "9058", item, "", "")
                    // 添加自定义事件
                    val metrics = HashMap<String, Any>()
                    //传入对应的key，进行统计排序
                    metrics["action"] = ""
                    metrics["search_content"] = item
                    //自定义事件埋点统计
                    UMengEventUtils.sendEvent(this@SearchActivity, "", metrics)

                    /* 切换tab */
                    tabIndex = TAB_ALL
                    applySearchKeyword(item)
                    // applySearchKeyword already added the word, so this call finds it and keeps
                    // it at the front with no duplicate.
                    addSearchHistory(item)
                    return true
                }
            })
            // The adapter needs shopVOList to be non-null; an empty list just yields no tags.
            findViewById<TagFlowLayout>(R.id.search_shop_flow).adapter = object : TagAdapter<SearchVoBean>(
                searchBean!!.shopVOList!!
            ) {
                override fun getView(parent: FlowLayout?, position: Int, t: SearchVoBean?): View {
                    val tv = layoutInflater.inflate(R.layout.item_search_data, parent as ViewGroup?, false)
                    val tvName = tv.findViewById<TextView>(R.id.item_tv_data)
                    tvName.text = (t?.searchWord)
                    /* 热门标签 */
                    if (t != null && t.wordType == 20) {
                        tv.findViewById<TextView>(R.id.item_tv_data).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_hot,
                            0,
                            0,
                            0)
                    } else {
                        tv.findViewById<TextView>(R.id.item_tv_data).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    }
                    return tv
                }
            }

            // Same visibility rule for the goods section; the adapter below also needs a non-null
            // list.
            if (searchBean!!.goodsVOList.isNullOrEmpty()) {
                findViewById<TagFlowLayout>(R.id.search_goods_flow).visibility = View.GONE
                findViewById<TextView>(R.id.search_goods_flow_name).visibility = View.GONE
            } else {
                findViewById<TagFlowLayout>(R.id.search_goods_flow).visibility = View.VISIBLE
                findViewById<TextView>(R.id.search_goods_flow_name).visibility = View.VISIBLE
            }
            findViewById<TagFlowLayout>(R.id.search_goods_flow).setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
                override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                    val item = searchBean!!.goodsVOList!![position].searchWord

                    BuryPointUtils.trackClick(this@SearchActivity, "", "9058", item, "", "")
                    // 添加自定义事件
                    val metrics = HashMap<String, Any>()
                    //传入对应的key，进行统计排序
                    metrics["action"] = ""
                    metrics["search_content"] = item
                    //自定义事件埋点统计
                    UMengEventUtils.sendEvent(this@SearchActivity, "", metrics)

                    /* 切换tab */
                    tabIndex = TAB_ALL
                    applySearchKeyword(item)
                    addSearchHistory(item)
                    return true
                }
            })
            // Tags use the same row layout and hot icon rule as the shop section.
            findViewById<TagFlowLayout>(R.id.search_goods_flow).adapter = object : TagAdapter<SearchVoBean>(searchBean!!.goodsVOList!!) {
                override fun getView(parent: FlowLayout?, position: Int, t: SearchVoBean?): View {
                    val tv = layoutInflater.inflate(R.layout.item_search_data, parent as ViewGroup?, false)
                    val tvName = tv.findViewById<TextView>(R.id.item_tv_data)
                    tvName.text = (t?.searchWord)

                    /* 热门标签 */
                    if (t != null && t.wordType == 20) {
                        tv.findViewById<TextView>(R.id.item_tv_data).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_hot,
                            0,
                            0,
                            0)
                    } else {
                        tv.findViewById<TextView>(R.id.item_tv_data).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    }
                    return tv
                }

            }

        }
    }

    /**
     * Every request code's failure is shown as a toast with the message.
     */
    override fun showError(requestCode: Int, msg: String?) {
        ToastUtil.showSuccessToast(msg, this)
    }

    /**
     * 清除搜索框焦点并隐藏软键盘
     */
    private fun clearSearchFocus() {
        // Used before most actions so the keyboard never stays over panels or results.
        findViewById<ClearEditText>(R.id.search_bar).clearFocus()
        KeyboardUtils.hideKeyboard(findViewById<ClearEditText>(R.id.search_bar))
    }

    /**
     * 触摸事件分发时检查是否点击外部区域，若点击外部则取消焦点
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only ACTION_DOWN is checked; KeyboardUtils decides whether the touch falls outside the
        // focused view. The event is always passed on.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            // 获得当前活动窗口的焦点视图
            val view = currentFocus
            if (KeyboardUtils.isShouldHideKeyboard(view, ev)) {
                // 清除EditText的焦点并隐藏虚拟键盘
                clearSearchFocus()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onResume() {
        super.onResume()
        // Tracks the page view with origin and records the start time that onPause uses for the
        // stay duration.
        BuryPointUtils.trackPvUv(this, "", "9056", "", "" , origin)
        when (intent.getIntExtra("type", 1)) {
            TYPE_GOODS -> {
                // 友盟统计
                UMengEventUtils.sendEvent(this, "")
            }
            TYPE_SHOP -> {
                // 友盟统计
                UMengEventUtils.sendEvent(this, "")
            }
            TYPE_ALL -> {
                UMengEventUtils.sendEvent(this, "")
            }
        }
        // 记录开始时间
        pageStartTime = System.currentTimeMillis()
    }

    override fun onPause() {
        super.onPause()

        // Milliseconds since the latest onResume, reported as stay time.
        val stime = System.currentTimeMillis() - pageStartTime
        BuryPointUtils.trackStayTime(this, "", "9057", stime.toString(), "", "", origin)
        when (intent.getIntExtra("type", 1)) {
            TYPE_GOODS -> {
                // 友盟统计
                UMengEventUtils.sendEvent(this, "")
            }
            TYPE_SHOP -> {
                // 友盟统计
                UMengEventUtils.sendEvent(this, "")
            }
            TYPE_ALL -> {
                UMengEventUtils.sendEvent(this, "")
            }
        }

    }

    /**
     * 根据当前页面下标返回搜索目标类型：all、goods 或 shop
     */
    private fun searchTypeName(): String {
        // Used as the action value in tracking; any page other than goods or shop reports "all".
        return when (pageIndex) {
            TAB_GOODS -> {
                "goods"
            }
            TAB_SHOP -> {
                "shop"
            }
            else -> {
                "all"
            }
        }
    }

    /**
     * The current page's storeType as text, for tracking.
     */
    private fun currentStoreTypeText(): String {
        return when (pageIndex) {
            TAB_GOODS -> {
                "" + goodsFragment.storeType
            }
            TAB_SHOP -> {
                "" + shopFragment.storeType
            }
            else -> {
                "" + allGoodsFragment.storeType
            }
        }
    }

    /**
     * Builds a request bean from the current page's filter fields and serializes it to JSON; for
     * goods and shop the JSON is tracked and sent as an analytics event.
     */
    private fun logGoodsRequest() {
        if (pageIndex == TAB_GOODS) {
            // Called from tv_close right after loadCurrentPageGoods, so pageNum here is 1.
            val bean = GoodsRequestBean(
                CommonUtils.getLatitude(),
                CommonUtils.getLongitude(),
                goodsFragment.categoryId,
                sortType,
                goodsFragment.pageNum,
                goodsFragment.pageSize,
                goodsFragment.sceneLabelIds,
                goodsFragment.storeType,
                goodsFragment.styleLabelIds,
                keyword,
                1,
                "",
                null,
                null
            )
            val json = GsonUtils.toJson(bean)
            BuryPointUtils.trackClick(this, "", "8825", json, "", "" , typeSearch)
            // 添加自定义事件
            val metrics = HashMap<String, Any>()
            //传入对应的key，进行统计排序
            metrics["bean"] = json
            metrics["action"] = ""
            metrics["typeSearch"] = typeSearch
            //自定义事件埋点统计
            UMengEventUtils.sendEvent(this, "", metrics)
        } else if (pageIndex == TAB_SHOP) {
            val bean = GoodsRequestBean(
                CommonUtils.getLatitude(),
                CommonUtils.getLongitude(),
                shopFragment.categoryId,
                sortType,
                shopFragment.pageNum,
                shopFragment.pageSize,
                shopFragment.sceneLabelIds,
                shopFragment.storeType,
                shopFragment.styleLabelIds,
                keyword,
                1,
                "",
                null,
                null
            )
            val json = GsonUtils.toJson(bean)
            BuryPointUtils.trackClick(this, "", "8825", json, "", "" , typeSearch)
            // 添加自定义事件
            val metrics = HashMap<String, Any>()
            //传入对应的key，进行统计排序
            metrics["bean"] = json
            metrics["action"] = ""
            metrics["typeSearch"] = typeSearch
            //自定义事件埋点统计
            UMengEventUtils.sendEvent(this, "", metrics)
        } else {
            val bean = GoodsRequestBean(
                CommonUtils.getLatitude(),
                CommonUtils.getLongitude(),
                allGoodsFragment.categoryId,
                sortType,
                allGoodsFragment.pageNum,
                allGoodsFragment.pageSize,
                allGoodsFragment.sceneLabelIds,
                allGoodsFragment.storeType,
                allGoodsFragment.styleLabelIds,
                keyword,
                1,
                "",
                null,
                null
            )
            GsonUtils.toJson(bean)
        }
    }

    /**
     * Banner scrolling runs only while the screen is visible; showResult also starts it once the
     * adapter is set.
     */
    override fun onStart() {
        super.onStart()
        findViewById<TextBanner>(R.id.customTextBanner).startAutoScroll()
    }

    override fun onStop() {
        super.onStop()
        // Stops the scrolling started in onStart or showResult.
        findViewById<TextBanner>(R.id.customTextBanner).stopAutoScroll()
    }

    /**
     * The layout must contain every view id looked up with findViewById here.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }


}
