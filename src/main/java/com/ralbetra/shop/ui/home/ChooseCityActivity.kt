/*
 * Shows a city picker built from the cached city JSON. The general cities are sorted by pinyin
 * name and flattened into one row list of CityWrapperBean items, which the adapter renders: type 2
 * for the current city, type 3 for hot cities, type 1 for letter headers and type 0 for cities.
 * The header letters feed a side index bar, and picking a letter scrolls the matching header row
 * to the top. The search bar opens SearchCityActivity for a result, and a returned "result" of
 * true is relayed to this picker's caller with result code 1. Resume and pause times drive
 * page-view and stay-time tracking.
 */
package com.ralbetra.shop.ui.home

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.util.bar.UMengEventUtils
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import com.ralbetra.park.publicview.utils.GsonUtils
import com.ralbetra.park.publicview.wedget.IndexBar
import com.ralbetra.shop.R
import com.ralbetra.park.business.data.bean.CityVO
import com.ralbetra.shop.data.bean.CityWrapperBean
import com.ralbetra.shop.data.bean.ListCityBean
import com.ralbetra.shop.ui.adapter.ChooseCityAdapter
import kotlinx.android.synthetic.main.activity_choose_city.*
import java.util.Collections

class ChooseCityActivity : BaseIMActivity<MainPresenter>(), IndexBar.OnIndexLetterChangedListener, MainContract.IMainView {
    override fun registerPresenter(): Class<MainPresenter> = MainPresenter::class.java
    override fun showMessage(code: Int, message: String?) {
        ToastUtil.showPlainToast(message, this)
    }

    override fun showData(type: Int, data: Any?) {
    }

    /**
     * Passed when starting SearchCityActivity; onActivityResult does not compare against it and
     * only reads the "result" extra.
     */
    private val requestCode = 0x65

    lateinit var adapter: ChooseCityAdapter

    /**
     * General cities in pinyin order; initData sets firstPinYin on each before building rows.
     */
    private val cityList: ArrayList<CityVO> = arrayListOf()

    private val hotCityList: ArrayList<CityVO> = arrayListOf()
    /**
     * Flat row list handed to the adapter at construction and rebuilt by initData; header lookups
     * in onIndexLetterChanged search this list.
     */
    private val listItems: ArrayList<CityWrapperBean> = arrayListOf()

    /**
     * Uppercase header letters in the order their header rows were first added, given to the index
     * bar in onStart.
     */
    private val indexLetters: ArrayList<String> = arrayListOf()

    /**
     * Set by onIndexLetterChanged to the row position of the last header jumped to.
     */
    private var currentIndex: Int = 0

    private lateinit var layoutManager: LinearLayoutManager

    /**
     * Set in onResume so that onPause can compute the stay time in milliseconds.
     */
    private var lastResumeTime: Long = 0
    override fun getLayoutId(): Int {
        return R.layout.activity_choose_city
    }

    override fun initView() {
        super.initView()
        setStatusBarColor(0xFFFFFFFF.toInt())
        common_bar.setOnBackListener(object : NativeTitleBar.OnBackClickListener {
            override fun onBackClick(v: View) {
                // Cancelling also answers with result code 1, so the caller tells the two outcomes
                // apart by the "result" extra alone.
                intent.putExtra("result", false)
                setResult(1, intent)
                finish()
            }
        })
        common_bar.setTitle("")
        search_city_bar.setBackground(R.drawable.search_grey_bg)
        search_city_bar.setEditHint("")
        search_city_bar.setClickListener(View.OnClickListener {
            startActivityForResult(
                    Intent(this, SearchCityActivity::class.java),
                    requestCode)
            UMengEventUtils.sendEvent(this, "")
        })
        // Kept in a field because onIndexLetterChanged needs its first and last visible positions.
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        search_recycler_city.layoutManager = layoutManager
        adapter = ChooseCityAdapter(this, listItems)
        search_recycler_city.adapter = adapter
        search_indexBar.setOnIndexLetterChangedListener(this)
    }

    override fun initData() {
        super.initData()
        // An empty cached string means nothing is loaded, and the list stays empty; adapter must
        // already exist from initView.
        var city: String = BaseManager.cacheCity!!
        if (city.isNotEmpty()) {
            val cityListBean = GsonUtils.fromJson(BaseManager.cacheCity!!, ListCityBean::class.java)
            cityList.clear()
            cityList.addAll(cityListBean.generalCityVOList)
            // Sorting first makes cities that share a first letter adjacent, so each header row is
            // added once, directly before its cities.
            Collections.sort(cityList, PinyinComparator())
            listItems.clear()
            //增加用户当前点击的组合体
            val cityCurrent = BaseManager.userCity
            // Type 2 row carrying the user's current city as its text.
            val cityWrapperCurrent = CityWrapperBean(2, cityCurrent,
                    null, null)
            listItems.add(cityWrapperCurrent)
            //热门城市
            val hotCityWrapper = cityListBean.hotCityVOList
            // Type 3 row whose fourth argument carries the hot city list.
            val hotWrapper = CityWrapperBean(3, "", null, hotCityWrapper)
            listItems.add(hotWrapper)

            for (cityItem in cityList) {//增加区域标题
                // The first character of the pinyin name, e.g. "beijing" gives "b" and a header
                // "B".
                cityItem.firstPinYin = cityItem.cityNameOfPY.subSequence(0, 1).toString()
                val cityWrapper = CityWrapperBean(1, cityItem.firstPinYin?.toUpperCase(), null, null)
                cityList[cityList.indexOf(cityItem)] = cityItem
                // Prevents a repeated header only if CityWrapperBean equality compares contents;
                // e.g. baoding, beijing, chengdu yield B, baoding, beijing, C, chengdu with
                // letters [B, C].
                if (!listItems.contains(cityWrapper)) {
                    listItems.add(cityWrapper)
                    indexLetters.add(cityItem.firstPinYin?.toUpperCase().toString())
                }
                //增加城市
                val cityWrapperItem = CityWrapperBean(0, cityItem.firstPinYin?.toUpperCase(), cityItem, null)
                listItems.add(cityWrapperItem)
            }
            // Copies the finished rows into the adapter's own list and redraws everything.
            adapter.getData()?.clear()
            adapter.getData()?.addAll(listItems)
            adapter.notifyDataSetChanged()

            hotCityList.clear()
            hotCityList.addAll(cityListBean.hotCityVOList)
        }
    }


    override fun onStart() {
        super.onStart()
        // Hands the letters gathered in initData to the index bar.
        search_indexBar.setTextArray(indexLetters)
    }


    /**
     * Plain String.compareTo on the pinyin names, so order is by case-sensitive character code;
     * null entries throw.
     */
    class PinyinComparator : Comparator<CityVO?> {
        override fun compare(o1: CityVO?, o2: CityVO?): Int {
            val pinyin1 = o1!!.cityNameOfPY
            val pinyin2 = o2!!.cityNameOfPY
            return pinyin1.compareTo(pinyin2)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an intent whose "result" is true is passed back; null data or false leaves the
        // picker open.
        if (data != null && data.getBooleanExtra("result", false)) {
            setResult(1, data)
            finish()

        }
    }


    fun onLoadingChanged(loading: Boolean) {

    }


    /**
     * Builds a type 1 probe for the letter and finds its header row; -1 means no such header and
     * nothing scrolls.
     */
    override fun onIndexLetterChanged(indexChar: CharSequence, position: Int, offset: Float) {
        val keyWrapper = CityWrapperBean(1, indexChar.toString(), null, null)
        val indexOf = listItems.indexOf(keyWrapper)
        if (indexOf != -1) {
            currentIndex = indexOf
            val firstPos = layoutManager.findFirstVisibleItemPosition()
            val lastPos = layoutManager.findLastVisibleItemPosition()
            // At or above the first visible row, or below the last, scrollToPositionWithOffset
            // pins the header to the top.
            if (indexOf <= firstPos) {
                search_recycler_city.scrollToPosition(indexOf)
                layoutManager.scrollToPositionWithOffset(indexOf, 0)
            } else if (indexOf <= lastPos) {
                // A visible header is moved by its child's top in pixels; e.g. firstPos 10 and
                // header 13 read child 3.
                val top = search_recycler_city.getChildAt(indexOf - firstPos).top
                search_recycler_city.scrollBy(0, top)

            } else {
                search_recycler_city.scrollToPosition(indexOf)
                layoutManager.scrollToPositionWithOffset(indexOf, 0)
            }
        }
    }


    // 友盟统计
    override fun onResume() {
        super.onResume()
        // Start of the stay-time window that onPause measures.
        lastResumeTime = System.currentTimeMillis()

        BuryPointUtils.trackPvUv(
                this,
                "",
                "8807")
        UMengEventUtils.sendEvent(this, "")
    }

    override fun onPause() {
        super.onPause()
        // Elapsed time since onResume, e.g. resumed at 1000 ms and paused at 6000 ms gives 5000,
        // sent as a string to both trackers.
        val stayTime = System.currentTimeMillis() - lastResumeTime
        BuryPointUtils.trackStayTime(
                this,
                "",
                "8808",
                stayTime.toString()
        )
        val map = HashMap<String, String>()
        map["stayTime"] = stayTime.toString()
        UMengEventUtils.sendEvent(this, "", map)
    }

}
