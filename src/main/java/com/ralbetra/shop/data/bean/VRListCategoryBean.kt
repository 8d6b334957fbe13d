/*
 * Describes one category by code, name, id and parentId, all nullable.
 */
package com.ralbetra.shop.data.bean

data class VRListCategoryBean(
        var categoryCode: String?,
        var categoryName: String?,
        var id: Int?,
        var parentId: Int?
)
