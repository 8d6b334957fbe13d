/*
 * Stand-in for the packer-ng helper (not served): the channel name is the comment of the installed APK, where a
 * channel packer writes it, or "" when the package carries none.
 */
package com.mcxiaoke.packer.helper

import android.content.Context
import java.util.zip.ZipFile

object PackerNg {
    @JvmStatic
    fun getMarket(context: Context): String = try {
        ZipFile(context.applicationInfo.sourceDir).use { it.comment?.trim() ?: "" }
    } catch (e: Exception) {
        ""
    }
}
