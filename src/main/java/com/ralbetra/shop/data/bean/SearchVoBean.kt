package com.ralbetra.shop.data.bean

/**
 * Unlike SearchBean, searchWord here is non-null, so every entry carries a word.
 */
data class SearchVoBean(
    val cityId: Int,
    val id: Int,//主键ID
    val orderNum: Int,
    val productType: Int,// 商品类型 1.普通商品 30权益
    val searchWord: String,//词语
    val wordType: Int//词语类型10通用词 20店铺ID 30商品ID
)
