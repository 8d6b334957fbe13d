/*
 * Holds one label's names, icon, audit and ordering fields, Java-serializable.
 */
package com.ralbetra.park.business.data.bean

data class VRLabel(var createTime: String?, var creatorName: String?, var editorName: String?, var iconKey: String?, var iconUrl: String?, var labelName: String?, var updateTime: String?,
                   var enableFlag: Boolean?, var id: Int?, var labelType: Int?, var orderNum: Int?,var labelColor:Int) : java.io.Serializable
