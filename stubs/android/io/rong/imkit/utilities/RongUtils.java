/*
 * Part of the small working replacement for the RongCloud IM kit (not served): media helpers.
 */
package io.rong.imkit.utilities;

import android.content.Context;
import android.media.MediaMetadataRetriever;

public class RongUtils {
    /** The video's length in milliseconds, or 0 when it cannot be read. */
    public static int getVideoDuration(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Integer.parseInt(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
    }
}
