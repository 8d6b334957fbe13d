/*
 * Wraps a list of LabelName entries as one response object.
 */
package com.ralbetra.park.business.data.bean

import com.ralbetra.park.business.data.bean.shopmanager.LabelName

data class LabelBean(
    val list: List<LabelName>
)
