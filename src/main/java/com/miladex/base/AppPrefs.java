/*
 * Stores the app's account, token, setting and tip state as static getters and setters over two
 * private SharedPreferences files, and parses one remote-config list into memory. Each getter
 * reads its key with a fixed default, so an unset key never fails. Each setter writes through
 * apply(), which updates the in-memory preferences at once and writes to disk in the background.
 * Among the named keys, only the app-start counter and the first install version and time use the
 * persist file. Every other key, including the service-start counter and the cached purchase, is
 * in the main file and is lost by clear(). The prefix list lives only in a static field, not in
 * either file.
 */
package com.miladex.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.Purchase;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.navigation.ErrorLogger;
import events.EventBus;

/**
 * The app's settings and account state, kept in two SharedPreferences files: "main" holds the
 * account and settings and is wiped by {@link #clear()} on logout; "persist" holds what must
 * survive a logout (install id, unique id, install version and time).
 */
public class AppPrefs {

    /** Posted when the stored user name changes. */
    public static class UsernameChangedEvent {
    }

    /**
     * The file names passed to getSharedPreferences; renaming either leaves the values stored
     * under the old name unread.
     */
    static final String MAIN_PREFS = "main_prefs";
    static final String PERSIST_PREFS = "persist_prefs";

    /**
     * Keys in the main file, so clear() removes all of them; the string value is the stored key,
     * so renaming one drops what was already saved under it.
     */
    static final String PREF_EMAIL = "PREF_EMAIL";
    static final String PREF_USERNAME = "PREF_USERNAME";
    static final String PREF_PASSWORD = "PREF_PASSWORD";
    static final String PREF_SAVED_PASSWORD = "PREF_SAVED_PASSWORD";
    static final String PREF_EMAIL_LOGIN = "PREF_EMAIL_LOGIN";
    static final String PREF_LOCAL_SERVER_ENABLED = "PREF_LOCAL_SERVER_ENABLED";
    static final String PREF_NICKNAME = "PREF_NICKNAME";
    static final String PREF_FIRST_NAME = "PREF_FIRST_NAME";
    static final String PREF_LAST_NAME = "PREF_LAST_NAME";
    static final String PREF_OAUTH_TOKEN = "PREF_OAUTH_TOKEN";
    static final String PREF_REFRESH_TOKEN = "PREF_REFRESH_TOKEN";
    static final String PREF_LAST_GTOKEN_TIME = "PREF_LAST_GTOKEN_TIME";
    static final String PREF_LOGIN_CODE = "PREF_LOGIN_CODE";
    static final String PREF_FIREBASE_TOKEN = "PREF_FIREBASE_TOKEN";
    static final String PREF_CACHED_USER_AGENT = "PREF_CACHED_USER_AGENT";
    static final String PREF_CACHED_SESSION_ID = "PREF_CACHED_SESSION_ID";
    static final String PREF_LAST_REPORT_LOGIN_TIME = "PREF_LAST_REPORT_LOGIN_TIME";
    static final String PREF_PASSWORD_PROTECTION = "PREF_PASSWORD_PROTECTION";
    static final String PREF_WIFI_LOCK = "PREF_WIFI_LOCK";
    static final String PREF_HD_VIDEO = "PREF_HD_VIDEO";
    static final String PREF_CLOUD_ENABLED = "PREF_CLOUD_ENABLED";
    static final String PREF_AUTO_UPLOAD = "PREF_AUTO_UPLOAD";
    static final String PREF_UPLOAD_USE_MOBILE_DATA = "PREF_UPLOAD_USE_MOBILE_DATA";
    static final String PREF_ALARM_MODE = "PREF_ALARM_MODE";
    static final String PREF_MUTE_NOTIF = "PREF_MUTE_NOTIF";
    static final String PREF_AUDIO_ONLY = "PREF_AUDIO_ONLY";
    static final String PREF_VIDEO_ONLY = "PREF_VIDEO_ONLY";
    static final String PREF_PRIVATE_MODE = "PREF_PRIVATE_MODE";
    static final String PREF_SCREEN_OFF = "PREF_SCREEN_OFF";
    static final String PREF_SAVE_INTERNAL = "PREF_SAVE_INTERNAL";
    static final String PREF_AUTO_SERVER = "PREF_AUTO_SERVER";
    static final String PREF_MONITOR_DEVICE = "PREF_MONITOR_DEVICE";
    static final String PREF_DEFAULT_BACK_CAM = "PREF_DEFAULT_BACK_CAM";
    static final String PREF_MD_MODE_RESTORE = "PREF_MD_MODE_RESTORE";
    static final String PREF_SD_MODE_RESTORE = "PREF_SD_MODE_RESTORE";
    static final String PREF_MDSD_TIP_SHOWN = "PREF_MDSD_TIP_SHOWN";
    static final String PREF_PERMISSION_TIP_DISMISSED = "PREF_PERMISSION_TIP_DISMISSED";
    static final String PREF_TRACKVIEW_COUNT = "PREF_TRACKVIEW_COUNT";
    static final String PREF_PLACES = "PREF_PLACES";
    static final String PREF_LOCATION_HISTORY_STARTED = "PREF_LOCATION_HISTORY_STARTED";
    static final String PREF_FIRST_TLR = "PREF_FIRST_TLR";
    static final String PREF_RECORDING_TAB_CLICKED = "PREF_RECORDING_TAB_CLICKED";
    static final String PREF_RECORDING_FOLDER_CLICKED = "PREF_RECORDING_FOLDER_CLICKED";
    static final String PREF_RECORDING_SUB_TOUR_CLICKED = "PREF_RECORDING_SUB_TOUR_CLICKED";
    static final String PREF_CACHED_PURCHASE = "PREF_CACHED_PURCHASE";
    static final String PREF_CACHED_PURCHASE_SIG = "PREF_CACHED_PURCHASE_SIG";
    static final String PREF_CACHED_PURCHASE_TIME = "PREF_CACHED_PURCHASE_TIME";
    /**
     * Unlike the app-start counter below, this counter is kept in the main file and starts again
     * from 0 after clear().
     */
    static final String PREF_SERVICE_ONCREATE_COUNT = "PREF_SERVICE_ONCREATE_COUNT";

    // persist prefs
    static final String PREF_APP_ONCREATE_COUNT = "PREF_APP_ONCREATE_COUNT";
    /**
     * Written together with the install time on the first setAppOnCreateCount call, and untouched
     * by clear().
     */
    static final String PREF_FIRST_INSTALL_VERSION = "PREF_FIRST_INSTALL_VERSION";
    static final String PREF_FIRST_INSTALL_TIME = "PREF_FIRST_INSTALL_TIME";

    /** Account name prefixes the remote config "disableGtalk" lists. */
    private static List<String> allowedPrefixes = new ArrayList<>();

    /**
     * Every read and write goes through this application instance.
     */
    private static Context context() {
        return TrackViewApp.getInstance();
    }

    public static SharedPreferences getMainPrefs() {
        return context().getSharedPreferences(MAIN_PREFS, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPersistPrefs() {
        return context().getSharedPreferences(PERSIST_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * apply() makes the new value visible to the next read in this process at once while the disk
     * write happens later, so a process killed right after may lose it.
     */
    public static void saveStringToMain(String key, String value) {
        getMainPrefs().edit().putString(key, value).apply();
    }

    public static void saveIntToMain(String key, int value) {
        getMainPrefs().edit().putInt(key, value).apply();
    }

    public static void saveLongToMain(String key, long value) {
        getMainPrefs().edit().putLong(key, value).apply();
    }

    public static void saveBoolToMain(String key, boolean value) {
        getMainPrefs().edit().putBoolean(key, value).apply();
    }

    /**
     * Writes any key to the persist file, so the value outlives clear().
     */
    public static void saveStringToPersist(String key, String value) {
        getPersistPrefs().edit().putString(key, value).apply();
    }

    /**
     * Reads booleans from the main file only; the persist file has no boolean reader here.
     */
    private static boolean getBool(String key, boolean def) {
        return getMainPrefs().getBoolean(key, def);
    }

    /** Wipes the account and settings (logout). The persist prefs stay. */
    public static void clear() {
        // Removes every main key in one edit, including tokens, settings, tip flags and the cached
        // purchase; the persist counter and install info are left.
        getMainPrefs().edit().clear().apply();
    }

    // ---- account ----

    public static String getLastEmail() {
        // Defaults to "" so callers can test isEmpty() without a null check when nothing was
        // saved.
        return getMainPrefs().getString(PREF_EMAIL, "");
    }

    public static void setLastEmail(String email) {
        saveStringToMain(PREF_EMAIL, email);
    }

    public static String getLastUsername() {
        return getMainPrefs().getString(PREF_USERNAME, "");
    }

    public static void setLastUsername(String username) {
        // The old value is read first so the event fires only on a real change: saving the same
        // name again posts nothing, and a null name is saved but never posts.
        String old = getLastUsername();
        saveStringToMain(PREF_USERNAME, username);
        if (username != null && !username.equals(old))
            EventBus.post(new UsernameChangedEvent());
    }

    public static String getPassword() {
        return getMainPrefs().getString(PREF_PASSWORD, "");
    }

    public static void setPassword(String password) {
        saveStringToMain(PREF_PASSWORD, password);
    }

    public static String getSavedPassword() {
        return getMainPrefs().getString(PREF_SAVED_PASSWORD, "");
    }

    public static void setSavedPassword(String password) {
        saveStringToMain(PREF_SAVED_PASSWORD, password);
    }

    /** True when the user signed in with an e-mail address rather than a user name. */
    public static boolean isEmailLogin() {
        // Defaults to true, so until a value is stored the login counts as an e-mail login.
        return getBool(PREF_EMAIL_LOGIN, true);
    }

    public static void setEmailLogin(boolean emailLogin) {
        saveBoolToMain(PREF_EMAIL_LOGIN, emailLogin);
    }

    public static boolean isLocalServerEnabled() {
        return getBool(PREF_LOCAL_SERVER_ENABLED, false);
    }

    public static void setLocalServerEnabled(boolean enabled) {
        saveBoolToMain(PREF_LOCAL_SERVER_ENABLED, enabled);
    }

    /** This device's name in the account (its dname). */
    public static String getLastNickname() {
        // Unlike the other account strings this one defaults to null, so callers must check for
        // null rather than for empty.
        return getMainPrefs().getString(PREF_NICKNAME, null);
    }

    public static void setLastNickname(String nickname) {
        saveStringToMain(PREF_NICKNAME, nickname);
    }

    public static String getUserFirstName() {
        return getMainPrefs().getString(PREF_FIRST_NAME, "");
    }

    public static String getUserLastName() {
        return getMainPrefs().getString(PREF_LAST_NAME, "");
    }

    public static void setUserName(String firstName, String lastName) {
        // Both names go through one editor so they are applied together.
        getMainPrefs().edit().putString(PREF_FIRST_NAME, firstName)
                .putString(PREF_LAST_NAME, lastName).apply();
    }

    /**
     * An account is stored once there is an e-mail plus either a password or an OAuth token.
     */
    public static boolean hasStoredCredentials() {
        // The e-mail is required first; once one is stored either credential is enough, so an
        // e-mail with an empty password but a non-empty token returns true.
        String email = getLastEmail();
        if (email == null || email.isEmpty())
            return false;
        String password = getPassword();
        String token = getLastOauthToken();
        return (password != null && !password.isEmpty()) || (token != null && !token.isEmpty());
    }

    // ---- tokens ----

    public static String getLastOauthToken() {
        return getMainPrefs().getString(PREF_OAUTH_TOKEN, null);
    }

    /**
     * A non-empty token also records when it was obtained (PREF_LAST_GTOKEN_TIME), which is what
     * TokenRefresher.isTokenExpired measures; an empty one leaves the time as it is.
     */
    public static void saveOauthToken(String token) {
        // Putting a null token removes the key, so getLastOauthToken returns null again.
        SharedPreferences.Editor editor = getMainPrefs().edit().putString(PREF_OAUTH_TOKEN, token);
        // The time is stamped only for a real token, so clearing the token with null or "" keeps
        // the previous stamp.
        if (token != null && !token.isEmpty())
            editor.putLong(PREF_LAST_GTOKEN_TIME, System.currentTimeMillis());
        editor.apply();
    }

    public static String getRefreshToken() {
        return getMainPrefs().getString(PREF_REFRESH_TOKEN, null);
    }

    public static void saveRefreshToken(String token) {
        saveStringToMain(PREF_REFRESH_TOKEN, token);
    }

    /** The OAuth code handed back by the redirect (LoginCallbackActivity). */
    public static void setLoginCode(String code) {
        saveStringToMain(PREF_LOGIN_CODE, code);
    }

    public static String getLoginCode() {
        return getMainPrefs().getString(PREF_LOGIN_CODE, null);
    }

    public static String getFirebaseToken() {
        return getMainPrefs().getString(PREF_FIREBASE_TOKEN, null);
    }

    public static void setFirebaseToken(String token) {
        saveStringToMain(PREF_FIREBASE_TOKEN, token);
    }

    public static void setCachedUserAgent(String userAgent) {
        saveStringToMain(PREF_CACHED_USER_AGENT, userAgent);
    }

    public static String getCachedUserAgent() {
        return getMainPrefs().getString(PREF_CACHED_USER_AGENT, null);
    }

    public static void setCachedSessionId(String sessionId) {
        saveStringToMain(PREF_CACHED_SESSION_ID, sessionId);
    }

    public static String getCachedSessionId() {
        return getMainPrefs().getString(PREF_CACHED_SESSION_ID, null);
    }

    public static void setLastReportLoginTime(long time) {
        saveLongToMain(PREF_LAST_REPORT_LOGIN_TIME, time);
    }

    public static long getLastReportLoginTime() {
        // 0 when never set.
        return getMainPrefs().getLong(PREF_LAST_REPORT_LOGIN_TIME, 0);
    }

    // ---- app lock ----

    /** The PIN of the app lock; "" turns the lock off. */
    public static void setPasswordProtection(String pin) {
        saveStringToMain(PREF_PASSWORD_PROTECTION, pin);
    }

    public static String getPasswordProtection() {
        // The empty default means no lock, which hasPasswordProtection reports as false.
        return getMainPrefs().getString(PREF_PASSWORD_PROTECTION, "");
    }

    public static boolean hasPasswordProtection() {
        String pin = getPasswordProtection();
        return pin != null && !pin.isEmpty();
    }

    // ---- counters and install info ----

    public static int getAppOnCreateCount() {
        return getPersistPrefs().getInt(PREF_APP_ONCREATE_COUNT, 0);
    }

    /** The first count written also records the install version and time. */
    public static void setAppOnCreateCount(int count) {
        SharedPreferences persist = getPersistPrefs();
        // The counter and, on the first write, the install info share one editor so they are
        // applied together.
        SharedPreferences.Editor editor = persist.edit().putInt(PREF_APP_ONCREATE_COUNT, count);
        // Only the version key is checked; the time is put in the same edit, so both are written
        // together.
        if (!persist.contains(PREF_FIRST_INSTALL_VERSION)) {
            // Example: with an empty persist file, a call with count 1 records the current version
            // code and time; a later call with count 2 finds the version key and only updates the
            // count.
            editor.putInt(PREF_FIRST_INSTALL_VERSION, TrackViewApp.getVersionCode());
            editor.putLong(PREF_FIRST_INSTALL_TIME, System.currentTimeMillis());
        }
        editor.apply();
    }

    public static int getServiceOnCreateCount() {
        return getMainPrefs().getInt(PREF_SERVICE_ONCREATE_COUNT, 0);
    }

    public static void setServiceOnCreateCount(int count) {
        saveIntToMain(PREF_SERVICE_ONCREATE_COUNT, count);
    }

    /**
     * The first run of the app after it was installed: the process has started once.
     */
    public static boolean isFirstInstall() {
        // True for 0 (never written) and 1; from a stored count of 2 on it is false.
        return getAppOnCreateCount() <= 1;
    }

    public static int getFirstInstallVersion() {
        // When no install info was written, reports the running version code, so an unset value
        // looks like an install of this version.
        return getPersistPrefs().getInt(PREF_FIRST_INSTALL_VERSION, TrackViewApp.getVersionCode());
    }

    public static int getDaysSinceFirstInstall() {
        // A missing time defaults to now, giving 0 days.
        long time = getPersistPrefs().getLong(PREF_FIRST_INSTALL_TIME, System.currentTimeMillis());
        // Divides the elapsed milliseconds by 86,400,000 and truncates: 36 hours gives 1 day; a
        // clock set behind the stored time gives a negative count.
        return (int) ((System.currentTimeMillis() - time) / (24L * 3600 * 1000));
    }

    public static int getTrackviewCount() {
        return getMainPrefs().getInt(PREF_TRACKVIEW_COUNT, 0);
    }

    public static void setTrackviewCount(int count) {
        saveIntToMain(PREF_TRACKVIEW_COUNT, count);
    }

    // ---- settings ----

    public static boolean isWifiLockOn() {
        return getBool(PREF_WIFI_LOCK, false);
    }

    public static boolean isHdVideo() {
        return getBool(PREF_HD_VIDEO, false);
    }

    public static void setHdVideo(boolean on) {
        saveBoolToMain(PREF_HD_VIDEO, on);
    }

    /** Whether cloud storage is available to this account. */
    public static boolean isCloudEnabled() {
        // Defaults to true, so cloud storage counts as available until false is stored.
        return getBool(PREF_CLOUD_ENABLED, true);
    }

    /** Recordings go to the cloud: cloud storage is available and auto upload is on. */
    public static boolean canAutoUpload() {
        // Both must hold: auto upload stored as on with cloud disabled gives false, and the stored
        // auto-upload value is left as it is.
        return isCloudEnabled() && getBool(PREF_AUTO_UPLOAD, false);
    }

    /**
     * Stores the choice only; canAutoUpload still requires cloud storage.
     */
    public static void applyAutoUpload(boolean on) {
        saveBoolToMain(PREF_AUTO_UPLOAD, on);
    }

    public static boolean isUploadUseMobileData() {
        return getBool(PREF_UPLOAD_USE_MOBILE_DATA, false);
    }

    public static void setUploadUseMobileData(boolean on) {
        saveBoolToMain(PREF_UPLOAD_USE_MOBILE_DATA, on);
    }

    public static boolean isAlarmMode() {
        return getBool(PREF_ALARM_MODE, false);
    }

    public static void setAlarmMode(boolean on) {
        saveBoolToMain(PREF_ALARM_MODE, on);
    }

    public static boolean isMuteNotif() {
        return getBool(PREF_MUTE_NOTIF, false);
    }

    public static void setMuteNotifications(boolean on) {
        saveBoolToMain(PREF_MUTE_NOTIF, on);
    }

    public static boolean isAudioOnly() {
        return getBool(PREF_AUDIO_ONLY, false);
    }

    public static void setAudioOnly(boolean on) {
        saveBoolToMain(PREF_AUDIO_ONLY, on);
    }

    public static boolean isVideoOnly() {
        return getBool(PREF_VIDEO_ONLY, false);
    }

    public static void setVideoOnly(boolean on) {
        saveBoolToMain(PREF_VIDEO_ONLY, on);
    }

    public static boolean isPrivateMode() {
        return getBool(PREF_PRIVATE_MODE, false);
    }

    public static void setPrivateMode(boolean on) {
        saveBoolToMain(PREF_PRIVATE_MODE, on);
    }

    public static boolean isScreenOff() {
        return getBool(PREF_SCREEN_OFF, false);
    }

    public static void setScreenOff(boolean on) {
        saveBoolToMain(PREF_SCREEN_OFF, on);
    }

    public static boolean isSaveInternal() {
        return getBool(PREF_SAVE_INTERNAL, false);
    }

    public static void setSaveInternal(boolean on) {
        saveBoolToMain(PREF_SAVE_INTERNAL, on);
    }

    /** Let the session pick its server by itself. */
    public static boolean isAutoServerMode() {
        // Defaults to true, unlike most settings here, which default to false.
        return getBool(PREF_AUTO_SERVER, true);
    }

    public static void setAutoServerMode(boolean on) {
        saveBoolToMain(PREF_AUTO_SERVER, on);
    }

    public static boolean isMonitorDevice() {
        return getBool(PREF_MONITOR_DEVICE, false);
    }

    public static void setMonitorDevice(boolean on) {
        saveBoolToMain(PREF_MONITOR_DEVICE, on);
    }

    public static boolean isDefaultBackCam() {
        return getBool(PREF_DEFAULT_BACK_CAM, false);
    }

    public static void setDefaultBackCam(boolean on) {
        saveBoolToMain(PREF_DEFAULT_BACK_CAM, on);
    }

    public static void setMdModeRestore(boolean on) {
        saveBoolToMain(PREF_MD_MODE_RESTORE, on);
    }

    public static void setSdModeRestore(boolean on) {
        saveBoolToMain(PREF_SD_MODE_RESTORE, on);
    }

    // ---- tips and tours ----

    /** True the first time only: the motion/sound detection tip is shown once. */
    public static boolean shouldShowMdsdTip() {
        // Checking and marking happen together: the first call returns true and stores the flag,
        // so any later call, even one made only to look, returns false.
        if (getBool(PREF_MDSD_TIP_SHOWN, false))
            return false;
        saveBoolToMain(PREF_MDSD_TIP_SHOWN, true);
        return true;
    }

    public static boolean shouldShowPermissionTip() {
        // The tip shows until dismissPermissionTip stores true.
        return !getBool(PREF_PERMISSION_TIP_DISMISSED, false);
    }

    public static void dismissPermissionTip() {
        saveBoolToMain(PREF_PERMISSION_TIP_DISMISSED, true);
    }

    /** The location-recording tour is still to be shown. */
    public static boolean isFirstTlr() {
        // Defaults to true until false is stored under this key.
        return getBool(PREF_FIRST_TLR, true);
    }

    public static boolean isRecordingTabClicked() {
        return getBool(PREF_RECORDING_TAB_CLICKED, false);
    }

    public static boolean isRecordingFolderClicked() {
        return getBool(PREF_RECORDING_FOLDER_CLICKED, false);
    }

    public static void markRecordingFolderClicked() {
        saveBoolToMain(PREF_RECORDING_FOLDER_CLICKED, true);
    }

    public static void markRecordingTabClicked() {
        saveBoolToMain(PREF_RECORDING_TAB_CLICKED, true);
    }

    public static boolean isRecordingSubTourClicked() {
        return getBool(PREF_RECORDING_SUB_TOUR_CLICKED, false);
    }

    public static void markRecordingSubTourClicked() {
        saveBoolToMain(PREF_RECORDING_SUB_TOUR_CLICKED, true);
    }

    public static boolean isLocationHistoryStarted() {
        // Only set to true here; clear() is what removes it.
        return getBool(PREF_LOCATION_HISTORY_STARTED, false);
    }

    public static void setLocationHistoryStarted() {
        saveBoolToMain(PREF_LOCATION_HISTORY_STARTED, true);
    }

    // ---- places ----

    /** The encoded places text (GeofenceManager encodes and decodes it). */
    public static String getPlaces() {
        // Defaults to "" when no places were saved.
        return getMainPrefs().getString(PREF_PLACES, "");
    }

    public static void setPlaces(String places) {
        saveStringToMain(PREF_PLACES, places);
    }

    // ---- purchase cache ----

    public static Purchase getCachedPurchase() {
        // The JSON and the signature are stored under separate keys; no JSON means no cached
        // purchase.
        String json = getMainPrefs().getString(PREF_CACHED_PURCHASE, null);
        if (json == null || json.isEmpty())
            return null;
        try {
            // A missing signature becomes "", and JSON the Purchase constructor rejects is logged
            // and reported as no purchase.
            return new Purchase(json, getMainPrefs().getString(PREF_CACHED_PURCHASE_SIG, ""));
        } catch (JSONException e) {
            ErrorLogger.logException(e);
            return null;
        }
    }

    public static Long getCachedPurchaseTime() {
        // Returns 0 when nothing is cached; the primitive read is boxed, so the result is never
        // null.
        return getMainPrefs().getLong(PREF_CACHED_PURCHASE_TIME, 0);
    }

    /** Null clears the cache. */
    public static void saveCachedPurchase(Purchase purchase) {
        SharedPreferences.Editor editor = getMainPrefs().edit();
        if (purchase == null) {
            // All three keys are removed together so a later read never finds a signature or time
            // without its JSON.
            editor.remove(PREF_CACHED_PURCHASE).remove(PREF_CACHED_PURCHASE_SIG).remove(PREF_CACHED_PURCHASE_TIME);
        } else {
            // The stored time is when the purchase was cached, not the purchase's own time.
            editor.putString(PREF_CACHED_PURCHASE, purchase.getOriginalJson())
                    .putString(PREF_CACHED_PURCHASE_SIG, purchase.getSignature())
                    .putLong(PREF_CACHED_PURCHASE_TIME, System.currentTimeMillis());
        }
        editor.apply();
    }

    // ---- remote config ----

    /**
     * Reads the account name prefixes: a JSON array of them, or an object whose keys are them
     * (the default is "{}"); bad text leaves an empty list.
     */
    public static void parseAllowedPrefixes(String json) {
        List<String> list = new ArrayList<>();
        // Null and blank text match neither branch and leave an empty list.
        String text = json == null ? "" : json.trim();
        try {
            if (text.startsWith("[")) {
                // An array contributes its elements: ["ab","cd"] gives ab and cd.
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++)
                    list.add(array.getString(i));
            } else if (text.startsWith("{")) {
                // An object contributes its keys and ignores the values: {"ab":1} gives ab, and
                // "{}" gives an empty list.
                java.util.Iterator<String> keys = new org.json.JSONObject(text).keys();
                while (keys.hasNext())
                    list.add(keys.next());
            }
        } catch (JSONException e) {
            // Parsing stops at the first error, but entries already added stay in the list.
            ErrorLogger.logException(e);
        }
        // The field is replaced, never changed in place, so a list handed out earlier keeps its
        // old contents.
        allowedPrefixes = list;
    }

    public static List<String> getAllowedPrefixes() {
        // A read-only view: callers cannot change the list, and a later parse does not alter a
        // view already returned.
        return Collections.unmodifiableList(allowedPrefixes);
    }
}
