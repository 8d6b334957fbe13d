/*
 * Holds one footer navigation entry for JSON mapping by Gson, with each property bound through an
 * explicit serialized name identical to the property name.
 */
package com.ralbetra.shop.data.bean

import com.google.gson.annotations.SerializedName

data class FooterNavigationVO(
    @SerializedName("enableFlag")
    val enableFlag: Boolean,
    @SerializedName("imgKey")
    val imgKey: String,
    @SerializedName("imgUrl")
    val imgUrl: String,
    @SerializedName("nameColor")
    val nameColor: String,
    @SerializedName("navId")
    val navId: Long,
    @SerializedName("orderNum")
    val orderNum: Int,
    @SerializedName("selectFlag")
    val selectFlag: Boolean,
    @SerializedName("showName")
    val showName: String
)
