/*
 * Shows a two-pane category screen: a title list on the left and a single-column list of category
 * sections on the right, both built from the list that arrives in showData. Title taps and
 * selectCategory mark one title selected and scroll the right list to the matching section;
 * ItemHeaderDecoration reports scrolling back through onChecked, which moves the highlight and
 * centres the title. Item taps open NewListClassifyActivity. Visibility changes and lifecycle
 * calls send click and stay-time events, and onStart fills a text banner with
 * HomeFragment.searchWords after a delay.
 */
package com.ralbetra.shop.ui.fragment

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.ralbetra.park.foundation.ui.base.BaseMvpFragment
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.bar.UMengEventUtils
import com.ralbetra.park.publicview.wedget.MultipleStatusLayout
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.ClassifyTitleBean
import com.ralbetra.shop.data.bean.IconBean
import com.ralbetra.shop.data.bean.TitleBean
import com.ralbetra.shop.listener.CheckListener
import com.ralbetra.shop.ui.adapter.ClassifyAdapter
import com.ralbetra.shop.ui.adapter.ClassifyNewRigthAdapter
import com.ralbetra.shop.ui.adapter.ClassifyRightAdapter
import com.ralbetra.shop.ui.adapter.ClassifyTitleAdapter
import com.ralbetra.shop.ui.classify.NewListClassifyActivity
import com.ralbetra.shop.ui.home.MainContract
import com.ralbetra.shop.ui.home.MainPresenter
import com.ralbetra.shop.ui.search.SearchActivity
import com.ralbetra.shop.view.ItemHeaderDecoration
import com.ralbetra.shop.view.SearchEdit
import com.ralbetra.shop.view.textbanner.SimpleTextBannerAdapter
import com.ralbetra.shop.view.textbanner.TextBanner
import kotlinx.android.synthetic.main.fragment_classify.*

class ClassifyFragment : BaseMvpFragment<MainPresenter>(), CheckListener, MainContract.IMainView {

    // Smooth scroller that aligns the target item with the top edge of the list instead of
    // scrolling the least distance.
    inner class LinearSmooth(context: Context) : LinearSmoothScroller(context) {
        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_START
        }
    }

    // Category data from the last showData call; each item's tag is set to its index there.
    private var classifyList: List<ClassifyTitleBean>? = null

    private var titleAdapter: ClassifyTitleAdapter? = null//标题适配器
    private var classifyAdapter: ClassifyAdapter? = null//类别适配器
    private var rightAdapter: ClassifyRightAdapter? = null  //列表右侧适配器
    private var newRightAdapter: ClassifyNewRigthAdapter? = null  //列表右侧适配器
    // Index of the selected title; sent as the "type" extra when an item opens
    // NewListClassifyActivity.
    private var selectedPosition = 0//选择第一位
    // Title index last chosen by a tap or selectCategory; updateSelection uses it as the
    // decoration tag when the change comes from a title.
    private var currentPosition = 0//选择第一位
    private var rootView: View? = null

    // Both managers are assigned only in showData, so code that scrolls with them runs only after
    // data arrived; selectCategory ensures this by checking that titleBeans is not empty.
    private lateinit var titleManager: LinearLayoutManager
    private lateinit var iconManager: GridLayoutManager
    private var titleBeans: MutableList<TitleBean> = ArrayList()
    private var iconBeans: java.util.ArrayList<java.util.ArrayList<IconBean>> =
        ArrayList<java.util.ArrayList<IconBean>>()

    // Start time for stay-time reports, reset on resume and whenever the fragment becomes visible.
    private var resumeTime: Long = 0

    private var userVisible = false
    // Set in initView; before that, becoming visible does not send the visit event.
    private var initialized = false

    override fun registerPresenter(): Class<MainPresenter> {
        return MainPresenter::class.java
    }

    // Requests the category data as soon as the view exists; the reply comes through showData or
    // showMessage.
    override fun initView(view: View) {
        super.initView(view)
        initialized = true
        setupSearch(view)
        presenter.updateFlag(0, true)
        setupRefresh(view)
        rootView = view
    }

    private fun setupSearch(view: View) {
        view.findViewById<SearchEdit>(R.id.classify_search)!!
            .setBackground(R.drawable.search_grey_bg)
        // Tapping the search box opens SearchActivity with the value 3 and sends an analytics
        // event.
        view.findViewById<SearchEdit>(R.id.classify_search)!!.setClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                SearchActivity.start(3, activity!!)
                activity?.let {
                    UMengEventUtils.sendEvent(it, "")
                }
            }
        })
    }

    // The reload action repeats the same request as initView.
    private fun setupRefresh(view: View) {
        view.findViewById<MultipleStatusLayout>(R.id.contentReLoad)!!
            .setOnRefreshClick(object : MultipleStatusLayout.OnRefreshClick {
                override fun onRefresh() {
                    presenter.updateFlag(0, true)
                }
            })

    }

    // The payload is cast unchecked to a list of ClassifyTitleBean. A non-empty list builds both
    // panes; an empty list shows the empty state.
    override fun showData(type: Int, o: Any?) {
        classifyList = (o as List<ClassifyTitleBean>)
        if (classifyList != null && classifyList?.size!! > 0) {
            contentReLoad.hideNotify()
            classifyList?.forEach {
                // Titles are appended without clearing, one TitleBean per category, copying id,
                // name and type, all unselected at first.
                titleBeans.add(TitleBean(it.id, it.categoryName, false, it.categoryType))
            }

            // The list has at least one item here, so the first title is the default selection.
            titleBeans[0].isSelect = true

            titleManager = LinearLayoutManager(activity)

            rv_classify_title.layoutManager =
                titleManager
            titleAdapter = ClassifyTitleAdapter(activity!!, titleBeans)
            rv_classify_title.adapter = titleAdapter

            // A span count of 1 lays the right pane out as a single column, one section per
            // category, so section index equals title index.
            iconManager = GridLayoutManager(activity, 1)
            rv_classify_type1.layoutManager =
                iconManager


            for (i in 0 until classifyList?.size!!) {
                // Tags are index strings, matching the strings updateSelection passes to
                // ItemHeaderDecoration.setCurrentTag, which ties a header to its title position.
                classifyList!![i].tag = i.toString()
            }

            val itemDecoration = ItemHeaderDecoration(activity, classifyList)
            rv_classify_type1
                .addItemDecoration(itemDecoration)
            // The decoration calls back through onChecked when the visible section changes.
            itemDecoration.setCheckListener(this)

            newRightAdapter = ClassifyNewRigthAdapter(activity!!, classifyList!!)
            rv_classify_type1.adapter =
                newRightAdapter

            rv_classify_type1.setHasFixedSize(true)
            rv_classify_type1.isNestedScrollingEnabled =
                false
            // Keeps up to 200 off-screen item views alive, and a fresh pool means this list shares
            // no recycled views with other lists.
            rv_classify_type1.setItemViewCacheSize(200)
            rv_classify_type1.setRecycledViewPool(
                RecyclerView.RecycledViewPool()
            )

            setupAdapterClicks()
        } else {
            contentReLoad
                .showEmpty()
        }
    }

    // Any error from the presenter shows the network status view.
    override fun showMessage(type: Int, errorMessage: String?) {
        hideLoading2()
    }

    // Selects the title whose type and id both match. With no match index stays 0; with several
    // matches the last one wins. Example: titles (1,5),(2,7) and call (2,7) give index 1.
    public fun selectCategory(type: Int, id: Int) {
        if (titleBeans.size > 0) {
            var index = 0;
            titleBeans.forEachIndexed { i, it ->
                if (it.categoryType == type && it.id == id) {
                    index = i
                }
            }
            currentPosition = index

            titleBeans.forEach {
                it.isSelect = false
            }

            titleBeans[index].isSelect = true;
            titleAdapter!!.notifyDataSetChanged()
            selectedPosition = index

            // Skips tracking when the host activity is finishing.
            hostActivity?.let {
                if (!it.isFinishing)
                    BuryPointUtils.trackClick(
                        it, "", "8815",
                        "${titleBeans[index].id}",
                        "${titleBeans[index].categoryType}",
                        "${titleBeans[index].name}"
                    )
            }

            var map: HashMap<String, Any?> = HashMap()
            map["ids"] = titleBeans[index].id
            map["categoryType"] = titleBeans[index].categoryType
            map["name"] = titleBeans[index].name
            activity?.let {
                UMengEventUtils.sendEvent(it, "", map)
            }

            // Jumps the right list so the matching section sits at the top, since section index
            // equals title index.
            iconManager.scrollToPositionWithOffset(index, 0)
        }
    }

    /**
     * 分类事件
     */
    private fun setupAdapterClicks() {
        titleAdapter?.setOnItemClick(object : ClassifyTitleAdapter.OnItemClick {
            // Does the same work as selectCategory but takes the tapped position directly and does
            // not check whether the activity is finishing.
            override fun onTitleClick(position: Int) {
                currentPosition = position
                titleBeans.forEach {
                    it.isSelect = false
                }

                titleBeans[position].isSelect = true;
                titleAdapter!!.notifyDataSetChanged()
                selectedPosition = position

                BuryPointUtils.trackClick(
                    activity!!, "", "8815",
                    "${titleBeans[position].id}",
                    "${titleBeans[position].categoryType}",
                    "${titleBeans[position].name}"
                )

                var map: HashMap<String, Any?> = HashMap()
                map["ids"] = titleBeans[position].id
                map["categoryType"] = titleBeans[position].categoryType
                map["name"] = titleBeans[position].name
                activity?.let {
                    UMengEventUtils.sendEvent(it, "", map)
                }

                iconManager.scrollToPositionWithOffset(position, 0)
            }
        })

        classifyAdapter?.setOnItemClickListener(object : ClassifyAdapter.OnItemClick {
            override fun onItemClick(position: Int, imgUrl: String, title: String, id: Int) {
                // The id goes in under an empty-string key; imgUrl, title and the current
                // selectedPosition go with it.
                startActivity(Intent(activity, NewListClassifyActivity::class.java).apply {
                    putExtra("imgUrl", imgUrl)
                    putExtra("type", selectedPosition)
                    putExtra("title", title)
                    putExtra("", id)
                })
                BuryPointUtils.trackClick(activity!!, "", "8816", id.toString(), "", title)
                val map: HashMap<String, Any?> = HashMap()
                map["ids"] = id
                map["title"] = title
                UMengEventUtils.sendEvent(activity!!, "", map)
            }
        })

        rightAdapter?.setOnItemClick(object : ClassifyRightAdapter.OnItemClick {
            override fun onItemClick(position: Int, imgUrl: String, title: String, id: Int) {
                startActivity(Intent(activity, NewListClassifyActivity::class.java).apply {
                    putExtra("imgUrl", imgUrl)
                    putExtra("type", selectedPosition)
                    putExtra("title", title)
                    putExtra("", id)
                })
                BuryPointUtils.trackClick(activity!!, "", "8816", id.toString(), "", title)
                val map: HashMap<String, Any?> = HashMap()
                map["ids"] = id
                map["title"] = title
                UMengEventUtils.sendEvent(activity!!, "", map)
            }
        })
    }

    // Moves the highlight to position and updates the decoration's current tag. When the change
    // comes from a title tap, the tag is currentPosition rather than position. Example: tapping
    // title 3 sets currentPosition to 3, so the tag becomes "3".
    private fun updateSelection(position: Int, isFromTitle: Boolean) {
        titleBeans.forEach {
            it.isSelect = false
        }

        // Reads the adapter's own data list, so it assumes the adapter holds the same TitleBean
        // objects that were just cleared.
        titleAdapter?.getData()!![position].isSelect = true
        titleAdapter?.notifyDataSetChanged()

        if (isFromTitle) {
            ItemHeaderDecoration.setCurrentTag(currentPosition.toString())
        } else {
            ItemHeaderDecoration.setCurrentTag(position.toString())
        }

        scrollTitleTo(position)
    }

    // Scrolls the title list so the given item moves toward its vertical middle
    private fun scrollTitleTo(position: Int) {
        // Child index is adapter position minus the first visible position; when the item is off
        // screen getChildAt returns null and nothing scrolls.
        val view = rv_classify_title.getChildAt(
            position
                    - titleManager.findFirstVisibleItemPosition()
        )
            ?: return
        val top = view.top
        rv_classify_title
            .smoothScrollBy(
                0,
                top - rv_classify_title.height / 2
            )
    }

    private fun hideLoading2() {
        // Safe call because the synthetic view can be null once the view is gone.
        contentReLoad?.showNet()
    }

    // Shows rv_classify_type1 for position 0 and rv_classify_type2 for any other position.
    private fun switchTypeView(position: Int) {
        if (position == 0) {
            rv_classify_type1.visibility = View.VISIBLE
            rv_classify_type2.visibility = View.GONE
        } else {
            rv_classify_type1.visibility = View.GONE
            rv_classify_type2.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        resumeTime = System.currentTimeMillis()
    }

    // Becoming visible restarts the timer and, once the view exists, sends the visit event.
    // Becoming hidden reports elapsed time: resumed at 10000 ms and hidden at 16500 ms gives
    // "6500".
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        userVisible = isVisibleToUser
        if (isVisibleToUser) {
            resumeTime = System.currentTimeMillis()

            if (initialized) {
                BuryPointUtils.trackClick(activity!!, "", "8813")
                UMengEventUtils.sendEvent(
                    activity!!,
                    ""
                )
            }

        } else {
            activity?.let {
                val stayTime = System.currentTimeMillis() - resumeTime
                BuryPointUtils.trackStayTime(it, "", "8814", "${stayTime}")
                val map: HashMap<String, Any?> = HashMap()
                map["stayTime"] = "${stayTime}"
                activity?.let {
                    UMengEventUtils.sendEvent(it, "", map)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Reports stay time on pause only while visible, so a hidden fragment sends no extra
        // report when the activity pauses.
        if (userVisible) {
            val stayTime = System.currentTimeMillis() - resumeTime
            BuryPointUtils.trackStayTime(activity, "", "8814", "${stayTime}")
            val map: HashMap<String, Any?> = HashMap()
            map["stayTime"] = "${stayTime}"
            activity?.let {
                UMengEventUtils.sendEvent(it, "", map)
            }
        }
    }

    // CheckListener callback from ItemHeaderDecoration, passed straight to updateSelection.
    override fun onChecked(position: Int, isFromTilte: Boolean) {
        updateSelection(position, isFromTilte)
    }

    override fun onStart() {
        super.onStart()
        // Each start posts the banner update and starts auto-play; onStop stops it again.
        scheduleBannerUpdate()
        rootView?.findViewById<TextBanner>(R.id.textBanner)?.startAutoPlay()
    }

    override fun onStop() {
        super.onStop()
        rootView?.findViewById<TextBanner>(R.id.textBanner)?.stopAutoPlay()
    }

    // After 2000 ms, sets a fixed hint when HomeFragment.searchWords is empty and clears it
    // otherwise, so the banner words show instead. Then it binds those words to the banner and
    // starts auto-play. Every step uses rootView?, so nothing runs once the root view is null.
    private fun scheduleBannerUpdate() {
        rootView?.postDelayed(Runnable {
            if (HomeFragment.searchWords.size == 0) {
                rootView?.run {
                    val searchEdit = findViewById<SearchEdit>(R.id.classify_search)
                    searchEdit?.setEditHint("点击搜索您想要的家具")
                }
            } else {
                rootView?.run {
                    val searchEdit = findViewById<SearchEdit>(R.id.classify_search)
                    searchEdit?.setEditHint("")
                }
            }

            var adapter = SimpleTextBannerAdapter(
                hostActivity,
                R.layout.item_text_banner_simple,
                HomeFragment.searchWords
            )

            rootView?.run {
                val labelBanner = findViewById<TextBanner>(R.id.textBanner)
                labelBanner?.adapter = adapter
            }

            rootView?.run {
                val labelBanner = findViewById<TextBanner>(R.id.textBanner)
                labelBanner?.startAutoPlay()
            }
        }, 1000 * 2)

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_classify
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
