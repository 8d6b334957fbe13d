/*
 * Five read-only tag fields, compared by value as a data class.
 */
package com.ralbetra.park.business.data.bean.shopmanager

data class TagDetailBean(val subtype: Int, val tagpictype: Int, val tagpicurl: String, val templatetype: Int, val time: String)
