/*
 * Stand-in for lzy ImagePicker's ImageLoader interface (not served).
 */
package com.lzy.imagepicker.loader

import android.app.Activity
import android.widget.ImageView
import java.io.Serializable

interface ImageLoader : Serializable {
    fun displayImage(activity: Activity?, path: String?, imageView: ImageView, width: Int, height: Int)

    fun displayImagePreview(activity: Activity?, path: String?, imageView: ImageView, width: Int, height: Int)

    fun clearMemoryCache()
}
