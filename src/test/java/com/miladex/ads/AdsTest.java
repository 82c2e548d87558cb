/*
 * Exercises the ad gate and the banner, interstitial, combo banner and app-open paths under
 * Robolectric, and drives each asynchronous step by idling the main looper. setUp marks the second
 * device as added and clears any purchase, so AdsManager.shouldShowAds starts out true. It then
 * initializes the shared AdsManager singleton, which also preloads an interstitial. A positive
 * PREF_LAST_INTER_TIME in the main prefs is the only sign the tests use that an interstitial was
 * shown and dismissed. pay() installs a purchased subscription to close the gate, and tearDown
 * clears it because PurchaseManager is a process-wide singleton that later tests also read.
 */
package com.miladex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import app.cybrook.trackview.R;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.miladex.base.AppPrefs;
import com.miladex.billing.PurchaseManager;
import com.miladex.call.CallActivity;
import com.miladex.login.TestSession;
import com.miladex.main.devices.Device;
import com.miladex.main.overlay.OverlayState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Ads through the Mobile Ads stand-in: who gets them, and the load and show paths. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    Activity activity;
    AdsManager ads;

    @Before
    public void setUp() throws Exception {
        TestSession.enableClicks();
        // Remote defaults: show_ads 3 (both interstitials), preAdType2 0, hideAdsForNewUser 2.
        OverlayState.setSecondDeviceAdded();
        PurchaseManager.getInstance().reset();
        // alwaysShow is a static override that forces shouldShowAds to true; one test sets it, and
        // statics outlive a test, so it is reset before each one.
        AdsManager.alwaysShow = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ads = AdsManager.getInstance();
        // init must run before showInterstitial because it starts the interstitial load; the idle
        // that follows lets that load complete.
        ads.init(activity);
        idle();
    }

    @After
    public void tearDown() {
        TestSession.closeScreens();
        PurchaseManager.getInstance().setPurchase(null);
    }

    /**
     * Runs every task posted to the main looper so far; ad load callbacks and dismissal handlers
     * only run when this is called.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads PREF_LAST_INTER_TIME with 0 as the default, so a value above 0 means an interstitial
     * got as far as its dismissal.
     */
    static long lastInterTime() {
        return AppPrefs.getMainPrefs().getLong("PREF_LAST_INTER_TIME", 0);
    }

    /**
     * purchaseState 0 counts as paid; SubscriptionTest shows that state 4 (pending) leaves the
     * user unpaid and ads on.
     */
    static void pay() throws Exception {
        PurchaseManager.getInstance().setPurchase(
                new Purchase("{\"productId\":\"silver_monthly4\",\"purchaseState\":0}", "sig"));
    }

    @Test
    public void unpaidUserGetsTheBannerAndTheInterstitial() {
        FrameLayout root = new FrameLayout(activity);
        // createBanner attaches the banner to the given root but leaves it GONE; only
        // setAdVisibility reveals it, and only for users who should see ads.
        View banner = ads.createBanner(root);
        assertTrue(banner instanceof AdView);
        assertSame(root, banner.getParent());
        assertEquals(View.GONE, banner.getVisibility());
        ads.setAdVisibility(banner);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // A one-element array lets the anonymous listener set a flag that the test reads after
        // idling.
        final boolean[] loaded = {false};
        ((AdView) banner).setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loaded[0] = true;
            }
        });
        ((AdView) banner).loadAd(ads.createAdRequest());
        idle();
        assertTrue(loaded[0]);

        // init preloaded the interstitial; showing it ends with the dismissal time recorded.
        ads.showInterstitial();
        idle();
        assertTrue(lastInterTime() > 0);

        // Within the cooldown nothing more is shown.
        AppPrefs.saveLongToMain("PREF_LAST_INTER_TIME", System.currentTimeMillis() - 1000);
        long before = lastInterTime();
        ads.showInterstitial();
        idle();
        assertEquals(before, lastInterTime());
    }

    @Test
    public void endOfACallShowsTheInterstitialOnlyToUnpaidUsers() throws Exception {
        TestSession.grantMedia();
        Device camera = new Device();
        camera.jid = TestSession.CAMERA;
        camera.model = "Kitchen cama";
        // The Device travels as EXTRA_CONTACT; clicking stop_call_bt ends the call, and for an
        // unpaid user that stores an interstitial time.
        Intent intent = new Intent(activity, CallActivity.class).putExtra("com.miladex.EXTRA_CONTACT", camera);
        TestSession.click(TestSession.open(CallActivity.class, intent).findViewById(R.id.stop_call_bt));
        assertTrue(lastInterTime() > 0);

        // Resetting to 0 makes any interstitial shown after paying detectable as a nonzero value.
        AppPrefs.saveLongToMain("PREF_LAST_INTER_TIME", 0);
        pay();
        TestSession.click(TestSession.open(CallActivity.class, intent).findViewById(R.id.stop_call_bt));
        assertEquals(0, lastInterTime());
    }

    @Test
    public void paidUserGetsNoAds() throws Exception {
        pay();
        assertFalse(AdsManager.shouldShowAds());
        FrameLayout root = new FrameLayout(activity);
        // For a paid user createBanner returns null and adds no child to the root.
        assertNull(ads.createBanner(root));
        assertEquals(0, root.getChildCount());
        View v = new View(activity);
        ads.setAdVisibility(v);
        assertEquals(View.GONE, v.getVisibility());

        ads.showInterstitial();
        idle();
        assertEquals(0, lastInterTime());
    }

    @Test
    public void newUserSeesNoAdsBeforeTheSecondDevice() {
        // Clearing the flag turns the user back into a new one, whom the gate keeps ads from.
        AppPrefs.saveBoolToMain("PREF_OVERLAY_SECOND_DEVICE_ADDED", false);
        assertFalse(AdsManager.shouldShowAds());
        AdsManager.alwaysShow = true;
        assertTrue(AdsManager.shouldShowAds());
        AdsManager.alwaysShow = false;
    }

    @Test
    public void failedLoadsTakeTheErrorPath() {
        // Unlike the banner from createBanner in the first test, this bare AdView gets the same
        // request and ends in onAdFailedToLoad.
        AdView banner = new AdView(activity);
        final LoadAdError[] error = {null};
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError e) {
                error[0] = e;
            }
        });
        banner.loadAd(ads.createAdRequest());
        idle();
        assertNotNull(error[0]);

        // An interstitial that cannot load is never shown, not even by a later request.
        InterstitialAdWrapper broken = new InterstitialAdWrapper(activity, "", false);
        broken.show();
        idle();
        broken.requestNew();
        idle();
        assertEquals(0, lastInterTime());

        // After an ad error the next interstitial is skipped, the one after is shown.
        ads.onAdError();
        ads.showInterstitial();
        idle();
        assertEquals(0, lastInterTime());
        ads.showInterstitial();
        idle();
        assertTrue(lastInterTime() > 0);
    }

    @Test
    public void comboBannerLoadsItsSlotAndTheSmallOneCloses() {
        // An empty attribute set is enough to build the view; its ad load only finishes on the
        // idle that follows.
        ComboBannerView combo = new ComboBannerView(activity, Robolectric.buildAttributeSet().build());
        idle();
        // preAdType 0: the large slot, with its close button once loaded.
        assertEquals(View.VISIBLE, combo._adsContainerLarge.getVisibility());
        assertEquals(View.VISIBLE, combo._adCloseBtLarge.getVisibility());

        // Closing the large slot hides it and brings up the small slot with its own close button.
        combo._adCloseBtLarge.performClick();
        idle();
        assertEquals(View.GONE, combo._adsContainerLarge.getVisibility());
        assertEquals(View.VISIBLE, combo._adsContainer.getVisibility());
        assertEquals(View.VISIBLE, combo._adCloseBt.getVisibility());

        combo._adCloseBt.performClick();
        assertEquals(View.GONE, combo._adsContainer.getVisibility());
        // idleFor moves the looper clock 61 seconds ahead, so the small slot comes back no later
        // than that after being closed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, combo._adsContainer.getVisibility());
    }

    @Test
    public void appOpenAdShowsOnlyToUnpaidUsersWithAnActivity() throws Exception {
        // The application is cast to TrackViewApp, so this test needs Robolectric to create the
        // app's own application class.
        AppOpenManager manager = new AppOpenManager((com.miladex.base.TrackViewApp) activity.getApplication());
        manager.loadAd();
        idle();
        Object first = heldAd(manager);
        assertNotNull(first);

        pay();
        // onActivityStarted gives the manager its host activity; for a paid user showAdIfAvailable
        // must still leave the same ad object in place.
        manager.onActivityStarted(activity);
        manager.showAdIfAvailable();
        idle();
        assertSame(first, heldAd(manager));

        // Shown and dismissed: the spent ad is dropped and a fresh one is loaded.
        PurchaseManager.getInstance().setPurchase(null);
        manager.showAdIfAvailable();
        idle();
        Object second = heldAd(manager);
        assertNotNull(second);
        // A different object in appOpenAd shows that the shown ad was dropped and a new load
        // replaced it.
        assertFalse(first == second);

        // Another activity going away leaves the host in place; the host going away stops the show.
        manager.onActivityDestroyed(Robolectric.buildActivity(Activity.class).get());
        manager.showAdIfAvailable();
        idle();
        Object third = heldAd(manager);
        assertFalse(second == third);
        // The ad that failed to show is dropped and the next one loaded.
        manager.onActivityDestroyed(activity);
        manager.showAdIfAvailable();
        idle();
        assertNotNull(heldAd(manager));
        assertNotSame(third, heldAd(manager));
    }

    /**
     * Reads the private appOpenAd field by reflection; renaming that field makes this throw
     * NoSuchFieldException and fails every check that uses it.
     */
    static Object heldAd(AppOpenManager manager) throws Exception {
        java.lang.reflect.Field f = AppOpenManager.class.getDeclaredField("appOpenAd");
        f.setAccessible(true);
        return f.get(manager);
    }
}
