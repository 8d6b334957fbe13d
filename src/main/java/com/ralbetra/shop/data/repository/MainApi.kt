/*
 * Declares the shop backend's Retrofit endpoints, grouped by screen: profile and feedback, login,
 * home and version, search, classify, favourites and footprints, the VR shop page, and orders.
 * Nearly every method returns an RxJava Observable that emits one result wrapped in ResDelegate.
 * The exception is download, which returns a plain Call with a streamed raw body. Parameters
 * travel as query strings or as a Gson JsonObject that the caller fills, so the field names inside
 * each body are set at the call site and not here. The order flow is the one sequence shown: fetch
 * a token first, then pass it to createOrder or payOrder.
 */
package com.ralbetra.shop.data.repository

import com.ralbetra.park.business.data.bean.GroupInfo
import com.ralbetra.park.business.data.bean.SaveTakeLookBean
import com.ralbetra.park.foundation.data.ResDelegate
import com.ralbetra.shop.data.bean.AccessToken
import com.ralbetra.shop.data.bean.ActivityBean
import com.ralbetra.shop.data.bean.CityDataBean
import com.ralbetra.shop.data.bean.ClassifyTitleBean
import com.ralbetra.shop.data.bean.FilterBean
import com.ralbetra.shop.data.bean.GoodsBean
import com.ralbetra.shop.data.bean.HomeBean
import com.ralbetra.shop.data.bean.InfoBean
import com.ralbetra.shop.data.bean.ListCityBean
import com.ralbetra.shop.data.bean.LoginInfo
import com.ralbetra.shop.data.bean.MyOrderBean
import com.ralbetra.shop.data.bean.NewHomeBean
import com.ralbetra.shop.data.bean.OrderBean
import com.ralbetra.shop.data.bean.SearchBean
import com.ralbetra.shop.data.bean.ShareCMSBean
import com.ralbetra.shop.data.bean.ShopBean
import com.ralbetra.shop.data.bean.ShopGoodsBean
import com.ralbetra.shop.data.bean.ShopGoodsDetailBean
import com.ralbetra.shop.data.bean.UserInfo
import com.ralbetra.shop.data.bean.VRConfigBean
import com.ralbetra.shop.data.bean.VRListCategoryBean
import com.ralbetra.shop.data.bean.VersionBean
import com.ralbetra.shop.data.bean.classify.BrandBean
import com.ralbetra.shop.data.bean.classify.BrandCategoryBean
import com.ralbetra.shop.data.bean.classify.MallListBean
import com.ralbetra.shop.data.bean.classify.MoreShopBean
import com.ralbetra.shop.data.bean.order.GoodsInfo
import com.ralbetra.shop.data.bean.order.GoodsStatusBean
import com.ralbetra.shop.data.bean.order.OrderDetailBean
import com.ralbetra.shop.data.bean.order.PayParamsBean
import com.ralbetra.shop.data.bean.order.PayResultBean
import com.ralbetra.shop.data.bean.vr.CouponListForCBean
import com.ralbetra.shop.data.bean.vr.VrGoodsDetailsBean
import com.ralbetra.shop.data.bean.vr.VrShopDetailBean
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
 * 商城数据服务
 *
 * Every call answers in the ResDelegate envelope, which subscribeEx reads. JsonObject arguments
 * are sent as the JSON request body.
 */
interface MainApi {

    /**
     * 用户信息
     */
    @GET("api/shop/user/info")
    fun getUserInfo(): Observable<ResDelegate<UserInfo>>

    /**
     * The caller builds the body with only the profile fields to change; the Boolean result tells
     * whether the server accepted the edit.
     */
    @POST("api/shop/user/edit")
    fun editUserInfo(@Body data: JsonObject): Observable<ResDelegate<Boolean>>

    /**
     * Multipart upload: each Part carries its own form name and file body. The single String in
     * the answer is the server's reply for the whole batch, not one value per file.
     */
    @Multipart
    @POST("api/shop/file/upload")
    fun uploadFiles(@Part parts: List<MultipartBody.Part>): Observable<ResDelegate<String>>

    @POST("api/shop/feedback")
    fun feedback(@Body data: JsonObject): Observable<ResDelegate<Boolean>>

    @POST("api/shop/open-shop/apply")
    fun openShop(@Body data: JsonObject): Observable<ResDelegate<Boolean>>

    /**
     * The provinces come in one list, and each province's cities come in a map keyed by that
     * province's areaCode; both may be missing, as CityDataBean notes.
     */
    @GET("api/shop/city/areas")
    fun getCityData(): Observable<ResDelegate<CityDataBean>>

    /**
     * 登录
     */
    @POST("api/shop/sms/code")
    fun getVerificationCode(@Body data: JsonObject): Observable<ResDelegate<String>>

    /**
     * This endpoint, bindMobile and getLoginInfo all answer with LoginInfo, so the same handling
     * of the signed-in state can serve all three.
     */
    @POST("api/shop/login/sms")
    fun login(@Body data: JsonObject): Observable<ResDelegate<LoginInfo>>

    @POST("api/shop/login/bind")
    fun bindMobile(@Body data: JsonObject): Observable<ResDelegate<LoginInfo>>

    @POST("api/shop/login/token")
    fun getLoginInfo(@Body data: JsonObject): Observable<ResDelegate<LoginInfo>>

    /**
     * The code goes in the query string rather than a body; this is one of the few GET calls that
     * carry a parameter.
     */
    @GET("api/shop/wx/token")
    fun getAccessTokenByCode(@Query("code") code: String): Observable<ResDelegate<AccessToken>>

    /**
     * No body is sent: the server identifies the session from the request itself.
     */
    @POST("api/shop/logout")
    fun logout(): Observable<ResDelegate<Boolean>>

    @GET("api/shop/im/token")
    fun getRongYunImToken(): Observable<ResDelegate<String>>

    @GET("api/shop/im/group")
    fun getXlGroupChat(): Observable<ResDelegate<GroupInfo>>

    /**
     * 首页
     */
    @GET("api/shop/city/list")
    fun getCityList(): Observable<ResDelegate<ListCityBean>>

    /**
     * cityCode is a String here and in getSearchBean, but an Int in getBrandClassify, so callers
     * must convert the stored city code to match each endpoint.
     */
    @GET("api/shop/home/info")
    fun getMainInfo(@Query("cityCode") cityCode: String): Observable<ResDelegate<HomeBean>>

    @POST("api/shop/home/list")
    fun getNewHomeList(@Body data: JsonObject): Observable<ResDelegate<NewHomeBean>>

    @GET("api/shop/classify/list")
    fun getClassify(): Observable<ResDelegate<List<ClassifyTitleBean>>>

    /**
     * type "0" or "1" chooses the popup.
     */
    @GET("api/shop/activity/popup")
    fun goActivityPopup(@Query("type") type: String): Observable<ResDelegate<ActivityBean>>

    @GET("api/shop/activity/coupon")
    fun goCoupon(): Observable<ResDelegate<Boolean>>

    /**
     * Both values are sent as query parameters; the answer's VersionBean is compared by the main
     * screen against the installed version name.
     */
    @GET("api/shop/version")
    fun getVersion(@Query("type") type: String, @Query("channelId") channelId: String): Observable<ResDelegate<VersionBean>>

    /**
     * Used on a Retrofit built on the file's own directory, so the name resolves against it.
     */
    @Streaming
    @GET
    fun download(@Url fileName: String): Call<ResponseBody>

    /**
     * Typed Any: the caller ignores what the server returns and only cares that the call
     * completes.
     */
    @POST("api/shop/ad/callback")
    fun requestToutiaoCallBack(@Body data: JsonObject): Observable<ResDelegate<Any>>

    @POST("api/shop/guide/accept")
    fun guideAccept(@Body data: JsonObject): Observable<ResDelegate<Any>>

    /**
     * Also typed Any, so the reply content is not used.
     */
    @POST("api/shop/crash/report")
    fun saveCollapse(@Body data: JsonObject): Observable<ResDelegate<Any>>

    /**
     * 搜索
     */
    @GET("api/shop/search/hot")
    fun getSearchBean(@Query("cityCode") cityCode: String): Observable<ResDelegate<SearchBean>>

    /**
     * The answer is a bare list of suggestion strings with no wrapper object.
     */
    @POST("api/shop/search/tips")
    fun getSearchTipsList(@Body data: JsonObject): Observable<ResDelegate<List<String>>>

    @POST("api/shop/search/filter")
    fun getSearchFilterList(@Body data: JsonObject): Observable<ResDelegate<FilterBean>>

    @POST("api/shop/search/goods")
    fun getSearchGoodsList(@Body data: JsonObject): Observable<ResDelegate<GoodsBean>>

    @POST("api/shop/search/shops")
    fun getSearchShopList(@Body data: JsonObject): Observable<ResDelegate<ShopBean>>

    @POST("api/shop/search/shop-goods")
    fun getSearchShopGoodsList(@Body data: JsonObject): Observable<ResDelegate<ShopGoodsBean>>

    /**
     * 分类
     */
    @GET("api/shop/classify/info")
    fun getClassifyInfoById(@Query("id") id: Int): Observable<ResDelegate<InfoBean>>

    @GET("api/shop/style/info")
    fun getStyleInfoById(@Query("id") id: Int): Observable<ResDelegate<InfoBean>>

    /**
     * This one answers with a list, whereas the other list calls here answer with a bean that
     * holds their list.
     */
    @POST("api/shop/classify/orders")
    fun getOrderOrClassifyList(@Body data: JsonObject): Observable<ResDelegate<List<OrderBean>>>

    @POST("api/shop/classify/filter")
    fun getFilterInfo(@Body data: JsonObject): Observable<ResDelegate<FilterBean>>

    @POST("api/shop/goods/list")
    fun getGoodsList(@Body data: JsonObject): Observable<ResDelegate<GoodsBean>>

    @POST("api/shop/shop/list")
    fun getShopList(@Body data: JsonObject): Observable<ResDelegate<ShopBean>>

    /**
     * The only endpoint that takes cityCode as an Int.
     */
    @GET("api/shop/brand/classify")
    fun getBrandClassify(@Query("cityCode") cityCode: Int): Observable<ResDelegate<List<BrandCategoryBean>>>

    @POST("api/shop/brand/list")
    fun getBrandList(@Body data: JsonObject): Observable<ResDelegate<BrandBean>>

    @POST("api/shop/brand/shops")
    fun getBrandShopList(@Body data: JsonObject): Observable<ResDelegate<MoreShopBean>>

    @POST("api/shop/mall/list")
    fun getMallList(@Body data: JsonObject): Observable<ResDelegate<List<MallListBean>>>

    /**
     * 收藏与足迹
     */
    @POST("api/shop/collection/shops")
    fun getShopCollectionList(@Body data: JsonObject): Observable<ResDelegate<ShopBean>>

    @POST("api/shop/collection/goods")
    fun getGoodsCollectionList(@Body data: JsonObject): Observable<ResDelegate<GoodsBean>>

    /**
     * This call and getVisitCancel remove entries; the caller describes which entries in the
     * JsonObject body.
     */
    @POST("api/shop/collection/cancel")
    fun getCollectionCancel(@Body data: JsonObject): Observable<ResDelegate<Boolean>>

    @POST("api/shop/goods/push")
    fun getPushGoodsList(@Body data: JsonObject): Observable<ResDelegate<ShopGoodsBean>>

    @POST("api/shop/visit/goods")
    fun getGoodsVisitList(@Body data: JsonObject): Observable<ResDelegate<GoodsBean>>

    @POST("api/shop/visit/shops")
    fun getShopVisitList(@Body data: JsonObject): Observable<ResDelegate<ShopBean>>

    @POST("api/shop/visit/cancel")
    fun getVisitCancel(@Body data: JsonObject): Observable<ResDelegate<Boolean>>

    /**
     * VR 门店页
     */
    @GET("api/shop/vr/config")
    fun getVRConfig(): Observable<ResDelegate<VRConfigBean>>

    /**
     * The method name is kept exactly as declared, because callers refer to it by that spelling.
     */
    @POST("api/shop/vr/shop/detail")
    fun getVRShopDetial(@Body data: JsonObject): Observable<ResDelegate<VrShopDetailBean>>

    @POST("api/shop/vr/categories")
    fun getVRListCategory(@Body data: JsonObject): Observable<ResDelegate<List<VRListCategoryBean>>>

    @POST("api/shop/vr/goods/list")
    fun getVRListData(@Body data: JsonObject): Observable<ResDelegate<ShopGoodsBean>>

    @POST("api/shop/vr/goods/detail")
    fun getVRGoodsDetails(@Body data: JsonObject): Observable<ResDelegate<VrGoodsDetailsBean>>

    /**
     * Differs from getVRGoodsDetails by its path and by answering with a list of
     * ShopGoodsDetailBean rather than a single bean.
     */
    @POST("api/shop/vr/goods/details")
    fun getVRGoodsDetailsList(@Body data: JsonObject): Observable<ResDelegate<List<ShopGoodsDetailBean>>>

    @POST("api/shop/vr/fast-answers")
    fun getFastAnswerList(@Body data: JsonObject): Observable<ResDelegate<List<String>>>

    @POST("api/shop/vr/auth-mobile")
    fun authMobile(@Body data: JsonObject): Observable<ResDelegate<Any>>

    /**
     * A POST whose only parameter is the goods id in the query string, so no body is sent;
     * shopBrowse, by contrast, sends a JsonObject body.
     */
    @POST("api/shop/browse/goods")
    fun goodsBrowse(@Query("id") id: Long): Observable<ResDelegate<Boolean>>

    @POST("api/shop/browse/shop")
    fun shopBrowse(@Body data: JsonObject): Observable<ResDelegate<Boolean>>

    /**
     * One call that flips the shop between collected and not collected. Goods use two separate
     * calls instead, add and remove.
     */
    @POST("api/shop/collection/shop/toggle")
    fun shopCollectionOrCancle(@Body data: JsonObject): Observable<ResDelegate<Boolean>>

    @POST("api/shop/collection/goods/add")
    fun getVRGoodsCollect(@Body data: JsonObject): Observable<ResDelegate<Boolean>>

    @POST("api/shop/collection/goods/remove")
    fun getVRGoodsCancelCollect(@Body data: JsonObject): Observable<ResDelegate<Boolean>>

    /**
     * SaveTakeLookBean comes from the shared business package rather than the shop beans.
     */
    @POST("api/shop/take-look/status")
    fun saveTakeLookStatus(@Body data: JsonObject): Observable<ResDelegate<SaveTakeLookBean>>

    @POST("api/shop/coupon/list")
    fun couponListForC(@Body data: JsonObject): Observable<ResDelegate<CouponListForCBean>>

    @POST("api/shop/coupon/take")
    fun couponTake(@Body data: JsonObject): Observable<ResDelegate<Any>>

    @POST("api/shop/share/cms")
    fun getShareCMS(@Body data: JsonObject): Observable<ResDelegate<ShareCMSBean>>

    /**
     * 订单：列表、详情、删除、确认收货、下单与支付。The token from getOrderToken is sent with
     * createOrder and payOrder as the query parameter "token".
     */
    @POST("api/shop/order/list")
    fun getOrderList(@Body data: JsonObject): Observable<ResDelegate<MyOrderBean>>

    @POST("api/shop/order/detail")
    fun getOrderDetail(@Body data: JsonObject): Observable<ResDelegate<OrderDetailBean>>

    @POST("api/shop/order/delete")
    fun deleteOrder(@Body data: JsonObject): Observable<ResDelegate<Any>>

    @POST("api/shop/order/confirm")
    fun confirmReceipt(@Body data: JsonObject): Observable<ResDelegate<Boolean>>

    @GET("api/shop/order/token")
    fun getOrderToken(): Observable<ResDelegate<String>>

    /**
     * The token must come from a fresh getOrderToken call; the returned PayParamsBean holds the
     * data needed to start payment.
     */
    @POST("api/shop/order/create")
    fun createOrder(@Query("token") token: String, @Body data: JsonObject): Observable<ResDelegate<PayParamsBean>>

    /**
     * This call takes the same token query parameter and returns the same PayParamsBean as
     * createOrder, and is used for paying an order that already exists.
     */
    @POST("api/shop/order/pay")
    fun payOrder(@Query("token") token: String, @Body data: JsonObject): Observable<ResDelegate<PayParamsBean>>

    @POST("api/shop/order/pay-result")
    fun getPayResult(@Body data: JsonObject): Observable<ResDelegate<PayResultBean>>

    @POST("api/shop/order/goods-status")
    fun getGoodsStatus(@Body data: JsonObject): Observable<ResDelegate<GoodsStatusBean>>

    /**
     * The labelId is sent as a query string on a GET, unlike the other order calls, which POST a
     * body.
     */
    @GET("api/shop/order/goods-info")
    fun getOrderGoodsInfo(@Query("labelId") labelId: String): Observable<ResDelegate<GoodsInfo>>
}
