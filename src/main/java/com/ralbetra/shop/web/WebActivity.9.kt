package com.ralbetra.shop.web

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager
import biz.laenger.android.vpbs.BottomSheetUtils
import biz.laenger.android.vpbs.ViewPagerBottomSheetBehavior
import com.alibaba.android.arouter.facade.annotation.Route
import com.ralbetra.lib.loadmore.LoadMoreRecyclerView
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.ui.adapter.VPFragmentAdapter
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.foundation.util.TextHandleUtils
import com.ralbetra.park.foundation.webview.CommonWebView
import com.ralbetra.park.foundation.wedget.StatusBarHeightView
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.VRListCategoryBean
import com.ralbetra.shop.ui.fragment.vr.VRGoodsListFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import org.json.JSONObject
import java.util.ArrayList

@Route(path = "/app/web/webActivity")
class WebActivity:
    BaseIMActivity<WebPresenter>(),
    WebContract.IWebView {

    companion object {
        const val REQUEST_CODE_1 = 10001
        const val REQUEST_CODE_2 = 10002
        const val REQUEST_CODE_3 = 10003
        const val REQUEST_CODE_4 = 10004
        const val EXTRA_URL = "URL"
        const val EXTRA_TITLE_NAME = "titleName"
        const val EXTRA_REAL_TIME_ID = "realTimeId"
        const val EXTRA_CUSTOMER_IDENTITY = "customerIdentity"
        const val EXTRA_ROOM_ID = "roomId"
    }

    private var goodsBottomSheet: BottomSheetBehavior<LinearLayout>? = null
    private var answerSheet: BottomSheetBehavior<LinearLayout>? = null
    private var couponSheet: BottomSheetBehavior<LinearLayout>? = null
    private var categoryList: List<VRListCategoryBean>? = null
    private var goodsListSheet: ViewPagerBottomSheetBehavior<LinearLayout>? = null
    private var isHeadGoodsOffset = false
    private var goodsId: Int? = null
    private var shopUniqueId: String = ""
    private var goodsDetailsShown = false
    private lateinit var webView: CommonWebView
    /**
     * The order matches the pager pages, and code elsewhere indexes this list by page position, so
     * both must be built from the same list.
     */
    private val categoryCheckBoxes = ArrayList<CheckBox>()

    fun onCouponClick(v: View) {
        when (v.id) {
            R.id.coupon_list_arrow_iv,
            R.id.couponCL,
            2131362087 -> {
                couponSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            }
        }
    }

    /**
     * After login, the codes are sent again for each sheet that is still open, whether expanded or
     * collapsed.
     */
    override fun loginSuccess() {
        couponSheet?.let {
            if (it.state == BottomSheetBehavior.STATE_EXPANDED ||
                it.state == BottomSheetBehavior.STATE_COLLAPSED
            ) {
                presenter.sendText(3000, shopUniqueId)
            }
        }
        goodsBottomSheet?.let {
            if (it.state == BottomSheetBehavior.STATE_EXPANDED ||
                it.state == BottomSheetBehavior.STATE_COLLAPSED
            ) {
                // Before the first call to showGoodsDetails, goodsId is null and 0 is sent
                // instead.
                presenter.notifyCode(4000, goodsId ?: 0)
                presenter.reportCode(4001, goodsId ?: 0)
            }
        }
        answerSheet?.let {
            if (it.state == BottomSheetBehavior.STATE_EXPANDED ||
                it.state == BottomSheetBehavior.STATE_COLLAPSED
            ) {
                openShopSheet("", false)
            }
        }
    }

    fun hideAnswerLayout() {
        findViewById<RelativeLayout>(R.id.rl_answer_layout).visibility = View.GONE
        presenter.notifyText(5000, shopUniqueId)
    }

    private fun showGoodsList(list: List<VRListCategoryBean>) {
        findViewById<FrameLayout>(R.id.goods_list_fl).visibility = View.VISIBLE
        goodsListSheet = ViewPagerBottomSheetBehavior.from(findViewById<LinearLayout>(R.id.vrGoodsListLL))
        // This uses three quarters of the screen height plus the status bar spacer and 45dp. For
        // example, on a 1920px screen the base is 1440px before the two additions.
        goodsListSheet?.setPeekHeight(ScreenUtil.getScreenHeight(this@WebActivity) * 3 / 4 + findViewById<StatusBarHeightView>(R.id.vr_goods_list_sbh).measuredHeight + ScreenUtil.dp2px(this@WebActivity, 45f))
        goodsListSheet?.setState(BottomSheetBehavior.STATE_COLLAPSED)
        goodsListSheet?.setBottomSheetCallback(object : ViewPagerBottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(p0: View, p1: Float) {
            }

            override fun onStateChanged(p0: View, p1: Int) {
                MyLogger.logDebugWithTag("mBottomSheetBehavior", "p1:$p1")
                // Hiding the sheet also hides its container and the category overlay.
                if (p1 == BottomSheetBehavior.STATE_HIDDEN) {
                    findViewById<FrameLayout>(R.id.goods_list_fl).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.goodsListTabLL).visibility = View.GONE
                }

            }

        })
        // The catch-all entry goes first with id 0, so page 0 of the pager and check box 0 always
        // belong to it, and every later index is shifted by one from the list that was passed in.
        val newList = ArrayList<VRListCategoryBean>()
        val bean = VRListCategoryBean("", "全部", 0, 0)
        newList.add(bean)
        newList.addAll(list)
        setupGoodsListPager(newList)
    }

    private fun buildCategoryCheckBoxes(list: List<VRListCategoryBean>) {
        categoryList = list
        // Old rows are removed so that building again replaces the grid instead of adding to it.
        if (findViewById<LinearLayout>(R.id.goodsListSelectLL).childCount > 0) {
            findViewById<LinearLayout>(R.id.goodsListSelectLL).removeAllViews()
        }
        categoryCheckBoxes.clear()
        // Each column gets the screen width minus four 12dp gaps, split by three. For example, at
        // 1080px wide with 12dp = 36px, the width is (1080 - 144) / 3 = 312px.
        val line = (ScreenUtil.getScreenWidth(this) - ScreenUtil.dp2px(this, 12f) * 4) / 3
        var linearLayout: LinearLayout? = null
        var currentLine = -1
        for ((index, item) in list.withIndex()) {
            // currentLine starts at -1, so index 0 opens the first row, and a new row starts every
            // three items.
            if (currentLine != index / 3) {
                linearLayout = LinearLayout(this)
                linearLayout.layoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        // Only rows after the first get a top gap.
                        if (index / 3 != 0) {
                            topMargin = ScreenUtil.dp2px(this@WebActivity, 10f)
                        }
                    }
                linearLayout.orientation = LinearLayout.HORIZONTAL
                findViewById<LinearLayout>(R.id.goodsListSelectLL).addView(linearLayout)
                currentLine = index / 3
            }
            val checkBox = CheckBox(this)
            checkBox.layoutParams =
                LinearLayout.LayoutParams(line, ScreenUtil.dp2px(this, 33f)).apply {
                    // The first two boxes in each row get a right gap and the third gets none.
                    if ((index + 1) % 3 != 0) {
                        rightMargin = ScreenUtil.dp2px(this@WebActivity, 12f)
                    }
                }

            checkBox.setBackgroundResource(R.drawable.selector_vr_goods_list_btn_bg)
            checkBox.setTextColor(
                ContextCompat.getColorStateList(
                    this@WebActivity,
                    R.color.vr_goods_list_text_color
                )
            )
            checkBox.text = item.categoryName
            checkBox.setTextSize(15f)
            checkBox.maxLines = 1
            checkBox.ellipsize = TextUtils.TruncateAt.END
            checkBox.setButtonDrawable(null as Drawable?)
            checkBox.gravity = Gravity.CENTER
            // The index is captured so each listener jumps to its own page.
            val selectPosition = index
            checkBox.setOnClickListener {
                // Boxes are unchecked by hand to keep only one selected. The clicked box keeps
                // whatever state its own click toggled.
                categoryCheckBoxes.forEach { cb ->
                    if (cb != checkBox) cb.isChecked = false
                }
                // If the page actually changes, onPageSelected below also runs, resets the boxes
                // to the new page and records its own tracking event.
                findViewById<ViewPager>(R.id.goodsListVP).currentItem = selectPosition
                findViewById<LinearLayout>(R.id.goodsListTabLL).visibility = View.GONE
                BuryPointUtils.trackClick(
                    this@WebActivity,
                    "店铺页/商品橱窗/商品分类",
                    "9152",
                    item.id.toString(),
                    item.categoryName,
                    getShareLink(this@WebActivity)
                )
            }
            linearLayout?.addView(checkBox)
            categoryCheckBoxes.add(checkBox)
        }
    }

    private fun setupGoodsListPager(list: List<VRListCategoryBean>) {
        // The check boxes are built before the adapter and page listener are attached, so
        // categoryCheckBoxes is already filled when onPageSelected first indexes into it.
        buildCategoryCheckBoxes(list)
        val adapter = VPFragmentAdapter(supportFragmentManager)
        list.forEach {
            adapter.addFragment(
                VRGoodsListFragment.newInstance(
                    shopUniqueId,
                    it.categoryName ?: "",
                    it.id ?: 0
                ),
                TextHandleUtils.abbreviate5(it.categoryName ?: "")
            )
        }

        findViewById<ViewPager>(R.id.goodsListVP).adapter = adapter
        findViewById<TabLayout>(R.id.goodsListTL).setupWithViewPager(findViewById<ViewPager>(R.id.goodsListVP))
        findViewById<ViewPager>(R.id.goodsListVP).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    p0: Int,
                    p1: Float,
                    p2: Int
                ) {
                }

                override fun onPageScrollStateChanged(p0: Int) {
                }

                override fun onPageSelected(p0: Int) {
                    categoryCheckBoxes.forEach {
                        it.isChecked = false
                    }
                    // This relies on page p0 and check box p0 coming from the same list.
                    categoryCheckBoxes[p0].isChecked = true
                    categoryList?.let {
                        BuryPointUtils.trackClick(
                            this@WebActivity,
                            "店铺页/商品橱窗/商品分类",
                            "9152",
                            it[p0].id.toString(),
                            it[p0].categoryName.toString(),
                            getShareLink(this@WebActivity)
                        )
                    }
                }
            }
        )
        BottomSheetUtils.setupViewPager(findViewById<ViewPager>(R.id.goodsListVP))
        // The size counts the prepended "全部" entry, so the icon is hidden when there are four real
        // categories or fewer.
        if (list.size <= 5) {
            findViewById<ImageView>(R.id.goodsListShowIV).visibility = View.GONE
        }
    }

    fun onVrGoodsListClick(v: View) {
        when (v.id) {
            R.id.vr_goods_list_arrow_iv,
            R.id.vrGoodsListCL,
            2131363888 -> {
                goodsListSheet?.setState(BottomSheetBehavior.STATE_HIDDEN)
            }
            R.id.goodsListTabIV -> {
                categoryCheckBoxes.forEach {
                    it.isChecked = false
                }
                // The current pager page picks the box to check before the overlay is shown.
                categoryCheckBoxes[findViewById<ViewPager>(R.id.goodsListVP).currentItem].isChecked =
                    true
                findViewById<LinearLayout>(R.id.goodsListTabLL).visibility = View.VISIBLE
            }
            R.id.goodsListHideIV,
            R.id.goodsListOutSizeFL -> {
                findViewById<LinearLayout>(R.id.goodsListTabLL).visibility = View.GONE
            }

        }
    }

    fun selectGoods(labelId: Int, type: Int) {
        val jsonObject = JSONObject()
        jsonObject.put("labelId", labelId)
        // labelId is an int, so the JSON text holds no quotes that would break the single-quoted
        // JavaScript string.
        webView.loadUrl("javascript:_app_callback('selGoods','$jsonObject')")
        // 1 hides the goods list, 2 hides the goods sheet and 3 hides the answer sheet. Any other
        // value only forwards the selection to the page.
        when (type) {
            1 -> goodsListSheet?.setState(BottomSheetBehavior.STATE_HIDDEN)
            2 -> goodsBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            3 -> answerSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }
    fun showGoodsDetails(goodsId: Int, isHeadGoodsOffset: Boolean) {
        this.isHeadGoodsOffset = isHeadGoodsOffset
        // The head view is set up once. Forcing the sheet to hidden makes the block below run on
        // the first call.
        if (!goodsDetailsShown) {
            goodsDetailsShown = true
            initGoodsHeadView()
            goodsBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        goodsBottomSheet?.let {
            // Calls made while the sheet is already collapsed or expanded leave goodsId unchanged
            // and send no codes.
            if (it.state == BottomSheetBehavior.STATE_HIDDEN) {
                findViewById<FrameLayout>(R.id.goods_details_fl).visibility = View.VISIBLE
                this.goodsId = goodsId
                // This is the same height formula as the goods list sheet.
                goodsBottomSheet?.peekHeight = ScreenUtil.getScreenHeight(this) * 3 / 4 +
                        findViewById<StatusBarHeightView>(R.id.vr_goods_sbh).measuredHeight +
                        ScreenUtil.dp2px(this, 45f)
                goodsBottomSheet?.state = BottomSheetBehavior.STATE_COLLAPSED
                // The list is reset to the top so a new item does not open at the previous scroll
                // offset.
                findViewById<LoadMoreRecyclerView>(R.id.goodsLoadMoreRecyclerView).layoutManager
                    .apply {
                        (this as StaggeredGridLayoutManager).scrollToPositionWithOffset(0, 0)
                    }
                presenter.notifyCode(4000, goodsId)
                presenter.reportCode(4001, goodsId)
            }
        }
    }

}
