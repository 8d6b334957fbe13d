/*
 * Holds optional shop, timing, user and label values for one request; every field is nullable, so
 * any of them may be absent, and data-class equality compares all thirteen.
 */
package com.ralbetra.park.business.data.bean

/**
 * Every property is a nullable var, so readers must handle null and holders can change values
 * after construction.
 */
data class ParamsTakeLook(var shopUniqueId: String?,
                          var shopName: String?,
                          var address: String?,
                          var timeout: Int?,
                          var startTime: Long?,
                          var realTimeId: Long?,
                          var userId: Long?,
                          var labelList: List<Label>?,
                          var username: String?,
                          var avatarUrl: String?,
                          var imAccount: String?,
                          var previewImgUrl: String?,
                          var from: String?
)
