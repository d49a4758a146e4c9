/*
 * Holds a proximity wake lock while a call rings, so the screen turns off when the sensor is
 * covered. The lock is created on the first enable and reused afterwards. Both enable and disable
 * check isHeld first, so calling either twice is harmless.
 */
package com.dorrinia.samepage.call;

import android.content.Context;
import android.os.PowerManager;

import com.dorrinia.samepage.logging.Dbg;

public class RingWakeLock {
    private final Context context;
    private PowerManager.WakeLock wakeLock;

    public RingWakeLock(Context context) {
        Dbg.debug("RingWakeLock.init");
        this.context = context;
    }

    public void enable() {
        Dbg.debug("RingWakeLock.enable");
        if (this.wakeLock == null) {
            PowerManager powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
            if (powerManager == null) {
                Dbg.warning("RingWakeLock.enable: POWER_SERVICE not available");
                return;
            }
            this.wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "samepage:ring");
        }
        if (this.wakeLock != null && !this.wakeLock.isHeld()) {
            // The timeout releases the lock after 60 s even if disable is never called; this
            // outlasts the 45 s VOIP_CALL_MAX_RING_TIME.
            this.wakeLock.acquire(60000L);
        }
    }

    public void disable() {
        Dbg.debug("RingWakeLock.disable");
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
    }
}
