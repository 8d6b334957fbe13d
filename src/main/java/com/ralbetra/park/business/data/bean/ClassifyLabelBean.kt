/*
 * Wraps the top-level ClassifyBean categories in a mutable list.
 */
package com.ralbetra.park.business.data.bean

data class ClassifyLabelBean(var firstClassCategoryList: MutableList<ClassifyBean>)
