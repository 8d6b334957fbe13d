/*
 * Pairs the user screen's view and presenter: the presenter loads user info and the shop list and
 * logs out, and the view receives results, errors and IBaseLoading state.
 */
package com.ralbetra.park.business.ui.fragment

import com.ralbetra.park.business.data.bean.UserInfo
import com.ralbetra.park.business.data.bean.VRShopItem
import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract

interface UserContract {

    interface IUserView : IBaseLoading {
        fun showErrorView(msg: String?)
        fun setShopData(dataList: MutableList<VRShopItem>)
        /**
         * isS is the Boolean returned by the logout request.
         */
        fun showLogoutSuccessView(isS: Boolean)

        fun setUserInfo(data: UserInfo)
    }

    interface IUserPresenter : IPresenterContract {
        fun getShopList()
        fun logout()
        fun getUserInfo()
    }
}
