/*
 * Base MVP fragment that inflates the subclass layout, passes the root view to initView and loads
 * data lazily. initData runs once, only after onActivityCreated has marked the view ready and
 * setUserVisibleHint has reported the fragment visible, whichever comes last. Bus subscriptions
 * made in onActivityCreated are held in disposables and cleared in both onDestroyView and
 * onDestroy. It also offers a loading dialog built on the host activity, an optional PageLayout
 * wrapper for empty and error pages, and click routing from listed view ids to onClickEvent.
 */
package com.ralbetra.park.foundation.ui.base

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ralbetra.park.foundation.EventMap.BaseEvent
import com.ralbetra.park.foundation.R
import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract
import com.ralbetra.park.foundation.mvp.view.MvpFragment
import com.ralbetra.park.foundation.util.AppUtils
import com.ralbetra.park.foundation.util.RxBusTools
import com.ralbetra.park.foundation.wedget.LoadingDialog
import com.ralbetra.park.foundation.wedget.view.PageLayout

import io.reactivex.disposables.CompositeDisposable

/**
 * @Description 基类 Fragment
 */
abstract class BaseMvpFragment<T : IPresenterContract> : MvpFragment<T>(), View.OnClickListener, IBaseLoading {
    protected var TAG: String? = null
    private var loading: LoadingDialog? = null
    var hostActivity: Activity? = null
        protected set
    private var isInitView = false
    private var isShowVisible = false//是否可见
    private var isFirstLoad = true
    private var disposables = CompositeDisposable()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init runs before TAG and hostActivity are assigned, so overrides of init see both still
        // null.
        init(savedInstanceState)
        TAG = javaClass.simpleName
        // The cast throws if the context is non-null and not an Activity; a null context gives a
        // null hostActivity.
        hostActivity = context as Activity?

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(getLayoutId(), container, false)
        initView(view)
        return view
    }

    protected lateinit var mPageLayout: PageLayout
    protected fun initPageLayout(targetView: Any) {
        // Both context!! calls throw if the fragment is not attached, and the !! on getAppName
        // throws if it returns null. Call this only while attached, for example from initView.
        mPageLayout = PageLayout.Builder(context!!)
                .initPage(targetView)
                .setEmptyText(resources.getString(R.string.foundation_pagelayout_empty))
                .setErrorText(resources.getString(R.string.foundation_pagelayout_error))
                .setAppName(AppUtils.getAppName(context!!)!!).create()
    }

    abstract fun getLayoutId(): Int
    open fun init(savedInstanceState: Bundle?) {}
    open fun initView(view: View) {}
    open fun initData() {}
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        registerEvent()
        // isInitView is set here rather than in onCreateView, so initData never runs before the
        // host activity has been created.
        isInitView = true
        lazyLoadData()
    }

    /**
     * 设置是否可见
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            isShowVisible = true
            lazyLoadData()
        } else {
            isShowVisible = false
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * 完全可见时并没有生命周期方法回调，所以设置
     *
     * @Description 只加载一次
     */
    protected fun lazyLoadData() {
        // Example: a true hint arrives first and the call returns. onActivityCreated then finds
        // both flags set and calls initData. Later hints do nothing because isFirstLoad is false.
        if (isFirstLoad && isShowVisible && isInitView) {
            initData()
            isFirstLoad = false
        }
    }

    protected fun registerEvent() {
        if (this.isHasBus()) {
            val disposable1 = RxBusTools.subscribeOnMain(BaseEvent::class.java) { event -> this.onEvent(event) }
            disposables.add(disposable1)
        }
    }

    open fun isHasBus(): Boolean {
        return false
    }

    open fun onEvent(event: BaseEvent) {}
    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        // hideLoading only dismisses the dialog and leaves the loading reference in place.
        hideLoading()
        disposables.clear()
    }

    /**
     * 展示等待框
     */
    override fun showLoading() {
        if (loading == null) {
            // When the fragment is detached, activity is null and no dialog is created, so this
            // call shows nothing.
            val activity = activity
            loading = if (activity != null) {
                LoadingDialog.createDialog(activity)
            } else {
                null
            }
        }
        if (loading != null) {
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

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * 初始化点击事件
     * @param rootView
     * @param ids
     */
    protected open fun initOnClickListener(rootView: View, vararg ids: Int) {
        for (id in ids) {
            val view = rootView.findViewById<View?>(id)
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
    private var TIME_LONG: Long = 0
    override fun onClick(paramView: View?) {
        val time = System.currentTimeMillis()
        // Example with TIME_LONG at 0: a click 30 ms after the last handled one gives a gap of 30,
        // which is not below 0, so it runs.
        if (time - mLastTime < TIME_LONG) {
            return
        }
        onClickEvent(paramView)
        mLastTime = time

    }
}
