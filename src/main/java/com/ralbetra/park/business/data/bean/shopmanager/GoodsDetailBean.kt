/*
 * Describes one goods item for display and editing: prices, deposit terms, a three-level category
 * path, media, labels, and hot-sale and pinning flags.
 */
package com.ralbetra.park.business.data.bean.shopmanager

/**
 * This is a plain class rather than a data class, so it has no generated equals or copy. Images
 * and videos each come as separate key and URL lists. Labels appear both as string ids and as
 * LabelName objects. Prices are strings, while the deposit and fixed amounts are Float.
 */
class GoodsDetailBean(
        val canDeposit: Boolean,
        val customizeScore: Double,
        val depositAmount: Float,
        val fixedAmount: Float,
        val detailDesc: String,
        val firstClassCategoryId: Int,
        val firstClassCategoryName: String,
        val goodsColor: String,
        val goodsDesc: String,
        val goodsDiscountPrice: String,
        val goodsId: Int,
        val goodsDetailImgKeyList: List<String>,
        val goodsDetailImgUrlList: List<String>,
        val goodsMaterial: String,
        val goodsName: String,
        val goodsPrice: String,
        val goodsOrigin: String,
        val goodsSpec: String,
        val productLabelIds: List<String>,
        val secondClassCategoryId: Int,
        val secondClassCategoryName: String,
        val shortDesc: String,
        val thirdClassCategoryId: Int,
        val thirdClassCategoryName: String,
        val goodsVideoKeyList: List<String>,
        val goodsVideoUrlList: List<String>,
        val labelVOList: List<LabelName>,
        val hotGoodsFlag:Boolean,
        val discountRate:Double,
        val enableShopHotPermit:Boolean, //店铺是否申请热销权限
        val orderType:Int,    //自营还是微信小程序，不等于自营都是微信小程序
        val topFlag:Boolean    //是否置顶
)
