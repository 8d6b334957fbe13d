/*
 * Describes a file that WelfareBean carries in its nullable fileVO field.
 */
package com.ralbetra.shop.data.bean

data class WelfareFile(
    var fileName: String?,
    var fileUrl: String?,
    var id: Int?
)
