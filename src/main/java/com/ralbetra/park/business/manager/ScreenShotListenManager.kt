/*
 * Detects screenshots by watching the internal and external image tables of the media store and
 * checking the newest row after each change. startListener must run on the main thread. It records
 * the start time and registers two observers, whose onChange runs on the main looper and queries
 * its own table. stopListener unregisters both observers and resets the state. A row counts as a
 * screenshot when it was taken after listening started and within the last ten seconds, fits the
 * screen size in either orientation, and has a path containing one of the keywords. Its decoded
 * bitmap then goes to mListener, once per path.
 */
package com.ralbetra.park.business.manager

import android.annotation.SuppressLint
import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Display
import android.view.WindowManager
import com.ralbetra.park.foundation.util.MyLogger

class ScreenShotListenManager(private var context: Context) {

    private var mInternalObserver: MediaContentObserver? = null
    /**
     * 已回调过的路径
     */
    private val sHasCallbackPaths = ArrayList<String>()
    private var mExternalObserver: MediaContentObserver? = null
    /**
     * Both observers are given this main-looper handler, so their onChange calls, and the media
     * queries they trigger, run on the main thread.
     */
    private val mUiHandler: Handler = Handler(Looper.getMainLooper())

    var mListener: OnScreenShotListener? = null
    /**
     * Wall-clock milliseconds at which listening started, or 0 while stopped. It is compared
     * against DATE_TAKEN, which the media store holds in milliseconds.
     */
    private var mStartListenTime = 0L

    init {
        // sScreenRealSize lives in the companion, so only the first instance in the process
        // queries the display.
        if (sScreenRealSize == null) {
            // 获取屏幕真实的分辨率
            sScreenRealSize = this.realScreenSize
            if (sScreenRealSize != null) {
                MyLogger.logDebugWithTag(
                    TAG,
                    "sScreenRealSize-X:${sScreenRealSize?.x},Y:${sScreenRealSize?.y}"
                )
            } else {
                MyLogger.logDebugWithTag(TAG, "Get screen real size failed.")
            }
        }
    }

    /**
     * 启动screenshot观察器
     */
    fun startListener() {
        // Off the main thread this returns without registering anything.
        if (!assertInMainThread()) {
            return
        }

        // Clearing the reported paths starts a fresh session, so an image reported in an earlier
        // session can be reported again.
        sHasCallbackPaths.clear()
        // 记录开始监听的时间
        mStartListenTime = System.currentTimeMillis()
        // Each call builds new observers and overwrites these fields, so stopListener must run
        // between two starts for the earlier pair to be unregistered.
        mInternalObserver = MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, mUiHandler)
        mExternalObserver = MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mUiHandler)
        // With notifyForDescendants false, the observer gets changes reported on the table URI
        // itself but not those reported only on a descendant row URI.
        context.contentResolver.registerContentObserver(
            MediaStore.Images.Media.INTERNAL_CONTENT_URI,
            false,
            mInternalObserver!!
        )
        context.contentResolver.registerContentObserver(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            false,
            mExternalObserver!!
        )
    }

    /**
     * 停止screenshot监听器.
     */
    fun stopListener() {
        if (!assertInMainThread()) {
            return
        }

        // Each unregister has its own try, so a failure on the internal observer still lets the
        // external one be removed, and the fields are cleared either way.
        mInternalObserver?.let {
            try {
                context.contentResolver.unregisterContentObserver(it)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            mInternalObserver = null
        }
        mExternalObserver?.let {
            try {
                context.contentResolver.unregisterContentObserver(it)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            mExternalObserver = null
        }
        mStartListenTime = 0L
        sHasCallbackPaths.clear()
    }

    /**
     * 处理媒体数据库变化
     */
    private fun handleMediaContentChange(contentUri: Uri) {
        var cursor: Cursor? = null
        // The rows are sorted by DATE_ADDED descending, so moveToFirst lands on the most recently
        // added image, and only that row is checked per change.
        try {
            // 数据改变时查询数据库中最后加入的一条数据
            cursor = context.contentResolver.query(
                contentUri,
                if (Build.VERSION.SDK_INT < 16) MEDIA_PROJECTIONS else MEDIA_PROJECTIONS_API_16,
                null,
                null,
                "${MediaStore.Images.Media.DATE_ADDED} desc"
            )

            if (cursor == null) {
                // Cursor 为空.
                MyLogger.logDebugWithTag(TAG, "cursor is null")
                return
            }

            if (!cursor.moveToFirst()) {
                // 数据表为空
                MyLogger.logDebugWithTag(TAG, "cursor no data")
                return
            }

            // 获取各列的索引
            val dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            // getColumnIndex gives -1 for a column missing from the cursor. Below API 16 the width
            // and height indexes stay -1, so the else branch below reads the size from the file.
            val dateIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)
            var widthIndex = -1
            var heightIndex = -1
            if (Build.VERSION.SDK_INT >= 16) {
                widthIndex = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH)
                heightIndex = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT)
            }

            // 获取行数据
            val data = cursor.getString(dataIndex)
            // DATE_TAKEN is in milliseconds, the same unit as mStartListenTime and
            // System.currentTimeMillis.
            val dateTaken = cursor.getLong(dateIndex)
            var width = 0
            var height = 0
            if (widthIndex >= 0 && heightIndex >= 0) {
                width = cursor.getInt(widthIndex)
                height = cursor.getInt(heightIndex)
            } else {
                // API 16 之前, 宽高要手动获取
                val size = getImageSize(data)
                width = size.x
                height = size.y
            }

            handleMediaRowData(data, dateTaken, width, height)
        } catch (e: Exception) {
            // Any exception while querying or reading the row is printed and that change is
            // dropped, and the finally block still closes the cursor.
            e.printStackTrace()
        } finally {
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
        }
    }

    /**
     * With inJustDecodeBounds set, decodeFile reads only the image header and fills outWidth and
     * outHeight without allocating pixels. If the file cannot be decoded, both are -1.
     */
    private fun getImageSize(imagePath: String): Point {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imagePath, options)
        return Point(options.outWidth, options.outHeight)
    }

    private fun handleMediaRowData(data: String, dateTaken: Long, width: Int, height: Int) {
        if (checkScreenShot(data, dateTaken, width, height)) {
            MyLogger.logDebugWithTag(
                TAG, "ScreenShot: path = " + data
                        + "; size = " + width + " * " + height
                        + "; date = " + dateTaken
            )
            // Each path is reported at most once per listening session, because the media store
            // can send several change notifications for the same image.
            // A file that does not decode yet (still being written) is not marked, so a later
            // notification for it can still report it.
            val bitmap = BitmapFactory.decodeFile(data)
            // checkCallback comes last in the condition, so when no listener is set or the bitmap
            // is null the path is not recorded either.
            if (mListener != null && bitmap != null && !checkCallback(data)) {
                mListener?.onShot(data, bitmap)
            }
        } else {

            MyLogger.logDebugWithTag(
                TAG, "Media content changed, but not screenshot:" +
                        " path = " + data
                        + "; size = " + width + " * " + height
                        + "; date = " + dateTaken
            )
        }
    }

    /**
     * 判断指定的数据行是否符合截屏条件.
     */
    @SuppressLint("DefaultLocale")
    private fun checkScreenShot(data: String, dateTaken: Long, width: Int, height: Int): Boolean {
        /*
         * 判断依据一: 时间判断
         */
        // 如果加入数据库的时间在开始监听之前, 或者与当前时间相差大于10秒, 则认为当前没有截屏
        if (dateTaken < mStartListenTime || System.currentTimeMillis() - dateTaken > 10 * 1000) {
            return false
        }

        /*
         * 判断依据二: 尺寸判断
         */
        sScreenRealSize?.let {
            // Either orientation may fit. Example: a 1080×2340 screen accepts 1080×1920 and a
            // 2340×1080 landscape capture, but rejects 1440×2560. The check is skipped while
            // sScreenRealSize is null.
            if (!(width <= it.x && height <= it.y || height <= it.x && width <= it.y))  {
                return false
            }
        }

        if (TextUtils.isEmpty(data)) {
            return false
        }
        // Matching runs on the whole lowercased path, so a folder name such as Screenshots also
        // matches "screenshot".
        val paths = data.lowercase()
          KEYWORDS.forEach {
              if (paths.contains(it)) {
                  return true
            }
        }
        return false
    }

    /**
     * Tests and marks in one call: returns true for a path already reported, otherwise records it
     * and returns false. Once 20 paths are held, the 5 oldest are dropped before adding, leaving
     * 16, and an evicted path can be reported again.
     */
    private fun checkCallback(imagePath: String): Boolean {
        if (sHasCallbackPaths.contains(imagePath)) {
            return true
        }
        // 大概缓存15~20条记录便可
        if (sHasCallbackPaths.size >= 20) {
            for (index in 0 until 5) {
                sHasCallbackPaths.removeAt(0)
            }
        }
        sHasCallbackPaths.add(imagePath)
        return false
    }

    /**
     * 获取屏幕分辨率
     */
    private val realScreenSize: Point
        get() {
            // The point starts at 0×0 and is returned unchanged if getting the window manager
            // fails.
            val size = Point()
            try {
                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

                val display = windowManager.defaultDisplay
                // From API 17, getRealSize gives the full display size. Older versions call
                // getRawWidth and getRawHeight by reflection, and fall back to the display's width
                // and height if that throws.
                if (Build.VERSION.SDK_INT >= 17) {
                    display.getRealSize(size)
                } else {
                    try {
                        val mGetRawW = Display::class.java.getMethod("getRawWidth")
                        val mGetRawH = Display::class.java.getMethod("getRawHeight")
                        size.set(mGetRawW.invoke(display) as Int, mGetRawH.invoke(display) as Int)
                    } catch (e: Exception) {
                        size.set(display.width, display.height)
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return size
        }

    /**
     * An inner class, so onChange can reach the manager's context and handleMediaContentChange.
     * selfChange is ignored, and every notification re-queries the newest row of this observer's
     * own table.
     */
    inner class MediaContentObserver(private val contentUri: Uri, handler: Handler) : ContentObserver(handler) {

        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            handleMediaContentChange(contentUri)
        }
    }

    /**
     * onShot receives the image path and a fully decoded bitmap. It is called on the main thread,
     * because the observers post there.
     */
    interface OnScreenShotListener {
        fun onShot(imagePath: String, bitMap: Bitmap)
    }

    companion object {

        private val TAG = "ScreenShotListenManagerTags"

        /**
         * 读取媒体数据库时需要读取的列, 其中 WIDTH 和 HEIGHT 字段在 API 16 之后才有
         */
        private val MEDIA_PROJECTIONS =
            arrayOf(MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN)

        /**
         * Used from API 16, where WIDTH and HEIGHT can be read from the row instead of decoding
         * the file.
         */
        private val MEDIA_PROJECTIONS_API_16 = arrayOf(
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT
        )

        /**
         * 截屏依据中的路径判断关键字
         */
        private val KEYWORDS =
            arrayOf(
                "screenshot", "screen_shot", "screen-shot", "screen shot",
                "screencapture", "screen_capture", "screen-capture", "screen capture",
                "screencap", "screen_cap", "screen-cap", "screen cap"
            )
        /**
         * Shared by all instances and filled by the first constructor that runs.
         */
        private var sScreenRealSize: Point? = null

        /**
         * Returns null off the main thread; the constructor itself does not check the thread.
         */
        fun newInstance(context: Context): ScreenShotListenManager? {
            if (!assertInMainThread()) {
                return null
            }
            return ScreenShotListenManager(context)
        }

        /**
         * Compares the calling thread's looper with the main looper. A thread without a looper
         * gets null and fails the check too.
         */
        private fun assertInMainThread(): Boolean {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                MyLogger.logDebugWithTag(TAG, "不在主线程")
                return false
            }
            return true
        }
    }
}
