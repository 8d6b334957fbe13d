/*
 * Describes one shop as a plain holder: identifiers, contact and descriptive text, coordinates and
 * distance, capability flags, labels, coupons, scene images, and video and image file lists. All
 * properties are read-only except couponList, which can be replaced after construction. It is not
 * a data class, so two instances with equal fields are still not equal.
 */
package com.ralbetra.shop.data.bean.vr

import com.ralbetra.park.business.data.bean.Label
import com.ralbetra.park.business.data.bean.shopmanager.ShopFileBean

class VrShopDetailBean (
        val shopUniqueId:String,
        val shopName:String,
        val shopMobile:String,
        val shortDesc:String,
        val detailDesc:String,
        val logoUrl:String,
        val address:String,
        val longitude:Double,
        val latitude:Double,
        val distance:Double,
        val collected:Boolean,
        val hasGoods:Boolean,
        val canIm:Boolean,
        val canRealTime:Boolean,
        val hasGuide:Boolean,
        val guideFlag:Boolean,
        val initialView:String,
        val labelList: List<Label>,
        var couponList: List<CouponListForCItem>,
        val orientationList:List<SceneImage>,
        val shopVideoList:List<ShopFileBean>,
        val shopImgList:List<ShopFileBean>,
        val shopEntranceImgUrl:String,
        val uniqueId:String


)
