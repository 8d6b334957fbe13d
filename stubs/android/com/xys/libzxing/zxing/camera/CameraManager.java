/*
 * Part of the xys libzxing replacement (not served): opens the back camera on a preview surface and hands preview
 * frames to a decode handler. Members carry the names its callers use (their meaning beside each).
 */
package com.xys.libzxing.zxing.camera;

import android.content.Context;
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
        camera.setOneShotPreviewCallback((data, cam) -> {
            Point resolution = cameraResolution;
            if (handler != null && resolution != null) {
                handler.obtainMessage(what, resolution.x, resolution.y, data).sendToTarget();
            }
        });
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
