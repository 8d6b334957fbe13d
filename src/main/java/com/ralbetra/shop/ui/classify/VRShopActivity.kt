/*
 * Shows a shop list and a brand selection panel, and lets the user close the screen from its title
 * bar. initView calls super.initView and setMiuiStatusBar, then sets up the title bar, the brand
 * tabs, the vertical shop list and the three-column brand grid, and finally registers the two
 * panel buttons for clicks. Both adapters are built over the activity's own lists, subBrands and
 * moreSubShops. onClickEvent opens or closes the brand panel with a slide animation for those two
 * button ids.
 */
package com.ralbetra.shop.ui.classify

import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralbetra.lib.loadmore.LoadMoreRecyclerView
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.classify.MoreSubShopBean
import com.ralbetra.shop.data.bean.classify.SubBrandBean
import com.ralbetra.shop.ui.adapter.BrandSelectAdapter
import com.ralbetra.shop.ui.adapter.MoreShopAdapter
import com.google.android.material.tabs.TabLayout

class VRShopActivity : BaseIMActivity<ClassifyPersenter>(), ClassifyContract.IClassifyView {

    /**
     * Backing list handed to BrandSelectAdapter in setupBrandGrid; moreSubShops plays the same
     * role for MoreShopAdapter in setupShopList.
     */
    private var subBrands = ArrayList<SubBrandBean>()
    private var moreSubShops = ArrayList<MoreSubShopBean>()

    /**
     * Both adapters stay null until initView has run setupShopList and setupBrandGrid.
     */
    private var moreShopAdapter: MoreShopAdapter? = null
    private var brandSelectAdapter: BrandSelectAdapter? = null

    override fun getLayoutId(): Int = R.layout.activity_vr_shop

    override fun registerPresenter(): Class<ClassifyPersenter> = ClassifyPersenter::class.java

    /**
     * The superclass handler runs first, then the view id picks the branch; ids other than the two
     * below do nothing here.
     */
    override fun onClickEvent(paramView: View?) {
        super.onClickEvent(paramView)
        when (paramView?.id) {
            // Opens the brand panel: the enter animation is started on layout_brand and the panel
            // is then made visible.
            R.id.iv_all_brand -> {
                //获取动画
                val animation = AnimationUtils.loadAnimation(this, R.anim.pop_enter_anim)
                //获取布局文件
                val layout_brand: LinearLayout = findViewById(R.id.layout_brand)
                //显现动画
                layout_brand.startAnimation(animation)
                //显示布局
                layout_brand.visibility = View.VISIBLE
            }
            // Closes the brand panel: the exit animation is started and the panel is set to GONE,
            // so it no longer takes space in the layout.
            R.id.iv_close -> {
                //获取动画
                val animation = AnimationUtils.loadAnimation(this, R.anim.pop_exit_anim)
                //获取布局文件
                val layout_brand: LinearLayout = findViewById(R.id.layout_brand)
                //播放动画
                layout_brand.startAnimation(animation)
                //隐藏布局
                layout_brand.visibility = View.GONE
            }
        }
    }

    //布局初始化
    override fun initView() {
        super.initView()

        setMiuiStatusBar()

        //标题栏
        setupTitleBar()

        //品牌Tab切换
        setupBrandTabs()

        //商场列表
        setupShopList()

        //品牌列表
        setupBrandGrid()

        // onClickEvent has branches for exactly these two ids, so the two lists must be kept in
        // step.
        initOnClickListener(R.id.iv_all_brand, R.id.iv_close)
    }

    /**
     * 标题栏初始化
     */
    private fun setupTitleBar() {
        findViewById<NativeTitleBar>(R.id.common_bar).setOnBackListener(object : NativeTitleBar.OnBackClickListener {
            override fun onBackClick(v: View) {
                // The back button only finishes this activity, returning to whatever screen
                // started it.
                finish()
            }
        })
    }

    /**
     * 品牌Tab切换初始化
     */
    private fun setupBrandTabs() {
        val binding = findViewById<TabLayout>(R.id.brand_tab)
        binding.addTab(binding.newTab().setText("123"))
        binding.addTab(binding.newTab().setText("1456"))
    }

    /**
     * 商场列表适配器
     */
    private fun setupShopList() {
        val linearLayoutManager = LinearLayoutManager(this)
        // The layout manager is set before the adapter, and rv_shop_vr is looked up separately for
        // each assignment.
        findViewById<LoadMoreRecyclerView>(R.id.rv_shop_vr).layoutManager = linearLayoutManager
        moreShopAdapter = MoreShopAdapter(this, moreSubShops)
        findViewById<LoadMoreRecyclerView>(R.id.rv_shop_vr).adapter = moreShopAdapter
    }

    /**
     * 品牌选择按钮列表
     */
    private fun setupBrandGrid() {

        // Three items per row, so seven brands fill rows of 3, 3 and 1.
        val gridLayoutManager = GridLayoutManager(this, 3)

        brandSelectAdapter = BrandSelectAdapter(this, subBrands)

        findViewById<RecyclerView>(R.id.rv_brand_all).layoutManager = gridLayoutManager

        findViewById<RecyclerView>(R.id.rv_brand_all).adapter = brandSelectAdapter
    }

    override fun showError(what: Int, msg: String?) {
        TODO("Not yet implemented")
    }

    override fun showResult(what: Int, data: Any?) {
        TODO("Not yet implemented")
    }
}
