package com.ralbetra.park.business.manager

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alibaba.android.arouter.launcher.ARouter
import com.ralbetra.park.business.data.bean.GroupBean
import com.ralbetra.park.business.data.bean.rongim.CallingCardBean
import com.ralbetra.park.business.data.bean.rongim.CustomGoodsBean
import com.ralbetra.park.business.data.bean.rongim.CustomShopBean
import com.ralbetra.park.business.data.bean.rongim.QuickQuestionBean
import com.ralbetra.park.business.data.bean.rongim.TakeLookInfo
import com.ralbetra.park.business.data.bean.rongim.TakeLookMessage
import com.ralbetra.park.business.provider.CallingCardProvider
import com.ralbetra.park.business.provider.CustomGoodsCardProvider
import com.ralbetra.park.business.provider.CustomShopCardProvider
import com.ralbetra.park.business.provider.QuickQuestionProvider
import com.ralbetra.park.business.provider.MyExtensionModule
import com.ralbetra.park.business.provider.TakeLookCardProvider
import com.ralbetra.park.foundation.BaseApp
import com.ralbetra.park.foundation.data.ResDelegate
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.ParamsBuilder
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.industrialpark.data.http.BusinessHttpClientUtils
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.rong.imkit.DefaultExtensionModule
import io.rong.imkit.IExtensionModule
import io.rong.imkit.RongExtensionManager
import io.rong.imkit.RongIM
import io.rong.imkit.manager.IUnReadMessageObserver
import io.rong.imkit.model.GroupUserInfo
import io.rong.imkit.userInfoCache.RongUserInfoManager
import io.rong.imlib.IMLibExtensionModuleManager
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Group
import io.rong.imlib.model.HardwareResource
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo
import io.rong.message.HQVoiceMessage
import io.rong.message.ImageMessage
import io.rong.message.SightMessage
import io.rong.message.TextMessage
import io.rong.push.RongPushClient
import io.rong.push.pushconfig.PushConfig

object IMManager {

    private const val TAG = "IMManager"
    const val ASK_SHOP = 1
    const val ASK_SHOP_DETAIL = 2
    /**
     * SYSTEM_USER_PUSH is SYSTEM_USER without "带看助手".
     */
    val SYSTEM_USER = arrayOf("客服助手", "带看助手", "收藏分享助手", "领券助手", "流量助手")
    val SYSTEM_USER_PUSH = arrayOf("客服助手", "收藏分享助手", "领券助手", "流量助手")

    val conversationTypes = arrayOf(Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP, Conversation.ConversationType.SYSTEM, Conversation.ConversationType.PUBLIC_SERVICE, Conversation.ConversationType.APP_PUBLIC_SERVICE)

    private const val API_IM_CONNECT_TIME_OUT = 10   //IM 连接超时参数
    private const val USER_LOGOUT = "logout"  //退出登录

    /**
     * Runs once, on the first access to IMManager. Push config is set before RongIM.init, and
     * providers, listeners, extension modules and message types are registered after it. Keep that
     * order when adding steps.
     */
    init {
        initRYPush()
        RongIM.init(BaseApp.appContext, "YOUR_RONG_APP_KEY")
        initInfoProvider()
        initConnectionStatusListener()
        setOnReceiveMessageListener()
        registerExtensionPlugin(BaseApp.appContext, true)
        //设置高级消息类型
        RongIM.registerMessageTemplate(CustomShopCardProvider())
        RongIM.registerMessageTemplate(CustomGoodsCardProvider())
        RongIM.registerMessageTemplate(CallingCardProvider())
        RongIM.registerMessageTemplate(QuickQuestionProvider())
        RongIM.registerMessageTemplate(TakeLookCardProvider())
        // Custom beans are registered as message types alongside the templates above that render
        // them.
        RongIM.registerMessageType(CustomShopBean::class.java)
        RongIM.registerMessageType(CustomGoodsBean::class.java)
        RongIM.registerMessageType(CallingCardBean::class.java)
        RongIM.registerMessageType(TakeLookMessage::class.java)
        RongIM.registerMessageType(TakeLookInfo::class.java)
        RongIM.registerMessageType(QuickQuestionBean::class.java)
    }

    private fun initDefaultText(phrasesList: List<String>) {
        val mPhrasesList = ArrayList<String>()
        mPhrasesList.add("您好")
        RongExtensionManager.getInstance().addPhraseList(mPhrasesList)
    }

    private fun initRYPush() {
        RongPushClient.setPushConfig(PushConfig.Builder()
                .enableMiPush("YOUR_MI_PUSH_APP_ID", "YOUR_MI_PUSH_APP_KEY")
                .enableHWPush(true)
                .enableMeiZuPush("YOUR_MEIZU_PUSH_APP_ID", "YOUR_MEIZU_PUSH_APP_KEY")
                .enableOppoPush("YOUR_OPPO_PUSH_APP_KEY", "YOUR_OPPO_PUSH_APP_SECRET")
                .enableVivoPush(true)
                .build())
    }


    /**
     * 是否连接融云
     */
    val isConnectIM: Boolean
        get() {
            // Only CONNECTED counts. Connecting or suspended states return false.
            val connectionStatus = RongIM.getInstance().currentConnectionStatus

            return connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED
        }

    /**
     * IM 登录
     */
    fun cacheConnectIM(callback: ResultCallback) {
        // The status check only logs. A connect with the cached token is started whether or not
        // the client is already CONNECTED.
        if (RongIM.getInstance().currentConnectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            Log.e("LoginActivity", "自动登录中...")
        }
        connectIM(BaseManager.userRongYunToken, true, callback)
    }

    /**
     * autoConnect true gives a timeOut of 0; false gives API_IM_CONNECT_TIME_OUT (10). The chosen
     * value is passed on to connectIM.
     */
    private fun connectIM(token: String, autoConnect: Boolean, callback: ResultCallback?) {
        Log.e(TAG, "开始连接")
        if (autoConnect) {
            connectIM(token, 0, callback)
        } else {
            connectIM(token, API_IM_CONNECT_TIME_OUT, callback)
        }
    }

    /**
     * 连接融云，失败时重新获取 token 后再连接
     */
    private fun connectIM(token: String, timeOut: Int, callback: ResultCallback?) {
        RongIM.connect(token, object : RongIMClient.ConnectCallback() {

            override fun onSuccess(userId: String) {
                // Reports RongIMClient's current user id, not the userId argument, as the
                // ResultCallback result.
                callback?.onSuccess(RongIMClient.getInstance().currentUserId)
                Log.e(TAG, "连接成功")
            }

            // A connect error fetches a new token, saves it and connects once more. If that attempt
            // or the token request fails, callback.onFail receives the error code.
            override fun onError(errorCode: RongIMClient.ErrorCode) {
                Log.e(TAG, "连接失败，重新获取token")
                //刷新IM token
                BusinessHttpClientUtils.Builder.build().getRongYunImToken()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ result ->
                            val data = result.data
                            val token = data.token
                            BaseManager.userRongYunToken = token
                            connectIMOnce(token, callback)
                        }, { throwable ->
                            Log.e(TAG, "msg = " + throwable.message + ",cause = " + throwable.cause)
                            callback?.onFail(errorCode.value)
                        }, {}, {})
            }

            override fun onTokenIncorrect() {
                Log.e(TAG, "token 无效，重新获取token")
                if (BaseManager.hasToken()) {
                    onError(RongIMClient.ErrorCode.RC_CONN_TOKEN_INCORRECT)
                } else {
                    callback?.onFail(RongIMClient.ErrorCode.RC_CONN_TOKEN_INCORRECT.value)
                }
            }
        })
    }

    private fun connectIMOnce(token: String, callback: ResultCallback?) {
        RongIM.connect(token, object : RongIMClient.ConnectCallback() {
            override fun onSuccess(userId: String) {
                callback?.onSuccess(RongIMClient.getInstance().currentUserId)
            }

            override fun onError(errorCode: RongIMClient.ErrorCode) {
                callback?.onFail(errorCode.value)
            }

            override fun onTokenIncorrect() {
                callback?.onFail(RongIMClient.ErrorCode.RC_CONN_TOKEN_INCORRECT.value)
            }
        })
    }

    fun imLogin(callback: ResultCallback) {
        // Does nothing, and never calls callback, unless the app holds a login token and IM is not
        // CONNECTED.
        if (BaseManager.hasToken() && !isConnectIM) {

            //登陆设置用户，获取im token
            BusinessHttpClientUtils.Builder.build().getRongYunImToken()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        val data = result.data
                        val token = data.token
                        BaseManager.userRongYunToken = token
                        // Fresh logins pass API_IM_CONNECT_TIME_OUT, while cacheConnectIM passes 0
                        // through autoConnect.
                        connectIM(token, API_IM_CONNECT_TIME_OUT, callback)
                    }, { throwable ->
                        Log.e(TAG, "msg = " + throwable.message + ",cause = " + throwable.cause)
                        callback.onFail(RongIMClient.ErrorCode.UNKNOWN.value)
                    }, {}, {})

        }
    }

    /**
     * 设置用户信息提供者
     */
    private fun initInfoProvider() {
        // Both providers return null straight away and fetch over the network. When a response
        // arrives, the refresh*Cache calls fill the kit's cache, so names and avatars show up on a
        // later redraw.
        RongIM.setUserInfoProvider(object : RongIM.UserInfoProvider {
            override fun getUserInfo(userId: String): UserInfo? {
                updateUserInfo(userId)
                Log.e(TAG, userId)
                return null
            }
        }, true)
        RongIM.setGroupInfoProvider(object : RongIM.GroupInfoProvider {
            override fun getGroupInfo(groupId: String): Group? {

                // A group lookup also reloads every member, which in turn fetches each member's
                // user info.
                updateGroupInfo(groupId)
                updateGroupMember(groupId)
                return null
            }
        }, true)
        RongIM.getInstance().setGroupMembersProvider(object : RongIM.IGroupMembersProvider {
            override fun getGroupMembers(groupId: String, callback: RongIM.IGroupMemberCallback) {
                // The kit's callback is answered with the members on success and with an empty
                // list on error.
                setGroupMember(groupId, callback)
            }
        })
    }

    /**
     * 获取用户信息
     */
    fun getUserInfo(userId: String): UserInfo? {
        return RongUserInfoManager.getInstance().getUserInfo(userId)
    }

    /**
     * 获取用户信息
     */
    fun updateUserInfo(imAccount: String) {
        Log.e(TAG, imAccount)
        BusinessHttpClientUtils.Builder.build().getRongYunIMUserInfo(imAccount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data ->
                    val mRongUserInfo = data.data
                    val uri = Uri.parse(mRongUserInfo.avatarUrl)
                    updateUserInfoCache(mRongUserInfo.imAccount, mRongUserInfo.username, uri)


                }, { throwable -> MyLogger.logErrorWithTag(TAG, "用户信息获取失败！") }, {}, {})
    }

    /**
     * 获取群组信息
     */
    fun getGroupInfo(groupId: String): Group {
        return RongUserInfoManager.getInstance().getGroupInfo(groupId)
    }

    /**
     * 获取群组信息
     */
    fun updateGroupInfo(groupId: String) {
        val params = JsonObject()
        params.addProperty("groupId", groupId)
        BusinessHttpClientUtils.Builder.build().getRongGroupInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ groupBeanResDelegate ->
                    val groupBean = groupBeanResDelegate.data
                    val id = groupBean.imAccount
                    val title = groupBean.username
                    val path = Uri.parse(groupBean.avatarUrl)
                    updateGroupInfoCache(id, title, path)


                }, { throwable -> Log.e(TAG, "群组信息获取失败！") }, {}, {})
    }

    /**
     * 获取组成员
     */
    fun updateGroupMember(groupId: String) {
        val params = JsonObject()
        params.addProperty("groupId", groupId)
        BusinessHttpClientUtils.Builder.build().getRongGroupUserInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data ->
                    val userInfoLists = data.data
                    for (temp in userInfoLists) {
                        updateGroupMemberInfoCache(groupId, temp.imAccount, temp.username)
                        // One extra user-info request per member. A group of 20 costs 1 member
                        // request plus 20 user requests.
                        updateUserInfo(temp.imAccount)
                    }

                }, { throwable -> Log.e(TAG, "群成员信息获取失败！") }, {}, {})
    }

    /**
     * 获取组成员
     */
    internal fun setGroupMember(groupId: String, data: RongIM.IGroupMemberCallback) {
        val params = JsonObject()
        params.addProperty("groupId", groupId)
        BusinessHttpClientUtils.Builder.build().getRongGroupUserInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ rongUserInfoListResDelegate ->
                    val userInfoLists = rongUserInfoListResDelegate.data
                    val uiList = ArrayList<io.rong.imlib.model.UserInfo>()
                    for (rongUserInfo in userInfoLists) {
                        uiList.add(io.rong.imlib.model.UserInfo(rongUserInfo.imAccount, rongUserInfo.username, Uri.parse(rongUserInfo.avatarUrl)))

                    }
                    data.onGetGroupMembersResult(uiList)
                }, { throwable ->
                    Log.e(TAG, "群成员信息获取失败！")
                    data.onGetGroupMembersResult(ArrayList<io.rong.imlib.model.UserInfo>())
                }, {}, {})
    }

    /**
     * 刷新群成员缓存数据
     */
    internal fun updateGroupMemberInfoCache(groupId: String, userId: String, nickName: String) {
        val userInfo = RongUserInfoManager.getInstance().getGroupUserInfo(groupId, userId)

        // Refreshes only when nothing is cached or the nickname differs, so repeated loads of an
        // unchanged group don't push redundant cache updates.
        if (userInfo == null || userInfo.nickname != nickName) {
            val info = GroupUserInfo(groupId, userId, nickName)
            RongIM.getInstance().refreshGroupUserInfoCache(info)
        }
    }

    /**
     * 改变群信息
     */
    internal fun updateGroupInfoCache(groupId: String, groupName: String, portraitUri: Uri) {
        val groupInfo = RongUserInfoManager.getInstance().getGroupInfo(groupId)

        // Refreshes when the group is uncached, renamed, has no portrait, or has a different
        // portrait.
        if (groupInfo == null || groupInfo.name != groupName || groupInfo.portraitUri == null || groupInfo.portraitUri != portraitUri) {
            val group = Group(groupId, groupName, portraitUri)
            RongIM.getInstance().refreshGroupInfoCache(group)
        }
    }

    /**
     * 更新用户信息
     */
    internal fun updateUserInfoCache(userId: String, userName: String, portraitUri: Uri) {
        val userInfo = RongUserInfoManager.getInstance().getUserInfo(userId)
        //没有存储到userInfo或者头像不同
        if (userInfo == null || userInfo.name != userName || userInfo.portraitUri == null || userInfo.portraitUri != portraitUri) {
            val userInfoCache = io.rong.imlib.model.UserInfo(userId, userName, portraitUri)
            RongIM.getInstance().refreshUserInfoCache(userInfoCache)
        }
    }

    /**
     * 此处自定义会话页面的扩展功能
     */
    fun registerExtensionPlugin(context: Context, isGroup: Boolean) {
        // Removes only the first DefaultExtensionModule found, then registers MyExtensionModule.
        // A null module list just adds MyExtensionModule. The init block passes isGroup = true.
        val extensionModules = RongExtensionManager.getInstance().extensionModules
        var defaultModule: IExtensionModule? = null
        if (extensionModules != null) {
            for (module in extensionModules) {
                if (module is DefaultExtensionModule) {
                    defaultModule = module
                    break
                }
            }
        }
        if (defaultModule != null) {
            RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule)
        }
        RongExtensionManager.getInstance().registerExtensionModule(MyExtensionModule(context, isGroup))
    }

    /**
     * 监听连接状态，账号在其它终端登录时跳转登录页
     */
    private fun initConnectionStatusListener() {
        RongIM.setConnectionStatusListener { connectionStatus ->
            if (connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
                ToastUtil.showSuccessToast("您的帐号已在其它终端登录", BaseApp.appContext)
                ARouter.getInstance()
                        .build("/main/app/login")
                        .withString(USER_LOGOUT, USER_LOGOUT)
                        .navigation()
                //账号被顶下线，清除Data
                val intent = Intent("account_login_out_msg")
                LocalBroadcastManager.getInstance(BaseApp.appContext).sendBroadcast(intent)

            } else if (connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONN_USER_BLOCKED) {

            }
        }
    }

    /**
     * setOnReceiveMessageListener：设置接收消息的监听器。
     */
    private fun setOnReceiveMessageListener() {
        RongIM.setOnReceiveMessageListener(object : RongIMClient.OnReceiveMessageWrapperListener() {

            override fun onReceived(message: Message, left: Int, hasPackage: Boolean, offline: Boolean): Boolean {
                Log.e(TAG, "来新消息了：" + message.objectName + "--" + message.senderUserId)
                // Returning false leaves the message for the kit's normal handling. This listener
                // only logs.
                return false
            }
        })
    }


    /**
     * 判断是否拦截消息
     *
     * @param message
     * @return true 表示拦截，false 表示不拦截
     */
    fun isFilterMessage(message: Message): Boolean {
        //屏蔽助手账号发来的消息
        if (!TextUtils.isEmpty(message.senderUserId)) {
            // The assistant list is one string, either a single id or ids joined by commas.
            // Matching is exact per entry: "a,b" filters sender "b" but not "ab".
            val assistantList = BaseManager.assistantList
            if (!TextUtils.isEmpty(assistantList)) {
                if (assistantList!!.contains(",")) {
                    for (temp in assistantList.split(",")) {
                        if (message.senderUserId == temp) {
                            return true
                        }
                    }
                } else {
                    if (message.senderUserId == assistantList) {
                        return true
                    }
                }
            }
        }

        if (message.senderUserId != null) {
            // This depends on the user cache. A sender whose cached name is "带看助手" is filtered,
            // but an uncached sender with that name is not.
            val mRongUserInfo = RongUserInfoManager.getInstance().getUserInfo(message.senderUserId)
            if (mRongUserInfo != null && mRongUserInfo.name == "带看助手") {
                return true
            }
        }

        return false
    }

    /**
     * 提问
     *
     * @param type 提问类型
     */
    fun askShopDetail(act: Context, shopUniqueId: String, type: Int = 0, intent: Bundle, isToIM: Boolean) {
        val params = ParamsBuilder.create()
                .addString("shopUniqueId", shopUniqueId)
                .addNumber("type", type)
                .toJsonObject()
        BusinessHttpClientUtils.Builder.build().askShopInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ResDelegate<GroupBean>> { groupBeanResDelegate ->
                    if (isToIM) {
                        // With isToIM, the conversation opens only if the response carries
                        // groupInfo. Otherwise nothing happens.
                        if (groupBeanResDelegate != null && groupBeanResDelegate.data != null && groupBeanResDelegate.data.groupInfo != null) {
                            intent.putString("roomId", groupBeanResDelegate.data.groupInfo.imAccount)
                            intent.putString("roomName", groupBeanResDelegate.data.groupInfo.username)
                            intent.putString("imgPath", groupBeanResDelegate.data.groupInfo.avatarUrl)
                            // type is stored as a string, so 0 becomes "0".
                            intent.putString("type", "" + type)
                            RongIM.getInstance().startConversation(act, Conversation.ConversationType.GROUP, groupBeanResDelegate.data.groupInfo.imAccount, groupBeanResDelegate.data.groupInfo.username, intent)
                        }
                    } else {
                        // The toast shows for any successful response, whatever its content.
                        ToastUtil.showToast("您的问题已发送给导购！", act)
                    }
                }, Consumer<Throwable> { throwable -> Log.e(TAG, "msg = " + throwable.message + ",cause = " + throwable.cause) })

    }


    /**
     * 添加会话列表未读数目变化监听
     */
    fun addUnReadMessageCountChangedObserver(observer: IUnReadMessageObserver, vararg conversationTypes: Conversation.ConversationType) {
        RongIM.getInstance().addUnReadMessageCountChangedObserver(observer, *conversationTypes)
    }

    /**
     * 取消会话列表未读数目变化监听
     */
    fun removeUnReadMessageCountChangedObserver(observer: IUnReadMessageObserver) {
        RongIM.getInstance().removeUnReadMessageCountChangedObserver(observer)
    }


    /**
     * setOnSendMessageListener：设置发送消息的监听器。
     */
    private fun beforeMessageSend() {
        RongIM.getInstance().setSendMessageListener(object : RongIM.OnSendMessageListener {
            /**
             * 消息发送前的回调。
             */
            override fun onSend(message: Message): Message {
                // Text, image, HQ voice and sight messages get extra = "Android". Other content
                // types are sent unchanged.
                val messageContent = message.content
                if (messageContent is TextMessage) {//文本消息
                    messageContent.extra = "Android"
                } else if (messageContent is ImageMessage) {//图片消息
                    messageContent.extra = "Android"
                } else if (messageContent is HQVoiceMessage) {//语音消息
                    messageContent.extra = "Android"
                } else if (messageContent is SightMessage) {//小视频消息
                    messageContent.extra = "Android"
                }
                return message
            }

            /**
             * 消息发送后的回调。
             */
            override fun onSent(message: Message, sentMessageErrorCode: RongIM.SentMessageErrorCode?): Boolean {
                Log.e(TAG, message.objectName)
                return false
            }
        })
    }


    /**
     * 标记消息已读
     *
     * @param conversationTypes
     */
    fun clearMessageUnreadStatus(vararg conversationTypes: Conversation.ConversationType) {
        RongIM.getInstance().getConversationList(object : RongIMClient.ResultCallback<List<Conversation>>() {
            override fun onSuccess(conversations: List<Conversation>?) {
                // A null or empty list does nothing.
                if (conversations != null && conversations.size > 0) {
                    for (conversation in conversations) {
                        //设置 某个会话当前全部消息的未读消息已读
                        RongIM.getInstance().clearMessagesUnreadStatus(conversation.conversationType, conversation.targetId, null)
                        //单聊发送已读回执给对方
                        if (conversation.conversationType == Conversation.ConversationType.PRIVATE || conversation.conversationType == Conversation.ConversationType.ENCRYPTED) {
                            // Only PRIVATE and ENCRYPTED conversations send a read receipt,
                            // stamped with the conversation's sentTime.
                            RongIMClient.getInstance().sendReadReceiptMessage(conversation.conversationType, conversation.targetId, conversation.sentTime, object : IRongCallback.ISendMessageCallback {
                                override fun onSuccess(message: io.rong.imlib.model.Message) {

                                }

                                override fun onError(message: io.rong.imlib.model.Message, e: RongIMClient.ErrorCode) {

                                }

                                override fun onAttached(message: io.rong.imlib.model.Message) {

                                }
                            })
                        }

                        // Syncs the read position for every conversation, not just private ones.
                        RongIMClient.getInstance().syncConversationReadStatus(conversation.conversationType, conversation.targetId, conversation.sentTime, null)
                    }
                }
            }

            override fun onError(e: RongIMClient.ErrorCode) {

            }
        }, *conversationTypes)
    }

    /**
     * 获取会话
     */
    fun getConversation(targetId: String) {
        RongIM.getInstance().getConversation(Conversation.ConversationType.PRIVATE, targetId, object : RongIMClient.ResultCallback<Conversation>() {
            override fun onSuccess(conversation: Conversation?) {

            }

            override fun onError(errorCode: RongIMClient.ErrorCode?) {

            }
        })
    }


    fun logout() {
        RongIM.getInstance().logout()
    }


    /**
     * 是否是系统用户
     *
     * @param conversationTitle
     * @return
     */
    fun isServiceUser(conversationTitle: String): Boolean {
        // Exact title match against SYSTEM_USER. "客服助手" matches; "客服助手 " with a trailing space
        // does not.
        for (temp in SYSTEM_USER) {
            if (temp == conversationTitle) {
                return true
            }
        }
        return false
    }

    /**
     * 判断推送的标题，从而跳转那个页面
     *
     * @param data
     * @return true:推送数据包含 conversationlist
     */
    fun getTitleFromPushData(data: String): Boolean {
        //直接返回消息列表
        return data.contains("conversationlist")
    }

    /**
     * 判断当前是否没有占用音视频资源
     *
     * @return true 表示视频和音频资源都未被占用
     */
    fun noHaveCallVideo(): Boolean {
        // True only when both the VIDEO and AUDIO requests return false.
        return !IMLibExtensionModuleManager.getInstance().onRequestHardwareResource(HardwareResource.ResourceType.VIDEO) && !IMLibExtensionModuleManager.getInstance().onRequestHardwareResource(HardwareResource.ResourceType.AUDIO)
    }


    /**
     * onSuccess receives the IM user id. onFail receives an IM error code when login fails.
     */
    interface ResultCallback {
        fun onSuccess(result: String)
        fun onFail(errorCode: Int)
    }
}
