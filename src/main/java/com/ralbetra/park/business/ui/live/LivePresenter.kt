/*
 * Presenter for the live view; all behaviour comes from RxLifePresenter.
 */
package com.ralbetra.park.business.ui.live

import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter

class LivePresenter : RxLifePresenter<LiveContract.ILiveView>(), LiveContract.ILivePresenter {

}
