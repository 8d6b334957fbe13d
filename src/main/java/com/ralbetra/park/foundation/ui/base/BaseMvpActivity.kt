/*
 * Base MVP activity that sets the layout and then runs init, initView, registerEvent and initData
 * in that order during onCreate, before registering itself with ActivityCollector under its simple
 * class name. It owns a loading dialog that is created lazily and shared by showLoading and
 * hideLoading. Clicks from views listed in initOnClickListener reach onClickEvent after a short
 * debounce. onDestroy unregisters from ActivityCollector, clears the bus subscriptions, and
 * dismisses and drops the dialog.
 */
package com.ralbetra.park.foundation.ui.base

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View

import com.ralbetra.park.foundation.EventMap.BaseEvent
import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract
import com.ralbetra.park.foundation.mvp.view.MvpActivity
import com.ralbetra.park.foundation.util.ActivityCollector
import com.ralbetra.park.foundation.util.RxBusTools
import com.ralbetra.park.foundation.util.StatusBarUtil
import com.ralbetra.park.foundation.wedget.LoadingDialog

import io.reactivex.disposables.CompositeDisposable

abstract class BaseMvpActivity<P : IPresenterContract> : MvpActivity<P>(), View.OnClickListener, IBaseLoading {
    protected var TAG = javaClass.simpleName
    private var loading: LoadingDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // init runs after the layout is set and before initView, so subclasses can prepare state
        // that initView needs.
        init(savedInstanceState)
        initView()
        registerEvent()
        initData()
        // This is added after initData. onDestroy removes it with the same key, the runtime
        // class's simple name.
        ActivityCollector.addActivity(javaClass.simpleName, this)
    }

    open fun isHasBus(): Boolean {
        return false
    }

    /**
     * 发射去的事件
     *
     * @param event
     */
    open fun onEvent(event: BaseEvent) {}
    protected fun registerEvent() {
        // This is checked once per onCreate. Overriding isHasBus to return true is the only way
        // for onEvent to receive BaseEvent posts.
        if (isHasBus()) {
            val disposable1 = RxBusTools.subscribeOnMain(BaseEvent::class.java) { event -> onEvent(event) }
            disposables.add(disposable1)
        }
    }

    /**
     * 加载数据
     */
    open fun initData() {}

    /**
     * 初始化布局
     */
    open fun initView() {}

    /**
     * 获取布局
     *
     * @return
     */
    abstract fun getLayoutId(): Int

    /**
     * 初始化
     *
     * @param savedInstanceState
     */
    open fun init(savedInstanceState: Bundle?) {}

    /**
     * 动态设置状态栏颜色
     *
     * @param mColor
     */
    protected fun setStatusBarColor(mColor: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setColor(this, mColor, 0)
            StatusBarUtil.setLightMode(this)
        } else {
            StatusBarUtil.setColor(this, mColor, 80)
        }
    }

    /**
     * 改变miui风格
     */
    protected fun setMiuiStatusBar() {
        StatusBarUtil.setColor(this, -0x1, 0)
        StatusBarUtil.setLightMode(this)
    }

    override fun onDestroy() {
        ActivityCollector.removeActivity(this::class.java.getSimpleName(), this)
        super.onDestroy()
        disposables.clear()
        if (loading != null) {
            loading!!.dismiss()
        }
        loading = null
    }

    private var disposables: CompositeDisposable = CompositeDisposable()

    /**
     * 展示等待框
     */
    override fun showLoading() {
        // The dialog is created on first use and reused after that. The isShowing check keeps
        // repeated calls from showing it a second time.
        if (loading == null) {
            loading = LoadingDialog.createDialog(this)
        }
        if (loading != null && !loading!!.isShowing) {
            loading!!.show()
        }
    }

    /**
     * 取消等待框
     */
    override fun hideLoading() {
        if (loading != null) {
            loading!!.dismiss()
        }
    }

    /**
     * 等待想是否在运行
     *
     * @return
     */
    val isShowLoading: Boolean
        get() = if (loading == null) false else loading!!.isShowing

    /**
     * 初始化点击事件
     * @param ids
     */
    protected open fun initOnClickListener(vararg ids: Int) {
        // Ids with no matching view in the activity's layout are skipped without error.
        for (id in ids) {
            val view = findViewById<View?>(id)
            if (view != null) {
                view.setOnClickListener(this)
            }
        }
    }

    /**
     * 点击事件下的处理
     *
     * @param paramView
     */
    open fun onClickEvent(paramView: View?) {}
    private var mLastTime: Long = 0
    private var TIME_LONG = 100L
    override fun onClick(paramView: View?) {
        val time = System.currentTimeMillis()
        // Example with TIME_LONG at 100: a click at 1000 ms runs and one at 1050 ms is dropped. A
        // click at 1120 ms runs, because mLastTime is updated only for clicks that pass.
        if (time - mLastTime < TIME_LONG) {
            return
        }
        onClickEvent(paramView)
        mLastTime = time
    }

    open fun logout(context: Context, autoLogin: Boolean) {}
    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }
}
