/*
 * Loads images into ImageView widgets through Glide, both for the image picker library's
 * ImageLoader callbacks and for app screens that need rounded, circular, fixed-size or cropped
 * display. Each public loader first returns when its Activity is null or finishing. It then builds
 * a RequestOptions from provideOptions with the caller's default resource, adds one shape or size
 * rule, and passes it to loadInto, which starts a Bitmap request bound to that Activity. Any
 * exception thrown while building or starting the request goes to MyLogger, and the view keeps
 * whatever it showed before.
 */
package com.ralbetra.park.publicview.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.ralbetra.park.foundation.BaseApp
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.publicview.R
import com.lzy.imagepicker.loader.ImageLoader

class GlideImageLoader: ImageLoader {
    /**
     * Glide.get on the application context clears the process-wide memory cache, and the disk
     * cache is left untouched.
     */
    override fun clearMemoryCache() {
        //清理内存中的图片缓存
        Glide.get(BaseApp.appContext).clearMemory()
    }

    /**
     * 需要裁切图片尺寸时加载图片方法
     */
    override fun displayImage(activity: Activity?, path: String?, imageView: ImageView, width: Int, height: Int) {
        // A null or finishing Activity returns before any request is made, so no load is bound to
        // a screen that is closing.
        if (activity == null || activity.isFinishing) {
            return
        }
        // The picker's width and height go to override, so the bitmap is decoded at that pixel
        // size, and centerCrop fills that box and cuts off whatever overflows.
        try {
            //只需要覆盖过程中指定图片尺寸，即可更改图片尺寸
            val options = provideOptions(R.mipmap.publicview_defult_app).centerCrop().override(width, height)
            this.loadInto(options, path, imageView, activity)
        } catch (e: Exception) {
            MyLogger.logException(e)
        }
    }

    /**
     * 不需要裁切图片尺寸时加载图片方法
     */
    override fun displayImagePreview(activity: Activity?, path: String?, imageView: ImageView, width: Int, height: Int) {
        if (activity == null || activity.isFinishing) {
            return
        }
        // There is no centerCrop here, unlike displayImage, so only the decode size is limited and
        // the image keeps its own framing.
        try {
            //只需要覆盖过程中指定图片尺寸，即可更改图片尺寸
            val options = provideOptions(R.mipmap.publicview_defult_app).override(width, height)
            this.loadInto(options, path, imageView, activity)
        } catch (e: Exception) {
            MyLogger.logException(e)
        }
    }

    /**
     * 加载带有圆角的图片
     * @param defultImage 本地默认图片的资源id
     */
    fun loadRounded(context: Context?, path: String?, imageView: ImageView, defultImage: Int) {
        // An empty path also returns early, which leaves the ImageView showing its earlier
        // content. The context is cast to Activity both for the finishing check and for loadInto.
        if (context == null || (context as Activity).isFinishing || TextUtils.isEmpty(path)) {
            return
        }
        try {
            // The corner radius is the pixel value that ScreenUtil.dp2px returns for 5.0f.
            // CenterCrop runs before RoundedCorners inside MultiTransformation, so the corners are
            // rounded on the already cropped bitmap; in the reverse order the crop would cut the
            // rounded edges away.
            val transformation = RoundedCorners(ScreenUtil.dp2px(context, 5.0f))
            //设置圆
            val options = provideOptions(defultImage).transform(MultiTransformation<Bitmap>(CenterCrop(), transformation))
            this.loadInto(options as RequestOptions, path, imageView, context as Activity)
        } catch (e: Exception) {
            MyLogger.logException(e)
        }

    }


    /**
     * 加载带有固定尺寸的图片
     *  @param defaultImage 本地默认图片的资源id
     */
    fun loadWithSize(context: Context?, path: String?, imageView: ImageView, defaultImage: Int, width:Int, height:Int) {
        // This method has no empty-path check, so an empty or null path still starts a Glide
        // request.
        if (context == null || (context as Activity).isFinishing) {
            return
        }
        try {
            // centerCrop combined with override gives a result of exactly width by height pixels,
            // with the excess cropped off rather than scaled by the view.
            val options = provideOptions(defaultImage).centerCrop().override(width, height)
            this.loadInto(options as RequestOptions, path, imageView, context as Activity)
        } catch (e: Exception) {
            MyLogger.logException(e)
        }

    }



    /**
     * 加载带有圆圈的图片
     * @param defultImage 本地默认图片的资源id
     */
    fun loadCircle(context: Context?, path: String?, imageView: ImageView, defultImage: Int) {
        if (context == null || (context as Activity).isFinishing) {
            return
        }
        // circleCrop both crops the image to a square and masks it to a circle, so no separate
        // centerCrop is added.
        try {
            //设置圆
            val options = provideOptions(defultImage).circleCrop()
            this.loadInto(options as RequestOptions, path, imageView, context as Activity)
        } catch (e: Exception) {
            MyLogger.logException(e)
        }

    }



    /**
     * 加载图片,居中裁切
     * @param defultImage 本地默认图片的资源id
     */
    fun loadCenterCrop(context: Context?, path: String?, imageView: ImageView, defultImage: Int) {
        if (context == null || (context as Activity).isFinishing || TextUtils.isEmpty(path)) {
            return
        }
        try {
            val options = provideOptions(defultImage).centerCrop()
            this.loadInto(options as RequestOptions, path, imageView, context as Activity)
        } catch (e: Exception) {
            MyLogger.logException(e)
        }

    }


    /**
     * 加载图片,居中显示完整图片
     * @param defultImage 本地默认图片的资源id
     */
    fun loadCenterInside(context: Context?, path: String?, imageView: ImageView, defultImage: Int) {
        if (context == null || (context as Activity).isFinishing || TextUtils.isEmpty(path)) {
            return
        }
        try {
            // centerInside shrinks the image only when it is larger than the target and keeps the
            // whole picture visible, whereas loadCenterCrop fills the view and cuts off the edges.
            val options = provideOptions(defultImage).centerInside()
            this.loadInto(options as RequestOptions, path, imageView, context as Activity)
        } catch (e: Exception) {
            MyLogger.logException(e)
        }

    }



    /**
     * 加载图片
     */
    private fun loadInto(options: RequestOptions, path: String?, imageView: ImageView, activity: Activity?) {
        // Glide.with(activity) ties the request to that Activity's lifecycle. asBitmap decodes a
        // single bitmap, so an animated source shows as a still frame.
        Glide.with(activity!!).asBitmap().load(path).apply(options).into(imageView)
    }


    /**
     * 配置Glide
     */
    private fun provideOptions(resId: Int): RequestOptions {
        // One resource serves as the placeholder while loading and as the error image on failure.
        // dontAnimate removes the fade-in, and DiskCacheStrategy.ALL keeps both the original data
        // and the transformed result on disk, so later loads can reuse either one.
        var options = RequestOptions()
                .placeholder(resId)
                .error(resId)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
        return options
    }
}
