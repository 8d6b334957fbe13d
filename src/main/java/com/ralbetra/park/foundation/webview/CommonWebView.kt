/*
 * Configures a WebView subclass once, at construction, for JavaScript, DOM storage, app cache,
 * wide viewport and mixed content. Network images stay blocked. destroy clears state and detaches
 * the view before the platform teardown. setConfigCallback is called from both setup and release,
 * and acts only on SDK 15 and below.
 */
package com.ralbetra.park.foundation.webview

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView

import com.ralbetra.park.foundation.util.MyLogger

open class CommonWebView : WebView {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.webViewStyle)
    /**
     * Both shorter constructors chain here, so initSettings runs once for every instance,
     * whichever constructor is used.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initSettings()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initSettings() {
        val webSettings = settings
        isHorizontalScrollBarEnabled = false
        isVerticalScrollBarEnabled = false
        // This replaces the whole default user agent with a fixed value; pages see no browser or
        // device details.
        webSettings.userAgentString = "from-android"
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        webSettings.domStorageEnabled = true
        webSettings.setAppCachePath(context!!.cacheDir.absolutePath)
        webSettings.allowFileAccess = true
        webSettings.setAppCacheEnabled(true)
        // Network images are not fetched while this flag stays set, so a caller must clear it for
        // pictures to appear.
        webSettings.blockNetworkImage = true//禁止图片
        if (Build.VERSION.SDK_INT >= 21) {
            val webSettings2 = settings
            webSettings2.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        // On SDK 16 and up this call returns at once and changes nothing.
        setConfigCallback(context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
    }

    override fun destroy() {
        // The cleanup steps share one try, so the first failing step skips the rest and is logged.
        // super.destroy still runs afterwards.
        try {
            val settings = settings
            settings.javaScriptEnabled = false
            clearFormData()
            clearHistory()
            clearCache(true)
            // This blanks the current page before memory is freed and the view is detached.
            loadUrl("about:blank")
            freeMemory()
            // 此处为移除webView 和 ConfigCallback 绑定
            releaseView()
        } catch (e: Exception) {
            MyLogger.logException(e)
        }

        super.destroy()
    }


    private fun releaseView() {
        stopLoading()
        removeAllViews()
        // The view is detached and the callback reference cleared only when there is a parent;
        // with no parent, setConfigCallback(null) is not called.
        parent?.let {
            (it as ViewGroup).removeView(this)
            setConfigCallback(null)
        }
    }


    /***
     * 通过反射替换 sConfigCallback 中持有的 WindowManager，仅在 SDK 15 及以下生效
     * @param wm 新的 WindowManager，为null时移除引用
     */
    fun setConfigCallback(wm: WindowManager?) {
        try {
            if (Build.VERSION.SDK_INT > 15)
                return


            // The walk goes from WebView's mWebViewCore to mBrowserFrame on that field's type,
            // then to sConfigCallback on that type. A missing field throws, and the catch below
            // handles it.
            val field = WebView::class.java.getDeclaredField("mWebViewCore")
            var field2 = field?.type?.getDeclaredField("mBrowserFrame")
            field2 = field2?.type?.getDeclaredField("sConfigCallback")
            field2?.isAccessible = true
            // sConfigCallback is read as a static field, so no instance is passed. When it holds
            // null, the method stops here.
            val configCallback = field2?.get(null) ?: return //获取上次WindowManagerImpl实例
            val mWindowManager = field2!!.type.getDeclaredField("mWindowManager")
            mWindowManager.isAccessible = true
            mWindowManager.set(configCallback, wm)//覆盖对应的实例，如果为 null 时，移除引用
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
