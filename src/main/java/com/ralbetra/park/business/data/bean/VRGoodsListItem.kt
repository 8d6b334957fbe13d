package com.ralbetra.park.business.data.bean

/**
 * equals and hashCode cover every constructor property, including var fields such as isShowBtn and
 * id, so changing one after storing an item in a hash set or as a map key breaks lookup. Only
 * integrityProportion and fixedAmount accept null.
 */
data class VRGoodsListItem(
    val canDeposit: Boolean,           //是否能交定金

    var isShowBtn: Boolean = false,  // 控制按钮显示隐藏
    val distance: Float, //距离
    var id : Long,
    var tagId: Long,
    var relId: Long,
    val tagUrl: String, //店铺标签
    val goodsId : Long,  //商品id
    val goodsName: String,  //商品名称
    val logo: String,  //logo
    val goodsPrice: Double,  //商品价格
    val goodsDiscountPrice: String,  //商品折扣价格
    val imgUrl: String,  //商品详情图片（用，拼接）
    var labelVOList: List<Label>,  //商品标签
    var imgUrlList: List<String>,  //商品图片
    val shopId: Int,  //商家id
    val uniqueId: String,
    val createTime: String, //商品创建时间
    val shopUrl: String,  //商家logo
    val shopName: String,   //商家名称
    val shopDesc: String,  //商家描述
    val shopCustomizeImgUrl: String,  //定制头像图片
    val goodsCustomizeImgUrl: String,  //定制主图视频
    val goodsShortDesc: String, //商品简介
    val cityName: String,   //城市名称
    val mallName: String,   //商场名称
    val mallCode: Int,  //商铺编号
    val labelText: String,  //商品标签的描述
    var integrityProportion: String?,//完专度
    val labelNum: Int,
    val shopInfoUnique: Int,
    val discountRate: Double,
    val fixedAmount: Double?,
    val tagStatus: Int,  //上下架状态(40上架)
    val orderType: Int//订单购买类型(1线下购买|2快速购买)
)
