/*
 * Groups a security token, key id and secret, bucket and endpoint as read-only, non-null strings.
 */
package com.ralbetra.park.business.data.bean

/**
 * This is a plain class, not a data class, so instances compare by reference and have no generated
 * copy.
 */
class UploadOssBean(
    val securityToken: String,
    val accessKeySecret: String,
    val accessKeyId: String,
    val bucket: String,
    val endpoint: String
)
