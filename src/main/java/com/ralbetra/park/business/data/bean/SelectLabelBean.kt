/*
 * Holds a label name, id, type and a mutable selection flag.
 */
package com.ralbetra.park.business.data.bean

class SelectLabelBean(labelName: String, isSelect: Boolean, id: Int, type: Int) {
    var labelName = labelName
    var isSelect = isSelect
    var id = id
    var type = type
}
