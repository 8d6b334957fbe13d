/*
 * Pairs an identifier with a user signature; both fields can be reassigned.
 */
package com.ralbetra.shop.data.bean

class IMLoginBean (var identifier: String, var userSig: String)
