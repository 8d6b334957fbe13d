/*
 * Hosts the RongIM conversation fragment and adds the screen's own title bar, a delayed card for
 * sending a shop or goods link, a top-right button that opens either a VR page or a web page with
 * customer details, and handling for clicks on custom chat messages. initView runs the setup in a
 * fixed order. Presenter calls are asynchronous, and their results come back through onSuccess,
 * matched by the REQUEST_* tags. The companion object holds process-wide conversation state that
 * other screens and the portrait-click handler can write before a new chat screen reads it. Intent
 * extras are read again each time they are needed.
 */
package com.ralbetra.park.business.ui.chat

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ralbetra.park.business.R
import com.ralbetra.park.business.constant.BusinessConstant
import com.ralbetra.park.business.data.bean.GoodsBean
import com.ralbetra.park.business.data.bean.ParamsBean
import com.ralbetra.park.business.data.bean.ShopBean
import com.ralbetra.park.business.data.bean.rongim.CustomGoodsBean
import com.ralbetra.park.business.data.bean.rongim.CustomShopBean
import com.ralbetra.park.business.data.bean.rongim.RongChatInfo
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.manager.IMManager
import com.ralbetra.park.business.ui.home.BusinessMainActivity
import com.ralbetra.park.business.utils.SkipToVrWebUtil
import com.ralbetra.park.business.utils.SoftHideKeyBoardUtil
import com.ralbetra.park.foundation.AppRouter
import com.ralbetra.park.foundation.BaseApp
import com.ralbetra.park.foundation.util.ActivityCollector
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.ParamsBuilder
import com.ralbetra.park.foundation.util.TextHandleUtils
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import com.ralbetra.park.publicview.utils.GlideImageLoader
import com.ralbetra.park.publicview.utils.VerifyUtils
import com.google.gson.JsonObject
import io.rong.imkit.RongIM
import io.rong.imkit.fragment.ConversationFragment
import io.rong.imkit.userInfoCache.RongUserInfoManager
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo
import io.rong.message.TextMessage
import kotlinx.android.synthetic.main.business_rong_activity_chat.*

/**
 * 融云自带聊天界面
 */
@Route(path = "/business/lib/ChatActivity")
class RongChatActivity : BaseIMActivity<ChatPersenter>(), ChatContract.IChatView {


    //是否是从推送进入融云
    private var isFromPush: Boolean = false
    // Set from the shop-id lookup result or from BaseManager.isGuideFlag; it decides both the
    // button label and where the top-right button's click goes.
    private var isGuide = false
    // Both beans stay null until the presenter answers, so anything that reads them before then
    // shows empty strings.
    private var mGoodsBean: GoodsBean? = null
    private var mShopBean: ShopBean? = null
    // One fragment instance per activity; chat() gives it new arguments and puts it back into
    // empty_view on every new intent.
    private val mRongChatFragment = ConversationFragment()
    // Customer account used in the customer-info URL; it is filled either from RongUserInfoManager
    // for private chats or from the group-creator field of the shop-id lookup.
    private var userId = ""

    // Written only as a side effect of the titleFromData getter, so it stays empty until that
    // getter has run.
    private var mPushConversationId = ""


    override fun getLayoutId(): Int {
        return R.layout.business_rong_activity_chat
    }


    // The order matters: initTitle must run before showGoVrPage, which reads the title it sets,
    // and createGroupOrChat starts the delayed card before the goods or shop fetch can return.
    override fun initView() {
        super.initView()
        initTitle()
        setMiuiStatusBar()
        SoftHideKeyBoardUtil().assistActivity(this)
        createGroupOrChat()
        getGoodsOrShopInfo()
        showGoVrPage()
        sendFastAnswerMessage()
    }


    /**
     * 根据 商品id或者 店铺id 获取商品信息或者店铺信息
     */
    private fun getGoodsOrShopInfo() {
        // labelId must parse as an Int because toInt() is called on it directly; an extra that is
        // present but not numeric throws here.
        if (intent.hasExtra("labelId")) {
            var labelId = intent.getStringExtra("labelId")
            presenter.getGoodsInfo(REQUEST_GOODS_INFO, labelId.toInt(), false)

        }
        // This check is independent of the labelId branch, so both requests can go out when both
        // extras are present.
        if (intent.hasExtra("shopUniqueId")) {
            var params = ParamsBuilder.create()
                    .addString("shopUniqueId", intent.getStringExtra("shopUniqueId"))
                    .toJsonObject()
            presenter.getShopInfo(REQUEST_SHOP_INFO, params, false)
        }
    }

    override fun registerPresenter(): Class<ChatPersenter> {
        return ChatPersenter::class.java
    }


    // The data cast depends on the tag; REQUEST_SEND_CARD and REQUEST_FAST_ANSWER results reach
    // here too but match no branch and are ignored.
    override fun onSuccess(tag: Int, data: Any?) {
        when (tag) {
            REQUEST_GOODS_INFO -> {
                mGoodsBean = data as GoodsBean
                // initCard is called again only when the card is already showing, so the text it
                // first filled from a null bean is filled again once the bean arrives.
                if (layout_send_card.visibility == View.VISIBLE) initCard()
            }
            REQUEST_SHOP_INFO -> {
                mShopBean = data as ShopBean
                if (layout_send_card.visibility == View.VISIBLE) initCard()
            }
            // This answer belongs to the group request sent from showGoVrPage; it sets the guide
            // flag and the customer id before the button is set up.
            REQUEST_SHOP_ID -> {
                var rongChatInfo = data as RongChatInfo
                isGuide = rongChatInfo.userIsGuide
                userId = rongChatInfo.groupCreatorAccount
                showGoShopButton(rongChatInfo.shopUniqueId, "")
            }
        }
    }

    override fun showError(tag: Int, msg: String?) {
        Log.e(TAG, msg)
    }


    private fun createGroupOrChat() {
        chat(intent)
    }


    private fun sendShopCard() {
        var params: JsonObject
        if (intent.hasExtra("labelId")) {
            params = ParamsBuilder
                    .create()
                    .addString("initialView", intent.getStringExtra("initialView"))
                    .addString("tagId", intent.getStringExtra("labelId"))
                    .addString("shopUniqueId", intent.getStringExtra("shopUniqueId"))
                    .addString("type", intent.getStringExtra("type"))
                    .toJsonObject()
        } else {
            params = ParamsBuilder
                    .create()
                    .addString("initialView", intent.getStringExtra("initialView"))
                    .addString("shopUniqueId", intent.getStringExtra("shopUniqueId"))
                    .toJsonObject()
        }

        presenter.sendShopCard(REQUEST_SEND_CARD, params, true)

    }


    // The title comes from the first source found: the ROOM_NAME extra, then the static
    // mGroupTitle, then the query string of the intent data, which also marks the screen as opened
    // from a push.
    private fun initTitle() {
        if (intent.hasExtra(ROOM_NAME)) {
            common_title.setTitle("" + intent.getStringExtra(ROOM_NAME))
        } else if (!VerifyUtils.isBlank(mGroupTitle)) {
            common_title.setTitle(mGroupTitle)
            // The static title is cleared once used, so a later chat screen does not pick up a
            // stale group name.
            mGroupTitle = ""
        } else {
            isFromPush = true
            // Reading titleFromData here also fills mPushConversationId, so it has to come before
            // the plugin check below.
            common_title.setTitle(titleFromData)
            //注册插件
            if (!VerifyUtils.isBlank(mPushConversationId)) {
                // The extension plugin is registered only when the push target is already known to
                // the user-info cache.
                if (RongUserInfoManager.getInstance().getUserInfo(mPushConversationId) != null) {
                    IMManager.registerExtensionPlugin(BaseApp.appContext, false)
                }
            }

        }
        common_title.setOnBackListener(object : NativeTitleBar.OnBackClickListener {
            override fun onBackClick(v: View) {
                // For push-opened screens whose title differs from one fixed name, back goes to
                // the main conversation tab instead of simply closing the screen.
                if (isFromPush && common_title.getTitle() != "小狸") {
                    goConversationTab()
                } else {
                    finish()
                }

            }

        })
    }


    // Applies the same push and title rule as the title-bar back button.
    override fun onBackPressed() {
        super.onBackPressed()
        if (isFromPush && common_title.getTitle() != "小狸") {
            goConversationTab()
        } else {
            finish()
        }
    }


    // Reuses BusinessMainActivity when it is still in the activity collector and passes select=2;
    // otherwise it routes to the app main activity with select=3.
    private fun goConversationTab() {
        if (ActivityCollector.containsActivity(BusinessMainActivity::class.java.simpleName)) {
            val intent = Intent(this, BusinessMainActivity::class.java)
            intent.putExtra("select", 2)
            startActivity(intent)
        } else {
            ARouter.getInstance().build("/app/main/mainActivity")
                    .withInt("select", 3).navigation()
        }


    }


    private val titleFromData: String
        get() {
            val uri = intent.dataString
            val uriStr = Uri.decode("" + uri)
            // When there is no "?", indexOf gives -1, so the substring starts at 0 and the whole
            // string is parsed.
            var s = uriStr.substring(uriStr.indexOf("?") + 1, uriStr.length)
            val split = s.split("&")
            for (i in split) {
                Log.e(TAG, i)
            }
            var title = ""
            // With fewer than two "&" parts, the title stays empty and mPushConversationId is left
            // unchanged.
            if (split.size > 1) {
                val split2 = split[1].split("=")
                if (split2.size > 1) {
                    title = split2[1]
                }

                // getOrElse gives an empty id when the first part has no "=" value.
                val pushId = split[0].split("=")
                mPushConversationId = pushId.getOrElse(1) { "" }
            }
            return title
        }


    // A new intent rebuilds the card and the fragment arguments, but it does not rerun the title,
    // the button or the fetch steps.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        chat(intent)
    }


    //判断界面是否需要显示前往互动页面按钮
    private fun showGoVrPage() {
        // A right-title extra suppresses the button completely; otherwise titles that match a
        // system user return early before any lookup.
        if (intent.hasExtra(ROOM_RIGHT_TITLE)) {
            //带右上角标题时不显示按钮
        } else {
            val title = common_title.getTitle()
            //系统用户不显示按钮
            val list = IMManager.SYSTEM_USER
            for (item in list) {
                if (item == title) {
                    return
                }
            }
            // For a private chat, the customer id comes from the local user-info cache, and the
            // button appears only when that cache has the user.
            if (mConversionType == Conversation.ConversationType.PRIVATE) {
                if (!VerifyUtils.isBlank(mGroupId)) {
                    if (RongUserInfoManager.getInstance().getUserInfo(mGroupId) != null) {
                        val userInfo = RongUserInfoManager.getInstance().getUserInfo(mGroupId)
                        userId = userInfo.userId
                        showGoShopButton(mShopUniqueId, "")
                    }
                }
            } else if (mConversionType == Conversation.ConversationType.GROUP) {
                //判断是 群聊
                if (!VerifyUtils.isBlank(mGroupId)) {
                    // Group chats ask the server for the shop id, and onSuccess sets up the button
                    // later; mGroupId is cleared afterwards so the next screen starts empty.
                    val params = ParamsBuilder.create().addString("roomId", mGroupId).toJsonObject()
                    presenter.getShopId(REQUEST_SHOP_ID, params, false)
                    //用完之后清空
                    mGroupId = ""
                }
            }
        }
    }

    private fun chat(intent: Intent?) {

        // The card check is scheduled before the fragment swap, and it runs 500 ms later whether
        // or not the fetch has finished.
        initCard()
        val bundle = intent?.extras
        // Passing all intent extras as the fragment arguments is how the conversation fragment
        // receives the incoming intent's extras.
        mRongChatFragment.arguments = bundle

        supportFragmentManager.beginTransaction()
                .replace(R.id.empty_view, mRongChatFragment).commitAllowingStateLoss()
    }


    //顶部显示前往互动页面的按钮
    private fun showGoShopButton(shopUniqueId: String, fromCustomerFragment: String) {
        // The global guide flag wins over the conversation type; otherwise private chats hide the
        // button and every other type shows it.
        if (BaseManager.isGuideFlag) {
            isGuide = true
            tv_vr.visibility = View.VISIBLE
        } else if (mConversionType == Conversation.ConversationType.PRIVATE) {
            tv_vr.visibility = View.GONE
        } else {
            tv_vr.visibility = View.VISIBLE
        }

        // Only the guide case changes the label and background; otherwise the layout's own text
        // stays.
        if (isGuide) {
            tv_vr.text = "客户信息"
            tv_vr.setBackgroundResource(R.drawable.business_shop_vr_user_bg)
        }

        tv_vr.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (isGuide) {
                    // The URL is built by concatenating the shop id, the customer id and the
                    // current token onto the configured USER_INFO base, with no encoding.
                    var url = BusinessConstant.ConfigUrl.USER_INFO + "shopUniqueId=" + shopUniqueId + "&userId=" + userId + "&token=" + BaseManager.token
                    var bundle = Bundle()
                    bundle.putString("URL", url)
                    bundle.putString("titleName", "客户信息")
                    bundle.putString("setStatusGreen", "setStatusGreen")
                    bundle.putString("fromCustomerFragment", "fromCustomerFragment")
                    bundle.putString("im_count", userId)
                    AppRouter.openWeb(bundle, this@RongChatActivity)
                } else {
                    // When a WebActivity is already in the stack, closing this screen returns to
                    // it instead of opening another VR page.
                    if (ActivityCollector.containsActivity("WebActivity")) {
                        finish()
                    } else {
                        SkipToVrWebUtil
                                .toVrWebPage(this@RongChatActivity, shopUniqueId, "", "", BaseManager.hasToken(), fromCustomerFragment)
                    }
                }
            }
        })


    }

    // Runs 500 ms later on a Handler of the current thread; it does nothing unless the intent has
    // isShowSendCard.
    private fun initCard() {
        //延迟检查是否需要显示 发送商铺/商品 布局
        Handler().postDelayed({
            if (this@RongChatActivity.intent.hasExtra("isShowSendCard")) {
                val ll = layout_send_card
                ll.visibility = View.VISIBLE

                val btnSend = ll.findViewById<Button>(R.id.btn_send_card)

                var goodsName = ""//商铺/商品名称
                var shopName = ""//店铺名称
                var mallName = ""//商场名
                var imgUrl = ""//封面
                // With labelId, the card shows goods data and the mall name in brackets; without
                // it, the card shows shop data and hides the mall view.
                if (this@RongChatActivity.intent.hasExtra("labelId")) {
                    goodsName = mGoodsBean?.goodsInfo?.goodsName ?: ""
                    shopName = mGoodsBean?.shopName ?: ""
                    mallName = mGoodsBean?.mallName ?: ""
                    imgUrl = mGoodsBean?.tagImgUrl ?: ""

                    btnSend?.text = "发送商品"
                    if (!VerifyUtils.isBlank(mallName)) {
                        val tvMall = ll.findViewById<TextView>(R.id.tv_mall_name)
                        tvMall?.text = "(" + mallName + ")"
                    }

                    // A shop name longer than 15 characters hides the mall label, even after it
                    // has been set above.
                    if (shopName.length > 15) {
                        val tvMall = ll.findViewById<TextView>(R.id.tv_mall_name)
                        tvMall?.visibility = View.GONE
                    }
                } else {
                    // In the shop case, goodsName takes the shop name and shopName takes the mall
                    // name, so the two text views show shop and mall.
                    goodsName = mShopBean?.shopName ?: ""
                    shopName = mShopBean?.mallName ?: ""
                    //封面
                    val shopUniqueId = "" + this@RongChatActivity.intent?.getStringExtra("shopUniqueId")
                    // The cover URL is built from the shop id alone; if the extra is missing, the
                    // "" + null concatenation puts the text "null" in the path.
                    imgUrl = BusinessConstant.ConfigUrl.BASE_NEW_IMG_URL + "/cover/" + shopUniqueId + "/cover.jpg"

                    btnSend?.text = "发送店铺"

                    val tvMall = ll.findViewById<TextView>(R.id.tv_mall_name)
                    tvMall?.visibility = View.GONE
                }

                // Both names are passed through abbreviate15 before display.
                ll.findViewById<TextView>(R.id.tv_goods_name)?.text = TextHandleUtils.abbreviate15(goodsName)
                ll.findViewById<TextView>(R.id.tv_shop_name)?.text = TextHandleUtils.abbreviate15(shopName)
                ll.findViewById<ImageView>(R.id.iv_goods)?.let { it1 ->
                    GlideImageLoader()
                            .loadCenterCrop(this@RongChatActivity,
                                    imgUrl,
                                    it1,
                                    R.mipmap.business_mrt_list_goods)
                }
                //给Btn设置点击事件
                btnSend?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Sending posts the card to the presenter and then hides the layout; the
                        // close icon only hides it.
                        sendShopCard()
                        ll.visibility = View.GONE
                    }

                })
                ll.findViewById<ImageView>(R.id.iv_close)?.setOnClickListener { ll.visibility = View.GONE }
            }
        }, 500)
    }


    override fun onRestart() {
        super.onRestart()
    }


    override fun onResume() {
        super.onResume()
        setConversationClickListener()
    }


    // The listener is cleared before super.onPause and set again in onResume, so the global RongIM
    // hook holds this activity only while it is in the foreground.
    override fun onPause() {
        RongIM.setConversationClickListener(null)
        super.onPause()
    }


    // These fields are static and shared by every instance of this screen, and other code can
    // write them before this screen starts.
    companion object {
        var mGroupTitle = ""
        var mGroupId = ""
        var mShopUniqueId = ""

        /**
         * Defaults to GROUP; the portrait-click handler sets PRIVATE before it opens a one-to-one
         * chat, so the new screen's showGoVrPage takes the private branch.
         */
        var mConversionType = Conversation.ConversationType.GROUP

        /**
         * Request tags passed to the presenter and matched again in onSuccess and showError.
         */
        const val REQUEST_GOODS_INFO = 0x2711
        const val REQUEST_SHOP_INFO = 0x2712
        const val REQUEST_SHOP_ID = 0x2713
        const val REQUEST_SEND_CARD = 0x2714
        const val REQUEST_FAST_ANSWER = 0x2715

        const val ROOM_ID = "roomId"
        const val ROOM_NAME = "roomName"
        const val ROOM_RIGHT_TITLE = "roomRigntTitle"
        const val SET_STATUS_GREEN = "setStatusGreen"
        const val IS_SHOW_SEND_CARD = "isShowSendCard"
        const val ASK_DETAIL = 0x0001
        const val ASK_DISCOUNT = 0x0002
    }

    // Installs one global RongIM click listener; only the portrait click and the two custom
    // message types get behaviour here.
    private fun setConversationClickListener() {
        RongIM.setConversationClickListener(object : RongIM.ConversationClickListener {
            override fun onUserPortraitClick(context: Context, conversationType: Conversation.ConversationType, user: UserInfo, targetId: String): Boolean {
                Log.e(TAG, user.userId + "---" + user.name + "---")
                // Portrait taps are consumed without action in private chats, for the user's own
                // avatar and for system users.
                if (conversationType == Conversation.ConversationType.PRIVATE) {
                    return true
                }
                if (user.userId == RongIM.getInstance().currentUserId) {
                    return true
                }

                var list = IMManager.SYSTEM_USER
                for (item in list) {
                    if (item == user.name) {
                        return true
                    }
                }
                // Refreshes the tapped user's info and registers the plugin before the new private
                // conversation opens.
                IMManager.updateUserInfo(user.userId)
                //注册插件
                IMManager.registerExtensionPlugin(BaseApp.appContext, false)

                var bundle = Bundle()
                bundle.putString(ROOM_ID, user.userId)
                bundle.putString(ROOM_NAME, user.name)
                // The static type and id are set before startConversation so that the new screen's
                // showGoVrPage can find this user in the cache.
                mConversionType = Conversation.ConversationType.PRIVATE
                mGroupId = user.userId
                // No conversation is started when the current chat's target is the user's own id.
                if (RongIM.getInstance().currentUserId != targetId) {
                    RongIM.getInstance().startConversation(this@RongChatActivity,
                            Conversation.ConversationType.PRIVATE, user.getUserId(), user.getName(), bundle)
                }
                // Returning true marks the portrait click as handled here.
                return true
            }

            override fun onMessageClick(context: Context, view: View, message: Message): Boolean {

                // Custom message types are recognised by their object name, and the content is
                // cast to the matching bean.
                if (message.objectName == "IM:GoodsMsg") {
                    //商品被点击，跳转到互动页面
                    var goodsBean = message.content as CustomGoodsBean
                    // A positive tid becomes its text form, and traceid becomes a query fragment:
                    // tid 42 gives "42" and "&tid=42", while tid 0 gives two empty strings.
                    var tid = if (goodsBean.tid > 0) "" + goodsBean.tid else ""
                    var traceid = if (!TextUtils.isEmpty(tid)) "&tid=" + goodsBean.tid else ""

                    // The positional arguments must keep the order of the ParamsBean constructor;
                    // tagId is converted to text and parsed back into an Int.
                    val param = ParamsBean(
                            goodsBean.address,
                            goodsBean.shopName,
                            goodsBean.goodsName,
                            goodsBean.goodsPrice,
                            "",
                            goodsBean.shopUniqueId,
                            goodsBean.labelList,
                            Integer.parseInt("" + goodsBean.tagId),
                            0,
                            "",
                            "" + goodsBean.previewImgUrl,
                            "",
                            traceid,
                            "",
                            0,
                            "",
                            0,
                            0,
                            0,
                            "",
                            0.toDouble(),
                            tid

                    )
                    SkipToVrWebUtil.toVrWebPage(view.context, param, 0)
                } else if (message.objectName == "IM:ShopMsg") {
                    //店铺被点击，跳转到互动页面
                    var shopBean = message.content as CustomShopBean
                    // The shop branch builds the same trace values as the goods branch, but leaves
                    // the goods name, price and tag id empty or zero.
                    var tid = if (shopBean.tid > 0) "" + shopBean.tid else ""
                    var traceid = if (!TextUtils.isEmpty(tid)) "&tid=" + shopBean.tid else ""

                    val param = ParamsBean(
                            shopBean.address,
                            shopBean.shopName,
                            "",
                            "",
                            "",
                            shopBean.shopUniqueId,
                            shopBean.labelList,
                            0,
                            0,
                            "",
                            "" + shopBean.previewImgUrl,
                            "",
                            traceid,
                            "",
                            0,
                            "",
                            0,
                            0,
                            0,
                            "",
                            0.toDouble(),
                            tid
                    )
                    SkipToVrWebUtil.toVrWebPage(view.context, param, 0)


                } else if (message.objectName == "IM:RealtimeMsg") {
                }

                // Every message click returns false, including the two types handled above.
                return false
            }

            override fun onMessageLinkClick(context: Context, link: String, message: Message): Boolean {
                return false
            }

            override fun onMessageLongClick(context: Context, view: View, message: Message): Boolean {
                return false
            }

            override fun onUserPortraitLongClick(context: Context, conversationType: Conversation.ConversationType, user: UserInfo, targetId: String): Boolean {
                return false
            }
        })
    }


    //发送快速回答的消息
    private fun sendAnswerMessage() {
        // Sends the content extra directly through RongIM as a text message to the ROOM_ID target;
        // the callbacks ignore every result.
        if (intent.hasExtra("content")) {
            var content = intent.getStringExtra("content")
            // The conversation type is fixed to GROUP, whatever mConversionType holds.
            var type = Conversation.ConversationType.GROUP
            var message = Message.obtain(intent.getStringExtra(ROOM_ID), type, TextMessage.obtain(content))
            RongIM.getInstance().sendMessage(message, null, null, object : IRongCallback.ISendMessageCallback {
                override fun onAttached(message: Message) {

                }

                override fun onSuccess(message: Message) {

                }

                override fun onError(message: Message, errorCode: RongIMClient.ErrorCode) {
                }

            })
        }
    }


    // Sends the question through the presenter instead of RongIM; the tag id goes in as a number
    // and the shop id as text.
    private fun sendFastAnswerMessage() {
        if (intent.hasExtra("content")) {
            var content = intent.getStringExtra("content")
            var params: JsonObject
            // As in getGoodsOrShopInfo, a labelId that is present has to be numeric.
            if (intent.hasExtra("labelId")) {
                params = ParamsBuilder
                        .create()
                        .addNumber("tagId", intent.getStringExtra("labelId").toInt())
                        .addString("shopUniqueId",intent.getStringExtra("shopUniqueId"))
                        .addString("question", content)
                        .toJsonObject()
            } else {
                params = ParamsBuilder
                        .create()
                        .addString("shopUniqueId",intent.getStringExtra("shopUniqueId"))
                        .addString("question", content)
                        .toJsonObject()
            }


            // Uses the REQUEST_FAST_ANSWER tag, which onSuccess does not handle, so the reply has
            // no effect on this screen.
            presenter.sendFastAnswer(REQUEST_FAST_ANSWER, params, false)
        }
    }
}
