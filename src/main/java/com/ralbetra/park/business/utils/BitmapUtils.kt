/*
 * Stateless bitmap helpers that turn views into bitmaps, scale, pad and decode images, and save
 * them as JPEG files. They also convert bitmaps to and from PNG bytes and put a URI on the
 * clipboard. Each method stands alone. Only sizeBitmap recycles a bitmap, and that is an
 * intermediate decode it made itself; input bitmaps are never recycled.
 */
package com.ralbetra.park.business.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.view.View
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.publicview.utils.FileUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference

object BitmapUtils {

    /**
     * View to Bitmap
     */
    fun loadBitmapFromView(v: View): Bitmap {
        // Takes the view's current width and height, so it must already be laid out, since
        // createBitmap throws on a zero width or height.
        v.isDrawingCacheEnabled = true
        v.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
        v.setDrawingCacheBackgroundColor(Color.WHITE)
        val screenShot = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val bitmap = WeakReference<Bitmap>(screenShot).get()!!
        val canvas = Canvas(bitmap)
        // The canvas is filled white before drawing, so transparent parts of the view come out
        // white rather than clear.
        canvas.drawColor(Color.WHITE)
        v.draw(canvas)
        return bitmap
    }


    fun getViewBitmap(view: View): Bitmap {
        // UNSPECIFIED specs let the view measure at the size it wants, so views that were never
        // attached still get a real width and height before layout.
        val w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(w, h)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.buildDrawingCache()
        return view.drawingCache
    }

    fun getViewBitmap2(view: View): Bitmap {
        // Caching is switched on here instead of calling buildDrawingCache, so reading
        // drawingCache builds it.
        view.isDrawingCacheEnabled = true
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        return view.drawingCache
    }

    /**
     * 通过传入的bitmap，进行压缩，得到符合标准的bitmap
     *
     * @param bit
     * @param w
     * @param h
     * @return
     */
    fun getScaledBitmap(bit: Bitmap, w: Int, h: Int): Bitmap {
        val scaledWidth = 380
        // Width is fixed at 380 and height follows the w:h ratio. For example, w=760 and h=1000
        // give 380/760*1000 = 500.
        val scaledHeight = (scaledWidth / w.toFloat() * h).toInt()
        return Bitmap.createScaledBitmap(bit, scaledWidth, scaledHeight, true)
    }


    /**
     * 通过资源id获取bitmap
     *
     * @param context
     * @param id
     * @return
     */
    fun getBitmapByResId(context: Context, id: Int): Bitmap {
        return BitmapFactory.decodeResource(context.resources, id, null)


    }

    /**
     * 将bitmap存进本地图库文件夹
     */
    fun saveImgToLocal(bit: Bitmap, fName: String): String? {
        var path: String? = null
        var fos: FileOutputStream? = null
        try {
            // Writes into the directory returned by FileUtils.getDirectory under the given file
            // name, overwriting any file with that name.
            val file = File(FileUtils.getDirectory("HaiLi").absolutePath + "/" + fName)
            fos = FileOutputStream(file)
            bit.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            // Path is set only after compression succeeds, so any exception leaves the result
            // null.
            path = file.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Closing in finally releases the stream on both the success and the failure path.
            fos?.close()
        }
        return path
    }

    fun copyUrl(context: Context, url: String?) {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val mclipData = ClipData.newRawUri("Label", Uri.parse(url))
        cm.primaryClip = mclipData
        ToastUtil.showSuccessToast("已复制到粘贴板", context)
    }

    fun changeBitmapSize(bitmap: Bitmap): Bitmap {
        // Adds a 9-pixel white border on every side. For example, a 100x100 bitmap becomes 118x118
        // with the original drawn at (9, 9).
        val bm = Bitmap.createBitmap(bitmap.width + 18, bitmap.height + 18, Bitmap.Config.ARGB_8888)
        val cnv = Canvas(bm)
        cnv.drawColor(Color.WHITE)
        cnv.drawBitmap(bitmap, 9f, 9f, null)
        return bm
    }

    /**
     * Writes the bitmap to path as a JPEG of quality 100.
     */
    fun saveBitmapAsJPEG(path: String, bitmap: Bitmap) {
        FileOutputStream(File(path)).use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
        }
    }

    /**
     * Decodes the image at path, sampled down close to w x h, and scales it to exactly w x h, so
     * every frame made from it has the same size.
     */
    fun sizeBitmap(path: String, w: Int, h: Int): Bitmap {
        val bounds = BitmapFactory.Options()
        // The first pass reads only the image dimensions into outWidth and outHeight without
        // decoding any pixels.
        bounds.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        // Doubles the sample size while halving again would still cover w x h. For example,
        // 4000x3000 with w=1000 and h=750 goes 1 to 2 to 4 and stops at 4, because 4000/8 is below
        // 1000.
        while (bounds.outWidth / (sample * 2) >= w && bounds.outHeight / (sample * 2) >= h) {
            sample *= 2
        }
        val options = BitmapFactory.Options()
        options.inSampleSize = sample
        val decoded = BitmapFactory.decodeFile(path, options)
            ?: return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        if (decoded.width == w && decoded.height == h) {
            return decoded
        }
        val scaled = Bitmap.createScaledBitmap(decoded, w, h, true)
        // createScaledBitmap can return the same object, so decoded is recycled only when a new
        // bitmap was made.
        if (scaled != decoded) {
            decoded.recycle()
        }
        return scaled
    }

    fun getBytesByPNG(bitmap: Bitmap): ByteArray {
        val out = ByteArrayOutputStream()
        // PNG is lossless, so the quality value has no effect, and the bytes decode back to the
        // same pixels in loadFromBytesByPNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return out.toByteArray()
    }

    fun loadFromBytesByPNG(data: ByteArray): Bitmap {
        return BitmapFactory.decodeByteArray(data, 0, data.size)
    }
}
