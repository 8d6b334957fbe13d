/*
 * Sets out the coupon-details contract. getDetails fetches a coupon by id, and the view receives
 * the result through setData or a failure through showErrorView.
 */
package com.ralbetra.park.business.ui.coupon

import com.ralbetra.park.business.data.bean.CouponDetailsBean
import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract

interface CouponDetailsContract {

    interface ICouponDetailsView : IBaseLoading {

        fun setData(data: CouponDetailsBean)

        fun showErrorView(msg: String?)

    }

    interface ICouponDetailsPresenter : IPresenterContract {

        fun getDetails(couponId: Int)

    }

}
