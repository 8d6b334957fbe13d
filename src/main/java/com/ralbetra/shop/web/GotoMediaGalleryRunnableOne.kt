/*
 * A module-internal Runnable whose run body is empty, so running it changes nothing.
 */
package com.ralbetra.shop.web

internal class GotoMediaGalleryRunnableOne : Runnable {

    override fun run() {
    }
}
