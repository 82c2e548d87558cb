/*
 * Builds the rows of the device list and handles taps on them. loadDevices merges the session
 * roster with cloud device documents whose dname the roster lacks, then sorts the result by model;
 * refresh hands that list to setData. getCount, getItem and getView add one trailing tip row while
 * showingTip is set, so positions 0 to size-1 are always devices. A selection is held both as
 * selectedPosition and as selectedId (a jid). selectCellInternal collapses the old cell through
 * clearSelection and expands the new one. The click and long-click listeners are public fields
 * that the hosting list installs, and cells that can't be selected go to billing dialogs or
 * openDevice.
 */
package com.miladex.main.devices;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.cybrook.trackview.R;

import analytics.Analytics;

import com.google.firebase.firestore.DocumentSnapshot;
import com.miladex.base.AppPrefs;
import com.miladex.base.AppSession;
import com.miladex.base.DeviceFeatures;
import com.miladex.base.ModeCodes;
import com.miladex.base.SupportMailer;
import com.miladex.billing.BillingManager;
import com.miladex.billing.PurchaseManager;
import com.miladex.main.overlay.CrossPlatformTipView;

import devicesync.FirestoreSync;

import dialogs.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

import app.navigation.DialogFactory;
import app.navigation.Logger;
import app.navigation.Navigator;

public class DeviceAdapter extends BaseAdapter {

    private final Context context;
    private final ListView listView;
    /**
     * Replaced as a whole by setData. Its order is the sorted order from loadDevices, and
     * positions index straight into it.
     */
    private ArrayList<Device> devices = new ArrayList<>();
    /**
     * -1 means nothing has been selected yet. createDeviceView keeps auto-selecting row 0 while
     * this is -1.
     */
    private int selectedPosition = -1;
    private PurchaseManager deviceSettings = PurchaseManager.getInstance();
    private boolean showingTip = false;
    /**
     * setData never clears this, so the selection follows the device's jid across refreshes.
     * createDeviceView re-derives selectedPosition from it as rows are drawn.
     */
    private String selectedId;

    /**
     * Set on the first user tap. While it is false, drawing row 0 keeps forcing the selection onto
     * row 0.
     */
    boolean userSelected;

    FirestoreSync deviceManager;

    public DeviceAdapter(Context context, ListView listVw) {
        this.context = context;
        this.listView = listVw;
        this.deviceManager = FirestoreSync.getInstance();
    }

    /**
     * Roster devices are added first. Then each cloud document that is not a logout doc and whose
     * dname is not a roster dname becomes a new Device, marked Offline and registered with both
     * AppSession and FirestoreSync. For example, a roster holding dname "A" and cloud docs "A" and
     * "B" gives two rows, with only "B" built from the cloud.
     */
    private ArrayList<Device> loadDevices() {
        // 1. Load roster devices
        Map<String, Device> roster = AppSession.getInstance().getRoster();
        ArrayList<Device> data = new ArrayList<>();
        if (roster.size() != 0) {
            data.addAll(roster.values());
        }

        // 2. Load cloud devices
        Collection<String> rosterDnames = AppSession.getInstance().getRosterDnames();
        if (DeviceFeatures.isPlayServicesAllowed()) {
            // Cleared before the loop, and each cloud-only device built below is then passed to
            // addDevice.
            deviceManager.clearDeviceCache();

            for (DocumentSnapshot doc : deviceManager.getDevices()) {
                String dname = doc.getString("dname");
                if (!rosterDnames.contains(dname)) {
                    if (!FirestoreSync.getInstance().isLogoutDoc(doc)) {
                        Device device = new Device();
                        device.model = dname;
                        // The document is only read for dname and os, so cloud-only devices take
                        // the last used username as their name.
                        device.name = AppPrefs.getLastUsername();
                        device.jid = AppSession.jidForDname(device.model);
                        device.deviceId = doc.getId();
                        device.type = ModeCodes.modeFromCode(doc.getString("os"));
                        AppSession.getInstance().putDname(device.jid, device.model);
                        device.updateStatus("Offline");

                        data.add(device);
                        deviceManager.addDevice(device);
                    }
                }
            }
        }

        // Sorting happens after the merge, so roster and cloud devices interleave by model rather
        // than by source.
        Collections.sort(data, new DeviceNameComparator());

        return data;
    }

    private void setData(ArrayList<Device> d) {
        devices = d;
        Logger.info("DevicesAdapter.setData: " + devices.size());
        // Makes the ListView ask getCount and getView again for the new list.
        notifyDataSetChanged();
    }

    /**
     * Shown by openDevice for positions at or past the plan limit. The contact button logs an
     * analytics event, opens the support log email and dismisses the dialog.
     */
    private void showDeviceLimitDialog() {
        AlertDialogBuilder builder = DialogFactory.create(context);
        builder.setTitle(R.string.reach_device_limit);
        builder.setMessage(R.string.contact_us_for_more_device);
        builder.setPositiveButton(R.string.contact_us, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Contact us email
                Analytics.logEvent("BT_MORE_DEVICES");
                SupportMailer.sendLogEmail(context, "", false);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        // The adapter's context must be an Activity, or this cast throws ClassCastException. The
        // same holds for the billing dialogs below.
        builder.showIn((Activity) context);
    }

    /**
     * Rows that are not DeviceCells, such as the tip row, are ignored. A selectable cell becomes
     * selected, a locked cell shows the private-mode dialog, a removed cell shows the hidden-mode
     * dialog, and any other cell goes to openDevice.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!(view instanceof DeviceCell)) {
                return;
            }
            // Records that the user made a choice, so createDeviceView stops moving the selection
            // back to row 0.
            userSelected = true;

            DeviceCell cell = (DeviceCell) view;
            if (cell.isSelectable()) {
                selectCell(position, cell);
            } else if (cell.isLocked()) {
                BillingManager.getInstance().showPrivateModeDialog((Activity) context);
            } else if (cell.isRemoved()) {
                BillingManager.getInstance().showHiddenModeDialog((Activity) context);
            } else {
                openDevice(position);
            }
        }
    };

    /**
     * A long press on a selectable cell opens that device's config. Other cells get the same
     * handling as a tap. Returning true consumes the press, so no item click follows it.
     */
    public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long rowId) {
            if (!(view instanceof DeviceCell)) {
                return false;
            }

            DeviceCell cell = (DeviceCell) view;
            if (cell.isSelectable()) {
                Device device = getItem(position);
                // getItem returns null for the tip row and for out-of-range positions.
                if (device == null) {
                    return false;
                }
                Navigator.openConfig((Activity) context, device);
                return true;
            } else if (cell.isLocked()) {
                BillingManager.getInstance().showPrivateModeDialog((Activity) context);
            } else if (cell.isRemoved()) {
                BillingManager.getInstance().showHiddenModeDialog((Activity) context);
            } else {
                openDevice(position);
            }
            return true;
        }
    };

    /**
     * The tip becomes one extra row at the end of the list, since getCount grows by one.
     */
    public void showTip() {
        showingTip = true;
        notifyDataSetChanged();
    }

    View createTipView(View convertView) {
        // A recycled view is reused only if it is already a tip view; a recycled DeviceCell can't
        // serve as the tip.
        if (convertView == null || !(convertView instanceof CrossPlatformTipView)) {
            LinearLayout tipVw = new CrossPlatformTipView(context);
            tipVw.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            return tipVw;
        } else {
            return convertView;
        }
    }

    /**
     * Reuses a recycled DeviceCell or creates one, binds the device, and then sets its state.
     * Enabled depends on the row position through canShowTier; logging out and removed come from
     * AppSession for the jid; selected means the cell's device matches selectedId. The fourth flag
     * passed to updateState is always false.
     */
    View createDeviceView(int position, View convertView) {
        DeviceCell cell;
        if (convertView == null || !(convertView instanceof DeviceCell)) {
            cell = new DeviceCell(context);
        } else {
            cell = (DeviceCell) convertView;
        }

        Device device = getItem(position);
        cell.setDevice(device);

        boolean isLoggingOut = AppSession.getInstance().isLoggingOut(device.jid);
        boolean enabled = deviceSettings.canShowTier(position);
        boolean removed = AppSession.getInstance().isRemoved(device.jid);

        boolean isSelected = false;

        if (cell.isDevice(selectedId)) {
            // A refresh can move the selected device to a new position, so selectedPosition is
            // realigned to wherever its jid is drawn.
            selectedPosition = position;
            isSelected = true;
        }

        cell.updateState(enabled, isLoggingOut, removed, false, isSelected, device.isOnline(), device.isSupported());

        // Row 0 is selected when there is no selection yet, when the user hasn't chosen, or when
        // the selected jid has no session contact. This check only runs while row 0 itself is
        // being bound.
        if (selectedPosition == -1 || !userSelected || AppSession.getInstance().getContact(selectedId) == null) {
            if (position == 0) {
                selectCell(0, cell);
            }
        }

        // On extra-large TV layouts, cells let their children take focus and handle clicks
        // themselves. The branches match itemClickListener and use the position captured when the
        // cell was bound.
        int focus = DeviceFeatures.isTvXLarge() ? ViewGroup.FOCUS_BEFORE_DESCENDANTS : ViewGroup.FOCUS_BLOCK_DESCENDANTS;
        cell.setDescendantFocusability(focus);

        if (DeviceFeatures.isTvXLarge()) {
            cell.setClickable(true);
            cell.setBackgroundResource(R.drawable.ab_selectable_background_device_ott);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userSelected = true;

                    DeviceCell cell = (DeviceCell) v;
                    if (cell.isSelectable()) {
                        selectCell(position, cell);
                    } else if (cell.isLocked()) {
                        BillingManager.getInstance().showPrivateModeDialog((Activity) context);
                    } else if (cell.isRemoved()) {
                        BillingManager.getInstance().showHiddenModeDialog((Activity) context);
                    } else {
                        openDevice(position);
                    }
                }
            });
        }
        return cell;
    }

    public int getDeviceCount() {
        // The device count without the tip row. The fragment uses it for the empty state and the
        // overlay milestones.
        return showingTip ? getCount() - 1 : getCount();
    }

    @Override
    public Device getItem(int position) {
        // With the tip showing, the last position is the tip. For example, 3 devices give getCount
        // 4, and position 3 returns null.
        if (position < 0 || position >= getCount() || (showingTip && position >= getCount() - 1)) {
            return null;
        } else {
            return devices.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return showingTip ? devices.size() + 1 : devices.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the last position is the tip; every other position is a device row.
        if (showingTip && position == getCount() - 1) {
            return createTipView(convertView);
        }
        return createDeviceView(position, convertView);
    }

    void openDevice(int position) {
        // Positions from titaniumThreshold - 1 upward get the limit dialog, and lower ones open
        // the subscription screen for tierForCount(position). If titaniumThreshold were 5,
        // positions 0 to 3 would open the subscription screen and 4 upward the dialog.
        if (position >= PurchaseManager.titaniumThreshold - 1) {
            showDeviceLimitDialog();
        } else {
            Navigator.openSubscriptionForPlan(context, 0, deviceSettings.tierForCount(position));
        }
    }

    public void refresh() {
        // Rebuilds from the session and the cloud. selectedId is kept, so the selection survives
        // if the device is still listed.
        setData(loadDevices());
    }

    public void hideTip() {
        showingTip = false;
        notifyDataSetChanged();
    }

    void updateLmStatus(boolean startSucc, boolean init, boolean anonLogin) {
    }

    public void removeDevice(String jid) {
        // The loop only searches, and removal happens after it ends, so the list is never changed
        // while the iterator is live. Only the first device with a matching jid is removed, and
        // nothing is notified when none matches.
        Iterator<Device> iterator = devices.iterator();
        Device found = null;
        while (iterator.hasNext()) {
            Device device = iterator.next();
            if (device.jid.equals(jid)) {
                found = device;
                break;
            }
        }
        if (found != null) {
            devices.remove(found);
            notifyDataSetChanged();
        }
    }

    public void selectCell(int position, DeviceCell cell) {
        selectCellInternal(position, cell, false);
    }

    /**
     * Returns early when the same position is tapped again and its cell already shows the selected
     * device. Otherwise it collapses the old selection and stores the new position. It takes the
     * jid from getItem, so selectedId stays unchanged for the tip row. Finally it expands the new
     * cell's slider.
     */
    public void selectCellInternal(int position, DeviceCell cell, boolean isInternal) {
        if (selectedPosition == position && cell.isDevice(selectedId)) {
            return;
        }

        clearSelection(selectedId);
        selectedPosition = position;
        if (getItem(selectedPosition) != null) {
            selectedId = getItem(selectedPosition).jid;
        }
        cell.setSliderExpanded(true);
    }

    void clearSelection(String oldId) {
        // Update ui
        int childCount = listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = listView.getChildAt(i);
            if (child instanceof DeviceCell) {
                DeviceCell deviceCell = (DeviceCell) child;
                if (deviceCell.isDevice(oldId)) {
                    deviceCell.setSliderExpanded(false);
                }
            }
        }
    }

    // Sort alphabetically, ASC
    private class DeviceNameComparator implements Comparator<Device> {
        /**
         * Orders by model with String.compareTo, so uppercase sorts before lowercase. Null models
         * sort first.
         */
        public int compare(Device left, Device right) {
            String leftCmp = left.model;
            if (leftCmp == null) {
                // Two null models compare as equal.
                return right.model == null ? 0 : -1;
            }
            if (right.model == null) {
                return 1;
            }
            return leftCmp.compareTo(right.model);
        }
    }

}
