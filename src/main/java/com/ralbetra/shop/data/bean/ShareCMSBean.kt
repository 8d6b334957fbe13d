package com.ralbetra.shop.data.bean

/**
 *  "data": {
 * "pageTitle": "标题",
 * "shareDesc": "描述",
 * "previewImgUrl": "预览图片好友分享  远程图片绝对路径"
 * }
 */
data class ShareCMSBean(var pageTitle: String?, var shareDesc: String?, var previewImgUrl: String?)
