/*
 * Describes a mall; only isSelect is a var, so only it can change after creation.
 */
package com.ralbetra.shop.data.bean

class MallBean(  val id: Int,  val mallCode: Int, val mallName: String, val address: String,val distance: String,  val mallType: Int,var isSelect:Boolean)
