/*
 * Part of the xys libzxing replacement (not served): the scanner screen. It shows the back camera's preview, decodes
 * frames with ZXing core (served) and returns the text of the first code read as RESULT_OK with the extra "result".
 * Back, or no camera, returns nothing.
 */
package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.xys.libzxing.zxing.camera.CameraManager;
import com.xys.libzxing.zxing.utils.BeepManager;
import com.xys.libzxing.zxing.utils.InactivityTimer;

import java.io.IOException;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
    public static final String EXTRA_RESULT = "result";
    private static final int DECODE = 1;

    private CameraManager cameraManager;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader reader = new MultiFormatReader();
    private TextView hint;
    private SurfaceHolder surfaceHolder;
    private boolean hasSurface;
    private volatile boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is built in code from only a preview, a hint and a Back button, unlike
        // libzxing's activity, which inflates its own layout with a framed scan box.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        SurfaceView preview = new SurfaceView(this);
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        hint = new TextView(this);
        hint.setTextColor(Color.WHITE);
        hint.setText("Scanning");
        hint.setGravity(Gravity.CENTER);
        root.addView(hint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        Button back = new Button(this);
        back.setText("Back");
        back.setOnClickListener(v -> finish());
        root.addView(back, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START));
        setContentView(root);
        preview.getHolder().addCallback(this);
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraManager = new CameraManager(getApplication());
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DECODE) decode((byte[]) msg.obj, msg.arg1, msg.arg2);
            }
        };
        inactivityTimer.c();
        if (hasSurface) openCamera(surfaceHolder);
    }

    @Override
    protected void onPause() {
        inactivityTimer.b();
        beepManager.close();
        if (cameraManager != null) cameraManager.c();
        if (decodeThread != null) decodeThread.quitSafely();
        decodeThread = null;
        decodeHandler = null;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.d();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        surfaceHolder = holder;
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (cameraManager != null && !cameraManager.b()) openCamera(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void openCamera(SurfaceHolder holder) {
        if (cameraManager == null || cameraManager.b()) return;
        try {
            cameraManager.a(holder);
            cameraManager.startPreview();
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        } catch (IOException | RuntimeException e) {
            hint.setText("No camera");
        }
    }

    private void decode(byte[] data, int width, int height) {
        if (done || data == null) return;
        Result result = null;
        try {
            // The whole preview frame is decoded here, while libzxing's activity decodes only the
            // part of the frame under its scan box.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        final Result found = result;
        mainHandler.post(() -> {
            if (found != null) onDecoded(found);
            else if (cameraManager != null && decodeHandler != null) cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        });
    }

    private void onDecoded(Result result) {
        if (done) return;
        done = true;
        inactivityTimer.a();
        beepManager.a();
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT, result.getText());
        setResult(RESULT_OK, data);
        finish();
    }
}
