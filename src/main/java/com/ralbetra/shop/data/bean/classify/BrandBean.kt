/*
 * Holds one page of SubBrandBean entries along with its paging counts.
 */
package com.ralbetra.shop.data.bean.classify

/**
 * All fields are non-null and set only at construction.
 */
data class BrandBean(
    val pageNum: Int,
    val pageSize: Int,
    val size: Int,
    val list: ArrayList<SubBrandBean>,
    val total: Int
)
