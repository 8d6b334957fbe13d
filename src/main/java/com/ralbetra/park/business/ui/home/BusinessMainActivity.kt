/*
 * Merchant home screen. NavigationFragment builds the bottom tabs into the container, and an IM
 * unread observer drives the badge on the message tab. At start the screen loads the assistant
 * list into BaseManager.assistantList and runs a silent version check. A newer version opens
 * UpdateDialog, whose update button downloads the apk; the file is written on a worker thread and
 * handed to the system installer. onSuccess and showError route each presenter answer by the tag
 * it was asked with.
 */
package com.ralbetra.park.business.ui.home

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.content.FileProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.GroupInfo
import com.ralbetra.park.business.data.bean.VersionBean
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.manager.IMManager
import com.ralbetra.park.business.ui.fragment.MsgFragment
import com.ralbetra.park.business.ui.fragment.NavigationFragment
import com.ralbetra.park.foundation.CommonData
import com.ralbetra.park.foundation.util.AppUtils
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.wedget.NavigationButton
import com.ralbetra.park.publicview.utils.FileUtils
import com.ralbetra.shop.view.UpdateDialog
import io.rong.imkit.manager.IUnReadMessageObserver
import okhttp3.ResponseBody
import java.io.File
import java.io.FileOutputStream

/**
 * Home of the merchant side: bottom tabs VR / 消息 / 带看 / 我的 (NavigationFragment), the version
 * check and the IM unread badge on the message tab.
 */
@Route(path = CommonData.ROUTE_BUSINESS_MAIN_ACTIVITY)
class BusinessMainActivity : BaseIMActivity<BusinessMainPresenter>(), BusinessMainContract.IBusinessMainView,
    NavigationFragment.OnNavigationReselectListener {

    /**
     * Told whether a share-info request (shop or goods) for a poster came back.
     */
    interface OnRequestPosterListener {
        fun onSuccess()
        fun onError()
    }

    companion object {
        /** Version check at start: no loading indicator, no "up to date" toast. */
        const val TAG_VERSION_SILENT = 100

        /** Version check asked for by the user (UserFragment). */
        const val TAG_VERSION_USER = 110
        /**
         * Tag of the apk download; its answer is the ResponseBody of the file.
         */
        const val TAG_DOWNLOAD = 120
        /**
         * Tag of the assistant list request; its answer is a list of GroupInfo.
         */
        const val TAG_ASSISTANT = 130

        /** Intent extra: the tab to show, counted from 1 (2 = 消息, as RongChatActivity sends). */
        const val EXTRA_SELECT = "select"
    }

    private lateinit var navigationFragment: NavigationFragment
    /**
     * Kept so that a second check doesn't open a second dialog, and so that onDestroy can dismiss
     * it.
     */
    private var updateDialog: UpdateDialog? = null

    /**
     * Shows the unread count on the message tab and refreshes each MsgFragment whose view exists;
     * a fragment without a view is skipped, since it has no list to refresh.
     */
    private val unReadObserver = object : IUnReadMessageObserver {
        override fun onCountChanged(count: Int) {
            navigationFragment.setRedDotVisibility(NavigationFragment.NAV_MSG, count > 0, count.toString())
            supportFragmentManager.fragments.filterIsInstance<MsgFragment>().forEach {
                if (it.view != null) {
                    it.refreshConversationList()
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.business_activity_main

    override fun registerPresenter(): Class<BusinessMainPresenter> = BusinessMainPresenter::class.java

    override fun initView() {
        super.initView()
        // navigationFragment is lateinit, and both selectFromIntent and unReadObserver read it, so
        // neither may run before this line.
        navigationFragment = supportFragmentManager.findFragmentById(R.id.business_main_nav) as NavigationFragment
        navigationFragment.setup(this, supportFragmentManager, R.id.business_main_container, this)
        selectFromIntent(intent)
    }

    override fun initData() {
        super.initData()
        // The observer is removed again in onDestroy.
        IMManager.addUnReadMessageCountChangedObserver(unReadObserver, *IMManager.conversationTypes)
        presenter.getAssistantList(TAG_ASSISTANT)
        checkAppDate(TAG_VERSION_SILENT)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A new intent sent to the running activity can switch tabs the same way as at start.
        selectFromIntent(intent)
    }

    private fun selectFromIntent(intent: Intent?) {
        // The extra counts from 1, and 0 means none. Example: select 2 gives
        // navigationFragment.select(1); with no extra the value is 0 and the current tab stays.
        val select = intent?.getIntExtra(EXTRA_SELECT, 0) ?: 0
        if (select > 0) {
            navigationFragment.select(select - 1)
        }
    }

    /**
     * Asks the server for the newest version; [tag] is [TAG_VERSION_SILENT] at start and
     * [TAG_VERSION_USER] when the user asks.
     */
    fun checkAppDate(tag: Int) {
        presenter.checkVersion(tag)
    }

    override fun onTabClick(navigationButton: NavigationButton) {
    }

    override fun onReselect(navigationButton: NavigationButton) {
    }

    override fun onSuccess(tag: Int, data: Any?) {
        when (tag) {
            // An answer of the wrong type is dropped without a message.
            TAG_VERSION_SILENT, TAG_VERSION_USER -> (data as? VersionBean)?.let { showVersion(tag, it) }
            TAG_DOWNLOAD -> (data as? ResponseBody)?.let { saveAndInstall(it) }
            TAG_ASSISTANT -> {
                @Suppress("UNCHECKED_CAST")
                val list = data as? List<GroupInfo>
                if (!list.isNullOrEmpty()) {
                    // Stored as the IM accounts joined by commas, so two assistants "a" and "b"
                    // give "a,b"; a null or empty list keeps the earlier value.
                    BaseManager.assistantList = list.joinToString(",") { it.imAccount }
                }
            }
        }
    }

    override fun showError(tag: Int, msg: String?) {
        // The silent start-up check and the assistant list say nothing on failure.
        if (tag != TAG_VERSION_SILENT && tag != TAG_ASSISTANT) {
            ToastUtil.showSuccessToast(msg, this)
        }
    }

    private fun showVersion(tag: Int, version: VersionBean) {
        val current = AppUtils.getVersionName()
        // A dialog is shown only when the server's newest version is above the installed one and a
        // download URL is given. Example: installed 1.9.6, newest 1.10.0 and minimum 1.10.0. The
        // newest version is higher and so is the minimum, so the update is mandatory and the
        // dialog can't be dismissed.
        if (compareVersion(version.newestVersionNum, current) > 0 && !version.downloadUrl.isNullOrEmpty()) {
            val mustUpdate = version.isMustUp || compareVersion(version.minVersionNum, current) > 0
            // While a dialog is up, a further check does nothing, not even the up-to-date toast.
            if (updateDialog?.isShowing == true) {
                return
            }
            val dialog = UpdateDialog(this)
            dialog.setContent(version.appDesc ?: "")
            dialog.setDismissible(!mustUpdate)
            dialog.listener = object : UpdateDialog.OnUpdateListener {
                override fun onUpdate() {
                    ToastUtil.showSuccessToast("正在下载新版本", this@BusinessMainActivity)
                    // downloadUrl was checked to be not empty above, so the !! holds.
                    presenter.download(TAG_DOWNLOAD, version.downloadUrl!!)
                }
            }
            updateDialog = dialog
            dialog.show()
        } else if (tag == TAG_VERSION_USER) {
            ToastUtil.showSuccessToast("已是最新版本", this)
        }
    }

    /**
     * Compares dotted version names number by number ("1.10.0" > "1.9.6"); a missing name is the
     * lowest.
     */
    private fun compareVersion(a: String?, b: String?): Int {
        if (a.isNullOrBlank()) return if (b.isNullOrBlank()) 0 else -1
        if (b.isNullOrBlank()) return 1
        // Parts are compared as numbers, and a missing or non-numeric part counts as 0. Example:
        // "1.10.0" against "1.9.6" gives 1, because 1 equals 1 and then 10 > 9. "1.2" against
        // "1.2.0" gives 0.
        val pa = a.trim().split(".")
        val pb = b.trim().split(".")
        for (i in 0 until maxOf(pa.size, pb.size)) {
            val x = pa.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val y = pb.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            if (x != y) return x.compareTo(y)
        }
        return 0
    }

    /**
     * The body is read off the main thread into the app's download folder (the one the app's
     * FileProvider shares), then the installer is opened on it.
     */
    private fun saveAndInstall(body: ResponseBody) {
        // The file name is always the same, so each download overwrites the previous file.
        val file = File(FileUtils.getDirectory("download"), "update.apk")
        val main = Handler(Looper.getMainLooper())
        Thread {
            val saved = try {
                // use closes both the body and the file stream, also when the copy fails.
                body.use { b -> FileOutputStream(file).use { out -> b.byteStream().copyTo(out) } }
                true
            } catch (e: Exception) {
                MyLogger.logError("download:$e")
                false
            }
            main.post {
                // The write can outlast the activity; once the activity is finishing it no longer
                // starts the installer or shows a toast.
                if (isFinishing) return@post
                if (saved) installApk(file) else ToastUtil.showSuccessToast("更新失败，请稍后重试", this)
            }
        }.start()
    }

    private fun installApk(file: File) {
        try {
            val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
            } else {
                Uri.fromFile(file)
            }
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(intent)
        } catch (e: Exception) {
            // Any failure, such as no provider for that authority or no installer, ends in the
            // failure toast.
            MyLogger.logError("install:$e")
            ToastUtil.showSuccessToast("更新失败，请稍后重试", this)
        }
    }

    override fun onDestroy() {
        // Unregistered so the IM kit no longer calls into this activity and its fragments after
        // destroy.
        IMManager.removeUnReadMessageCountChangedObserver(unReadObserver)
        updateDialog?.dismiss()
        super.onDestroy()
    }
}
