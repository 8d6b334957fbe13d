package com.ralbetra.park.business.data.bean.customer

/**
 * description：足迹访客列表
 */
data class CustomerBean (
    val pageNum: Int,
    val pageSize: Int,
    val pages: Int,
    val shopName: String,
    val total: Int,
    val list: List<CustomerDetailBean>
)
