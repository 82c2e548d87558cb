/*
 * Builds the "Me" screen that shows the user's device identity, subscription tier badges,
 * promotional banners, the location-history switch and entries for place alerts, detection,
 * settings, connectivity and QR download. onViewCreated sets fixed labels and feature-based
 * visibility once. onResume and the event-bus subscriber re-run the update methods so the tier,
 * trial, history switch and device name follow current state. Taps that need runtime permissions
 * go through MeFragmentPermissions, with placeMode recording which flow started the request. The
 * subscriber is registered in onCreate and unregistered in onDestroy.
 */
package com.miladex.main.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.cybrook.trackview.R;

import analytics.Analytics;
import events.EventBus;
import events.ReloadEvent;
import events.ReportEvent;
import app.route.LocationHistoryManager;
import app.navigation.DialogFactory;
import app.navigation.Logger;
import app.navigation.Navigator;
import app.navigation.ViewUtils;
import permissions.dispatcher.PermissionRequest;
import app.billing.RecurlyManager;
import dialogs.AlertDialogBuilder;
import tipbuzz.TipBuzz;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.miladex.base.AppPrefs;
import com.miladex.base.AppSession;
import com.miladex.base.BaseFragment;
import com.miladex.base.DeviceFeatures;
import com.miladex.base.DeviceNames;
import com.miladex.base.ImproveUtils;
import com.miladex.base.RemoteConfigManager;
import com.miladex.base.TrackViewApp;
import com.miladex.base.VieApplication;
import com.miladex.billing.PurchaseManager;
import com.miladex.geofencing.PlaceDialogs;
import com.miladex.login.NicknameUtils;
import com.miladex.main.devices.Device;
import com.miladex.map.MapUtils;
import com.miladex.permission.PermissionManager;
import com.miladex.remote.DeviceStatus;
import com.miladex.ui.AssistStepView;
import com.miladex.view.MeListItem;

public class MeFragment extends BaseFragment {

    @BindView(R.id.advanced) MeListItem _advancedView;
    @BindView(R.id.ads_area) View _adsArea;
    @BindView(R.id.ads_title) TextView _adsTitle;
    @BindView(R.id.ads_detail) TextView _adsDetail;
    @BindView(R.id.ads_icon) ImageView _adsIcon;
    @BindView(R.id.location_history) MeListItem _historyView;
    @BindView(R.id.geofencing) MeListItem _geofencingView;
    @BindView(R.id.subscription) MeListItem _subscriptionView;
    @BindView(R.id.upgrade_tv) TextView _upgradeTv;
    @BindView(R.id.free_try_title) TextView _tryTitleTv;
    @BindView(R.id.free_try_detail) TextView _tryDetailTv;
    @BindView(R.id.qrcode) MeListItem _qrcode;
    @BindView(R.id.trackview_area) View _trackviewArea;
    @BindView(R.id.try_area) View _tryArea;
    @BindView(R.id.scroll) ScrollView _scroll;
    @BindView(R.id.username_tv) TextView _usernameTv;
    @BindView(R.id.device_name_tv) TextView _deviceNameTv;
    @BindView(R.id.device_type_tv) TextView _deviceTypeTv;
    @BindView(R.id.tip_buzz_area) View _tipBuzzArea;
    @BindView(R.id.improve_area) View _improveArea;
    @BindView(R.id.control_group) ViewGroup _controlGroup;
    @BindView(R.id.detection) MeListItem _detectionView;

    /**
     * These singletons are looked up once, when the fragment is constructed; device is the self
     * device at that moment, and the username handler later writes into this same object.
     */
    private LocationHistoryManager historyManager = LocationHistoryManager.getInstance();
    private PurchaseManager billing = PurchaseManager.getInstance();
    private Device device = AppSession.getInstance().getSelfDevice();

    /**
     * A TV build hides the banner outright. Otherwise it shows only when remote config promotes at
     * least one product, the user has not closed it, and the device is not an extra-large TV. For
     * example, promoteBoth false, promoteTeamLink true and not closed shows the banner with
     * TeamLink content.
     */
    void updateAdsArea() {
        if (DeviceFeatures.isTvBuild()) {
            ViewUtils.setVisible(_adsArea, false);
            return;
        }
        boolean promoteBoth = RemoteConfigManager.getInstance().getBoolean("promoteBoth");
        boolean promoteTeamLink = RemoteConfigManager.getInstance().getBoolean("promoteTeamLink");
        boolean adsClosed = AppPrefs.getMainPrefs().getBoolean("PREF_ADS_CLOSED", false);
        boolean show = (promoteBoth || promoteTeamLink) && !adsClosed && !DeviceFeatures.isTvXLarge();
        ViewUtils.setVisible(_adsArea, show);
        if (show) {
            updateAdsContent(promoteBoth);
        }
    }

    /**
     * Records which product the banner currently advertises; adsClicked reads it to choose the
     * link, so it must match what updateAdsContent last drew.
     */
    boolean adsLifecircle = false;

    void updateAdsContent(boolean promoteBoth) {
        SharedPreferences pref = AppPrefs.getMainPrefs();
        // When both products are promoted, each call flips the product using the stored previous
        // value, which defaults to true. With no stored value: last true gives false (TeamLink)
        // and saves false; the next resume reads false, gives true (Lifecircle) and saves true.
        // When promoteBoth is false the result is always TeamLink and false is stored, so the next
        // promoteBoth display starts with Lifecircle.
        boolean lastLifecircle = pref.getBoolean("PREF_ADS_LAST_LIFECIRCLE", true);
        adsLifecircle = promoteBoth && !lastLifecircle;
        AppPrefs.saveBoolToMain("PREF_ADS_LAST_LIFECIRCLE", adsLifecircle);

        if (adsLifecircle) {
            _adsIcon.setImageResource(R.drawable.ic_lifecircle);
            _adsTitle.setText(R.string.ads_title);
            _adsDetail.setText(R.string.ads_detail);
        } else {
            _adsIcon.setImageResource(R.drawable.ic_teamlink);
            _adsTitle.setText(R.string.ads_title_teamlink);
            _adsDetail.setText(R.string.ads_detail_teamlink);
        }
    }

    /**
     * A TV layout hides the area. Below API 26, a non-TV device defers to needsImprove, while a TV
     * device needs support, not already improved, and able to improve. On API 26 and up the area
     * shows whenever the voice assistant is not enabled.
     */
    void updateImproveArea() {
        if (DeviceFeatures.isTvLayout()) {
            ViewUtils.setVisible(_improveArea, false);
        } else if (DeviceFeatures.isApiBelow26) {
            if (!DeviceFeatures.isTvDevice()) {
                ViewUtils.setVisible(_improveArea, ImproveUtils.needsImprove());
            } else {
                boolean show = ImproveUtils.isImproveSupported()
                        && !ImproveUtils.isImproved(getContext())
                        && ImproveUtils.canImprove(getContext());
                ViewUtils.setVisible(_improveArea, show);
            }
        } else {
            ViewUtils.setVisible(_improveArea, !AssistStepView.isVoiceAssistantEnabled());
        }
        // The tip area is hidden whatever branch ran above.
        ViewUtils.setVisible(_tipBuzzArea, false);
    }

    void updateDeviceInfo() {
        // The model is passed through stripLastChar before display. The username comes from
        // device.name, which the username-changed handler updates.
        _deviceNameTv.setText(NicknameUtils.stripLastChar(device.model));
        _deviceTypeTv.setText(AppSession.getDeviceType());
        _usernameTv.setText(device.name);
    }

    /**
     * When promos are not shown, the item is hidden entirely. Tiers below 3 show a titanium badge
     * in place of the switch; tier 3 and above get the working switch. Neither case shows an
     * arrow.
     */
    void updateHistoryView() {
        if (!DeviceFeatures.shouldShowPromo()) {
            ViewUtils.setVisible(_historyView, false);
            return;
        }

        ViewUtils.setVisible(_historyView, true);
        if (billing.getTier() < 3) {
            _historyView.hideSwitch();
            _historyView.showSubIcon();
            _historyView.setSubIcon(R.drawable.titanium_big);
            _historyView.hideArrow();
        } else {
            _historyView.showSwitch();
            _historyView.hideSubIcon();
            _historyView.hideArrow();
        }
    }

    void updateHistorySwitch() {
        // Sets both the checked state and the matching subtitle from the manager's current enabled
        // flag.
        _historyView.setSwitchChecked(LocationHistoryManager.getInstance().isEnabled());
        _historyView.setSubText(LocationHistoryManager.getInstance().isEnabled() ? R.string
                .location_history_subtitle_on : R.string.location_history_subtitle);
    }

    /**
     * Tiers below 3 get the titanium badge and no arrow; tier 3 and above get a navigation arrow
     * instead.
     */
    void updateGeofencing() {
        if (billing.getTier() < 3) {
            _geofencingView.showSubIcon();
            _geofencingView.setSubIcon(R.drawable.titanium_big);
            _geofencingView.hideArrow();
        } else {
            _geofencingView.showArrow();
            _geofencingView.hideSubIcon();
        }
    }

    /**
     * Tiers 3, 2 and 1 map to platinum, gold and silver badges with the "manage" label. Any other
     * value, including 0 or anything above 3, clears the badge with resource 0 and shows
     * "upgrade".
     */
    void updateSubscription() {
        switch (billing.getTier()) {
            case 3:
                _subscriptionView.setSubIcon(R.drawable.platinum_big);
                _upgradeTv.setText(R.string.me_manage);
                break;
            case 2:
                _subscriptionView.setSubIcon(R.drawable.gold_big);
                _upgradeTv.setText(R.string.me_manage);
                break;
            case 1:
                _subscriptionView.setSubIcon(R.drawable.silver_big);
                _upgradeTv.setText(R.string.me_manage);
                break;
            default:
                _subscriptionView.setSubIcon(0);
                _upgradeTv.setText(R.string.me_upgrade);
        }
    }

    void updateTryArea() {
        boolean show = billing.isTrialAvailable();
        ViewUtils.setVisible(_tryArea, show);
    }

    /**
     * Updates only the checked state; updateHistorySwitch also sets the subtitle.
     */
    void syncHistorySwitch() {
        _historyView.setSwitchChecked(historyManager.isEnabled());
    }

    /**
     * Shared by onResume and the subscription events, so everything that depends on tier or trial
     * is refreshed together.
     */
    void refreshMeItems() {
        updateSubscription();
        updateTryArea();
        updateHistoryView();
        updateGeofencing();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // layoutId must be set here, before the view is created from it.
        layoutId = R.layout.fragment_me;
        // The listener stays registered for the fragment's whole lifetime and is removed only in
        // onDestroy.
        EventBus.register(eventListener);
    }

    @Override
    public void onDestroy() {
        EventBus.unregister(eventListener);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        _subscriptionView.setIcon(R.drawable.ic_subscription);
        _subscriptionView.setText(R.string.subscription);
        _subscriptionView.showSubIcon();

        _detectionView.setIcon(R.drawable.ic_detection);
        _detectionView.setText(R.string.motion_sound_detection);

        // Detection is offered only off TV layouts, not on premium TVs, and only when a camera
        // exists.
        boolean toggleDetection = !DeviceFeatures.isTvLayout()
                && !DeviceFeatures.isPremiumTv() && DeviceFeatures.hasCamera();
        ViewUtils.setVisible(_detectionView, toggleDetection);

        if (DeviceFeatures.isUpgradeAvailable()) {
            _geofencingView.setIcon(R.drawable.ic_geofencing);
            _geofencingView.setText(R.string.place_alert);
            // The place-alert subtitle embeds the device model, trimmed the same way as in
            // updateDeviceInfo.
            _geofencingView.setSubText(TrackViewApp.getFormattedString(R.string.geo_fencing_des,
                    NicknameUtils.stripLastChar(device.model)));
            ViewUtils.setVisible(_geofencingView, true);
        } else {
            ViewUtils.setVisible(_geofencingView, false);
        }

        _advancedView.setIcon(R.drawable.ic_advanced_settings);
        _advancedView.setText(R.string.me_settings);

        _qrcode.setIcon(R.drawable.ic_scan_qrcode_blue);
        _qrcode.setText(R.string.scan_to_download);
        // The QR item appears only on the global TV variant.
        ViewUtils.setVisible(_qrcode, DeviceFeatures.isGlobalTvVariant());

        _historyView.setIcon(R.drawable.ic_location_history);
        _historyView.setText(R.string.location_history_title);
        _historyView.setSubText(LocationHistoryManager.getInstance().isEnabled() ? R.string
                .location_history_subtitle_on : R.string.location_history_subtitle);
        // Switch changes are routed to historySwitchListener, which enforces permissions and
        // location services before starting history.
        _historyView.setSwitchClicked(historySwitchListener);
        // Custom ROM builds use separate trial title and detail strings.
        _tryTitleTv.setText(DeviceFeatures.isCustomRom() ? R.string.try_now_free_trial_cn : R
                .string.try_now_free_trial);
        _tryDetailTv.setText(DeviceFeatures.isCustomRom() ? R.string.free_trial_detail_cn : R
                .string.free_trial_detail);

        ViewUtils.setVisible(_trackviewArea, DeviceFeatures.isFreeVariant());
        ViewUtils.setVisible(_controlGroup, !DeviceFeatures.isTvBuild());
    }

    /**
     * Set true by a place-alert tap and false by a route tap; requestPlacePermission reads it to
     * pick which permission to ask for.
     */
    boolean placeMode = false;

    @OnClick(R.id.geofencing)
    void placeClick() {
        placeMode = true;
        // Below API 29 fine location is enough; newer APIs request background location.
        if (DeviceFeatures.isApiBelow29) {
            MeFragmentPermissions.requestFineLocation(this);
        } else {
            MeFragmentPermissions.requestBackgroundLocation(this);
        }
    }

    @OnClick(R.id.detection)
    void detectionClick() {
        // Below API 30 media permissions are requested; newer APIs request camera and audio.
        if (DeviceFeatures.isApiBelow30) {
            MeFragmentPermissions.requestMediaPermissions(this);
        } else {
            MeFragmentPermissions.requestCameraAudio(this);
        }
    }

    void launchDetectionActivity() {
        startActivity(new Intent(getContext(), DetectionActivity.class));
    }

    void openDetection() {
        launchDetectionActivity();
    }

    @OnClick(R.id.advanced)
    void advancedClick() {
        startActivity(new Intent(getContext(), AdvancedSettingsActivity.class));
    }

    /**
     * Location services are refreshed first. Tiers below 3 are sent to the subscription screen.
     * Higher tiers log the tap and toggle the switch programmatically, which runs
     * historySwitchListener exactly as a direct toggle would.
     */
    void historyClick() {
        ((VieApplication) getHostActivity().getApplication()).refreshLocationServices();

        if (billing.getTier() < 3) {
            Navigator.openSubscription(getHostActivity(), 1);
        } else {
            Analytics.logEvent("LOCATION_HISTORY_LOCAL_BT");
            _historyView.performSwitchClick();
        }
    }

    @OnClick(R.id.ads_close)
    void adsCloseClicked() {
        ViewUtils.setVisible(_adsArea, false);
        Analytics.logEvent("BT_ADS_CLOSED");
        // Persisting the flag keeps updateAdsArea hiding the banner on every later resume.
        AppPrefs.saveBoolToMain("PREF_ADS_CLOSED", true);
    }

    @OnClick(R.id.ads_area)
    void adsClicked() {
        Analytics.logEvent("BT_ADS_CLICKED");
        if (adsLifecircle) {
            Navigator.openPrimaryLink(getContext());
        } else {
            Navigator.openAltLink(getContext());
        }
    }

    void requestHistoryPermission() {
        MeFragmentPermissions.requestLocationPermission(this);
    }

    void requestPlacePermission() {
        // A place-alert flow asks for fine location. Otherwise, below API 30 it asks for location
        // permission, and on newer APIs for activity recognition.
        if (placeMode) {
            MeFragmentPermissions.requestFineLocation(this);
        } else {
            if (DeviceFeatures.isApiBelow30) {
                MeFragmentPermissions.requestLocationPermission(this);
            } else {
                MeFragmentPermissions.requestActivityRecognition(this);
            }
        }
    }

    void openPlaceAlert() {
        ((VieApplication) getHostActivity().getApplication()).refreshLocationServices();

        Navigator.openPlaceAlert(getHostActivity(), device, true);
    }

    /**
     * Without location permission, the toggle starts the route permission request and returns,
     * neither starting nor stopping history. With permission, turning on requires location
     * services to be available.
     */
    CompoundButton.OnCheckedChangeListener historySwitchListener = new CompoundButton
            .OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!PermissionManager.hasLocationPermissions()) {
                routeClick();
                return;
            }
            Analytics.logToggle("ENABLE_LOC", isChecked, true);
            if (isChecked) {
                // A location mode of 0 is treated as location services being off.
                boolean locationServiceAvailable = MapUtils.getLocationMode(getContext()) != 0;
                if (locationServiceAvailable) {
                    // Only the first-ever enable marks history as started and posts a ReloadEvent;
                    // later enables skip both.
                    if (!AppPrefs.isLocationHistoryStarted()) {
                        AppPrefs.setLocationHistoryStarted();
                        EventBus.post(new ReloadEvent());
                    }
                    _historyView.setSubText(R.string.location_history_subtitle_on);
                    historyManager.startLocationHistory();
                } else {
                    // With location services off, the switch is set back to unchecked and a dialog
                    // is shown; history is not started.
                    _historyView.setSwitchChecked(false);
                    PlaceDialogs.showLocationServiceOff(getContext());
                }

            } else {
                _historyView.setSubText(R.string.location_history_subtitle);
                historyManager.stopLocationHistory();
            }
        }
    };

    @OnLongClick(R.id.avatar_iv)
    boolean avatarLongClick() {
        return false;
    }

    @OnClick(R.id.device_name_iv)
    void editDeviceName() {
        DeviceNames.showEditDialog(getContext());
    }

    @OnClick(R.id.free_try_area)
    void freeTry() {
        Navigator.openSubscription(getContext(), 1);
    }

    @OnClick(R.id.tip_buzz_area)
    void tipBuzzClick() {
        TipBuzz.show(getContext());
    }

    @OnClick(R.id.subscription)
    void subscriptionClick() {
        Navigator.openSubscription(getContext(), 1);
    }

    /**
     * Below API 26 the connectivity activity opens; on newer APIs the voice-assistant setup dialog
     * is shown instead.
     */
    @OnClick(R.id.connectivity)
    void connectivityClick() {
        if (DeviceFeatures.isApiBelow26) {
            startActivity(new Intent(getContext(), ConnectivityActivity.class));
        } else {
            showSetupDialog();
        }
    }

    @OnClick(R.id.qrcode)
    void qrcodeClick() {
        Navigator.openQrCode(getContext());
    }

    @OnClick(R.id.route)
    void routeClick() {
        // Clearing placeMode makes requestPlacePermission take the location or
        // activity-recognition path rather than fine location.
        placeMode = false;
        if (DeviceFeatures.isApiBelow29) {
            MeFragmentPermissions.requestLocationPermission(this);
        } else {
            MeFragmentPermissions.requestBackgroundLocation(this);
        }
    }

    @OnClick(R.id.trackview_area)
    void trackviewClicked() {
        Navigator.openThirdLink(getContext());
        Analytics.logEvent("AD_TRACKVIEW_ME");
    }

    @OnClick(R.id.trackview_close)
    void onTrackViewAdClosed() {
        ViewUtils.setVisible(_trackviewArea, false);
    }

    public static class EmptyHolder {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded so MeFragmentPermissions can match the request code and call the
        // matching handlers on this fragment.
        MeFragmentPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * Each rationale handler here proceeds straight to the system prompt without showing an
     * explanation.
     */
    void onDetectionRationale(PermissionRequest rationale) {
        rationale.proceed();
    }

    void onSelfDeviceChanged() {
    }

    /**
     * Runs every time the screen returns, so tier, trial, banner, improve area, device info and
     * switch state reflect changes made on other screens. updateHistorySwitch comes after
     * syncHistorySwitch so the subtitle is set as well.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateAdsArea();
        refreshMeItems();
        syncHistorySwitch();
        updateImproveArea();
        updateDeviceInfo();

        updateHistoryView();
        updateHistorySwitch();
    }

    /**
     * Each handler is named onEventMainThread, so updates that touch views are delivered on the
     * main thread. Subscription and manage-URL changes refresh tier items, setting changes resync
     * the history switch, and the remaining handlers cover device name, scroll and the improve
     * area.
     */
    EventBus.EventSubscriber eventListener = new EventBus.EventSubscriber() {
        public void onEventMainThread(PurchaseManager.SubscriptionChangedEvent event) {
            refreshMeItems();
        }

        public void onEventMainThread(RecurlyManager.ManageUrlChangedEvent event) {
            refreshMeItems();
        }

        public void onEventMainThread(DeviceStatus.SettingEvent event) {
            updateHistorySwitch();
        }

        public void onEventMainThread(DeviceNames.UserUpdateEvent event) {
            // Only updates for the current user's jid are passed on.
            if (event.jid.equals(VieApplication.getCurrentJid()))
                onSelfDeviceChanged();
        }

        public void onEventMainThread(AppPrefs.UsernameChangedEvent event) {
            // Writes the new name into the shared self-device object before redrawing the labels.
            device.name = AppPrefs.getLastUsername();
            updateDeviceInfo();
        }

        public void onEventMainThread(ReportEvent event) {
            // A report event scrolls the page to its bottom.
            _scroll.fullScroll(ScrollView.FOCUS_DOWN);
        }

        public void onEventMainThread(TipBuzz.TipBuzzEvent event) {
            updateImproveArea();
        }
    };

    /**
     * The step view's checks are cleared before it is shown. "Set up now" opens voice settings and
     * then dismisses the dialog, while the OK button has no listener and only closes it.
     */
    void showSetupDialog() {
        AlertDialogBuilder dialog = DialogFactory.create(getHostActivity());

        AssistStepView stepView = new AssistStepView(getHostActivity());
        stepView.clearCheck();

        dialog.setCustomView(stepView, 0);
        dialog.setPositiveButton(R.string.setup_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AssistStepView.startVoiceSettings(getHostActivity());
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.ok, null);
        dialog.showIn(getHostActivity());
    }

    /**
     * Each denial and never-ask-again handler logs under the PERMISSION tag and sends the user to
     * the app settings screen.
     */
    void onActivityRecognitionDenied() {
        Logger.log("PERMISSION", "onActivityRecognitionDenied");
        Navigator.openAppSettings(getHostActivity());
    }

    void onActivityRecognitionNeverAskAgain() {
        Logger.log("PERMISSION", "onActivityRecognitionNeverAskAgain");
        Navigator.openAppSettings(getHostActivity());
    }

    void onBgLocationDenied() {
        Logger.log("PERMISSION", "onBgLocationDenied");
        Navigator.openAppSettings(getHostActivity());
    }

    void onRouteDenied() {
        Logger.log("PERMISSION", "onRouteDenied");
        Navigator.openAppSettings(getHostActivity());
    }

    void onDetectionDenied() {
        Logger.log("PERMISSION", "onDetectionDenied");
        Navigator.openAppSettings(getHostActivity());
    }

    void onDetectionNeverAskAgain() {
        Logger.log("PERMISSION", "onDetectionNeverAskAgain");
        Navigator.openAppSettings(getHostActivity());
    }

    void onRouteNeverAskAgain() {
        Logger.log("PERMISSION", "onRouteNeverAskAgain");
        Navigator.openAppSettings(getHostActivity());
    }

    void onActivityRationale(PermissionRequest rationale) {
        rationale.proceed();
    }

    void onBgLocationRationale(PermissionRequest rationale) {
        rationale.proceed();
    }

    void onRouteRationale(PermissionRequest rationale) {
        rationale.proceed();
    }
}
