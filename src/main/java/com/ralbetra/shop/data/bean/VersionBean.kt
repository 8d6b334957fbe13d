/*
 * Describes one app version record: download link, version numbers, description.
 */
package com.ralbetra.shop.data.bean

/**
 * isMustUp defaults to false when the caller omits it.
 */
data class VersionBean (
        var appType: Int,
        var downloadUrl: String?,
        var id: Int,
        var minVersionNum: String?,
        var appDesc: String?,
        var editorName: String?,
        var newestVersionNum: String?,
        var updateTime: String?,
        var isMustUp: Boolean = false,
)
