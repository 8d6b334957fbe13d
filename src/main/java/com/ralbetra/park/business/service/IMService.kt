/*
 * Runs as a sticky background service that turns instant-messaging events into local alerts and
 * in-app broadcasts. onCreate registers a message listener with IMListener and a local receiver
 * for "take_look_dialog_click", and onDestroy undoes both, releases the sound players and disposes
 * pending requests. A realtime message that is still within its timeout is re-encoded as a UTF-8
 * string and broadcast as "action_send_take_look_msg", and it also vibrates the device and plays a
 * sound; a remind message only plays a sound. When the click broadcast brings that string back,
 * guideAccept posts its realTimeId and broadcasts the returned roomId as
 * "action_send_take_look_go_web".
 */
package com.ralbetra.park.business.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.os.Binder
import android.os.IBinder
import android.os.Vibrator
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.GuideAcceptBean
import com.ralbetra.park.business.data.bean.ParamsTakeLook
import com.ralbetra.park.business.data.bean.rongim.TakeLookInfo
import com.ralbetra.park.business.manager.IMListener
import com.ralbetra.park.business.manager.IMListener.OnMyIMReceiveMessageListener
import com.ralbetra.park.foundation.data.ResDelegate
import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter.ErrorInfo
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.ParamsBuilder
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.industrialpark.data.http.BusinessHttpClientUtils
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.rong.imlib.model.Message
import java.nio.charset.Charset

class IMService : Service() {
    /**
     * Returned by onBind so that a client bound in the same process can call getService and use
     * this instance directly.
     */
    inner class IMBinder : Binder() {
        fun getService(): IMService {
            return this@IMService
        }
    }

    companion object {
        const val TAG = "IMServiceTags"
    }

    /**
     * Every bind gets a new IMBinder, but each one returns the same service instance.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return IMBinder()
    }

    /**
     * Kept so that onDestroy can remove the exact listener object that addListener registered.
     */
    private var imListener: OnMyIMReceiveMessageListener? = null
    /**
     * Created lazily by startMusic, one player per sound, and reused until stopMusic releases it
     * and resets it to null.
     */
    private var mMediaPlayer: MediaPlayer? = null
    private var mMediaPlayerSeek: MediaPlayer? = null

    override fun onCreate() {
        super.onCreate()
        addListener()
        val filter = IntentFilter()
        filter.addAction("take_look_dialog_click")
        acceptBroadcastReceiver = AcceptBroadcastReceiver()
        LocalBroadcastManager.getInstance(this).registerReceiver(acceptBroadcastReceiver, filter)
    }


    override fun onDestroy() {
        super.onDestroy()
        imListener?.let { IMListener.getInstance().removeIMListener(it) }
        // Depends on onCreate having assigned the lateinit receiver; otherwise this line throws.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(acceptBroadcastReceiver)
        stopMusic()
        // Cancels guideAccept requests that are still running, so their callbacks do not run after
        // the service is destroyed.
        disposables.dispose()
    }


    private lateinit var acceptBroadcastReceiver: AcceptBroadcastReceiver

    private val disposables = CompositeDisposable()

    private fun addListener() {
        imListener = object : OnMyIMReceiveMessageListener {
            override fun onHandleMsg(message: Message?) {
                handleMsg(message)
            }
        }
        // The !! holds because imListener was assigned in the statement just above.
        IMListener.getInstance().addIMListener(imListener!!)
    }

    private fun handleMsg(message: Message?) {
        message?.let {
            if (it.objectName == "IM:RealtimeMsg") {

                // Precondition: an IM:RealtimeMsg message must carry TakeLookInfo content, or this
                // cast throws.
                val timeLookInfo = it.content as TakeLookInfo
                val timeout = timeLookInfo.timeout
                val time = timeLookInfo.startTime
                val currentTime = System.currentTimeMillis() / 1000
                // currentTime is in epoch seconds, so startTime and timeout are read as seconds.
                // Example: with startTime 1000 and timeout 60, a message checked at 1060 gives 60
                // <= 60 and alerts, while one checked at 1061 is dropped silently.
                if (currentTime - time <= timeout) {
                    // The encoded bytes become a string so they can travel as a broadcast extra;
                    // guideAccept later parses that same string as JSON.
                    val takeLookMsg = String(timeLookInfo.encode(), Charset.forName("UTF-8"))
                    sendTakeLookMsg(takeLookMsg)
                    (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(300)
                    startMusic(true)
                }
            }
            if (it.objectName == "IM:RemindMsg")
                startMusic(false)
        }
    }

    private fun startMusic(isTakeLook: Boolean) {
        if (isTakeLook) {
            // MediaPlayer.create returns null on failure; the let below then skips start, and the
            // next call tries to create the player again.
            if (mMediaPlayer == null)
                mMediaPlayer = MediaPlayer.create(this, R.raw.push_take_look)
            mMediaPlayer?.let {
                // A sound that is already playing is not restarted, so alerts arriving during
                // playback do not overlap.
                if (!it.isPlaying)
                    mMediaPlayer?.start()
            }
        } else {
            if (mMediaPlayerSeek == null)
                mMediaPlayerSeek = MediaPlayer.create(this, R.raw.push_seek)
            mMediaPlayerSeek?.let {
                if (!it.isPlaying)
                    mMediaPlayerSeek?.start()
            }
        }
    }

    private fun stopMusic() {
        // Each player is released and set to null, so a later startMusic would build a new one.
        try {
            mMediaPlayer?.pause()
            mMediaPlayer?.stop()
            mMediaPlayer?.release()
            mMediaPlayer = null
            mMediaPlayerSeek?.pause()
            mMediaPlayerSeek?.stop()
            mMediaPlayerSeek?.release()
            mMediaPlayerSeek = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun sendTakeLookMsg(takeLookMsg: String) {
        // The action and extra key are the contract with receivers registered in this app;
        // LocalBroadcastManager does not deliver outside the process.
        val intent = Intent("action_send_take_look_msg")
        intent.putExtra("takeLookMsg", takeLookMsg)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    inner class AcceptBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Only the action in the filter is handled. The click broadcast must carry
            // takeLookMsg, because guideAccept takes a non-null String.
            when (intent?.action) {
                "take_look_dialog_click" -> guideAccept(intent.getStringExtra("takeLookMsg"))
            }
        }

    }

    private fun guideAccept(takeLookMsg: String) {
        // Only realTimeId is read from the parsed message and sent to the server.
        val takeLookBean = Gson().fromJson(takeLookMsg, ParamsTakeLook::class.java)
        val params = ParamsBuilder.create()
                .addNumber("realTimeId", takeLookBean.realTimeId).toJsonObject()
        val post: Observable<ResDelegate<GuideAcceptBean>> = BusinessHttpClientUtils.Builder.build().guideAccept(params)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

        // If the call succeeds with null data, it only logs. A non-200 code or a transport failure
        // shows a toast with the mapped message.
        disposables.add(post.subscribeEx({
            if (it != null) {
                MyLogger.logErrorWithTag(TAG, "guideAccept请求数据：$it")

                val intent = Intent("action_send_take_look_go_web")

                intent.putExtra("roomId", it.roomId)

                LocalBroadcastManager.getInstance(this).sendBroadcast(intent)


            } else {
                MyLogger.logErrorWithTag(TAG, "guideAccept请求数据为空")
            }

        }, onError = {
            ToastUtil.showSuccessToast(it.msg, this)
            MyLogger.logErrorWithTag(TAG, "guideAccept请求出错：${it.msg}")
        }
        ))
    }

    /**
     * Asks whether realTimeId is still valid and rebroadcasts takeLookMsg only on true; false or
     * null sends nothing.
     */
    private fun getVRValid(realTimeId: Int, takeLookMsg: String) {

        val params = ParamsBuilder.create().addNumber("realTimeId", realTimeId).toJsonObject()
        val observable: Observable<ResDelegate<Boolean>> = BusinessHttpClientUtils.Builder.build().getVRValid(params)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

        observable.subscribeEx({
            if (it != null) {
                it?.let {
                    if (it)
                        sendTakeLookMsg(takeLookMsg)
                }
            } else {
                MyLogger.logErrorWithTag(TAG, "guideAccept请求数据为空")
            }

        }, onError = {
            ToastUtil.showSuccessToast(it.msg, this)
            MyLogger.logErrorWithTag(TAG, "guideAccept请求出错：${it.msg}")
        }
        )
    }

    /**
     * Maps a ResDelegate stream to callbacks. Code 200 passes data, which may be null, to onNext,
     * and any other code becomes ErrorInfo(msg, code). A thrown error is logged and then mapped to
     * one of two fixed messages with the same fixed code, chosen by whether its text contains
     * "Failed to connect".
     */
    fun <T> Observable<ResDelegate<T>>.subscribeEx(onNext: ((T?) -> Unit) = {}
                                                        , onError: (ErrorInfo) -> Unit = {}
                                                        , onComplete: () -> Unit = {}): Disposable {
        return this.subscribe(
                Consumer {
                    if (it.code != 200) {
                        onError(ErrorInfo(it.msg, it.code))
                    } else {
                        onNext(it.data)
                    }
                },
                Consumer {
                    MyLogger.logError(it)
                    if (null != it.message && it.message!!.contains("Failed to connect"))
                        onError(ErrorInfo("网络异常，请稍后重试", 122222222))
                    else
                        onError(ErrorInfo("服务异常，请稍后重试", 122222222))
                },
                Action {
                    onComplete()
                })
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // ignored.
        return START_STICKY
    }
}
