/*
 * Declares the coupon edit contract. The presenter loads details by coupon id and saves. The view
 * supplies the save request body and shows loading, data, errors and save success.
 */
package com.ralbetra.park.business.ui.coupon

import com.ralbetra.park.business.data.bean.CouponDetailsBean
import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract
import com.google.gson.JsonObject

interface CouponEditContract {

    interface ICouponEditPresenter : IPresenterContract {
        fun getDetails(couponId: Int)
        fun couponSave()
    }

    interface ICouponEditView : IBaseLoading {
        fun getParameter(): JsonObject
        fun setData(data: CouponDetailsBean)
        fun showErrorView(msg: String?)
        fun showSaveSuccessView()
    }
}
