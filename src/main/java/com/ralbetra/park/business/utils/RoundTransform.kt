/*
 * Rounds the corners of bitmaps that Glide loads, with a pixel radius fixed at construction. That
 * same radius goes into the disk cache key, equals and hashCode, so instances with equal radius
 * share cached results and different radii keep them apart.
 */
package com.ralbetra.park.business.utils

import android.content.res.Resources
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Glide transformation that rounds the image corners (radius in dp, 4dp by default).
 */
class RoundTransform @JvmOverloads constructor(radiusDp: Int = 4) : BitmapTransformation() {

    /**
     * Converts dp to px and truncates the result: 4dp at density 2.75 gives 11px.
     */
    private val radius: Int = (radiusDp * Resources.getSystem().displayMetrics.density).toInt()

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        return TransformationUtils.roundedCorners(pool, toTransform, radius)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update((ID + radius).toByteArray(CHARSET))
    }

    override fun equals(other: Any?): Boolean = other is RoundTransform && other.radius == radius

    override fun hashCode(): Int = ID.hashCode() + radius

    companion object {
        private const val ID = "com.ralbetra.park.business.utils.RoundTransform"
    }
}
