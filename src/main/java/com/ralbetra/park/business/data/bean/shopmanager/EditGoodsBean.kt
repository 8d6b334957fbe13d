package com.ralbetra.park.business.data.bean.shopmanager

/**
 * 用途描述:商品编辑类
 *
 */
class EditGoodsBean (
        val commit : Boolean,
        val coupon : Boolean,
        val couponId : String,
        val couponRemark : String,
        val goodsInfo : GoodsDetailBean,
        val iconId : Int,
        val tagId : Int,
        val userId : Int,
        val tagStatus : Int
)
