/*
 * Category with its icon, ordering and banners; each @SerializedName ties a property to its Gson
 * JSON key, so the list under bannerVOList fills banner.
 */
package com.ralbetra.shop.data.bean

import com.google.gson.annotations.SerializedName

data class Category(
    @SerializedName("bannerVOList")
    val banner: List<Banner>,
    @SerializedName("categoryName")
    val categoryName: String,
    @SerializedName("cityId")
    val cityId: Int,
    @SerializedName("iconKey")
    val iconKey: String,
    @SerializedName("iconUrl")
    val iconUrl: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("orderNum")
    val orderNum: Int
)
