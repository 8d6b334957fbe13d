/*
 * Full-screen gallery that shows videos and then images in a ViewPager, one fragment per path,
 * with a "current/total" counter. The companion starter puts only the non-null arrays and the
 * start index into the intent, and initView reads them back, builds the pages and selects the
 * start page. Because videos are added first, a video's page number equals its position in
 * videoFragments, and the page listener relies on this to pause the video that was left.
 */
package com.ralbetra.park.business.ui.video

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.ralbetra.park.business.R
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.ui.adapter.VPFragmentAdapter
import com.ralbetra.park.foundation.util.bar.StatusBarUtil2
import kotlinx.android.synthetic.main.business_activity_media_gallery.*

/**
 * 图片和视频展示
 */
class MediaGalleryActivity : BaseIMActivity<VideoPlayPresenter>(),VideoPlayContract.IVideoPlayView {
    override fun getLayoutId(): Int {
        return R.layout.business_activity_media_gallery
    }

    override fun registerPresenter(): Class<VideoPlayPresenter> = VideoPlayPresenter::class.java

    override fun initView() {
        super.initView()

        StatusBarUtil2.setStatusBarDarkTheme(this,false)
        if(!StatusBarUtil2.setStatusBarDarkTheme(this,false)){
            StatusBarUtil2.setTransparent(this)
        }else{
            StatusBarUtil2.setTransparent(this)
        }
        val extras = intent.extras
        var mediaVideoArray: Array<String>? = null
        var mediaImageArray: Array<String>? = null
        if (extras != null) {
            if (extras.containsKey(MEDIA_IMAGE_ARRAY_KEY)) {
                mediaImageArray = intent.getStringArrayExtra(MEDIA_IMAGE_ARRAY_KEY)
            }
            if (extras.containsKey(MEDIA_VIDEO_ARRAY_KEY)) {
                mediaVideoArray = intent.getStringArrayExtra(MEDIA_VIDEO_ARRAY_KEY)
            }
        }
        // Start page; 0 when the extra is missing.
        val index = intent.getIntExtra(MEDIA_INDEX_KEY, 0)
        val adapter = VPFragmentAdapter(supportFragmentManager)
        val videoFragments = ArrayList<MediaVideoFragment>()
        // Last selected page, shared with the listener below; because it starts at index,
        // selecting the start page itself schedules no pause.
        var lastPosition = index
        mediaVideoArray?.let {
            for (s in it) {
                val videoFragment = MediaVideoFragment.newInstance(s)
                adapter.addFragment(videoFragment, "")
                videoFragments.add(videoFragment)
            }
        }
        // Images come after all videos, so with 2 videos and 3 images, pages 0-1 are videos and
        // pages 2-4 are images.
        mediaImageArray?.let {
            for (s in it) {
                adapter.addFragment(MediaImageFragment.newInstance(s), "")
            }
        }

        mediaVP.adapter = adapter

        mediaVP.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                val total = (mediaVideoArray?.size ?: 0) + (mediaImageArray?.size ?: 0)
                mediaIndexTV.text = "${position + 1}/$total"
                // When another page is selected, the video on the page left is paused after 800 ms.
                // With one video at page 0, swiping to the first image stops it.
                val previous = lastPosition
                lastPosition = position
                if (previous != position) {
                   // getOrNull returns null for image pages, so in that example leaving page 3
                   // pauses nothing.
                   mediaVP.postDelayed({
                       videoFragments.getOrNull(previous)?.pauseVideo()
                   },800)
                }

            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // Keeps one page on each side of the current one alive in the pager.
        mediaVP.offscreenPageLimit = 1
        val total = (mediaVideoArray?.size ?: 0) + (mediaImageArray?.size ?: 0)
        // The counter is set here too, so it is right before any page change; with 2 videos, 3
        // images and index 0 it reads 1/5.
        mediaIndexTV.text = "${index + 1}/$total"
        mediaVP.currentItem = index
    }

    override fun onRestart() {
        super.onRestart()
        Log.e(TAG,"onRestart")
    }


    fun onMediaClick(v: View) {
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    companion object {
        const val MEDIA_VIDEO_ARRAY_KEY = "mediaVideoArray"
        const val MEDIA_IMAGE_ARRAY_KEY = "mediaImageArray"
        const val MEDIA_INDEX_KEY = "mediaIndex"

        /**
         * Null arrays are left out of the intent, so initView's containsKey checks skip them and
         * they count as 0 in the total.
         */
        fun startMediaGalleryActivity(context: Context, videoArray: Array<String>?, imageArray: Array<String>?, index: Int) {
            val intent = Intent(context, MediaGalleryActivity::class.java)
            if (videoArray != null) intent.putExtra(MEDIA_VIDEO_ARRAY_KEY, videoArray)
            if (imageArray != null) intent.putExtra(MEDIA_IMAGE_ARRAY_KEY, imageArray)
            intent.putExtra(MEDIA_INDEX_KEY, index)
            context.startActivity(intent)
        }
    }
}
