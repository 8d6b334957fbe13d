/*
 * Pairs a user screen's view and presenter: the presenter loads user info and group chat and logs
 * out. The view receives each result, an error message, an empty group state, or the logout
 * outcome.
 */
package com.ralbetra.shop.ui.fragment

import com.ralbetra.park.business.data.bean.GroupInfo
import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract
import com.ralbetra.shop.data.bean.UserInfo

interface UserContract {

    interface IUserView : IBaseLoading {
        fun showUserInfo(userInfo : UserInfo)
        fun showGroupChat(userInfo : GroupInfo)
        fun showEmptyGroup()
        fun showError(msg : String?)

        fun onLogoutResult(isSuccess : Boolean)
    }

    interface IUserPresenter : IPresenterContract {
        fun loadUserInfo()
        fun loadGroupChat()

        fun logout2()
    }
}
