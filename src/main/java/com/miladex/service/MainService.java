/*
 * Keeps the app logged in and syncing while running as a foreground service with a notification.
 * onCreate logs in unless ServiceChecks forbids the service. Each onStartCommand picks the
 * notification from the static mic/camera and location flags, then, if sticky starts are allowed,
 * runs the sync and login checks in doWork and decides whether the system should restart the
 * service. The static setters change those flags and start the service again through Navigator, so
 * the notification follows them.
 */
package com.miladex.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.cybrook.trackview.R;

import app.navigation.ErrorLogger;
import app.navigation.Logger;
import app.navigation.Navigator;
import app.network.NetworkMonitor;

import notifications.NotificationFactory;

import com.miladex.base.AppPrefs;
import com.miladex.base.DeviceFeatures;
import com.miladex.base.LocalRecordings;
import com.miladex.base.ServiceChecks;
import com.miladex.base.TrackViewApp;
import com.miladex.base.VieApplication;
import com.miladex.storage.CloudSync;

import analytics.Analytics;

import devicesync.FirestoreSync;

import events.LocationStatusEvent;
import events.EventBus;

public class MainService extends Service {
    /**
     * Set in initService. It stays null when the service is not allowed, and onDestroy checks for
     * that.
     */
    private VieApplication application;

    /**
     * Static flags shared across service instances. The setters below change them and restart the
     * service so the notification is refreshed.
     */
    private static boolean autoStartEnabled = true;
    private static boolean micCameraAccess = false;
    private static boolean locationAccess = false;
    /**
     * Text of the location notification. Only a positive resource id replaces it.
     */
    private static int locationLabelRes = R.string.access_location;

    private NotificationCompat.Builder defaultNotification;
    private NotificationCompat.Builder micCameraNotification;
    private NotificationCompat.Builder locationNotification;

    private Handler handler = new Handler();

    public MainService() {
        LocalRecordings.getInstance();
    }

    /**
     * Mic/camera takes priority over location, and location over the default notification. For
     * example, with both flags true the mic/camera notification is shown.
     */
    private void updateForeground() {
        if (isMicCameraAccess()) {
            startMicCameraForeground();
        } else if (isLocationAccess()) {
            startLocationForeground();
        } else {
            startDefaultForeground();
        }
    }

    private void doWork() {
        if (DeviceFeatures.isSupportedDevice()) {
            // Cloud sync runs on supported devices when uploads may use mobile data, and otherwise
            // only on Wi-Fi.
            if (AppPrefs.isUploadUseMobileData() || (!AppPrefs.isUploadUseMobileData() && NetworkMonitor.isWifi())) {
                CloudSync.startSync();
            }
        }

        if (DeviceFeatures.isPlayServicesAllowed()) {
            FirestoreSync.getInstance().retryUpload();
        }

        Logger.info("Service doWork");
        // When the app is not logged in, the app is restarted if TrackViewApp decides that is
        // needed.
        if (!application.isLoggedIn()) {
            TrackViewApp.restartIfNeeded();
        }
    }

    public static void setMicCameraAccess(boolean enabled) {
        micCameraAccess = enabled;
        Navigator.startMainServiceOrForeground(TrackViewApp.getInstance());
    }

    public static void setLocationAccess(boolean enabled) {
        setLocationAccessWithLabel(enabled, 0);
    }

    public static void setLocationAccessWithLabel(boolean enabled, int labelRes) {
        locationAccess = enabled;
        // A label of 0 or less keeps the previous label. setLocationAccess passes 0, so the last
        // label given stays in use.
        if (labelRes > 0)
            locationLabelRes = labelRes;
        Navigator.startMainServiceOrForeground(TrackViewApp.getInstance());
    }

    public static void setAutoStartEnabled(boolean enabled) {
        autoStartEnabled = enabled;
    }

    private void startDefaultForeground() {
        if (defaultNotification == null) {
            defaultNotification = NotificationFactory.buildServiceNotification(this);
        }

        defaultNotification.setWhen(System.currentTimeMillis());
        try {
            // The default and location notifications share id 13581, so switching between them
            // replaces the same notification. Mic/camera uses 13584.
            startForeground(13581, defaultNotification.build());
        } catch (Exception e) {
            ErrorLogger.report(e);
        }
    }

    private void startMicCameraForeground() {
        if (micCameraNotification == null) {
            micCameraNotification = NotificationFactory.buildAccessNotification(TrackViewApp.getStringRes(R.string.access_mic_camera));
        }

        micCameraNotification.setWhen(System.currentTimeMillis());
        startForeground(13584, micCameraNotification.build());
    }

    private void startLocationForeground() {
        if (locationNotification == null) {
            locationNotification = NotificationFactory.buildAccessNotification(TrackViewApp.getStringRes(locationLabelRes));
        }

        locationNotification.setWhen(System.currentTimeMillis());
        startForeground(13581, locationNotification.build());
    }

    public static boolean isAutoStartEnabled() {
        return autoStartEnabled;
    }

    public static boolean isMicCameraAccess() {
        return micCameraAccess;
    }

    public static boolean isLocationAccess() {
        return locationAccess;
    }

    protected void initService() {
        // A disallowed service stops before application is set, so onDestroy skips the shutdown.
        // Otherwise the stored create count goes up by one and a login starts.
        if (!ServiceChecks.isServiceAllowed()) {
            stopSelf();
            return;
        }

        Analytics.countEvent("SERVICE_ONCREATE");
        AppPrefs.setServiceOnCreateCount(AppPrefs.getServiceOnCreateCount() + 1);

        application = (VieApplication) getApplication();
        application.login("ServiceInit");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("LongService onCreate");
        initService();
    }

    @Override
    public void onDestroy() {
        Logger.info("LongService onDestroy");
        // Clears notifications first. Message-manager shutdown runs only when initService got far
        // enough to set application.
        NotificationFactory.clear();
        if (application != null) {
            Analytics.trackEvent("SERVICE_DESTROY");
            if (application.messageManager != null) {
                application.messageManager.shutdown();
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs before any check, so every start command enters the foreground with the current
        // notification, even when START_NOT_STICKY is returned.
        updateForeground();
        Logger.info("LongService onStartCommand");

        if (!ServiceChecks.isStickyAllowed()) {
            // When sticky starts are not allowed, the method returns here and skips the status
            // event and doWork.
            return Service.START_NOT_STICKY;
        }

        EventBus.post(new LocationStatusEvent());
        doWork();

        boolean hasStoredCred = AppPrefs.hasStoredCredentials();
        // The system restarts the service after it is killed only when credentials are stored. In
        // that case a wakeup is also scheduled if DeviceFeatures.wakeupEnabled is set.
        if (hasStoredCred) {
            if (DeviceFeatures.wakeupEnabled) {
                Navigator.scheduleServiceWakeup(application);
            }
            return Service.START_STICKY;
        }

        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service.
        return null;
    }
}
