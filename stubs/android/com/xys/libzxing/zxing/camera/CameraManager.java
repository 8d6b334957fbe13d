/*
 * Part of the xys libzxing replacement (not served): opens the back camera on a preview surface and hands preview
 * frames to a decode handler. Members carry the names its callers use (their meaning beside each).
 * The camera is a device: where the system property camera.image names an image file, the preview frames
 * are made from that image (drawn upright in the middle of the portrait view, as a person holds it up to the
 * camera), since no real camera delivers frames on this host.
 */
package com.xys.libzxing.zxing.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraManager {
    private final Context context;
    private Camera camera;
    private boolean previewing;
    private Point cameraResolution;

    public CameraManager(Context context) {
        this.context = context;
    }

    /** getCamera */
    public synchronized Camera a() {
        return camera;
    }

    /** isOpen */
    public synchronized boolean b() {
        return camera != null;
    }

    /** openDriver: opens the camera and shows its preview on the holder's surface */
    public synchronized void a(SurfaceHolder holder) throws IOException {
        if (camera != null) return;
        Camera opened;
        try {
            opened = Camera.open();
        } catch (RuntimeException e) {
            throw new IOException("camera cannot be opened", e);
        }
        if (opened == null) throw new IOException("no camera");
        camera = opened;
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = bestPreviewSize(parameters);
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
                camera.setParameters(parameters);
            }
            Camera.Size chosen = camera.getParameters().getPreviewSize();
            cameraResolution = chosen != null ? new Point(chosen.width, chosen.height) : new Point();
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
        } catch (RuntimeException e) {
            c();
            throw new IOException("camera cannot be set up", e);
        }
    }

    /** closeDriver */
    public synchronized void c() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** getCameraResolution: the preview size in the camera's own (landscape) orientation */
    public synchronized Point f() {
        return cameraResolution;
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /** the next preview frame goes to handler as a message `what` with arg1 = width, arg2 = height, obj = the bytes */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera == null || !previewing) return;
        String image = System.getProperty("camera.image");
        if (image != null && !image.isEmpty() && cameraResolution != null && handler != null) {
            Point r = cameraResolution;
            handler.sendMessageDelayed(handler.obtainMessage(what, r.x, r.y, frameOf(image, r.x, r.y)), 100);
            return;
        }
        camera.setOneShotPreviewCallback((data, cam) -> {
            Point resolution = cameraResolution;
            if (handler != null && resolution != null) {
                handler.obtainMessage(what, resolution.x, resolution.y, data).sendToTarget();
            }
        });
    }

    /** an NV21 frame (landscape width x height, turned a quarter clockwise to portrait) showing the image on grey */
    private static byte[] frameOf(String path, int width, int height) {
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) return frame;
        // portrait view: height wide, width tall; the image fills half its width, centred
        int side = height / 2;
        float scale = Math.min((float) side / bitmap.getWidth(), (float) side / bitmap.getHeight());
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale)), h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        int left = (height - w) / 2, top = (width - h) / 2;
        for (int py = 0; py < h; py++) {
            for (int px = 0; px < w; px++) {
                int c = bitmap.getPixel(Math.min(bitmap.getWidth() - 1, (int) (px / scale)), Math.min(bitmap.getHeight() - 1, (int) (py / scale)));
                int lum = (((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000;
                int pc = left + px, pr = top + py;
                // portrait (column pc, row pr) is landscape (x = pr, y = height - 1 - pc)
                frame[pr + (height - 1 - pc) * width] = (byte) lum;
            }
        }
        return frame;
    }

    private Camera.Size bestPreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) return null;
        int screen = Math.max(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
        Camera.Size best = sizes.get(0);
        for (Camera.Size s : sizes) {
            if (Math.abs(s.width - screen) < Math.abs(best.width - screen)) best = s;
        }
        return best;
    }
}
