/*
 * Holds the splash screen until location handling has ended, then leaves it once. initView starts
 * a location lookup, a permission check, a device-info upload and an assistant-list fetch. A
 * location result, a denied permission or a declined dialog each pass successCode to
 * presenter.setFlag. showData and showMessage act only on successCode, and proceedOnce lets just
 * the first such callback run navigateToHome, which opens a pushed web page or a home screen and
 * then finishes. The assistant fetch runs on its own and only fills static account fields.
 */
package com.ralbetra.shop.ui.login

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import cn.jiguang.verifysdk.api.JVerificationInterface
import com.alibaba.android.arouter.facade.annotation.Route
import com.ralbetra.park.business.data.bean.GroupInfo
import com.ralbetra.park.business.ui.fragment.CustomeConversationListFramentB
import com.ralbetra.park.business.ui.home.BusinessMainActivity
import com.ralbetra.park.foundation.BaseApp
import com.ralbetra.park.foundation.data.ResDelegate
import com.ralbetra.park.foundation.ui.base.BaseMvpActivity
import com.ralbetra.park.foundation.util.AppUtils
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.ParamsBuilder
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.util.bar.UMengEventUtils
import com.ralbetra.park.industrialpark.data.http.BusinessHttpClientUtils
import com.ralbetra.park.publicview.utils.GsonUtils
import com.ralbetra.park.tools.LocationBean
import com.ralbetra.park.tools.LocationClientUtils
import com.ralbetra.shop.R
import com.ralbetra.shop.ui.home.MainActivity
import com.ralbetra.shop.ui.home.MainContract
import com.ralbetra.shop.ui.home.MainPresenter
import com.ralbetra.shop.view.PermissionDialog
import com.mcxiaoke.packer.helper.PackerNg
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

@Route(path = "/app/main/splashActivity")
class SplashActivity : BaseMvpActivity<MainPresenter>(), MainContract.IMainView {

    /**
     * Timestamp in ms set in onResume; onPause subtracts it to get the stay time.
     */
    var resumeTime: Long = 0L
    /**
     * Cleared on the first navigation, so repeated successCode callbacks cannot open a second
     * screen or call finish twice.
     */
    private var firstLaunch = true
    /**
     * Tag for the device-info upload; showData and showMessage ignore it, so that upload never
     * triggers navigation.
     */
    private val requestCode: Int = 0x0001
    /**
     * Tag passed to presenter.setFlag whenever location handling ends; only callbacks carrying it
     * lead to navigation.
     */
    private val successCode: Int = 0x0002
    /**
     * lateinit, so it must be assigned in initView before checkLocationPermission calls
     * startClient on it.
     */
    private lateinit var locationClient: LocationClientUtils

    override fun registerPresenter(): Class<MainPresenter> = MainPresenter::class.java

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun initData() {}

    /**
     * Success data and an error message both count as done, so a failed presenter call still lets
     * the splash move on.
     */
    override fun showData(requestCode: Int, data: Any?) {
        if (requestCode == successCode) {
            proceedOnce()
        }
    }

    override fun showMessage(requestCode: Int, message: String?) {
        if (requestCode == successCode) {
            proceedOnce()
        }
    }

    override fun isSupportSwipeBack(): Boolean = false

    private fun proceedOnce() {
        if (firstLaunch) {
            firstLaunch = false
            navigateToHome()
        }
    }

    /**
     * A push message in the launch extras takes priority. Its JSON holds a nested JSON string
     * whose targetUrl and landingPageType are forwarded to MainActivity, and the method returns
     * without checking isGuideFlag.
     */
    private fun navigateToHome() {
        // 推送网页消息
        val bundle = intent.extras
        if (bundle != null) {
            val message = bundle.getString("")
            if (!TextUtils.isEmpty(message)) {
                // Both the message and the nested value read from it must be JSON object text.
                val obj = JSONObject(message)
                val extras = obj.optString("")
                val extrasObj = JSONObject(extras)
                val url = extrasObj.optString("targetUrl")
                val typeKey = extrasObj.optString("landingPageType")
                val intent = Intent(this@SplashActivity, MainActivity::class.java)
                intent.putExtra("pushWebAction", true)
                intent.putExtra("url_web_key", url)
                // The boolean extra is true only for landingPageType "2"; for example, "1" or a
                // missing key gives false.
                intent.putExtra("", typeKey == "2")
                startActivity(intent)
                this@SplashActivity.finish()
                return
            }
        }
        // With no push message, isGuideFlag true opens BusinessMainActivity and false opens
        // MainActivity; the splash finishes either way.
        if (BaseManager.isGuideFlag) {
            startActivity(Intent(this@SplashActivity, BusinessMainActivity::class.java))
        } else {
            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
        }
        this@SplashActivity.finish()
    }

    @SuppressLint("CheckResult")
    override fun initView() {
        // Analytics are initialised here only when isFirstLogin is false.
        if (!BaseManager.isFirstLogin) {
            initAnalytics()
        }
        mSwipeBackHelper.setSwipeBackEnable(false)
        reportDeviceInfo()
        // startLocation registers the listener here; the client itself is started only in
        // checkLocationPermission, once the permission outcome is known.
        locationClient = LocationClientUtils.getInstance()
        locationClient.startLocation(this, object : LocationClientUtils.OnLocationListener {
            override fun onLocationReceived(locationBean: LocationBean?) {
                val city = locationBean?.city
                // A missing bean or blank city clears both stored location values, so values from
                // an earlier run are not kept; successCode is reported in both branches.
                if (city.isNullOrEmpty()) {
                    BaseManager.userLocationCity = null
                    BaseManager.userLocation = null
                } else {
                    BaseManager.userLocationCity = locationBean?.city
                    BaseManager.userLocation = GsonUtils.toJson(locationBean)
                }
                presenter.setFlag(successCode, false)
            }
        })
        checkLocationPermission()
        BuryPointUtils.trackPvUv(this, "", "9028")
        UMengEventUtils.sendEvent(this, "")
        preLoginAuth()
        //获取助手信息
        loadAssistantList()
    }

    //初始化友盟统计
    fun initAnalytics() {
        // A failure while reading the channel or initialising is caught and shown as a toast; the
        // page collection mode is set regardless.
        try {
            val channel = PackerNg.getMarket(BaseApp.appContext)
            UMConfigure.init(BaseApp.appContext, "",
                    channel, UMConfigure.DEVICE_TYPE_PHONE,
                    "")
        } catch (e: Exception) {
            ToastUtil.showSuccessToast("", BaseApp.appContext)
        }
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO)
    }

    private fun preLoginAuth() {
        // 5000 is the timeout in ms; the result code and message are only logged.
        JVerificationInterface.preLogin(this, 5000
        ) { i, s -> Log.e("login", "[$i]message=$s") }
    }

    @SuppressLint("CheckResult")
    private fun checkLocationPermission() {
        val permissions = RxPermissions(this)
        // When the permission is not yet granted, an explanatory dialog comes before the system
        // prompt; when it is already granted, location starts directly.
        if (!permissions.isGranted(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            val dialog = PermissionDialog(this)
            dialog.setDialogTitle("“海狸逛逛”需要访问您的位置权限")
            dialog.setDialogContent("" +
                    "海狸逛逛需要访问您的位置，以便帮您实现自动城市切换等服务")
            dialog.setRemindListener(object : PermissionDialog.OnRemindListener {
                override fun onAgree() {
                    val rxPermissions = RxPermissions(this@SplashActivity)
                    rxPermissions
                            .request(android.Manifest.permission.ACCESS_FINE_LOCATION)
                            .subscribe(object : Consumer<Boolean> {
                                override fun accept(aBoolean: Boolean?) {
                                    // A denial reports successCode at once, since startClient is
                                    // not called and no location result follows to report it.
                                    if (aBoolean!!) {
                                        locationClient.startClient()
                                    } else {
                                        presenter.setFlag(successCode, false)
                                        MyLogger.logError("")
                                    }
                                }
                            })
                }

                override fun onNotAgree() {
                    // Declining the dialog skips the system prompt and lets the splash continue.
                    presenter.setFlag(successCode, false)
                }
            })
            dialog.show()
        } else {
            locationClient.startClient()
        }
    }

    private fun reportDeviceInfo() {
        // Builds the device identifier payload and submits it under requestCode rather than
        // successCode, so its response never drives navigation.
        val childJson = ParamsBuilder.create()
                .addString("android_id", AppUtils.getAndroidId())
                .addString("imei", AppUtils.getDeviceId2(this))
                .addString("oaid", "")
                .addString("", "0")
                .toJsonObject()
        presenter.submitPayload(requestCode, childJson)
    }

    /**
     * 获取助手列表
     */
    private fun loadAssistantList() {
        // The request runs on an IO thread and is delivered on the main thread. Errors are
        // dropped, so on failure the static account fields keep their earlier values.
        BusinessHttpClientUtils.Builder
                .build()
                .getZsList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onNext(any: Any) {
                        // The cast checks only ResDelegate at runtime; the list's element type is
                        // erased and not verified here.
                        saveAssistants(any as ResDelegate<List<GroupInfo>>)
                    }

                    override fun onError(e: Throwable) {}

                    override fun onComplete() {}

                    override fun onSubscribe(d: Disposable) {}
                })
    }

    /**
     * 保存助手账号信息
     */
    private fun saveAssistants(resDelegate: ResDelegate<List<GroupInfo>>) {
        // Null or empty data changes nothing. For each matching username, the group's imAccount is
        // copied into a static field of CustomeConversationListFramentB, and when several groups
        // match, the last one wins.
        val list = resDelegate.data
        if (list != null && list.size > 0) {
            for (groupInfo in list) {
                if (groupInfo.username == "") {
                    CustomeConversationListFramentB.LLZS =
                            groupInfo.imAccount
                }
                if (groupInfo.username == "") {
                    CustomeConversationListFramentB.DKZS =
                            groupInfo.imAccount
                }
                if (groupInfo.username == "收藏分享助手") {
                    CustomeConversationListFramentB.SCFXZS =
                            groupInfo.imAccount
                }
                if (groupInfo.username == "") {
                    CustomeConversationListFramentB.LQZS =
                            groupInfo.imAccount
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        resumeTime = System.currentTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        // Example: resumed at 1,000 ms and paused at 4,500 ms gives 3,500 ms, sent once as a
        // string and once as a Long under stayTime.
        val currentTime = System.currentTimeMillis() - resumeTime
        BuryPointUtils.trackStayTime(this, "", "9029", currentTime.toString())
        val params = HashMap<String, Any>()
        params["stayTime"] = currentTime
        UMengEventUtils.sendEvent(this, "", params)
    }
}
