/*
 * Base fragment that inflates the subclass layout and hands the root view to initView. It holds
 * back initData until the view exists and the fragment has been marked visible, and then runs it
 * at most once per instance. lazyLoadData is called from both setUserVisibleHint and
 * onActivityCreated, so whichever of the two comes last triggers the load. Bus subscriptions, made
 * only when isHasBus returns true, are gathered in disposables and cleared in onDestroy.
 */
package com.ralbetra.park.foundation.ui.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.ralbetra.park.foundation.EventMap.BaseEvent
import com.ralbetra.park.foundation.util.RxBusTools

import io.reactivex.disposables.CompositeDisposable

abstract class BaseFragment : Fragment() {
    protected abstract fun getLayoutId(): Int
    protected abstract fun initView(view: View)
    protected abstract fun initData()
    /**
     * Set in onAttach(Context) to the runtime class's simple name, so it names the concrete
     * subclass.
     */
    protected var tagName: String? = null
    protected var hostActivity: Activity? = null

    private var isVisible: Boolean = false//是否可见
    private var isViewCreated: Boolean = false
    private var isFirstLoad = true
    var disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        tagName = this::class.java.getSimpleName()
        // The cast throws if the fragment is attached to a context that is not an Activity.
        hostActivity = context as Activity
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        hostActivity = activity
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(getLayoutId(), container, false)
        initView(view)
        // This is set only after initView returns, so lazyLoadData cannot call initData before the
        // views are bound.
        isViewCreated = true
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        registerEvent()
        lazyLoadData()
    }

    open fun isHasBus(): Boolean {
        return false
    }

    protected fun registerEvent() {
        if (this.isHasBus()) {
            val disposable1 = RxBusTools.subscribeOnMain(BaseEvent::class.java) { event -> this.onEvent(event) }
            disposables.add(disposable1)
        }
    }

    open fun onEvent(event: BaseEvent) {

    }

    /**
     *
     * 设置是否可见
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            isVisible = true
            lazyLoadData()
        } else {
            isVisible = false
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * 完全可见时加载数据，只加载一次
     */
    protected fun lazyLoadData() {
        // Example: a true hint arrives before the view exists, so nothing loads. onCreateView then
        // sets isViewCreated, and onActivityCreated finds all three flags set and calls initData.
        // Later hints do nothing because isFirstLoad is false.
        if (isFirstLoad && isVisible && isViewCreated) {
            initData()
            isFirstLoad = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }
}
