/*
 * Routes a notification tap and then finishes in onCreate: a data URI is opened as a view intent
 * whatever the type extra says, type 3 opens a call to the Device parcel, type 1 opens a tab, and
 * anything else, including a missing type read as -1, opens the main activity.
 */
package com.miladex.activity;

import android.content.Intent;
import android.os.Bundle;

import com.miladex.base.VFragmentActivity;
import com.miladex.main.devices.Device;

import analytics.Analytics;

import events.AppEvent;
import events.EventBus;

import app.navigation.Navigator;

public class SwitcherActivity extends VFragmentActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        int type = intent.getIntExtra("com.miladex.EXTRA_NOTIF", -1);
        Analytics.logValue("NOTIF_CLICKED", type);
        if (intent.getData() != null) {
            Navigator.startActivitySafe(this, new Intent(Intent.ACTION_VIEW, intent.getData()));
        } else if (type == 3) {
            Device device = intent.getParcelableExtra("com.miladex.EXTRA_CONTACT");
            Navigator.openCall(this, device);
        } else if (type == 1) {
            // An alert notification: the Messages tab (MainPagerAdapter position 2; there is no
            // tab 10).
            Navigator.openMainActivityAtTab(this, 2);
        } else {
            Navigator.openMainActivity(this);
            if (type == 2) {
                // Posted only for type 2, after the main activity has been started.
                EventBus.post(new AppEvent(0));
            }
        }

        finish();
    }
}
