/*
 * Defines the contract between the profile editing screen and its presenter: the presenter's
 * upload and edit calls answer through the view's onImageUploaded and onEditResult callbacks.
 */
package com.ralbetra.shop.ui.user

import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract

interface UserInfoContract {
    interface IUserInfoView : IBaseLoading {
        fun showToast(msg: String?)

        //true 为修改成功
        fun onEditResult(success: Boolean, code: Int)

        //上传成功
        fun onImageUploaded(imgKey: String)
    }

    interface IUserInfoPresenter : IPresenterContract {
        //code  1修改头像，2修改名字
        fun editUserInfo2(id: Int, userImgKey: String?, userName: String?, code: Int)

        fun uploadImages(imgs: ArrayList<String>)
    }
}
