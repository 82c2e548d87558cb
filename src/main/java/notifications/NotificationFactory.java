package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.miladex.base.TrackViewApp;

import app.cybrook.trackview.R;
import app.navigation.Navigator;

/**
 * Builds the app's notifications and shows or removes them. All go to one channel; tapping the
 * service notifications opens the app through the notification router (SwitcherActivity).
 */
public class NotificationFactory {

    public static final String CHANNEL_ID = "trackview_main";
    /** Extra of the router intent: what kind of notification was tapped. */
    public static final String EXTRA_NOTIF = "com.miladex.EXTRA_NOTIF";

    static NotificationManager manager() {
        NotificationManager nm = (NotificationManager) TrackViewApp.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    TrackViewApp.getStringRes(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return nm;
    }

    static PendingIntent openAppIntent(Context ctx) {
        Intent i = Navigator.createSwitcherIntent(ctx);
        return PendingIntent.getActivity(ctx, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** The main service's ongoing notification. */
    public static NotificationCompat.Builder buildServiceNotification(Context ctx) {
        manager();
        return new NotificationCompat.Builder(ctx, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(TrackViewApp.getStringRes(R.string.app_name))
                .setContentText(TrackViewApp.getStringRes(R.string.service_running))
                .setOngoing(true)
                .setContentIntent(openAppIntent(ctx));
    }

    /** The main service's notification while it uses the camera, microphone or location. */
    public static NotificationCompat.Builder buildAccessNotification(String text) {
        Context ctx = TrackViewApp.getInstance();
        manager();
        return new NotificationCompat.Builder(ctx, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(TrackViewApp.getStringRes(R.string.app_name))
                .setContentText(text)
                .setOngoing(true)
                .setContentIntent(openAppIntent(ctx));
    }

    /** The id of the notification of the last alert from another device. */
    public static final int ALERT_NOTIFICATION_ID = 13582;
    /** Notification type (EXTRA_NOTIF) of an alert: the router opens the Messages tab. */
    public static final int TYPE_ALERT = 1;

    /** An alert of another device; tapping it opens the Messages tab. */
    public static NotificationCompat.Builder buildAlertNotification(Context ctx, String device, String text) {
        manager();
        Intent i = Navigator.createSwitcherIntent(ctx);
        i.putExtra(EXTRA_NOTIF, TYPE_ALERT);
        PendingIntent pi = PendingIntent.getActivity(ctx, TYPE_ALERT, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(ctx, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(device)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pi);
    }

    /**
     * Shows the notification under the id. priority is a NotificationCompat.PRIORITY_* value (0 is
     * the default).
     */
    public static void show(NotificationCompat.Builder builder, int priority, int id) {
        builder.setChannelId(CHANNEL_ID);
        builder.setPriority(priority);
        manager().notify(id, builder.build());
    }

    public static void cancel(int id) {
        manager().cancel(id);
    }

    public static void cancelAll() {
        manager().cancelAll();
    }

    /** Removes the service's notifications (the service ends). */
    public static void clear() {
        NotificationManager nm = manager();
        nm.cancel(13581);
        nm.cancel(13584);
    }
}
