/*
 * Stand-in for lzy ImagePicker's ImageLoader interface (not served), with the member names its implementers use.
 */
package com.lzy.imagepicker.loader

import android.app.Activity
import android.widget.ImageView
import java.io.Serializable

interface ImageLoader : Serializable {
    /** displayImage */
    fun a(activity: Activity?, path: String?, imageView: ImageView, width: Int, height: Int)

    /** displayImagePreview */
    fun b(activity: Activity?, path: String?, imageView: ImageView, width: Int, height: Int)

    /** clearMemoryCache */
    fun a()
}
