/*
 * Lets the user search a city list loaded from cached JSON and hands the chosen city back to the
 * caller. initData parses BaseManager.cacheCity into allCities and wires the search bar. Each
 * search filters allCities into searchResults, then either shows an empty state or copies the
 * matches into the adapter. A tap returns searchResults[pos] with "result" true, and cancel
 * returns "result" false.
 */
package com.ralbetra.shop.ui.home

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.base.BaseActivity
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.publicview.utils.GsonUtils
import com.ralbetra.park.publicview.wedget.MultipleStatusLayout
import com.ralbetra.shop.R
import com.ralbetra.park.business.data.bean.CityVO
import com.ralbetra.shop.data.bean.ListCityBean
import com.ralbetra.shop.ui.adapter.SearchCityAdapter
import com.ralbetra.shop.view.SearchEdit

class SearchCityActivity : BaseActivity() {

    /**
     * Full parsed list that filterCities scans, so it must be filled in initData before any search
     * can match.
     */
    private val allCities = ArrayList<CityVO>()
    /**
     * Matches of the latest search; item taps index into this list, so list positions must line up
     * with it.
     */
    private val searchResults = ArrayList<CityVO>()

    override fun getLayoutId(): Int = R.layout.activity_search_city

    lateinit var mAdapter: SearchCityAdapter

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(-1)

        findViewById<TextView>(R.id.search_city_cancel).setOnClickListener {
            intent.putExtra("result", false)
            // The caller gets result code 1 for both cancel and pick; only the "result" boolean
            // tells them apart.
            setResult(1, intent)
            finish()
        }
        mAdapter = SearchCityAdapter(this, allCities)
        val rv = findViewById<RecyclerView>(R.id.city_list)
        rv.adapter = mAdapter

        mAdapter.setOnItemClickListener(object : CommonRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, view: View) {
                // Before any search, searchResults is empty, so a tap sends nothing and the screen
                // stays open.
                if (pos < searchResults.size) {
                    intent.putExtra("result", true)
                    intent.putExtra("data", searchResults[pos])
                    setResult(1, intent)
                    finish()
                }
            }

        })
    }

    override fun initData() {
        // cacheCity must be non-null here; an empty string skips parsing and leaves allCities
        // empty, so every search shows the empty state.
        if (BaseManager.cacheCity!!.isNotEmpty()) {
            val citys = GsonUtils.fromJson(BaseManager.cacheCity!!, ListCityBean::class.java)
            allCities.addAll(citys.generalCityVOList)
        }
        findViewById<SearchEdit>(R.id.search_city_bar).setBackground(R.drawable.search_grey_bg)
        findViewById<SearchEdit>(R.id.search_city_bar).setEditHint("搜索城市名称")
        findViewById<SearchEdit>(R.id.search_city_bar).setOnSearchListener(
                object : SearchEdit.OnSearchListener {
                    override fun onSearch(keyword: String?) {
                        // Cleared first so matches from an earlier keyword never carry over.
                        searchResults.clear()
                        searchResults.addAll(filterCities(keyword))
                        // A null or empty keyword also yields an empty list, so clearing the box
                        // shows the no-results state rather than every city.
                        if (searchResults.isEmpty()) {
                            findViewById<MultipleStatusLayout>(R.id.contentLayout).showCustom(R.mipmap.search_empty, "没有搜索结果")
                        } else {
                            findViewById<MultipleStatusLayout>(R.id.contentLayout).hideNotify()
                            mAdapter.getData()?.clear()
                            mAdapter.getData()?.addAll(searchResults)
                            mAdapter.notifyDataSetChanged()
                        }
                    }
                }
        )
    }

    private fun filterCities(keyword: String?): ArrayList<CityVO> {
        val result = ArrayList<CityVO>()
        if (keyword != null && keyword.isNotEmpty()) {
            for (item in allCities) {
                // Case-sensitive substring match anywhere in the name, for example keyword "an"
                // matches any cityName containing "an".
                if (item.cityName.contains(keyword)) {
                    result.add(item)
                }
            }
        }
        return result
    }
}
