/*
 * Runs the shared screen for a live call with one device: it picks the device, builds the
 * controls, starts the call engine, reacts to call events and tears the call down exactly once.
 * onCreate takes the device from saved state or the intent, then calls initViews and setupUi and
 * registers eventListener. The listener turns bus events into UI changes, peer commands and engine
 * calls. One main-thread Handler drives the timed work: the recording timer, bar auto-hide, hiding
 * the loading overlay and HD polling. cleanup cancels these tasks and ends the engine call; the
 * cleanedUp flag makes repeat calls from endCall, onDestroy and event handlers do nothing.
 */
package com.miladex.call;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.BindView;
import butterknife.OnClick;

import com.miladex.ads.AdsManager;
import com.miladex.ads.ComboBannerView;
import com.miladex.base.AppPrefs;
import com.miladex.base.AppSession;
import com.miladex.base.CallCommand;
import com.miladex.base.DeviceNames;
import com.miladex.base.DeviceFeatures;
import com.miladex.base.ScreenMetrics;
import com.miladex.base.TrackViewApp;
import com.miladex.base.VFragmentActivity;
import com.miladex.base.VieApplication;
import com.miladex.billing.PurchaseManager;
import com.miladex.call.view.BaseCallBottomBar;
import com.miladex.call.view.CallBottomBar;
import com.miladex.call.view.CallLeftBar;
import com.miladex.call.view.RotateEvent;
import com.miladex.call.view.PreviewRefreshEvent;
import com.miladex.call.view.ToggleEvent;
import com.miladex.login.NicknameUtils;
import com.miladex.main.devices.Device;
import com.miladex.main.me.AdvancedSettingsActivity;
import com.miladex.permission.PermissionManager;

import analytics.Analytics;
import devicesync.DeviceSyncManager;
import devicesync.FirestoreSync;
import dialogs.AlertDialogBuilder;
import events.CallAcceptedEvent;
import events.CallTimeoutEvent;
import events.CommandReceivedEvent;
import events.EventBus;
import events.LoginChangeEvent;
import events.NoPromptEvent;
import events.NoVideoDataEvent;
import events.PushTalkEvent;
import events.PushTalkRequestEvent;
import events.ReconnectEvent;
import events.CallRecordingEvent;

import java.util.Locale;

import org.webrtc.videoengine.ViERenderer;
import org.webrtc.videoengineapp.ViEAndroidJavaAPIPlayFile;

import app.navigation.Logger;
import app.navigation.DialogFactory;
import app.navigation.ErrorLogger;
import app.navigation.Navigator;
import util.StringUtils;
import app.navigation.ViewUtils;

/**
 * Subclasses fill the no-op hooks (video UI, cleanup, device-less start) and reuse the bar, timer
 * and teardown logic here.
 */
public abstract class BaseVideoActivity extends VFragmentActivity {
    VieApplication app;
    /**
     * Set from device.hasVideo() in setupUi; the code here only sends it as the analytics value
     * when the call is accepted.
     */
    boolean videoCall;
    /**
     * Read from the intent only when the device also comes from the intent, so a screen rebuilt
     * from saved state keeps false; passed on to app.startCall.
     */
    protected boolean autoStart;
    BaseCallBottomBar bottomBar;

    SurfaceView localPreview;
    SurfaceView remoteSurface;
    /**
     * Starts true, and only showBars and hideBars change it; dispatchKeyEvent reads it to decide
     * what DPAD center and Back do.
     */
    boolean barsVisible = true;
    /**
     * Resting y of the left and bottom bars, recorded once after the first layout; a hidden bar
     * sits at this value plus its own height.
     */
    float leftBarY;
    float bottomBarY;
    boolean layoutCaptured;
    ObjectAnimator showBarAnimator;
    ObjectAnimator hideBarAnimator;
    ObjectAnimator showLeftBarAnimator;
    ObjectAnimator hideLeftBarAnimator;
    /**
     * Holds the left bar's night-vision control visibility while the bars are hidden, so showBars
     * can restore it.
     */
    int nightVisionVisibility;

    @BindView(R.id.image_hd)
    ImageView _imageHD;

    @BindView(R.id.loading_container)
    View _loadingContainer;

    @BindView(R.id.loading_pb)
    View _loadingPb;

    @BindView(R.id.loading_tv)
    TextView _loadingTv;

    @BindView(R.id.bg_call_notify_tv)
    TextView _bgCallNotifyTv;

    @BindView(R.id.timer_tv)
    TextView _timerTv;

    @BindView(R.id.bottom_bar_wrapper)
    FrameLayout _bottomBarWrapper;

    @BindView(R.id.rec_iv)
    View _recIv;

    @BindView(R.id.tip_press_talk)
    View _micTip;

    @BindView(R.id.window)
    ViewGroup _windowVw;

    @BindView(R.id.left_bar)
    CallLeftBar _leftBar;

    @BindView(R.id.left_bar_wrapper)
    FrameLayout _leftBarWrapper;

    @BindView(R.id.stop_call_bt)
    ImageButton _stopCallBt;

    @BindView(R.id.local_container)
    FrameLayout _localCtn;

    @BindView(R.id.remote_container)
    FrameLayout _remoteCtn;

    @BindView(R.id.comboBanner)
    protected ComboBannerView _comboBanner;

    @BindView(R.id.timer_tv2)
    TextView _timerTv2;

    /**
     * Created in initViews, so handlers that use it may only run after that.
     */
    CallWaitManager callManager;

    /**
     * Restored from saved state first, otherwise read from the intent extra; a ReconnectEvent
     * replaces it with the new target.
     */
    Device device;
    private ObjectAnimator recAnimator;
    /**
     * Every Runnable in this class is posted here, so each one runs on the thread that built the
     * activity and can be cancelled with removeCallbacks.
     */
    Handler handler = new Handler();
    /**
     * Reset in initViews and set only by endCall; cleanup and the reconnect path pass it to
     * app.endCall.
     */
    boolean userHungUp = false;
    /**
     * Guards cleanup so it runs once; setupUi sets it back to false for a new call.
     */
    boolean cleanedUp;
    /**
     * Set to the uptime at which recording starts, not when the call starts; formatElapsed
     * measures from it.
     */
    long callStartTime = 0;
    long secondaryStartTime = 0;
    /**
     * When true, the audio, video and camera-switch actions drive the local engine directly
     * instead of sending text commands to the device.
     */
    boolean dualVideo = false;
    /**
     * For the callee, cleanup skips app.endCall, setupUi skips the empty state report, and camera
     * switches go to the caller's jid.
     */
    boolean isCallee = false;

    /**
     * Limits the CALL_ACCEPTED2 analytics event to one per setupUi, even when accept events
     * repeat.
     */
    boolean acceptLogged = false;
    /**
     * Lets the first low-resolution reading pass without a warning; the second one triggers it.
     */
    boolean firstHdCheck = true;

    // Updates the recording timer shown next to the rec indicator every second
    Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            // For example, 65 seconds after recording began this shows "1:05".
            _timerTv.setText(formatElapsed(callStartTime));
            // Keeps rescheduling itself; only handler.removeCallbacks(timerTick) stops it.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Same one-second loop as timerTick, but it writes the time elapsed since secondaryStartTime
     * into the second timer label.
     */
    Runnable secondaryTimerTick = new Runnable() {
        @Override
        public void run() {
            _timerTv2.setText(formatElapsed(secondaryStartTime));
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Called only when video sending is turned back on in dual-video mode, just before
     * app.sendSetCamera.
     */
    protected void enableVideoUi() {
    }
    /**
     * Called when video sending is turned off in dual-video mode, before app.stopCamera.
     */
    protected void onVideoDisabled() {
    }
    /**
     * In single-video mode the device itself starts or stops sending audio; these commands end
     * with a newline.
     */
    protected void sendAudio(boolean enabled) {
        CallCommand.send(device.jid, enabled ? "enableaudiosend\n" : "disableaudiosend\n");
    }

    /**
     * Called from cleanup before app.endCall and resetCallState, while the device and caller jid
     * can still be read.
     */
    void onCallCleanup(boolean notifyPeer) {
    }

    /** A screen that may run without a device extra (the callee of a two-way call) says so. */
    boolean startsWithoutDevice() {
        return false;
    }

    protected void initHdSwitch() {
    }

    /**
     * Registered at the end of onCreate and unregistered in onDestroy; each method handles one
     * event type.
     */
    EventBus.EventSubscriber eventListener = new EventBus.EventSubscriber() {
        public void onEventMainThread(AppSession.DevicePresenceEvent event) {
            // device can be null when a subclass lets the screen start without one.
            if (device == null)
                return;
            callManager.onDevicePresence(device);
        }

        public void onEventMainThread(CallActivity.ToggleLeftBarEvent event) {
            toggleLeftBar();
        }

        public void onEventMainThread(CallActivity.LeftBarRefreshEvent event) {
            _leftBar.refreshState();
        }

        public void onEventMainThread(LoginChangeEvent event) {
            // Only a logout matters here; callManager decides what happens to the running call.
            if (!event.loggedIn) {
                callManager.onLogoutDuringCall();
            }
        }

        public void onEventMainThread(CallRecordingEvent event) {
            // Returns early if the timer view has not been bound yet.
            if (_timerTv == null)
                return;

            // Built once and reused: it fades the rec dot from full to 0.4 alpha and back each
            // second until cancelled.
            if (recAnimator == null) {
                recAnimator = ObjectAnimator.ofFloat(_recIv, "alpha", 1, (float)0.4, 1);
                recAnimator.setDuration(1000);
                recAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            }
            // Cancelling the pending auto-hide keeps the bars up while recording starts; the timer
            // shows 0:00, and the first tick one second later shows 0:01.
            if (event.recording) {
                cancelHideBars();
                ViewUtils.setVisible(_recIv, true);
                ViewUtils.setVisible(_timerTv, true);
                callStartTime = SystemClock.uptimeMillis();
                _timerTv.setText("0:00");
                handler.postDelayed(timerTick, 1000);
                recAnimator.start();
            }
            else {
                ViewUtils.setVisible(_recIv, false);
                ViewUtils.setVisible(_timerTv, false);
                // Stops the self-rescheduling timer loop, so the label stops changing while
                // hidden.
                handler.removeCallbacks(timerTick);
                recAnimator.cancel();
            }
        }

        public void onEventMainThread(PushTalkRequestEvent event) {
            // A press only asks for the microphone permission; a release turns off audio send and
            // push-to-talk only when the permission is held, then posts PushTalkEvent(false),
            // which hides the tip below.
            if (event.isPressed()) {
                CallPermissions.requestRecordAudio(BaseVideoActivity.this);
            } else {
                if (PermissionManager.hasRecordAudio()) {
                    app.setAudioSend(false);
                    app.setPushToTalk(false);
                    EventBus.post(new PushTalkEvent(false));
                }
            }
        }

        public void onEventMainThread(PushTalkEvent event) {
            // While talking, the pending auto-hide is cancelled so the bars and tip stay on
            // screen.
            if (event.active) {
                cancelHideBars();
                _micTip.setVisibility(View.VISIBLE);
            }
            else {
                _micTip.setVisibility(View.GONE);
            }
        }

        public void onEventMainThread(AppSession.AccessNotPermittedEvent event) {
            Logger.info("Finishing call: AccessNotPermitted");
            hangUp();
        }

        public void onEventMainThread(CallTimeoutEvent event) {
            Logger.info("CallActivity CallTimeoutEvent");
            // A timeout and the no-data event below both report an ad error to AdsManager.
            AdsManager.getInstance().onAdError();
        }

        public void onEventMainThread(NoVideoDataEvent event) {
            Logger.info("CallActivity got NoVideoDataEvent %d", event.code);
            Analytics.event("ERR_CALL_NODATA");
            AdsManager.getInstance().onAdError();
            // Only when DeviceFeatures.isSimulatedBuild() is true does missing video close the
            // screen; the isFinishing check keeps repeated events from toasting again.
            if (DeviceFeatures.isSimulatedBuild() && !isFinishing()) {
                TrackViewApp.showErrorToast(R.string.network_problem);
                finish();
            }
        }

        public void onEventMainThread(CallAcceptedEvent event) {
            if (!acceptLogged) {
                acceptLogged = true;
                Analytics.eventValue("CALL_ACCEPTED2", StringUtils.booleanToString(videoCall));
            }
            // Every accept event posts both delayed tasks again. The loading overlay goes away at
            // 1800 ms, and the bars auto-hide 4000 ms after they appear, that is 5800 ms after
            // accept.
            handler.postDelayed(hideLoadingTask, 1800);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A call hung up within these 1800 ms starts no bars and no HD polling.
                    if (cleanedUp) return;
                    ViewUtils.setVisible(_bottomBarWrapper, true);
                    handler.postDelayed(hideBarsTask, 4000);
                    ViewUtils.setVisible(_imageHD, !DeviceFeatures.isSimulatedBuild());
                    // HD polling starts 5000 ms later only when HD video is usable and
                    // checkHdSupported passes; on failure that method has already shown its toast.
                    if (DeviceFeatures.canUseHdVideo()) {
                        if (checkHdSupported()) {
                            handler.postDelayed(hdStatusCheck, 5000);
                        }
                    }
                }
            }, 1800);
        }

        public void onEventMainThread(CommandReceivedEvent event) {
            // The body is parsed into a command; codes other than the three below are ignored.
            CallCommand cmd = CallCommand.parse(event.body);
            String code = cmd.name;
            if ("cameraerror".equals(code)) {
                showCameraErrorDialog();
            }
            else if ("ack".equals(cmd.name)) {
                // An ack from the peer is handed to callManager along with the sender and the
                // current device.
                callManager.onCalleeRelogin(event.from, device);
            }
            else if ("devicebusy".equals(code)) {
                // A busy device gets the unavailable toast, then hangUp cleans up and finishes the
                // screen.
                showUserUnavailable();
                hangUp();
            }
        }

        public void onEventMainThread(ReconnectEvent event) {
            // When DeviceFeatures.isSimulatedBuild() is true, reconnects are ignored and the
            // current call stays as it is.
            if (DeviceFeatures.isSimulatedBuild()) {
                return;
            }
            // Switches to the event's device, ends the current engine call with the current
            // userHungUp flag, stops HD polling and shows the spinner. startCall then builds a new
            // remote surface for the new jid.
            device = event.device;
            Logger.info("reconnect to: " + device.jid + " reason: " + event.reason);
            Analytics.eventValue("CALL_RECONNECT", event.reason);
            ViewUtils.setVisibility(_loadingPb, View.VISIBLE);
            app.endCall(userHungUp);
            ViewUtils.setVisible(_imageHD, false);
            if (DeviceFeatures.canUseHdVideo()) {
                handler.removeCallbacks(hdStatusCheck);
            }
            startCall();
            _leftBar.resetState();
        }

        public void onEventMainThread(NoPromptEvent event) {
            // Only type 3 is handled. cleanup(true) runs at once, so when the dialog button later
            // calls hangUp, its cleanup returns early, but endCall still finishes the screen and
            // offers the interstitial.
            if (event.getType() == 3) {
                PermissionManager.showRemoteNoPermissionDialogWithListener(BaseVideoActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hangUp();
                    }
                });
                cleanup(true);
                // Posted rather than called directly, so the loading overlay is hidden on the next
                // pass of the handler.
                handler.post(hideLoadingTask);
            }
        }

        public void onEventMainThread(PreviewRefreshEvent event) {
            Logger.info("BaseVideoActivity.SwitchCameraEvent dualvideo %b, isCallee %b", dualVideo, isCallee);
            // Picks the camera to switch: the local engine in dual video, the caller's jid for a
            // callee, otherwise the device's jid.
            if (dualVideo) {
                app.switchCameraLocal();
            } else if (isCallee) {
                VieApplication.sendSwitchCamera(app.getCallerJid());
            } else {
                VieApplication.sendSwitchCamera(device.jid);
            }
            TrackViewApp.showErrorToast(R.string.switching_camera);
        }

        public void onEventMainThread(RotateEvent event) {
            ViERenderer.Rotate();
        }

        public void onEventMainThread(ToggleEvent event) {
            Logger.info("ToggleEvent:%s %b", event.type, event.enabled);
            // Each toggle chooses between local engine calls (dual video) and text commands to the
            // device jid; flash and long exposure are always commands, and night vision always
            // goes through app.setLlp.
            switch (event.type) {
                case AUDIO:
                    if (dualVideo) {
                        app.setAudioSend(event.enabled);
                    } else {
                        sendAudio(event.enabled);
                    }
                    break;
                case VIDEO:
                    if (dualVideo) {
                        app.setVideoSend(event.enabled);
                        if (event.enabled) {
                            enableVideoUi();
                            app.sendSetCamera();
                        } else {
                            onVideoDisabled();
                            app.stopCamera();
                        }
                    } else {
                        CallCommand.send(device.jid, event.enabled
                                ? "enablevideosend\n"
                                : "disablevideosend\n");
                    }
                    break;
                case HANGUP:
                    // Hanging up goes through onBackPressed, so it takes the same hangUp path as
                    // the Back key.
                    BaseVideoActivity.this.onBackPressed();
                    break;
                case FLASH:
                    CallCommand.send(device.jid, event.enabled ? "enableflash"
                            : "disableflash");
                    break;
                case NIGHT_VISION:
                    app.setLlp(device.jid, event.enabled);
                    break;
                case LONG_EXPOSURE:
                    CallCommand.send(device.jid, event.enabled
                            ? "enablelongexposure"
                            : "disablelongexposure");
                    break;
            }
        }
    };

    /**
     * Posted 4000 ms after the bars appear on accept; cancelHideBars removes it when the user
     * interacts.
     */
    Runnable hideBarsTask = new Runnable() {
        @Override
        public void run() {
            hideBars();
        }
    };

    View.OnClickListener windowClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap first cancels any pending auto-hide, so the bars do not disappear right after
            // the tap.
            cancelHideBars();
            toggleBars();
        }
    };

    @OnClick(R.id.image_hd)
    void onImageHdClick() {
        // Logs whether HD is currently usable before the dialog explains the options.
        Analytics.eventFlag("ICON_HD_VIDEO", DeviceFeatures.canUseHdVideo());
        showHdDialog();
    }

    @OnClick(R.id.stop_call_bt)
    void onStopCallClick() {
        // The stop button takes the same route as Back, which hangs up.
        onBackPressed();
    }

    Runnable hideLoadingTask = new Runnable() {
        @Override
        public void run() {
            // Also clears the black background that setupRemoteView put on the remote surface, so
            // the video becomes visible together with the overlay going away.
            ViewUtils.setVisible(_loadingContainer, false);
            if (remoteSurface != null) {
                remoteSurface.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    };

    Runnable hdStatusCheck = new Runnable() {
        @Override
        public void run() {
            try {
                // The reply is split on spaces; it needs at least three parts, and the second is
                // read as the video height.
                String resolution = CallCommand.query("get_video_status");
                if (!TextUtils.isEmpty(resolution)) {
                    String[] parts = resolution.split(" ");
                    if (null != parts && parts.length > 2) {
                        int height = Integer.valueOf(parts[1]);
                        // For example, with a height of 240, the first reading only clears
                        // firstHdCheck and polling goes on. A second reading below 360 logs,
                        // toasts and returns without rescheduling, which ends the polling.
                        if (height < 360) {
                            if (!firstHdCheck) {
                                Analytics.event("CALL_HD_LOW_QUALITY");
                                TrackViewApp.showErrorToast(R.string.hd_video_low_quality);
                                return;
                            } else {
                                firstHdCheck = false;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A reply that fails to parse, or a failed query, still falls through to the
                // reschedule below.
                e.printStackTrace();
            }

            handler.postDelayed(this, 5000);
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.debug("KeyEvent ----> " + event.getKeyCode() + "/" + event.getAction());

        // Only the TV layout changes key handling; any key there cancels the pending auto-hide.
        if (DeviceFeatures.isTvLayout()) {
            cancelHideBars();

            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                if(event.getAction() == KeyEvent.ACTION_UP){
                    if (!barsVisible) {
                        toggleBars();
                        // Returns without calling super, so this DPAD center release only reveals
                        // the bars and is not passed on to the views.
                        return false;
                    }
                }
            }
            else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (barsVisible) {
                        // With the bars showing, Back only hides them; a Back release with the
                        // bars hidden reaches super and so onBackPressed, which hangs up.
                        hideBars();
                        return false;
                    }
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Volume keys control the music stream for the length of this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // A saved device takes priority over the intent extras, so a recreated screen keeps a
        // device that was set by a reconnect.
        if (savedInstanceState != null) {
            device = savedInstanceState.getParcelable("KEY_DEVICE");
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null && device == null) {
            device = extras.getParcelable("com.miladex.EXTRA_CONTACT");
            autoStart = extras.getBoolean("com.miladex.EXTRA_START");
        }
        // Finishing before initViews leaves app null, so the cleanup in onDestroy does nothing.
        if (device == null && !startsWithoutDevice()) {
            finish();
            return;
        }

        // initViews must come first: it creates app and bottomBar, and setupUi uses both.
        initViews();

        setupUi();

        showBackgroundCallNotice();

        Analytics.event("CALL_CREATE");
        // Registered last, so events only arrive after the views and callManager exist.
        EventBus.register(eventListener);
    }

    @Override
    protected void onDestroy() {
        // Returns at once if endCall or an event handler has already cleaned up.
        cleanup(true);
        Analytics.stopTiming("CALL");
        EventBus.unregister(eventListener);
        _comboBanner.cancelPendingReshow();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are handed to CallPermissions, which gets this activity and the
        // request code.
        CallPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The current device, including one swapped in by a reconnect, is what onCreate restores.
        outState.putParcelable("KEY_DEVICE", device);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start tracks the device again and reports the "video" state for it.
        DeviceSyncManager.getInstance().trackDevice(device);
        reportVideoState();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back never just closes the screen; it always ends the call through hangUp.
        hangUp();
    }

    void toggleBars() {
        if (!barsVisible) showBars(); else hideBars();
    }

    void showBars() {
        barsVisible = true;
        // The bottom bar slides back to its captured resting y.
        showBarAnimator = ObjectAnimator.ofFloat(bottomBar, "y", bottomBarY);
        showBarAnimator.start();

        _leftBar.setNightVisionVis(nightVisionVisibility);
        // The left bar reappears one bar-height below its resting y and stays there until
        // toggleLeftBar slides it.
        _leftBar.setY(leftBarY + _leftBar.getHeight());
        ViewUtils.setVisible(_leftBar, true);
    }

    void hideBars() {
        barsVisible = false;

        // The hidden position is the resting y plus the bar height; for example, resting at 1700
        // with a height of 160 moves it to 1860.
        hideBarAnimator = ObjectAnimator.ofFloat(bottomBar, "y",
                bottomBarY + bottomBar.getHeight());
        hideBarAnimator.start();

        // The night-vision visibility is saved before it is forced to invisible, so showBars can
        // put it back.
        nightVisionVisibility = _leftBar.getNightVisionSbVis();
        _leftBar.setNightVisionVis(View.INVISIBLE);
        ViewUtils.setVisible(_leftBar, false);
    }

    public void hangUp() {
        endCall(true);
    }

    /**
     * userHungUp is set before cleanup, so the app.endCall inside cleanup always receives true
     * from this path. The flag is passed through to onCallCleanup. The closing screen then offers
     * the interstitial.
     */
    public void endCall(boolean notifyPeer) {
        userHungUp = true;
        cleanup(notifyPeer);
        finish();
        // The interstitial the call preloaded; its own checks (paid user, cooldown) decide.
        AdsManager.getInstance().showInterstitial();
    }

    void cleanup(boolean notifyPeer) {
        // Nothing to clean when the screen finished before initViews (no device).
        if (cleanedUp || app == null) {
            return;
        }
        // The order matters: timers and pending tasks are cancelled, the last callee is saved, and
        // the hook runs before the engine state is reset; cleanedUp is set only at the very end.
        Logger.info("CallActivity cleanup");
        handler.removeCallbacks(timerTick);
        Analytics.event("CALL_END");
        saveLastCallee();
        cancelHideBars();
        handler.removeCallbacks(hideLoadingTask);
        // The peer's jid is read by onCallCleanup and endCall, so both run before the call state
        // is reset.
        onCallCleanup(notifyPeer);
        if (!isCallee) {
            app.endCall(userHungUp);
        }
        app.resetCallState();
        if (DeviceFeatures.canUseHdVideo()) {
            handler.removeCallbacks(hdStatusCheck);
        }
        // Undoes the keepScreenOn that setupRemoteView applied.
        Navigator.clearKeepScreenOn(this);
        cleanedUp = true;
    }

    void reportVideoState() {
        // Reports the "video" state for the current device; setupUi reports an empty state for
        // callers when the call is set up.
        DeviceSyncManager.getInstance().reportState(device, "video");
    }

    void layoutLeftBar() {
        ((ViewGroup.MarginLayoutParams) _leftBarWrapper.getLayoutParams()).leftMargin = ScreenMetrics.sideMargin;
        _leftBar.setY(leftBarY + _leftBar.getHeight());
    }

    /**
     * Subclasses can extend this; it runs once, after the first layout pass, right after the
     * positions are captured.
     */
    void relayout() {
        layoutLeftBar();
    }

    // Records the resting positions of the bars once, after the first layout pass.
    void captureLayoutPositions() {
        // Later layout passes keep the first recorded positions, so the hide offsets stay stable.
        if (layoutCaptured) return;
        layoutCaptured = true;

        bottomBarY = bottomBar.getY();
        leftBarY = _leftBar.getY();
    }

    String formatElapsed(final long start) {
        // Whole seconds of uptime since start; minutes are never rolled into hours, so 3725 s
        // shows as "62:05".
        int time = (int)((SystemClock.uptimeMillis() - start) / 1000);
        int minutes = time / 60;
        int seconds = time % 60;
        return minutes + ":" + String.format(Locale.US, "%02d", seconds);
    }

    void showBackgroundCallNotice() {
        // Shown only when the session marks this jid as a background call; both notice labels
        // become visible.
        if (device != null && AppSession.getInstance().isBackgroundCall(device.jid)) {
            ViewUtils.setVisibility(_bgCallNotifyTv, View.VISIBLE);
            ViewUtils.setVisibility(_loadingTv, View.VISIBLE);
        }
    }

    void setupUi() {
        // Dereferences device, so it needs a device; it also resets the per-call flags for a fresh
        // call.
        getSupportActionBar().setTitle(DeviceNames.getDisplayName(device.jid));
        videoCall = device.hasVideo();
        _toolbar.setVisibility(View.GONE);
        bottomBar.setDevice(device);
        barsVisible = true;
        cleanedUp = false;
        acceptLogged = false;
        _leftBar.setUser(device);
        if (!isCallee) {
            DeviceSyncManager.getInstance().reportState(device, "");
        }
    }

    @Override
    protected void initViews() {
        // Each initViews creates a fresh CallWaitManager and clears the hang-up flag.
        app = (VieApplication) getApplication();
        userHungUp = false;
        callManager = new CallWaitManager();

        _windowVw.setOnClickListener(windowClick);
        // A one-shot listener: it removes itself first, then records the bar positions and lays
        // out the left bar, so it runs for the first layout only.
        _windowVw.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewUtils.removeGlobalLayoutListener(_windowVw, this);
                captureLayoutPositions();
                relayout();
            }
        });

        // The HD icon shows HD or SD depending on whether HD video is usable right now.
        _imageHD.setImageResource(DeviceFeatures.canUseHdVideo() ? R.drawable.ic_hd: R.drawable.ic_sd);

        // The bottom bar is built in code and added to its wrapper, and the bar animations move
        // this instance.
        bottomBar = new CallBottomBar(this);
        _bottomBarWrapper.addView(bottomBar);
    }

    void setupRemoteView() {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // If renderer creation fails, only an analytics event is logged and no surface is
        // attached.
        remoteSurface = ViERenderer.CreateRenderer(this);
        if (remoteSurface == null) {
            Analytics.event("ERR_CREATE_SURFACE");
        } else {
            try {
                ViEAndroidJavaAPIPlayFile.get().SetRemoteSurface(remoteSurface);
                remoteSurface.setBackgroundColor(Color.BLACK);
                // Any earlier surface, for example one from before a reconnect, is removed before
                // the new one is added.
                _remoteCtn.removeAllViews();
                _remoteCtn.addView(remoteSurface, lp);
            } catch (Exception e) {
                Analytics.event("ERR_SURFACE_ADDVIEW");
                ErrorLogger.report(e);
            }
        }
        // The screen is kept on even when the surface could not be created; cleanup clears this
        // again.
        Navigator.keepScreenOn(this);
    }

    void cancelHideBars() {
        handler.removeCallbacks(hideBarsTask);
    }

    void onPushTalkDenied() {
        // The denied and never-ask-again paths both end in the same denial dialog.
        Logger.tagged("PERMISSION", "onPushTalkDenied");
        PermissionManager.showMicPermissionDenied(this);
    }

    void onPushTalkNeverAskAgain() {
        Logger.tagged("PERMISSION", "onPushTalkNeverAskAgain");
        PermissionManager.showMicPermissionDenied(this);
    }

    void enableMic() {
        // The reverse of the push-to-talk release path: it turns on audio send and push-to-talk,
        // then announces the active state.
        app.setAudioSend(true);
        app.setPushToTalk(true);
        EventBus.post(new PushTalkEvent(true));
    }

    void showHdDialog() {
        AlertDialogBuilder dialog = DialogFactory.create(this);
        // When HD is usable, the _2 title and message are used. Otherwise the message depends on
        // the c_hd feature: with it, the settings text; without it, the plan text.
        dialog.setTitle(DeviceFeatures.canUseHdVideo() ? R.string.hd_video_dialog_title_2
                : R.string.hd_video_dialog_title);
        dialog.setMessage(
                DeviceFeatures.canUseHdVideo() ? R.string.hd_video_dialog_content_setting_2
                        : PurchaseManager.getInstance().isFeatureAllowed("c_hd")
                        ? R.string.hd_video_dialog_content_setting
                        :  R.string.hd_video_dialog_content_plan);
        dialog.setPositiveButton(R.string.continue_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both branches finish the screen without hangUp, so the call ends through
                // cleanup(true) in onDestroy.
                if (PurchaseManager.getInstance().isFeatureAllowed("c_hd")) {
                    Intent i = new Intent(BaseVideoActivity.this, AdvancedSettingsActivity.class);
                    i.putExtra("key_hd_flash", true);
                    startActivity(i);
                } else {
                    // The subscription sheet opens at the tier that includes HD video.
                    Navigator.openSubscriptionForPlan(BaseVideoActivity.this, 13,
                            PurchaseManager.getHdVideoTier());
                }
                finish();
            }
        });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    void startCall() {
        Logger.info("CallActivity startCall");
        // A call starts only when there is a device with a jid; otherwise the failure is logged,
        // with a flag saying whether the device itself was null.
        if (device != null && device.jid != null) {
            setupRemoteView();
            app.startCall(device.jid, autoStart);
        } else {
            Analytics.eventFlag("ERR_CALL_START", device == null);
        }
    }

    void saveLastCallee() {
        if (device == null) return;
        // Stores the jid together with the current wall-clock time.
        AppPrefs.saveStringToMain("PREF_LAST_CALLEE_JID", device.jid);
        AppPrefs.saveLongToMain("PREF_LAST_CALL_TIME", System.currentTimeMillis());
    }

    public boolean checkHdSupported() {
        boolean support = true;

        // Only device types 2 and 5 need Play Services, a ready Firestore sync and the model's
        // "hd" feature; every other type is treated as supported.
        if (device.type == 2 || device.type == 5) {
            support = DeviceFeatures.isPlayServicesAllowed() &&
                    FirestoreSync.getInstance().isReady() &&
                    DeviceSyncManager.getInstance().hasFeature(device.model, "hd");
        }

        if (!support) {
            TrackViewApp.showErrorToast(R.string.feature_not_support_ios);
        }
        return support;
    }

    protected void showUserUnavailable() {
        // Builds the message from the device model with its last character removed, followed by
        // the unavailable text.
        TrackViewApp.showToastMessage(NicknameUtils.stripLastChar(device.model) + " "
                + getString(R.string.user_not_available));
    }

    void toggleLeftBar() {
        if (_leftBar.getVisibility() != View.VISIBLE) {
            ViewUtils.setVisible(_leftBar, true);
        }

        // A y above 0 counts as parked below, so the bar slides up to leftBarY; otherwise it
        // slides down by its own height.
        if (_leftBar.getY() > 0) {
            showLeftBarAnimator = ObjectAnimator.ofFloat(_leftBar, "y", leftBarY);
            showLeftBarAnimator.start();
        } else {
            hideLeftBarAnimator = ObjectAnimator.ofFloat(_leftBar, "y",
                    leftBarY + _leftBar.getHeight());
            hideLeftBarAnimator.start();
        }
    }

    void tryStartCall() {
        Analytics.startTiming("CALL");
        // If the engine already has an accepted or outgoing call, no second call starts; only
        // analytics records which of the two states held.
        if (app.isCallAccepted() || app.isOutgoingCall()) {
            Analytics.eventFlags("CALL_ALREADY_START",
                    app.isCallAccepted(), app.isOutgoingCall());
        } else {
            startCall();
        }
    }

    private void showCameraErrorDialog() {
        AlertDialogBuilder dialog = DialogFactory.create(this);
        dialog.setTitle(R.string.remote_camera_error_title);
        dialog.setMessage(R.string.remote_camera_error_text);
        dialog.setPositiveButton(R.string.ok, null);
        // Shown through showIn with this activity and a single OK button that only closes it.
        dialog.showIn(this);
    }
}
