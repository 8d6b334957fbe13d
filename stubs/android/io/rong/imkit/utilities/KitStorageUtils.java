/*
 * Part of the small working replacement for the RongCloud IM kit (not served): where the kit keeps media files.
 */
package io.rong.imkit.utilities;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class KitStorageUtils {
    public static String getImageSavePath(Context context) {
        File base = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (base == null) {
            base = new File(context.getFilesDir(), "image");
        }
        if (!base.exists()) {
            base.mkdirs();
        }
        return base.getAbsolutePath();
    }
}
