/*
 * Pairs a guide type code with an id.
 */
package com.ralbetra.park.business.data.bean.shopmanager

class GuideTypeBean(
        val guideType:Int,
        val id : Int
)
