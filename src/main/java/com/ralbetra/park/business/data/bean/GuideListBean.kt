package com.ralbetra.park.business.data.bean

/**
 * @Description 导购分页列表
 */
class GuideListBean(
    var pageNum: Int,
    var pageSize: Int,
    var list: MutableList<GuideBean>
)
