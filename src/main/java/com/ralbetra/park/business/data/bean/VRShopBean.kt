/*
 * Pairs a nullable page count with a nullable ArrayList of shop items.
 */
package com.ralbetra.park.business.data.bean

import java.util.ArrayList

data class VRShopBean(
    var pages:Int?,
    var list:ArrayList<VRShopItem>?
)
