/*
 * Holds one page of order details, their total count and a mutable next-page flag.
 */
package com.ralbetra.shop.data.bean

data class MyOrderBean(
    val list: List<MyOrderDetailBean>,
    val total: Int,

    var hasNextPage: Boolean

)
