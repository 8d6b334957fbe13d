/*
 * Mutable record of one shop file: its URL, name and id.
 */
package com.ralbetra.park.business.data.bean.shopmanager

class ShopFileBean(
        var fileUrl: String,
        var fileName: String,
        var id: Int
)
