/*
 * Groups nullable goods info, shop details and a guide flag into one data class with value
 * equality.
 */
package com.ralbetra.shop.data.bean.vr

data class VrGoodsDetailsBean(var goodsInfo: VrGoodsInfo?, var shopInfo: VrShopDetailBean?, var guideFlag:Boolean?)
