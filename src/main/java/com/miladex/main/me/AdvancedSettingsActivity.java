/*
 * Shows a screen of switch rows for app preferences, sets each row from AppPrefs and writes
 * changes back through one shared listener that dispatches on the switch's tag. onCreate reads the
 * HD-flash extra, configures the rows and registers an event subscriber, which onDestroy
 * unregisters. onResume re-reads the buy buttons and switch states. Turning on auto server mode
 * shows a progress dialog, arms an 8000 ms timeout on the shared Handler and starts a login.
 * Whichever comes first, a ServerChangeEvent or the timeout, ends the switch through
 * onSwitchServerResult, which flips the mode back on failure. Enabling the PIN row opens a
 * two-field dialog that saves only matching entries.
 */
package com.miladex.main.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.BindView;

import com.miladex.base.VFragmentActivity;
import com.miladex.base.VieApplication;
import com.miladex.base.AppPrefs;
import com.miladex.base.TrackViewApp;
import com.miladex.base.AppConfig;
import com.miladex.base.DeviceFeatures;
import com.miladex.base.DeviceNames;
import com.miladex.billing.PurchaseManager;
import com.miladex.main.settings.CheckedTextRow;
import com.miladex.map.LocationTracker;
import com.miladex.remote.DeviceStatus;
import com.miladex.storage.event.CloudLoginEvent;
import com.miladex.storage.event.CloudTokenRefreshEvent;
import com.miladex.storage.CloudSync;
import com.miladex.ui.CustomPwdView;

import analytics.Analytics;
import app.billing.RecurlyManager;
import app.cloud.CloudActivityGate;
import dialogs.AlertDialogBuilder;
import events.ServerChangeEvent;
import events.EventBus;
import playback.PlaybackHelper;

import app.navigation.DialogFactory;
import app.navigation.Logger;
import app.navigation.ViewUtils;

public class AdvancedSettingsActivity extends VFragmentActivity {

    /**
     * The binding class fills these fields. switchListener expects each row's switch to carry the
     * row's id as an Integer tag.
     */
    @BindView(R.id.auto_server_cb) CheckedTextRow _autoServerCb;
    @BindView(R.id.alert_cb) CheckedTextRow _alertCb;
    @BindView(R.id.mute_alert_cb) CheckedTextRow _muteAlertCb;
    @BindView(R.id.invitecall_cb) CheckedTextRow _inviteCallCb;
    @BindView(R.id.screen_off_cb) CheckedTextRow _screenOffCb;
    @BindView(R.id.audio_only_cb) CheckedTextRow _audioOnlyCb;
    @BindView(R.id.video_only_cb) CheckedTextRow _videoOnlyCb;
    @BindView(R.id.private_mode_cb) CheckedTextRow _privateModeCb;
    @BindView(R.id.save_internal) CheckedTextRow _saveInternalCb;
    @BindView(R.id.auto_upload) CheckedTextRow _autoUploadCb;
    @BindView(R.id.upload_use_mobile_data) CheckedTextRow _uploadUseMobileData;
    @BindView(R.id.pwd_protect_cb) CheckedTextRow _pwdProtection;
    @BindView(R.id.device_nick) CheckedTextRow _deviceNick;
    @BindView(R.id.device_info) CheckedTextRow _deviceInfo;
    @BindView(R.id.trial_text) TextView _trialText;
    @BindView(R.id.mock_location) CheckedTextRow _mockLocation;
    @BindView(R.id.hd_video_cb) CheckedTextRow _hdVideoCb;
    @BindView(R.id.monitor_device_cb) CheckedTextRow _monitorDeviceCb;

    private PurchaseManager billing = PurchaseManager.getInstance();

    /**
     * Read from the "key_hd_flash" extra in onCreate before setupViews checks it to decide whether
     * to blink the HD row.
     */
    private boolean hdFlashExtra = false;

    /**
     * Non-null only while a server switch is pending. The ServerChangeEvent handler treats it as
     * the pending flag, and onSwitchServerResult clears it.
     */
    private AlertDialogBuilder switchDialog = null;
    /**
     * A no-argument Handler uses the looper of the thread that builds the activity. The HD blink
     * and the switch timeout both post to it.
     */
    private Handler handler = new Handler();

    /**
     * Held as a single instance so that removeCallbacks in onSwitchServerResult cancels exactly
     * the timeout that setAutoServer posted.
     */
    private Runnable switchTimeout = this::onSwitchTimeout;

    /**
     * Called when the PIN row is switched off; setPasswordProtection refreshes the subtitle right
     * after.
     */
    private void clearPin() {
        AppPrefs.setPasswordProtection("");
    }

    /**
     * The mobile-data row appears only when auto upload is on and the device is not restricted,
     * while the auto-upload divider follows auto upload alone. For example, with auto upload on
     * and a restricted device, the divider shows but the row stays hidden.
     */
    private void refreshUploadViews() {
        ViewUtils.setVisible(_uploadUseMobileData, AppPrefs.canAutoUpload() && !DeviceFeatures.isRestricted());
        _autoUploadCb.setDividerVis(AppPrefs.canAutoUpload());
    }

    /**
     * If no ServerChangeEvent arrives within 8000 ms, the switch counts as failed and the mode is
     * flipped back.
     */
    private void onSwitchTimeout() {
        onSwitchServerResult(false);
    }

    /**
     * OK starts disabled and is enabled only once both fields report complete input. Either field
     * becoming incomplete disables it again. Cancel and the back key both uncheck the row, so the
     * switch shows that no PIN was saved.
     */
    private void showPasswordDialog() {
        final AlertDialogBuilder dialog = new AlertDialogBuilder(this, R.style.dialog_vbrook);

        View view = View.inflate(this, R.layout.view_password_protection, null);
        final CustomPwdView passwordView = view.findViewById(R.id.password);
        final CustomPwdView confirmView = view.findViewById(R.id.password_confirm);
        passwordView.setPasswordListener(new CustomPwdView.PasswordInputListener() {
            @Override
            public void onInputComplete() {
                // OK is enabled only if the confirmation field is already complete. Focus then
                // moves to the confirmation field either way.
                passwordView.setInputComplete(true);
                if (confirmView.getInputComplete()) {
                    dialog.enablePositiveButton();
                }
                confirmView.requestFocus();
            }

            @Override
            public void onInputIncomplete() {
                passwordView.setInputComplete(false);
                dialog.disablePositiveButton();
            }
        });
        confirmView.setPasswordListener(new CustomPwdView.PasswordInputListener() {
            @Override
            public void onInputComplete() {
                confirmView.setInputComplete(true);
                if (passwordView.getInputComplete()) {
                    dialog.enablePositiveButton();
                    // finishInput runs only when both fields are complete, not on every completion
                    // of the confirmation field.
                    confirmView.finishInput();
                }
            }

            @Override
            public void onInputIncomplete() {
                confirmView.setInputComplete(false);
                dialog.disablePositiveButton();
            }
        });
        final TextView errHint = view.findViewById(R.id.err_hint);
        dialog.setCustomView(view, 0);
        dialog.setTitle(R.string.setup_pin_code);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                DeviceFeatures.hideKeyboard(AdvancedSettingsActivity.this);
                _pwdProtection.setChecked(false);
            }
        });
        final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // On a mismatch the dialog stays open with the hint, and the stored PIN is left as
                // it was.
                if (!passwordView.getText().equals(confirmView.getText())) {
                    errHint.setText(R.string.pin_code_not_match);
                } else {
                    AppPrefs.setPasswordProtection(passwordView.getText());
                    refreshPasswordSubtitle();
                    DeviceFeatures.hideKeyboard(AdvancedSettingsActivity.this);
                    dialogInterface.dismiss();

                    // Saving a PIN also turns on muted notifications. refreshSwitches then resets
                    // every row, the mute row included, from AppPrefs.
                    setMuteNotif(true);
                    refreshSwitches();
                }
            }
        };
        dialog.setPositiveButton(R.string.ok, okListener);
        // Called after setPositiveButton so that the new button starts disabled until both fields
        // are complete.
        dialog.disablePositiveButton();
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                _pwdProtection.setChecked(false);
                DeviceFeatures.hideKeyboard(AdvancedSettingsActivity.this);
                dialogInterface.dismiss();
            }
        });
        DeviceFeatures.applyDialogStyle(dialog);
        dialog.show();
        // OK closes the dialog itself on success; a mismatch keeps it open with the hint.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> okListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Called on resume, after a PIN is saved and on DeviceStatus.SettingEvent. The mock-location
     * and monitor rows are not set here.
     */
    private void refreshSwitches() {
        _autoServerCb.setChecked(AppPrefs.isAutoServerMode());
        _privateModeCb.setChecked(AppPrefs.isPrivateMode());
        _pwdProtection.setChecked(AppPrefs.hasPasswordProtection());
        _alertCb.setChecked(AppPrefs.isAlarmMode());
        _screenOffCb.setChecked(AppPrefs.isScreenOff());
        _audioOnlyCb.setChecked(AppPrefs.isAudioOnly());
        _videoOnlyCb.setChecked(AppPrefs.isVideoOnly());
        _muteAlertCb.setChecked(AppPrefs.isMuteNotif());
        _saveInternalCb.setChecked(AppPrefs.isSaveInternal());
        _autoUploadCb.setChecked(AppPrefs.canAutoUpload());
        _uploadUseMobileData.setChecked(AppPrefs.isUploadUseMobileData());

        _hdVideoCb.setChecked(AppPrefs.isHdVideo());

        refreshUploadViews();
    }

    /**
     * Draws attention to the HD row. The first call waits 1000 ms and applies the flash colour;
     * it then schedules one run with flash true, which restores white 300 ms later and stops.
     */
    void blinkHdVideo(final boolean flash) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With flash false it paints tip_flash_color; with flash true it restores
                // text_white and schedules nothing further.
                _hdVideoCb.setRowBackgroundColor(TrackViewApp.getColorRes(flash ? R.color.text_white : R.color.tip_flash_color));
                if (!flash) blinkHdVideo(true);
            }
        }, flash ? 300 : 1000);
    }

    /**
     * Runs only in debug mode, where it wires the mock-location and monitor rows to the shared
     * listener and shows them. Otherwise nothing is wired or shown here.
     */
    void setupDebugRows() {
        if (!AppConfig.isDebugMode) { return; }

        _mockLocation.setTitle(R.string.setting_mock_location);
        _mockLocation.setSubtitle(R.string.setting_mock_location_text);
        _mockLocation.setSwitchChangedListener(switchListener);
        ViewUtils.setVisible(_mockLocation, AppConfig.isDebugMode);

        _monitorDeviceCb.setTitle(R.string.setting_monitor);
        _monitorDeviceCb.setSwitchChangedListener(switchListener);
        ViewUtils.setVisible(_monitorDeviceCb, AppConfig.isDebugMode);
    }

    /**
     * In debug mode, onResume uses this to set the monitor row from AppPrefs.
     */
    void refreshMonitorDevice() {
        if (!AppConfig.isDebugMode) { return; }

        _monitorDeviceCb.setChecked(AppPrefs.isMonitorDevice());
    }

    // region Listeners

    CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // A tag that no case lists is ignored. A missing tag would throw when the null is
            // unboxed to int.
            switch ((Integer) compoundButton.getTag()) {
                case R.id.auto_server_cb:
                    setAutoServer(b);
                    break;
                case R.id.private_mode_cb:
                    setPrivateMode(b);
                    break;
                case R.id.pwd_protect_cb:
                    setPasswordProtection(b);
                    break;
                case R.id.screen_off_cb:
                    setScreenOff(b);
                    break;
                case R.id.alert_cb:
                    setAlarmMode(b);
                    break;
                case R.id.mute_alert_cb:
                    setMuteNotif(b);
                    break;
                case R.id.audio_only_cb:
                    setAudioOnly(b);
                    break;
                case R.id.video_only_cb:
                    setVideoOnly(b);
                    break;
                case R.id.save_internal:
                    setSaveInternal(b);
                    break;
                case R.id.auto_upload:
                    setAutoUpload(b);
                    break;
                case R.id.upload_use_mobile_data:
                    setUploadUseMobileData(b);
                    break;
                case R.id.mock_location:
                    // This row turns background location updates on or off directly, without
                    // storing a preference.
                    LocationTracker.getInstance().setBackgroundUpdates(b);
                    break;
                case R.id.hd_video_cb:
                    setHdVideo(b);
                    break;
                case R.id.monitor_device_cb:
                    setMonitorDevice(b);
                    break;
            }
        }
    };

    /**
     * Each setter that logs to analytics records the toggle before it writes AppPrefs.
     */
    void setAlarmMode(boolean enabled) {
        Analytics.logToggle("BUTTON_ALARM_MODE", enabled);
        AppPrefs.setAlarmMode(enabled);
    }

    void setAudioOnly(boolean enabled) {
        Analytics.logToggle("BUTTON_AUDIO_ONLY", enabled);
        AppPrefs.setAudioOnly(enabled);
    }

    /**
     * The new mode is stored before login("SwitchServer") runs. A failure result later inverts it
     * again.
     */
    void setAutoServer(boolean enabled) {
        Analytics.logToggle("BUTTON_AUTO_SERVER_MODE", enabled);
        AppPrefs.setAutoServerMode(enabled);

        AlertDialogBuilder builder = DialogFactory.create(this);

        builder.setTitle(R.string.switching_server);

        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);
        builder.setCustomView(progressBar);
        builder.showIn(this);
        // Keeping the builder marks the switch as pending, which is what lets a ServerChangeEvent
        // end it.
        switchDialog = builder;
        // The switch fails through onSwitchTimeout if no result has arrived within 8000 ms.
        handler.postDelayed(switchTimeout, 8000);

        ((VieApplication)TrackViewApp.getInstance()).login("SwitchServer");
    }

    /**
     * Ends a pending switch, reached from either the event or the timeout. Removing switchTimeout
     * first keeps the timeout from reporting a second result. For example, a successful event at 3
     * s cancels the timeout, shows the success toast and dismisses the dialog.
     */
    void onSwitchServerResult(boolean ok) {
        handler.removeCallbacks(switchTimeout);
        TrackViewApp.showErrorToast(ok ? R.string.switch_server_success : R.string.switch_server_failed);

        if (!ok) {  // switch back
            // Inverts the value stored now rather than restoring a saved copy. After switching to
            // true, a failure stores false and logs in again with "SwitchServer-revert".
            AppPrefs.setAutoServerMode(!AppPrefs.isAutoServerMode());
            _autoServerCb.setChecked(AppPrefs.isAutoServerMode());
            ((VieApplication)TrackViewApp.getInstance()).login("SwitchServer-revert");
        }

        // With switchDialog cleared, later ServerChangeEvents are ignored until the next switch
        // starts.
        if (switchDialog != null) {
            switchDialog.dismissSafely(this);
            switchDialog = null;
        }
    }

    /**
     * Stores the flag through applyAutoUpload, then starts or stops CloudSync. The mobile-data
     * row's visibility follows the new flag.
     */
    void setAutoUpload(boolean enabled) {
        AppPrefs.applyAutoUpload(enabled);
        if (enabled) {
            CloudSync.start();
        } else {
            CloudSync.stop(TrackViewApp.getInstance());
        }
        refreshUploadViews();
    }

    /**
     * After storing the flag, asks the application to schedule a monitor check.
     */
    void setHdVideo(boolean enabled) {
        Analytics.logToggle("BT_HD_VIDEO", enabled);
        AppPrefs.setHdVideo(enabled);

        ((VieApplication)getApplication()).scheduleMonitorCheck();
    }

    void setMuteNotif(boolean enabled) {
        Analytics.logToggle("BUTTON_MUTE_NOTIF", enabled);
        AppPrefs.setMuteNotifications(enabled);
    }

    void setPrivateMode(boolean enabled) {
        Analytics.logToggle("BUTTON_PRIVATE", enabled);
        AppPrefs.setPrivateMode(enabled);
    }

    /**
     * Turning the row on stores nothing itself: the dialog either saves a PIN or unchecks the row.
     * Turning it off clears the PIN and updates the subtitle.
     */
    void setPasswordProtection(boolean enabled) {
        if (enabled) {
            showPasswordDialog();
        } else {
            clearPin();
            refreshPasswordSubtitle();
        }
    }

    /**
     * Playback storage is reloaded after the flag changes.
     */
    void setSaveInternal(boolean enabled) {
        AppPrefs.setSaveInternal(enabled);
        PlaybackHelper.reloadStorage();
    }

    void setScreenOff(boolean enabled) {
        Analytics.logToggle("BUTTON_SCREEN_OFF", enabled);
        AppPrefs.setScreenOff(enabled);
    }

    void setMonitorDevice(boolean enabled) {
        AppPrefs.setMonitorDevice(enabled);
    }

    void setUploadUseMobileData(boolean enabled) {
        AppPrefs.setUploadUseMobileData(enabled);
        // Refreshes CloudSync with false once the mobile-data preference is stored.
        CloudSync.refresh(false);
    }

    void setVideoOnly(boolean enabled) {
        Analytics.logToggle("BUTTON_VIDEO_ONLY", enabled);
        AppPrefs.setVideoOnly(enabled);
    }

    void refreshPasswordSubtitle() {
        // The subtitle shows the reset text when a PIN is stored and the access-control text
        // otherwise.
        _pwdProtection.setSubtitle(AppPrefs.hasPasswordProtection() ?
                R.string.reset_app_lock : R.string.access_control_sub);
    }

    /**
     * Each of the three rows shows its buy button when PurchaseManager does not allow that row's
     * feature key. This runs on resume, on subscription changes and on manage-URL changes.
     */
    void refreshBuyButtons() {
        _privateModeCb.setBuyButtonVis(!billing.isFeatureAllowed("c_prt"));
        _pwdProtection.setBuyButtonVis(!billing.isFeatureAllowed("c_pinp"));
        _hdVideoCb.setBuyButtonVis(!billing.isFeatureAllowed("c_hd"));
    }

    // endregion

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only logs; no request code is handled.
        Logger.debug("SettingsFragment.onActivityResult %d, %d", requestCode, resultCode);
    }

    // region Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Read before setupViews, which decides whether to blink the HD row based on this value.
        hdFlashExtra = intent.getBooleanExtra("key_hd_flash", false);

        setupViews();
        setupDebugRows();

        // Paired with the unregister in onDestroy, so the handlers run only while the activity
        // exists.
        EventBus.register(eventSubscriber);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_advanced_settings;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, matching the register in onCreate.
        EventBus.unregister(eventSubscriber);

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so purchases and settings changed while the screen was in the
        // background show up here.
        refreshBuyButtons();
        refreshSwitches();
        onAccountChanged();
        refreshMonitorDevice();
    }

    // endregion

    @Override
    protected void setupViews() {

        // Sets the title, subtitle and shared listener for each row. Several rows are hidden on
        // restricted devices.
        getSupportActionBar().setTitle(R.string.me_settings);

        _autoServerCb.setTitle(R.string.auto_server_mode);
        _autoServerCb.setSwitchChangedListener(switchListener);
        _autoServerCb.setSubtitle(R.string.auto_server_mode_detail);

        _privateModeCb.setTitle(R.string.private_mode);
        _privateModeCb.setSubtitle(R.string.private_mode_text);
        _privateModeCb.setSwitchChangedListener(switchListener);
        // The private-mode and PIN rows use the tier-2 plan icon.
        _privateModeCb.setPlanIcon(billing.getTierIcon(2));

        _pwdProtection.setTitle(R.string.access_control);
        refreshPasswordSubtitle();
        _pwdProtection.setSwitchChangedListener(switchListener);
        _pwdProtection.setPlanIcon(billing.getTierIcon(2));

        _screenOffCb.setTitle(R.string.screen_off_mode);
        _screenOffCb.setSwitchChangedListener(switchListener);
        _screenOffCb.setSubtitle(R.string.screen_off_mode_local);
        ViewUtils.setVisible(_screenOffCb, !DeviceFeatures.isRestricted());

        _alertCb.setTitle(R.string.enable_alarm_mode);
        _alertCb.setSubtitle(R.string.alarm_mode_text);
        _alertCb.setSwitchChangedListener(switchListener);
        ViewUtils.setVisible(_alertCb, !DeviceFeatures.isRestricted());

        _muteAlertCb.setTitle(R.string.mute_notif);
        _muteAlertCb.setSubtitle(R.string.mute_notif_text);
        _muteAlertCb.setSwitchChangedListener(switchListener);
        ViewUtils.setVisible(_muteAlertCb, !DeviceFeatures.isRestricted());

        _audioOnlyCb.setTitle(R.string.audio_only_mode);
        _audioOnlyCb.setSubtitle(R.string.audio_only_mode_text);
        _audioOnlyCb.setSwitchChangedListener(switchListener);
        ViewUtils.setVisible(_audioOnlyCb, !DeviceFeatures.isAudioOnlyHidden() && !DeviceFeatures.isRestricted());
        
        // This row gets literal titles and is always hidden, though it stays wired to the
        // listener.
        _videoOnlyCb.setTitle("视频模式");
        _videoOnlyCb.setSubtitle("勾选后默认不启动音频");
        _videoOnlyCb.setSwitchChangedListener(switchListener);
        ViewUtils.setVisible(_videoOnlyCb, false);

        _saveInternalCb.setTitle(R.string.save_internal_title);
        _saveInternalCb.setSubtitle(R.string.save_internal_text);
        _saveInternalCb.setSwitchChangedListener(switchListener);
        ViewUtils.setVisible(_saveInternalCb, !DeviceFeatures.isSaveInternalHidden() && !DeviceFeatures.isRestricted());

        _autoUploadCb.setTitle(R.string.auto_upload_title);
        _autoUploadCb.setSubtitle(R.string.auto_upload_text);
        _autoUploadCb.setSwitchChangedListener(switchListener);
        // The auto-upload row needs device support, cloud enabled and an unrestricted device.
        ViewUtils.setVisible(_autoUploadCb, DeviceFeatures.supportsCloudUpload() && AppPrefs.isCloudEnabled() && !DeviceFeatures.isRestricted());

        _uploadUseMobileData.setTitle(R.string.upload_use_mobile_data_title);
        _uploadUseMobileData.setSubtitle(R.string.upload_use_mobile_data_text);
        // This row's visibility is set by refreshUploadViews, not here.
        _uploadUseMobileData.setSwitchChangedListener(switchListener);
        
        ViewUtils.setVisible(_deviceNick, false);

        _hdVideoCb.setTitle(R.string.hd_video);
        _hdVideoCb.setSubtitle(R.string.hd_video_text);
        _hdVideoCb.setSwitchChangedListener(switchListener);
        // The HD row's tier comes from PurchaseManager rather than a fixed value.
        _hdVideoCb.setPlanIcon(billing.getTierIcon(PurchaseManager.getHdVideoTier()));
        ViewUtils.setVisible(_hdVideoCb, !DeviceFeatures.isRestricted());

        if (hdFlashExtra) {
            // Runs after the HD row is set up. The flash colour appears 1000 ms later and white
            // returns 300 ms after that.
            blinkHdVideo(false);
        }

        // rows toggle their switch when the whole row is clicked
        if (DeviceFeatures.isRowClickMode()) {
            _privateModeCb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _privateModeCb.onRowClicked(view);
                }
            });
            _pwdProtection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _pwdProtection.onRowClicked(view);
                }
            });
            _screenOffCb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _screenOffCb.onRowClicked(view);
                }
            });
            _alertCb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _alertCb.onRowClicked(view);
                }
            });
            _muteAlertCb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _muteAlertCb.onRowClicked(view);
                }
            });
            _audioOnlyCb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _audioOnlyCb.onRowClicked(view);
                }
            });
            _videoOnlyCb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _videoOnlyCb.onRowClicked(view);
                }
            });
            _saveInternalCb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _saveInternalCb.onRowClicked(view);
                }
            });
            _autoUploadCb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _autoUploadCb.onRowClicked(view);
                }
            });
            _uploadUseMobileData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _uploadUseMobileData.onRowClicked(view);
                }
            });
            _hdVideoCb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _hdVideoCb.onRowClicked(view);
                }
            });
        }
    }

    /**
     * Has an empty body. It is called from onResume and when a UserUpdateEvent matches the current
     * jid.
     */
    void onAccountChanged() {
    }
    
    /**
     * Each handler takes one event type. The subscriber is registered in onCreate and unregistered
     * in onDestroy.
     */
    EventBus.EventSubscriber eventSubscriber = new EventBus.EventSubscriber() {
        public void onEventMainThread(DeviceStatus.SettingEvent ev) {
            // Settings changed elsewhere are shown by resetting every row from AppPrefs.
            refreshSwitches();
        }

        public void onEventMainThread(PurchaseManager.SubscriptionChangedEvent ev) {
            refreshBuyButtons();
        }

        public void onEventMainThread(CloudLoginEvent ev) {
            // Only result 1 stores auto upload and checks the row. The null check skips the view
            // work once bindings are cleared.
            if (ev.getResult() == 1) {
                AppPrefs.applyAutoUpload(ev.getResult() == 1);
                if (_autoUploadCb != null) {
                    _autoUploadCb.setChecked(ev.getResult() == 1);
                    refreshUploadViews();
                }
            }
            // Runs for every result and passes whether the result was 1.
            CloudActivityGate.setBlocked(AdvancedSettingsActivity.this,
                    ev.getResult() == 1);
        }

        public void onEventMainThread(CloudTokenRefreshEvent ev) {
            // A successful token refresh resets the auto-upload row and its dependent views from
            // AppPrefs.
            if (ev.getResult() == 1 && _autoUploadCb != null) {
                _autoUploadCb.setChecked(AppPrefs.canAutoUpload());
                refreshUploadViews();
            }
        }

        public void onEventMainThread(RecurlyManager.ManageUrlChangedEvent ev) {
            refreshBuyButtons();
        }

        public void onEventMainThread(DeviceNames.UserUpdateEvent ev) {
            // Updates for any other jid are ignored.
            if (ev.jid.equals(VieApplication.getCurrentJid())) {
                onAccountChanged();
            }
        }

        public void onEventMainThread(ServerChangeEvent event) {
            // Only a pending switch (its dialog still up) takes the event as its answer; the
            // success flag decides whether the mode is reverted.
            if (switchDialog != null) onSwitchServerResult(event.success);
        }
    };
}
