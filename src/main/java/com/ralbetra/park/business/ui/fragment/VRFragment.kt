/*
 * Runs a two-tab search screen in which a TabLayout switches a non-swiping pager between a goods
 * page and a shop page, and a search button reloads whichever page is current. initView wires the
 * tabs, pager and search button, and it must run before getSearchText, which reads the view that
 * initView stores. The tab listener and the search button share mCIndex, so both send the trimmed
 * search-bar text to the same page. The presenter callbacks of the view contract do nothing here.
 */
package com.ralbetra.park.business.ui.fragment

import android.view.View
import android.widget.TextView
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.ShopBrowseBean
import com.ralbetra.park.business.data.bean.ShopCountAuthorBean
import com.ralbetra.park.business.data.bean.SortGoodsBean
import com.ralbetra.park.business.data.bean.VRGoodsItem
import com.ralbetra.park.business.data.bean.VRGoodsListItem
import com.ralbetra.park.business.data.bean.VRShopItem
import com.ralbetra.park.business.data.bean.shopmanager.GuideTypeBean
import com.ralbetra.park.business.ui.adapter.MainFragmentAdapter
import com.ralbetra.park.foundation.ui.base.BaseMvpFragment
import com.ralbetra.park.foundation.wedget.NoScrollViewPager
import com.ralbetra.park.publicview.wedget.ClearEditText
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject

class VRFragment : BaseMvpFragment<VRPresenter>(), VRContract.IVRView {

    /**
     * Created once with the fragment and handed to the pager adapter first, so its pager position
     * 0 matches GOODS_INDEX.
     */
    private val goodsFragment = VRGoodsFragment()
    private val shopFragment = VRShopFragment()

    private lateinit var mView: View
    /**
     * Index of the page that searches go to. It starts at GOODS_INDEX and changes only in
     * onTabSelected.
     */
    private var mCIndex = 0

    companion object {
        /**
         * Used as the pager's offscreen page limit, so with two pages the page not on screen is
         * kept alive as well.
         */
        private const val DEFAULT_FG_SIZE = 1

        const val GOODS_INDEX = 0
        const val SHOP_INDEX = 1
    }

    override fun getLayoutId(): Int {
        return R.layout.business_fragment_vr
    }

    override fun registerPresenter(): Class<VRPresenter> {
        return VRPresenter::class.java
    }

    override fun initView(view: View) {
        super.initView(view)
        mView = view
        // The goods tab is added first, so it sits at tab position 0, like goodsFragment in the
        // pager.
        view.findViewById<TabLayout>(R.id.collection_tab).addTab(view.findViewById<TabLayout>(R.id.collection_tab).newTab().setText("商品"))
        view.findViewById<TabLayout>(R.id.collection_tab).addTab(view.findViewById<TabLayout>(R.id.collection_tab).newTab().setText("店铺"))

        // The pages are children of this tab, so they follow it when the tab is hidden or shown.
        view.findViewById<NoScrollViewPager>(R.id.vp_collect).adapter =
            MainFragmentAdapter(childFragmentManager, listOf(goodsFragment, shopFragment))
        view.findViewById<NoScrollViewPager>(R.id.vp_collect).offscreenPageLimit = DEFAULT_FG_SIZE

        view.findViewById<TabLayout>(R.id.collection_tab).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Picks the page by comparing the label text. Any label other than the goods one goes
            // to the shop page, and so does a null tab, since its text becomes the string "null".
            override fun onTabSelected(tab: TabLayout.Tab?) {
                //each time  select one tab, reset the vp's current item
                if (tab?.text.toString() == "商品") {
                    view.findViewById<NoScrollViewPager>(R.id.vp_collect).setCurrentItem(GOODS_INDEX, false)
                    mCIndex = GOODS_INDEX
                    // Reloads on every tab selection with the current search text, so switching
                    // tabs re-runs the query already typed.
                    goodsFragment.loadData(view.findViewById<ClearEditText>(R.id.search_bar).text.toString().trim())
                } else {
                    view.findViewById<NoScrollViewPager>(R.id.vp_collect).setCurrentItem(SHOP_INDEX, false)
                    mCIndex = SHOP_INDEX
                    shopFragment.loadData(view.findViewById<ClearEditText>(R.id.search_bar).text.toString().trim())
                }
            }

        })

        // Loads only the page at mCIndex. The other page keeps its last results until its tab is
        // selected, which reloads it.
        view.findViewById<TextView>(R.id.search_text).setOnClickListener {
            if (mCIndex == GOODS_INDEX) {
                goodsFragment.loadData(view.findViewById<ClearEditText>(R.id.search_bar).text.toString().trim())
            } else {
                shopFragment.loadData(view.findViewById<ClearEditText>(R.id.search_bar).text.toString().trim())
            }
        }
    }

    /**
     * Must be called after initView, because mView is set there. It returns the same trimmed text
     * that the tabs and the search button pass to loadData.
     */
    fun getSearchText():String{
        return mView.findViewById<ClearEditText>(R.id.search_bar).text.toString().trim()
    }

    override fun refreshAndLoadComplete() {

    }

    override fun showEmptyView() {

    }

    override fun hideEmptyView() {
    }

    override fun showErrorView() {

    }

    override fun showErrorView(msg: String?) {

    }

    override fun showNoNetView() {

    }

    override fun setCanLoadMore(canLoad: Boolean) {

    }

    /**
     * Returns a new empty JsonObject on every read.
     */
    override val parameter: JsonObject get() {
        return JsonObject()
    }

    override fun getShopCountAuthorSuccess(tag: Int, shopCountAuthorBean: ShopCountAuthorBean, showLoading: Boolean) {

    }

    override fun setShopsShowCategory(data: SortGoodsBean) {

    }

    override fun getShopOverviewListSuccess(shopBrowseBean: ShopBrowseBean) {

    }

    override fun uploadOrDismountGoodsSuccess(success: Boolean) {

    }

    override fun setGoodsData(dataList: MutableList<VRGoodsItem>) {

    }

    override fun queryGuideTypeSuccess(guideTypeBean: GuideTypeBean) {

    }

    override fun setVRGoodsListData(dataList: MutableList<VRGoodsListItem>) {

    }

    override fun setShopData(dataList: MutableList<VRShopItem>) {

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
