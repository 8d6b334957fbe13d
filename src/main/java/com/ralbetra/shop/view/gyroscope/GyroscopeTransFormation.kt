package com.ralbetra.shop.view.gyroscope

import android.graphics.Bitmap
import com.squareup.picasso.Transformation

/**
 * Scales a loaded picture so it covers width x height, keeping its aspect ratio, so a gyroscope
 * image view has picture left over to pan across. A picture that already has that size passes
 * through unchanged.
 */
class GyroscopeTransFormation(private val width: Int, private val height: Int) : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        if (width <= 0 || height <= 0 || source.width <= 0 || source.height <= 0) return source
        val scale = Math.max(width.toFloat() / source.width, height.toFloat() / source.height)
        val targetW = Math.max(1, Math.round(source.width * scale))
        val targetH = Math.max(1, Math.round(source.height * scale))
        if (targetW == source.width && targetH == source.height) return source
        val result = Bitmap.createScaledBitmap(source, targetW, targetH, true)
        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (result != source) source.recycle()
        return result
    }

    override fun key(): String = "GyroscopeTransFormation(${width}x$height)"
}
