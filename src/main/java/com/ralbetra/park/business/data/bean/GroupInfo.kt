/*
 * Holds three read-only, non-null strings; as a plain class, equality is by reference.
 */
package com.ralbetra.park.business.data.bean

class GroupInfo(
    val avatarUrl: String,
    val imAccount: String,
    val username: String
)
