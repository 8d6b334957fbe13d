/*
 * Carries three nullable user fields; data-class equality compares all three.
 */
package com.ralbetra.park.business.data.bean

data class ParamsUser(var username: String?,
                      var avatarUrl: String?,
                      var imAccount: String?)
