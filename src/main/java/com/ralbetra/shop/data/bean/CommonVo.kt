/*
 * Holds one Gson-parsed record of page or banner styling: a background image and its size, a
 * banner type code, a search word, a layout flag and a status bar color.
 */
package com.ralbetra.shop.data.bean

import com.google.gson.annotations.SerializedName

data class CommonVo(
        @SerializedName(value = "backgroundImg")
        val backgroundImg: String,
        @SerializedName(value = "id")
        val id: Int,
        @SerializedName(value = "bannerType")
        val bannerType: Int,
        @SerializedName(value = "searchWord")
        val searchWord: String,
        @SerializedName(value = "backgroundImgHeight")
        val backgroundImgHeight: String,
        @SerializedName(value = "backgroundImgWidth")
        val backgroundImgWidth: String,
        @SerializedName(value = "waterfallFlowFlag")
        val waterfallFlowFlag: Boolean, // 是否是瀑布流模板
        @SerializedName(value = "statusBarColor")
        val statusBarColor: String)
