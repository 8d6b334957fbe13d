/*
 * Pairs the presenter and view for the guided-viewing screen. The view asks for paged items and
 * guide counts, and the presenter sends back rows, load-more state, status screens and the switch
 * state.
 */
package com.ralbetra.park.business.ui.fragment

import com.ralbetra.park.business.data.bean.GuideNumBean
import com.ralbetra.park.business.data.bean.TakeLookItem
import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract
import com.google.gson.JsonObject

interface TakeLookContract {

    interface ITakeLookPresenter : IPresenterContract {
        /**
         * TakeLookFragment passes true on the first load and on retry, and false on
         * pull-to-refresh and load more.
         */
        fun getDataList(isFirst: Boolean, pageIndex: Int)
        fun getGuideInfo()
        fun setGuideEnable(isEnable: Boolean)
    }

    interface ITakeLookView : IBaseLoading {
        fun setCanLoadMore(canLoad: Boolean)
        fun refreshAndLoadComplete()
        fun setData(dataList : List<TakeLookItem>)
        fun showEmptyView()
        fun showErrorView()
        fun showNoNetView()
        fun hideEmptyView()
        fun getParameter(): JsonObject
        fun setGuideInfo(data: GuideNumBean)
        fun setSWView(isSW : Boolean)
        fun showErrorView(msg: String?)
    }
}
