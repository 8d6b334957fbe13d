/*
 * Bundles category, common, footer navigation and module data into one object.
 */
package com.ralbetra.shop.data.bean

import androidx.annotation.Keep

@Keep
data class HomeBean(
    val categoryVOList: List<Category>,
    val commonVO: CommonVo,
    val footerNavigationVOList: List<FooterNavigationVO>,
    val moduleVOList: List<ModulVoListBean>
)
