/*
 * Turns bitmaps and image files into JPEG or PNG bytes and Base64 text. encodeFileToBase64 chains
 * file decoding, compressToJpeg and encodeBase64, and compressToSize searches JPEG quality for a
 * byte limit. The other methods wrap single BitmapFactory or Bitmap.compress calls.
 */
package com.ralbetra.shop.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import java.io.ByteArrayOutputStream

object ImageUtils {

    fun encodeFileToBase64(imgUrl: String): String {
        var bitmap = BitmapFactory.decodeFile(imgUrl, BitmapFactory.Options())
        if (bitmap != null) {
            // Only width is checked: an 800-pixel-wide image is encoded at quality 50 and a
            // 500-pixel one at 100, while a file that cannot be decoded gives "".
            val scale = if (bitmap.width > 500) 50 else 100
            // 质量压缩
            val baos = compressToJpeg(bitmap, scale)
            return encodeBase64(baos)
        }
        return ""
    }

    /**
     * 通过二分调整质量将图片压缩到指定大小，可以直接用于上传图片
     * @param src       原始位图
     * @param maxSize   指定Length 大小
     * @param recycle   执行此方法后源位图是否被回收
     * @return          压缩后的字节数组
     */
    fun compressToSize(src: Bitmap, maxSize: Long, recycle: Boolean): ByteArray {
        val result: ByteArray
        var high = 100
        var low = 0
        val baos = ByteArrayOutputStream()
        src.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        result = if (baos.size() <= maxSize) {
            baos.toByteArray()
        } else {
            baos.reset()
            src.compress(Bitmap.CompressFormat.JPEG, 0, baos)
            // If even quality 0 is at or above maxSize, that quality-0 output is returned as the
            // smallest result available.
            if (baos.size() < maxSize) {
                var mid = 0
                var i = low
                // i only mirrors low, so the loop runs while low < high. Starting from 0..100, the
                // steps 50 too big, 24 fits, 37 too big, 30 fits, 33 too big and 31 fits end at
                // low = high = 32 with quality 31 in the buffer.
                while (i < high) {
                    mid = (low + high) / 2
                    baos.reset()
                    src.compress(Bitmap.CompressFormat.JPEG, mid, baos)
                    val size = baos.size().toLong()
                    // mid never exceeds high, so after this break the check below is false and the
                    // exact-size output is kept.
                    if (size == maxSize) {
                        break
                    }
                    if (size > maxSize) {
                        high = mid - 1
                    } else {
                        low = mid + 1
                    }
                    i = low
                }
                // When the last attempt was too large, the buffer holds oversized bytes, so it
                // re-encodes at the last quality that fitted. Otherwise the buffer already holds the last output
                // that fitted.
                if (high == mid - 1) {
                    baos.reset()
                    src.compress(Bitmap.CompressFormat.JPEG, maxOf(low - 1, 0), baos)
                }
                baos.toByteArray()
            } else {
                baos.toByteArray()
            }
        }
        // Recycling waits until all encoding is done, because compress still needs the bitmap.
        if (recycle && !src.isRecycled) {
            src.recycle()
        }
        return result
    }

    /**
     * 使用质量压缩将图片转换成 jpeg 格式流，可以直接用于上传图片
     *
     * @param bitmap  原始位图
     * @param quality 质量 (0-100)
     * @return jpeg 格式 byte 数组
     */
    fun compressToJpeg(bitmap: Bitmap, quality: Int): ByteArray {
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
        return baos.toByteArray()
    }

    /**
     * 将图片转换成 png 格式流
     *
     * @param recycle 转换后是否回收原始位图
     */
    fun compressToPng(bmp: Bitmap, recycle: Boolean): ByteArray {
        val baos = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos)
        if (recycle) {
            bmp.recycle()
        }
        val byteArray = baos.toByteArray()
        try {
            baos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return byteArray
    }

    fun decodeResource(context: Context, imgResId: Int): Bitmap {
        return BitmapFactory.decodeResource(context.resources, imgResId)
    }

    fun encodeBase64(bytes: ByteArray): String {
        // Base64.DEFAULT wraps its output, so the returned text contains line breaks.
        return Base64.encodeToString(bytes, Base64.DEFAULT)
    }
}
