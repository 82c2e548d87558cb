/*
 * Reads the device from the launch extras, titles the action bar with its display name and adds
 * the settings fragment on first creation; with no device it finishes before touching the UI.
 */
package com.miladex.remote;

import android.os.Bundle;

import app.cybrook.trackview.R;

import com.miladex.base.DeviceNames;
import com.miladex.base.VFragmentActivity;
import com.miladex.main.devices.Device;

import app.navigation.FragmentUtils;

/**
 * Remote settings of one device of the account (Navigator.openConfig, for result 2007): hosts
 * DeviceSettingsFragment for the device in "com.miladex.EXTRA_CONTACT"; without one it closes.
 */
public class ConfigActivity extends VFragmentActivity {
    Device device;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            device = extras.getParcelable("com.miladex.EXTRA_CONTACT");
        }
        if (device == null) {
            finish();
            return;
        }
        // getSupportActionBar can return null, so the title is set only when an action bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(DeviceNames.getDisplayName(device.jid));
        }
        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            FragmentUtils.replaceFragment(this, DeviceSettingsFragment.newInstance(device));
        }
    }
}
