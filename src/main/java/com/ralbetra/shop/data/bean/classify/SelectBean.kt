/*
 * Pairs a named id with a selection flag.
 */
package com.ralbetra.shop.data.bean.classify

/**
 * Only isSelect can be reassigned.
 */
data class SelectBean(
        var isSelect: Boolean,
        val name: String,
        val id: Int
)
