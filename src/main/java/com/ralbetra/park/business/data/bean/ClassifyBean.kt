/*
 * Goods category node, nested through subCategoryList, whose name is shown as its picker text.
 */
package com.ralbetra.park.business.data.bean

import com.contrarywind.interfaces.IPickerViewData

data class ClassifyBean(var goodsCategoryName: String, var goodsCategoryId: Int, var subCategoryList: List<ClassifyBean>?) :
IPickerViewData {
    override fun getPickerViewText(): String {
        return goodsCategoryName
    }
}
