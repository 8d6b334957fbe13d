/*
 * Part of the xys libzxing replacement (not served): closes the scanner after five minutes without a scan.
 * a() = onActivity (restart the count), b() = onPause, c() = onResume, d() = shutdown, the names its callers use.
 */
package com.xys.libzxing.zxing.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InactivityTimer {
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish;
    private boolean running;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        this.finish = activity::finish;
        a();
    }

    /** onActivity */
    public synchronized void a() {
        handler.removeCallbacks(finish);
        running = true;
        handler.postDelayed(finish, INACTIVITY_DELAY_MS);
    }

    /** onPause */
    public synchronized void b() {
        handler.removeCallbacks(finish);
    }

    /** onResume */
    public synchronized void c() {
        if (running) a();
    }

    /** shutdown */
    public synchronized void d() {
        running = false;
        handler.removeCallbacks(finish);
    }
}
