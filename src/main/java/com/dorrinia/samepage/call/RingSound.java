package com.dorrinia.samepage.call;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.dorrinia.samepage.R;
import com.dorrinia.samepage.logging.Dbg;

/**
 * Plays the looping ring tone and tracks play state so play and stop can be called more than once.
 */
public class RingSound {
    private final Context context;
    private final MediaPlayer mediaPlayer;
    private boolean isPlaying;

    public RingSound(Context context) {
        Dbg.debug("RingSound.init");
        this.context = context;
        // Created once per service instance and paused back to the start without release, so it
        // stays prepared and can start again for the next call; the service releases it when it
        // ends.
        mediaPlayer = MediaPlayer.create(context, R.raw.ring);
        mediaPlayer.setLooping(true);
        isPlaying = false;
    }

    public void play() {
        // Calling play again while already playing does nothing, so a second incoming event
        // doesn't restart the tone.
        if (isPlaying) {
            Dbg.debug("RingSound.play: already playing");
            return;
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            Dbg.warning("RingSound.play: AUDIO_SERVICE not available");
            return;
        }

        // Silent and vibrate modes skip the tone and isPlaying stays false, so a later stop does
        // nothing.
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            Dbg.debug("RingSound.play: phone is in silent or vibrate mode -> not playing");
            return;
        }

        Dbg.debug("RingSound.play");
        mediaPlayer.start();
        isPlaying = true;
    }

    public void stop() {
        if (!isPlaying) {
            return;
        }

        Dbg.debug("RingSound.stop");
        mediaPlayer.pause();
        mediaPlayer.seekTo(0);
        isPlaying = false;
    }

    public void release() {
        mediaPlayer.release();
    }
}
