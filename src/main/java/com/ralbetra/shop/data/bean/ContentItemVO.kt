/*
 * Holds one Gson-parsed content item: its image, name, description and name color, its order
 * number and size, and the landing page type, parameter and URL used to open it.
 */
package com.ralbetra.shop.data.bean

import com.google.gson.annotations.SerializedName

data class ContentItemVO(@SerializedName(value = "imgKey")
                         val imgKey: String,
                         @SerializedName(value = "imgUrl")
                         val imgUrl: String,
                         @SerializedName(value = "itemDesc")
                         val itemDesc: String,
                         @SerializedName(value = "itemId")
                         val itemId: Long,
                         @SerializedName(value = "itemName")
                         val itemName: String,
                         @SerializedName(value = "itemNameColor")
                         val itemNameColor: String,
                         @SerializedName(value = "itemOrderNum")
                         val itemOrderNum: Int,
                         @SerializedName(value = "landingPageParam")
                         val landingPageParam: String,
                         @SerializedName(value = "height")
                         val height: String,
                         @SerializedName(value = "width")
                         val width: String,
                         @SerializedName(value = "landingPageType")
                         val landingPageType: Int,
                         @SerializedName(value = "landingPageUrl")
                         val landingPageUrl: String)
