/*
 * Reports an order's payment status as a numeric code plus its description.
 */
package com.ralbetra.shop.data.bean.order

class PayResultBean(
        val orderCode: String,
        val paymentStatus: Int,
        val paymentStatusDesc: String
)
