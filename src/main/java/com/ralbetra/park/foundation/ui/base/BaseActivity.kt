package com.ralbetra.park.foundation.ui.base

import android.app.Activity
import android.os.Build
import android.os.Bundle

import com.ralbetra.park.foundation.EventMap.BaseEvent
import com.ralbetra.park.foundation.base.BaseSwipeBackActivity
import com.ralbetra.park.foundation.util.RxBusTools
import com.ralbetra.park.foundation.util.StatusBarUtil
import com.ralbetra.park.foundation.wedget.LoadingDialog

import io.reactivex.disposables.CompositeDisposable

/**
 * Subclasses supply the layout, initView and initData; onCreate calls them in a fixed order.
 */
abstract class BaseActivity : BaseSwipeBackActivity() {
    protected var activity: Activity? = null
    protected abstract fun getLayoutId(): Int
    protected var loadingDialog: LoadingDialog? = null
    protected abstract fun initView(savedInstanceState: Bundle?)
    /**
     * 加载数据
     */
    protected abstract fun initData()
    protected var disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before initView, so views can be looked up inside initView.
        setContentView(getLayoutId()) //获取布局
        // The dialog and activity are assigned before initView, so subclasses can use both there.
        loadingDialog = LoadingDialog.createDialog(this)
        activity = this
        initView(savedInstanceState)//初始化布局
        registerEvent()//注册事件
        initData()//加载数据
    }

    /**
     * 改变miui风格
     */
    protected fun setMiuiStatusBar() {
        StatusBarUtil.setColor(this, -0x1, 0)
        StatusBarUtil.setLightMode(this)
    }

    open fun onEvent(event: BaseEvent) {
    }

    open fun isHasBus(): Boolean {
        return false
    }

    protected fun registerEvent() {
        if (this.isHasBus()) {
            // Subscribes only when isHasBus() returns true; this is checked once, during onCreate
            // after initView.
            val disposable1 = RxBusTools.subscribeOnMain(BaseEvent::class.java) { event -> onEvent(event) }
            disposables.add(disposable1)
        }
    }

    /**
     * 动态设置状态栏颜色
     *
     * @param statusColor
     */
    protected fun setStatusBarColor(statusColor: Int) {
        // Light mode is applied only on API 23 and up; older versions pass 80 instead of 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setColor(this, statusColor, 0)
            StatusBarUtil.setLightMode(this)
        } else {
            StatusBarUtil.setColor(this, statusColor, 80)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }
}
