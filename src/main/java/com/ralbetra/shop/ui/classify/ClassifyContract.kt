/*
 * MVP contract for the classify screens: presenters take a requestType and request parameters, and
 * views get results back through showResult or showError keyed by an integer id. AllGoodsFragment
 * uses that id to choose between appending and replacing.
 */
package com.ralbetra.shop.ui.classify

import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract
import com.google.gson.JsonObject

interface ClassifyContract {
    /**
     * Results arrive as Any?, so each view has to cast data to the type it expects;
     * AllGoodsFragment casts it to ShopGoodsBean. Loading show and hide come from IBaseLoading.
     */
    interface IClassifyView: IBaseLoading {
        fun showResult(id: Int, data: Any?)
        fun showError(id: Int, message: String?)
    }

    /**
     * Most methods take a JsonObject built by the caller plus an isHighShot flag; AllGoodsFragment
     * converts a bean to JSON and passes true. The methods that take a city code take no flag,
     * except loadBrandClassify.
     */
    interface IClassifyPresenter: IPresenterContract {
        /**
         * 获取城市商圈、品类
         */
        fun loadClassifyInfo(requestType: Int, city: Int)

        fun loadBrandClassify(requestType: Int, city: Int, isHighShot: Boolean)


        /**
         * 获取分类筛选条件
         */
        fun loadOrderList(requestType: Int, params: JsonObject, isHighShot: Boolean)

        /**
         * 获取风格列表
         */
        fun loadStyleInfo(requestType: Int, city: Int)

        /**
         * 获取筛选条件
         */
        fun loadFilterInfo(requestType: Int, params: JsonObject, isHighShot: Boolean)

        /**
         * 获取商品列表
         */
        fun loadGoodsList(requestType: Int, params: JsonObject, isHighShot: Boolean)

        /**
         * 获取店铺列表
         */
        fun loadShopList(requestType: Int, params: JsonObject, isHighShot: Boolean)

        /**
         * 搜索商品
         */
        fun searchGoods(requestType: Int, params: JsonObject, isHighShot: Boolean)

        /**
         * 搜索店铺
         */
        fun searchShops(requestType: Int, params: JsonObject, isHighShot: Boolean)

        /**
         * 搜索商品和店铺
         */
        fun searchShopGoods(requestType: Int, params: JsonObject, isHighShot: Boolean)

        /**
         * 品牌列表
         */
        fun loadBrandList(requestType: Int, params: JsonObject, isHighShot: Boolean)

        /**
         * 购物中心
         */
        fun loadMallList(requestType: Int, params: JsonObject, isHighShot: Boolean)

        /**
         * Has the same requestType, params and isHighShot shape as the other list loaders.
         */
        fun loadBrandShopList(requestType: Int, params: JsonObject, isHighShot: Boolean)
    }
}
