package com.ralbetra.shop.data.bean.classify

/**
 * 选择商场 弹框中商场列表数据bean
 */
class MallListBean(var id: Int,var mallName: String,var address: String,var distance:Double, var imgUrl: String,val mallCmsPageUrl:String,val mallCoverImgUrl:String) {
}
