/*
 * Static helpers that build Intents with extras and flags, then start activities, services, system
 * settings screens or browser views. Most launches go through startActivitySafe, which logs and
 * swallows exceptions. Some methods call startActivity or startActivityForResult directly, so
 * their exceptions still reach the caller. Logout tears down camera, location, purchase, cloud and
 * preference state in a fixed order, then returns to the login screen. A wake-up alarm restarts
 * MainService on a two-minute delay.
 */
package app.navigation;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.WindowManager.LayoutParams;

import app.cybrook.trackview.R;

import app.buzzer.BuzzerController;
import app.network.RequestSender;
import notifications.NotificationFactory;
import playback.PlaybackHelper;
import app.route.LocationHistoryManager;
import app.route.LocationHistoryTaskManager;
import analytics.Analytics;
import devicesync.FirestoreSync;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.miladex.about.AboutActivity;
import com.miladex.activity.SwitcherActivity;
import com.miladex.base.AppConfig;
import com.miladex.base.AppPrefs;
import com.miladex.base.AppSession;
import com.miladex.base.DeviceFeatures;
import com.miladex.base.PushMessenger;
import com.miladex.base.TrackViewApp;
import com.miladex.base.VFragmentActivity;
import com.miladex.base.VieApplication;
import com.miladex.billing.PurchaseManager;
import com.miladex.billing.SubscriptionActivity;
import com.miladex.call.CallActivity;
import com.miladex.call.VideoCallActivity;
import com.miladex.camera.CameraController;
import com.miladex.geofencing.GeoFencingActivity;
import com.miladex.geofencing.GeofenceManager;
import com.miladex.login.ChinaLoginActivity;
import com.miladex.main.MainActivity;
import com.miladex.main.ShowQRCodeActivity;
import com.miladex.main.TVCaptureActivity;
import com.miladex.main.WebViewActivity;
import com.miladex.main.devices.Device;
import com.miladex.map.LocationPlaybackActivity;
import com.miladex.map.ShowMapActivity;
import com.miladex.permission.PermissionDialogActivity;
import com.miladex.playback.PlaybackActivity;
import com.miladex.remote.ConfigActivity;
import com.miladex.service.MainService;
import com.miladex.storage.CloudSync;
import com.miladex.storage.RecordingFileListActivity;
import com.miladex.storage.RecordingFolderListActivity;

import java.util.List;
import java.util.Locale;

public class Navigator {

    /**
     * Opens a market link held in a TrackViewApp field; a failed launch is only logged.
     */
    public static void openPrimaryLink(Context ctx) {
        Intent linkIntent =
                new Intent("android.intent.action.VIEW", Uri.parse(TrackViewApp.lifecircleMarketUrl));
        Navigator.startActivitySafe(ctx, linkIntent);
    }

    public static void openLocationPlayback(Context ctx, String filename) {
        Intent intent = new Intent(ctx, LocationPlaybackActivity.class);
        intent.putExtra("com.miladex.EXTRA_LOCATION_FILENAME", filename);
        Navigator.startActivitySafe(ctx, intent);
    }

    /**
     * Both login entry points revoke the token and clear the stored login before the screen opens;
     * ctx must be an Activity or the cast in openLoginScreen throws.
     */
    public static void openLogin(Context ctx) {
        openLoginScreen(ctx, false);
    }

    public static void openLoginWithFailure(Context ctx) {
        openLoginScreen(ctx, true);
    }

    /**
     * A tab index of -1 means no tab extra is added.
     */
    public static void openMainActivity(Context ctx) {
        openMainActivityAtTab(ctx, -1);
    }

    /**
     * Starts directly rather than through startActivitySafe, so a launch failure throws to the
     * caller.
     */
    public static void openMainActivityAtTab(Context ctx, int tabIndex) {
        Intent intent = createMainIntentFromLogin(ctx, tabIndex);
        ctx.startActivity(intent);
    }

    public static void openPlaybackForResult(Activity activity, String filename) {
        Intent i = new Intent(activity, PlaybackActivity.class);
        i.putExtra("com.miladex.EXTRA_FILENAME", filename);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The result comes back to this activity under request code 2002; CLEAR_TOP reuses an
        // existing PlaybackActivity in the task.
        activity.startActivityForResult(i, 2002);
    }

    public static void openRecordingList(Context ctx, String account, int type) {
        Navigator.startActivitySafe(ctx, createRecordingListIntent(ctx, account, type));
    }

    public static void openRecordingListFromMap(Context ctx, String account, int type, boolean fromMap) {
        Navigator.startActivitySafe(ctx, createRecordingListFromMapIntent(ctx, account, type, fromMap));
    }

    public static void openRecordingFolders(Context ctx, int type) {
        Navigator.startActivitySafe(ctx, createRecordingFolderIntent(ctx, type));
    }

    public static void openTvCapture(VFragmentActivity activity) {
        Intent i = new Intent(activity, TVCaptureActivity.class);
        // Launch exceptions are logged, so the caller gets no result for request code 4000.
        Navigator.startActivityForResultSafe(activity, i, 4000);
    }

    public static void openShowMap(Activity activity, Device device) {
        Intent intent = new Intent(activity, ShowMapActivity.class);
        putDeviceExtra(intent, device);
        // putDeviceExtra also adds CLEAR_TOP, and the result returns under request code 2004.
        activity.startActivityForResult(intent, 2004);
    }

    public static void openSubscription(Context ctx, int from) {
        // A plan of 0 adds no plan extra, so the subscription screen gets no plan.
        openSubscriptionForPlan(ctx, from, 0);
    }

    /**
     * The buy-sheet event is logged before the launch, even if the launch fails. For example, plan
     * 1 with the override on sends plan 2, plan 3 sends 3, and 0 or less sends nothing.
     */
    public static void openSubscriptionForPlan(Context ctx, int from, int plan) {
        Analytics.logEventWithSource("VIEW_BUY_SHEET", from);

        Intent i = new Intent(ctx, SubscriptionActivity.class);

        // 明确指定了一个计划。
        if (plan > 0) {
            int planId = plan;

            if ((plan == 1) && DeviceFeatures.isOverrideEnabled()) {
                planId = 2;
            }

            i.putExtra("com.miladex.EXTRA_PLAN", planId);
        }

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Navigator.startActivitySafe(ctx, i);
    }

    public static void openAltLink(Context ctx) {
        Intent linkIntent =
                new Intent("android.intent.action.VIEW", Uri.parse(TrackViewApp.teamlinkMarketUrl));
        Navigator.startActivitySafe(ctx, linkIntent);
    }

    public static void openThirdLink(Context ctx) {
        Intent linkIntent =
                new Intent("android.intent.action.VIEW", Uri.parse(TrackViewApp.trackviewMarketUrl));
        Navigator.startActivitySafe(ctx, linkIntent);
    }

    /**
     * Any exception from parsing or launching, not only a missing browser, falls back to the
     * in-app WebView with the raw url string.
     */
    public static void openUrl(Context ctx, String url) {
        try {
            ctx.startActivity(new Intent("android.intent.action.VIEW", ViewUtils.parseUri(url)));
        } catch (Exception ex) {

            // 没有可用的浏览器时，改用内置的 WebView 打开
            Logger.info("goUrl failed, no browser");

            Intent intent = new Intent(ctx, WebViewActivity.class);
            intent.putExtra("com.miladex.EXTRA_URL", url);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Navigator.startActivitySafe(ctx, intent);
        }
    }

    /**
     * Returns false both for a disabled package and for one whose lookup throws, such as a missing
     * package, and reports the exception.
     */
    public static boolean isPackageEnabled(Context ctx, String packageName) {
        PackageManager pm = ctx.getPackageManager();

        boolean enabled = false;

        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            enabled = info.enabled;
        } catch (Exception e) {
            ErrorLogger.report(e);
        }

        return enabled;
    }

    /**
     * Counts as installed only if getPackageInfo returns; a missing package is reported through
     * ErrorLogger too.
     */
    public static boolean isPackageInstalled(Context ctx, String packageName) {
        PackageManager pm = ctx.getPackageManager();

        boolean installed = false;

        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (Exception e) {
            ErrorLogger.report(e);
        }

        return installed;
    }

    /**
     * The null check runs first, which avoids a NullPointerException. isDestroyed only exists from
     * API 17, so older devices rely on the isFinishing check.
     */
    public static boolean isActivityInvalid(Activity activity) {
        if ((activity == null) || activity.isFinishing()) {
            Analytics.logError("ERR_ACTIVITY_INVALID");
            return true;
        }

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && activity.isDestroyed()) {
            Analytics.logError("ERR_ACTIVITY_INVALID");
            return true;
        }

        return false;
    }

    public static void keepScreenOn(Activity activity) {
        activity.getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Does nothing for a null lock or one not held; a release exception is reported, not thrown.
     */
    public static void releaseWakeLock(PowerManager.WakeLock wakeLock) {
        if ((wakeLock != null) && wakeLock.isHeld()) {
            try {
                Logger.info("releaseLock");
                wakeLock.release();
            } catch (Exception e) {
                ErrorLogger.report(e);
            }
        }
    }

    /**
     * On its own device the buzzer starts locally. For another device a buzz goes out, addressed
     * by its model and the current jid, and different analytics events are logged.
     */
    public static void toggleBuzzer(Device device) {
        if (device.isSelf()) {
            BuzzerController.start();
            Analytics.logEventValue("BUZZ", "true");
        } else {
            Analytics.logButtonEvent("BT_BUZZ", String.valueOf(device.type));
            VieApplication.sendBuzz(VieApplication.getCurrentJid(), device.model);
            Analytics.logEvent("BUZZ");
        }
    }

    public static void setNewTaskFlags(Intent intent) {
        // setFlags replaces every flag already on the Intent, so earlier addFlags calls are lost.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /**
     * Launches only while the app is marked foreground. NEW_TASK is required because the start
     * comes from the application context, not an Activity.
     */
    public static void showPermissionDialog() {
        VieApplication app = (VieApplication) TrackViewApp.getInstance();

        Logger.debug("showPermissionDialog activity app is foreground--> " + app.appInForeground);
        if (app.appInForeground) {
            Intent intent = new Intent(app, PermissionDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(intent);
        }
    }

    public static void openQrCode(Context ctx) {
        Intent i = new Intent(ctx, ShowQRCodeActivity.class);
        Navigator.startActivitySafe(ctx, i);
    }

    /**
     * Callers also get CLEAR_TOP on their Intent, not just the parcelable contact extra.
     */
    private static void putDeviceExtra(Intent intent, Device device) {
        Bundle b = new Bundle();
        b.putParcelable("com.miladex.EXTRA_CONTACT", device);
        intent.putExtras(b);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public static void startActivityForResultSafe(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * MATCH_DEFAULT_ONLY limits the query to activities in the DEFAULT category, which are the
     * ones an implicit startActivity can reach.
     */
    public static boolean canResolveIntent(Intent intent) {
        PackageManager packageManager = TrackViewApp.getInstance().getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return (activities.size() > 0);
    }

    public static void startActivitySafe(Context ctx, Intent intent) {
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    public static void clearAuthState() {
        revokeOAuthToken();
    }

    /**
     * Sets a one-shot alarm 120000 ms ahead on the elapsed-realtime clock that wakes the device
     * and starts MainService. An equal Intent with request code 0 yields the same PendingIntent,
     * so a new call replaces the pending alarm. From API 23, setAndAllowWhileIdle lets it fire
     * during Doze.
     */
    public static void scheduleServiceWakeup(Context ctx) {
        AlarmManager am = (AlarmManager) TrackViewApp.getInstance().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ctx, MainService.class);
        PendingIntent pendingIntent = PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        long interval = 120 * 1000;
        long nextWake = SystemClock.elapsedRealtime() + interval;

        try {
            if (DeviceFeatures.isApiBelow23) {
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextWake, pendingIntent);
            } else {
                am.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextWake,
                        pendingIntent);
            }
        } catch (Exception e) {
            ErrorLogger.report(e);
        }
    }

    /**
     * Order matters: the token is revoked, the application login is cleared, and only then does
     * the login screen open with the failure flag.
     */
    private static void openLoginScreen(Context ctx, boolean failure) {
        Navigator.clearAuthState();

        VieApplication app = (VieApplication) ((Activity) ctx).getApplication();
        app.clearLogin();

        Intent i = new Intent(ctx, ChinaLoginActivity.class);
        i.putExtra("com.miladex.EXTRA_FAILURE", failure);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Navigator.startActivitySafe(ctx, i);
    }

    public static void startMainServiceOrForeground(Context ctx) {
        startMainServiceOrForeground(ctx, false);
    }

    /**
     * Stops each subsystem before finishLogout clears preferences and opens login. cancelAlarm
     * still runs afterward, because finish only schedules the activity's end.
     */
    public static void logout(Activity activity) {
        Analytics.logAction("LOGOUT");

        NotificationFactory.cancelAll();
        NotificationFactory.cancel(13580);

        // 关闭摄像头
        if (CameraController.isCameraStarted()) {
            CameraController.getInstance().stopCamera();
        }

        if (CameraController.isRecorderStarted()) {
            CameraController.getInstance().stopRecorder();
        }

        LocationHistoryManager.getInstance().reset();
        LocationHistoryTaskManager.getInstance().cancelAll();
        PurchaseManager.getInstance().reset();

        ((VieApplication) TrackViewApp.getInstance()).cancelLoginTimeout();

        if (DeviceFeatures.isStandardBuild()) {
            CloudSync.clearAccount(activity);
        }

        // Cached user agent and session id are cleared even when the later AppPrefs.clear would
        // remove them.
        AppPrefs.setCachedUserAgent(null);
        AppPrefs.setCachedSessionId(null);

        // Sign-out only happens when play services are allowed; finishLogout runs on both paths.
        if (DeviceFeatures.isPlayServicesAllowed()) {
            FirestoreSync.getInstance().signOut();
            finishLogout(activity);
        } else {
            finishLogout(activity);
        }

        ((VieApplication) TrackViewApp.getInstance()).cancelAlarm();
    }

    /**
     * Without stored credentials nothing starts. From API 26, startForegroundService obliges the
     * service to call startForeground soon after, or the system stops it.
     */
    public static void startMainServiceOrForeground(Context ctx, boolean isBackgroundMode) {
        if (!AppPrefs.hasStoredCredentials()) {
            return;
        }

        Intent i = new Intent(ctx, MainService.class);

        if (DeviceFeatures.isApiBelow26) {
            Logger.info("context.startService");
            ctx.startService(i);
        } else {
            Logger.info("Only start when app in foreground");
            ctx.startForegroundService(i);
        }
    }

    /**
     * AppPrefs.clear runs before the last-report login time is set, so the explicit 0 survives the
     * wipe. openLogin then revokes the token and clears the login a second time.
     */
    private static void finishLogout(Activity activity) {
        AppSession.getInstance().reset();
        Navigator.clearAuthState();
        AppPrefs.clear();
        AppPrefs.setLastReportLoginTime(0);
        CloudSync.reset();
        Navigator.openLogin(activity);

        PushMessenger.unsubscribeTopic();

        if (DeviceFeatures.isUpgradeAvailable()) {
            GeofenceManager.getInstance().clearAll();
        }

        activity.finish();
    }

    public static void stopMainService(Context ctx) {
        Intent i = new Intent(ctx, MainService.class);
        ctx.stopService(i);
    }

    /**
     * API 9 and above use the details-settings action with a package: URI. Older releases name the
     * settings component directly, and API 8 reads the package under "pkg" instead of the longer
     * key.
     */
    public static Intent createAppSettingsIntent(String packageName) {
        Intent i = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;

        if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) {
            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", packageName, null);
            i.setData(uri);
        } else {
            // API 8 使用不同的 extra 键名。
            final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName");

            i.setAction(Intent.ACTION_VIEW);
            i.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            i.putExtra(appPkgName, packageName);
        }

        return i;
    }

    public static void clearKeepScreenOn(Activity activity) {
        activity.getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * setNewTaskFlags gives the main screen CLEAR_TOP and SINGLE_TOP, so an existing instance is
     * reused.
     */
    public static Intent createMainIntent(Context ctx) {
        Intent i = new Intent(ctx, MainActivity.class);
        Navigator.setNewTaskFlags(i);
        return i;
    }

    /**
     * The stored token goes in the query of a revoke GET. The refresh token is cleared only when a
     * token exists, but the OAuth token becomes an empty string on both paths.
     */
    private static void revokeOAuthToken() {
        String token = AppPrefs.getLastOauthToken();

        // 如果旧令牌存在则撤销
        if (token != null) {
            // The token is revoked with a GET. The response is ignored and errors are
            // only logged.
            String url = "https://accounts.google.com/o/oauth2/revoke?token=" + token;
            StringRequest revokeRequest = new StringRequest(Request.Method.GET, url,
                    RequestSender.ignoringStringListener, new RequestSender.VolleyErrorLogger("revoke"));
            // Local tokens are cleared right after the request is handed off and never depend on
            // its response.
            RequestSender.sendApi(revokeRequest, "revokeToken");
            AppPrefs.saveRefreshToken(null);
            AppPrefs.saveOauthToken("");
        } else {
            AppPrefs.saveOauthToken("");
        }
    }

    /**
     * The from-login extra is always true; the tab extra appears only when tabIndex is not -1.
     */
    public static Intent createMainIntentFromLogin(Context ctx, int tabIndex) {
        Intent i = createMainIntent(ctx);
        i.putExtra("com.miladex.EXTRA_FROM_LOGIN", true);

        if (tabIndex != -1) {
            i.putExtra("com.miladex.EXTRA_MAIN_TAB", tabIndex);
        }

        return i;
    }

    public static Intent createRecordingListIntent(Context ctx, String account, int type) {
        Intent i = new Intent(ctx, RecordingFileListActivity.class);
        i.putExtra("com.miladex.EXTRA_RECORDING_FOLDER", account);
        i.putExtra("com.miladex.EXTRA_RECORDING_TYPE", type);
        return i;
    }

    /**
     * Same as createRecordingListIntent, plus the from-map flag.
     */
    public static Intent createRecordingListFromMapIntent(Context ctx, String account, int type, boolean isFromMap) {
        Intent i = new Intent(ctx, RecordingFileListActivity.class);
        i.putExtra("com.miladex.EXTRA_RECORDING_FOLDER", account);
        i.putExtra("com.miladex.EXTRA_RECORDING_TYPE", type);
        i.putExtra("com.miladex.EXTRA_RECORDING_FROM_MAP", isFromMap);
        return i;
    }

    public static Intent createRecordingFolderIntent(Context ctx, int type) {
        Intent i = new Intent(ctx, RecordingFolderListActivity.class);
        i.putExtra("com.miladex.EXTRA_RECORDING_TYPE", type);
        return i;
    }

    public static Intent createSwitcherIntent(Context ctx) {
        Intent i = new Intent(ctx, SwitcherActivity.class);
        Navigator.setNewTaskFlags(i);
        return i;
    }

    public static void openAbout(Context ctx) {
        Intent i = new Intent(ctx, AboutActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Navigator.startActivitySafe(ctx, i);
    }

    /** Accepts the ringing call and opens the two-way call screen as its callee. */
    public static void acceptCall(Activity activity) {
        ((VieApplication) activity.getApplication()).acceptCall();
        openCallActivityNoHistory(activity);
    }

    /**
     * setFlags leaves NEW_TASK as the only flag, which lets a non-Activity context start the call
     * screen. The direct start means launch exceptions propagate.
     */
    public static void openCallActivityNoHistory(Context ctx) {
        Intent intent = new Intent(ctx, VideoCallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * Unlike createAppSettingsIntent, this always uses the details-settings action for the app's
     * own package.
     */
    public static void openAppSettings(final Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        Navigator.startActivitySafe(context, intent);
    }

    public static void openCall(Activity activity, Device contact) {
        Intent intent = new Intent(activity, CallActivity.class);
        Bundle b = new Bundle();
        b.putParcelable("com.miladex.EXTRA_CONTACT", contact);
        intent.putExtras(b);
        // openCallWithStart also uses request code 2000, so both call screens report results under
        // the same code.
        activity.startActivityForResult(intent, 2000);
    }

    public static void openHelpUrl(final Context ctx) {
        // Goes through openUrl, so a missing browser falls back to the WebView.
        openUrl(ctx, AppConfig.demoVideoUrl);
    }

    public static void openCallDirect(Activity activity, Device contact) {
        openCall(activity, contact);
    }

    /**
     * Logs whether the contact is this device, then awaits a result under request code 2007.
     */
    public static void openConfig(Activity activity, Device contact) {
        Analytics.logEventValue("CONFIG", String.valueOf(contact.isSelf()));

        Intent intent = new Intent(activity, ConfigActivity.class);
        Bundle b = new Bundle();
        b.putParcelable("com.miladex.EXTRA_CONTACT", contact);
        intent.putExtras(b);
        activity.startActivityForResult(intent, 2007);
    }

    /**
     * Does nothing at all when the map is disabled.
     */
    public static void openMapIfEnabled(Activity activity, Device contact) {
        if (!PlaybackHelper.isMapEnabled()) {
            return;
        }

        openShowMap(activity, contact);
    }

    /**
     * The url is the base address, then a string resource, then query parameters. The app id and
     * version are fixed, and lc comes from the default locale, so en-US gives "&lc=en_US" and a
     * locale with no country gives "en_".
     */
    public static void openDownloadRedirect(final Context ctx) {
        String url = AppConfig.baseUrl + TrackViewApp.getStringRes(R.string.download_redirect);
        url += "app=app.cybrook.trackview";
        url += "&ver=3710";
        url += "&lc=" + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        Logger.info("Redirect url is : %s", url);

        Intent intent = new Intent("android.intent.action.VIEW", ViewUtils.parseUri(url));
        Navigator.startActivitySafe(ctx, intent);
    }

    public static void openCallWithStart(Activity activity, Device contact, boolean start) {
        Intent intent = new Intent(activity, VideoCallActivity.class);
        Bundle b = new Bundle();
        b.putParcelable("com.miladex.EXTRA_CONTACT", contact);
        b.putBoolean("com.miladex.EXTRA_START", start);
        intent.putExtras(b);
        activity.startActivityForResult(intent, 2000);
    }

    /**
     * A tier below 3 opens the subscription screen with source 11 and plan 3; plan 3 is not
     * touched by the plan-1 override. Tier 3 or above opens geofencing directly, and a launch
     * failure there throws.
     */
    public static void openPlaceAlert(Context ctx, Device contact, boolean isSelf) {
        Analytics.logEventValue("BT_PLACE_ALERT", String.valueOf(isSelf));

        int minPlan = 3;

        if (PurchaseManager.getInstance().getTier() < minPlan) {
            openSubscriptionForPlan(ctx, 11, minPlan);
        } else {
            Intent i = new Intent(ctx, GeoFencingActivity.class);
            i.putExtra("key_device", contact);
            i.putExtra("key_self", isSelf);
            ctx.startActivity(i);
        }
    }

    /**
     * Uses the same tier gate as openPlaceAlert; the geofencing screen gets the map flag and
     * coordinates, and analytics logs the self value as false.
     */
    public static void openPlaceAlertOnMap(Context ctx, Device contact, double lat, double lng) {
        Analytics.logEventValue("BT_PLACE_ALERT", String.valueOf(false));

        int minPlan = 3;

        if (PurchaseManager.getInstance().getTier() < minPlan) {
            openSubscriptionForPlan(ctx, 11, minPlan);
        } else {
            Intent i = new Intent(ctx, GeoFencingActivity.class);
            i.putExtra("key_device", contact);
            i.putExtra("key_map", true);
            i.putExtra("key_lat", lat);
            i.putExtra("key_lng", lng);
            ctx.startActivity(i);
        }
    }

    public static void openWebsite(Context ctx) {
        // ViewUtils.parseUri turns the base address into the view Intent's data; a launch failure
        // is only logged.
        Navigator.startActivitySafe(ctx, (new Intent("android.intent.action.VIEW", ViewUtils.parseUri(AppConfig.baseUrl))));
    }
}
