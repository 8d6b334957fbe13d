/*
 * Declares the presenter and view contracts for video play, building on the shared presenter
 * contract and loading view types.
 */
package com.ralbetra.park.business.ui.video

import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract

interface VideoPlayContract {
    interface IVideoPlayPresenter : IPresenterContract
    interface IVideoPlayView : IBaseLoading
}
