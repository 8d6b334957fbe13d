/*
 * Holds one content module read by Gson, where the SerializedName keys map JSON fields onto
 * properties; the item list comes from the itemVOList key.
 */
package com.ralbetra.shop.data.bean

import com.google.gson.annotations.SerializedName

/**
 * Gson does not enforce Kotlin non-null types, so a missing JSON key can still leave a property
 * null.
 */
data class ModulVoListBean(
    @SerializedName("itemVOList")
    val contentItemVOList: List<ContentItemVO>,
    @SerializedName("id")
    val id: Long,
    @SerializedName("contentId")
    val contentId: Long,
    @SerializedName("contentOrderNum")
    val contentOrderNum: Int,
    @SerializedName("layoutId")
    val layoutId: Int,
    @SerializedName("moduleType")
    val moduleType: Int,//模色类型（模色key)
    @SerializedName("layoutName")
    val layoutName: String,
    @SerializedName("layoutNum")
    val layoutNum: Int,
    @SerializedName("moduleName")
    val moduleName: String,
    @SerializedName("moduleOrderNum")
    val moduleOrderNum: Int

)
