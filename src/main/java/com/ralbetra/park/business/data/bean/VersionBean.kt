/*
 * Holds one app version record as a data class whose properties are all mutable.
 */
package com.ralbetra.park.business.data.bean

/**
 * isMustUp alone has a default (false), so callers may omit it; appType and id are non-null.
 */
data class VersionBean(
        var appType: Int,
        // 安卓包的下载地址
        var downloadUrl: String?,
        // 版本记录ID
        var id: Int,
        // 最小版本
        var minVersionNum: String?,
        // 新版本描述
        var appDesc: String?,
        // 操作编辑者的名字
        var editorName: String?,
        // 最新版本
        var newestVersionNum: String?,
        // 日期
        var updateTime: String?,
        // 是否需要全量升级
        var isMustUp: Boolean = false)
