package com.ralbetra.shop.data.bean.classify

/**
 * 全部品牌页面 品牌列表数据Bean
 */
data class MoreShopBean(
    val endRow: Int,
    val firstPage: Int,
    //是否有下一页
    val hasNextPage: Boolean,
    val hasPreviousPage: Boolean,
    val isFirstPage: Boolean,
    //是否是最后一页
    val isLastPage: Boolean,
    val lastPage: Int,
    val list: List<MoreSubShopBean>,

)
