package com.ralbetra.shop.data.bean.classify

/**
 * 品牌分类中的二级分类 bean
 */
class BrandCategoryBean constructor(var categoryId:Int,var categoryName : String) {
}
