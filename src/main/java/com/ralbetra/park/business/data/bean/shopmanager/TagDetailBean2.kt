/*
 * Same fields as TagDetailBean, yet a separate type, so instances never compare equal.
 */
package com.ralbetra.park.business.data.bean.shopmanager

data class TagDetailBean2(val subtype: Int, val tagpictype: Int, val tagpicurl: String, val templatetype: Int, val time: String)
