/*
 * start works as a toggle. If a tone is sounding it calls stop; otherwise it creates a
 * ToneGenerator on the alarm stream at full volume, plays the tone and posts stopTask on the main
 * looper to stop after BUZZ_MS. Both methods are synchronized on the class, so tone is set and
 * cleared under one lock.
 */
package app.buzzer;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

import app.navigation.Logger;

/**
 * The buzzer of this device ("find my phone"): a loud alarm-stream tone for BUZZ_MS. start() while
 * it sounds stops it, so the same button silences it.
 */
public final class BuzzerController {
    static final int BUZZ_MS = 10000;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static ToneGenerator tone;
    private static final Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    private BuzzerController() {
    }

    public static synchronized void start() {
        if (tone != null) {
            stop();
            return;
        }
        try {
            tone = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
        } catch (RuntimeException e) {
            Logger.error("Buzzer unavailable: %s", e.toString());
            return;
        }
        tone.startTone(ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK, BUZZ_MS);
        Logger.info("Buzzer started");
        handler.postDelayed(stopTask, BUZZ_MS);
    }

    public static synchronized void stop() {
        // Cancelling first keeps an earlier timed stop from cutting off a buzz started after a
        // manual stop.
        handler.removeCallbacks(stopTask);
        if (tone != null) {
            tone.stopTone();
            tone.release();
            tone = null;
            Logger.info("Buzzer stopped");
        }
    }
}
