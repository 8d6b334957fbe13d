/*
 * Hosts a RongIM sub-conversation list for a shop or goods chat and, when the launch Intent
 * carries "isGroup", asks the presenter to create a shop group chat instead. initView sets the
 * title, then either requests a group (its reply opens a Rong group conversation) or loads the
 * fragment. It then asks for the goods or shop details that fill mGoodsBean and mShopBean. Every
 * presenter reply arrives in onSuccess and is routed by its request tag. initCard reads those
 * beans 1500 ms later to fill a send card, and onResume/onPause set and clear a process-wide
 * RongIM click listener.
 */
package com.ralbetra.park.business.ui.chat

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.GoodsBean
import com.ralbetra.park.business.data.bean.GroupBean
import com.ralbetra.park.business.data.bean.ShopBean
import com.ralbetra.park.business.data.bean.rongim.RongChatInfo
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.utils.SkipToVrWebUtil
import com.ralbetra.park.business.utils.SoftHideKeyBoardUtil
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.ParamsBuilder
import com.ralbetra.park.foundation.util.TextHandleUtils
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import com.ralbetra.park.publicview.utils.GlideImageLoader
import com.ralbetra.park.publicview.utils.VerifyUtils
import com.google.gson.JsonObject
import io.rong.imkit.RongIM
import io.rong.imkit.fragment.SubConversationListFragment
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo
import kotlinx.android.synthetic.main.business_rong_activity_chat.*

@Route(path = "/business/lib/SubChatActivity")
class RongSubChatActivity : BaseIMActivity<ChatPersenter>(), ChatContract.IChatView {



    // Request tags passed to the presenter and handed back to onSuccess/showError, so each value
    // must stay distinct.
    companion object {
        const val REQUEST_GUIDE_LIST = 1 //导购列表
        const val REQUEST_IS_CREATE = 2
        const val REQUEST_SET_GROUPID = 3 //上报服务端groupid入参
        const val REQUEST_ASK_SHOP = 4097 //创建聊天室

        const val REQUEST_GOODS_INFO = 1001
        const val REQUEST_SHOP_INFO = 1002
        const val REQUEST_SHOP_ID = 1003

        /**
         * Held in the companion object, so it is shared by every instance and persists between
         * launches. initTitle uses it when a guide is logged in or no "shopName" extra is given.
         */
        var mGroupTitle = ""

    }

    private var mShopName: String? = null

    // One fragment instance per activity; each chat call swaps in new arguments and replaces the
    // container with this same object.
    private val mRongChatFragment = SubConversationListFragment()

    private var mCreating = false

    private var mJoinTypeIndex = 2
    private var mGroupId = ""

    override fun getLayoutId(): Int  = R.layout.business_rong_activity_chat

    // The goods and shop requests are sent here, right after the conversation setup, so their
    // replies have the 1500 ms card delay in which to arrive.
    override fun initView() {
        super.initView()
        initTitle()
        setMiuiStatusBar()
        SoftHideKeyBoardUtil().assistActivity(this)
        createGroupOrChat()
        getGoodsOrShopInfo()
    }

    private fun getGoodsOrShopInfo() {
        // labelId is parsed with Integer.parseInt, so an extra that is not a decimal integer (or
        // is missing its value) throws NumberFormatException here.
        if (intent.hasExtra("labelId")){
            var id = intent.getStringExtra("labelId")
            presenter.getGoodsInfo(REQUEST_GOODS_INFO, Integer.parseInt(id),false)
        }
        if (intent.hasExtra("shopUniqueId")){
            var json = ParamsBuilder.create().addString("shopUniqueId",intent.getStringExtra("shopUniqueId")).toJsonObject()
            presenter.getShopInfo(REQUEST_SHOP_INFO, json,false)
        }
    }

    override fun registerPresenter(): Class<ChatPersenter> {
        return ChatPersenter::class.java
    }

    // Each cast is unchecked: a reply of the wrong type for its tag throws ClassCastException.
    // Tags without a branch, such as REQUEST_GUIDE_LIST and REQUEST_SET_GROUPID, are ignored.
    override fun onSuccess(tag: Int, data: Any?) {
        when(tag){
            REQUEST_IS_CREATE -> {
                groupBean = data as GroupBean
                getGuideList()
            }
            // The created group's roomId becomes the Rong target id and roomName the conversation
            // title.
            REQUEST_ASK_SHOP -> {
                var groupBean  = data as GroupBean
                RongIM.getInstance()
                        .startConversation(this@RongSubChatActivity, Conversation.ConversationType.GROUP, groupBean.roomId, groupBean.roomName, null)
            }
            REQUEST_GOODS_INFO -> {
                mGoodsBean = data as GoodsBean

            }
            REQUEST_SHOP_INFO -> {
                mShopBean = data as ShopBean
            }
            // The shop id from the reply is shown on the VR button, with an empty last argument.
            REQUEST_SHOP_ID -> {
                //展示vr按钮，传递店铺id
                showGoShopButton((data as RongChatInfo).shopUniqueId, "")
            }
        }
    }

    private var mGoodsBean : GoodsBean? = null
    private var mShopBean : ShopBean? = null
    private var groupBean: GroupBean? = null
    // Failures are only logged, so the UI shows nothing and any card fields that depend on the
    // missing reply stay empty.
    override fun showError(tag: Int, msg: String?) {
        Log.e(TAG, msg ?: "")
    }

    // Only the presence of "isGroup" is checked, never its value.
    private fun createGroupOrChat() {
        if (intent.hasExtra("isGroup")){
            isCreate()
        }else{
            chat(intent)
        }
    }

    // Sent with REQUEST_ASK_SHOP, so a successful reply goes to the startConversation branch of
    // onSuccess.
    private fun isCreate(){
        var json  = ParamsBuilder.create().
                addString("shopUniqueId", intent.getStringExtra("shopUniqueId")).toJsonObject()
        presenter.createGroup(REQUEST_ASK_SHOP, json, true)
    }



    // Requests a single page of up to 100 guides for the shop; results beyond that page are not
    // fetched.
    private fun getGuideList() {
        var json: JsonObject = ParamsBuilder.create()
                .addNumber("pageNo", 1)
                .addBoolean("im", true)
                .addNumber("pageSize", 100)
                .addString("shopUniqueId", intent.getStringExtra("shopUniqueId")).toJsonObject()
        presenter.getGuideList(REQUEST_GUIDE_LIST, json, true)
    }

    // Builds the body that reports a room id to the server. "type" defaults to an empty string,
    // and tagId is added only when a labelId extra exists, parsed as an int.
    private fun setGroupId(rooId: String) {
        var type = ""
        if (intent.hasExtra("type")) {
            type = intent.getStringExtra("type")
        }
        var json: JsonObject
        if(intent.hasExtra("labelId")){
            json = ParamsBuilder.create()
                    .addString("roomId", rooId)
                    .addString("initialView", intent.getStringExtra("initialView"))
                    .addNumber("tagId", Integer.parseInt(intent.getStringExtra("labelId")))
                    .addString("shopUniqueId", intent.getStringExtra("shopUniqueId"))
                    .addString("type", type).toJsonObject()

        }else{
            json  =ParamsBuilder.create().addString("roomId", rooId)
                            .addString("initialView", intent.getStringExtra("initialView"))
                            .addString("shopUniqueId", intent.getStringExtra("shopUniqueId"))
                            .addString("type", type).toJsonObject()
        }

        presenter.setGroupId(REQUEST_SET_GROUPID, json, true)

    }

    // A guide session always gets the shared group title, even if a shop name was passed.
    private fun initTitle() {
        if (BaseManager.isGuideFlag || !intent.hasExtra("shopName")) {
            common_title.setTitle(mGroupTitle)

        } else {
            common_title.setTitle(intent.getStringExtra("shopName"))

        }

        common_title.setOnBackListener(object : NativeTitleBar.OnBackClickListener {
            override fun onBackClick(v: View) {
                finish()
            }
        })

    }

    // A new Intent reloads the same fragment with the new extras.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        chat(intent)
    }

    // Prefixing "" turns the roomId into a plain string before it is placed in the body.
    private fun getShoIp(roomId: String) {
        var  json = ParamsBuilder.create()
                .addString("roomId", "" + roomId).toJsonObject()
        presenter.getShopId(REQUEST_SHOP_ID,json ,false)
    }

    // initCard reads the activity's intent property, not this parameter. commitAllowingStateLoss
    // lets the replace proceed even after the activity state has been saved.
    private fun chat(intent: Intent?) {
        initCard()
        mRongChatFragment.setArguments(intent?.getExtras())
        supportFragmentManager.beginTransaction()
                .replace(R.id.empty_view, mRongChatFragment)
                .commitAllowingStateLoss()
    }

    // b is the shop id shown in the VR page; c is passed through as its last argument.
    private fun showGoShopButton(b: String,c: String) {
        tv_vr.visibility = View.VISIBLE
        tv_vr.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // In a group chat the button just closes the screen; otherwise it opens the VR web
                // page and passes along whether a login token exists.
                if (intent.hasExtra("isGroup")) {
                    finish()
                }else {
                    SkipToVrWebUtil.toVrWebPage(this@RongSubChatActivity, b, "", "", BaseManager.hasToken(), c)
                }
            }
        })
    }

    //延迟显示发送商品/店铺卡片
    private fun initCard() {
        // Handler() binds to the calling thread's looper (the main thread here), so the view work
        // in run happens on the UI thread after 1500 ms.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                // The card appears only for group chats; any other chat returns with the card left
                // hidden.
                if (intent.hasExtra("isGroup")) {
                    var layout_card = findViewById<View>(R.id.layout_send_card)
                    layout_card.visibility = View.VISIBLE
                    var btn_card = layout_card.findViewById<Button>(R.id.btn_send_card)
                    var goodsName = ""
                    var mallName = ""
                    var shopName = ""
                    var imgPath = ""
                    if (intent.hasExtra("labelId")){
                        // The beans fill in asynchronously. If a reply has not arrived after 1500
                        // ms, a null value appends nothing.
                        goodsName += mGoodsBean?.goodsInfo?.goodsName ?: ""
                        shopName += mGoodsBean?.shopName ?: ""
                        mallName += mGoodsBean?.mallName ?: ""
                        imgPath += mGoodsBean?.tagImgUrl ?: ""

                        btn_card?.setText("发送商品")
                        // The mall name is shown in parentheses only when it is not blank.
                        if (!VerifyUtils.isBlank(mallName)) {
                            layout_card.findViewById<TextView>(R.id.tv_mall_name)?.setText("(" + mallName + ")")
                        }
                        // A shop name longer than 15 characters hides the mall label altogether,
                        // e.g. a 16-character name hides it even if a mall name was set.
                        if (shopName.length>15){
                            layout_card.findViewById<TextView>(R.id.tv_mall_name)?.setVisibility(View.GONE)

                        }

                    }else {
                        // For a shop card the slots shift: the goods-name view shows the shop name
                        // and the shop-name view shows the mall name.
                        goodsName += mShopBean?.shopName ?: ""
                        shopName  += mShopBean?.mallName ?: ""
                        // An "imgPath" extra takes precedence over the shop bean's activity image,
                        // and it goes through fixGarbledText first.
                        if (intent.hasExtra("imgPath")) {
                            imgPath += TextHandleUtils.fixGarbledText(intent.getStringExtra("imgPath"))
                        }else {
                            imgPath += mShopBean?.actImgUrl ?: ""
                        }
                        btn_card?.setText("发送店铺")
                        layout_card.findViewById<TextView>(R.id.tv_mall_name)?.setVisibility(View.GONE)
                    }

                    // Both names go through abbreviate15 before display, and the default goods
                    // image is shown when imgPath is empty or fails to load.
                    layout_card.findViewById<TextView>(R.id.tv_goods_name)?.setText(TextHandleUtils.abbreviate15(goodsName))
                    layout_card.findViewById<TextView>(R.id.tv_shop_name)?.setText(TextHandleUtils.abbreviate15(shopName))
                    layout_card.findViewById<ImageView>(R.id.iv_goods)?.let {
                        GlideImageLoader().loadCenterCrop(this@RongSubChatActivity, imgPath, it, R.mipmap.business_mrt_list_goods)
                    }
                    // In this code the send button only hides the card; no message is sent from
                    // here.
                    btn_card?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            layout_card.visibility = View.GONE
                        }
                    })
                    layout_card.findViewById<ImageView>(R.id.iv_close)?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            layout_card.visibility = View.GONE
                        }
                    })
                } else {
                    return

                }
            }

        }, 1500)
    }



    /**
     * 会话点击事件监听
     */
    override fun onResume() {
        // The RongIM listener is process-wide, so it is set on resume and cleared on pause to keep
        // it bound only while this screen is in front.
        super.onResume()
        setConversationClickListener()
    }

    override fun onPause() {
        RongIM.setConversationClickListener(null)
        super.onPause()
    }

    private fun setConversationClickListener() {
        RongIM.setConversationClickListener(object : RongIM.ConversationClickListener {
            // Every callback returns false, so no click is reported as consumed and RongIM keeps
            // its own handling. A portrait click is only logged.
            override fun onUserPortraitClick(context: Context, conversationType: Conversation.ConversationType, user: UserInfo, targetId: String): Boolean {
                Log.e(TAG, user.userId + "---" + user.name + "---" + user.portraitUri)
                return false
            }

            override fun onMessageClick(context: Context, view: View, message: Message): Boolean {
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
}
