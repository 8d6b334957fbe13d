/*
 * Shows a video from the path passed in its arguments on a StandardGSYVideoPlayer, with a cover
 * image behind it loaded by Glide. initWidget loads the cover, registers a local broadcast
 * receiver and then sets up and starts the player. mView is stored before that setup, and every
 * later pause, resume or release goes through it. Local broadcasts for pause, close and start call
 * pauseVideo or closeVideo, or post a message to a handler whose two flags record finish and start
 * messages. Visibility changes, onPause and onDestroy pause, resume or release the player, and the
 * last reported progress goes into a value held in the companion object.
 */
package com.ralbetra.park.business.ui.video

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bumptech.glide.Glide
import com.ralbetra.park.business.R
import com.ralbetra.park.business.frame.RootFragment
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * 音频视频组件
 */
class MediaVideoFragment : RootFragment() {

    companion object {
        /**
         * Argument key written by newInstance and read back by onArgumentsBundle;
         * VideoGuideFragment uses the same string.
         */
        const val VR_GOODS_VIDEO_PATH_KEY = "vrGoodsVideoPath"          // 视频地址

        /**
         * 保存当前播放的进度
         */
        var mCurrentProcess = 0

        /**
         * Stores the path in the arguments under VR_GOODS_VIDEO_PATH_KEY, where onArgumentsBundle
         * reads it back into path.
         */
        fun newInstance(path: String): MediaVideoFragment {

            val fragment = MediaVideoFragment()
            val bundle = Bundle()
            bundle.putString(VR_GOODS_VIDEO_PATH_KEY, path)
            fragment.arguments = bundle
            return fragment
        }

    }

    /**
     * 视屏地址
     */
    private var path: String = ""

    /**
     * 当前的视频View
     */
    private var mView: View? = null

    /**
     * 广播组件
     */
    private var mVideoBroadcastReceiver: MediaVideoBroadcastReceiver? = null

    /**
     * 主线程的Handler,记录视频播放结束和收到开始播放广播的状态
     */
    private var handle: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)

            // what 0 sets isVideoFinish, and what 1 sets isGetMsg; the receiver sends 1 for the
            // start action, and a null message matches neither branch.
            when (msg?.what) {
                0 -> isVideoFinish = true
                1 -> isGetMsg = true
            }

            // Once both flags are set they are cleared together, so the next finish/start pair
            // starts again from false.
            if (isVideoFinish && isGetMsg) {
                isVideoFinish = false
                isGetMsg = false
            }
        }
    }

    /**
     * 判断音频视频是否已经播放结束
     */
    private var isVideoFinish = false

    /**
     * 收到开始播放的广播
     */
    private var isGetMsg = false

    /**
     * 音频视频是否初始化结束
     */
    private var isInit = false

    override val layoutId: Int get() {

        return R.layout.business_fragment_media_video
    }

    override fun onArgumentsBundle(bundle: Bundle?) {
        super.onArgumentsBundle(bundle)

        if (bundle != null) {
            // A missing key gives an empty path, and a null bundle leaves path at its empty
            // default.
            path = bundle.getString(VR_GOODS_VIDEO_PATH_KEY, "")
        }
    }

    override fun initWidget(view: View) {
        super.initWidget(view)
        mView = view

        // Builds the cover URL by appending a snapshot query to path, joined with & when path
        // already has a query. For example, a.mp4 becomes a.mp4?x-oss-process=..., and a.mp4?s=1
        // becomes a.mp4?s=1&x-oss-process=.... activity!! throws if the fragment is not attached.
        Glide.with(activity!!)
            .load(path + (if (path.contains("?")) "&" else "?") + "x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto")
            .into(view.findViewById<ImageView>(R.id.vrGoodsVideoBG))

        // 注册广播接收者
        registerReceiver()

        // 初始化视频
        initNewVideo(view)
    }

    /**
     * 新建一个视频播放器
     */
    private fun initNewVideo(view: View) {
        // 设置播放URL
        mView?.findViewById<StandardGSYVideoPlayer>(R.id.detail_player)?.setUp(path, true, "")

        mView?.findViewById<StandardGSYVideoPlayer>(R.id.detail_player)?.titleTextView?.visibility = View.GONE
        mView?.findViewById<StandardGSYVideoPlayer>(R.id.detail_player)?.backButton?.visibility = View.GONE

        mView?.findViewById<StandardGSYVideoPlayer>(R.id.detail_player)?.fullscreenButton?.visibility =
            View.GONE

        mView?.findViewById<StandardGSYVideoPlayer>(R.id.detail_player)?.setShowFullAnimation(true)

        // Playback starts right after setUp, before the state, click and progress listeners below
        // are attached.
        mView?.findViewById<StandardGSYVideoPlayer>(R.id.detail_player)?.startPlayLogic()

        // On completion the cover and the play icon are shown again; the icon's click handler
        // below hides both and restarts playback.
        mView?.findViewById<StandardGSYVideoPlayer>(R.id.detail_player)?.setGSYStateUiListener {
            // 6: 播放完成
            if (it == 6) {
                //播放完成后，显示封面图
                mView?.findViewById<ImageView>(R.id.vrGoodsVideoBG)?.visibility = View.VISIBLE
                //重播按钮，让播放器可以接收点击
                mView?.findViewById<ImageView>(R.id.vrGoodsVideoPlayIV)?.visibility = View.VISIBLE
            }
        }

        // 直接播放
        mView?.findViewById<ImageView>(R.id.vrGoodsVideoPlayIV)?.setOnClickListener {
            mView?.findViewById<StandardGSYVideoPlayer>(R.id.detail_player)?.startPlayLogic()
            mView?.findViewById<ImageView>(R.id.vrGoodsVideoBG)?.visibility = View.GONE
            mView?.findViewById<ImageView>(R.id.vrGoodsVideoPlayIV)?.visibility = View.GONE
        }

        // Each progress callback is logged and copied into the shared mCurrentProcess.
        mView?.findViewById<StandardGSYVideoPlayer>(R.id.detail_player)
            ?.setGSYVideoProgressListener { progress, secProgress, currentPosition, duration ->
                Log.e("VrGoods","$progress----$secProgress----$currentPosition----$duration")
                mCurrentProcess = progress
            }

        // GSYVideoManager.instance() returns a shared manager, so turning mute off applies to the
        // manager as a whole.
        val videoManager = GSYVideoManager.instance()
        videoManager.setNeedMute(false)
        // Set last, so setUserVisibleHint takes its pause branch only after the player has been
        // configured.
        isInit = true
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The else branch runs when the fragment becomes visible and also when it is hidden before
        // init. In that second case mView is still null, so resumeVideo does nothing.
        if (!isVisibleToUser && isInit) {
            /**
             * 在监听到fragment为不可见时进行处理
             */
            mView?.findViewById<StandardGSYVideoPlayer>(R.id.detail_player)?.onVideoPause()
        } else {
            resumeVideo()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses on every onPause. onResume has no matching resume, so playback continues only
        // through setUserVisibleHint or the play icon.
        pauseVideo()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver is removed before the player is released, so no pause or close broadcast
        // arrives during teardown; pending handler messages are dropped after that.
        unRegisterReceiver()
        closeVideo()
        handle.removeMessages(0)
        handle.removeMessages(1)
    }

    /**
     * 注册音频播放广播
     */
    private fun registerReceiver() {
        val intentFilter = IntentFilter("media_video_action_start")
        intentFilter.addAction("media_video_action_close")
        intentFilter.addAction("media_video_action_pause")
        // Unregistering any earlier receiver first keeps a repeated initWidget from leaving two
        // receivers that each handle every action.
        unRegisterReceiver()
        mVideoBroadcastReceiver = MediaVideoBroadcastReceiver()

        val localBroadcastManager = LocalBroadcastManager.getInstance(activity!!)
        localBroadcastManager.registerReceiver(mVideoBroadcastReceiver!!, intentFilter)
    }

    /**
     * 取消注册的音频广播
     */
    private fun unRegisterReceiver() {
        // Does nothing when no receiver exists yet, as on the first registerReceiver call.
        if (mVideoBroadcastReceiver != null) {
            val localBroadcastManager = LocalBroadcastManager.getInstance(activity!!)
            localBroadcastManager.unregisterReceiver(mVideoBroadcastReceiver!!)
        }

    }

    /**
     * 关闭音频
     */
    private fun closeVideo() {
        if (mView != null) {
            // Reached both from onDestroy and from the close broadcast, so it can run more than
            // once for one fragment.
            mView?.findViewById<StandardGSYVideoPlayer>(R.id.detail_player)?.release()
        }
    }

    /**
     * 暂停音频
     */
    fun pauseVideo() {
        if (mView != null) {
            mView?.findViewById<StandardGSYVideoPlayer>(R.id.detail_player)?.onVideoPause()
        }
    }

    /**
     * 取消暂停的音频
     */
    private fun resumeVideo() {
        if (mView != null) {
            // Called whenever the fragment becomes visible, not only after a pause made by
            // pauseVideo.
            mView?.findViewById<StandardGSYVideoPlayer>(R.id.detail_player)?.onVideoResume(true)
        }
    }

    /**
     * 音频广播接收者
     */
    inner class MediaVideoBroadcastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            // Handles only the three actions in the filter. Close releases the player at once,
            // pause calls pauseVideo, and start only posts message 1 to the handler and does not
            // start playback.
            when (intent?.action) {
                "media_video_action_pause" -> {
                    pauseVideo()
                    Log.e("MediaVideo", "media_video_action_pause")
                }
                "media_video_action_close" -> {
                    closeVideo()
                    Log.e("MediaVideo", "media_video_action_close")
                }
                "media_video_action_start" -> {
                    handle.sendEmptyMessage(1)
                    Log.e("MediaVideo", "media_video_action_start")
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
