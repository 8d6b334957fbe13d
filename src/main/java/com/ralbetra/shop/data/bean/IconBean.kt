/*
 * Holds an id, an item name and an icon URL, all read-only.
 */
package com.ralbetra.shop.data.bean

class IconBean (  val id: Int, val itemName: String, val iconUrl: String)
