package com.ralbetra.park.business.data.bean

/**
 * 导购列表bean
 */
class GuideBean(
    var contactNumber: String,
    var imIdentifier: String,
    var shopName: String,
    var headImgUrl: String
)
