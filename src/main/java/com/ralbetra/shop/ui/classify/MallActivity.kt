/*
 * Shows a list of malls in a RecyclerView, loaded through the presenter under REQUEST_MALL_LIST
 * and rendered in showResult. At startup it reads a saved location from BaseManager. When that
 * parses to null, it starts location lookup, which may first show a permission dialog, and then
 * sends city code and coordinates as request params. Pull-to-refresh and the status layout's
 * refresh click set the refreshing flag so the next result replaces the list instead of appending
 * to it. onResume and onPause time each visit for the tracking events.
 */
package com.ralbetra.shop.ui.classify

import android.Manifest
import android.annotation.SuppressLint
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.ParamsBuilder
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.util.bar.UMengEventUtils
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import com.ralbetra.park.publicview.utils.GsonUtils
import com.ralbetra.park.publicview.wedget.MultipleStatusLayout
import com.ralbetra.park.tools.LocationBean
import com.ralbetra.park.tools.LocationClientUtils
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.classify.MallListBean
import com.ralbetra.shop.ui.adapter.MallListAdapter
import com.ralbetra.shop.util.CommonUtils
import com.ralbetra.shop.util.SkipToVrWebUtil
import com.ralbetra.shop.view.PermissionDialog
import com.tbruyelle.rxpermissions2.RxPermissions

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_mall.*

class MallActivity : BaseIMActivity<ClassifyPersenter>(), ClassifyContract.IClassifyView {
    companion object {
        /**
         * Passed to every loadMallList call and checked in showResult, so results for any other
         * request code are ignored.
         */
        const val REQUEST_MALL_LIST = 100500
    }

    private lateinit var locationClient: LocationClientUtils

    private var mallAdapter: MallListAdapter? = null

    // Set by both refresh listeners before reloading; showResult clears the adapter data once and
    // resets it, while other results just append.
    private var refreshing = false

    override fun registerPresenter(): Class<ClassifyPersenter> {
        return ClassifyPersenter::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mall
    }

    // initRecyclerView runs before initListeners, because initListeners attaches the item click
    // through mallAdapter?. and would skip it if the adapter were still null. firstLoad is read
    // when each request is made, so a location callback that arrives after initView returns sends
    // false.
    override fun initView() {
        super.initView()
        setMiuiStatusBar()
        initTitleBar()
        initRecyclerView()
        loadMallsForSavedCity()
        initListeners()
        firstLoad = false
    }

    // Initialized at construction, so it is already true when initView reads it, even though it is
    // declared below.
    private var firstLoad = true

    override fun showResult(requestCode: Int, result: Any?) {
        if (requestCode == REQUEST_MALL_LIST) {
            val adapterData = mallAdapter?.getData()
            if (refreshing) {
                adapterData?.clear()
                refreshing = false
            }
            val list = result as ArrayList<MallListBean>
            adapterData?.addAll(list)
            mallAdapter?.notifyDataSetChanged()
            refreshContent.refreshComplete()
            // Checked after merging, so a refresh that clears the list and brings back 0 items
            // shows the no-mall layout; a null adapter gives null here and falls to the content
            // branch.
            if (adapterData?.size == 0) {
                layout_no_mall.visibility = View.VISIBLE
                contentLayout.visibility = View.GONE
            } else {
                layout_no_mall.visibility = View.GONE
                contentLayout.visibility = View.VISIBLE
            }
        }
    }

    // Ends the pull-to-refresh indicator on failure. refreshing stays true, so the next successful
    // result still clears the old items.
    override fun showError(code: Int, message: String?) {
        ToastUtil.showSuccessToast("", this)
        refreshContent.refreshComplete()
    }

    private fun initTitleBar() {
        common_bar.setOnBackListener(object : NativeTitleBar.OnBackClickListener {
            override fun onBackClick(v: View) {
                finish()
            }
        })
    }

    // locationClient must be assigned here before checkLocationPermission runs, since both of its
    // paths may call startClient on it.
    private fun initLocation() {
        locationClient = LocationClientUtils.getInstance()
        locationClient.startLocation(this,
                object : LocationClientUtils.OnLocationListener {
                    override fun onLocationReceived(bean: LocationBean?) {
                        // An empty or missing city clears both saved values. Otherwise the city
                        // and the serialized bean are stored, and loadMallsForSavedCity parses
                        // that bean on later loads.
                        if (bean?.city.isNullOrEmpty()) {
                            BaseManager.userLocationCity = null
                            BaseManager.userLocation = null
                        } else {
                            BaseManager.userLocationCity = bean?.city
                            BaseManager.userLocation = GsonUtils.toJson(bean)
                        }
                        // Uses userLocationCityCode, not the user-chosen userCityCode that
                        // loadMallsForSavedCity may prefer.
                        val params = ParamsBuilder.create()
                                .addString("cityCode", BaseManager.userLocationCityCode)
                                .addNumber("lat", bean!!.latitude)
                                .addNumber("lng", bean.longitude)
                                .toJsonObject()
                        presenter.loadMallList(REQUEST_MALL_LIST, params, firstLoad)
                    }
                })
        checkLocationPermission()
    }

    @SuppressLint("CheckResult")
    private fun checkLocationPermission() {
        val rxPermission = RxPermissions(this)
        // With the permission already granted, location starts at once and no dialog is shown.
        if (!rxPermission.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            var permissionDialog = PermissionDialog(this)
            permissionDialog.setDialogTitle("“海狸逛逛”需要访问您的位置权限")
            permissionDialog.setDialogContent("海狸逛逛需要访问您的位置，以便帮您实现自动城市切换等服务")
            permissionDialog.setRemindListener(object : PermissionDialog.OnRemindListener {
                // This callback asks the system for the permission; a grant starts location, and a
                // denial falls back to the CommonUtils coordinates.
                override fun onNotAgree() {
                    var rxPermission = RxPermissions(this@MallActivity)
                    rxPermission.request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(object :
                            Consumer<Boolean> {
                        override fun accept(t: Boolean?) {
                            if (t!!) {
                                locationClient.startClient()
                            } else {
                                requestMallsByCoordinates()
                            }
                        }
                    })
                }

                // Goes straight to the coordinate fallback without asking the system.
                override fun onAgree() {
                    requestMallsByCoordinates()
                }
            })
            permissionDialog.show()
        } else {
            locationClient.startClient()
        }
    }

    private fun initRecyclerView() {
        // mallList is initialized at construction, so it exists here although declared further
        // down.
        mallAdapter = MallListAdapter(this, mallList)
        val layoutManager = LinearLayoutManager(this)
        rv_mall_list.layoutManager = layoutManager
        rv_mall_list.adapter = mallAdapter
    }

    private fun loadMallsForSavedCity() {
        val location = BaseManager.userLocation!!
        val bean = GsonUtils.fromJson(location, LocationBean::class.java)
        if (bean == null) {
            initLocation()
        } else {
            // A userCityCode of "-1" falls back to the located city code; any other value, e.g.
            // "310100", is sent as is.
            val cityCode = if (BaseManager.userCityCode == "-1") BaseManager.userLocationCityCode else BaseManager.userCityCode
            val params = ParamsBuilder.create()
                    .addString("cityCode", cityCode)
                    .addNumber("lat", bean.latitude)
                    .addNumber("lng", bean.longitude)
                    .toJsonObject()
            presenter.loadMallList(REQUEST_MALL_LIST, params, firstLoad)
        }
    }

    // Builds params from CommonUtils coordinates instead of a location fix, used when the
    // permission path does not start location.
    private fun requestMallsByCoordinates() {
        val params = ParamsBuilder.create()
                .addString("cityCode", BaseManager.userLocationCityCode)
                .addNumber("lat", CommonUtils.getLatitude())
                .addNumber("lng", CommonUtils.getLongitude())
                .toJsonObject()
        presenter.loadMallList(REQUEST_MALL_LIST, params, firstLoad)
    }

    private fun initListeners() {
        refreshContent.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                refreshing = true
                // A refresh reloads through the same saved-location path as the first load, now
                // with firstLoad false.
                loadMallsForSavedCity()
            }
        })

        contentLayout.setOnRefreshClick(object : MultipleStatusLayout.OnRefreshClick {
            override fun onRefresh() {
                refreshing = true
                loadMallsForSavedCity()
            }
        })

        mallAdapter?.setOnItemClickListener(object : MallListAdapter.OnItemClick {
            override fun onItemClick(mallCode: Int, mallName: String, cmsUrl: String, position: Int) {
                SkipToVrWebUtil.openH5Page(this@MallActivity, cmsUrl, mallName)
                // mallCode is sent as a string for tracking, e.g. 12 becomes "12".
                BuryPointUtils.trackClick(this@MallActivity, "", "9199", mallCode.toString(), "", mallName)
                UMengEventUtils.sendEvent(this@MallActivity, "", HashMap<String, Any>().apply {
                    put("mallCode", mallCode)
                    put("mallName", mallName)
                })
            }
        })
        tv_back.setOnClickListener { finish() }
    }

    // Set in onResume and subtracted in onPause; resuming at 1000 ms and pausing at 4500 ms sends
    // a stayTime of "3500".
    private var enterTime = 0L
    private val mallList = ArrayList<MallListBean>()

    override fun onResume() {
        super.onResume()
        enterTime = System.currentTimeMillis()
        BuryPointUtils.trackPvUv(this, "", "9197")
        UMengEventUtils.sendEvent(this, "")
    }

    override fun onPause() {
        super.onPause()
        val stayTime = System.currentTimeMillis() - enterTime
        BuryPointUtils.trackStayTime(this, "", "9198", stayTime.toString())
        UMengEventUtils.sendEvent(this, "", HashMap<String, Any>().apply {
            put("stayTime", stayTime.toString())
        })
    }
}
