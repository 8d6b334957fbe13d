package com.ralbetra.park.business.data.bean.customer

/**
 * description：访客浏览足迹详情
 */
data class BrowseTrackDetailBean (
    val name: String,
    val operateDate: String,
    val operateName: String,
    val operateType: Int,
    val updateTime: String
)
