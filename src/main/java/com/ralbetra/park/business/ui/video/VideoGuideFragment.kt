/*
 * Plays a guide video from the path in its arguments on a transparent VideoView and loops it by
 * restarting on completion. initWidget sets up and starts playback before storing the view in
 * mView. onResume, onPause and onDestroy then start, pause or stop the video only after that setup
 * has run.
 */
package com.ralbetra.park.business.ui.video

import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.VideoView
import com.ralbetra.park.business.R
import com.ralbetra.park.business.frame.RootFragment

/**
 * 引导视频
 */
class VideoGuideFragment : RootFragment() {

    companion object {
        const val VR_GOODS_VIDEO_PATH_KEY = "vrGoodsVideoPath"          // 视频地址

        /**
         * The path goes into the arguments under VR_GOODS_VIDEO_PATH_KEY and is read back by
         * onArgumentsBundle before initWidget uses it.
         */
        fun newInstance(path: String): VideoGuideFragment {

            val fragment = VideoGuideFragment()
            val bundle = Bundle()
            bundle.putString(VR_GOODS_VIDEO_PATH_KEY, path)
            fragment.arguments = bundle
            return fragment
        }

    }

    private var mVideoPath = ""
    private var mView: View? = null

    override fun onArgumentsBundle(bundle: Bundle?) {
        super.onArgumentsBundle(bundle)

        if (bundle != null) {
            // A missing key leaves mVideoPath empty instead of null.
            mVideoPath = bundle.getString(VR_GOODS_VIDEO_PATH_KEY, "")
        }
    }

    override val layoutId: Int get() {

        return R.layout.business_fragment_guide_video
    }

    override fun initWidget(view: View) {
        super.initWidget(view)

        view.findViewById<VideoView>(R.id.videoGuideLayout).setBackgroundColor(Color.TRANSPARENT); //设置透明

        view.let {
            it.findViewById<VideoView>(R.id.videoGuideLayout).setVideoURI(Uri.parse(mVideoPath))
            it.findViewById<VideoView>(R.id.videoGuideLayout)
                .setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                // 循环播放
                override fun onCompletion(p0: MediaPlayer?) {
                    // Restarting from the completion callback replays the video each time it ends,
                    // so it loops until paused or stopped.
                    it.findViewById<VideoView>(R.id.videoGuideLayout).start()
                }
            })
            it.findViewById<VideoView>(R.id.videoGuideLayout).start()
            mView = it
        }
    }

    override fun onResume() {
        super.onResume()
        if (mView != null) {
            // Restarts the video on every resume, so a video paused in onPause continues when the
            // fragment returns.
            mView?.findViewById<VideoView>(R.id.videoGuideLayout)?.start()
        }

    }

    override fun onPause() {
        super.onPause()
        if (mView != null) {
            mView?.findViewById<VideoView>(R.id.videoGuideLayout)?.pause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mView != null) {
            // stopPlayback runs in onDestroy, after which the completion listener no longer
            // restarts anything.
            mView?.findViewById<VideoView>(R.id.videoGuideLayout)?.stopPlayback()
        }

    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
