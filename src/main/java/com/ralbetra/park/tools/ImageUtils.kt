/*
 * Converts bitmaps into JPEG or PNG bytes and Base64 text. encodeFileToBase64 decodes a file path,
 * picks a JPEG quality from the width, and passes the result of compressToJpeg into encodeBase64.
 * compressToSize searches JPEG qualities to fit a byte limit. compressToPng and compressToSize
 * recycle the source bitmap when asked, so the caller must not reuse it after passing true.
 */
package com.ralbetra.park.tools

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.content.Context
import android.util.Base64
import java.io.ByteArrayOutputStream

object ImageUtils{
    /*
    * 获取图片文件的base64编码
    * 宽度大于500时以50的质量压缩，否则以100的质量压缩
    * */
    fun encodeFileToBase64(imgUrl: String): String{
        // decodeFile yields null for a missing or undecodable file, and the Elvis below then
        // returns an empty string.
        val bmp : Bitmap? = BitmapFactory.decodeFile(imgUrl,BitmapFactory.Options())
        return bmp?.let{
            //使用根据宽度判断直接使用压缩比50
            val quality = if(bmp.width>500)50 else 100
            // Example: an 800-pixel-wide image is encoded at quality 50, and a 400-pixel-wide one
            // at 100.
            encodeBase64(compressToJpeg(bmp,quality))
        }?:""
    }

    //按指定质量压缩为JPEG字节数组
    fun compressToJpeg(src: Bitmap,quality: Int): ByteArray{
        val baos = ByteArrayOutputStream()
        src.compress(Bitmap.CompressFormat.JPEG, quality, baos)
        return baos.toByteArray()
    }

    // 返回encode字符串
    fun encodeBase64(src: ByteArray): String{
        return Base64.encodeToString(src, Base64.DEFAULT)
    }

    //压缩图片 生成字节数组
    fun compressToPng(bmp : Bitmap, isRecycled:Boolean): ByteArray {
        var baos : ByteArrayOutputStream? = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos)
        if (isRecycled) {
            // Recycling comes after compress has written every PNG byte into the stream, so the
            // returned array does not depend on bmp.
            bmp.recycle()
        }
        val result : ByteArray = baos!!.toByteArray()
        try {
            baos.close()
        } catch (e : Exception) {
            e.printStackTrace()
        }


        return result
    }

    //加载资源图片 获取Bitmap
    fun loadBitmapResource(context : Context, resId : Int) : Bitmap {
        val bitmap = BitmapFactory.decodeResource(context.resources, resId)

        return bitmap
    }

    // 获取字节数组（限制大小）
    fun compressToSize(src : Bitmap, size: Long, isRecycled:Boolean) : ByteArray{
        //压缩至限制大小
        val baos = ByteArrayOutputStream()
        var options = 100
        src.compress(Bitmap.CompressFormat.JPEG, options , baos)
        while (true) {
            //循环判断压缩图片之后的大小，是否大于最大值
            if (baos.size() <= size) {//如果图片压缩后大小超过最大值，则继续压缩
                break
            } else {
                //重置分析器
                baos.reset()
                //以最低质量压缩后仍不小于最大值时，直接使用该结果
                src.compress(Bitmap.CompressFormat.JPEG, 0, baos)
                if (baos.size() >= size) {
                    break
                }

                //否则使用二分法，找到一个最接近最大值maxSize的一个压缩值
                var min = 0
                var max = options

                out@ while (min < max) {//如果最大值 大于最小值 则没找到，继续找
                    // Example with a 20000-byte limit: quality 50 gives 30000 bytes, so max
                    // becomes 49; quality 24 gives 15000 bytes, so min becomes 25; halving
                    // continues until min reaches max.
                    options = (min + max) / 2

                    baos.reset()
                    src.compress(Bitmap.CompressFormat.JPEG, options, baos)
                    when {
                        baos.size().toLong() == size -> break@out
                        baos.size() > size -> max = options - 1
                        else -> min = options + 1
                    }//如果压缩后的大小等于最大值，直接退出
                    //如果压缩后的大小大于最大值，更换最大值再次折半
                    //如果压缩后的大小小于最大值，更换最小值再次折半
                }

                //最后一次折半的结果超过最大值时，改用最后一次未超过最大值的压缩值重新压缩
                if (max == options - 1) {
                    // Re-encodes at one below the final lower bound, or at 0 when min is 0, so the
                    // stream no longer holds the output of the last oversized probe.
                    options = if (min > 0) min - 1 else 0
                    baos.reset()
                    src.compress(Bitmap.CompressFormat.JPEG, options, baos)
                }

                break
            }
        }
        // Checking isRecycled skips a bitmap the caller already released; baos keeps its bytes
        // either way.
        if (isRecycled && !src.isRecycled) {
            src.recycle()
        }
        val byteArray = baos.toByteArray()

        return byteArray
    }
}
