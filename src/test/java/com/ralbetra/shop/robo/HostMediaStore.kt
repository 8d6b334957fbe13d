/*
 * Answers media-store queries from the files named in the media system property, so an album reads
 * them as the device's images or videos. Each query keeps only the images or only the videos,
 * chosen by the URI path and the file extension, and builds one MatrixCursor row per file holding
 * just the requested columns. Writes, deletes and type lookups answer null or zero.
 */
package com.ralbetra.shop.robo

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import java.io.File

/**
 * The host's media store: the image and video files that the person names with -Dmedia=a.jpg,b.mp4, in that order,
 * answered to the columns that an album asks for. The host's part, as the device's own media store would be.
 */
class HostMediaStore : ContentProvider() {

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
        // A URI whose path has a video segment lists the video files; any other URI lists the
        // images.
        val video = uri.pathSegments.contains("video")
        val files = System.getProperty("media").orEmpty().split(',').map { File(it.trim()) }
            .filter { it.isFile && isVideo(it) == video }
        val columns = projection ?: arrayOf(MediaStore.MediaColumns.DATA)
        val cursor = MatrixCursor(columns)
        files.forEachIndexed { i, file ->
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // Only images are measured, and only their bounds are decoded; videos keep the
            // Options' initial width and height, and a negative result is clamped to 0 below.
            if (!video) BitmapFactory.decodeFile(file.path, bounds)
            cursor.addRow(columns.map { column ->
                when (column) {
                    MediaStore.MediaColumns.DATA -> file.absolutePath
                    MediaStore.MediaColumns.DISPLAY_NAME -> file.name
                    MediaStore.MediaColumns.SIZE -> file.length()
                    MediaStore.MediaColumns.WIDTH -> bounds.outWidth.coerceAtLeast(0)
                    MediaStore.MediaColumns.HEIGHT -> bounds.outHeight.coerceAtLeast(0)
                    // The replace turns any jpg in the extension into jpeg, so a.jpg reports
                    // image/jpeg.
                    MediaStore.MediaColumns.MIME_TYPE -> if (video) "video/" + file.extension else "image/" + file.extension.replace("jpg", "jpeg")
                    // Counts down with the list position: three files get 3, 2 and 1, so a
                    // newest-first sort keeps the property's order.
                    MediaStore.MediaColumns.DATE_ADDED -> (files.size - i).toLong()
                    MediaStore.MediaColumns.DATE_TAKEN -> file.lastModified()
                    else -> null
                }
            })
        }
        return cursor
    }

    private fun isVideo(file: File) = file.extension.lowercase() in setOf("mp4", "3gp", "mkv", "webm", "mov")

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
