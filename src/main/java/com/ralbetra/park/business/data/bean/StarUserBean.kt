/*
 * Immutable trio of non-null strings: username, avatar URL and imAccount.
 */
package com.ralbetra.park.business.data.bean

class StarUserBean(
        val username: String,
        val avatarUrl: String,
        val imAccount: String
)
