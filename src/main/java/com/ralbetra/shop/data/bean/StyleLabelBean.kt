/*
 * Holds one style label with its type and a changeable selection flag.
 */
package com.ralbetra.shop.data.bean

class StyleLabelBean(
    val id:Int,
    val labelType:Int,
    val labelName:String,
    var isSelect:Boolean
)
