/*
 * Part of the xys libzxing replacement (not served): a short beep when a code is read. a() =
 * playBeepSoundAndVibrate (the beep only: no vibration), the name its callers use.
 */
package com.xys.libzxing.zxing.utils;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;

import java.io.Closeable;

public class BeepManager implements Closeable {
    private ToneGenerator tone;

    public BeepManager(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /** playBeepSoundAndVibrate */
    public synchronized void a() {
        try {
            if (tone == null) tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
        } catch (RuntimeException e) {
            // no audio output: silent
        }
    }

    @Override
    public synchronized void close() {
        if (tone != null) {
            tone.release();
            tone = null;
        }
    }
}
