/*
 * Links the feedback screen to its presenter: upImg reports each key back through onImageUploaded,
 * and feedback answers through showSubmitResult.
 */
package com.ralbetra.shop.ui.home

import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract

class FeedbackContract {
    interface IFeedbackView : IBaseLoading {
        fun showToast(message: String?)
        fun showSubmitResult(isSuccess: Boolean)
        fun onImageUploaded(imgKey: String)
    }

    interface IFeedbackPresenter : IPresenterContract {
        fun upImg(path: ArrayList<String>)
        fun feedback(imgKeys: List<String>?, remark: String)
    }
}
