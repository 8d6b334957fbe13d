/*
 * Adds a thin horizontal progress bar to the web view. A chrome client updates the bar and hides
 * it at 100%. Scroll callbacks move it so it stays at the visible top. The same client refuses
 * permission requests and suppresses JavaScript alerts. A custom WebViewClient keeps http(s) links
 * in this view and hands other schemes to the system.
 */
package com.ralbetra.park.foundation.webview

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AbsoluteLayout
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.annotation.RequiresApi

import com.ralbetra.park.foundation.R
import com.ralbetra.park.foundation.util.MyLogger

/**
 * 在webView上显示进度条.webView默认不显示滚动条
 */

class ProgressWebView : CommonWebView {

    /**
     * This is assigned in the secondary constructor, after the super constructor has run
     * initSettings.
     */
    lateinit var mProgressBar: ProgressBar

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.webViewStyle)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mProgressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The bar is 8 pixels high. addView converts these params into the WebView's
        // AbsoluteLayout.LayoutParams, and onScrollChanged relies on that type in its cast.
        mProgressBar.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 8)
        val drawable = context.resources.getDrawable(R.drawable.foundation_web_progress_bar_states);
        mProgressBar.progressDrawable = drawable;
        addView(mProgressBar);
        // The bar is passed into the client, which then drives its visibility and progress alone.
        setWebChromeClient(MyWebChromeClient(mProgressBar))
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                MyLogger.logError(url)
                // Only http: and https: URLs load in this view. Any other scheme, for example a
                // tel: link, is sent as an ACTION_VIEW intent. When no activity accepts it, the
                // exception is swallowed. Every path returns true, so the WebView never loads the
                // URL by itself.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url)
                } else {
                    try {
                        val mIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        context.startActivity(mIntent)
                    } catch (e: Exception) {
                        return true;
                    }

                }
                return true
            }
        }
        // Rendering is forced onto a software layer for this view.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        invalidate()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        // Setting x and y to the current scroll offset keeps the bar on the visible top edge. For
        // example, after scrolling to t = 500, the bar is placed at y = 500.
        val lp: AbsoluteLayout.LayoutParams = mProgressBar.layoutParams as AbsoluteLayout.LayoutParams

        lp.x = l
        lp.y = t
        mProgressBar.layoutParams = lp
        super.onScrollChanged(l, t, oldl, oldt)
    }

    class MyWebChromeClient(wcProgressBar: ProgressBar) : WebChromeClient() {
        val progressBar: ProgressBar = wcProgressBar;

        //加载进度发生改变
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            // Any value below 100 shows the bar again if hidden and sets the progress. For
            // example, 40 shows a 40% bar, and 100 hides it.
            if (newProgress == 100) {
                progressBar.visibility = View.GONE;
            } else {
                if (progressBar.visibility == View.GONE) {
                    progressBar.visibility = View.VISIBLE
                }
                progressBar.progress = newProgress;
            }
            super.onProgressChanged(view, newProgress)
        }

        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onPermissionRequest(request: PermissionRequest?) {
            // Every web permission request is denied; the null check covers a missing request.
            request?.deny();
        }

        //        重写alert,即覆盖掉默认的
        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            // The alert is cancelled, and returning true marks it as handled, so no dialog is
            // shown.
            result?.cancel()
            return true
        }

        //        js 输出的信息
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            // Console text is printed to standard output without a newline, and the default
            // handling then runs.
            System.out.print("WebActivity:onConsoleMessage   " + consoleMessage?.message())
            return super.onConsoleMessage(consoleMessage)
        }
    }
}
