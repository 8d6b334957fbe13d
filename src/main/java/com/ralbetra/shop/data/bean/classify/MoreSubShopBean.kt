/*
 * Carries one shop's display data in read-only properties, with equals, hashCode and copy
 * generated from all ten fields.
 */
package com.ralbetra.shop.data.bean.classify

import com.ralbetra.park.business.data.bean.Label
import com.ralbetra.shop.data.bean.vr.SceneImage

/**
 * shopImgList is an ArrayList, so its contents can still change.
 */
data class MoreSubShopBean(
        val uniqueId: String,
        val logoUrl: String,
        val shopName: String,
        val mallName: String,
        val shortDesc: String,
        val labelList: List<Label>,
        val orientationList: List<SceneImage>,
        val shopImgList: ArrayList<String>,
        val coverUrl: String,
        val brandLogoUrl:String
)
