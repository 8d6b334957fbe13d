/*
 * Bundles five mutable lists for filtering: categories, style labels, scene labels, malls and
 * brands. Style and scene labels share one bean type.
 */
package com.ralbetra.shop.data.bean

import com.ralbetra.shop.data.bean.classify.SubBrandBean

class FilterBean(var categoryShowList: MutableList<OrderBean>,
                 var styleLabelList: MutableList<StyleLabelBean>,
                 var sceneLabelList: MutableList<StyleLabelBean>,
                 var mallVOList: MutableList<MallBean>,
                 var brandList: MutableList<SubBrandBean>)
