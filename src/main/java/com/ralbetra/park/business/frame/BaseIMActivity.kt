/*
 * Gives activities a shared IM layer. On create it registers a local receiver for take-look,
 * cancel, go-web and login actions, builds one take-look dialog, binds IMService and prepares a
 * 90-second countdown. A take-look message is parsed into paramsBean, starts the countdown and
 * shows the dialog. Cancel, back press or countdown expiry each broadcast the cancel action, which
 * stops the timer and hides the dialog. Go-web hides the dialog and, if this page is on top and
 * otherFlag allows, requests permissions before opening the web page. Subclasses hook in through
 * otherFlag, otherAction and loginSuccess.
 */
package com.ralbetra.park.business.frame

import android.Manifest
import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.CountDownTimer
import android.os.IBinder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ralbetra.park.business.data.bean.ParamsBean
import com.ralbetra.park.business.data.bean.ParamsTakeLook
import com.ralbetra.park.business.dialog.TakeLookDialog
import com.ralbetra.park.business.manager.IMManager
import com.ralbetra.park.business.service.IMService
import com.ralbetra.park.business.utils.SkipToVrWebUtil
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract
import com.ralbetra.park.foundation.ui.base.BaseMvpActivity
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.ToastUtil
import com.google.gson.Gson
import com.tbruyelle.rxpermissions2.RxPermissions

abstract class BaseIMActivity<P : IPresenterContract> : BaseMvpActivity<P>() {
    /**
     * Created in onCreate and unregistered in onDestroy; both calls must use this same instance.
     */
    private lateinit var takeLookBroadcastReceiver: TakeLookBroadcastReceiver

    /**
     * Holds the bindService result; onDestroy only unbinds when this is true.
     */
    private var isBand = false
    private var dialog: TakeLookDialog? = null

    private var mTimer: CountDownTimer? = null

    /**
     * Rebuilt from each shown take-look message and read by the go-web branch; it stays null until
     * a message has been shown.
     */
    var paramsBean: ParamsBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val filter = IntentFilter("action_send_take_look_msg")
        filter.addAction("action_send_take_look_go_web")
        filter.addAction("action_send_take_look_cancel")
        filter.addAction("action_login_success")
        takeLookBroadcastReceiver = TakeLookBroadcastReceiver()
        // Each activity built on this class registers its own receiver, so every open instance
        // gets the same local broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(takeLookBroadcastReceiver, filter)

        dialog = TakeLookDialog(this).builder()

        // BIND_AUTO_CREATE creates IMService if needed; the connection callbacks are empty, so the
        // binding only ties the service to this activity's lifetime.
        isBand = bindService(Intent(this, IMService::class.java), conn, Context.BIND_AUTO_CREATE)
        MyLogger.logErrorWithTag(IM_TAG, "" + isBand)
        // Ticks are ignored; after 90000 ms with no cancel, onFinish sends the cancel broadcast,
        // which hides the dialog just as a user cancel would.
        mTimer = object : CountDownTimer(90000, 1000) {
            override fun onFinish() { //计时完毕时触发
                val intent = Intent("action_send_take_look_cancel")
                LocalBroadcastManager.getInstance(this@BaseIMActivity).sendBroadcast(intent)
            }

            override fun onTick(millisUntilFinished: Long) {

            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (!isServiceRunning()) {
            MyLogger.logErrorWithTag(IM_TAG, "")
        } else {
            MyLogger.logErrorWithTag(IM_TAG, "服务正常运行")
        }
    }

    /**
     * 绑定服务的conn,用于绑定服务回调
     */
    private val conn = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        }
    }

    override fun onBackPressed() {
        // After normal back handling, this asks the receiver to stop the timer and hide the
        // dialog.
        super.onBackPressed()
        val intent = Intent("action_send_take_look_cancel")
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    //解绑服务
    override fun onDestroy() {
        super.onDestroy()
        if (isBand) {
            unbindService(conn)
        }
        // Once unregistered, the receiver no longer handles cancel, so the dialog and timer are
        // stopped directly below.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(takeLookBroadcastReceiver)
        if (dialog != null && dialog!!.isShowing()) {
            dialog?.hide()
        }
        if (mTimer != null) {
            mTimer!!.cancel()
        }
    }

    /**
     * Compares this activity's canonical class name with the top activity of the first task
     * returned; true only when this exact class is in front, so background instances skip the
     * go-web jump.
     */
    private fun isPageShow(): Boolean {
        val activityManager = (this@BaseIMActivity.getSystemService(Context.ACTIVITY_SERVICE)) as ActivityManager
        val runningTaskInfos = activityManager.getRunningTasks(2)
        val runningTaskInfo = runningTaskInfos.get(0)
        val topActivity = runningTaskInfo.topActivity
        if (topActivity != null) {
            return this@BaseIMActivity.javaClass.canonicalName == (topActivity.className)
        }
        return false
    }

    /**
     * 判断: service是否正在运行
     */
    private fun isServiceRunning(): Boolean {
        // Scans all running services for IMService's class name; the result is only logged in
        // onResume.
        val am = this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val infos = am.getRunningServices(Integer.MAX_VALUE) // 获得服务列表
        for (info in infos) {
            val className = info.service.className // 获得服务类名
            // 如果相等, 则说明正在运行
            if (IMService::class.java.canonicalName == className) {
                return true
            }
        }
        return false
    }

    //自定义广播接受者
    inner class TakeLookBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "action_login_success" -> {//登录im 成功
                    loginSuccess()
                }
                "action_send_take_look_msg" -> {
                    // A request is shown only when the dialog is closed, the subclass allows it
                    // and IMManager reports no video call; otherwise the message is dropped and
                    // the timer stays off.
                    if (dialog != null && !dialog!!.isShowing() && otherFlag() && IMManager.noHaveCallVideo()) {
                        if (mTimer != null) {
                            mTimer!!.start()
                        }
                        val json = intent.getStringExtra("takeLookMsg")
                        MyLogger.logErrorWithTag(IM_TAG, "json:$json")
                        // The raw json string is kept alongside the parsed object so the click
                        // handler can resend it unchanged.
                        val takeLookData = Gson().fromJson(json, ParamsTakeLook::class.java)
                        // Missing avatar or IM account become empty strings; an account abc gives
                        // the query part &takelook=on&rongAccount=abc.
                        paramsBean = ParamsBean(
                            takeLookData.address, takeLookData.shopName, "", "", "", takeLookData.shopUniqueId, takeLookData.labelList,0, takeLookData.realTimeId, takeLookData.username, takeLookData.avatarUrl
                            ?: "", takeLookData.imAccount ?: "", "&takelook=on&rongAccount=${takeLookData.imAccount
                                ?: ""}", takeLookData.previewImgUrl, 0, "", takeLookData.userId, takeLookData.startTime, takeLookData.timeout?.toLong(), takeLookData.from, 0.0, null
                        )
                        dialog?.setData(paramsBean!!)
                        // The listener is replaced on each shown message, so its callbacks use the
                        // json and paramsBean of the latest request.
                        dialog?.setTakeLookListener(object : TakeLookDialog.TakeLookListener {
                            override fun onClick() {
                                BuryPointUtils.trackClick(this@BaseIMActivity, "", "", "", "", "", "", paramsBean!!.userId.toString())
                                // The click does not open the web page here; it rebroadcasts the
                                // original JSON under a separate action.
                                val intent = Intent("take_look_dialog_click")
                                intent.putExtra("takeLookMsg", json)
                                LocalBroadcastManager.getInstance(this@BaseIMActivity).sendBroadcast(intent)
                                MyLogger.logErrorWithTag(IM_TAG, "onClick")
                            }

                            override fun onCancel() {
                                val intent = Intent("action_send_take_look_cancel")
                                LocalBroadcastManager.getInstance(this@BaseIMActivity).sendBroadcast(intent)
                                BuryPointUtils.trackClick(this@BaseIMActivity, "", "9143", "", "", "")
                            }
                        })
                        dialog?.show()
                    }
                }
                "action_send_take_look_cancel" -> {

                    // Stopping an idle timer or skipping a hidden dialog does nothing, so
                    // overlapping cancels from timer, back press and dialog are harmless.
                    if (mTimer != null) {
                        mTimer!!.cancel()
                    }
                    if (dialog != null && dialog!!.isShowing()) {
                        dialog?.hide()
                    }
                }
                "action_send_take_look_go_web" -> {
                    if (mTimer != null) {
                        mTimer!!.cancel()
                    }
                    if (dialog != null && dialog!!.isShowing()) {
                        dialog?.hide()
                    }
                    // RxPermissions emits true only if every requested permission is granted.
                    if (isPageShow() && otherFlag()) {
                        RxPermissions(this@BaseIMActivity)
                            .request(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                            .subscribe { aBoolean ->
                                if (aBoolean) {
                                    if (paramsBean != null) {
                                        SkipToVrWebUtil.toVrWebPage(this@BaseIMActivity, paramsBean!!, 100)
                                    }
                                    // Runs after the jump attempt even when paramsBean is null and
                                    // no page was opened.
                                    otherAction()
                                } else {
                                    MyLogger.logErrorWithTag(IM_TAG, "权限被禁止无法进行通话")
                                    ToastUtil.showSuccessToast("您没有授权相关权限，请在设置中打开授权", this@BaseIMActivity)
                                }
                            }
                    }
                }
            }
        }
    }

    /**
     * Called only after permissions are granted in the go-web branch; empty by default.
     */
    open fun otherAction() {

    }

    /**
     * 子类可重写此方法，返回 false 时不弹出看房弹框，也不跳转VR页面
     */
    open fun otherFlag(): Boolean {
        return true
    }

    /**
     * Called when the login success broadcast arrives; empty by default.
     */
    open fun loginSuccess(){

    }

    companion object {
        /**
         * im tag
         */
        const val IM_TAG = "IM_TAGS"
    }
}
