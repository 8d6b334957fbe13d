/*
 * Data message whose single field, agree, is a nullable flag.
 */
package com.ralbetra.shop.data.bean

data class TakeLookVideoMsg(
    var agree: Boolean?
)
