package com.ralbetra.park.publicview.utils

import com.ralbetra.park.foundation.BaseApp
import java.io.File

/**
 * 文件工具类
 */
object FileUtils {

    /**
     * The app storage directory at the relative path name (e.g. "HaiLi/cache"), created with its
     * parents if missing. It lies under the external files dir, or filesDir when that is missing.
     */
    fun getDirectory(name: String): File {
        val context = BaseApp.appContext
        val root = context.getExternalFilesDir(null) ?: context.filesDir
        val dir = File(root, name)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * Deletes the directory at path with everything in it; a missing path is left alone.
     */
    fun deleteDirectory(path: String): Boolean {
        val dir = File(path)
        return !dir.exists() || dir.deleteRecursively()
    }
}
