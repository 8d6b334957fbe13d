/*
 * Holds a title with id, name, category type and a selection flag.
 */
package com.ralbetra.shop.data.bean

class TitleBean(
    var id:Int,
    val name: String,
    var isSelect: Boolean,
    val categoryType:Int
)
