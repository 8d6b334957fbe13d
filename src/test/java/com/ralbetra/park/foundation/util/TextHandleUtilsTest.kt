/*
 * Checks that both TextHandleUtils format 1572864 bytes, that is 1.5 × 1024 × 1024, as "1.50MB".
 */
package com.ralbetra.park.foundation.util

import org.junit.Assert.assertEquals
import org.junit.Test

class TextHandleUtilsTest {

    @Test
    fun theCacheSizeIsShownInMegabytes() {
        assertEquals("1.50MB", TextHandleUtils.formatMegabytes(1572864))
        assertEquals("1.50MB", com.ralbetra.shop.util.TextHandleUtils.formatFileSize(1572864))
    }
}
