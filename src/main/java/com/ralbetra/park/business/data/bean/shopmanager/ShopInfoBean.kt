/*
 * Holds a shop's profile: contact and description text, a label list, and image and video lists
 * that share the ShopFileBean type.
 */
package com.ralbetra.park.business.data.bean.shopmanager

/**
 * Every property is var, including the mutable lists, so instances can be edited in place.
 */
data class ShopInfoBean(var address: String,
                        var logo: String,
                        var logoKey: String,
                        var mobile: String,
                        var shopName: String,
                        var shortDesc: String,
                        var labelVOList: MutableList<LabelName>,
                        var shopImgList: MutableList<ShopFileBean>,
                        var shopVideoList: MutableList<ShopFileBean>)
