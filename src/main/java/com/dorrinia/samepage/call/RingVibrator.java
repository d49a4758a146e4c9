/*
 * Vibrates the device in a looping ring pattern while a call rings. The isVibrating flag makes
 * repeated vibrate or stop calls do nothing. vibrate starts the pattern only when the ringer is
 * not silent and a vibrator exists, and stop cancels only what this object started.
 */
package com.dorrinia.samepage.call;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

import com.dorrinia.samepage.logging.Dbg;

public class RingVibrator {
    /**
     * Vibrator pattern in milliseconds: a 100 ms wait, then alternating on and off durations;
     * vibrate repeats it from index 0.
     */
    private static final long[] RING_VIBRATE_PATTERN = new long[]{
            100, 200, 300, 400, 500, 400, 300, 200, 900
    };

    private final Context context;
    /**
     * Set only once a pattern has really started, so stop() does not cancel when vibrate()
     * returned early.
     */
    private boolean isVibrating;

    public RingVibrator(Context context) {
        Dbg.debug("RingVibrator.init");
        this.context = context;
        this.isVibrating = false;
    }

    public void vibrate() {
        if (this.isVibrating) {
            Dbg.debug("RingVibrator.vibrate: already vibrating");
            return;
        }
        AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            Dbg.warning("RingVibrator.vibrate: AUDIO_SERVICE not available");
            return;
        }
        // Only silent mode suppresses vibration; vibrate and normal ringer modes both go on.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            Dbg.debug("RingVibrator.vibrate: phone is in silent mode -> not vibrating");
            return;
        }
        Vibrator vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            Dbg.warning("RingVibrator.vibrate: VIBRATOR_SERVICE not available");
            return;
        }
        if (!vibrator.hasVibrator()) {
            Dbg.warning("RingVibrator.vibrate: vibrator not available");
            return;
        }
        Dbg.debug("RingVibrator.vibrate: starting to vibrate");
        // Repeat index 0 loops the whole pattern until stop() calls cancel().
        vibrator.vibrate(RING_VIBRATE_PATTERN, 0);
        this.isVibrating = true;
    }

    public void stop() {
        if (!this.isVibrating) {
            return;
        }
        Vibrator vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            Dbg.warning("RingVibrator.stop: VIBRATOR_SERVICE not available");
            return;
        }
        Dbg.debug("RingVibrator.stop");
        vibrator.cancel();
        this.isVibrating = false;
    }
}
