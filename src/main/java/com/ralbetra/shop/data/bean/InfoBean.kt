/*
 * Read-only record of an id, icon URL, label name and goods category name.
 */
package com.ralbetra.shop.data.bean

class InfoBean (val id: Int, val iconUrl: String, val labelName: String, val goodsCategoryName: String)
