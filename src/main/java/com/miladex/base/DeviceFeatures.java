/*
 * Static catalogue of build-variant switches, API-level flags and device queries read across the
 * app. Most predicates are fixed constants or aliases of a few base checks (isDemoBuild,
 * isStandardBuild, isFreeVariant, isGlobalTvVariant, isGooglePlayAvailable), so changing a base
 * check changes every alias built on it. Hardware and resource lookups are cached in static fields
 * on first call, except the camera count on TV layouts, which is recounted each time. It also
 * holds keyboard and window helpers, and builds a persistent device id from ANDROID_ID or an
 * install UUID, hashed and saved in persist preferences.
 */
package com.miladex.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import analytics.Analytics;
import app.cybrook.trackview.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.miladex.billing.PurchaseManager;
import org.apache.commons.lang3.StringUtils;
import app.navigation.ErrorLogger;
import app.navigation.Logger;
import app.navigation.StringHasher;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.UUID;

public class DeviceFeatures {
    /**
     * Each flag is computed once from SDK_INT when the class loads.
     */
    public static boolean isApiBelow30 = android.os.Build.VERSION.SDK_INT < 30;
    public static boolean isApiBelow29 = android.os.Build.VERSION.SDK_INT < 29;
    public static boolean isApiBelow26 = android.os.Build.VERSION.SDK_INT < 26;
    public static boolean isApiBelow24 = android.os.Build.VERSION.SDK_INT < 24;
    public static boolean isApiBelow23 = android.os.Build.VERSION.SDK_INT < 23;
    public static boolean isApiBelow21 = android.os.Build.VERSION.SDK_INT < 21;
    public static boolean isApiBelow19 = android.os.Build.VERSION.SDK_INT < 19;
    public static boolean isApiBelow18 = android.os.Build.VERSION.SDK_INT < 18;

    /**
     * Evaluated once at class initialization, so these two do not follow later results of
     * isTvDevice or isDemoBuild.
     */
    public static boolean isNotTvBuild = !isTvDevice();
    public static boolean isNotMockBuild = !isDemoBuild();
    public static byte deviceFlags;

    static boolean overrideEnabled = false;
    public static boolean echoCancelEnabled = true;
    private static Boolean playServicesAvailable;
    public static String adsId = "";

    /**
     * Compared by exact string match in isBlockedCountry, so the session code must be in this same
     * uppercase two-letter form to match.
     */
    static HashSet<String> restrictedCountryCodes = new HashSet<String>() {{
        add("SY");
        add("CU");
        add("IR");
        add("KP");
        add("SD");
    }};

    /**
     * Null, or -1 for the multi-camera count, means not yet computed; each is filled on first use.
     */
    private static Boolean isTelevision = null;
    private static int multiCameraCount = -1;
    private static Boolean isTablet = null;
    private static Boolean isXLargeScreen = null;
    /**
     * Returned by getCameraCount when the device reports no built-in camera feature; set only
     * through setUsbCameraCount.
     */
    private static int usbCameraCount = 0;

    public static boolean isApiAtLeast30() {
        return !isApiBelow30;
    }

    public static boolean isApiAtLeast23() {
        return !isApiBelow23;
    }

    public static boolean isApiAtLeast18() {
        return !isApiBelow18;
    }

    /** The service wakes itself up every two minutes (Navigator.scheduleServiceWakeup). */
    public static boolean wakeupEnabled = true;

    /** A simulated build talks to the test server; it is the demo build. */
    public static boolean isSimulatedBuild() {
        return isDemoBuild();
    }

    public static boolean isTestDevice() {
        return isSimulatedBuild();
    }

    /** This build and device may sync and upload recordings. */
    public static boolean isSupportedDevice() {
        return isSupportedVariant();
    }

    public static boolean isUploadEnabled() {
        return isStandardBuild();
    }

    public static boolean supportsCloudUpload() {
        return isStandardBuild();
    }

    /** From API 30 the app asks for no storage permission (see activity.PermissionHelper). */
    public static boolean skipsStoragePermission() {
        return !isApiBelow30;
    }

    /** Below API 23 permissions are granted at install. */
    public static boolean skipsPermissionCheck() {
        return isApiBelow23;
    }

    public static boolean isTv() {
        return isTvDevice();
    }

    public static boolean isSubscribed() {
        // True unless PurchaseManager reports the user as unsubscribed.
        return !PurchaseManager.getInstance().isUnsubscribed();
    }

    public static boolean isVideoDisabled() {
        return false;
    }

    public static boolean isLocationDisabled() {
        return isTvDevice();
    }

    public static boolean isLiteBuild() {
        return false;
    }

    public static boolean isHdSwitchDisabled() {
        return isTvLayout();
    }

    /** A locked-down (kiosk) device: settings that change what it records stay hidden. */
    public static boolean isRestricted() {
        return isKioskMode();
    }

    public static boolean isAudioOnlyHidden() {
        return false;
    }

    public static boolean isSaveInternalHidden() {
        return false;
    }

    /** On large TV screens a click on a settings row acts on the row. */
    public static boolean isRowClickMode() {
        return isTvXLarge();
    }

    public static boolean supportsPreviewRefresh() {
        return true;
    }

    public static void hideKeyboard(Activity a) {
        // Falls back to the decor view when nothing has focus, so a window token is still
        // available to hide the keyboard.
        View focus = a.getCurrentFocus();
        if (focus == null)
            focus = a.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public static void hideInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** A dialog with text input resizes above the keyboard. */
    public static void applyDialogStyle(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public static boolean isKioskMode() {
        return false;
    }

    public static float dpToPixels(float dp) {
        DisplayMetrics metrics = getDisplayMetrics();
        // The scale is densityDpi / 160: 10 dp at 480 dpi gives 10 × 3 = 30 px.
        return dp * (metrics.densityDpi / 160f);
    }

    public static void hideKeyboardOnDialog(Dialog dialog) {
        Window window = dialog.getWindow();
        // The keyboard stays hidden whenever this dialog's window gains focus.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static void setOverrideEnabled(boolean enabled) {
        overrideEnabled = enabled;
    }

    public static boolean isOverrideEnabled() {
        return overrideEnabled;
    }

    public static boolean isSupportedVariant() {
        return true;
    }

    public static final boolean hasCamera() {
        // The reason string only goes into the log line written by getCameraCount.
        return getCameraCount("hasCamera") > 0;
    }

    public static final boolean hasCameraFeature() {
        // true if the device reports a back or front camera
        PackageManager pm = TrackViewApp.getInstance().getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    // True when at least 2 cameras are available; TV layouts always recount
    public static boolean hasMultiCamera() {
        // On TV layouts the count is re-read on every call; elsewhere it is counted once, with -1
        // meaning not yet counted.
        if (isTvLayout()) {
            multiCameraCount = getCameraCount("hasMultiCamera");
        } else {
            if (multiCameraCount == -1) {
                multiCameraCount = getCameraCount("hasMultiCamera");
            }
        }
        return multiCameraCount >= 2;
    }

    public static boolean shouldShowAds() {
        // True if any one holds: not a TV build, no Play Services, or billing not ready.
        return isNotTvBuild || !isGooglePlayAvailable() || !com.miladex.billing.BillingManager.getInstance().isReady();
    }

    public static boolean isDemoBuild() {
        return false;
    }

    public static boolean isDemoMode() {
        return isDemoBuild();
    }

    public static boolean isDemoVersion() {
        return isDemoBuild();
    }

    public static boolean isDemoEnabled() {
        return isDemoBuild();
    }

    public static boolean isBlockedCountry() {
        // A missing country code counts as not blocked.
        if (AppSession.getCountryCode() == null) return false;
        return restrictedCountryCodes.contains(AppSession.getCountryCode());
    }

    public static boolean isStandardBuild() {
        return true;
    }

    public static boolean isCustomRom() {
        return false;
    }

    public static boolean isFullAccessActive() {
        return hasFullAccess();
    }

    public static boolean isPremiumTv() {
        // Needs both the free variant and an unsubscribed user; isFreeVariant returns false here,
        // so this is false.
        return isFreeVariant() && com.miladex.billing.PurchaseManager.getInstance().isUnsubscribed();
    }

    public static boolean isFreeVariant() {
        return false;
    }

    public static boolean isSpecialBuild() {
        return false;
    }

    public static boolean shouldShowPromo() {
        return isStandardBuild() && !isDemoBuild();
    }

    public static boolean hasFullAccess() {
        return isStandardBuild() && isGooglePlayAvailable();
    }

    public static boolean canUseGooglePlay() {
        return isSupportedVariant() && isGooglePlayAvailable();
    }

    public static boolean isPlayServicesAllowed() {
        // All three must hold: standard build, Play Services present, and country not in the
        // restricted set.
        return isStandardBuild() && isGooglePlayAvailable() && !isBlockedCountry();
    }

    public static boolean isUpgradeAvailable() {
        // Combines the class-load flag isNotMockBuild with the Play Services and country checks.
        return isNotMockBuild && isPlayServicesAllowed();
    }

    // Returns whether the current device layout is tablet
    public static boolean isTabletLayout() {
        // Read once from a resource boolean, whose value resource qualifiers choose, and then
        // cached, so later configuration changes are not seen.
        if (isTablet == null) isTablet = TrackViewApp.getAppResources().getBoolean(R.bool.isTablet);
        return isTablet;
    }

    public static boolean isXLargeLayout() {
        if (isXLargeScreen == null) isXLargeScreen = TrackViewApp.getAppResources().getBoolean(R.bool.isXLarge);
        return isXLargeScreen;
    }

    public static boolean isGooglePlayAvailable() {
        if (playServicesAvailable == null) {
            // Only SUCCESS counts as available; the first answer is cached for the life of the
            // process.
            playServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(TrackViewApp.getInstance()) == ConnectionResult.SUCCESS;
        }
        return playServicesAvailable;
    }

    // Returns whether multi window is supported
    public static boolean isMultiWindowSupported() {
        return true;
    }

    public static boolean isMultiWindowOrFree() {
        return isMultiWindowSupported() || isFreeVariant();
    }

    public static boolean canUseHdVideo() {
        // Needs the "c_hd" feature (or a demo build) and also the user's HD preference.
        boolean canUse = (PurchaseManager.getInstance().isFeatureAllowed("c_hd") || isDemoBuild())
                && AppPrefs.isHdVideo();
        return canUse;
    }

    public static boolean isGuardEnabled() {
        return true;
    }

    // True if not fresh install
    public static boolean isNotOldBuild() {
        // True when the app was updated since first install, or at least one day has passed;
        // installed today on this same version gives false.
        return AppPrefs.getFirstInstallVersion() != TrackViewApp.getVersionCode() || AppPrefs.getDaysSinceFirstInstall() >= 1;
    }

    public static boolean isRestrictedBuild() {
        return true;
    }

    public static boolean isRestrictionActive() {
        return isRestrictedBuild();
    }

    public static boolean isLegacyBuild() {
        return isDemoBuild();
    }

    public static boolean isXiaomiDevice() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void lockTvOrientation(Activity a) {
        // Needs both the TV layout and the system UI mode reporting television.
        if (isTvFormat() && isTelevisionMode()) {
            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public static boolean isTvFormat() {
        return isTvLayout();
    }

    public static boolean isTvLayout() {
        return isGlobalTvVariant();
    }

    public static boolean isPortrait() {
        return TrackViewApp.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isLandscape() {
        return TrackViewApp.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTelevisionMode() {
        if (isTelevision == null) {
            UiModeManager uiManager = (UiModeManager) TrackViewApp.getInstance().getSystemService(Context.UI_MODE_SERVICE);
            // Cached after the first query, so the UI mode is read only once.
            isTelevision = uiManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        }
        return isTelevision;
    }

    public static boolean isTvXLarge() {
        return isTvLayout() && isXLargeLayout();
    }

    public static boolean isGlobalTvVariant() {
        return isTvVariantName("tvGlobal");
    }

    public static boolean isTvVariantName(String version) {
        // Null-safe substring test; isGlobalTvVariant passes the literal "tvGlobal".
        return version != null && (version.contains("familydtv") || version.contains("cvtedtv"));
    }

    public static boolean isTvDevice() {
        return isFreeVariant() || isTvBuild();
    }

    public static boolean isTvBuild() {
        return isGlobalTvVariant();
    }

    public static String getAppId() {
        return "app.example.trackview";
    }

    public static int getCameraCount(String reason) {
        // Without a built-in camera feature the count is only what setUsbCameraCount last stored,
        // 0 by default.
        if (!hasCameraFeature()) {
            Logger.e("Camera=> getNumberOfCameras USB: " + usbCameraCount + " reason: " + reason);
            return usbCameraCount;
        }

        int count = 0;

        // Below API 21 the legacy Camera API counts; otherwise the camera2 id list does, and any
        // failure is logged and leaves the count at 0.
        if (isApiBelow21) {
            count = Camera.getNumberOfCameras();
        }
        else {
            try {
                count = ((CameraManager) TrackViewApp.getInstance().getSystemService(Context.CAMERA_SERVICE))
                        .getCameraIdList().length;
            } catch(Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        Logger.e("Camera=> getNumberOfCameras: " + count + " reason: " + reason);
        return count;
    }

    public static void setUsbCameraCount(int count) {
        usbCameraCount = count;
    }

    public static boolean isCrashReportingEnabled() {
        return true;
    }

    public static boolean isDebugOverlay() {
        return false;
    }

    public static boolean isDebugOverlayEnabled() {
        return false;
    }

    public static void removePermanentMenuKey(Activity a) {
        // Modify menu key from always showing in the action bar
        try {
            ViewConfiguration config = ViewConfiguration.get(a);
            // Reflection on a private ViewConfiguration field; any exception, including a missing
            // field, is ignored and the setting stays as it was.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        }
        catch (Exception ex) {
            // Ignore
        }
    }

    public static boolean isEchoCancelerAvailable() {
        boolean isAvailable = false;
        try {
            // An exception here is logged and the canceler is treated as unavailable.
            isAvailable = AcousticEchoCanceler.isAvailable();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        // All four must hold; isLegacyBuild follows isDemoBuild, which returns false here.
        return android.os.Build.VERSION.SDK_INT >= 16
                && echoCancelEnabled
                && isAvailable
                && DeviceFeatures.isLegacyBuild();
    }

    /**
     * Show the soft keyboard
     * @param view focused view which desires text input
     */
    public static void showKeyboard(final View view) {
        InputMethodManager imm = (InputMethodManager) TrackViewApp.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the application context's input method service; SHOW_IMPLICIT asks for the keyboard
        // without forcing it.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static String getUniqueId() {
        // Computed once and then read back from persist preferences under "uniqueid".
        String id = AppPrefs.getPersistPrefs().getString("uniqueid", "");
        if (StringUtils.isEmpty(id)) {
            String did = Settings.Secure.getString(TrackViewApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
            int type = 0;
            // With no ANDROID_ID the install UUID is used, and analytics records type 1 instead of
            // 0.
            if (StringUtils.isEmpty(did)) {
                did = getInstallId();
                type = 1;
                Logger.e("getUniqueId: no ANDROID_ID, try installID");
            } else {
                Logger.e("getUniqueId: ANDROID_ID available");
            }

            Analytics.track("LOGIN_LOG", type);
            // Only the hashed, trimmed value is stored and returned.
            id = StringHasher.hash(did, Analytics.hashKey).trim();
            AppPrefs.saveStringToPersist("uniqueid", id);
        }
        return id;
    }

    public static String getDeviceKey() {
        // Slashes become underscores, e.g. an id "a/b" yields "<appId>-a_b".
        return (DeviceFeatures.getAppId() + "-" + DeviceFeatures.getUniqueId()).replace("/", "_");
    }

    public static String getInstallId() {
        String id = AppPrefs.getPersistPrefs().getString("installid", "");
        if (StringUtils.isEmpty(id)) {
            // A random UUID is made once and saved, so it stays stable while persist preferences
            // keep it.
            id = UUID.randomUUID().toString();
            AppPrefs.saveStringToPersist("installid", id);
        }
        return id;
    }

    /**
     * Show soft keyboard after a short delay
     */
    public static void showKeyboardDelayed(final View view) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one; the keyboard request runs 100 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceFeatures.showKeyboard(view);
            }
        }, 100);
    }

    // Returns number of cpu cores
    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static DisplayMetrics getDisplayMetrics() {
        // Filled from the default display on every call; nothing is cached.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) TrackViewApp.getInstance()
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    // Max heap memory in MB
    public static long getMemoryClassMb() {
        ActivityManager mgr = (ActivityManager) TrackViewApp.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass reports the per-app heap limit in megabytes.
        return mgr.getMemoryClass();
    }

    public static float getScreenHeight() {
        // Pixel size of the default display as reported by getDisplayMetrics, returned as a float.
        return getDisplayMetrics().heightPixels;
    }

    public static float getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static void adjustWindowForKeyboard(Activity a) {
        a.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static String getLanguageTag(Context c) {
        // Uses the configuration's primary locale and returns its BCP 47 tag, such as "en-US".
        return c.getResources().getConfiguration().locale.toLanguageTag();
    }

}
