/*
 * Hosts the unsubscribe screen: onCreate creates an UnsubscribeFragment, shows it through
 * FragmentUtils in the container layout from getLayoutId, then sets the action bar title.
 */
package com.miladex.billing;

import android.os.Bundle;

import app.cybrook.trackview.R;

import com.miladex.base.BaseFragment;
import com.miladex.base.VFragmentActivity;

import app.navigation.FragmentUtils;

public class UnsubscribeActivity extends VFragmentActivity {
    BaseFragment fragment;

    private void setupActionBar() {
        getSupportActionBar().setTitle(R.string.unsubscribe);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new fragment is created on every onCreate, including after the activity is recreated.
        fragment = new UnsubscribeFragment();
        FragmentUtils.showFragment(this, fragment);
        setupActionBar();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_container;
    }
}
