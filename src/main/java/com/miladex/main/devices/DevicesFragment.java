/*
 * Hosts the device list screen. onViewCreated shows a loading or no-network empty view, creates a
 * DeviceAdapter on the list, wires its listeners, schedules the overlay check, reloads once and
 * registers the event subscriber. Most events then go through reloadDevices, which rebuilds the
 * adapter data when logged in and calls refreshView. refreshView chooses between the list and an
 * empty-view message, and arms a delayed network check when offline. onStart schedules a roster
 * refresh and cloud sync and sets up the ads, while onStop and onDestroyView cancel pending
 * runnables and unregister the subscriber. All delayed work shares one main-looper handler.
 */
package com.miladex.main.devices;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.cybrook.trackview.R;

import analytics.Analytics;

import butterknife.BindView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.miladex.ads.AdsManager;
import com.miladex.base.AppPrefs;
import com.miladex.base.AppSession;
import com.miladex.base.BaseFragment;
import com.miladex.base.DeviceFeatures;
import com.miladex.base.VieApplication;
import com.miladex.billing.PurchaseManager;
import com.miladex.main.MainActivity;
import com.miladex.main.overlay.CrossPlatformTipView;
import com.miladex.main.overlay.OverlayState;
import com.miladex.main.view.FooterSpacerView;
import com.miladex.remote.DeviceSettingsFragment;
import com.miladex.ui.EmptyView;

import devicesync.FirestoreSync;

import events.ContactsLoadingEvent;
import events.EventBus;
import events.LmStatusEvent;
import events.LoginChangeEvent;
import events.NetworkChangeEvent;
import events.NetworkStateEvent;

import app.network.NetworkMonitor;
import app.network.RequestSender;

import app.navigation.Logger;
import app.navigation.Navigator;
import app.navigation.ViewUtils;

public class DevicesFragment extends BaseFragment {

    @BindView(R.id.listview)
    ListView _listVw;

    @BindView(R.id.container)
    protected ViewGroup _rootView;

    @BindView(R.id.empty_vw)
    EmptyView _emptyVw;

    private DeviceAdapter adapter;

    protected AdsManager adManager = AdsManager.getInstance();
    protected View adView;

    private VieApplication app;

    protected View headerAd;

    /**
     * One handler for all delayed runnables, so each can be cancelled by reference with
     * removeCallbacks.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Registered at the end of onViewCreated and unregistered in onDestroyView, so these handlers
     * only run while the view exists.
     */
    EventBus.EventSubscriber busListener = new EventBus.EventSubscriber() {
        public void onEventMainThread(MainActivity.TabSelectedEvent event) {
            // Selecting the first tab again scrolls the list to the top. _listVw is null once the
            // view bindings are cleared.
            if (event.tabIndex == 0 && _listVw != null) {
                _listVw.smoothScrollToPosition(0);
            }
        }

        public void onEventMainThread(AppSession.DevicePresenceEvent event) {
            // Only offline presence removes a row. With Play Services allowed, a device that still
            // has a cloud document for its dname is kept, because loadDevices lists such devices
            // as cloud devices.
            if (!event.available) {
                final String jid = event.jid;

                if (DeviceFeatures.isPlayServicesAllowed()) {
                    String dname = AppSession.getInstance().getDname(jid);
                    if (FirestoreSync.getInstance().getDeviceByDname(dname) == null) {
                        removeDevice(jid);
                    }
                } else {
                    removeDevice(jid);
                }
            }
        }

        public void onEventMainThread(DeviceSettingsFragment.DeviceRemovedEvent event) {
            reloadDevices("deviceRemoved");
        }

        public void onEventMainThread(ContactsLoadingEvent event) {
            if (_emptyVw != null) {
                _emptyVw.setContent(true, 0, R.string.contacts_loading_title, R.string.contacts_loading_msg, R.string.try_again, retryClickListener);
            }
        }

        public void onEventMainThread(LmStatusEvent event) {
            Logger.debug("LMStatusReceivedEvent: %s %s", event.type, event.status);
            onLmStatus(event.status);
        }

        public void onEventMainThread(RequestSender.Sentinel event) {
            reloadDevices("invalidrt");
        }

        public void onEventMainThread(NetworkChangeEvent event) {
            reloadDevices("networkchange");
        }

        public void onEventMainThread(FirestoreSync.RefreshEvent event) {
            reloadDevices("anydocmodified");
        }

        public void onEventMainThread(AppSession.RosterChangedEvent event) {
            reloadDevices("roster");
        }

        public void onEventMainThread(PurchaseManager.SubscriptionChangedEvent event) {
            Logger.info("DevicesFragment PlanChanged " + event.tier);
            // A paid tier sets both device milestones, so the overlay tip can't return, and then
            // hides the tip and the header ad. A tier of 0 or less re-evaluates the header ad
            // instead. Both paths update banner visibility and reload the list.
            if (event.tier > 0) {
                if (!OverlayState.isFirstDeviceAdded()) {
                    OverlayState.setFirstDeviceAdded();
                }
                if (!OverlayState.isSecondDeviceAdded()) {
                    OverlayState.setSecondDeviceAdded();
                }
                hideTip();
                hideHeaderAd();
            } else {
                showHeaderAd();
            }
            AdsManager.getInstance().setAdVisibility(adView);
            reloadDevices("planchange");
        }

        public void onEventMainThread(LoginChangeEvent event) {
            reloadDevices("loginchange");
        }

        public void onEventMainThread(NetworkStateEvent event) {
            // Cancels a pending networkCheckRunnable, so the no-internet view that refreshView
            // scheduled is not shown. A still-disconnected state is only logged.
            handler.removeCallbacks(networkCheckRunnable);

            if (!NetworkMonitor.isConnected()) {
                Analytics.logError("ERR_UI", "NETWORK_STATE_WRONG");
            }
        }

        public void onEventMainThread(OverlayState.HideTipEvent event) {
            hideTip();
        }

        public void onEventMainThread(CrossPlatformTipView.CloseEvent event) {
            hideTip();
        }

        public void onEventMainThread(MainActivity.AdsRefreshEvent event) {
            reloadBannerAd();
        }
    };
    /**
     * The try-again button on error and loading empty views logs out through Navigator.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Navigator.logout((Activity) getContext());
        }

    };
    /**
     * Posted 3.5 s after the view is created and cancelled in onDestroyView.
     */
    private Runnable refreshRunnable = new Runnable() {
        public void run() {
            checkOverlays();
        }
    };
    /**
     * Posted by onStart, after 500 ms when the roster is empty or 50 ms otherwise, and cancelled
     * in onStop.
     */
    Runnable delayedStartRunnable = new Runnable() {
        public void run() {
            startRefresh();
        }
    };
    /**
     * Runs 1 s after refreshView finds the device offline. If it is still offline, it hides the
     * list and shows the no-internet view with retry.
     */
    Runnable networkCheckRunnable = new Runnable() {
        public void run() {
            if (!NetworkMonitor.isConnected()) {
                hideDeviceList();
                _emptyVw.setContent(false, R.drawable.ic_no_network, R.string.no_internet_title, R.string.no_internet_msg, R.string.try_again, retryClickListener);
            }
        }
    };

    private void removeDevice(String jid) {
        if (adapter != null) {
            adapter.removeDevice(jid);
        }
    }

    void applyBannerVisibility() {
        adManager.setAdVisibility(adView);
    }

    private void showOverlayTip() {
        // Shows the tip only for an unsubscribed user who has the first device milestone but not
        // the second, and only if the tip hasn't been shown before.
        if (!OverlayState.isTipShown() && !OverlayState.isSecondDeviceAdded() && PurchaseManager.getInstance().isUnsubscribed()) {
            if (OverlayState.isFirstDeviceAdded()) {
                adapter.showTip();
            }
        }
    }

    /**
     * Shows the list and hides the empty view.
     */
    private void showDeviceList() {
        ViewUtils.setVisible(_listVw, true);
        _emptyVw.hide();
    }

    private void showUpgradeIfEligible() {
        // Subscribed users are left out; the banner update only runs for unsubscribed users.
        if (!PurchaseManager.getInstance().isUnsubscribed()) {
            return;
        }
        updateBanner();
    }

    private void showHeaderAd() {
        // The header ad appears only on premium TVs and only until it has been closed 3 times. The
        // headerAd null check keeps it from being added to the list twice.
        if (DeviceFeatures.isPremiumTv() && AppPrefs.getTrackviewCount() < 3) {
            if (headerAd == null) {
                headerAd = getLayoutInflater().inflate(R.layout.view_ad_trackview, null);
                headerAd.setOnClickListener(v -> this.onAdClick(v));
                headerAd.findViewById(R.id.trackview_close_bt).setOnClickListener(v -> this.onAdClose(v));
                _listVw.addHeaderView(headerAd);
            }
        } else {
            hideHeaderAd();
        }
    }

    private void hideTip() {
        adapter.hideTip();
    }

    private void hideDeviceList() {
        ViewUtils.setVisible(_listVw, false);
    }

    private void startRefresh() {
        // Nothing happens until onViewCreated has created the adapter.
        if (adapter == null) {
            return;
        }
        AppSession.getInstance().refreshRoster("OnStart");
        FirestoreSync.getInstance().sync();
    }

    /**
     * Skipped on TV layouts. The device count first records milestones: more than 0 devices sets
     * the first, more than 1 sets the second. Then, for an unsubscribed user who hasn't dismissed
     * the tip and has at most 2 devices, the tip is tried once and marked shown. With 1 device on
     * the first run, the tip appears; with 2, the second milestone is already set, so
     * showOverlayTip adds nothing, yet the tip is still marked shown.
     */
    private void checkOverlays() {
        if (DeviceFeatures.isTvLayout()) {
            return;
        }
        int count = adapter.getDeviceCount();
        if (count > 0 && !OverlayState.isFirstDeviceAdded()) {
            OverlayState.setFirstDeviceAdded();
        }
        if (count > 1 && !OverlayState.isSecondDeviceAdded()) {
            OverlayState.setSecondDeviceAdded();
        }
        if (!OverlayState.isTipDismissed() && PurchaseManager.getInstance().isUnsubscribed()) {
            if (count <= 2) {
                if (OverlayState.isTipShown()) {
                    return;
                }
                showOverlayTip();
                OverlayState.setTipShown();
                showUpgradeIfEligible();
            }
        }
    }

    private void onAdClick(View view) {
        Navigator.openThirdLink(getContext());
        Analytics.logEvent("AD_TRACKVIEW_MAIN");
    }

    private void onAdClose(View view) {
        // Each close raises the stored count, and at 3 showHeaderAd stops showing the ad.
        AppPrefs.setTrackviewCount(AppPrefs.getTrackviewCount() + 1);
        Analytics.logEvent("AD_TRACKVIEW_CLOSE");
        hideHeaderAd();
    }

    /**
     * The status is a bit mask: 1 means started, 2 means Firebase init failed and 4 means
     * anonymous init failed. For example, "5" sets started and anonInitFail. A value that doesn't
     * parse leaves all three flags false.
     */
    private void onLmStatus(String param) {
        boolean started = false;
        boolean firebaseInitFail = false;
        boolean anonInitFail = false;
        try {
            int status = Integer.parseInt(param);
            started = (status & 1) != 0;
            firebaseInitFail = (status & 2) != 0;
            anonInitFail = (status & 4) != 0;
        } catch (Exception e) {
        }
        adapter.updateLmStatus(started, firebaseInitFail, anonInitFail);
    }

    private void reloadDevices(String msg) {
        // Data is only rebuilt when logged in, but refreshView always runs so the empty view
        // matches the current state.
        if (app.isLoggedIn()) {
            if (adapter != null)
                adapter.refresh();
        }
        refreshView(msg);
    }

    void hideHeaderAd() {
        if (headerAd != null) {
            _listVw.removeHeaderView(headerAd);
            headerAd = null;
        }
    }

    public void refreshView(String msg) {
        // Cancelling first means repeated calls restart the 1 s offline window instead of stacking
        // checks.
        handler.removeCallbacks(networkCheckRunnable);
        if (adapter == null || _listVw == null) {
            return;
        }

        boolean isOnline = NetworkMonitor.isConnected();
        boolean isLoggedIn = app.isLoggedIn();
        boolean showList = isLoggedIn;

        // When not logged in the list stays hidden. A session error with retry is shown when auth
        // is disabled, and a loading message otherwise.
        if (!isLoggedIn) {
            if (!RequestSender.isAuthEnabled()) {
                _emptyVw.setContent(false, R.drawable.ic_no_device, R.string.session_error_title, R.string.session_error_msg, R.string.try_again, retryClickListener);
            } else {
                if (app.isConnecting()) {
                    _emptyVw.setContent(true, 0, R.string.contacts_loading_title, R.string.contacts_loading_msg, 0, null);
                } else {
                    _emptyVw.setContent(true, 0, R.string.contacts_loading_title, R.string.contacts_loading_msg, 0, null);
                }
            }
        }
        if (!isOnline) {
            handler.postDelayed(networkCheckRunnable, 1000);
        }

        // Logged in without any device: show the "no device" message instead of the list
        if (showList && adapter.getDeviceCount() == 0) {
            boolean noDeviceYet = !OverlayState.isFirstDeviceAdded();
            _emptyVw.setContentWithHint(noDeviceYet, false, R.drawable.ic_no_device, noDeviceYet ? R.string.empty_view_no_device_title : R.string.empty_view_no_device_title_2, 0, 0, null);
            showList = false;
        }

        if (showList) {
            showDeviceList();
        } else {
            hideDeviceList();
        }
    }

    void updateBanner() {
        applyBannerVisibility();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutId = R.layout.fragment_devices;
        app = (VieApplication) getHostActivity().getApplication();
    }

    @Override
    public void onDestroyView() {
        // Removes the banner from the old root and clears adView, so loadBanner builds a new one
        // for the next view.
        AdsManager.getInstance().removeBanner(_rootView, adView);
        adView = null;
        // The header belonged to the old list; the next view's list gets its own.
        headerAd = null;
        handler.removeCallbacks(refreshRunnable);
        handler.removeCallbacks(networkCheckRunnable);
        // Unregistering here stops handlers from reaching bindings that are about to be cleared.
        EventBus.unregister(busListener);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.debug("DevicesFragment.onStart");
        // Sync waits until the app is initialized. The delay is shorter when the roster already
        // has entries.
        if (app.isInitialized()) {
            if (AppSession.getInstance().getRoster().isEmpty()) {
                handler.postDelayed(delayedStartRunnable, 500);
            } else {
                handler.postDelayed(delayedStartRunnable, 50);
            }
            loadBanner();
            reloadBannerAd();
        }
        showHeaderAd();

        updateBanner();
    }

    @Override
    public void onStop() {
        handler.removeCallbacks(delayedStartRunnable);
        super.onStop();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (NetworkMonitor.isConnected()) {
            _emptyVw.setContent(true, 0, R.string.contacts_loading_title, R.string.contacts_loading_msg, 0, null);
        } else {
            _emptyVw.setContent(false, R.drawable.ic_no_network, R.string.no_internet_title, R.string.no_internet_msg, 0, null);
        }
        hideDeviceList();
        // A new adapter is built for each created view, bound to that view's ListView.
        adapter = new DeviceAdapter(getHostActivity(), _listVw);
        _listVw.setAdapter(adapter);
        _listVw.setOnItemClickListener(adapter.itemClickListener);
        _listVw.setOnItemLongClickListener(adapter.itemLongClickListener);

        if (DeviceFeatures.isTvXLarge()) {
            // On extra-large TVs the rows take focus instead of the list, matching the cells that
            // handle their own clicks in createDeviceView.
            _listVw.setItemsCanFocus(true);
            _listVw.setFocusable(false);
        }

        handler.postDelayed(refreshRunnable, 3500);

        // Runs once before the subscriber is registered, so the first state doesn't depend on an
        // event arriving.
        reloadDevices("init");

        EventBus.register(busListener);
    }

    void loadBanner() {
        // Builds at most one banner per view; onDestroyView clears adView for the next one.
        if (adView != null) {
            return;
        }
        adView = AdsManager.getInstance().createBanner(_rootView);
        // Starts hidden, and AdsManager.setAdVisibility decides later whether to show it.
        ViewUtils.setVisible(adView, false);

        if (adView != null) {
            // A footer spacer row is added only when a banner was actually created.
            FooterSpacerView footerView = new FooterSpacerView(getHostActivity());
            _listVw.addFooterView(footerView);
            _listVw.setFooterDividersEnabled(false);

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            ((AdView) adView).loadAd(adRequest);
            ((AdView) adView).setAdListener(new AdListener() {

                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    // Code to be executed when an ad request fails.
                    Logger.info("MainBanner onAdFailedToLoad: " + errorCode);
                }

                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    Logger.info("MainBanner loaded");
                }

            });
        }
    }

    void reloadBannerAd() {
        // Issues a fresh ad request on the existing banner, and does nothing before loadBanner has
        // created one.
        if (adView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            ((AdView) adView).loadAd(adRequest);
        }
    }
}
