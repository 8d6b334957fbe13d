package com.ralbetra.park.business.data.bean.customer

/**
 * description：足迹访客详情
 */
data class CustomerDetailBean (
    val avatarUrl: String,
    val browseDate: String,
    val customerType: Int,
    val customerTypeName: String,
    val imAccount: String,
    val intentionScore: String,
    val interactDate: String,
    val mobile: String,
    // 星级
    val starFlag: String,
    val username: String,
    val browseTrackDetailList: List<BrowseTrackDetailBean>
)
