/*
 * Runs a user page in the business app that shows the signed-in user's profile, the selected shop,
 * the cache size and the app version, and sends each tap to editing, agreements, cache clearing,
 * version check, logout or a business-card share dialog. Each onResume asks the presenter for the
 * user info and the shop list, and the presenter answers through setUserInfo, setShopData,
 * showErrorView and showLogoutSuccessView. The selected shop cShop and its shareUrl are shared
 * state: setShopData or the shop popup writes them, and the share dialog's callbacks read them to
 * build the WeChat card, the chat message and the poster.
 */
package com.ralbetra.park.business.ui.fragment

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.ralbetra.park.business.R
import com.ralbetra.park.business.constant.BusinessConstant
import com.ralbetra.park.business.data.bean.UserInfo
import com.ralbetra.park.business.data.bean.VRShopItem
import com.ralbetra.park.business.manager.IMManager
import com.ralbetra.park.business.ui.chat.RongMessageActivity
import com.ralbetra.park.business.ui.home.BusinessMainActivity
import com.ralbetra.park.business.ui.home.BusinessTakeLookActivity
import com.ralbetra.park.business.ui.poster.PosterActivity
import com.ralbetra.park.business.utils.SkipToVrWebUtil
import com.ralbetra.park.business.widget.PosterShareDialog
import com.ralbetra.park.business.widget.SelectShopPopup
import com.ralbetra.park.foundation.ui.base.BaseMvpFragment
import com.ralbetra.park.foundation.util.AppUtils
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.SharePreferenceUtil
import com.ralbetra.park.foundation.util.TextHandleUtils
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.publicview.utils.GlideImageLoader
import com.ralbetra.park.publicview.wedget.CommonDialog
import com.ralbetra.park.tools.WXUtils

/**
 * Implements the presenter's view contract. Every callback that touches views goes through mView,
 * so none of them may run before initView.
 */
class UserFragment : BaseMvpFragment<UserPresenter>(), UserContract.IUserView {

    override fun getLayoutId(): Int {
        return R.layout.business_fragment_user
    }

    override fun registerPresenter(): Class<UserPresenter> {
        return UserPresenter::class.java
    }

    /**
     * Set in initView. Presenter callbacks and dialog listeners look up their views through it.
     */
    private lateinit var mView: View
    /**
     * Holds the latest list from setShopData. The shop popup opens only when this list is
     * non-empty.
     */
    private var shopList: List<VRShopItem>? = null
    /**
     * Stays null until setShopData gets a non-empty list, and goes back to null when an empty list
     * arrives. The share callbacks read it with safe calls.
     */
    private var cShop: VRShopItem? = null
    private var dialogShare: PosterShareDialog? = null
    /**
     * VR page URL for cShop, recomputed every time cShop changes and empty when there is no shop.
     * It is passed to WeChat as the page URL.
     */
    private var shareUrl = ""

    override fun initView(view: View) {
        super.initView(view)
        mView = view
        // Only the listed ids send their taps to onClickEvent.
        initOnClickListener(
            view, R.id.my_user_edit_tv,
            R.id.b_user_go_app_tv,
            R.id.my_item_take_look_tv,
            R.id.my_item_contract_tv,
            R.id.my_item_privacy_tv,
            R.id.my_item_cache_rl,
            R.id.my_item_version,
            R.id.my_item_login_out_tv,
            R.id.layout_select_shop,
            R.id.b_user_my_calling_card_tv
        )
        view.findViewById<TextView>(R.id.my_version_tv).text =
            "当前版本： ${AppUtils.getVersionName()}"
        MyLogger.logDebug("business UserFragment initView()")
        // The dialog is built once per view here and reused each time the card button is tapped.
        dialogShare = PosterShareDialog(activity!!)
        dialogShare?.isNewShare = true
        dialogShare?.builder()
        dialogShare?.shareListener = object : PosterShareDialog.OnShareListener {
            override fun onShareWeiXin() {
                // With user name U and shop name S the title becomes "U-[S]这是我的名片，请惠存～".
                val title = BaseManager.userName + "-[" + cShop?.shopName + "]这是我的名片，请惠存～"
                // A uid of -1 drops the sid/tid pair entirely. A uid of 7 appends "&sid=7&tid=7".
                val sidMark =
                    if (BaseManager.userUId == -1) "" else "&sid=${BaseManager.userUId}&tid=${BaseManager.userUId}"
                val path = "/pages/vr_view/main?shopUniqueId=" + cShop?.uniqueId + sidMark
                // Uses the shop's first image as the cover. The cover is an empty string when
                // there is no shop, no image list or an empty list.
                val image = cShop?.imgUrlList?.run {
                    if (isNotEmpty()) this[0] else ""
                } ?: ""
                WXUtils(activity!!).shareMiniProgramByUrl(
                    activity!!,
                    shareUrl,
                    title,
                    "3D实景展示，手机逛遍家居卖场！",
                    image,
                    path
                )
            }

            override fun onShareIM() {
                // Hands the shop's id, address and name to the chat screen, and any of them may be
                // null.
                val intent = Intent(activity, RongMessageActivity::class.java)
                intent.putExtra("shopUniqueId", cShop?.uniqueId)
                intent.putExtra("shopAddress", cShop?.address)
                intent.putExtra("shopName", cShop?.shopName)
                startActivity(intent)
            }

            override fun onShareMake() {
                // Passes an empty id when no shop is selected.
                PosterActivity.startActivityForCard(activity!!, cShop?.uniqueId ?: "")
            }
        }

        // The cache size is measured once, when the view is created. After that, only the clear
        // action changes the label.
        val cacheSize = TextHandleUtils.getDirSize(getActivity()!!.cacheDir)
        val formatSize = TextHandleUtils.formatMegabytes(cacheSize)
        mView.findViewById<TextView>(R.id.my_cache_tv).text = formatSize
    }

    /**
     * Reloads on every resume, so returning from editing or login shows fresh user and shop data.
     */
    override fun onResume() {
        super.onResume()
        loadData()
        MyLogger.logDebug("business UserFragment onResume()")
    }

    override fun onClickEvent(paramView: View?) {
        // Each branch compares the id separately, so a null view matches no branch.
        when {
            paramView?.id == R.id.my_user_edit_tv -> {
                ARouter.getInstance().build("/app/main/userEditActivity")
                    .navigation()
            }
            paramView?.id == R.id.b_user_go_app_tv -> {
                // Records the click before leaving for the user-side main screen.
                BuryPointUtils.trackClick(getActivity()!!, "我的/点击进入用户界面", "9135",BaseManager.userId.toString(),"","")
                toApp()
            }
            paramView?.id == R.id.my_item_take_look_tv -> {
                startActivity(Intent(activity!!, BusinessTakeLookActivity::class.java))
            }
            paramView?.id == R.id.my_item_contract_tv -> {
                SkipToVrWebUtil.skipToPage(
                    getActivity()!!,
                    BusinessConstant.ConfigUrl.BASE_URL + "/c/#/explain?type=2",
                    "用户协议"
                )
            }
            paramView?.id == R.id.my_item_privacy_tv -> {
                SkipToVrWebUtil.skipToPage(
                    getActivity()!!,
                    BusinessConstant.ConfigUrl.BASE_URL + "/c/#/explain?type=1",
                    "隐私条款"
                )
            }
            paramView?.id == R.id.my_item_cache_rl -> {
                CommonDialog.Builder(getActivity()!!)
                    .withTitle("您确定要删除本地缓存吗？")
                    .withRightButtonText("确定")
                    .withRightClickListener(object : CommonDialog.OnClickListener {
                        override fun onClick(v: View) {
                            // Deletes the cache directory contents and then writes zero straight
                            // into the label instead of measuring again.
                            val path = getActivity()!!.cacheDir.toString()
                            TextHandleUtils.deleteRecursively(path)
                            mView.findViewById<TextView>(R.id.my_cache_tv).text = "0.00MB"
                        }
                    })
                    .withLeftButtonText("取消")
                    .withLeftClickListener(object : CommonDialog.OnClickListener {
                        override fun onClick(v: View) {
                        }
                    })
                    .show()
            }
            // Requires the host activity to be BusinessMainActivity, because the cast throws
            // otherwise.
            paramView?.id == R.id.my_item_version -> {
                (getActivity() as BusinessMainActivity).checkAppDate(110)
            }
            paramView?.id == R.id.my_item_login_out_tv -> {
                CommonDialog.Builder(getActivity()!!)
                    .withTitle("您确定要退出登录吗？")
                    .withRightButtonText("确定")
                    .withRightClickListener(object : CommonDialog.OnClickListener {
                        override fun onClick(v: View) {
                            // The result comes back through showLogoutSuccessView.
                            presenter.logout()
                        }
                    })
                    .withLeftButtonText("取消")
                    .withLeftClickListener(object : CommonDialog.OnClickListener {
                        override fun onClick(v: View) {
                        }
                    })
                    .show()
            }
            paramView?.id == R.id.layout_select_shop -> {
                // The local copy lets the null check smart-cast the list for the popup.
                val shopList = this.shopList
                if (!shopList.isNullOrEmpty()) {
                    SelectShopPopup(
                        activity!!,
                        shopList,
                        object : SelectShopPopup.OnSelectShopListener {
                            override fun onSelected(shop: VRShopItem) {
                                cShop = shop
                                // A chosen shop updates cShop and shareUrl together, so the next
                                // share uses it.
                                shareUrl = SkipToVrWebUtil.getVrUrl(shop.uniqueId ?: "", "", "")
                                mView.findViewById<TextView>(R.id.my_shop_tv).text = shop.shopName
                                mView.findViewById<TextView>(R.id.my_location_tv).text = shop.address
                            }
                        }
                    ).show()
                }
            }
            paramView?.id == R.id.b_user_my_calling_card_tv -> {
                // With no shop this sends an empty id and the text "null", since toString on a
                // null name gives "null".
                BuryPointUtils.trackClick(activity!!, "分享页/导购分享","9144",cShop?.uniqueId ?: "","导购名片分享",  cShop?.shopName.toString(),"")
                dialogShare?.show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hides the share dialog if it is still showing when the fragment is destroyed.
        if (dialogShare?.isShowing() == true) {
            dialogShare?.hide()
        }
    }

    /**
     * Finishes the host activity after routing, so pressing back does not return to this screen.
     */
    private fun toApp() {
        ARouter.getInstance().build("/app/main/mainActivity").navigation()
        activity?.finish()
    }

    /**
     * Logged out clears the name and phone and shows the default avatar. Logged in only reveals
     * the logout row and its divider, leaving the text to setUserInfo.
     */
    private fun setUserInfoViewState(isLogin: Boolean) {
        if (isLogin) {
            mView.findViewById<View>(R.id.my_line_login_out_v).visibility = View.VISIBLE
            mView.findViewById<TextView>(R.id.my_item_login_out_tv).visibility = View.VISIBLE
        } else {
            mView.findViewById<View>(R.id.my_line_login_out_v).visibility = View.GONE
            mView.findViewById<TextView>(R.id.my_item_login_out_tv).visibility = View.GONE
            mView.findViewById<TextView>(R.id.my_name_tv).text = ""
            mView.findViewById<TextView>(R.id.my_phone_tv).text = ""
            mView.findViewById<ImageView>(R.id.my_head_iv)
                .setImageResource(R.mipmap.business_my_head)
        }
    }

    private fun loadData() {
        // These two requests are independent, and their results arrive separately through
        // setUserInfo and setShopData.
        presenter.getUserInfo()
        presenter.getShopList()
    }

    /**
     * On success it clears the stored user data, the IM session and the phone-authorization
     * preferences. It then opens the main screen with isLogonOut set to true and finishes this
     * activity.
     */
    override fun showLogoutSuccessView(isS: Boolean) {
        if (isS) {
            BaseManager.clearUserData()
            IMManager.logout()
            SharePreferenceUtil(getActivity()!!, "phoneAuthorizationTimeSP").clear()
            ARouter.getInstance().build("/app/main/mainActivity")
                .withBoolean(
                    "isLogonOut", true
                ).navigation()
            activity?.finish()
        } else {
            ToastUtil.showSuccessToast("退出登录失败", getActivity()!!)
        }
    }

    override fun showErrorView(msg: String?) {
        // A message containing "未登录" switches the page to the logged-out state. Any other message,
        // null included, is shown as a toast.
        if (msg?.contains("未登录") == true) {
            setUserInfoViewState(false)
        } else {
            ToastUtil.showSuccessToast(msg, getActivity()!!)
        }
    }

    override fun setUserInfo(data: UserInfo) {
        // An empty or null user name hides both the name row and the phone row.
        if (!TextUtils.isEmpty(data.userName)) {
            mView.findViewById<TextView>(R.id.my_name_tv).visibility = View.VISIBLE
            mView.findViewById<TextView>(R.id.my_phone_tv).visibility = View.VISIBLE
            mView.findViewById<TextView>(R.id.my_name_tv).text = data.userName
            mView.findViewById<TextView>(R.id.my_phone_tv).text = data.completeMobile
        } else {
            mView.findViewById<TextView>(R.id.my_name_tv).visibility = View.GONE
            mView.findViewById<TextView>(R.id.my_phone_tv).visibility = View.GONE
        }
        // Loads the avatar as a circle, with the default head image as its placeholder.
        GlideImageLoader().loadCircle(
            getActivity(),
            data.userImgUrl,
            mView.findViewById<ImageView>(R.id.my_head_iv),
            R.mipmap.business_my_head
        )
        // Copies the profile into BaseManager, where the share title later reads userName.
        BaseManager.userName = data.userName
        BaseManager.userHeadImg = data.userImgUrl
        BaseManager.isGuideFlag = data.guideFlag
        BaseManager.isGuideRealtimeFlag = data.guideRealtimeFlag
        BaseManager.cachedUserMobile = data.completeMobile
        // Logout visibility follows the stored token, not the fields of this response.
        setUserInfoViewState(BaseManager.hasToken())
    }

    /**
     * Keeps the user's shop choice stable across refreshes.
     */
    override fun setShopData(dataList: MutableList<VRShopItem>) {
        shopList = dataList
        if (dataList.isNotEmpty()) {
            // On the first load the first shop in the list is selected.
            if (cShop == null) {
                cShop = dataList[0]
                shareUrl = SkipToVrWebUtil.getVrUrl(cShop?.uniqueId ?: "", "", "")
                mView.findViewById<TextView>(R.id.my_shop_tv).text = dataList[0].shopName
                mView.findViewById<TextView>(R.id.my_location_tv).text = dataList[0].address
            } else {
                // keep the current shop if it is still in the list
                for (item in dataList) {
                    // Matches by uniqueId and returns without touching any view when it finds one.
                    // For example, with shop b selected, a new list [a, b] keeps b, while [a, c]
                    // falls through and selects a.
                    if (cShop?.uniqueId == item.uniqueId) {
                        return
                    }
                }
                cShop = dataList[0]
                shareUrl = SkipToVrWebUtil.getVrUrl(cShop?.uniqueId ?: "", "", "")
                mView.findViewById<TextView>(R.id.my_shop_tv).text =
                    dataList[0].shopName
                mView.findViewById<TextView>(R.id.my_location_tv).text =
                    dataList[0].address
            }
        } else {
            // An empty list clears the selection, the URL and both labels, so later shares carry
            // no shop.
            cShop = null
            shareUrl = ""
            mView.findViewById<TextView>(R.id.my_shop_tv).text = ""
            mView.findViewById<TextView>(R.id.my_location_tv).text = ""
        }
    }

}
