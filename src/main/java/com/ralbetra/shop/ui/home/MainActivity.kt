/*
 * Hosts the four main tabs in a ViewPager with its own bottom navigation bar, and routes incoming
 * intents to the right place: tab choice, sign-out, home refresh, shop deep links and push web
 * pages. A tab change by tap goes through selectTab, which moves the pager and repaints the bar; a
 * swipe reaches updateNavigation through the page listener, so currentTab follows the pager either
 * way. The tab pages are created lazily and reuse any instance the fragment manager restored, so
 * the pager and the listeners set in initView share one object per tab. Version checks flow from
 * requestDataIfIdle to the presenter and come back to showData or showMessage under the same code.
 * showVersion can then open UpdateDialog, and its update button requests the download (code 120)
 * that ends in installApk.
 */
package com.ralbetra.shop.ui.home

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import cn.jpush.android.api.JPushInterface
import com.alibaba.android.arouter.facade.annotation.Route
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.manager.IMManager
import com.ralbetra.park.foundation.BaseApp
import com.ralbetra.park.foundation.util.AppUtils
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.wedget.NavigationButtonB
import com.ralbetra.park.publicview.utils.FileUtils
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.VersionBean
import com.ralbetra.shop.ui.fragment.ClassifyFragment
import com.ralbetra.shop.ui.fragment.CollectionFragment
import com.ralbetra.shop.ui.fragment.HomeFragment
import com.ralbetra.shop.ui.fragment.UserFragment
import com.ralbetra.shop.util.SkipToVrWebUtil
import com.ralbetra.shop.view.RemindDialog
import com.ralbetra.shop.view.UpdateDialog
import com.google.gson.JsonParser
import com.mcxiaoke.packer.helper.PackerNg
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import kotlinx.android.synthetic.main.activity_main.*
import okhttp3.ResponseBody
import java.io.File
import java.net.URLDecoder

/**
 * 主页面：首页、分类、收藏、我的四个标签
 */
@Route(path = "/app/main/mainActivity")
class MainActivity : BaseIMActivity<MainPresenter>(), MainContract.IMainView {

    /**
     * A collection page registers this through setOnSelectClickListener; selectCollection hands it
     * the sub-tab index after switching to the favourites tab.
     */
    interface OnSelectClickListener {
        fun onSelectClick(position: Int)
    }

    /**
     * The lookup comes first so that, after the activity is recreated, the listeners set in
     * initView attach to the page the pager actually shows rather than to a fresh, unattached
     * copy.
     */
    private val homeFragment by lazy { pageAt(TAB_HOME) as? HomeFragment ?: HomeFragment() }
    private val classifyFragment by lazy { pageAt(TAB_CLASSIFY) as? ClassifyFragment ?: ClassifyFragment() }
    private val collectionFragment by lazy { pageAt(TAB_COLLECTION) as? CollectionFragment ?: CollectionFragment() }
    private val userFragment by lazy { pageAt(TAB_USER) as? UserFragment ?: UserFragment() }
    /**
     * The list order defines the tab indices TAB_HOME to TAB_USER, and navButtons must follow the
     * same order.
     */
    private val fragments by lazy { listOf<Fragment>(homeFragment, classifyFragment, collectionFragment, userFragment) }
    /**
     * Filled in initView; updateNavigation indexes it by tab, so it must not be touched before
     * initView runs.
     */
    private lateinit var navButtons: List<NavigationButtonB>

    private var onSelectClickListener: OnSelectClickListener? = null
    /**
     * updateNavigation compares the new tab with this value to detect a real change before
     * overwriting it.
     */
    private var currentTab = TAB_HOME
    /**
     * Makes onHomeDataLoaded act only once per activity instance, so the silent version check does
     * not repeat on later home reloads.
     */
    private var homeLoadedOnce = false
    /**
     * Kept so that a second version answer does not stack another dialog while one is already
     * showing.
     */
    private var updateDialog: UpdateDialog? = null

    // A page the fragment manager restored, under the tag the pager adapter gives it.
    private fun pageAt(position: Int): Fragment? =
            supportFragmentManager.findFragmentByTag("android:switcher:${R.id.main_vp}:$position")

    override fun registerPresenter(): Class<MainPresenter> = MainPresenter::class.java

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun isSupportSwipeBack(): Boolean = false

    override fun initView() {
        // Each click passes its list index to selectTab, so this order must match the fragments
        // list.
        navButtons = listOf(nav_item_home, nav_item_classify, nav_item_collection, nav_item_user)
        nav_item_home.setIconAndTitleRes(R.drawable.main_tab_home, R.string.main_tab_home)
        nav_item_classify.setIconAndTitleRes(R.drawable.main_tab_classify, R.string.main_tab_classify)
        nav_item_collection.setIconAndTitleRes(R.drawable.main_tab_collection, R.string.main_tab_collection)
        nav_item_user.setIconAndTitleRes(R.drawable.main_tab_user, R.string.main_tab_user)
        navButtons.forEachIndexed { index, button ->
            button.setOnClickListener { selectTab(index) }
        }

        // The old adapter behaviour hands each page setUserVisibleHint, which the tabs' lazy load
        // and page statistics rest on.
        @Suppress("DEPRECATION")
        main_vp.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // The pager calls this only when no fragment sits under its tag yet, and the lazy
            // fields already cover the restored case.
            override fun getItem(position: Int): Fragment = fragments[position]
            override fun getCount(): Int = fragments.size
        }
        // With four pages, a limit of 3 keeps every page alive once it has been created, so their
        // views are not destroyed on tab changes.
        main_vp.offscreenPageLimit = fragments.size - 1
        main_vp.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Also fires for the setCurrentItem inside selectTab. The second updateNavigation
                // call from selectTab then finds the tab unchanged, so the favourites page is
                // activated only once.
                updateNavigation(position)
            }
        })

        // Reading homeFragment here creates or looks up the instance, so the listener is set on
        // the same object the pager uses.
        homeFragment.tabChangeListener = object : HomeFragment.OnChangeTabListener {
            override fun switchTab(tab: Int) {
                when (tab) {
                    // Home tab codes map to favourites sub-tabs or to the classify tab; any other
                    // code is ignored.
                    HomeFragment.TAB_COLLECT_GOODS -> selectCollection(CollectionFragment.TAB_GOODS)
                    HomeFragment.TAB_COLLECT_SHOP -> selectCollection(CollectionFragment.TAB_SHOP)
                    HomeFragment.TAB_CATEGORY -> selectTab(TAB_CLASSIFY)
                }
            }

            override fun openCategory(tab: Int, categoryType: Int, id: Int) {
                // The switch to classify happens first so that the category is selected on the
                // page that is now visible.
                selectTab(TAB_CLASSIFY)
                classifyFragment.selectCategory(categoryType, id)
            }
        }
        userFragment.collectionClickListener = object : UserFragment.OnCollectionClickListener {
            override fun onItemClick(position: Int) {
                selectCollection(position)
            }
        }

        // currentTab already equals TAB_HOME, so this call only paints the bar and sees no change.
        updateNavigation(TAB_HOME)
        // Handles the launch intent; later intents arrive through onNewIntent.
        handleIntent(intent)
    }

    override fun initData() {
        // First run: the privacy consent comes before anything else; agreeing starts analytics.
        if (BaseManager.isFirstLogin) {
            RemindDialog(this).show()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Makes getIntent return the newest intent, which single-top delivery would not do on its
        // own.
        setIntent(intent)
        handleIntent(intent)
    }

    /**
     * Extras: "select" the tab, "isLogonOut" after a sign-out elsewhere, "refresh" to reload the
     * home page for the stored city, "data" an app_route JSON of a shop, and the push web keys.
     */
    private fun handleIntent(intent: Intent?) {
        if (intent == null) return
        // hasExtra is checked first so that an intent without the key does not force the home tab.
        if (intent.hasExtra(EXTRA_SELECT)) {
            selectTab(intent.getIntExtra(EXTRA_SELECT, TAB_HOME))
        }
        if (intent.getBooleanExtra(EXTRA_LOGOUT, false)) {
            refreshData()
        }
        // If the home page has no view yet, the refresh is skipped.
        if (intent.getBooleanExtra(EXTRA_REFRESH, false) && homeFragment.view != null) {
            homeFragment.refreshCityData()
        }
        val route = intent.getStringExtra(EXTRA_DATA)
        if (!TextUtils.isEmpty(route)) {
            // The extra is removed so that handling the same intent again, for example on
            // recreation, does not reopen the shop; the select, logout and refresh extras stay in
            // place.
            intent.removeExtra(EXTRA_DATA)
            openAppRoute(route!!)
        }
        if (intent.getBooleanExtra(EXTRA_PUSH_WEB, false)) {
            intent.removeExtra(EXTRA_PUSH_WEB)
            val url = intent.getStringExtra(EXTRA_PUSH_URL)
            if (!TextUtils.isEmpty(url)) {
                // isH5 chooses between a plain H5 page and a VR page for the same URL.
                if (intent.getBooleanExtra(EXTRA_PUSH_H5, false)) {
                    SkipToVrWebUtil.openH5Page(this, url!!, "")
                } else {
                    SkipToVrWebUtil.openVrUrl(this, url!!, "")
                }
            }
        }
    }

    /**
     * app_route: {"shopUniqueId":..., "initialView":...}, URL-encoded or not; opens that shop.
     */
    private fun openAppRoute(json: String) {
        try {
            // An encoded value such as %7B...%7D is decoded first. Text with a malformed %
            // sequence throws IllegalArgumentException and is used as it is. Decoding also turns
            // any '+' in raw JSON into a space.
            val jsonStr = try {
                URLDecoder.decode(json, "utf-8")
            } catch (e: IllegalArgumentException) {
                json
            }
            val element = JsonParser().parse(jsonStr)
            // A JSON array or primitive ends quietly; a parse error reaches the outer catch and is
            // only logged.
            if (element == null || !element.isJsonObject) return
            val obj = element.asJsonObject
            // A value that is an object, an array or JSON null counts as absent; a number is read
            // as its text.
            val shopUniqueId = obj.get("shopUniqueId")?.takeIf { it.isJsonPrimitive }?.asString
            val initialView = obj.get("initialView")?.takeIf { it.isJsonPrimitive }?.asString
            if (shopUniqueId != null && initialView != null) {
                SkipToVrWebUtil.toVrWebPage(this, shopUniqueId, "", initialView, BaseManager.hasToken(), "")
            }
        } catch (e: Exception) {
            MyLogger.logThrowable("appRoute", e)
        }
    }

    fun setOnSelectClickListener(listener: OnSelectClickListener?) {
        onSelectClickListener = listener
    }

    private fun selectCollection(position: Int) {
        // The tab is switched before the listener runs, so the favourites page is the one shown
        // when its sub-tab is picked.
        selectTab(TAB_COLLECTION)
        onSelectClickListener?.onSelectClick(position)
    }

    private fun selectTab(tab: Int) {
        // An out-of-range value, for example a select extra of 7, is ignored and leaves the
        // current tab as it is.
        if (tab < 0 || tab >= fragments.size) return
        main_vp.setCurrentItem(tab, false)
        updateNavigation(tab)
    }

    private fun updateNavigation(tab: Int) {
        // Computed before currentTab is overwritten on the next line.
        val changed = tab != currentTab
        currentTab = tab
        navButtons.forEachIndexed { index, button ->
            val selected = index == tab
            button.setSelectedWithTextColor(selected, "", if (selected) COLOR_SELECTED else COLOR_NORMAL)
        }
        // Runs only when the favourites tab is newly entered, not when it is tapped again while
        // shown.
        if (changed && tab == TAB_COLLECTION) {
            collectionFragment.setFragmentsActive(true)
        }
    }

    /**
     * After a sign-in or sign-out: the profile and the favourites follow the new state.
     */
    fun refreshData() {
        // A page whose view does not exist yet is left alone.
        if (userFragment.view != null) {
            userFragment.loadUserInfo()
        }
        if (collectionFragment.view != null) {
            collectionFragment.setFragmentsActive(false)
        }
    }

    /**
     * The IM session changed (a new sign-in): conversations and the signed-in views are reloaded.
     */
    fun refreshConversations() {
        refreshData()
    }

    /**
     * After the one-key sign-in: tell the IM screens, connect IM, set the push alias.
     */
    fun connectIM() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("action_login_success"))
        // The connection result comes back asynchronously. Success refreshes the signed-in views
        // again; failure is only logged.
        IMManager.cacheConnectIM(object : IMManager.ResultCallback {
            override fun onSuccess(result: String) {
                refreshConversations()
            }

            override fun onFail(errorCode: Int) {
                Log.e(TAG, "IM connect failed: $errorCode")
            }
        })
        // The push alias is the user id as text, sent with sequence 0.
        JPushInterface.setAlias(this, 0, BaseManager.userId.toString())
        // Runs at once, without waiting for the IM result.
        refreshData()
    }

    //初始化友盟统计
    fun initAnalytics() {
        try {
            // The channel name is read from the installed package, and the analytics init uses it.
            val channel = PackerNg.getMarket(BaseApp.appContext)
            UMConfigure.init(BaseApp.appContext, "",
                    channel, UMConfigure.DEVICE_TYPE_PHONE,
                    "")
        } catch (e: Exception) {
            ToastUtil.showSuccessToast("", BaseApp.appContext)
        }
        // Set even when init failed, since it sits outside the try.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO)
    }

    /**
     * Version check: REQUEST_VERSION_MANUAL (110) from the profile says so when the app is up to
     * date, REQUEST_VERSION_SILENT (100) stays quiet. Skipped while a request shows its loading.
     */
    fun requestDataIfIdle(code: Int) {
        // While a loading indicator is showing, the request is dropped, not queued.
        if (!isShowLoading) {
            presenter.refreshPage(code)
        }
    }

    /**
     * The home page has its first data: the silent version check follows, unless the privacy
     * consent is still open.
     */
    fun onHomeDataLoaded() {
        if (homeLoadedOnce) return
        homeLoadedOnce = true
        // During the first-run consent the silent check is skipped. Because homeLoadedOnce is
        // already true, it is not retried in this instance.
        if (!BaseManager.isFirstLogin) {
            requestDataIfIdle(REQUEST_VERSION_SILENT)
        }
    }

    override fun showData(position: Int, data: Any?) {
        when (position) {
            // A payload of the wrong type casts to null, which showVersion treats as up to date.
            REQUEST_VERSION_SILENT, REQUEST_VERSION_MANUAL -> showVersion(position, data as? VersionBean)
            REQUEST_DOWNLOAD -> (data as? ResponseBody)?.let { installApk(it) }
        }
    }

    override fun showMessage(position: Int, msg: String?) {
        when (position) {
            // Errors are shown only for actions the user started; failures of the silent check are
            // only logged.
            REQUEST_VERSION_MANUAL, REQUEST_DOWNLOAD -> ToastUtil.showSuccessToast(msg, this)
            else -> MyLogger.logErrorWithTag(TAG, "code $position: $msg")
        }
    }

    private fun showVersion(code: Int, version: VersionBean?) {
        val current = AppUtils.getVersionName()
        val newest = version?.newestVersionNum
        // Example: installed 1.9.3 and newest 1.10.0 compare as 10 > 9 in the second part, so the
        // dialog follows. A missing, empty, equal or older version ends here, with a toast only
        // for the manual check.
        if (version == null || newest.isNullOrEmpty() || compareVersion(newest, current) <= 0) {
            if (code == REQUEST_VERSION_MANUAL) {
                ToastUtil.showSuccessToast("已是最新版本", this)
            }
            return
        }
        val minVersion = version.minVersionNum
        // Example: installed 2.0 against a minimum of 2.0.1 compares as 0 < 1 in the third part,
        // so the update is forced and the dialog cannot be dismissed.
        val mustUpdate = version.isMustUp || (!minVersion.isNullOrEmpty() && compareVersion(current, minVersion) < 0)
        if (updateDialog?.isShowing == true) return
        val dialog = UpdateDialog(this)
        dialog.setContent(version.appDesc ?: "")
        dialog.setDismissible(!mustUpdate)
        dialog.listener = object : UpdateDialog.OnUpdateListener {
            override fun onUpdate() {
                val url = version.downloadUrl
                if (url.isNullOrEmpty()) {
                    ToastUtil.showSuccessToast("更新失败，请稍后重试", this@MainActivity)
                } else {
                    ToastUtil.showSuccessToast("正在下载新版本", this@MainActivity)
                    // The download result comes back to showData under code 120.
                    presenter.requestByKey(REQUEST_DOWNLOAD, url)
                }
            }
        }
        updateDialog = dialog
        dialog.show()
    }

    /**
     * Saves the downloaded package and hands it to the system installer.
     */
    private fun installApk(body: ResponseBody) {
        try {
            // Every download overwrites the same file.
            val file = File(FileUtils.getDirectory("download"), "update.apk")
            // bytes() reads the whole package into memory before it is written to the file.
            file.writeBytes(body.bytes())
            val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
            } else {
                Uri.fromFile(file)
            }
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            // The grant flag lets the installer read the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(intent)
        } catch (e: Exception) {
            MyLogger.logThrowable(TAG, e)
            ToastUtil.showSuccessToast("更新失败，请稍后重试", this)
        }
    }

    companion object {
        /**
         * These indices must match the order of fragments and navButtons.
         */
        const val TAB_HOME = 0
        const val TAB_CLASSIFY = 1
        const val TAB_COLLECTION = 2
        const val TAB_USER = 3

        /**
         * The presenter echoes these codes back into showData and showMessage.
         */
        const val REQUEST_VERSION_SILENT = 100
        const val REQUEST_VERSION_MANUAL = 110
        private const val REQUEST_DOWNLOAD = 120

        /**
         * handleIntent reads these keys; start writes the select and refresh keys.
         */
        const val EXTRA_SELECT = "select"
        const val EXTRA_LOGOUT = "isLogonOut"
        const val EXTRA_DATA = "data"
        const val EXTRA_REFRESH = "refresh"
        const val EXTRA_PUSH_WEB = "pushWebAction"
        const val EXTRA_PUSH_URL = "url_web_key"
        const val EXTRA_PUSH_H5 = "isH5"

        private val COLOR_SELECTED = Color.parseColor("#FF5F47")
        private val COLOR_NORMAL = Color.parseColor("#333333")

        /**
         * Opens (or brings back) the main screen on the given tab; flag reloads the home page
         * for the city now stored.
         */
        fun start(tab: Int, flag: Boolean, ctx: Context) {
            val intent = Intent(ctx, MainActivity::class.java)
            intent.putExtra(EXTRA_SELECT, tab)
            intent.putExtra(EXTRA_REFRESH, flag)
            // If the activity is already running, it is reused and receives onNewIntent instead of
            // a new instance being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            ctx.startActivity(intent)
        }

        /**
         * Compares dotted version names part by part as numbers: "1.10.0" is newer than "1.9".
         */
        private fun compareVersion(a: String, b: String): Int {
            // Example: "1.10.0" against "1.9" splits into [1,10,0] and [1,9]; the second part
            // gives 10 > 9, so the result is positive. A missing or non-numeric part counts as 0,
            // so "1.0" equals "1".
            val pa = a.split(".")
            val pb = b.split(".")
            for (i in 0 until Math.max(pa.size, pb.size)) {
                val x = pa.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
                val y = pb.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
                // The first part that differs decides the result; the remaining parts are not
                // examined.
                if (x != y) return x.compareTo(y)
            }
            return 0
        }
    }
}
