/*
 * Runs a full-screen player. startVideoPlayActivity passes a URL as an intent extra, and initView
 * styles the status and title bars and loads that URL into a VideoView. Playback starts once the
 * media is prepared and restarts on completion, so the video loops. onResume and onPause start or
 * pause the view based on isPlaying, and onDestroy stops and suspends it.
 */
package com.ralbetra.park.business.ui.video

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import android.widget.VideoView
import com.ralbetra.park.business.R
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.foundation.util.bar.StatusBarUtil2
import com.ralbetra.park.foundation.wedget.NativeTitleBar

class VideoPlayActivity : BaseIMActivity<VideoPlayPresenter>(), VideoPlayContract.IVideoPlayView {

    companion object {
        /**
         * 视频地址
         */
        const val VIDEO_PLAY_URL_KEY = "videoPlayUtl"

        /**
         * 启动播放视频组件
         */
        fun startVideoPlayActivity(context: Context, url: String) {
            // The URL travels as the VIDEO_PLAY_URL_KEY extra and is read back with getStringExtra
            // in initView.
            val intent = Intent(context, VideoPlayActivity::class.java)
            intent.putExtra(VIDEO_PLAY_URL_KEY, url)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.business_activity_video_paly
    }

    override fun registerPresenter(): Class<VideoPlayPresenter> {
        return VideoPlayPresenter::class.java
    }

    override fun initView() {
        super.initView()

        StatusBarUtil2.setRootViewFitsSystemWindows(this, false)
        // The status bar is made translucent whether or not setStatusBarDarkTheme succeeds, since
        // both branches make the same call.
        if (!StatusBarUtil2.setStatusBarDarkTheme(this, false)) {
            StatusBarUtil2.setTranslucentStatus(this)
        } else {
            StatusBarUtil2.setTranslucentStatus(this)
        }

        findViewById<NativeTitleBar>(R.id.common_bar).setTitle("视频播放")
        // 设置标题颜色
        findViewById<NativeTitleBar>(R.id.common_bar).setTitleTextColor(Color.WHITE)
        // 返回箭头
        findViewById<NativeTitleBar>(R.id.common_bar).setBackIVColor(Color.WHITE)
        // 标题栏的背景色
        findViewById<NativeTitleBar>(R.id.common_bar).setCounponBackgroundColor(Color.parseColor("#000000"))

        // The back arrow only finishes the activity, which leads to onDestroy stopping playback.
        findViewById<NativeTitleBar>(R.id.common_bar)
            .setOnBackListener(object : NativeTitleBar.OnBackClickListener {
                override fun onBackClick(v: View) {
                    finish()
                }

            })

        findViewById<VideoView>(R.id.videoView).setVideoURI(
            Uri.parse(
                intent.getStringExtra(
                    VIDEO_PLAY_URL_KEY
                )
            )
        )

        findViewById<VideoView>(R.id.videoView)
            .setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(p0: MediaPlayer?) {
                    // Playback begins only once the media is prepared, so initView itself never
                    // calls start on a source that has not loaded.
                    findViewById<VideoView>(R.id.videoView).start()
                }

            })

        findViewById<VideoView>(R.id.videoView)
            .setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(p0: MediaPlayer?) {
                    // Restarting on completion loops the video until the activity pauses or is
                    // destroyed.
                    findViewById<VideoView>(R.id.videoView).start()
                }

            })
    }

    override fun onResume() {
        super.onResume()
        // The isPlaying check makes this call do nothing when the video is already running.
        if (!findViewById<VideoView>(R.id.videoView).isPlaying) {
            findViewById<VideoView>(R.id.videoView).start()
        }
    }

    override fun onPause() {
        super.onPause()
        if (findViewById<VideoView>(R.id.videoView).isPlaying) {
            // Pausing only when playing leaves an already paused or stopped view untouched.
            findViewById<VideoView>(R.id.videoView).pause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // stopPlayback ends playback, and suspend then frees the view's playback resources.
        findViewById<VideoView>(R.id.videoView).stopPlayback()
        findViewById<VideoView>(R.id.videoView).suspend()
    }
}
