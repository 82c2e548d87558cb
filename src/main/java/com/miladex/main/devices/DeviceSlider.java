/*
 * Shows the action buttons for one device (dual, video, map and remote settings) on a container
 * that slides horizontally between open, at translation 0, and closed, at sliderOffset. expand,
 * slideIn and collapse animate the container with spring animators, while resetPosition and
 * collapseInstant jump at once. In every case the expanded flag and the map button's visibility
 * change immediately. bindState sets the active, trial, video and map flags that onClick reads,
 * and setDevice must be called before it, because it looks up the device's status by jid.
 */
package com.miladex.main.devices;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.cybrook.trackview.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miladex.base.AppSession;
import com.miladex.base.DeviceFeatures;
import com.miladex.base.TrackViewApp;
import com.miladex.billing.BillingManager;
import com.miladex.remote.DeviceStatus;

import analytics.Analytics;

import app.navigation.AnimationHelper;
import app.navigation.Navigator;
import app.navigation.ViewUtils;

public class DeviceSlider extends FrameLayout {
    private int layoutId = R.layout.view_device_slider;

    /**
     * Starts open; collapse acts only while this is true, and expand only while it is false.
     */
    private boolean expanded = true;
    private boolean active;
    private boolean trial = false;
    private boolean videoing = false;
    private boolean mapSupported = true;

    @BindView(R.id.dual_iv) ImageView dualIv;
    @BindView(R.id.video_iv) ImageView videoIv;
    @BindView(R.id.map_iv) ImageView mapIv;
    @BindView(R.id.remote_iv) ImageView remoteIv;
    @BindView(R.id.container) View _container;

    /**
     * Computed once when the class loads, using the larger dimension in demo builds.
     */
    private static int sliderOffset =
            TrackViewApp.getDimensionPixels(DeviceFeatures.isDemoBuild() ? R.dimen.slider_offset_lg : R.dimen.slider_offset);

    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;

    private Device device;

    private AnimationHelper.EmptyAnimatorListener animationListener = new AnimationHelper.EmptyAnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
        }
    };

    public DeviceSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(layoutId, this, true);
        ButterKnife.bind(this);
        setupAnimators();
    }

    private void setupAnimators() {
        float dampingRatio = 0.5f;
        float stiffness = 0.25f;

        // Show slides from sliderOffset to 0 and hide slides from 0 to sliderOffset, each over 250
        // ms.
        showAnimator = AnimationHelper.createSpringAnimator(_container, "translationX", sliderOffset, 0, dampingRatio, stiffness);
        showAnimator.setDuration(250);
        hideAnimator = AnimationHelper.createSpringAnimator(_container, "translationX", 0, sliderOffset, dampingRatio, stiffness);
        hideAnimator.setDuration(250);
        hideAnimator.addListener(animationListener);
    }

    public void expand() {
        slideIn(false);
    }

    public void slideIn(boolean animate) {
        // expand passes false, so it animates only from the closed state; slideIn(true) replays
        // the show animation even when already open.
        if (animate || !expanded) {
            showAnimator.start();
            onExpanded();
        }
    }

    void onExpanded() {
        expanded = true;
        mapIv.setVisibility(VISIBLE);
        if (DeviceFeatures.isTvXLarge()) {
            updateFocusable();
            dualIv.requestFocus();
        }
    }

    public void resetPosition() {
        // Cancelling the hide animation first stops it from moving the container away after the
        // jump to 0.
        hideAnimator.cancel();
        _container.setTranslationX(0);
        onExpanded();
    }

    private Handler handler = new Handler();

    public void bindState(boolean active, boolean trial, boolean videoing, boolean mapSupported) {
        this.active = active;
        this.trial = trial;
        this.videoing = videoing;
        this.mapSupported = mapSupported;
        // The dual button appears only in demo builds, and the video button is hidden on premium
        // TV.
        ViewUtils.setVisible(dualIv, DeviceFeatures.isDemoBuild());
        ViewUtils.setVisible(videoIv, !DeviceFeatures.isPremiumTv());
        if (this.active) {
            _container.setBackgroundResource(R.drawable.bg_slider);
            if (this.videoing) {
                videoIv.setImageResource(R.drawable.ic_video_ing);
            } else {
                videoIv.setImageResource(R.drawable.ic_monitor);
            }
        } else {
            // An inactive row is closed, instantly on large TV and with animation elsewhere.
            if (DeviceFeatures.isTvXLarge()) {
                collapseInstant();
            } else {
                collapse();
            }
        }
        final DeviceStatus deviceStatus = AppSession.getInstance().getDeviceStatus(device.jid);
        // The map icon looks enabled only when mapSupported is set and the device token is not a
        // TV variant.
        mapIv.setImageResource(this.mapSupported && !DeviceFeatures.isTvVariantName(deviceStatus.getDeviceToken()) ? R.drawable.ic_map_btn : R.drawable.ic_map_disable_btn);
    }

    public void collapse() {
        if (expanded) {
            hideAnimator.start();
            onCollapsed();
        }
    }

    public boolean getExpanded() {
        return expanded;
    }

    void onCollapsed() {
        expanded = false;
        mapIv.setVisibility(INVISIBLE);
        if (DeviceFeatures.isTvXLarge()) {
            updateFocusable();
        }
    }

    public void collapseInstant() {
        // Cancelling the show animation keeps it from pulling the container back open after the
        // jump.
        showAnimator.cancel();
        _container.setTranslationX(sliderOffset);
        onCollapsed();
    }

    void updateFocusable() {
        // Closed buttons cannot take focus, so TV remote navigation skips them.
        dualIv.setFocusable(expanded);
        videoIv.setFocusable(expanded);
        mapIv.setFocusable(expanded);
        remoteIv.setFocusable(expanded);
    }

    @OnClick({R.id.dual_iv, R.id.video_iv, R.id.map_iv, R.id.remote_iv})
    public void onClick(View view) {
        Context context = getContext();
        // Any tap on an inactive slider goes to billing instead: the private mode dialog when
        // trial is set, the subscription page otherwise. The context is cast to Activity, so this
        // view must be hosted in one.
        if (!active) {
            if (trial) {
                BillingManager.getInstance().showPrivateModeDialog((Activity)getContext());
            } else {
                Navigator.openSubscription(getContext(), 0);
            }
            return;
        }
        switch (view.getId()) {
            case R.id.dual_iv:
                Analytics.logEvent("BT_DUAL", device.isOnline());
                Navigator.openCallWithStart((Activity)context, device, true);
                break;
            case R.id.video_iv:
                Analytics.logEvent("BT_CALL2", device.isOnline());
                Navigator.openCallDirect((Activity)context, device);
                break;
            case R.id.map_iv:
                Analytics.logEvent("BT_MAP", device.isOnline());
                final DeviceStatus deviceStatus = AppSession.getInstance().getDeviceStatus(device.jid);
                // TV-variant devices get the TV error before mapSupported is checked.
                if (DeviceFeatures.isTvVariantName(deviceStatus.getDeviceToken())) {
                    TrackViewApp.showErrorToast(R.string.feature_not_support_dtv);
                    break;
                }
                if (mapSupported) {
                    Navigator.openMapIfEnabled((Activity)context, device);
                } else {
                    TrackViewApp.showErrorToast(R.string.feature_not_support_pc);
                }
                break;
            case R.id.remote_iv:
                Analytics.logEvent("BT_SETTING", device.isOnline());
                Navigator.openConfig((Activity)context, device);
                break;
        }
    }

    public void setDevice(Device device) {
        this.device = device;
    }
}
