package com.ralbetra.shop.data.bean.classify

/**
 * 品牌列表中的字母title bean
 */
class BrandTitleBean constructor(var name : String) {
}
