/*
 * Banner record whose @Keep annotation stops code shrinking from removing or renaming it.
 */
package com.ralbetra.shop.data.bean

import androidx.annotation.Keep

@Keep
data class Banner(
    val bannerDesc: String,
    val bannerId: Long,
    val imgKey: String,
    val imgUrl: String,
    val landingPageParam: String,
    val landingPageType: Int,
    val landingPageUrl: String,
    val height: String,
    val width: String,
    val orderNum: Int,
) {
    /**
     * Declared outside the constructor, so equals, hashCode, copy and toString ignore it; it
     * starts as an empty string.
     */
    var bannerNum: String = ""
}
