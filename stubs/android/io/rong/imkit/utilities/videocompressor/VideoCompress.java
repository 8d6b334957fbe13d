/*
 * Part of the small working replacement for the RongCloud IM kit (not served): "compresses" a video by
 * copying it to the destination on a background thread (no transcoding), reporting through the listener
 * on the calling thread's looper.
 */
package io.rong.imkit.utilities.videocompressor;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCompress {

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    public static void compressVideo(final String srcPath, final String destPath, final CompressListener listener) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler handler = new Handler(looper);
        if (listener != null) {
            listener.onStart();
        }
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    File dest = new File(destPath);
                    if (dest.getParentFile() != null) {
                        dest.getParentFile().mkdirs();
                    }
                    InputStream in = new FileInputStream(srcPath);
                    OutputStream out = new FileOutputStream(dest);
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    out.close();
                    ok = true;
                } catch (Exception e) {
                    ok = false;
                }
                final boolean success = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (success) {
                            // Progress is reported once, as 100 after the whole copy ends; the
                            // RongCloud kit's compressor instead reports progress step by step
                            // while it transcodes.
                            listener.onProgress(100f);
                            listener.onSuccess();
                        } else {
                            listener.onFail();
                        }
                    }
                });
            }
        }, "video-compress");
        worker.setDaemon(true);
        worker.start();
    }
}
