/*
 * Converts images between Drawable, Bitmap, JPEG bytes and Base64 text, and decodes files or
 * content URIs with reduced sampling to limit memory. getBitmapFromPath derives a target size from
 * the screen and passes it to decodeScaledBitmap, which reads the image bounds in one pass and
 * decodes in a second. imageFileToBase64 chains a full decode, compressBitmap and encodeToBase64.
 */
package com.ralbetra.park.publicview.utils

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException

object BitMapUtils {



    fun drawableToBitmap(drawable: Drawable): Bitmap {
        // A BitmapDrawable hands back its own bitmap object, so recycling the result also affects
        // the drawable.
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }
        // Other drawables are drawn at their intrinsic size: ARGB_8888 if they may be transparent,
        // RGB_565 if opaque. A drawable with no intrinsic size reports -1, which createBitmap
        // rejects.
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        drawable.draw(canvas)
        return bitmap
    }


    fun getBitmapFromUri(uri: Uri, context: Context): Bitmap? {
        try {
            // Any exception, such as an unreadable URI, is logged together with the URI and yields
            // null.
            return MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
        } catch (e: Exception) {
            Log.e("[Android]", e.message)
            Log.e("[Android]", "目录为：" + uri)
            e.printStackTrace()
        }
        return null
    }

    fun decodeBase64(st: String): Bitmap? {
        return try {
            // Flag 0 is Base64.DEFAULT. Malformed text throws and gives null, and valid Base64
            // that is not an image makes decodeByteArray return null.
            val decodedBytes: ByteArray = Base64.decode(st, 0)
            BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
        } catch (e: java.lang.Exception) {
            null
        }
    }

    //降低采样率
    fun getBitmapFromPath(act: Activity, filepath: String): Bitmap? {
        var bitmap: Bitmap? = null
        val resources: Resources = act.getResources()
        val screeWidth = resources.getDisplayMetrics().widthPixels.toFloat()
        val screeHeight = resources.getDisplayMetrics().heightPixels.toFloat()
        val fixScreeWidth = 640f
        // Keeps the screen aspect at a width of 640. For example, a 1080x1920 screen gives 640 by
        // about 1137.8. Screens 640 wide or less use their own size.
        val fixScreeHeight = fixScreeWidth / screeWidth * screeHeight
        try {
            if (screeWidth > fixScreeWidth) {
                val uri = Uri.fromFile(File(filepath))
                bitmap = act?.let {
                    decodeScaledBitmap(
                        it, uri,
                        fixScreeWidth, fixScreeHeight
                    )
                }

            } else {
                val uri = Uri.fromFile(File(filepath))
                bitmap = act?.let {
                    decodeScaledBitmap(
                        it, uri, screeWidth.toInt()
                            .toFloat(), screeHeight.toInt().toFloat()
                    )
                }
            }
        } catch (ex: FileNotFoundException) {
            ex.printStackTrace()
        }
        return bitmap
    }

    /**
     * Resample the original image.
     */
    @Throws(FileNotFoundException::class)
    fun decodeScaledBitmap(
        act: Activity,
        uri: Uri,
        dstWidth: Float,
        dstHeight: Float
    ): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        val reader = act.contentResolver.openInputStream(uri)
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        reader?.use { BitmapFactory.decodeStream(it, null, options) }

        //Re-reading the input stream to scale it. inJustDecodeBounds removes the bitmap from options, just the size.
        options.inJustDecodeBounds = false
        var sampleSize = 1
        val width = options.outWidth.toFloat()
        val height = options.outHeight.toFloat()
        // Height the image would have at a width of 640
        val scaledHeight = 640f / width * height

        // The sample size is taken from a fixed width of 640, not from dstWidth/dstHeight
        if (width > height && width > 640f) {
            // For example, a 4000x3000 image gives 4000/640 = 6.25, truncated to 6. The decoder
            // rounds non-power-of-two sample sizes down, so 4 is used.
            sampleSize = (options.outWidth / 640f).toInt()
        } else if (width < height && height > scaledHeight) {
            // For a positive width this test holds only when width exceeds 640. For example,
            // 3000x4000 gives scaledHeight of about 853.3, and 4000/853.3 = 4.69, so the sample
            // size is 4 + 1 = 5. Square images keep 1.
            sampleSize = (options.outHeight / scaledHeight).toInt() + 1
        }
        if (sampleSize <= 0) {
            sampleSize = 1
        }
        options.inSampleSize = sampleSize

        // Decode bitmap with inSampleSize set
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        options.inPurgeable = true
        options.inInputShareable = true
        // The bounds pass consumed the first stream, so the URI is opened again for the real
        // decode.
        val tempReader = act.contentResolver.openInputStream(uri)
        return tempReader?.use { BitmapFactory.decodeStream(it, null, options) }
    }

    fun compressBitmap(bitmap: Bitmap, quality: Int): ByteArray {
        // 压缩为JPEG，值越小，压缩比越大
        val outputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
        return outputStream.toByteArray()
    }

    fun encodeToBase64(bytes: ByteArray): String {
        // DEFAULT breaks the output into lines and ends it with a newline.
        return Base64.encodeToString(bytes, Base64.DEFAULT)
    }
    /**
     * [根据图片路径转base64]
     * @param imgUrl [图片路径]
     *
     * @return [base64]
     */
    fun imageFileToBase64(imgUrl: String): String {
        val newOpts = BitmapFactory.Options()//开始读入图片，此时把options.inJustDecodeBounds设回true了
        newOpts.inJustDecodeBounds = true
        var bitmap: Bitmap? = null
        // Cleared right after being set, so the file is decoded once at full resolution with no
        // sampling.
        newOpts.inJustDecodeBounds = false

        newOpts.inPreferredConfig = Bitmap.Config.RGB_565
        newOpts.inDither = true

        bitmap = BitmapFactory.decodeFile(imgUrl, newOpts)
        if (bitmap != null) {
            // Images wider than 500 px are compressed at quality 50 and others at 100. For
            // example, a photo 1200 px wide uses 50.
            return encodeToBase64(
                compressBitmap(
                    bitmap,
                    if (bitmap.width > 500) 50 else 100
                )
            )
        } else {
            // Reached when decodeFile returns null, meaning the file is missing or cannot be
            // decoded.
            return ""
        }
    }


}
