/*
 * Describes one named item and its landing page, given by a type, a parameter and a URL.
 */
package com.ralbetra.shop.data.bean

import com.google.gson.annotations.SerializedName

/**
 * SerializedName fixes each JSON key, so Gson mapping survives property renames.
 */
data class HomeNextBean(
    @SerializedName("itemName") val itemName: String,
    @SerializedName("landingPageParam") val landingPageParam: String,
    @SerializedName("landingPageType") val landingPageType: Int,
    @SerializedName("landingPageUrl") val landingPageUrl: String
)
