/*
 * Mutable label record holding a name, id and type code, compared by value.
 */
package com.ralbetra.park.business.data.bean.shopmanager

data class LabelName(var labelName : String,var id : Int,var labelType : Int)
