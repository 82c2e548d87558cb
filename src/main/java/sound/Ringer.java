/*
 * Plays the default ringtone and posts a timed stop to a main-thread handler; start, stop and
 * isRinging are synchronized on the class and share the single ringtone field.
 */
package sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.miladex.base.TrackViewApp;

/**
 * Rings the phone's ringtone for an incoming call, for a given time or until stop().
 */
public class Ringer {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Ringtone ringtone;

    private static final Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    public static synchronized void start(int durationMs) {
        // Stopping first ends any earlier ringtone and its pending stop task, so a second start
        // restarts the timer.
        stop();
        Context context = TrackViewApp.getInstance();
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        // With no default ringtone URI or no Ringtone, nothing plays, but the stop task is still
        // posted.
        ringtone = uri == null ? null : RingtoneManager.getRingtone(context, uri);
        if (ringtone != null) {
            ringtone.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
            ringtone.play();
        }
        handler.postDelayed(stopTask, durationMs);
    }

    public static synchronized void stop() {
        // Removing the callback keeps an earlier timer from cutting a later ring short.
        handler.removeCallbacks(stopTask);
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
    }

    public static synchronized boolean isRinging() {
        return ringtone != null && ringtone.isPlaying();
    }
}
