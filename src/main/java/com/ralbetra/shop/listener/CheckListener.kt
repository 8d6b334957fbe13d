/*
 * Callback that receives a list position together with its new checked state.
 */
package com.ralbetra.shop.listener

interface CheckListener {
    fun onChecked(position: Int, checked: Boolean)
}
