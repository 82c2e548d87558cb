/*
 * Loads Firebase Remote Config and pushes its values into the app's managers. init requires an
 * initialized FirebaseApp, sets the minimum fetch interval and local defaults, then calls
 * fetchConfig. Each fetch, successful or not, ends in applyRemoteSettings. That method copies
 * values into update, billing, ads, relay, camera and cloud-push settings, runs the
 * foreground-service experiment and posts a ConfigCallback. The typed getters return null, false
 * or 0 while remoteConfig is unset, so reads before a successful init see those values rather than
 * the defaults.
 */
package com.miladex.base;

import app.cybrook.trackview.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.miladex.ads.AdIds;
import com.miladex.ads.AdsManager;
import com.miladex.billing.BillingManager;
import com.miladex.billing.PurchaseManager;
import com.miladex.service.MainService;

import app.navigation.ErrorLogger;
import app.navigation.Logger;
import app.navigation.Navigator;

import analytics.Analytics;

import events.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.webrtc.videoengine.VideoCaptureDeviceInfoAndroid;

public class RemoteConfigManager {
    /**
     * Carries no data; it is posted on EventBus at the end of each applyRemoteSettings so
     * subscribers know new values are in place.
     */
    public static class ConfigCallback {
    }

    private static RemoteConfigManager instance;
    /**
     * Stays null if init finds no FirebaseApp or getInstance throws; every getter and fetchConfig
     * check for that.
     */
    private FirebaseRemoteConfig remoteConfig;
    private FirebaseAnalytics analytics;
    private AdsManager adsManager = AdsManager.getInstance();

    private RemoteConfigManager() {
    }

    public void applyRelaySetting(String server, String token) {
        Logger.info("Application onCreate applyRelaySetting: %s", server);
        CallCommand.setRelayServer(server, token);
    }

    private void applyRemoteSettings() {
        AppUpdateManager.getInstance().parseVersionInfo(
                getString("latestVersion"));
        AppUpdateManager.getInstance().setUpdateNote(
                getString("versionNote"));
        AppUpdateManager.getInstance().setVisible(
                getBoolean("showInHouseAds"));
        AppUpdateManager.getInstance().checkJsonFormat(getString("inHouseAds"));
        // The threshold is set before buildTierCaps so the caps are built from it; with the
        // default free_device, it is 3.
        PurchaseManager.silverThreshold = (int)getLong("free_device");
        PurchaseManager.buildTierCaps();
        applyRelaySetting(getString("relay_server_url"),
                getString("relay_server_token"));
        AppPrefs.parseAllowedPrefixes(getString("disableGtalk"));
        VideoCaptureDeviceInfoAndroid.setShouldTryCam2(
                getBoolean("tryCamera2Api"));

        String plan = getString("price_plan");
        BillingManager.getInstance().setPlanCodes(plan);
        adsManager.trimString(getString("adUnitIdAdvanced"));
        // noAdsTimeout is read as a long and narrowed to int; the default gives 12.
        adsManager.setAdHeight((int) getLong("noAdsTimeout"));
        DeviceFeatures.setOverrideEnabled(getBoolean("hideSilver"));
        // Replaces the endpoint that CloudPush reads on each send; the default is the same
        // resource CloudPush starts with.
        CloudPush.cloudUrl = getString("cloudUrl");

        Logger.info("Get remote setting relay: %s, price: %s", getString("relay_server_url"), plan);
        applyExperiment();

        // Posted last, after the experiment, so subscribers see every setting applied.
        EventBus.post(new ConfigCallback());
    }

    private void applyExperiment() {
        // ExpFG has no local default, so it reads false until the fetched config defines it.
        boolean active = remoteConfig.getBoolean("ExpFG");
        // The main service is restarted only when the flag changes, e.g. auto-start is off and
        // true is fetched.
        if (active != MainService.isAutoStartEnabled()) {
            MainService.setAutoStartEnabled(active);
            Navigator.startMainServiceOrForeground(TrackViewApp.getInstance());
        }

        Logger.info("Experiment %s: %s", "ExpFG", String.valueOf(active));
    }

    /**
     * Created lazily on the first call; the constructor sets nothing, so the getters return config
     * values only after init succeeds.
     */
    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            instance = new RemoteConfigManager();
        }

        return instance;
    }

    public void fetchConfig() {
        if (remoteConfig == null) return;

        boolean isDev = AppConfig.isDebugMode;
        // The fetch cache expiry is 0 in debug builds and 300 seconds otherwise.
        long cacheExpiration = isDev ? 0 : 60 * 5;

        // Settings are applied whether or not the fetch succeeds.
        remoteConfig
                .fetch(cacheExpiration)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The fetched values reach the getters only once they are activated.
                        remoteConfig.activate();

                        applyRemoteSettings();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Logger.error("fetchConfig failed");
                        applyRemoteSettings();
                    }
                });
    }

    public String getString(String key) {
        if (remoteConfig == null) return null;
        return remoteConfig.getString(key);
    }

    public boolean getBoolean(String key) {
        if (remoteConfig == null) return false;
        return remoteConfig.getBoolean(key);
    }

    public long getLong(String key) {
        if (remoteConfig == null) return 0;
        return remoteConfig.getLong(key);
    }

    public boolean init() {
        // Without an initialized FirebaseApp, Remote Config is not created, so init returns false
        // and nothing is fetched.
        List<FirebaseApp> firebases = FirebaseApp.getApps(TrackViewApp.getInstance());
        if (firebases.isEmpty()) {
            return false;
        }

        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            analytics = FirebaseAnalytics.getInstance(TrackViewApp.getInstance());
            Analytics.init(analytics);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        if (remoteConfig == null) {
            return false;
        }

        boolean isDev = AppConfig.isDebugMode;
        // Minimum fetch interval: 10 seconds in debug builds, 3600 seconds otherwise.
        long fetchInterval = isDev ? 10 : TimeUnit.HOURS.toSeconds(1);

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(fetchInterval)
                .build();
        // Local defaults, which the getters return for any key the activated config lacks; e.g.
        // price_plan reads "4:4:1" before any fetch.
        Map<String, Object> map = new HashMap<>();
        map.put("price_plan", "4:4:1");
        map.put("adUnitIdAdvanced", AdIds.nativeLargeId);
        map.put("showYearly", false);
        map.put("showTranslationHelpButtonToFreeUser", "false");
        map.put("showTranslationHelpButtonToPaidUser", "true");
        map.put("adsRefreshTime", 60);
        map.put("hideAdsForNewUser", 2);
        map.put("hideSilver", false);
        map.put("cloudUrl", TrackViewApp.getStringRes(R.string.cloud_push_url));
        map.put("promoteBoth", true);
        map.put("promoteLifeCircle", false);
        map.put("promoteTeamLink", true);
        map.put("show_ads", 3);
        map.put("ads_cooldown", 5);
        map.put("noAdsTimeout", 12);
        map.put("exit_banner", false);
        map.put("preAdType2", 0);
        map.put("relay_server_url", "relay1.example");
        map.put("relay_server_token", "RELAY_TOKEN_PLACEHOLDER");
        map.put("disableGtalk", "{}");
        map.put("free_device", 3);
        map.put("tryCamera2Api", true);

        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(map);

        fetchConfig();
        return true;
    }
}
