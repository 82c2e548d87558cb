/*
 * Shows one Device as a list row with a title, a subtitle, battery, network, detection and
 * location icons, a lock or expand indicator, and a DeviceSlider of actions. setDevice binds the
 * device and fills the title. updateState then stores the row flags, passes them to the slider and
 * refreshes the icons. setDevice must come first, because updateIcons and the slider both read the
 * device's jid and model. While the cell is attached to a window it listens on the EventBus and
 * refreshes its title when status or name events arrive for its device's jid.
 */
package com.miladex.main.devices;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.firestore.DocumentSnapshot;
import com.miladex.base.AppSession;
import com.miladex.base.DeviceFeatures;
import com.miladex.base.DeviceNames;
import com.miladex.base.TrackViewApp;
import com.miladex.remote.DeviceStatus;

import devicesync.DeviceSyncManager;
import devicesync.FirestoreSync;

import events.EventBus;

import navigation.MonitoringModes;
import app.navigation.ViewUtils;

import org.apache.commons.lang3.StringUtils;

public class DeviceCell extends FrameLayout {
    private int layoutId = R.layout.list_cell_device;

    private boolean selectable = true;
    private boolean locked = false;
    private boolean removed = false;
    private boolean expandable = false;

    /**
     * Used by updateIcons to read the device's stats from Firestore.
     */
    FirestoreSync dataHelper = FirestoreSync.getInstance();


    @BindView(R.id.container) FrameLayout container;
    @BindView(R.id.title_tv) TextView titleTv;
    @BindView(R.id.subtitle_tv) TextView subtitleTv;
    @BindView(R.id.slider) DeviceSlider slider;
    @BindView(R.id.lock) ImageView lock;
    @BindView(R.id.img_network) ImageView imgNetwork;
    @BindView(R.id.img_battery) ImageView imgBattery;
    @BindView(R.id.img_detection) ImageView imgDetection;
    @BindView(R.id.img_location) ImageView imgLocation;

    private static final int[] batteryIcons = new int[] {
            R.drawable.ic_battery_one,
            R.drawable.ic_battery_two,
            R.drawable.ic_battery_three,
            R.drawable.ic_battery_four,
            R.drawable.ic_battery_five,
            R.drawable.ic_battery_charge,
    };
    private static final int[] networkIcons = new int[] {
            R.drawable.ic_network_no,
            R.drawable.ic_network_wifi,
            R.drawable.ic_network_data,
    };

    private Device device;

    public DeviceCell(Context context) {
        this(context, null);
    }

    public DeviceCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(layoutId, this, true);
        ButterKnife.bind(this);

        // On large TV layouts the whole cell takes focus, and when the slider is open that focus
        // passes on to the slider's dual button, so remote navigation lands on an action.
        if (DeviceFeatures.isTvXLarge()) {
            setFocusable(true);
            setOnFocusChangeListener((view, hasFocus) -> {
                if (hasFocus && slider != null && slider.getExpanded()) {
                    slider.dualIv.requestFocus();
                }
            });
        }
    }

    private void setSubtitle(String text) {
        subtitleTv.setText(text);
        // An empty or null subtitle hides the view instead of leaving a blank line.
        ViewUtils.setVisible(subtitleTv, StringUtils.isNotEmpty(text));
    }

    private void refreshIfBound() {
        // Skipped until setDevice has bound a device, since updateTitle reads its jid.
        if (device == null) return;
        updateTitle();
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isDevice(String jid) {
        return (device != null && jid != null && jid.equals(device.jid));
    }

    public boolean isLocked() {
        return locked;
    }

    public void setSliderExpanded(boolean expanded) {
        if (expanded) {
            slider.expand();
        } else {
            slider.collapse();
        }
        updateLock(expanded);
    }

    void updateLock(boolean expanded) {
        if (removed || locked) {
            lock.setImageResource(R.drawable.ic_lock);
        } else {
            lock.setImageResource(expandable ? R.drawable.ic_expand : R.drawable.ic_expand_gray);
        }
        // The indicator is hidden only when the row is expandable and open and is neither removed
        // nor locked; for example, an expandable row that is collapsed shows the expand arrow.
        ViewUtils.setVisible(lock, removed || locked || !expanded || !expandable);
    }

    public void updateState(boolean expandable, boolean locked, boolean removed, boolean videoing, boolean expanded, boolean online, boolean mapSupported) {
        // A row is selectable only when it is expandable and neither locked nor removed. The
        // slider receives selectable as its active flag and locked as its trial flag, so with
        // expandable=true and locked=true the slider is inactive and its taps open the private
        // mode dialog.
        this.selectable = expandable && !locked && !removed;
        this.expandable = expandable;
        this.locked = locked;
        this.removed = removed;
        slider.bindState(selectable, locked, videoing, mapSupported);

        // Non-expandable rows get the invalid colour on both texts; large TV skips the white
        // background and keeps its own.
        if (!expandable) {
            if (!DeviceFeatures.isTvXLarge()) {
                container.setBackgroundResource(R.color.text_white);
            }
            titleTv.setTextColor(TrackViewApp.getColorRes(R.color.invalid_color));
            subtitleTv.setTextColor(TrackViewApp.getColorRes(R.color.invalid_color));
        } else {
            titleTv.setTextColor(TrackViewApp.getColorRes(R.color.text_dark));
            subtitleTv.setTextColor(TrackViewApp.getColorRes(R.color.text_light));
            if (DeviceFeatures.isTvXLarge()) {
                container.setBackgroundResource(R.drawable.ab_selectable_background_device_ott);
            }
        }

        // These jump without animation: resetPosition snaps open and collapseInstant snaps closed.
        if (expanded) {
            slider.resetPosition();
        } else {
            slider.collapseInstant();
        }
        // Removed or locked rows hide the slider entirely, leaving only the lock icon.
        ViewUtils.setVisible(slider, !removed && !locked);
        updateLock(expanded);

        updateIcons();
    }

    void updateIcons() {
        // status icons: battery, network, motion detection and location

        boolean fetchFromFirebase = DeviceFeatures.isDebugOverlay() && DeviceSyncManager.getInstance().hasFeature(device.model, "stats");
        DocumentSnapshot doc = null;
        if (fetchFromFirebase) {
            doc = dataHelper.getDeviceByDname(device.model);
        }
        DeviceStatus deviceStatus = AppSession.getInstance().getDeviceStatus(device.jid);

        int battery = -1;
        if (fetchFromFirebase) {
            battery = dataHelper.getDocLong(doc, "battery").intValue();
        } else {
            battery = deviceStatus.getBattery();
        }
        // Values 0 to 5 index batteryIcons directly, with 5 the charging icon; -1 or any
        // out-of-range value hides the icon.
        if (battery > -1 && battery <= 5) {
            ViewUtils.setVisible(imgBattery, true);
            imgBattery.setImageResource(batteryIcons[battery]);
        } else {
            ViewUtils.setVisible(imgBattery, false);
        }

        int network = -1;
        if (fetchFromFirebase) {
            network = dataHelper.getDocLong(doc, "network").intValue();
        } else {
            network = deviceStatus.getNetwork();
        }
        // Only 1 and 2 show an icon, the wifi and data drawables; 0 and other values hide it.
        if (network > 0 && network <= 2) {
            ViewUtils.setVisible(imgNetwork, true);
            imgNetwork.setImageResource(networkIcons[network]);
        } else {
            ViewUtils.setVisible(imgNetwork, false);
        }

        boolean detector = false;
        if (fetchFromFirebase) {
            // In Firestore mode, either of the two flags turns the detection icon on.
            detector = dataHelper.getDocBoolean(doc, "c_lmm") || dataHelper.getDocBoolean(doc, "c_lms");
        } else {
            detector = MonitoringModes.isActive(deviceStatus.getMonitoringMode());
        }
        ViewUtils.setVisible(imgDetection, detector);

        int location = -1;
        if (fetchFromFirebase) {
            location = dataHelper.getDocLong(doc, "location").intValue();
        } else{
            location = deviceStatus.getLocation();
        }
        // The location icon shows only for the value 0.
        ViewUtils.setVisible(imgLocation, location == 0);
    }

    void updateTitle() {
        final String displayName = AppSession.getInstance().getDisplayName(device.jid);
        final String deviceName = DeviceNames.getDisplayName(device.jid);

        titleTv.setText(deviceName);
        // Falls back to the Firestore "device" field for the model only when the session display
        // name is empty and Play Services are allowed.
        setSubtitle(StringUtils.isEmpty(displayName) && DeviceFeatures.isPlayServicesAllowed() ? FirestoreSync.getInstance().getDocFieldByDname(device.model, "device") : displayName);
    }

    EventBus.EventSubscriber eventListener = new EventBus.EventSubscriber() {
        public void onEventMainThread(AppSession.DeviceStatusEvent e) {
            // Events for other devices are ignored, and the null check covers events that arrive
            // before setDevice.
            if (device != null && e.jid.equals(device.jid)) {
                updateTitle();
            }
        }

        public void onEventMainThread(DeviceNames.UserUpdateEvent e) {
            if (device != null && e.jid.equals(device.jid)) {
                updateTitle();
            }
        }
    };


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered here and unregistered on detach, so cells that are off screen receive no
        // events.
        EventBus.register(eventListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.unregister(eventListener);
        super.onDetachedFromWindow();
    }


    public void setDevice(Device device) {
        this.device = device;
        // The slider also needs the device, for its jid in bindState and for the click actions.
        slider.setDevice(device);
        refreshIfBound();
    }

}
