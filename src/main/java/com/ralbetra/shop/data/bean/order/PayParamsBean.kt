/*
 * Pairs an order code with a body string, both read-only.
 */
package com.ralbetra.shop.data.bean.order

class PayParamsBean(
        val body: String,
        val orderCode: String
)
