/*
 * Shows a three-page product list (all, goods, shop) with a sort dropdown, a classify grid and a
 * right-hand filter drawer, and keeps each page's filter state inside that page's fragment.
 * initView reads the intent to choose a mode and seeds the entry id into all three fragments. It
 * then asks the presenter for header info (request code 5) and filter data (REQUEST_FILTER_DATA),
 * and both answers arrive in showResult, which rebuilds the label, classify and mall lists and
 * rebinds their click callbacks. Taps change only the current page's fragment fields or the shared
 * sortType, and reloadCurrentPage then requests page 1 again. Switching pages resets every filter,
 * restores the entry selection and reloads the filter data; most interactions also report events
 * through BuryPointUtils and UMengEventUtils.
 */
package com.ralbetra.shop.ui.classify

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.Editable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.ui.adapter.MainFragmentAdapter
import com.ralbetra.park.business.utils.MoneyTextWatcher
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.ParamsBuilder
import com.ralbetra.park.foundation.util.StatusBarUtil
import com.ralbetra.park.foundation.util.bar.UMengEventUtils
import com.ralbetra.park.publicview.utils.GsonUtils
import com.ralbetra.park.publicview.utils.VerifyUtils
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.FilterBean
import com.ralbetra.shop.data.bean.GoodsRequestBean
import com.ralbetra.shop.data.bean.InfoBean
import com.ralbetra.shop.data.bean.MallBean
import com.ralbetra.shop.data.bean.OrderBean
import com.ralbetra.shop.data.bean.StyleLabelBean
import com.ralbetra.shop.ui.adapter.FilterAdapter
import com.ralbetra.shop.ui.adapter.MallAdapter
import com.ralbetra.shop.ui.adapter.OrderAdapter
import com.ralbetra.shop.ui.adapter.SelectClassifyAdapter
import com.ralbetra.shop.ui.search.SearchActivity
import com.ralbetra.shop.util.CommonUtils
import com.ralbetra.shop.util.TextHandleUtils
import com.ralbetra.shop.view.gyroscope.GyroscopeTransFormation
import com.example.administrator.gyroscopeimagedemo.utils.GyroscopeObserver
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_list_classify.*

class ListClassifyActivity : BaseIMActivity<ClassifyPersenter>(), ViewPager.OnPageChangeListener,
    ClassifyContract.IClassifyView, TabLayout.OnTabSelectedListener {
    // The TAB_ values are pager indexes and follow the order of the fragments list (0
    // allGoodsFragment, 1 goodsFragment, 2 shopFragment). Every pageIndex and currentItem
    // comparison in this class relies on that order.
    companion object {
        const val TAB_ALL = 0
        const val TAB_GOODS = 1
        const val TAB_SHOP = 2
        const val CLASSIFY_GOODS = 1
        const val CLASSIFY_SHOP = 2

        /**
         * Passed to presenter.loadFilterInfo and matched again in showResult. The header info
         * requests use the literal code 5 instead.
         */
        const val REQUEST_FILTER_DATA=0X3E9
        /**
         * These are values of mode. An intent type of 2 maps to MODE_SHOP_ENTRY, a type of 3 maps
         * to mode 1 (not to MODE_DEFAULT), and any other type, including a missing extra, maps to
         * MODE_DEFAULT.
         */
        const val MODE_SHOP_ENTRY=2
        const val MODE_DEFAULT=3
    }

    // Assigned in setupViewPager. onClickEvent reads selectedTabPosition, so it depends on
    // initView having run first.
    private lateinit var tabLayout: TabLayout

    // Assigned in setupViewPager. initPositionFromIntent, refreshPageData and
    // updateFilterButtonState all read it, so setupViewPager must run before any of them.
    private lateinit var viewPager: ViewPager

    // Rebuilt each time the sort dropdown is opened. It stays null until the first open, which is
    // why callers use ?.
    private var orderAdapter: OrderAdapter? = null

     // Rebuilt on every classify-grid open, wrapping the list that belongs to the page shown at
     // that moment.
     private var classifyAdapter: SelectClassifyAdapter? = null

    // Created in showResult only outside MODE_DEFAULT and only when the response carries style
    // labels. Otherwise it stays null, and resetFilters and bindFilterCallbacks skip it.
    private var styleAdapter: FilterAdapter? = null

    // Created in showResult only when the response carries scene labels. It is replaced by a new
    // adapter on every filter response.
    private var sceneAdapter: FilterAdapter? = null

    // Created only when the mall list is non-empty. It shows either mallShowList or the full
    // mallList, and rl_deploy switches between the two.
    private var mallAdapter: MallAdapter? = null

    // The three fragment instances live as long as the activity. The activity writes their filter
    // fields (categoryId, storeType, label id lists, pageNum) directly and then calls requestGoods
    // on them.
    private var allGoodsFragment: AllGoodsFragment = AllGoodsFragment()

    private var goodsFragment: GoodsFragment = GoodsFragment()

    private var shopFragment: ShopFragment = ShopFragment()

    // The position of each fragment in this list is its tab index, and MainFragmentAdapter
    // receives the list in this order.
    private var fragments: List<Fragment> = listOf(allGoodsFragment, goodsFragment, shopFragment)

    // getTabView indexes this list by tab position, so it needs one entry for each fragment.
    private var tabTitles: List<String> = listOf("", "", "")

    // These are the two sort options. refreshPageData marks index 0 as selected on every page
    // change, which matches the reset of sortType to 1.
    private var orderList: List<OrderBean> = listOf(
        OrderBean(1, true, "", "1", 1),
        OrderBean(2, false, "", "2", 2)
    )

    // Updated only in onPageSelected. ViewPager also fires that callback when
    // initPositionFromIntent moves to a non-zero page, so pageIndex still tracks the starting
    // page.
    private var pageIndex = 0

    // Hold the entry label ids used by selectStyleLabels and selectSceneLabels to mark one label
    // as selected. Each stays 0 unless initIntentData assigns it.
    private var styleId = 0
    private var sceneId = 0

    // 1: opened from a style label, 2: from a scene label, 3: from a category
    private var mode = 1

    // -1 means the page was not opened from a category. restoreClassifySelection writes classifyId
    // into storeType, or writes 0 when it is -1.
    private var classifyId = -1

    // Set in onResume and subtracted from the current time in onPause to get the stay duration.
    private var resumeTimeMillis: Long = 0

    // Filled by the code 5 response from either the label name or the category name, and reported
    // together with the stay time in onPause.
    private var labelName = ""

    // Each page has its own classify list, but the three lists hold the same OrderBean objects. In
    // MODE_DEFAULT one instance is added to all three, and otherwise addAll copies the same
    // references from categoryShowList, so an isSelect flag set through one list shows in the
    // others.
    private val goodsClassifyList = ArrayList<OrderBean>()

    private var shopClassifyList: MutableList<OrderBean> = ArrayList()

    private var allClassifyList: MutableList<OrderBean> = ArrayList()

    // These back styleAdapter and sceneAdapter. They are cleared and refilled on each filter
    // response, and their isSelect flags are rewritten by selectStyleLabels and selectSceneLabels.
    private var styleLabels: MutableList<StyleLabelBean> = ArrayList()
    private var sceneLabels: MutableList<StyleLabelBean> = ArrayList()

    // mallList is the full list from the server, and mallShowList is a subList view of its first
    // five entries at most.
    private var mallList: MutableList<MallBean> = ArrayList()

    private var mallShowList: List<MallBean> = ArrayList()

    // Sent unchanged with every analytics event in this class.
    private val typeCategory: String = ""

    // id handed over by the intent, used to load the filter data
    private var entryId = 0

    override fun registerPresenter() = ClassifyPersenter::class.java

    override fun getLayoutId(): Int = R.layout.activity_list_classify

    // The order of these calls matters. initIntentData sets mode and seeds the fragments before
    // anything is requested, and setupViewPager creates viewPager before loadGoodsList reads the
    // current item (0 at this point, which gives searchType 3) and before initPositionFromIntent
    // moves the pager.
    override fun initView() {
        initIntentData()
        StatusBarUtil.setColorForDrawerLayout(this, drawerlayout, resources.getColor(R.color.color_00000000))
        setupViewPager()
        loadGoodsList(entryId)
        initPositionFromIntent()
        initOnClickListener(
            R.id.rl_deploy,
            R.id.tv_reset,
            R.id.tv_confirm,
            R.id.rl_search,
            R.id.tv_price_1,
            R.id.tv_price_2,
            R.id.tv_price_3
        )
        // Locking the drawer closed stops swipe gestures from opening it. The drawer opens only
        // through openDrawer in the rl_shaixuan handler.
        drawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        setupScrollTopCallbacks()

        // The title starts transparent. Its alpha is raised either by the app bar state listener
        // or by setupTitleFade, depending on the branch below.
        Glide.with(this).asGif().load(R.drawable.icon_list_vr).into(iv_header_gif)
        tv_title.alpha = 0f
        // On a device whose manufacturer matches the literal in isSpecialManufacturer, the code
        // uses a light status bar, a white content scrim and an offset-driven title fade. On all
        // other devices, the state listener switches the status bar between dark and light.
        if (!isSpecialManufacturer()) {
            setupAppBarStateListener()
            StatusBarUtil.setDarkMode(this)
        } else {
            StatusBarUtil.setLightMode(this)
            collapsingToolbarLayout.setContentScrim(ColorDrawable(Color.WHITE))
            setupTitleFade()
        }
        setClickListeners()
    }

    private fun setClickListeners() {
        // Hides the classify grid first so that only one dropdown is open while the sort list
        // toggles.
        rl_order.setOnClickListener {
            if (rv_classify.isVisible) rv_classify.visibility = View.GONE
            setupOrderList()
        }
        // Hides the sort list, toggles the classify grid and reports the current page's storeType
        // as the classify id.
        rl_classify.setOnClickListener {
            rv_order.visibility = View.GONE
            setupClassifyList()
            BuryPointUtils.trackClick(
                this@ListClassifyActivity,
                "",
                "8821",
                "" + resolveClassifyId(),
                resolveBuryAction(),
                "",
                typeCategory)
            val params = HashMap<String, Any>()
            params["classifyId"] = resolveClassifyId()
            params["action"] = resolveBuryAction()
            params["typeCategory"] = typeCategory
            UMengEventUtils.sendEvent(this@ListClassifyActivity, "", params)
        }
        // Closes both dropdowns and the shadow before sliding the drawer in from the right.
        rl_shaixuan.setOnClickListener {
            hideListPopups()
            drawerlayout.openDrawer(Gravity.RIGHT);
            BuryPointUtils.trackClick(
                this@ListClassifyActivity,"",
                "8828",
                "",
                resolveBuryAction(),
                "",
                typeCategory)
            val params = HashMap<String, Any>()
            params["action"] = resolveBuryAction()
            params["typeCategory"] = typeCategory
            UMengEventUtils.sendEvent(this@ListClassifyActivity, "", params)
        }
        iv_back.setOnClickListener {
            finish()
        }
        // Both watchers are attached to their fields, but only the high-price watcher carries the
        // callback below. Editing the low field alone therefore never re-evaluates the preset
        // buttons.
        val watcherHigh = MoneyTextWatcher(et_price_high)
        val watcherLow = MoneyTextWatcher(et_price_low)
        et_price_low.addTextChangedListener(watcherLow)
        watcherHigh.setInputChanged(object : MoneyTextWatcher.OnInputChanged {
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                val low = et_price_low.text.toString()
                val high = et_price_high.text.toString()
                if (!VerifyUtils.isBlank(low) && !VerifyUtils.isBlank(high)) {
                    val lowInt = low.toDouble().toInt()
                    val highInt = high.toDouble().toInt()
                    if (lowInt == 0 && highInt <= 5000 && highInt >= lowInt) {
                        highlightPriceButton(0)
                    } else if (lowInt >= 5000 && highInt <= 30000 && highInt >= lowInt) {
                        highlightPriceButton(1)
                    } else if (lowInt >= 30000 && highInt <= 50000 && highInt >= lowInt) {
                        highlightPriceButton(2)
                    } else {
                        resetPriceButtons()
                    }
                    // This event is sent on each change to the high field while both fields are
                    // non-empty, not only when a preset matches.
                    val params = HashMap<String, Any>()
                    params["realHighPrice"] = highInt
                    UMengEventUtils.sendEvent(this@ListClassifyActivity, "", params)
                } else {
                    resetPriceButtons()
                }
            }
        })
        et_price_high.addTextChangedListener(watcherHigh)
        drawerlayout.setDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerOpened(drawerView: View) {
            }

            override fun onDrawerClosed(drawerView: View) {
            }

            override fun onDrawerStateChanged(newState: Int) {
            }
        })
    }

    // Resets all three buttons first so that at most one is highlighted. An index outside 0..2
    // leaves all three in the reset state.
    private fun highlightPriceButton(index: Int) {
        resetPriceButtons()
        when (index) {
            0 -> {
                tv_price_1.setBackgroundResource(R.drawable.bg_shape_send_card)
                tv_price_1.setTextColor(resources.getColor(R.color.white))
            }
            1 -> {
                tv_price_2.setBackgroundResource(R.drawable.bg_shape_send_card)
                tv_price_2.setTextColor(resources.getColor(R.color.white))
            }
            2 -> {
                tv_price_3.setBackgroundResource(R.drawable.bg_shape_send_card)
                tv_price_3.setTextColor(resources.getColor(R.color.white))
            }
        }
    }

    private fun resetPriceButtons() {
        tv_price_1.setBackgroundResource(R.drawable.bg_shape_reset)
        tv_price_2.setBackgroundResource(R.drawable.bg_shape_reset)
        tv_price_3.setBackgroundResource(R.drawable.bg_shape_reset)
        tv_price_1.setTextColor(resources.getColor(R.color.my_font_color))
        tv_price_2.setTextColor(resources.getColor(R.color.my_font_color))
        tv_price_3.setTextColor(resources.getColor(R.color.my_font_color))
    }

    // Reads both price fields and swaps them if low is greater than high. Worked through: low 800
    // and high 200 are written back as 200 and 800, giving the keyword "200-800". A blank side
    // skips the swap and keeps its empty text, so the keyword becomes "-800" or "200-". The
    // keyword goes into keyWord on the goods page and into origin on the other two pages.
    private fun applyPriceFilter() {
        var borderLowStr: String = et_price_low.getText().toString()
        var borderHightStr: String = et_price_high.getText().toString()
        if (!VerifyUtils.isBlank(borderLowStr) && !VerifyUtils.isBlank(borderHightStr)
            && borderLowStr.toDouble() > borderHightStr.toDouble()
        ) {
            // Writing et_price_high here fires the high watcher, which re-checks the preset
            // buttons against the swapped range.
            et_price_low.setText("" + borderHightStr)
            et_price_high.setText("" + borderLowStr)
            val swap = borderHightStr
            borderHightStr = borderLowStr
            borderLowStr = swap
        }
        val keyword = borderLowStr + "-" + borderHightStr
        when (pageIndex) {
            TAB_GOODS -> goodsFragment.keyWord = keyword
            TAB_SHOP -> shopFragment.origin = keyword
            else -> allGoodsFragment.origin = keyword
        }
    }

    // Checks only the page shown when the delay ends, 1200 ms after the call. If that fragment
    // reports no data, the app bar is expanded again.
    private fun expandAppBarLater() {
        app_bar_layout.postDelayed({
            if (pageIndex == TAB_GOODS) {
                if (goodsFragment.hasNoResult()) {
                    app_bar_layout.setExpanded(true)
                }
            } else if (pageIndex == TAB_SHOP) {
                if (shopFragment.hasNoData()) {
                    app_bar_layout.setExpanded(true)
                }
            } else if (pageIndex == TAB_ALL) {
                if (allGoodsFragment.isNoData()) {
                    app_bar_layout.setExpanded(true)
                }
            }
        }, 1200)
    }

    // Compares Build.MANUFACTURER with a fixed literal, ignoring case.
    fun isSpecialManufacturer(): Boolean {
        val manufacturer = Build.MANUFACTURER
        return "".equals(manufacturer, ignoreCase = true)
    }

    // The title alpha grows linearly with the scroll: an offset of -195 gives 0.5 and -390 gives
    // 1. The back and search icons turn black once the bar has moved more than 300 px.
    private fun setupTitleFade() {
        app_bar_layout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            tv_title.alpha = -verticalOffset / 390f
            if (-verticalOffset > 300) {
                iv_back.setImageResource(R.drawable.icon_back_black)
                iv_search.setImageResource(R.drawable.icon_search_black)
            } else {
                iv_back.setImageResource(R.drawable.icon_back_white)
                iv_search.setImageResource(R.drawable.icon_search_white)
            }
        })
    }

    // Each fragment's scroll-to-top callback expands the app bar again, so the header comes back
    // together with the list top.
    private fun setupScrollTopCallbacks() {
        goodsFragment.scrollTopClick = object : GoodsFragment.onScollTopClick {
            override fun onScrollTop() {
                app_bar_layout.setExpanded(true)
            }
        }
        shopFragment.scrollTopListener = object : ShopFragment.onScollTopClick {
            override fun onScrollTop() {
                app_bar_layout.setExpanded(true)
            }
        }
        allGoodsFragment.scrollTopListener = object : AllGoodsFragment.onScollTopClick {
            override fun onScrollTop() {
                app_bar_layout.setExpanded(true)
            }
        }
    }

    // Hides both dropdowns and the shadow. Views that are already hidden are left as they are.
    private fun hideListPopups() {
        if (rv_classify.isVisible) rv_classify.visibility = View.GONE
        if (rv_order.isVisible) rv_order.visibility = View.GONE
        if (view_shadow.isVisible) view_shadow.visibility = View.GONE
    }

    // With offscreenPageLimit 3 and three pages, all three fragments stay instantiated, so the
    // filter fields written into them persist. setupWithViewPager creates the tabs from the
    // adapter before the loop puts a custom view on each one.
    private fun setupViewPager() {
        viewPager = findViewById(R.id.vp_list_classify)
        viewPager.addOnPageChangeListener(this)
        viewPager.offscreenPageLimit = 3
        var pagerAdapter = MainFragmentAdapter(supportFragmentManager, fragments)
        viewPager.adapter = pagerAdapter
        tabLayout = findViewById(R.id.tab_list_classify)
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.addOnTabSelectedListener(this)
        for (i in 0 until tabLayout.tabCount) {
            val tabAt = tabLayout.getTabAt(i)
            tabAt!!.customView = getTabView(i)
        }
    }

    // Reads the "position" extra, which defaults to TAB_ALL. Only page 0 gets a direct request
    // here, because setCurrentItem(0) on a pager that is already at 0 does not fire
    // onPageSelected. Any other start page is loaded through onPageSelected and refreshPageData.
    // The request is sent 200 ms later with 0 as its last argument, while the later reloads pass
    // 1.
    private fun initPositionFromIntent() {
        val currentIndex = intent.getIntExtra("position", TAB_ALL)
        viewPager.setCurrentItem(currentIndex)
        viewPager.postDelayed({
            if (currentIndex == TAB_ALL) {
                allGoodsFragment.requestGoods(
                    allGoodsFragment.categoryId,
                    sortType,
                    allGoodsFragment.pageNum,
                    allGoodsFragment.pageSize,
                    allGoodsFragment.storeType,
                    allGoodsFragment.sceneLabelIds,
                    allGoodsFragment.styleLabelIds,
                    0);
            }
        }, 200)
    }

    // Shared by all three pages. It is 1 by default, set to 2 by the second sort option, and set
    // back to 1 by resetFilters(false).
    private var sortType = 1

    // Seeds the entry id into all three fragments so that every page starts filtered the same way.
    // Types 2 and 3 treat the id as a scene or style label and load the header with loadStyleInfo.
    // Any other type treats it as a store type, hides the style section and loads the header with
    // loadClassifyInfo. Both calls use request code 5.
    private  fun initIntentData(){
        entryId=intent.getIntExtra("",0)
        when (intent.getIntExtra("type", 0)) {
            MODE_SHOP_ENTRY -> {
                goodsFragment.sceneLabelIds.add(entryId)
                shopFragment.sceneLabelIds.add(entryId)
                allGoodsFragment.sceneLabelIds.add(entryId)
                sceneId=entryId
                mode= MODE_SHOP_ENTRY
                this.presenter.loadStyleInfo(5, entryId);
            }
            3->{
                goodsFragment.styleLabelIds.add(entryId)
                shopFragment.styleLabelIds.add(entryId)
                allGoodsFragment.styleLabelIds.add(entryId)
                styleId=entryId
                mode= 1
                this.presenter.loadStyleInfo(5, entryId);
            }
            else->{
                goodsFragment.storeType = entryId
                shopFragment.storeType = entryId
                allGoodsFragment.storeType = entryId
                classifyId=entryId
                mode= MODE_DEFAULT
                findViewById<TextView>(R.id.tv_classify).setText("")
                findViewById<TextView>(R.id.tv_style).setVisibility(View.GONE)
                findViewById<RecyclerView>(R.id.rv_style).setVisibility(View.GONE)
                this.presenter.loadClassifyInfo(5, entryId)
            }
        }
    }

    // searchType follows the current pager page: page 0 gives 3, page 1 gives 2 and page 2 gives
    // 1. The request carries the device latitude and longitude and the entry id, and its answer
    // arrives in showResult under REQUEST_FILTER_DATA.
    private fun loadGoodsList(id: Int) {
        var key = ""
        when (mode) {
            1 -> key = ""
            2 -> key = ""
            3 -> key = ""
        }
        var searchType = 1
        if (vp_list_classify.currentItem == 0) {
            searchType = 3
        } else if (vp_list_classify.currentItem == 1) {
            searchType = 2
        }
        val params: JsonObject = ParamsBuilder.create()
            .addNumber("lat", CommonUtils.getLatitude())
            .addNumber("lon", CommonUtils.getLongitude())
            .addNumber("searchType", searchType)
            .addNumber(key, id)
            .toJsonObject()
        presenter.loadFilterInfo(REQUEST_FILTER_DATA, params, false)
    }

    // Toggles the list before updating the shadow because the shadow copies the list's visibility.
    // toMutableList makes a new list holding the same OrderBean objects, so the isSelect flags
    // changed on orderList in the click handler show in the adapter.
    private fun setupOrderList() {
        toggleOrderList()
        updateOrderShadow()
        val manager = LinearLayoutManager(this)
        rv_order.setLayoutManager(manager)
        orderAdapter = OrderAdapter(this, orderList.toMutableList())
        rv_order.setAdapter(orderAdapter)
        rv_order.isFocusable = true
        orderAdapter?.setOnItemClickListener(object : OrderAdapter.OnItemClick {
            override fun onOrderClick(position: Int, orderName: String) {
                // Marks only the tapped position as selected and shows a shortened form of the
                // option name in the sort label.
                tv_order.text = TextHandleUtils.abbreviateShort(orderName)

                for (i in orderList.indices) {
                    if (i == position) {
                        orderList[i].isSelect = true
                    } else {
                        orderList[i].isSelect = false
                    }
                }
                orderAdapter?.notifyDataSetChanged()

                // orderName is compared with fixed literals to pick sortType. A name that matches
                // neither literal leaves sortType unchanged, and the reload below still runs. The
                // tracking calls differ only in the action id sent for each page.
                if (orderName == "") {
                    sortType = 1
                    if (pageIndex == TAB_GOODS) {
                        BuryPointUtils.trackClick(
                            this@ListClassifyActivity,
                            "APP\u5217\u8868/\u667a\u80fd\u6392\u5e8f",
                            "8820", "1", "", "", typeCategory)
                        val params = HashMap<String, Any>()
                        params["action_id"] = ""
                        params["action"] = ""
                        params["typeCategory"] = typeCategory
                        UMengEventUtils.sendEvent(this@ListClassifyActivity, "", params)
                    } else if (pageIndex == TAB_SHOP) {
                        BuryPointUtils.trackClick(
                            this@ListClassifyActivity,
                            "APP\u5217\u8868/\u667a\u80fd\u6392\u5e8f",
                            "8820", "1", "", "", typeCategory)
                        val params = HashMap<String, Any>()
                        params["action_id"] = ""
                        params["action"] = ""
                        params["typeCategory"] = typeCategory
                        UMengEventUtils.sendEvent(this@ListClassifyActivity, "", params)
                    } else {
                        BuryPointUtils.trackClick(
                            this@ListClassifyActivity,
                            "APP\u5217\u8868/\u667a\u80fd\u6392\u5e8f",
                            "8820", "1", "all", "", typeCategory)
                        val params = HashMap<String, Any>()
                        params["action_id"] = "all"
                        params["action"] = ""
                        params["typeCategory"] = typeCategory
                        UMengEventUtils.sendEvent(this@ListClassifyActivity, "", params)
                    }
                } else if (orderName == "") {
                    sortType = 2
                    if (pageIndex == TAB_GOODS) {
                        BuryPointUtils.trackClick(
                            this@ListClassifyActivity,
                            "APP\u5217\u8868/\u667a\u80fd\u6392\u5e8f",
                            "8820", "2", "", "", typeCategory)
                        val params = HashMap<String, Any>()
                        params["action_id"] = ""
                        params["action"] = ""
                        params["typeCategory"] = typeCategory
                        UMengEventUtils.sendEvent(this@ListClassifyActivity, "", params)
                    } else if (pageIndex == TAB_SHOP) {
                        BuryPointUtils.trackClick(
                            this@ListClassifyActivity,
                            "APP\u5217\u8868/\u667a\u80fd\u6392\u5e8f",
                            "8820", "2", "", "", typeCategory)
                        val params = HashMap<String, Any>()
                        params["action_id"] = ""
                        params["action"] = ""
                        params["typeCategory"] = typeCategory
                        UMengEventUtils.sendEvent(this@ListClassifyActivity, "", params)
                    }
                }

                // Requests page 1 of the current page with the new sortType, then closes the
                // dropdown and the shadow.
                reloadCurrentPage()
                hideListPopups()
            }

        })
    }

    // Opens a three-column grid over the classify list of the current page. The adapter and its
    // click listener are rebuilt on every open.
    private fun setupClassifyList() {
        toggleClassifyList()
        updateClassifyShadow()
        val manager = GridLayoutManager(this, 3)
        rv_classify.setLayoutManager(manager)
        when (pageIndex) {
            TAB_GOODS -> {
                classifyAdapter = SelectClassifyAdapter(this,goodsClassifyList)
            }
            TAB_SHOP -> {
                classifyAdapter = SelectClassifyAdapter(this,shopClassifyList)
            }
            else -> {
                classifyAdapter = SelectClassifyAdapter(this,allClassifyList)
            }
        }
        rv_classify.setAdapter(classifyAdapter)
        rv_classify.isFocusable = true
        classifyAdapter?.setOnItemClickListener(object : SelectClassifyAdapter.OnItemClick {
            override fun onClassifyClick(position: Int, classifyId: Int, classifyName: String) {
                tv_classify.text = TextHandleUtils.abbreviateShort(classifyName)
                // alreadySelect is true when the tapped id is currently selected, which turns the
                // tap into a deselect. Worked through: with ids [7, 9] and 7 selected, tapping 7
                // clears every item, while tapping 9 selects 9 and clears 7. At most one item is
                // ever selected.
                val classifyList: java.util.ArrayList<OrderBean> = classifyAdapter?.getData()!!
                var alreadySelect = false
                for (i in classifyList.indices) {
                    if (classifyId == classifyList[i].id) {
                        if (classifyList[i].isSelect) {
                            alreadySelect = true
                        }
                    }
                }

                for (i in classifyList.indices) {
                    if (i == position) {
                        if (alreadySelect) {
                            classifyList[i].isSelect = false
                            if (mode == MODE_DEFAULT) {
                                tv_classify.setText("")
                            } else {
                                tv_classify.setText("")
                            }
                        } else {
                            classifyList[i].isSelect = true
                        }
                    } else {
                        classifyList[i].isSelect = false
                    }
                }
                classifyAdapter?.notifyDataSetChanged()

                // Outside MODE_DEFAULT, the grid items are categories, and the tapped id becomes
                // the current page's storeType, or 0 when the tap deselected it. In MODE_DEFAULT,
                // the items are style labels. The tapped id replaces that page's styleLabelIds, or
                // is removed if the list already contains it; this choice depends on the list's
                // contents, not on alreadySelect.
                if (mode != MODE_DEFAULT) {
                    if (pageIndex == TAB_GOODS) {
                        goodsFragment.storeType = if (alreadySelect) 0 else classifyId
                    } else if (pageIndex == TAB_SHOP) {
                        shopFragment.storeType = if (alreadySelect) 0 else classifyId
                    } else {
                        allGoodsFragment.storeType = if (alreadySelect) 0 else classifyId
                    }
                    BuryPointUtils.trackClick(
                        this@ListClassifyActivity,
                        "",
                        "8829",
                        "" + classifyId,
                        resolveBuryAction(), classifyName, typeCategory)
                    val params = HashMap<String, Any>()
                    params["ids"] = classifyId
                    params["action"] = resolveBuryAction()
                    params["typeCategory"] = typeCategory
                    UMengEventUtils.sendEvent(this@ListClassifyActivity, "", params)
                } else {
                    if (pageIndex == TAB_GOODS) {
                        if (goodsFragment.styleLabelIds.contains(classifyId)) {
                            goodsFragment.styleLabelIds.remove(classifyId)
                        } else {
                            goodsFragment.styleLabelIds.clear()
                            goodsFragment.styleLabelIds.add(classifyId)
                        }
                    } else if (pageIndex == TAB_SHOP) {
                        if (shopFragment.styleLabelIds.contains(classifyId)) {
                            shopFragment.styleLabelIds.remove(classifyId)
                        } else {
                            shopFragment.styleLabelIds.clear()
                            shopFragment.styleLabelIds.add(classifyId)
                        }
                    } else {
                        if (allGoodsFragment.styleLabelIds.contains(classifyId)) {
                            allGoodsFragment.styleLabelIds.remove(classifyId)
                        } else {
                            allGoodsFragment.styleLabelIds.clear()
                            allGoodsFragment.styleLabelIds.add(classifyId)
                        }
                    }
                    BuryPointUtils.trackClick(
                        this@ListClassifyActivity,
                        "",
                        "8823",
                        "" + classifyId,
                        resolveBuryAction(),
                        classifyName, typeCategory)
                    val params = HashMap<String, Any>()
                    params["ids"] = classifyId
                    params["action"] = resolveBuryAction()
                    params["classifyName"] = classifyName
                    params["typeCategory"] = typeCategory
                    UMengEventUtils.sendEvent(this@ListClassifyActivity, "", params)
                }

                // Reloads page 1 with the new selection and closes the grid. expandAppBarLater
                // then re-opens the header if the page turns out to be empty.
                reloadCurrentPage()
                hideListPopups()
                expandAppBarLater()
            }
        })
    }

    // Must run after each filter response, because showResult creates new adapters there. Style
    // and scene labels are multi-select: a tap adds the id to the current page's list when absent
    // and removes it when present. Nothing is reloaded here; the new lists are used when
    // tv_confirm is tapped.
    private fun bindFilterCallbacks() {
        styleAdapter?.setOnItemClick(object : FilterAdapter.OnItemClick {
            override fun onLabelClick(ids: Int, orderName: String) {
                if (pageIndex == TAB_GOODS) {
                    if (goodsFragment.styleLabelIds.contains(ids)) {
                        goodsFragment.styleLabelIds.remove(ids)
                    } else {
                        goodsFragment.styleLabelIds.add(ids)
                    }
                } else if (pageIndex == TAB_SHOP) {
                    if (shopFragment.styleLabelIds.contains(ids)) {
                        shopFragment.styleLabelIds.remove(ids)
                    } else {
                        shopFragment.styleLabelIds.add(ids)
                    }
                } else if (pageIndex == TAB_ALL) {
                    if (allGoodsFragment.styleLabelIds.contains(ids)) {
                        allGoodsFragment.styleLabelIds.remove(ids)
                    } else {
                        allGoodsFragment.styleLabelIds.add(ids)
                    }
                }

                BuryPointUtils.trackClick(this@ListClassifyActivity, "",
                    "8823",
                    "" + ids,
                    resolveBuryAction(),
                    orderName, typeCategory)
                val params = HashMap<String, Any>()
                params["ids"] = ids
                params["action"] = resolveBuryAction()
                params["orderName"] = orderName
                params["typeCategory"] = typeCategory
                UMengEventUtils.sendEvent(this@ListClassifyActivity, "", params)
            }
        })
        sceneAdapter?.setOnItemClick(object : FilterAdapter.OnItemClick {
            override fun onLabelClick(ids: Int, orderName: String) {
                if (pageIndex == TAB_GOODS) {
                    if (goodsFragment.sceneLabelIds.contains(ids)) {
                        goodsFragment.sceneLabelIds.remove(ids)
                    } else {
                        goodsFragment.sceneLabelIds.add(ids)
                    }
                } else if (pageIndex == TAB_SHOP) {
                    if (shopFragment.sceneLabelIds.contains(ids)) {
                        shopFragment.sceneLabelIds.remove(ids)
                    } else {
                        shopFragment.sceneLabelIds.add(ids)
                    }
                } else if (pageIndex == TAB_ALL) {
                    if (allGoodsFragment.sceneLabelIds.contains(ids)) {
                        allGoodsFragment.sceneLabelIds.remove(ids)
                    } else {
                        allGoodsFragment.sceneLabelIds.add(ids)
                    }
                }

                BuryPointUtils.trackClick(this@ListClassifyActivity, "",
                    "8822",
                    "" + ids,
                    resolveBuryAction(),
                    orderName, typeCategory)
                val params = HashMap<String, Any>()
                params["ids"] = ids
                params["action"] = resolveBuryAction()
                params["orderName"] = orderName
                params["typeCategory"] = typeCategory
                UMengEventUtils.sendEvent(this@ListClassifyActivity, "", params)
            }
        })
        mallAdapter?.setOnItemClick(object : MallAdapter.OnItemClick {
            // Mall selection is single-select with a toggle. categoryId is first set to the tapped
            // id and reset to 0 if that mall was already selected. Positions match mallList
            // indexes because mallShowList is a prefix of mallList, whichever of the two the
            // adapter is showing.
            override fun onMallClick(ids: Int, orderName: String, position: Int) {
                if (pageIndex == TAB_GOODS) {
                    goodsFragment.categoryId = ids
                } else if (pageIndex == TAB_SHOP) {
                    shopFragment.categoryId = ids
                } else if (pageIndex == TAB_ALL) {
                    allGoodsFragment.categoryId = ids
                }

                var alreadySelect = false
                for (i in mallList.indices) {
                    if (orderName.equals(mallList.get(i).mallName)) {
                        if (mallList.get(i).isSelect) {
                            alreadySelect = true
                        }
                    }
                }

                for (i in 0 until mallList.size) {
                    if (i == position) {
                        if (alreadySelect) {
                            if (pageIndex == TAB_GOODS) {
                                goodsFragment.categoryId = 0
                            } else if (pageIndex == TAB_SHOP) {
                                shopFragment.categoryId = 0
                            } else {
                                allGoodsFragment.categoryId = 0
                            }
                            mallList.get(i).isSelect = false
                        } else {
                            mallList.get(i).isSelect = true
                        }
                    } else {
                        mallList.get(i).isSelect = false
                    }
                }
                mallAdapter?.notifyDataSetChanged()

                BuryPointUtils.trackClick(this@ListClassifyActivity, "",
                    "8824",
                    "" + ids,
                    resolveBuryAction(),
                    orderName, typeCategory)
                val params = HashMap<String, Any>()
                params["mallCode"] = ids
                params["action"] = resolveBuryAction()
                params["orderName"] = orderName
                params["typeCategory"] = typeCategory
                UMengEventUtils.sendEvent(this@ListClassifyActivity, "", params)
            }
        })
    }

    private fun setupAppBarStateListener() {
        // State 0 shows white icons and the tab row and hides the title. State 1 does the opposite
        // and switches the status bar to light mode. State 2 fades the tab row over the first 100
        // px of offset (an offset of -40 gives alpha 0.6) and sets the title alpha to the offset
        // divided by 390.
        app_bar_layout.addOnOffsetChangedListener(object : AppBarLayoutStateChangeListener() {
            override fun onStateChanged(
                appBarLayout: AppBarLayout?,
                state: Int,
                verticalOffset: Int
            ) {
                when (state) {
                    0 -> {
                        StatusBarUtil.setDarkMode(this@ListClassifyActivity)
                        iv_back.setImageResource(R.drawable.icon_back_white)
                        iv_search.setImageResource(R.drawable.icon_search_white)
                        layout_tab.alpha = 1f;
                        tv_title.alpha = 0f;
                    }
                    1 -> {
                        StatusBarUtil.setLightMode(this@ListClassifyActivity)
                        iv_back.setImageResource(R.drawable.icon_back_black)
                        iv_search.setImageResource(R.drawable.icon_search_black)
                        layout_tab.alpha = 0f;
                        tv_title.alpha = 1f;
                    }
                    2 -> {
                        if (verticalOffset >= -100) {
                            layout_tab.alpha = (100f - (-verticalOffset)) / 100;
                        }
                        tv_title.alpha = (-verticalOffset) / 390f;
                    }
                }
            }
        })
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    // pageIndex is set first because refreshPageData and the handlers it calls read it.
    // loadGoodsList then asks for filter data that matches the new page's searchType.
    override fun onPageSelected(position: Int) {
        pageIndex = position
        hideListPopups()
        refreshPageData(position);
        loadGoodsList(entryId)
    }
    // Clears the sort and classify labels, selects the first sort option and clears the selections
    // in all three classify lists. It then resets every filter (sortType included) and restores
    // the entry store type. After 200 ms, it requests page 1 of the newly selected page.
    private fun refreshPageData(position: Int) {
        tv_order.setText("");
        if (mode != MODE_DEFAULT) {
            findViewById<TextView>(R.id.tv_classify).setText("");
        } else {
            findViewById<TextView>(R.id.tv_classify).setText("");
        }
        if (!orderList.isEmpty()) {
            for (i in orderList.indices) {
                orderList[i].isSelect = (i == 0);
            }
        }
        for (list in listOf(goodsClassifyList, shopClassifyList, allClassifyList)) {
            if (!list.isEmpty()) {
                for (i in list.indices) {
                    list[i].isSelect = false;
                }
            }
        }
        orderAdapter?.notifyDataSetChanged();
        classifyAdapter?.notifyDataSetChanged();
        resetFilters(false);
        restoreClassifySelection();
        viewPager.postDelayed({
            if (position == TAB_GOODS) {
                goodsFragment.pageNum = 1
                goodsFragment.requestGoods(
                    goodsFragment.categoryId,
                    sortType,
                    goodsFragment.pageNum,
                    goodsFragment.pageSize,
                    goodsFragment.storeType,
                    goodsFragment.sceneLabelIds,
                    goodsFragment.styleLabelIds,
                    1
                );
            } else if (position == TAB_SHOP) {
                shopFragment.pageNum = 1
                shopFragment.requestGoods(
                    shopFragment.categoryId,
                    sortType,
                    shopFragment.pageNum,
                    shopFragment.pageSize,
                    shopFragment.storeType,
                    shopFragment.sceneLabelIds,
                    shopFragment.styleLabelIds,
                    1
                );
            } else if (position == TAB_ALL) {
                allGoodsFragment.pageNum = 1
                allGoodsFragment.requestGoods(
                    allGoodsFragment.categoryId,
                    sortType,
                    allGoodsFragment.pageNum,
                    allGoodsFragment.pageSize,
                    allGoodsFragment.storeType,
                    allGoodsFragment.sceneLabelIds,
                    allGoodsFragment.styleLabelIds,
                    1
                );
            }
        }, 200);
    }

    // keepSort is true only for the reset button, which keeps sortType; a page change passes false
    // and sets sortType back to 1. Category, page number, price keyword and price fields are
    // cleared for all three fragments. storeType is not changed here, and the entry style or scene
    // label is marked again in the adapters.
    private fun resetFilters(keepSort: Boolean) {
        setFilterButtonStyle(false)
        if (mallList.isNotEmpty()) {
            for (i in mallList.indices) {
                mallList[i].isSelect = false
            }
        }
        if (styleAdapter != null) {
            selectStyleLabels(styleLabels)
            styleAdapter?.notifyDataSetChanged()
        }
        if (sceneAdapter != null) {
            selectSceneLabels(sceneLabels)
            sceneAdapter?.notifyDataSetChanged()
        }
        mallAdapter?.notifyDataSetChanged()
        if (!keepSort) {
            sortType = 1
        }
        goodsFragment.categoryId = 0
        goodsFragment.pageNum = 1
        goodsFragment.keyWord = ""
        shopFragment.categoryId = 0
        shopFragment.pageNum = 1
        shopFragment.origin = ""
        allGoodsFragment.categoryId = 0
        allGoodsFragment.pageNum = 1
        allGoodsFragment.origin = ""
        et_price_low.text = Editable.Factory.getInstance().newEditable("")
        et_price_high.text = Editable.Factory.getInstance().newEditable("")
        resetPriceButtons()
        // In MODE_DEFAULT, the style label lists come from the classify grid. The reset button
        // keeps them and clears only the scene labels, while a page change clears both.
        if (mode == MODE_DEFAULT) {
            if (keepSort) {
                goodsFragment.sceneLabelIds.clear()
                shopFragment.sceneLabelIds.clear()
                allGoodsFragment.sceneLabelIds.clear()
            } else {
                goodsFragment.sceneLabelIds.clear()
                shopFragment.sceneLabelIds.clear()
                allGoodsFragment.sceneLabelIds.clear()
                goodsFragment.styleLabelIds.clear()
                shopFragment.styleLabelIds.clear()
                allGoodsFragment.styleLabelIds.clear()
            }
        } else {
            // the label the page was opened with survives a reset
            if (mode != 1 || goodsFragment.styleLabelIds.size != 1) {
                // Worked through for mode 1: a styleLabelIds of [12] is kept, while [12, 15] fails
                // the size check and is cleared entirely. The test checks only the size, so any
                // single remaining id survives, not just the entry id.
                goodsFragment.styleLabelIds.clear()
            }
            if (mode != 1 || shopFragment.styleLabelIds.size != 1) {
                shopFragment.styleLabelIds.clear()
            }
            if (mode != 1 || allGoodsFragment.styleLabelIds.size != 1) {
                allGoodsFragment.styleLabelIds.clear()
            }
            if (mode != MODE_SHOP_ENTRY || goodsFragment.sceneLabelIds.size != 1) {
                goodsFragment.sceneLabelIds.clear()
            }
            if (mode != MODE_SHOP_ENTRY || shopFragment.sceneLabelIds.size != 1) {
                shopFragment.sceneLabelIds.clear()
            }
            if (mode != MODE_SHOP_ENTRY || allGoodsFragment.sceneLabelIds.size != 1) {
                allGoodsFragment.sceneLabelIds.clear()
            }
        }
    }

    // Touches only the current page's fragment. It writes the entry category back into storeType,
    // or 0 when the page was not opened from a category.
    private fun restoreClassifySelection() {
        if (classifyId != -1) {
            when (pageIndex) {
                TAB_ALL -> allGoodsFragment.storeType = classifyId
                TAB_GOODS -> goodsFragment.storeType = classifyId
                TAB_SHOP -> shopFragment.storeType = classifyId
            }
        } else {
            when (pageIndex) {
                TAB_ALL -> allGoodsFragment.storeType = 0
                TAB_GOODS -> goodsFragment.storeType = 0
                TAB_SHOP -> shopFragment.storeType = 0
            }
        }
    }

    // Every reload starts at page 1 and passes the current page's own filter fields together with
    // the shared sortType.
    private fun reloadCurrentPage() {
        when (pageIndex) {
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
                    1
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
                    1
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
                    1
                )
            }
        }
    }

    // Serializes the current page's request parameters to JSON with Gson for analytics. It is
    // called after reloadCurrentPage, so pageNum is always 1 in the reported bean.
    private fun trackGoodsRequest() {
        when (pageIndex) {
            TAB_GOODS -> {
                val goodsRequestBean = GoodsRequestBean(
                    CommonUtils.getLatitude(), CommonUtils.getLongitude(),
                    goodsFragment.categoryId,
                    sortType,
                    goodsFragment.pageNum, goodsFragment.pageSize,
                    goodsFragment.sceneLabelIds,
                    goodsFragment.storeType,
                    goodsFragment.styleLabelIds,
                    "", 1, "", null, null
                )
                val goodsJson = GsonUtils.toJson(goodsRequestBean)
                BuryPointUtils.trackClick(
                    this@ListClassifyActivity, "",
                    "8825", goodsJson,
                    "", "",
                    typeCategory
                )
                val params = HashMap<String, Any>()
                params["bean"] = goodsJson
                params["action"] = ""
                params["typeCategory"] = typeCategory
                UMengEventUtils.sendEvent(this, "", params)
            }
            TAB_SHOP -> {
                val goodsRequestBean = GoodsRequestBean(
                    CommonUtils.getLatitude(), CommonUtils.getLongitude(),
                    shopFragment.categoryId,
                    sortType,
                    shopFragment.pageNum, shopFragment.pageSize,
                    shopFragment.sceneLabelIds,
                    shopFragment.storeType,
                    shopFragment.styleLabelIds,
                    "", 1, "", null, null
                )
                val goodsJson = GsonUtils.toJson(goodsRequestBean)
                BuryPointUtils.trackClick(
                    this@ListClassifyActivity, "",
                    "8825", goodsJson,
                    "", "", typeCategory
                )
                val params = HashMap<String, Any>()
                params["bean"] = goodsJson
                params["action"] = ""
                params["typeCategory"] = typeCategory
                UMengEventUtils.sendEvent(this, "", params)
            }
            TAB_ALL -> {
                val goodsRequestBean = GoodsRequestBean(
                    CommonUtils.getLatitude(), CommonUtils.getLongitude(),
                    allGoodsFragment.categoryId,
                    sortType,
                    allGoodsFragment.pageNum, allGoodsFragment.pageSize,
                    allGoodsFragment.sceneLabelIds,
                    allGoodsFragment.storeType,
                    allGoodsFragment.styleLabelIds,
                    "", 1, "", null, null
                )
                val goodsJson = GsonUtils.toJson(goodsRequestBean)
                BuryPointUtils.trackClick(
                    this@ListClassifyActivity, "",
                    "8825", goodsJson,
                    "all", "", typeCategory
                )
                val params = HashMap<String, Any>()
                params["bean"] = goodsJson
                params["action"] = "all"
                params["typeCategory"] = typeCategory
                UMengEventUtils.sendEvent(this, "", params)
            }
        }
    }

    // Index 1 maps to "goods", index 2 to "shop", and any other index to "all".
    private fun resolveBuryAction(): String {
        return when (pageIndex) {
            TAB_GOODS -> "goods"
            TAB_SHOP -> "shop"
            else -> "all"
        }
    }

    // Returns the current page's storeType as a string, for example "0" when no category is
    // selected.
    private fun resolveClassifyId(): String {
        return when (pageIndex) {
            TAB_GOODS -> "" + goodsFragment.storeType
            TAB_SHOP -> "" + shopFragment.storeType
            else -> "" + allGoodsFragment.storeType
        }
    }

    // Highlights the filter button when a drawer filter beyond the entry label is active. Mode 1
    // ignores style labels because the entry style is always present, and MODE_SHOP_ENTRY ignores
    // scene labels for the same reason. The price range is not checked, and the page is read from
    // viewPager.currentItem rather than pageIndex.
    private fun updateFilterButtonState() {
        when (mode) {
            1 -> {
                if (viewPager.currentItem == TAB_GOODS) {
                    setFilterButtonStyle(goodsFragment.sceneLabelIds.size > 0 || goodsFragment.categoryId != 0)
                } else if (viewPager.currentItem == TAB_SHOP) {
                    setFilterButtonStyle(shopFragment.sceneLabelIds.size > 0 || shopFragment.categoryId != 0)
                } else {
                    setFilterButtonStyle(allGoodsFragment.sceneLabelIds.size > 0 || allGoodsFragment.categoryId != 0)
                }
            }
            MODE_SHOP_ENTRY -> {
                if (viewPager.currentItem == TAB_GOODS) {
                    setFilterButtonStyle(goodsFragment.styleLabelIds.size > 0 || goodsFragment.categoryId != 0)
                } else if (viewPager.currentItem == TAB_SHOP) {
                    setFilterButtonStyle(shopFragment.styleLabelIds.size > 0 || shopFragment.categoryId != 0)
                } else {
                    setFilterButtonStyle(allGoodsFragment.styleLabelIds.size > 0 || allGoodsFragment.categoryId != 0)
                }
            }
            MODE_DEFAULT -> {
                if (viewPager.currentItem == TAB_GOODS) {
                    setFilterButtonStyle(goodsFragment.sceneLabelIds.size > 0 || goodsFragment.styleLabelIds.size > 0 || goodsFragment.categoryId != 0)
                } else if (viewPager.currentItem == TAB_SHOP) {
                    setFilterButtonStyle(shopFragment.sceneLabelIds.size > 0 || shopFragment.styleLabelIds.size > 0 || shopFragment.categoryId != 0)
                } else {
                    setFilterButtonStyle(allGoodsFragment.sceneLabelIds.size > 0 || allGoodsFragment.styleLabelIds.size > 0 || allGoodsFragment.categoryId != 0)
                }
            }
        }
    }

    private fun setFilterButtonStyle(selected: Boolean) {
        if (!selected) {
            tv_shaixuan.setTextColor(resources.getColor(R.color.my_font_color))
            tv_shaixuan.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.icon_shaixuan,
                0
            )
        } else {
            tv_shaixuan.setTextColor(resources.getColor(R.color.color_C0A570))
            tv_shaixuan.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.icon_shaixuan_yellow,
                0
            )
        }
    }

    // Request code 5 fills the header: Picasso loads the icon with GyroscopeTransFormation(1080,
    // 600), and the title comes from labelName when it is non-null, otherwise from
    // goodsCategoryName. REQUEST_FILTER_DATA rebuilds every list shown in the drawer and in the
    // classify grid.
    override fun showResult(requestCode: Int, data: Any?) {
        when (requestCode) {
            5 -> {
                var info = data as InfoBean
                Picasso.get()
                    .load(info.iconUrl)
                    .transform(GyroscopeTransFormation(1080, 600))
                    .into(iv_bg)
                if (info.labelName != null) {
                    findViewById<TextView>(R.id.tv_title).text = info.labelName
                    findViewById<TextView>(R.id.tv_center_title).text = info.labelName
                    BuryPointUtils.trackPvUv(this, "",
                        "",
                        info.labelName, "","", typeCategory)
                    val params = HashMap<String, Any>()
                    params["labelName"] = info.labelName
                    params["typeCategory"] = typeCategory
                    UMengEventUtils.sendEvent(this@ListClassifyActivity, "", params)
                    labelName = info.labelName
                } else {
                    findViewById<TextView>(R.id.tv_title).text = info.goodsCategoryName
                    findViewById<TextView>(R.id.tv_center_title).text = info.goodsCategoryName
                    BuryPointUtils.trackPvUv(this, "",
                        "",
                        info.goodsCategoryName, "","", typeCategory)
                    val params = HashMap<String, Any>()
                    params["goodsCategoryName"] = info.goodsCategoryName
                    params["typeCategory"] = typeCategory
                    UMengEventUtils.sendEvent(this@ListClassifyActivity, "", params)
                    labelName = info.goodsCategoryName
                }
            }
            REQUEST_FILTER_DATA -> {
                val filter = data as FilterBean
                // Everything is cleared first because this response comes back on every page
                // change, and each response must replace the previous one rather than add to it.
                styleLabels.clear()
                goodsClassifyList.clear()
                shopClassifyList.clear()
                allClassifyList.clear()
                if (filter.styleLabelList != null) {
                    styleLabels.addAll(filter.styleLabelList)
                    // In MODE_DEFAULT, the style labels become classify grid items, with one
                    // OrderBean shared by all three lists, and no style adapter is created. In the
                    // other modes, the labels fill the drawer's style grid, the classify lists
                    // come from categoryShowList, and the section of the entry label's own type is
                    // hidden (style for mode 1, scene for mode 2).
                    if (mode == MODE_DEFAULT) {
                        for (i in styleLabels.indices) {
                            var order: OrderBean =
                                OrderBean(styleLabels[i].id, false, styleLabels[i].labelName, "0", 0)
                            goodsClassifyList.add(order);
                            shopClassifyList.add(order);
                            allClassifyList.add(order);
                        }
                    } else {
                        selectStyleLabels(styleLabels)
                        styleAdapter = FilterAdapter(this, styleLabels)
                        val manager = GridLayoutManager(this, 3)
                        rv_style!!.layoutManager = manager
                        rv_style!!.adapter = styleAdapter
                        goodsClassifyList.addAll(filter.categoryShowList)
                        shopClassifyList.addAll(filter.categoryShowList)
                        allClassifyList.addAll(filter.categoryShowList)
                        if (mode == 1) {
                            findViewById<TextView>(R.id.tv_style).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.rv_style).visibility = View.GONE
                        } else {
                            findViewById<TextView>(R.id.tv_scene).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.rv_scene).visibility = View.GONE
                        }
                    }
                } else {
                    findViewById<TextView>(R.id.tv_style).visibility = View.GONE
                }
                sceneLabels.clear()
                if (filter.sceneLabelList != null) {
                    sceneLabels.addAll(filter.sceneLabelList)
                    selectSceneLabels(sceneLabels)
                    sceneAdapter = FilterAdapter(this, sceneLabels)
                    val manager = GridLayoutManager(this, 3)
                    rv_scene!!.layoutManager = manager
                    rv_scene!!.adapter = sceneAdapter
                } else {
                    findViewById<TextView>(R.id.tv_scene).visibility = View.GONE
                }
                // mallShowList takes the first min(size, 5) entries: 8 malls give 5, and 3 malls
                // give all 3. When the response has no malls, the old adapter is kept, with its
                // data cleared just above.
                mallList.clear()
                mallAdapter?.getData()?.clear()
                if (filter.mallVOList != null) {
                    mallList.addAll(filter.mallVOList)
                    if (mallList.isNotEmpty()) {
                        mallShowList =
                            if (mallList.size < 5) {
                                mallList.subList(0, mallList.size)
                            } else {
                                mallList.subList(0, 5)
                            }
                        mallAdapter = MallAdapter(this, mallShowList)
                        val manager = LinearLayoutManager(this)
                        rv_mall.layoutManager = manager
                        rv_mall.adapter = mallAdapter
                    }
                }
                mallAdapter?.notifyDataSetChanged()
                // Rebinds the click callbacks because the style, scene and mall adapters may have
                // just been replaced.
                bindFilterCallbacks()
            }
        }
    }

    override fun showError(requestCode: Int, error: String?) {
    }

    // Starts gyroscope updates for the transformed header image; onDestroy stops them.
    override fun onResume() {
        super.onResume()
        resumeTimeMillis = System.currentTimeMillis()
        GyroscopeObserver.getInstance().startListening(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        GyroscopeObserver.getInstance().stopListening()
    }

    override fun onPause() {
        super.onPause()
        // The difference is measured in milliseconds, and that raw value is what gets reported as
        // the stay time.
        var staySecond = System.currentTimeMillis() - resumeTimeMillis
        BuryPointUtils.trackStayTime(
            this,
            "",
            "8819",
            "" + staySecond,
            labelName, "", "", typeCategory
        )
        val params = HashMap<String, Any>()
        params["stayTime"] = "" + staySecond
        params["typeCategory"] = typeCategory
        UMengEventUtils.sendEvent(this@ListClassifyActivity, "", params)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    // Only the isSelected flag changes the tab's look. The trailing float values are passed in but
    // never read by updateTabView.
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        updateTabView(tab!!, false, 1.0f, 0.9f)
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        updateTabView(tab!!, true, .9f, 1.0f)
    }

    private fun updateTabView(
        tab: TabLayout.Tab,
        isSelected: Boolean,
        vararg alphaRange: Float
    ) {
        val customView = tab.customView!!
        val textView = customView.findViewById<TextView>(R.id.tv_tab_text)
        setTabHighlight(textView, isSelected)
    }

    // Inflates item_tab for one tab and sets its title. Tab 0 starts highlighted to match the
    // pager's first page, and later changes come through onTabSelected and onTabUnselected.
    fun getTabView(position: Int): View? {
        val v = LayoutInflater.from(this).inflate(R.layout.item_tab, null)
        val tv = v.findViewById<TextView>(R.id.tv_tab_text)
        tv.text = tabTitles[position]
        if (position == 0) {
            setTabHighlight(tv, true)
        }
        return v
    }

    private fun setTabHighlight(textView: TextView, isSelected: Boolean) {
        if (isSelected) {
            textView.setBackgroundResource(R.drawable.bg_bottom_yellow_line);
        } else {
            textView.setBackgroundResource(R.color.white);
        }
    }

    // The matching updateOrderShadow call must come after this toggle, because it copies the new
    // visibility of the list.
    private fun toggleOrderList() {
        if (rv_order.isVisible) {
            rv_order.visibility = View.GONE
        } else {
            rv_order.visibility = View.VISIBLE
        }
    }

    private fun toggleClassifyList() {
        if (rv_classify.isVisible) {
            rv_classify.visibility = View.GONE
        } else {
            rv_classify.visibility = View.VISIBLE
        }
    }

    // Shows the shadow only while the sort list is visible.
    private fun updateOrderShadow() {
        if (rv_order.isVisible) {
            view_shadow.visibility = View.VISIBLE
        } else {
            view_shadow.visibility = View.GONE
        }
    }

    // Shows the shadow only while the classify grid is visible.
    private fun updateClassifyShadow() {
        if (rv_classify.isVisible) {
            view_shadow.visibility = View.VISIBLE
        } else {
            view_shadow.visibility = View.GONE
        }
    }

    // Marks only the label whose id equals styleId. When the page was not opened from a style
    // label, styleId is 0, so every label is cleared unless one has id 0.
    private fun selectStyleLabels(styleLabels: List<StyleLabelBean>?) {
        if (styleLabels != null && styleLabels.isNotEmpty()) {
            for (i in styleLabels.indices) {
                if (styleLabels[i].id == styleId) {
                    styleLabels[i].isSelect = true
                } else {
                    styleLabels[i].isSelect = false
                }
            }
        }
    }

    // Works like selectStyleLabels but matches sceneId, so only the entry scene label stays
    // marked.
    private fun selectSceneLabels(styleLabels: List<StyleLabelBean>?) {
        if (styleLabels != null && styleLabels.isNotEmpty()) {
            for (i in styleLabels.indices) {
                if (styleLabels[i].id == sceneId) {
                    styleLabels[i].isSelect = true
                } else {
                    styleLabels[i].isSelect = false
                }
            }
        }
    }

    override fun onClickEvent(view: View?) {
        if (view == null) {
            return
        }
        when (view.id) {
            // Switches the mall list between expanded and collapsed. An adapter that shows exactly
            // five items gets the full list, and any other count gets the short list. With five
            // malls or fewer, both lists hold the same entries.
            R.id.rl_deploy -> {
                if (mallList.isNotEmpty()) {
                    if (mallAdapter?.getData() != null && mallAdapter?.getData()?.size == 5) {
                        mallAdapter?.replaceData(mallList)
                    } else {
                        mallAdapter?.replaceData(mallShowList)
                    }
                }
                if (findViewById<TextView>(R.id.tv_open).getText() == "") {
                    findViewById<TextView>(R.id.tv_open).text = ""
                    findViewById<TextView>(R.id.tv_open).setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        resources.getDrawable(R.mipmap.icon_classify_up),
                        null
                    )
                } else {
                    findViewById<TextView>(R.id.tv_open).text =""
                    findViewById<TextView>(R.id.tv_open).setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        resources.getDrawable(R.mipmap.icon_classify_down),
                        null
                    )
                }
            }
            // Reports the search tap only on tabs 1 and 2, then opens SearchActivity.
            R.id.rl_search -> {
                if (tabLayout.selectedTabPosition == 1) {
                    BuryPointUtils.trackClick(
                        this@ListClassifyActivity,
                        "",
                        "9060",
                        "",
                        "goods",
                        "",
                        typeCategory)
                } else if (tabLayout.selectedTabPosition == 2) {
                    BuryPointUtils.trackClick(
                        this@ListClassifyActivity,
                        "",
                        "9060",
                        "",
                        "goods",
                        "shop",
                        typeCategory)
                }
                SearchActivity.start(2, this);
            }
            // Fills both price fields with the first preset. Setting the high text fires its
            // watcher, which reaches the same highlight. setSelection(4) puts the cursor after the
            // four digits of "5000".
            R.id.tv_price_1 -> {
                et_price_low.text = Editable.Factory.getInstance().newEditable("0")
                et_price_high.text = Editable.Factory.getInstance().newEditable("5000")
                et_price_high.setSelection(4)
                highlightPriceButton(0)
                val params = HashMap<String, Any>()
                params["price"] = ""
                UMengEventUtils.sendEvent(this@ListClassifyActivity, "", params)
            }
            R.id.tv_price_2 -> {
                et_price_low.text = Editable.Factory.getInstance().newEditable("5000")
                et_price_high.text = Editable.Factory.getInstance().newEditable("30000")
                // setSelection(5) puts the cursor at the end of the five-digit "30000".
                et_price_high.setSelection(5)
                highlightPriceButton(1)
                val params = HashMap<String, Any>()
                params["price"] = ""
                UMengEventUtils.sendEvent(this@ListClassifyActivity, "", params)
            }
            R.id.tv_price_3 -> {
                et_price_low.text = Editable.Factory.getInstance().newEditable("30000")
                et_price_high.text = Editable.Factory.getInstance().newEditable("50000")
                // setSelection(5) puts the cursor at the end of the five-digit "50000".
                et_price_high.setSelection(5)
                highlightPriceButton(2)
                val params = HashMap<String, Any>()
                params["price"] = ""
                UMengEventUtils.sendEvent(this@ListClassifyActivity, "", params)
            }
            // Resets the filters but keeps the sort order, and scrolls the drawer back to the top.
            // No request is sent until confirm is tapped.
            R.id.tv_reset -> {
                resetFilters(true)
                srcollview.smoothScrollTo(0, 0)
            }
            // applyPriceFilter runs before reloadCurrentPage so that the fragment holds the new
            // range when the request starts. trackGoodsRequest runs after the reload, so it
            // reports page 1. expandAppBarLater runs last and checks for an empty result 1200 ms
            // later.
            R.id.tv_confirm -> {
                updateFilterButtonState()
                applyPriceFilter()
                reloadCurrentPage()
                drawerlayout.closeDrawers()
                trackGoodsRequest()
                expandAppBarLater()
            }
        }
    }
}
