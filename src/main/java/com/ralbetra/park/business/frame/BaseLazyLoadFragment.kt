/*
 * Delays loadData until the fragment both has its view built and is visible; whichever of initView
 * or setUserVisibleHint comes last triggers the load.
 */
package com.ralbetra.park.business.frame

import android.view.View
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract
import com.ralbetra.park.foundation.ui.base.BaseMvpFragment

abstract class BaseLazyLoadFragment<T : IPresenterContract> : BaseMvpFragment<T>() {

    private var isViewCreated = false//界面是否已创建完成
    private var isUIVisible = false//是否可见状态
    open override fun initView(view: View) {
        super.initView(view)
        isViewCreated = true
        lazyLoad()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isUIVisible = isVisibleToUser
        if (isUIVisible) {  //这里判断只有当Fragment可见时才会执行根据需要加载数据
            lazyLoad()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isViewCreated = false
        isUIVisible = false
    }

    private fun lazyLoad() {
        //双重判断是防止多次调用loadData()
        if (isViewCreated && isUIVisible) {
            loadData()
            // Clearing both flags makes loadData run once per view; visibility changes alone
            // cannot reload until initView runs again.
            isViewCreated = false
            isUIVisible = false
        }
    }

    /**
     * 需要在你的代码中加载数据代码
     */
    abstract fun loadData()
}
