/*
 * Holds one category with a mutable selection flag and a parent id.
 */
package com.ralbetra.shop.data.bean

data class OrderBean(
    var id: Int,
    var isSelect: Boolean,
    var categoryName:String ,
    var categoryCode:String,
    var parentId:Int
)
