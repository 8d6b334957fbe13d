/*
 * Declares the server calls as a Retrofit interface, grouped by area. Every method except download
 * returns an RxJava 2 Observable, so the Retrofit that creates this interface needs an RxJava 2
 * call adapter. A request goes out only when its Observable is subscribed. Paths in the
 * annotations are relative and resolve against that Retrofit's base URL. @Query values go into the
 * URL, @Body JsonObjects into the JSON body, and parts into a multipart form. Some names are
 * overloaded, so the argument's type picks the endpoint.
 */
package com.ralbetra.park.business.data.repository

import com.ralbetra.park.business.data.bean.ClassifyLabelBean
import com.ralbetra.park.business.data.bean.CouponDetailsBean
import com.ralbetra.park.business.data.bean.CouponListBean
import com.ralbetra.park.business.data.bean.CouponManagerBean
import com.ralbetra.park.business.data.bean.CouponRecordBean
import com.ralbetra.park.business.data.bean.GoodsBean
import com.ralbetra.park.business.data.bean.GoodsInfoBean
import com.ralbetra.park.business.data.bean.GroupBean
import com.ralbetra.park.business.data.bean.GroupInfo
import com.ralbetra.park.business.data.bean.GuideAcceptBean
import com.ralbetra.park.business.data.bean.GuideListBean
import com.ralbetra.park.business.data.bean.GuideNumBean
import com.ralbetra.park.business.data.bean.HotMoneyBean
import com.ralbetra.park.business.data.bean.HotMoneyStatus
import com.ralbetra.park.business.data.bean.LabelBean
import com.ralbetra.park.business.data.bean.ShopBean
import com.ralbetra.park.business.data.bean.ShopBrowseBean
import com.ralbetra.park.business.data.bean.ShopCountAuthorBean
import com.ralbetra.park.business.data.bean.ShopDetailBean
import com.ralbetra.park.business.data.bean.ShopInfoBean
import com.ralbetra.park.business.data.bean.SortGoodsBean
import com.ralbetra.park.business.data.bean.StarUserBean
import com.ralbetra.park.business.data.bean.TakeLookBean
import com.ralbetra.park.business.data.bean.UploadOssBean
import com.ralbetra.park.business.data.bean.UserInfo
import com.ralbetra.park.business.data.bean.VRGoodsBean
import com.ralbetra.park.business.data.bean.VRGoodsListBean
import com.ralbetra.park.business.data.bean.VRShopBean
import com.ralbetra.park.business.data.bean.VRShopItem
import com.ralbetra.park.business.data.bean.VersionBean
import com.ralbetra.park.business.data.bean.customer.CustomerBean
import com.ralbetra.park.business.data.bean.rongim.RongChatInfo
import com.ralbetra.park.business.data.bean.rongim.RongUserInfo
import com.ralbetra.park.business.data.bean.shopmanager.EditGoodsBean
import com.ralbetra.park.business.data.bean.shopmanager.GuideTypeBean
import com.ralbetra.park.business.data.bean.shopmanager.ShopFileBean
import com.ralbetra.park.foundation.data.ResDelegate
import com.google.gson.JsonObject
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * 商家端数据服务
 *
 * Every call answers in the ResDelegate envelope, which subscribeEx reads. JsonObject arguments
 * are sent as the JSON request body.
 */
interface BusinessApi {

    /**
     * 用户
     */
    @GET("api/business/user/info")
    fun getUserInfo(): Observable<ResDelegate<UserInfo>>

    /**
     * Sends the JsonObject as the JSON body; the answer's data is a Boolean.
     */
    @POST("api/business/user/edit")
    fun editUserInfo(@Body data: JsonObject): Observable<ResDelegate<Boolean>>

    /**
     * Takes no arguments: a POST with neither body nor query.
     */
    @POST("api/business/logout")
    fun logout(): Observable<ResDelegate<Boolean>>

    /**
     * Both values go in the query string: type a and channel b ask for
     * api/business/version?type=a&channelId=b.
     */
    @GET("api/business/version")
    fun getVersion(@Query("type") type: String, @Query("channelId") channelId: String): Observable<ResDelegate<VersionBean>>

    /**
     * Used on a Retrofit built on the file's own directory, so the name resolves against it.
     */
    @Streaming
    @GET
    fun download(@Url fileName: String): Call<ResponseBody>

    /**
     * 分享
     */
    @GET("api/business/share/shop")
    fun getShareShopInfo(@Query("shopUniqueId") shopUniqueId: String): Observable<ResDelegate<ShopInfoBean>>

    /**
     * tagId is a String here, unlike the Int taken by getGoodsInfo(tagId: Int) below.
     */
    @GET("api/business/share/goods")
    fun getShareGoodsInfo(@Query("tagId") tagId: String): Observable<ResDelegate<GoodsInfoBean>>

    /**
     * shareNoLogin below takes the same JsonObject argument type and Any? data, but posts to
     * record-guest instead of record.
     */
    @POST("api/business/share/record")
    fun shareLogin(@Body data: JsonObject): Observable<ResDelegate<Any?>>

    @POST("api/business/share/record-guest")
    fun shareNoLogin(@Body data: JsonObject): Observable<ResDelegate<Any?>>

    /**
     * 客户与消息
     */
    @POST("api/business/customer/list")
    fun getCustomerList(@Body data: JsonObject): Observable<ResDelegate<CustomerBean>>

    @POST("api/business/im/star-users")
    fun getStarUserList(@Body data: JsonObject): Observable<ResDelegate<List<StarUserBean>>>

    /**
     * Same GroupInfo list type as getZsList below, but from the im/assistants path.
     */
    @GET("api/business/im/assistants")
    fun getAssistantList(): Observable<ResDelegate<List<GroupInfo>>>

    /**
     * The assistant list as the shopper side asks for it.
     */
    @GET("api/business/assistant/list")
    fun getZsList(): Observable<ResDelegate<List<GroupInfo>>>

    @GET("api/business/im/token")
    fun getRongYunImToken(): Observable<ResDelegate<RongUserInfo>>

    /**
     * Passes imAccount in the query string; getRongYunImToken above takes no argument but shares
     * the RongUserInfo result type.
     */
    @GET("api/business/im/user")
    fun getRongYunIMUserInfo(@Query("imAccount") imAccount: String): Observable<ResDelegate<RongUserInfo>>

    @POST("api/business/im/group/info")
    fun getRongGroupInfo(@Body data: JsonObject): Observable<ResDelegate<GroupInfo>>

    /**
     * Unlike getRongGroupInfo, the data is a list of RongUserInfo rather than one object.
     */
    @POST("api/business/im/group/members")
    fun getRongGroupUserInfo(@Body data: JsonObject): Observable<ResDelegate<List<RongUserInfo>>>

    @POST("api/business/im/ask-shop")
    fun askShopInfo(@Body data: JsonObject): Observable<ResDelegate<GroupBean>>

    /**
     * Yields the same GroupBean data as askShopInfo, from the group/check path.
     */
    @POST("api/business/im/group/check")
    fun isCreateGroupChat(@Body data: JsonObject): Observable<ResDelegate<GroupBean>>

    @POST("api/business/im/group/bind")
    fun setGroupId(@Body data: JsonObject): Observable<ResDelegate<Any>>

    @POST("api/business/im/guides")
    fun getGuideList(@Body data: JsonObject): Observable<ResDelegate<GuideListBean>>

    /**
     * Overloaded with getGoodsInfo(tagId: String) further down: an Int such as 42 calls GET
     * api/business/im/goods?tagId=42 and yields GoodsBean, while the String "42" calls
     * api/business/goods/info?tagId=42 and yields EditGoodsBean.
     */
    @GET("api/business/im/goods")
    fun getGoodsInfo(@Query("tagId") tagId: Int): Observable<ResDelegate<GoodsBean>>

    /**
     * Overloaded with getShopInfo(shopUniqueId: String) below: a JsonObject picks this POST and
     * ShopBean, a String picks the GET on shop/info. That GET's ShopInfoBean is written out in
     * full because the imported ShopInfoBean, used by getShareShopInfo, is another package's
     * class.
     */
    @POST("api/business/im/shop")
    fun getShopInfo(@Body data: JsonObject): Observable<ResDelegate<ShopBean>>

    @POST("api/business/im/room/shop")
    fun getShopId(@Body data: JsonObject): Observable<ResDelegate<RongChatInfo>>

    @POST("api/business/im/shop-card")
    fun sendShopCard(@Body data: JsonObject): Observable<ResDelegate<Any>>

    /**
     * The data is a String, unlike the Any of sendShopCard above.
     */
    @POST("api/business/im/fast-answer")
    fun sendFastAnswer(@Body data: JsonObject): Observable<ResDelegate<String>>

    /**
     * 带看
     */
    @POST("api/business/take-look/list")
    fun getTakeLookData(@Body data: JsonObject): Observable<ResDelegate<TakeLookBean>>

    @POST("api/business/take-look/valid")
    fun getVRValid(@Body data: JsonObject): Observable<ResDelegate<Boolean>>

    /**
     * Answers a GuideAcceptBean; guideEnable below answers a Boolean.
     */
    @POST("api/business/guide/accept")
    fun guideAccept(@Body data: JsonObject): Observable<ResDelegate<GuideAcceptBean>>

    @POST("api/business/guide/enable")
    fun guideEnable(@Body data: JsonObject): Observable<ResDelegate<Boolean>>

    @GET("api/business/guide/stats")
    fun getGuideInfo(): Observable<ResDelegate<GuideNumBean>>

    /**
     * VR 门店与商品
     */
    @GET("api/business/shop/switch-list")
    fun getChangeShop(): Observable<ResDelegate<List<VRShopItem>>>

    @POST("api/business/vr/shops")
    fun getVRShop(@Body data: JsonObject): Observable<ResDelegate<VRShopBean>>

    @POST("api/business/vr/shop/detail")
    fun getVRShopDetial(@Body data: JsonObject): Observable<ResDelegate<ShopDetailBean>>

    @POST("api/business/vr/goods")
    fun getVRGoods(@Body data: JsonObject): Observable<ResDelegate<VRGoodsBean>>

    @POST("api/business/vr/goods/list")
    fun getVRGoodsList(@Body data: JsonObject): Observable<ResDelegate<VRGoodsListBean>>

    @POST("api/business/shop/categories")
    fun getShopsShowCategory(@Body data: JsonObject): Observable<ResDelegate<SortGoodsBean>>

    @POST("api/business/shop/overview")
    fun getShopOverviewList(@Body data: JsonObject): Observable<ResDelegate<ShopBrowseBean>>

    /**
     * Keyed by shopId, not the shopUniqueId used by the share and hot calls; queryGuideType below
     * takes the same key.
     */
    @GET("api/business/shop/data-auth")
    fun getShopCountAuthor(@Query("shopId") shopId: String): Observable<ResDelegate<ShopCountAuthorBean>>

    @GET("api/business/shop/guide-type")
    fun queryGuideType(@Query("shopId") shopId: String): Observable<ResDelegate<GuideTypeBean>>

    /**
     * 门店与商品管理
     */
    @GET("api/business/shop/info")
    fun getShopInfo(@Query("shopUniqueId") shopUniqueId: String): Observable<ResDelegate<com.ralbetra.park.business.data.bean.shopmanager.ShopInfoBean>>

    /**
     * Posts the JsonObject as the body and answers a Boolean.
     */
    @POST("api/business/shop/edit")
    fun editShopInfo(@Body data: JsonObject): Observable<ResDelegate<Boolean>>

    @POST("api/business/shop/files")
    fun getFileInfo(@Body data: JsonObject): Observable<ResDelegate<List<ShopFileBean>>>

    @POST("api/business/label/list")
    fun getLabelInfo(@Body data: JsonObject): Observable<ResDelegate<LabelBean>>

    @Multipart
    @POST("api/business/file/upload")
    fun uploadFiles(@Part parts: List<MultipartBody.Part>): Observable<ResDelegate<String>>

    /**
     * Same form upload as uploadFiles, but to shop-media and with a ShopFileBean in data instead
     * of a String.
     */
    @Multipart
    @POST("api/business/file/shop-media")
    fun uploadShopVideoPhoto(@Part parts: List<MultipartBody.Part>): Observable<ResDelegate<ShopFileBean>>

    @GET("api/business/oss/token")
    fun getAliOssToken(): Observable<ResDelegate<UploadOssBean>>

    @GET("api/business/goods/categories")
    fun getClassifyInfo(): Observable<ResDelegate<ClassifyLabelBean>>

    @GET("api/business/goods/info")
    fun getGoodsInfo(@Query("tagId") tagId: String): Observable<ResDelegate<EditGoodsBean>>

    /**
     * addGoods answers Any, while updateGoodsInfo below answers a Boolean.
     */
    @POST("api/business/goods/add")
    fun addGoods(@Body data: JsonObject): Observable<ResDelegate<Any>>

    @POST("api/business/goods/update")
    fun updateGoodsInfo(@Body data: JsonObject): Observable<ResDelegate<Boolean>>

    @POST("api/business/goods/shelf")
    fun uploadOrDismountGoods(@Body data: JsonObject): Observable<ResDelegate<Boolean>>

    /**
     * 优惠券
     */
    @GET("api/business/coupon/detail")
    fun getCouponDetails(@Query("couponId") couponId: Int): Observable<ResDelegate<CouponDetailsBean>>

    @POST("api/business/coupon/save")
    fun couponSave(@Body data: JsonObject): Observable<ResDelegate<Any>>

    @POST("api/business/coupon/list")
    fun couponList(@Body data: JsonObject): Observable<ResDelegate<CouponListBean>>

    /**
     * Posts to coupon/manage/list and yields CouponManagerBean, not the CouponListBean of
     * couponList.
     */
    @POST("api/business/coupon/manage/list")
    fun couponManagerList(@Body data: JsonObject): Observable<ResDelegate<CouponManagerBean>>

    @POST("api/business/coupon/operate")
    fun couponOperation(@Body data: JsonObject): Observable<ResDelegate<Any>>

    /**
     * A POST whose only input is couponId in the query string, so no body is sent; id 7 posts to
     * api/business/coupon/remove?couponId=7.
     */
    @POST("api/business/coupon/remove")
    fun couponRemove(@Query("couponId") couponId: Int): Observable<ResDelegate<Any>>

    @POST("api/business/coupon/move")
    fun getCouponMove(@Body data: JsonObject): Observable<ResDelegate<Any>>

    @POST("api/business/coupon/records")
    fun getCouponRecordData(@Body data: JsonObject): Observable<ResDelegate<CouponRecordBean>>

    @POST("api/business/coupon/write-off")
    fun couponWriteOff(@Body data: JsonObject): Observable<ResDelegate<Any>>

    /**
     * 热门商品
     */
    @GET("api/business/hot/status")
    fun getHotMoneyNum(@Query("shopUniqueId") shopUniqueId: String): Observable<ResDelegate<HotMoneyStatus>>

    /**
     * The list request goes as a JSON body, while getHotMoneyNum above passes shopUniqueId in the
     * query string.
     */
    @POST("api/business/hot/list")
    fun getHotMoneyList(@Body data: JsonObject): Observable<ResDelegate<HotMoneyBean>>

    @POST("api/business/hot/set")
    fun setHotMoney(@Body data: JsonObject): Observable<ResDelegate<Any>>

    /**
     * Like couponRemove, a POST that carries shopUniqueId in the query string and no body.
     */
    @POST("api/business/hot/apply")
    fun applyHotMoneyPermission(@Query("shopUniqueId") shopUniqueId: String): Observable<ResDelegate<Any>>
}
