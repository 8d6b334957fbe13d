/*
 * Pairs the live screen's view, which extends the base loading contract, with its presenter
 * contract.
 */
package com.ralbetra.park.business.ui.live

import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract

interface LiveContract {
    interface ILiveView : IBaseLoading

    interface ILivePresenter : IPresenterContract
}
