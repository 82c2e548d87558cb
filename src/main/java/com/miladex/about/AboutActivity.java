/*
 * Hosts the about screen in a generic fragment container: each creation shows a new AboutFragment,
 * and that fragment calls setupToolbar from its onResume to set the title and make the toolbar's
 * navigation icon act as back.
 */
package com.miladex.about;

import android.os.Bundle;
import android.view.View;

import app.cybrook.trackview.R;

import com.miladex.base.VFragmentActivity;

import app.navigation.FragmentUtils;

public class AboutActivity extends VFragmentActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_container;
    }

    public void setupToolbar(int titleId) {

        // Returns before setting the title when there is no toolbar or it has no navigation icon.
        if (_toolbar == null || _toolbar.getNavigationIcon() == null)
            return;

        getSupportActionBar().setTitle(titleId);
        _toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        proceed();
    }

    @Override
    protected void proceed() {
        FragmentUtils.showFragment(this, new AboutFragment());
    }
}
