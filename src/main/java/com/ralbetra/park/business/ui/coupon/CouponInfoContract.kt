/*
 * Defines the two sides of the coupon detail screen: the view receives the details bean or an
 * error message, and the presenter fetches the details by coupon id.
 */
package com.ralbetra.park.business.ui.coupon

import com.ralbetra.park.business.data.bean.CouponDetailsBean
import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract

interface CouponInfoContract {
    interface ICouponInfoView : IBaseLoading {
        fun setData(data: CouponDetailsBean)
        fun showErrorView(msg:String?)
    }

    interface ICouponInfoPresenter : IPresenterContract {
        fun getDetails(couponId:Int)
    }
}
