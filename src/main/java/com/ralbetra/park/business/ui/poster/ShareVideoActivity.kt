/*
 * Shows a one-second slideshow of a shop's or goods item's images and can turn those images into a
 * local MP4. The presenter delivers the data through setShopData or setGoodsData, which fill
 * imgUrlList and imgSize and start the looping message 3 on mHandler. Tapping save asks for
 * storage permission, then Glide loads every image, worker threads write them as JPEGs, and each
 * path is posted back to mHandler as message 0. When all imgSize paths are in, the frames are
 * queued as PNG bytes and an RSAvcEncoder thread pulls them; its finish posts message 1, which
 * hides loading and removes the JPEG cache. A separate path, saveVideo(ResponseBody), streams a
 * download to disk and reports progress through downloadHandler.
 */
package com.ralbetra.park.business.ui.poster

import android.Manifest
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.WindowManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.GoodsInfoBean
import com.ralbetra.park.business.data.bean.ShopInfoBean
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.utils.BitmapUtils
import com.ralbetra.park.business.utils.RSAvcEncoder
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import com.ralbetra.park.publicview.utils.FileUtils
import com.ralbetra.park.publicview.utils.GlideImageLoader
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.LinkedList
import java.util.TreeMap

import kotlinx.android.synthetic.main.business_activity_share_video.*

import okhttp3.ResponseBody

import xyz.mylib.creator.IProviderExpand
import xyz.mylib.creator.Processable

/**
 * @Description:   短视频显示界面
 */
class ShareVideoActivity : BaseIMActivity<ShareVideoPresenter>(), ShareVideoContract.IShareVideoView {

    /**
     * Intent extra keys and the two type values read back in initView; a missing type extra falls
     * back to SHARE_VIDEO_TYPE_SHOP.
     */
    companion object {
        const val SHARE_VIDEO_TYPE_KEY = "shareVideoTypeKey"
        const val SHARE_VIDEO_SHOP_ID = "shareVideoShopId"
        const val SHARE_VIDEO_GOODS_ID = "shareVideoGoodsId"
        const val SHARE_VIDEO_TYPE_SHOP = 0
        const val SHARE_VIDEO_TYPE_GOODS = 1

        fun startActivityForShop(context: Context, shopUniqueId: String) {
            val intent = Intent(context, ShareVideoActivity::class.java)
            intent.putExtra(SHARE_VIDEO_TYPE_KEY, SHARE_VIDEO_TYPE_SHOP)
            intent.putExtra(SHARE_VIDEO_SHOP_ID, shopUniqueId)
            context.startActivity(intent)
        }

        fun startActivityForGoods(context: Context, tagId: String) {
            val intent = Intent(context, ShareVideoActivity::class.java)
            intent.putExtra(SHARE_VIDEO_TYPE_KEY, SHARE_VIDEO_TYPE_GOODS)
            intent.putExtra(SHARE_VIDEO_GOODS_ID, tagId)
            context.startActivity(intent)
        }
    }

    /**
     * Decides in initView whether the presenter is asked for shop info or goods info.
     */
    var type = SHARE_VIDEO_TYPE_SHOP
    private var videoUrl: String? = null
    private var imgUrlList: List<String>? = null
    private var isSave = false
    private var downloadDialog: ProgressDialog? = null
    /**
     * Count of frames already handed to the encoder; hasNext compares it with imgPathList.size, so
     * saveVideo resets it to 0 before every run.
     */
    private var index = 0
    private var imgSize = 0
    /**
     * Grows without bound; the slideshow takes it modulo imgSize, so with 3 images the values
     * 0,1,2,3,4 show images 0,1,2,0,1.
     */
    private var imgIndex = 0
    /**
     * Filled completely on the main thread before the encoder thread starts, then drained one
     * entry per next() call.
     */
    private var queue = LinkedList<ByteArray>()
    private var imgPathList = ArrayList<String>()
    /**
     * Position-to-path map; TreeMap iteration is in key order, so arrivals for positions 2,0,1
     * still yield paths in order 0,1,2.
     */
    private val imgPathMap = TreeMap<Int, String>()
    private var videoPath = ""

    @SuppressLint("HandlerLeak")
    private var mHandler = object : Handler() {
        // Message 0 collects saved image paths, 1 ends a finished video run, and 3 advances the
        // slideshow; a null message is treated as what 0 and then does nothing because it has no
        // data.
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what ?: 0) {
                0 -> {
                    msg?.data?.getString("imgPath")?.let { imgPath ->
                        MyLogger.logErrorWithTag("VideoTagMsg", imgPath)
                        // Paths arrive in the order the worker threads finish saving, so they are
                        // keyed by list position and the video frames follow the list order.
                        val imgPos = msg?.data?.getInt("imgPos") ?: 0
                        imgPathMap[imgPos] = imgPath
                        // The video is built only once every image has been saved; if any Glide
                        // load fails, the map never reaches imgSize and no video is made.
                        if (imgPathMap.size == imgSize) {
                            imgPathList = ArrayList(imgPathMap.values)
                            // Runs on the main looper after a 500 ms delay, so showLoading and the
                            // frame preparation in createVideoToLocation happen on the UI thread.
                            Handler().postDelayed({
                                showLoading()
                                createVideoToLocation()
                            }, 500)
                        }
                    }
                }
                1 -> {
                    ToastUtil.showSuccessToast("保存成功", this@ShareVideoActivity)
                    hideLoading()
                    // Deletes only the intermediate JPEG folder; the MP4 is written to the parent
                    // HaiLi directory and stays.
                    val parentDirPath = FileUtils.getDirectory("HaiLi/cache").absolutePath
                    FileUtils.deleteDirectory(parentDirPath)
                }
                // Reposts itself every 1000 ms, so the slideshow runs until onDestroy removes
                // message 3.
                3 -> {
                    GlideImageLoader().loadCenterCrop(this@ShareVideoActivity, imgUrlList!![imgIndex % imgSize] , showImg, R.mipmap.business_mrt_list_goods)
                    imgIndex++
                    sendEmptyMessageDelayed(3, 1000L)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.business_activity_share_video
    }

    override fun registerPresenter(): Class<ShareVideoPresenter> {
        return ShareVideoPresenter::class.java
    }

    override fun initView() {
        super.initView()
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setMiuiStatusBar()
        common_bar.setTitle("短视频")
        common_bar.setOnBackListener(object : NativeTitleBar.OnBackClickListener {
            override fun onBackClick(v: View) {
                finish()
            }

        })
        // Reads the type first because it selects which ID extra is then passed to the presenter.
        type = intent.getIntExtra(SHARE_VIDEO_TYPE_KEY, SHARE_VIDEO_TYPE_SHOP)
        when (type) {
            SHARE_VIDEO_TYPE_SHOP -> {
                presenter.getShopInfo(intent.getStringExtra(SHARE_VIDEO_SHOP_ID))
            }
            SHARE_VIDEO_TYPE_GOODS -> {
                presenter.getGoodsInfo(intent.getStringExtra(SHARE_VIDEO_GOODS_ID))
            }
        }
    }

    fun onShareVideoClick(v: View) {
        when (v.id) {
            R.id.saveVideoTV -> {
                // Refused or permanently denied permission both arrive as false and only show a
                // toast.
                RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe { value ->
                    if (value) {
                        saveVideo()
                    } else {
                        //放弃、从不允许 值都为false
                        ToastUtil.showSuccessToast("您没有授权相关权限，请在设置中打开授权", this)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending slideshow, save and finish messages so no image load or toast runs after
        // the activity is gone.
        mHandler.removeMessages(0)
        mHandler.removeMessages(1)
        mHandler.removeMessages(3)
    }

    private fun saveVideo() {
        // Clears state left by an earlier tap, otherwise old paths would count toward imgSize and
        // old bytes would stay in the queue.
        imgPathList.clear()
        imgPathMap.clear()
        queue.clear()
        index = 0
        this.imgUrlList?.let { it ->
                for ((imgPos, imgUrl) in it.withIndex()) {
                    Glide.with(this).asBitmap().load(imgUrl).into(object : SimpleTarget<Bitmap>() {
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            ToastUtil.showSuccessToast("图片加载失败，请重试！", this@ShareVideoActivity)
                        }

                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            // The file name uses the current time in milliseconds and the list
                            // position, so each image of this run gets its own file.
                            val imgPath = File(FileUtils.getDirectory("HaiLi/cache").absolutePath + "/HaiLi_video_${System.currentTimeMillis()}_$imgPos.jpg").absolutePath
                            // Saving to disk runs off the main thread; the result is passed back
                            // with its list position because threads can finish in any order.
                            val t = Thread {
                                //这里是保存bitmap的逻辑
                                BitmapUtils.saveBitmapAsJPEG(imgPath, resource)
                                val msg = Message()
                                val bundle = Bundle()
                                bundle.putString("imgPath", imgPath)
                                bundle.putInt("imgPos", imgPos)
                                msg.what = 0
                                msg.data = bundle
                                mHandler.sendMessage(msg)
                            }
                            t.start()
                        }
                    })
                }
        }
    }

    override fun setShopData(data: ShopInfoBean) {
        val imgUrlList = data.orientationList
        // An empty or null list leaves imgSize at 0 and starts no slideshow, so a later save does
        // nothing.
        if (!imgUrlList.isNullOrEmpty()) {
            imgSize = imgUrlList.size
            val urlList = ArrayList<String>(imgUrlList.size)
            for (img in imgUrlList) {
                // A null image entry becomes an empty URL so the list keeps the same size and
                // positions as the source list.
                urlList.add(img?.imgUrl ?: "")
            }
            this.imgUrlList = urlList
            // Shows the first image at once and schedules message 3 to show the next one a second
            // later.
            GlideImageLoader().loadCenterCrop(this, this.imgUrlList!![imgIndex % imgSize] , showImg, R.mipmap.business_mrt_list_goods)
            imgIndex++
            mHandler.sendEmptyMessageDelayed(3, 1000L)
        }
    }

    override fun setGoodsData(data: GoodsInfoBean) {
        val imgUrlList = data.tagInfo?.goodsInfo?.goodsDetailImgUrlList
        if (!imgUrlList.isNullOrEmpty()) {
            imgSize = imgUrlList.size
            this.imgUrlList = imgUrlList
            // Same start sequence as setShopData; both share imgIndex, so the slideshow continues
            // from wherever the counter already stands.
            GlideImageLoader().loadCenterCrop(this, this.imgUrlList!![imgIndex % imgSize] , showImg, R.mipmap.business_mrt_list_goods)
            imgIndex++
            mHandler.sendEmptyMessageDelayed(3, 1000L)
        }
    }

    override fun showErrorView(msg: String?) {
        ToastUtil.showSuccessToast(msg, this)
        downloadDialog?.dismiss()
    }

    /**
     * Called by the presenter with a downloaded body; the blocking stream copy in saveApkToDisk
     * runs on a new thread.
     */
    override fun saveVideo(data: ResponseBody) {
        val t = Thread {
            //这里是保存下载文件的逻辑
            saveApkToDisk(data)
        }
        t.start()
    }

    private fun createVideoToLocation() {
        for (imgPath in imgPathList) {
            // Each saved JPEG is loaded through sizeBitmap, turned into PNG bytes and recycled
            // right away, so only the bytes stay in memory until the encoder needs them.
            val bitmap = BitmapUtils.sizeBitmap(imgPath, 300, 500)
            queue.add(BitmapUtils.getBytesByPNG(bitmap))
            bitmap.recycle()
        }
        val parentFile = FileUtils.getDirectory("HaiLi")
        val videoFile = File(parentFile.absolutePath + "/HaiLi_video_${System.currentTimeMillis()}.mp4")
        videoPath = videoFile.absolutePath
        // The encoder is built and started on its own thread so encoding does not block the UI.
        Thread(object : Runnable {
            override fun run() {
                RSAvcEncoder(object : IProviderExpand<Bitmap> {
                    // Frame count reported to the encoder equals the number of collected paths,
                    // which matches the number of queued byte arrays.
                    override fun size(): Int {
                        return imgPathList.size
                    }

                    // Takes the next queued bytes in path order and counts the frame so hasNext
                    // stops after the last one.
                    override fun next(): Bitmap {
                        val data = queue.poll()
                        index++
                        val bitmap = BitmapUtils.loadFromBytesByPNG(data)
                        return bitmap
                    }

                    override fun prepare() {
                        MyLogger.logErrorWithTag("VideoTagMsg", "prepare")
                    }

                    override fun hasNext(): Boolean {
                        return index < imgPathList.size
                    }

                    override fun finishItem(item: Bitmap?) {

                    }

                    // Runs on the encoder thread, so it only posts message 1 and leaves the UI
                    // work to mHandler.
                    override fun finish() {
                        MyLogger.logErrorWithTag("VideoTagMsg", "finish")
                        mHandler.sendEmptyMessage(1)
                    }

                }, 1, videoFile, 0, object : Processable {
                    override fun onProcess(process: Int) {
                    }

                }, 150000).start()
            }
        }).start()
    }

    /**
     * 保存下载文件到本地
     */
    @Throws(Exception::class)
    private fun saveApkToDisk(body: ResponseBody) {
        val imgFile = File(FileUtils.getDirectory("HaiLi").absolutePath + "/HaiLi_video_${System.currentTimeMillis()}.jpg")

        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null

        try {
            // Copies the body in 4096-byte chunks; read returns -1 at end of stream, which ends
            // the loop.
            val fileReader = ByteArray(4096)

            val fileSize = body.contentLength()
            var fileSizeDownloaded: Long = 0

            inputStream = body.byteStream()
            outputStream = FileOutputStream(imgFile)

            while (true) {
                val read = inputStream!!.read(fileReader)

                if (read == -1) {
                    break
                }

                outputStream.write(fileReader, 0, read)

                fileSizeDownloaded += read.toLong()

                // Percentage of contentLength written so far, e.g. 2048 of 8192 bytes gives
                // 2048*100/8192 = 25; a contentLength of 0 throws ArithmeticException here, which
                // the catch reports as message 2.
                val progress = (fileSizeDownloaded * 100 / fileSize).toInt()

                val message = downloadHandler.obtainMessage()
                message.what = 1
                message.arg1 = progress
                downloadHandler.sendMessage(message)
            }

            // Only after the whole body is written is message 0 sent, so "下载完成" never shows for a
            // partial file.
            outputStream!!.flush()

            downloadHandler.sendEmptyMessage(0)
        } catch (e: Exception) {
            // Any read, write or arithmetic failure ends the copy and shows the
            // interrupted-download toast; the streams are still closed in finally.
            downloadHandler.sendEmptyMessage(2)
            e.printStackTrace()
        } finally {
            inputStream?.close()
            outputStream?.close()
        }
    }

    /**
     * Handles messages from the download thread on the main looper: 0 completes, 1 carries
     * progress in arg1, 2 reports failure.
     */
    private val downloadHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                    downloadDialog?.dismiss()
                    ToastUtil.showSuccessToast("下载完成", this@ShareVideoActivity)
                }
                1 -> {
                    val progress = msg.arg1
                    // Values above 100 are dropped so the dialog, whose max is 100, never gets an
                    // out-of-range progress.
                    if (progress <= 100) {
                        downloadDialog?.progress = progress
                    }
                }
                2 -> {
                    downloadDialog?.dismiss()
                    ToastUtil.showSuccessToast("下载中断，请重试！", this@ShareVideoActivity)
                }
            }
        }
    }

    /**
     * Builds a non-cancelable horizontal progress dialog with a 0–100 range, the same range
     * downloadHandler writes into it.
     */
    private fun showDownloadProgressView() {
        downloadDialog = ProgressDialog(this)
        downloadDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        downloadDialog?.setTitle("短视频")
        downloadDialog?.setIcon(R.mipmap.business_ic_launcher)
        downloadDialog?.setCancelable(false)
        downloadDialog?.max = 100
        downloadDialog?.setProgressNumberFormat("下载中...")
        downloadDialog?.show()
    }

}
