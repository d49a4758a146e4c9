/*
 * Holds the id of the ringing call, where the empty string means none, behind synchronized methods
 * so every read and write goes through one lock.
 */
package com.dorrinia.samepage.call;

import android.text.TextUtils;

public class RingServiceState {
    private String ringId = "";

    public synchronized void setIsNotRunning() {
        ringId = "";
    }

    public synchronized void setIsRunning(String ringId) {
        this.ringId = ringId;
    }

    public synchronized boolean isRunning() {
        return !TextUtils.isEmpty(ringId);
    }

    public synchronized boolean isRunning(String callId) {
        // Matches ignoring case; an empty stored id never matches.
        return !TextUtils.isEmpty(ringId) && ringId.equalsIgnoreCase(callId);
    }

    public synchronized String getRingId() { return ringId; }
}
