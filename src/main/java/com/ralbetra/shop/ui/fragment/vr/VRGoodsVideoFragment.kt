/*
 * Shows one autoplaying, muted goods video inside the VR web screen, using a frame taken from the
 * video URL as its placeholder image. The factory stores the path and shop flag in the arguments,
 * and onArgumentsBundle reads them back. initWidget then loads the placeholder, wires the entry
 * button, registers a local broadcast receiver and sets up the player. Lifecycle callbacks and
 * broadcasts from elsewhere in the app pause, resume or release that player, which is looked up
 * again by view id through the stored root view.
 */
package com.ralbetra.shop.ui.fragment.vr

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bumptech.glide.Glide
import com.ralbetra.park.business.frame.RootFragment
import com.ralbetra.park.business.ui.video.MediaVideoFragment
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.shop.R
import com.ralbetra.shop.web.WebActivity
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class VRGoodsVideoFragment : RootFragment() {

    companion object {
        const val VR_GOODS_VIDEO_PATH_KEY: String = "vrGoodsVideoPath"
        const val VR_IS_SHOP_KEY: String = "vrIsShop"

        /**
         * The arguments are the only route by which the path and shop flag reach the fragment, and
         * onArgumentsBundle reads them back under the same keys.
         */
        fun newInstance(path: String, isShop: Boolean) = VRGoodsVideoFragment().apply {
            arguments = Bundle().apply {
                putString(VR_GOODS_VIDEO_PATH_KEY, path)
                putBoolean(VR_IS_SHOP_KEY, isShop)
            }
        }
    }

    private var isShop = false //是否是门店维度

    private var videoPath = ""

    private var rootView: View? = null

    private var receiver: VideoBroadcastReceiver? = null

    private var widgetReady = false

    override fun onArgumentsBundle(bundle: Bundle?) {
        super.onArgumentsBundle(bundle)
        bundle?.let {
            videoPath = it.getString(VR_GOODS_VIDEO_PATH_KEY, "")
            MyLogger.logDebugWithTag("VRGoodsVideoFragmentTag","path" + videoPath)
        }
        // isShop keeps false unless the key is present, and the flag is later handed to
        // gotoMediaGallery when the entry button is tapped.
        if (bundle?.containsKey(VR_IS_SHOP_KEY) == true) {
            isShop = bundle.getBoolean(VR_IS_SHOP_KEY, false)
        }
    }

    /**
     * This depends on onArgumentsBundle having set videoPath first, because both the placeholder
     * URL and the player source use it. widgetReady lets setUserVisibleHint pause only once a root
     * view exists.
     */
    override fun initWidget(view: View) {
        super.initWidget(view)
        rootView = view
        widgetReady = true
        // The separator depends on whether the path already has a query. For example, a.mp4
        // becomes a.mp4?x-oss-process=..., while a.mp4?k=1 becomes a.mp4?k=1&x-oss-process=....
        Glide.with(activity!!).load(videoPath + (if (videoPath.contains("?")) "&" else "?") + "x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto").into(view.findViewById<ImageView>(R.id.vrGoodsVideoBG))
        view.findViewById<ImageView>(R.id.ivEntry).setOnClickListener {
            // This broadcast also reaches this fragment's own receiver, which re-shows the
            // placeholder and play icon.
            LocalBroadcastManager.getInstance(activity!!).sendBroadcast(Intent("video_action_go_media"))
            (activity as WebActivity).gotoMediaGallery(isShop)
        }
        registerReceivers()
        initVideo()
    }


    /**
     * Pauses when the fragment becomes invisible. Before initWidget there is no root view in which
     * to find the player, so the call is skipped.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser && widgetReady) {
            pausePlayer()
        }
    }

    override fun onResume() {
        super.onResume()
        resumePlayer()
        Log.e("VrGoods","onResume")
    }

    override fun onPause() {
        super.onPause()
        pausePlayer()
        Log.e("VrGoods","onPause")
    }

    /**
     * Receivers are unregistered here as well as in onDestroyView, but the player is released only
     * here.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceivers()
        releasePlayer()
        Log.e("VrGoods","onDestroy")
    }

    override val layoutId: Int get() = R.layout.fragment_vr_goods_video

    override fun onDestroyView() {
        super.onDestroyView()
        unregisterReceivers()
    }

    /**
     * All five actions go to one receiver instance, which is kept in receiver so it can be
     * unregistered later.
     */
    private fun registerReceivers() {
        var intentFilter = IntentFilter("video_action_start")
        intentFilter.addAction("video_action_close")
        intentFilter.addAction("video_action_pause")
        intentFilter.addAction("video_action_pause_init")
        intentFilter.addAction("video_action_go_media")
        receiver = VideoBroadcastReceiver()
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(receiver!!,intentFilter)
    }

    private fun unregisterReceivers() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(receiver!!)
        }
    }

    private fun releasePlayer() {
        rootView?.findViewById<StandardGSYVideoPlayer>(R.id.videoView)?.release()
    }

    private fun resumePlayer() {
        rootView?.findViewById<StandardGSYVideoPlayer>(R.id.videoView)?.onVideoResume()
        // Mute is applied again 200 ms after onVideoResume, so a resumed video stays silent.
        rootView?.postDelayed({
            GSYVideoManager.instance().setNeedMute(true)
        },200)
    }

    private fun pausePlayer() {
        rootView?.findViewById<StandardGSYVideoPlayer>(R.id.videoView)?.onVideoPause()
    }

    private fun initVideo() {
        // Sets the source with the caching flag enabled and an empty title. The title, back and
        // fullscreen controls are then hidden.
        rootView?.findViewById<StandardGSYVideoPlayer>(R.id.videoView)?.setUp(videoPath,true,"")

        rootView?.findViewById<StandardGSYVideoPlayer>(R.id.videoView)?.titleTextView?.visibility = View.GONE

        rootView?.findViewById<StandardGSYVideoPlayer>(R.id.videoView)?.backButton?.visibility= View.GONE

        rootView?.findViewById<StandardGSYVideoPlayer>(R.id.videoView)?.fullscreenButton?.visibility =View.GONE

        rootView?.findViewById<StandardGSYVideoPlayer>(R.id.videoView)?.setShowFullAnimation(true)

        rootView?.findViewById<StandardGSYVideoPlayer>(R.id.videoView)?.setDismissControlTime(0)
        val imageView = rootView?.findViewById<ImageView>(R.id.vrGoodsVideoBG)
        // Uses whatever drawable the placeholder ImageView holds at this moment, which depends on
        // how far the Glide load in initWidget has got.
        rootView?.findViewById<StandardGSYVideoPlayer>(R.id.videoView)?.setBackground(imageView?.drawable)

        // Progress is written to a shared static field on MediaVideoFragment, so that field holds
        // the value from whichever player reported most recently.
        rootView?.findViewById<StandardGSYVideoPlayer>(R.id.videoView)?.setGSYVideoProgressListener { progress, secProgress, currentPosition, duration ->
            MediaVideoFragment.mCurrentProcess = progress
        }

        // Only state 6 is handled, by making the placeholder and play icon visible again. Other
        // states leave both views as they are.
        rootView?.findViewById<StandardGSYVideoPlayer>(R.id.videoView)?.setGSYStateUiListener { state ->
            when (state) {
                6 -> {
                    rootView?.findViewById<ImageView>(R.id.vrGoodsVideoBG)?.visibility = View.VISIBLE
                    rootView?.findViewById<ImageView>(R.id.vrGoodsVideoPlayIV)?.visibility = View.VISIBLE
                }
            }
        }
        // Playback starts immediately and is muted right after. resumePlayer reapplies the same
        // mute after each resume.
        rootView?.findViewById<StandardGSYVideoPlayer>(R.id.videoView)?.startPlayLogic()
        //播放视频的时候是否需要声音
        GSYVideoManager.instance().setNeedMute(true)
    }


    /**
     * Declared as an inner class so it can reach rootView and the player helpers. The start and
     * pause_init actions only log.
     */
    inner class VideoBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "video_action_start" -> {
                    Log.e("VrGoods","video_action_start")
                }

                "video_action_close" -> {
                    //关闭当前正在播放的视频，同时释放资源
                    releasePlayer()
                    Log.e("VrGoods","video_action_close")
                }
                "video_action_pause" -> {
                    //暂停当前播放
                    pausePlayer()
                    Log.e("VrGoods","video_action_pause")
                }
                "video_action_pause_init" -> {
                   Log.e("VrGoods","video_action_pause_init")
                }
                "video_action_go_media" -> {
                    // Makes the same visibility change as state 6 in initVideo, so the placeholder
                    // covers the player after the entry button sends this action.
                    rootView?.findViewById<ImageView>(R.id.vrGoodsVideoBG)?.visibility = View.VISIBLE
                    rootView?.findViewById<ImageView>(R.id.vrGoodsVideoPlayIV)?.visibility = View.VISIBLE
                }
            }
        }
    }

}
