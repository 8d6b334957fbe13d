/*
 * Declares the scan screen's contract: the view shows write-off success or error and loading
 * through IBaseLoading, and the presenter writes off a scanned coupon code.
 */
package com.ralbetra.park.business.ui.coupon

import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract

interface CouponScanContract {

    interface ICouponScanView : IBaseLoading {
        fun showScanSuccess()
        fun showErrorView(msg: String?)
    }

    interface ICouponScanPresenter : IPresenterContract {
        fun couponWriteOff(couponCode: String)
    }
}
