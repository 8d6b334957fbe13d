/*
 * Renders the user's profile page and routes its actions: clicks are registered in initView and
 * handled in onClickEvent, data requests go to UserPresenter, and results come back through the
 * UserContract.IUserView callbacks (showUserInfo, showGroupChat, onLogoutResult, showError). Login
 * state is read from BaseManager.hasToken. Actions that need login open their target screen only
 * when a token exists, and otherwise start LoginActivity for result with REQUEST_CODE_LOGIN, so a
 * RESULT_OK reply reloads the profile. Page tracking relies on two flags, visibleToUser from
 * setUserVisibleHint and viewInitialized from initView, and refreshCacheInfo does its work only
 * when both are true. Stay time is measured from resumeTimeMillis to the moment the page is paused
 * or hidden.
 */
package com.ralbetra.shop.ui.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.ralbetra.park.business.data.bean.GroupInfo
import com.ralbetra.park.business.manager.IMManager
import com.ralbetra.park.business.ui.coupon.CouponListActivity
import com.ralbetra.park.business.ui.home.BusinessMainActivity
import com.ralbetra.park.foundation.EventMap
import com.ralbetra.park.foundation.ui.base.BaseMvpFragment
import com.ralbetra.park.foundation.util.AppUtils
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.SharePreferenceUtil
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.util.bar.UMengEventUtils
import com.ralbetra.park.publicview.utils.GlideImageLoader
import com.ralbetra.park.publicview.utils.VerifyUtils
import com.ralbetra.park.publicview.wedget.CommonDialog
import com.ralbetra.shop.Constant
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.UserInfo
import com.ralbetra.shop.ui.home.FeedbackActivity
import com.ralbetra.shop.ui.home.MainActivity
import com.ralbetra.shop.ui.login.LoginActivity
import com.ralbetra.shop.ui.order.MyOrderActivity
import com.ralbetra.shop.ui.user.OpenShopActivity
import com.ralbetra.shop.ui.user.TraceActivity
import com.ralbetra.shop.ui.user.UserInfoActivity
import com.ralbetra.shop.util.OneKeyLoginUtils
import com.ralbetra.shop.util.SkipToVrWebUtil
import com.ralbetra.shop.util.TextHandleUtils
import com.ralbetra.shop.view.CancelAccountDialog

import io.rong.imkit.RongIM
import io.rong.imkit.userInfoCache.RongUserInfoManager
import io.rong.imlib.model.Conversation

/**
 * Implements UserContract.IUserView so the presenter created from registerPresenter can push
 * results back into this fragment.
 */
class UserFragment : BaseMvpFragment<UserPresenter>(), UserContract.IUserView {


    /**
     * Root view saved in initView. It is lateinit, so any callback that reaches updateLoginState,
     * showUserInfo or the cache dialog before initView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mView: View
    /**
     * Start of the current visible period, in epoch milliseconds. It is set in onResume and
     * refreshCacheInfo and subtracted when reporting stay time: resumed at 10000 and paused at
     * 25000 gives a stayTime of 15000.
     */
    private var resumeTimeMillis: Long = 0
    /**
     * Changed only by setUserVisibleHint. It defaults to false, so a page never shown through that
     * hint neither refreshes nor reports stay time.
     */
    private var visibleToUser = false//可见状态
    /**
     * Lets refreshCacheInfo skip its work until mView exists, because the visibility hint can
     * arrive before the view is created.
     */
    private var viewInitialized: Boolean = false
    /**
     * Set by the host. It receives 1 for favourite shops and 0 for favourite goods; while it is
     * null, those clicks do nothing for a logged-in user.
     */
    var collectionClickListener: OnCollectionClickListener? = null

    /**
     * Group returned by the first showGroupChat. While it is null, each customer-service click
     * asks the presenter again; once it is set, the conversation opens directly.
     */
    private var groupInfo: GroupInfo? = null

    interface OnCollectionClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * The base class uses this class to create the presenter that the presenter property returns.
     */
    override fun registerPresenter(): Class<UserPresenter> {
        return UserPresenter::class.java
    }

    override fun initView(view: View) {
        // Set before the base setup runs, so refreshCacheInfo below sees the view as ready.
        viewInitialized = true
        super.initView(view)
        this.mView = view

        // Only the ids listed here reach onClickEvent; a branch there for an id missing from this
        // list never fires.
        initOnClickListener(
                view, R.id.tv_my_order, R.id.my_shop_num_ll, R.id.my_goods_num_ll,
                R.id.my_like_shop_num_ll, R.id.my_like_goods_num_ll,
                R.id.my_login_state_out_tv, R.id.my_item_privacy_tv, R.id.my_user_edit_tv,
                R.id.my_item_wecat_rl, R.id.my_item_feedback_tv, R.id.my_item_evaluate_tv, R.id.my_item_contract_tv,
                R.id.my_item_cache_rl, R.id.my_item_login_out_tv, R.id.my_item_version,
                R.id.my_item_open_shop_tv, R.id.my_item_go_business_tv, R.id.my_item_coupon_tv, R.id.my_item_service_xiaoli_tv,
                R.id.my_cancel_account_tv
        )
        val verisontv = view.findViewById<TextView>(R.id.my_version_tv)
        verisontv.text = ("" + AppUtils.getVersionName())
        // Covers the case where the page became visible before its view existed, when the earlier
        // refresh was skipped.
        refreshCacheInfo()
    }

    override fun onResume() {
        super.onResume()
        // Restarts stay-time measurement each time the host resumes.
        resumeTimeMillis = System.currentTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        // Only a page the user can see reports stay time, so a hidden tab paused along with its
        // activity logs nothing.
        if (visibleToUser) {
            val stayTime = System.currentTimeMillis() - resumeTimeMillis
            // The duration in milliseconds goes to both trackers as the same value, once as a
            // string and once in the map.
            BuryPointUtils.trackStayTime(activity!!, "", "8837", stayTime.toString() + "")
            // 页面停留时长
            val map = HashMap<String, Any>()
            map.put("stayTime", stayTime)
            UMengEventUtils.sendEvent(activity!!, "", map)
        }
    }

    /**
     * Becoming visible refreshes the page. Becoming hidden reports the time since the last resume
     * or refresh, but only while the fragment is attached to an activity.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        visibleToUser = isVisibleToUser
        if (visibleToUser) {
            refreshCacheInfo()
        } else {
            if (activity != null) {
                // 页面停留时长
                val stayTime = System.currentTimeMillis() - resumeTimeMillis
                BuryPointUtils.trackStayTime(activity, "", "8837", stayTime.toString() + "")
                // 页面停留时长
                val map = HashMap<String, Any>()
                map.put("stayTime", stayTime)
                UMengEventUtils.sendEvent(activity!!, "", map)
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK from a REQUEST_CODE_LOGIN request reloads the profile. The history and
        // profile-edit screens are also started with that code, so an OK result from them
        // refreshes the counts too.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_LOGIN) {
            presenter.loadUserInfo()
        }
    }

    override fun onClickEvent(paramView: View?) {
        super.onClickEvent(paramView)
        // A null view or an id without a branch falls through and does nothing.
        when (paramView?.id) {
            R.id.tv_my_order -> {
                // 我的订单
                if (BaseManager.hasToken()) {
                    startActivity(Intent(activity, MyOrderActivity::class.java))
                } else {
                    startActivityForResult(Intent(activity, LoginActivity::class.java), REQUEST_CODE_LOGIN)
                }
                UMengEventUtils.sendEvent(activity!!, "")
            }
            R.id.my_shop_num_ll -> {
                // 店铺浏览记录
                BuryPointUtils.trackClick(activity!!, "APP我的/店铺和商品浏览和收藏点击", "8842",
                        "1", "", "")
                UMengEventUtils.sendEvent(activity!!, "")
                if (BaseManager.hasToken()) {
                    val intent = Intent(activity, TraceActivity::class.java)
                    // Type 1 selects shop history and 0 selects goods history, the same values as
                    // REQUEST_CODE_EXTRA_TYPE_SHOP and REQUEST_CODE_EXTRA_TYPE_GOODS.
                    intent.putExtra("type", 1)
                    // Started for result with the login code so that an OK reply refreshes the
                    // browse counts.
                    startActivityForResult(intent, REQUEST_CODE_LOGIN)
                } else {
                    startActivityForResult(Intent(activity, LoginActivity::class.java), REQUEST_CODE_LOGIN)
                }
            }
            R.id.my_goods_num_ll -> {
                // 商品浏览记录
                BuryPointUtils.trackClick(activity!!, "APP我的/店铺和商品浏览和收藏点击", "8842",
                        "2", "", "")
                UMengEventUtils.sendEvent(activity!!, "")
                if (BaseManager.hasToken()) {
                    val intent = Intent(activity, TraceActivity::class.java)
                    intent.putExtra("type", 0)
                    startActivityForResult(intent, REQUEST_CODE_LOGIN)
                } else {
                    startActivityForResult(Intent(activity, LoginActivity::class.java), REQUEST_CODE_LOGIN)
                }
            }
            R.id.my_like_shop_num_ll -> {
                BuryPointUtils.trackClick(activity!!, "APP我的/店铺和商品浏览和收藏点击", "8842",
                        "3", "", "")
                UMengEventUtils.sendEvent(activity!!, "")
                if (BaseManager.hasToken()) {
                    // Favourites are not opened here; the host decides what index 1 (shops) means
                    // through collectionClickListener.
                    collectionClickListener?.onItemClick(1)
                } else {
                    startActivityForResult(Intent(activity, LoginActivity::class.java), REQUEST_CODE_LOGIN)
                }
            }
            R.id.my_like_goods_num_ll -> {
                BuryPointUtils.trackClick(activity!!, "APP我的/店铺和商品浏览和收藏点击", "8842",
                        "4", "", "")
                UMengEventUtils.sendEvent(activity!!, "")
                if (BaseManager.hasToken()) {
                    collectionClickListener?.onItemClick(0)
                } else {
                    startActivityForResult(Intent(activity, LoginActivity::class.java), REQUEST_CODE_LOGIN)
                }
            }
            R.id.my_login_state_out_tv -> {
                BuryPointUtils.trackClick(activity!!, "APP我的/点击登录", "8838",
                        "", "", "")
                UMengEventUtils.sendEvent(activity!!, "")
                startActivityForResult(Intent(activity, LoginActivity::class.java), REQUEST_CODE_LOGIN)
            }
            R.id.my_item_service_xiaoli_tv ->{
                //在线客服
                openGroupChat()
                UMengEventUtils.sendEvent(activity!!, "")

            }
            R.id.my_item_coupon_tv ->{
                //我的优惠劵
                if (BaseManager.hasToken()) {
                    startActivity(Intent(activity, CouponListActivity::class.java))
                } else {
                    startActivityForResult(Intent(activity, LoginActivity::class.java), REQUEST_CODE_LOGIN)
                }
                UMengEventUtils.sendEvent(activity!!, "")
            }
            R.id.my_user_edit_tv -> {
                // 编辑资料
                BuryPointUtils.trackClick(activity!!, "APP我的/编辑资料", "8844",
                        "", "", "")
                UMengEventUtils.sendEvent(activity!!, "")
                startActivityForResult(Intent(activity, UserInfoActivity::class.java), REQUEST_CODE_LOGIN)
            }
            R.id.my_item_wecat_rl -> {
            }
            R.id.my_item_version -> {
                // 版本更新
                (activity as MainActivity).requestDataIfIdle(110)
                UMengEventUtils.sendEvent(activity!!, "")
            }
            R.id.my_item_evaluate_tv -> {
                // 评价星级
                BuryPointUtils.trackClick(activity!!, "", "8839",
                        "", "", "")
                UMengEventUtils.sendEvent(activity!!, "")
            }
            R.id.my_item_contract_tv -> {
                BuryPointUtils.trackClick(activity!!, "APP我的/用户协议", "8840",
                        "", "", "")
                UMengEventUtils.sendEvent(activity!!, "")
                // 用户协议
                SkipToVrWebUtil.openH5Page(activity!!, Constant.ConfigUrl.baseUrl + "/c/#/explain?type=2", "")
            }
            R.id.my_item_privacy_tv -> {
                // 隐私及协议条款
                BuryPointUtils.trackClick(activity!!, "APP我的/隐私条款", "8841",
                        "", "", "")
                UMengEventUtils.sendEvent(activity!!, "")
                SkipToVrWebUtil.openH5Page(activity!!, Constant.ConfigUrl.baseUrl + "/c/#/explain?type=1", "")
            }
            R.id.my_item_cache_rl -> {
                // 清除缓存
                CommonDialog.Builder(activity!!)
                        .withTitle("您确定要删除本地缓存吗？")
                        .withRightButtonText("")
                        .withRightClickListener(object : CommonDialog.OnClickListener {
                            override fun onClick(v: View) {
                                BuryPointUtils.trackClick(activity!!, "APP我的/清除缓存", "8843",
                                        "", "", "")
                                UMengEventUtils.sendEvent(activity!!, "")
                                var cachePath = activity!!.cacheDir.toString()
                                // Deletes the contents of the app's cacheDir. The size label is
                                // blanked rather than recomputed, and the next refreshCacheInfo
                                // measures it again.
                                TextHandleUtils.deleteFileOrDir(cachePath)
                                mView.findViewById<TextView>(R.id.my_cache_tv).text = ""
                            }
                        })
                        .withLeftButtonText("")
                        .withLeftClickListener(object : CommonDialog.OnClickListener {
                            override fun onClick(v: View) {

                            }
                        })
                        .show()
            }
            R.id.my_cancel_account_tv -> {
                // 注销账号说明
                val dialog = CancelAccountDialog(activity!!)
                dialog.setListener(object : CancelAccountDialog.OnRemindListener {
                    override fun onRemind() {
                    }
                })
                dialog.show()
                UMengEventUtils.sendEvent(activity!!, "")
            }
            R.id.my_item_feedback_tv -> {// 意见反馈
                BuryPointUtils.trackClick(activity!!, "APP我的/意见反馈", "8846",
                        "", "", "")
                UMengEventUtils.sendEvent(activity!!, "")
                startActivity(Intent(activity, FeedbackActivity::class.java))
            }
            R.id.my_item_login_out_tv -> {
                // 退出登录
                CommonDialog.Builder(activity!!)
                        .withTitle("您确定要退出登录吗？")
                        .withRightButtonText("")
                        .withRightClickListener(object : CommonDialog.OnClickListener {
                            override fun onClick(v: View) {
                                BuryPointUtils.trackClick(activity!!, "APP我的/退出登录", "8845",
                                        "", "", "")
                                UMengEventUtils.sendEvent(activity!!, "")
                                presenter.logout2()
                            }
                        })
                        .withLeftButtonText("")
                        .withLeftClickListener(object : CommonDialog.OnClickListener {
                            override fun onClick(v: View) {
                                BuryPointUtils.trackClick(activity!!, "APP我的/退出登录", "8845",
                                        "", "", "")
                                UMengEventUtils.sendEvent(activity!!, "")
                            }
                        })
                        .show()

            }
            R.id.my_item_open_shop_tv -> {// 我要开店
                BuryPointUtils.trackClick(activity!!, "我的/我要开店", "9131",
                        BaseManager.userId.toString(), "", "")
                // Same token gate as the other account actions, with login started for result when
                // no token exists.
                if (BaseManager.hasToken()){
                    startActivity(Intent(activity, OpenShopActivity::class.java))
                } else {
                    startActivityForResult(Intent(activity, LoginActivity::class.java), REQUEST_CODE_LOGIN)
                }
                UMengEventUtils.sendEvent(activity!!, "")
            }
            R.id.my_item_go_business_tv -> {// 进入导购工具
                BuryPointUtils.trackClick(activity!!, "我的/点击进入导购工具", "9134",
                        BaseManager.userId.toString(), "", "")
                // Leaves this app section entirely, because the host activity is finished after
                // the new screen starts.
                goToBusinessMain()
            }
        }
    }

    /**
     * On the first call, or after an empty result, it requests the group and showGroupChat opens
     * the chat. Later calls refresh the group info and members and then open the same GROUP
     * conversation; a null imAccount on the cached group throws here.
     */
    private fun openGroupChat() {
        if (groupInfo == null) {
            presenter.loadGroupChat()
        } else {
            IMManager.updateGroupInfo(groupInfo?.imAccount!!)
            IMManager.updateGroupMember(groupInfo?.imAccount!!)
            RongIM.getInstance().startConversation(context, Conversation.ConversationType.GROUP, groupInfo?.imAccount, groupInfo?.username
                    ?: null, Bundle())
        }
    }

    private fun goToBusinessMain() {
        startActivity(Intent(activity, BusinessMainActivity::class.java))
        // Finishing the host removes this fragment with it, so back navigation does not return to
        // this page.
        activity?.finish()
    }

    /**
     * Delivered because isHasBus returns true. eventCode1003 is also posted by onLogoutResult, so
     * any screen posting it, this one included, drives this page to its logged-out layout.
     */
    override fun onEvent(event: EventMap.BaseEvent) {
        super.onEvent(event)
        if (EventMap.eventCode1003 == event.code) {
            updateLoginState(false)
        }
    }

    /**
     * Despite its name, it also reloads user info, records a page view, restarts the stay-time
     * clock, starts one-key login when no token exists, and then measures the cache. It does
     * nothing unless the page is both visible and has a view.
     */
    private fun refreshCacheInfo() {
        if (visibleToUser && viewInitialized) {
            loadUserInfo()
            // 如果是用户可见并且 View 可见，则提交埋点
            val status = if (BaseManager.hasToken()) "" else ""
            //  我的页面点击埋点
            BuryPointUtils.trackPvUv(activity!!, "", "8836", "", "", status)
            // 页面浏览
            val map = HashMap<String, Any>()
            map.put("states", status)
            UMengEventUtils.sendEvent(activity!!, "", map)
            // Visible time is counted from this refresh rather than from an earlier onResume of
            // the host.
            resumeTimeMillis = System.currentTimeMillis()
            if (!BaseManager.hasToken()) {
                OneKeyLoginUtils.startOneKeyLogin(activity!!, true)
            }
            val cacheTv = mView.findViewById<TextView>(R.id.my_cache_tv)
            val cachePath = activity!!.cacheDir
            // Recomputes the size of the whole cacheDir tree each time the page becomes visible.
            cacheTv.text = (TextHandleUtils.formatFileSize(TextHandleUtils.getDirectorySize(cachePath)))
        }
    }

    /**
     * Public entry point so callers outside the fragment can trigger a profile reload through the
     * presenter.
     */
    fun loadUserInfo() {
        presenter.loadUserInfo()
    }

    /**
     * 更新登录状态
     */
    private fun updateLoginState(isLogin: Boolean) {
        // The logged-in layout shows the logout row, the profile header and feedback, and hides
        // the login prompt.
        if (isLogin) {
            mView.findViewById<View>(R.id.my_line_login_out_v).visibility = (View.VISIBLE)
            mView.findViewById<TextView>(R.id.my_item_login_out_tv).visibility = (View.VISIBLE)
            mView.findViewById<RelativeLayout>(R.id.my_login_state_in_rl).visibility = (View.VISIBLE)
            mView.findViewById<TextView>(R.id.my_login_state_out_tv).visibility = (View.GONE)
            mView.findViewById<TextView>(R.id.my_item_feedback_tv).visibility = (View.VISIBLE)
            mView.findViewById<View>(R.id.my_item_feedback_line).visibility = (View.VISIBLE)
            // my_change_rl depends on isGuideFlag, which showUserInfo copies from the server data
            // just before calling this method.
            if (BaseManager.isGuideFlag) {
                mView.findViewById<RelativeLayout>(R.id.my_change_rl).visibility = (View.VISIBLE)
            } else {
                mView.findViewById<RelativeLayout>(R.id.my_change_rl).visibility = (View.GONE)
            }
        } else {
            // The logged-out layout replaces counts with "-", blanks the name and phone, restores
            // the default avatar and hides every login-only row.
            mView.findViewById<TextView>(R.id.my_shop_num_tv).text = ("-")
            mView.findViewById<TextView>(R.id.my_goods_num_tv).text = ("-")
            mView.findViewById<TextView>(R.id.my_like_shop_num_tv).text = ("-")
            mView.findViewById<TextView>(R.id.my_like_goods_num_tv).text = ("-")
            mView.findViewById<View>(R.id.my_line_login_out_v).visibility = (View.GONE)
            mView.findViewById<TextView>(R.id.my_item_login_out_tv).visibility = (View.GONE)
            mView.findViewById<RelativeLayout>(R.id.my_login_state_in_rl).visibility = (View.GONE)
            mView.findViewById<TextView>(R.id.my_login_state_out_tv).visibility = (View.VISIBLE)
            mView.findViewById<TextView>(R.id.my_item_feedback_tv).visibility = (View.GONE)
            mView.findViewById<View>(R.id.my_item_feedback_line).visibility = (View.GONE)
            mView.findViewById<RelativeLayout>(R.id.my_change_rl).visibility = (View.GONE)
            mView.findViewById<TextView>(R.id.my_name_tv).text = ("")
            mView.findViewById<TextView>(R.id.my_phone_tv).text = ("")
            mView.findViewById<ImageView>(R.id.my_head_iv).setImageResource(R.mipmap.my_head)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_user
    }

    /**
     * Returning true subscribes the fragment to the event bus, which is what lets onEvent receive
     * the logout event.
     */
    override fun isHasBus(): Boolean {
        return true
    }

    /**
     * 退出登录回调
     */
    override fun onLogoutResult(isOk: Boolean) {
        // On success the order is: IM logout, clearing stored user data, removing the push alias
        // and tags, resetting the view, broadcasting eventCode1003, and finally clearing the
        // phoneAuthorizationTimeSP preferences.
        if (isOk) {
            // 退出登录成功
            // 退出 IM 登录
            IMManager.logout()
            // 清除用户信息
            BaseManager.clearUserData()
            // JPush alias and tag removal both use sequence 0; any result they report does not
            // come back to this fragment.
            JPushInterface.deleteAlias(activity, 0)
            JPushInterface.cleanTags(activity, 0)
            updateLoginState(false)
            EventMap.postEventCode1003()
            val preferenceUtil = SharePreferenceUtil(activity!!, "phoneAuthorizationTimeSP")
            preferenceUtil.clear()
        } else {
            // A failed logout leaves all local session data in place and shows only a toast.
            ToastUtil.showSuccessToast("退出登录失败", activity!!)
        }
    }

    override fun showError(message: String?) {
        // A non-blank message that passes the contains check is handled like an expired session:
        // it starts one-key login and shows the logged-out layout. A null or blank message goes to
        // the toast, where a null becomes the text "null".
        if (!VerifyUtils.isBlank(message) && message!!.contains("")) {
            OneKeyLoginUtils.startOneKeyLogin(activity!!, true)
            updateLoginState(false)
        } else {
            ToastUtil.showSuccessToast("" + message, activity!!)
        }
    }

    /**
     * 获取用户接口返回
     */
    override fun showUserInfo(data: UserInfo) {
        // With a user name, the name and masked phone are shown; without one, only the masked
        // phone appears in my_no_name_tv.
        if (!TextUtils.isEmpty(data.userName)) {
            mView.findViewById<TextView>(R.id.my_name_tv).visibility = View.VISIBLE
            mView.findViewById<TextView>(R.id.my_phone_tv).visibility = View.VISIBLE
            mView.findViewById<TextView>(R.id.my_no_name_tv).visibility = View.GONE

            mView.findViewById<TextView>(R.id.my_name_tv).text = data.userName
            mView.findViewById<TextView>(R.id.my_phone_tv).text = TextHandleUtils.maskPhoneNumber(data.mobile)
        } else {
            mView.findViewById<TextView>(R.id.my_name_tv).visibility = View.GONE
            mView.findViewById<TextView>(R.id.my_phone_tv).visibility = View.GONE
            mView.findViewById<TextView>(R.id.my_no_name_tv).visibility = View.VISIBLE

            mView.findViewById<TextView>(R.id.my_no_name_tv).text = TextHandleUtils.maskPhoneNumber(data.mobile)
        }

        // The avatar is loaded as a circle, and my_head is the fallback image.
        val mImageLoader = GlideImageLoader()
        mImageLoader.loadCircle(activity, data.userImgUrl, mView.findViewById<ImageView>(R.id.my_head_iv)
                , R.mipmap.my_head)

        // These four counts are the same fields that the logged-out layout resets to "-".
        mView.findViewById<TextView>(R.id.my_shop_num_tv).text = (data.browseShopCount.toString())
        mView.findViewById<TextView>(R.id.my_goods_num_tv).text = (data.browseTagCount.toString())
        mView.findViewById<TextView>(R.id.my_like_shop_num_tv).text = (data.collectShopCount.toString())
        mView.findViewById<TextView>(R.id.my_like_goods_num_tv).text = (data.collectGoodsCount.toString())

        // Copies the profile into BaseManager for other screens; isGuideFlag must be stored before
        // updateLoginState runs below.
        BaseManager.userName = data.userName
        BaseManager.userHeadImg = data.userImgUrl
        BaseManager.isGuideFlag = data.guideFlag
        BaseManager.isGuideRealtimeFlag = data.guideRealtimeFlag
        BaseManager.cachedUserMobile = data.completeMobile

        // The IM user cache is refreshed only while an IM user is connected and a cached entry
        // exists whose name or avatar differs from the new data.
        if (!VerifyUtils.isBlank(RongIM.getInstance().currentUserId)) {
            val userInfo = RongUserInfoManager.getInstance().getUserInfo(RongIM.getInstance().currentUserId)
            // 昵称或头像有变化时刷新融云的用户信息缓存
            if (userInfo != null && (userInfo.name != data.userName || userInfo.portraitUri?.toString() != data.userImgUrl)) {
                val userInfo = io.rong.imlib.model.UserInfo(RongIM.getInstance().currentUserId, data.userName, Uri.parse(data.userImgUrl))
                RongIM.getInstance().refreshUserInfoCache(userInfo)
            }
        }
        // Runs last so the layout matches the current token, even though user data was just
        // received.
        updateLoginState(BaseManager.hasToken())
    }

    /*获取到群信息后进入群聊*/
    override fun showGroupChat(bean: GroupInfo) {
        // Caching the group lets later customer-service clicks skip the request and open the chat
        // directly.
        groupInfo = bean
        IMManager.updateGroupInfo(bean.imAccount)
        IMManager.updateGroupMember(bean.imAccount)
        RongIM.getInstance().startConversation(context, Conversation.ConversationType.GROUP, bean.imAccount, bean.username, Bundle())
    }

    /**
     * With no group available nothing is shown; groupInfo stays null, so the next click requests
     * it again.
     */
    override fun showEmptyGroup() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Private request code shared by every screen started for result here; onActivityResult
         * checks only this code.
         */
        private const val REQUEST_CODE_LOGIN = 1010
        const val REQUEST_CODE_EXTRA = 1020
        const val REQUEST_CODE_EXTRA_TYPE_GOODS = 0
        const val REQUEST_CODE_EXTRA_TYPE_SHOP = 1
    }
}
