package com.ralbetra.park.business.ui.fragment

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View

import com.ralbetra.park.business.R
import com.ralbetra.park.business.constant.BusinessConstant
import com.ralbetra.park.business.data.bean.GoodsBean
import com.ralbetra.park.business.data.bean.ShopDetailBean
import com.ralbetra.park.business.data.bean.rongim.CallingCardBean
import com.ralbetra.park.business.data.bean.rongim.CustomGoodsBean
import com.ralbetra.park.business.data.bean.rongim.CustomShopBean
import com.ralbetra.park.business.data.bean.rongim.TakeLookInfo
import com.ralbetra.park.business.manager.IMManager
import com.ralbetra.park.business.ui.chat.RongChatActivity
import com.ralbetra.park.business.ui.chat.RongMessageActivity
import com.ralbetra.park.business.ui.home.BusinessMainActivity
import com.ralbetra.park.business.ui.home.BusinessMainContract
import com.ralbetra.park.business.ui.home.BusinessMainPresenter
import com.ralbetra.park.business.widget.ImShareDialog
import com.ralbetra.park.foundation.BaseApp
import com.ralbetra.park.foundation.ui.base.BaseMvpFragment
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.util.bar.StatusBarUtil2

import io.rong.imkit.RongIM
import io.rong.imkit.model.UIConversation
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent

/**
 * 消息Fragment
 */
class RongMessageFragment : BaseMvpFragment<BusinessMainPresenter>(), BusinessMainContract.IBusinessMainView {
    override fun getLayoutId(): Int {
        return R.layout.business_rongyun_fragment_message
    }

    override fun registerPresenter(): Class<BusinessMainPresenter> {
        return BusinessMainPresenter::class.java
    }

    /**
     * Presenter callbacks are left empty, and nothing in this fragment reads their results.
     */
    override fun onSuccess(tag: Int, data: Any?) {

    }

    override fun showError(tag: Int, msg: String?) {

    }

    /**
     * Built in the initializer, so this lateinit field is always set before initView,
     * refreshConversationList or getSyncUnReadCount touch it.
     */
    private lateinit var conversationListFragment: CustomeConversationListFramentB
    /**
     * Both beans may stay null. The card fields then get null or, where strings are concatenated,
     * the text "null"; for example "[" + null + "]" gives "[null]".
     */
    private var mGoodsBean: GoodsBean? = null
    private var mShopBean: ShopDetailBean? = null
    private var mView: View? = null
    /**
     * Holds the conversation last tapped. The send-success callback reopens this conversation, and
     * onConversationClick stores it before any dialog or send can start.
     */
    private var uiConversationM: UIConversation? = null

    init {
        conversationListFragment = CustomeConversationListFramentB()
    }

    override fun initView(view: View) {
        super.initView(view)
        mView = view
        init(view)
        StatusBarUtil2.setStatusBarDarkTheme(activity as Activity, true)
        // Each conversation type given "false" shows its conversations as separate rows rather
        // than folded into one aggregated entry.
        val uri = Uri.parse("rong://" + activity?.applicationInfo?.packageName).buildUpon()
            .appendPath("conversationlist")
            .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话非聚合显示
            .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")//设置群组会话非聚合显示
            .appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false")//设置公共服务号会话非聚合显示
            .appendQueryParameter(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), "false")//设置公共服务号会话非聚合显示
            .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")//设置系统会话非聚合显示
            .build()
        // The list fragment reads its configuration from this URI, so it is assigned before the
        // transaction below adds the fragment.
        conversationListFragment!!.uri = uri
        val fragmentManager = childFragmentManager
        val transaction = fragmentManager?.beginTransaction()
        // The list fragment takes over R.id.container of this fragment's own layout.
        transaction?.replace(R.id.container, conversationListFragment)
        transaction?.commit()
        // Runs after mView is set. Inside BusinessMainActivity, this fragment's own status bar
        // placeholder and title are hidden; in any other host they stay visible.
        hideTitle()
    }

    private fun hideTitle() {
        if (activity is BusinessMainActivity) {
            mView?.findViewById<View>(R.id.rong_msg_statusBar)?.visibility = View.GONE
            mView?.findViewById<View>(R.id.rong_msg_tv_title)?.visibility = View.GONE
        }
    }

    /**
     * Asks the child list fragment to rebuild its displayed state.
     */
    fun refreshConversationList() {
        conversationListFragment.onRestoreUI()
    }

    fun setGoodsBean(goodsBean: GoodsBean?) {
        mGoodsBean = goodsBean
    }

    fun setShopBean(shopBean: ShopDetailBean?) {
        mShopBean = shopBean
    }

    /**
     * Each callback returns whether it consumed the event. Returning false leaves the event to
     * RongIM's own handling, which is what all callbacks except onConversationClick do.
     */
    private fun setConversationListBehaviorListener() {
        RongIM.setConversationListBehaviorListener(object : RongIM.ConversationListBehaviorListener {
            override fun onConversationPortraitClick(
                context: Context?,
                conversationType: Conversation.ConversationType?,
                targetId: String?
            ): Boolean {
                return false
            }

            override fun onConversationPortraitLongClick(
                context: Context?,
                conversationType: Conversation.ConversationType?,
                targetId: String?
            ): Boolean {
                return false
            }

            override fun onConversationLongClick(
                context: Context?,
                view: View?,
                uiConversation: UIConversation?
            ): Boolean {
                return false
            }

            override fun onConversationClick(
                context: Context,
                view: View,
                uiConversation: UIConversation
            ): Boolean {
                // Stored first so that the send callback in sendCardMessage can later reopen this
                // same conversation.
                uiConversationM = uiConversation
                // In RongMessageActivity, a tap only picks the recipient. The dialog label follows
                // the same extra priority as sendCardMessage: shopName, then labelId, then invite,
                // otherwise a shop card.
                if (context is RongMessageActivity) {
                    val uiConversationTitle = uiConversation.uiConversationTitle
                    // Concatenating with "" turns a null icon URL into the string "null" rather
                    // than passing null to the dialog.
                    val headUrl = "" + uiConversation.iconUrl
                    val shopName =
                        if (activity?.intent?.hasExtra("shopName")!!) "导购名片分享" else if (activity?.intent?.hasExtra(
                                "labelId"
                            )!!
                        ) "[" + mGoodsBean?.shopName + "]" + mGoodsBean?.goodsInfo?.goodsName else if (activity?.intent?.hasExtra(
                                "invite"
                            )!!
                        ) "带逛邀请" else "[海狸逛逛] " + mShopBean?.shopName
                    showSendDialog(uiConversation, uiConversationTitle, headUrl, shopName)
                    return true
                }
                val uiConversationTitle = uiConversation.uiConversationTitle
                val bundle = Bundle()
                // Private chat path: user info is refreshed unless the title names a service user.
                // The extension plugins are registered with the non-group flag, and roomId and
                // roomName travel in the bundle.
                if (uiConversation.conversationType === Conversation.ConversationType.PRIVATE) {
                    if (!IMManager.isServiceUser(uiConversationTitle)) {
                        IMManager.updateUserInfo(uiConversation.conversationTargetId)
                    }
                    IMManager.registerExtensionPlugin(BaseApp.appContext, false)
                    bundle.putString("roomId", uiConversation.conversationTargetId)
                    bundle.putString("roomName", uiConversationTitle)
                    RongIM.getInstance().startConversation(
                        context, Conversation.ConversationType.PRIVATE,
                        uiConversation.conversationTargetId, uiConversationTitle, bundle
                    )
                    // These static fields on RongChatActivity record the chosen target and type;
                    // the group path below sets the same fields plus a title.
                    RongChatActivity.mGroupId = uiConversation.conversationTargetId
                    RongChatActivity.mConversionType = Conversation.ConversationType.PRIVATE
                    return true
                }
                // Every non-private type is treated as a group: group info and members are
                // refreshed and plugins are registered with the group flag. A null title falls
                // back to the group placeholder, and false leaves opening the chat to RongIM.
                IMManager.updateGroupInfo(uiConversation.conversationTargetId)
                IMManager.updateGroupMember(uiConversation.conversationTargetId)
                IMManager.registerExtensionPlugin(BaseApp.appContext, true)
                RongChatActivity.mGroupTitle = uiConversationTitle ?: "群消息"
                RongChatActivity.mGroupId = uiConversation.conversationTargetId
                RongChatActivity.mConversionType = Conversation.ConversationType.GROUP
                return false
            }
        })
    }


    private fun showSendDialog(
        uiConversation: UIConversation,
        title: String,
        headUrl: String,
        shopName: String
    ) {
        // The dialog shows the recipient's title and avatar with the label chosen above; only
        // onShareClick leads to a send.
        val dialog = ImShareDialog(activity!!, title, headUrl, shopName)
        dialog.listener = object : ImShareDialog.OnIMShareListener {
            override fun onShareClick() {
                // Push content and push data carry the same bracketed tag. The branch order
                // matches sendCardMessage, so the tag always agrees with the card type actually
                // sent.
                var pushContent = ""
                var pushData = ""
                if (activity?.intent?.hasExtra("shopName")!!) {
                    pushContent = "[导购名片]"
                    pushData = "[导购名片]"
                } else if (activity?.intent?.hasExtra("labelId")!!) {
                    pushContent = "[商品卡片]"
                    pushData = "[商品卡片]"
                } else if (activity?.intent?.hasExtra("invite")!!) {
                    pushContent = "[带逛邀请]"
                    pushData = "[带逛邀请]"
                } else {
                    pushContent = "[店铺卡片]"
                    pushData = "[店铺卡片]"
                }
                sendCardMessage(
                    uiConversation.conversationTargetId,
                    pushContent,
                    pushData,
                    uiConversation.conversationType
                )
            }

            override fun onShareCancel() {
                // Cancel only logs; nothing is sent.
                Log.e(TAG, "取消")
            }
        }
        dialog.show()
    }


    private fun sendCardMessage(
        targetId: String,
        pushContent: String,
        pushData: String,
        conversationType: Conversation.ConversationType
    ) {
        // Exactly one card type is built, chosen by the first extra present in the order shopName,
        // labelId, invite; with none of them a shop card is sent. For example, an intent carrying
        // both labelId and invite yields a goods card.
        val content: MessageContent
        if (activity?.intent?.hasExtra("shopName")!!) { //导购名片分享
            content = CallingCardBean()
            (content as CallingCardBean).guideImgUrl = BaseManager.userHeadImg
            content.guideMobile = BaseManager.cachedUserMobile
            content.guideName = BaseManager.userName
            // The calling-card branch requires the shopAddress, shopName and shopUniqueId extras
            // to be present, since each is read with !!.
            content.shopAddress = activity?.intent?.getStringExtra("shopAddress")!!
            content.shopName = activity?.intent?.getStringExtra("shopName")!!
            content.shopUniqueId = activity?.intent?.getStringExtra("shopUniqueId")!!
            content.setTid(BaseManager.userUId)
        } else if (activity?.intent?.hasExtra("labelId")!!) { //单个商品分享
            content = CustomGoodsBean()
            (content as CustomGoodsBean).setLabelList(mGoodsBean?.goodsInfo?.labelList)
            // labelId arrives as a string and is parsed to Long; a non-numeric value throws
            // NumberFormatException.
            content.setTagId(activity?.intent?.getStringExtra("labelId")?.toLong())
            content.setShopUniqueId(mGoodsBean?.shopUniqueId)
            content.setGoodsName(mGoodsBean?.goodsInfo?.goodsName)
            content.setShopName(mGoodsBean?.shopName)
            content.setPreviewImgUrl(mGoodsBean?.tagImgUrl)
            content.setGoodsPrice(mGoodsBean?.goodsInfo?.goodsPrice)
            content.setAddress(mShopBean?.address)
            content.setTid(BaseManager.userUId)
            // The discount rate is sent as text, and a missing rate becomes "0.0".
            content.setDiscountRate("" + (mGoodsBean?.goodsInfo?.discountRate ?: 0.0))
        } else if (activity?.intent?.hasExtra("invite")!!) { //带逛邀请
            content = TakeLookInfo()
            (content as TakeLookInfo).address = mShopBean?.address
            content.shopName = mShopBean?.shopName
            content.labels = mShopBean?.labelList
            // The preview path is the base image URL + "/cover/" + shopUniqueId + "/cover.jpg". A
            // missing id puts the text "null" into the path.
            content.previewImgUrl = (BusinessConstant.ConfigUrl.BASE_NEW_IMG_URL +
                    "/cover/" + activity?.intent?.getStringExtra("shopUniqueId") + "/cover.jpg")
            content.tid = BaseManager.userUId
            content.from = ""
            content.avatarUrl = ""
            content.imAccount = ""
            content.shopUniqueId = activity?.intent?.getStringExtra("shopUniqueId")
        } else {
            content = CustomShopBean()
            (content as CustomShopBean).setLabelList(mShopBean?.labelList)
            content.setShopName(mShopBean?.shopName)
            content.setTid(BaseManager.userUId)
            // Prefixing with "" makes the id a non-null string, so a missing extra is stored as
            // "null" in both the id and the image path.
            val shopUniqueId = "" + activity?.intent?.getStringExtra("shopUniqueId")
            content.setPreviewImgUrl(BusinessConstant.ConfigUrl.BASE_NEW_IMG_URL + "/cover/" + shopUniqueId + "/cover.jpg")
            content.setAddress(mShopBean?.address)
            content.setShopUniqueId(shopUniqueId)
        }
        val message = Message.obtain(targetId, conversationType, content)
        message.extra = "Android"

        // pushContent and pushData are handed to RongIM as the push notification text and payload
        // for this message.
        RongIM.getInstance().sendMessage(
            message, pushContent, pushData,
            object : IRongCallback.ISendMessageCallback {
                override fun onAttached(message: Message) {
                    Log.e(TAG, message.toString())
                }

                // On success, the host activity is closed and the chat with uiConversationM is
                // opened. If the fragment is already detached, activity is null and nothing more
                // happens.
                override fun onSuccess(message: Message) {
                    Log.e(TAG, message.toString())
                    val act = activity ?: return
                    act.finish()
                    ToastUtil.showSuccessToast("消息发送成功！", act)
                    val bundle = Bundle()
                    bundle.putString("roomId", uiConversationM?.conversationTargetId)
                    bundle.putString("roomName", uiConversationM?.uiConversationTitle)
                    RongIM.getInstance().startConversation(
                        act,
                        uiConversationM?.conversationType,
                        uiConversationM?.conversationTargetId,
                        uiConversationM?.uiConversationTitle, bundle
                    )

                }

                // Failure also closes the host activity and shows a failure message; no retry is
                // attempted.
                override fun onError(message: Message, i: RongIMClient.ErrorCode) {
                    val act = activity ?: return
                    act.finish()
                    ToastUtil.showSuccessToast("消息发送失败！", act)
                }
            })
    }

    /**
     * The unread total comes straight from the child list fragment.
     */
    fun getSyncUnReadCount(): Int {
        return conversationListFragment.syncUnReadCount()
    }

    private fun init(view: View) {

    }


    override fun onResume() {
        super.onResume()
        // The listener is registered globally on RongIM, so the most recently resumed fragment
        // handles clicks for every conversation list.
        setConversationListBehaviorListener()
    }

    override fun onPause() {
        // Paired with the registration in onResume: while paused, no listener is set, so taps fall
        // back to RongIM's default handling.
        RongIM.setConversationListBehaviorListener(null)
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
