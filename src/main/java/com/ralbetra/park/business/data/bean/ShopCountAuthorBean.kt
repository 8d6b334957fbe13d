/*
 * Wraps one mutable Boolean flag; it is a plain class, so equality is identity.
 */
package com.ralbetra.park.business.data.bean

class ShopCountAuthorBean(
    var dataPurview: Boolean
)
