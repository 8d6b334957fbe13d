/*
 * Binds the video play view to RxLifePresenter and adds no members of its own.
 */
package com.ralbetra.park.business.ui.video

import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter

class VideoPlayPresenter : RxLifePresenter<VideoPlayContract.IVideoPlayView>(), VideoPlayContract.IVideoPlayPresenter {
}
