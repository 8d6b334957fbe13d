/*
 * Two argument-free callbacks that an implementer receives to learn whether an operation succeeded
 * or failed.
 */
package com.ralbetra.shop.listener

interface AlipayCallBack {
    fun onSuccess()
    fun onFailure()
}
