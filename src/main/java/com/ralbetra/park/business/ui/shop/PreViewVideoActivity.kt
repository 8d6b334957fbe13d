/*
 * Plays a single video, given as the "path" intent extra, in a bare Activity. onCreate first lets
 * content extend under a visible status bar. It then tints the bar and pushes the top bar down by
 * a margin before starting playback. A loading dialog stays up until the VideoView reports it is
 * prepared, and the back button simply finishes the activity.
 */
package com.ralbetra.park.business.ui.shop

import android.app.Activity
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.RelativeLayout
import android.widget.VideoView

import com.ralbetra.park.business.R
import com.ralbetra.park.foundation.wedget.LoadingDialog
import com.donkingliang.imageselector.PreviewActivity

class PreViewVideoActivity: Activity() {

    private var loading: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.business_activity_preview_video)

        // Passing true sets only SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, so the status bar stays visible
        // over the content; setPadding then offsets the top bar.
        setStatusBarVisible(true)
        setStatusBarColor()
        setPadding()

        startVideo()
    }

    private fun setPadding() {
        val layoutParams = findViewById<RelativeLayout>(R.id.rl_top_bar).layoutParams
        val layoutParam = findViewById<RelativeLayout>(R.id.rl_top_bar).layoutParams as RelativeLayout.LayoutParams
        // The top margin comes from PreviewActivity.a(this) and is written back, because changing
        // the params alone does not relayout the view.
        layoutParam.topMargin = PreviewActivity.a(this)
        findViewById<RelativeLayout>(R.id.rl_top_bar).layoutParams = layoutParam
    }

    private fun startVideo() {

        loading = LoadingDialog.createDialog(this)
        // Touching outside closes the dialog, so the user can dismiss it before the video is
        // prepared.
        loading?.setCanceledOnTouchOutside(true)
        loading?.show()

        // The !! throws NullPointerException if the activity is started without a "path" extra.
        val url = intent.getStringExtra("path")!!
        findViewById<VideoView>(R.id.video).setMediaController(MediaController(this))
        if (!url.contains("http")) {
            val uri = Uri.parse(url)
            findViewById<VideoView>(R.id.video).setVideoURI(uri)
        }else {
            findViewById<VideoView>(R.id.video).setVideoPath(url)
        }
        findViewById<VideoView>(R.id.video).setOnPreparedListener {
            loading?.dismiss()
        }
        findViewById<VideoView>(R.id.video).start()
        
        findViewById<FrameLayout>(R.id.btn_back).setOnClickListener {
            finish()
        }
    }

    private fun setStatusBarColor() {
        // statusBarColor exists only from API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be
        // set for it to take effect; older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= 21) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.parseColor("#373c3d")
        }
    }

    /**
     * 布局延伸到状态栏下方；不显示时同时隐藏状态栏
     */
    private fun setStatusBarVisible(isShowStatusBar: Boolean) {
        if (isShowStatusBar) {
            val decorView = this.window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = option
        } else {
            val decorView = this.window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN
            decorView.systemUiVisibility = option
        }
    }

}
