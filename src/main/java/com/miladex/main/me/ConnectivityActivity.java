/*
 * Screen for improving connectivity that makes one of two guidance views visible depending on
 * device type and sets the action bar title. setupViews runs once from onCreate and reads the
 * bound view fields, so those fields must already be assigned when it runs.
 */
package com.miladex.main.me;

import android.os.Bundle;

import app.cybrook.trackview.R;

import butterknife.BindView;

import com.miladex.base.DeviceFeatures;
import com.miladex.base.VFragmentActivity;
import com.miladex.ui.OptimizationMethodsView;
import com.miladex.ui.WhitelistStepView;

import app.navigation.ViewUtils;

public class ConnectivityActivity extends VFragmentActivity {
    @BindView(R.id.optimization) OptimizationMethodsView _optimizationView;
    @BindView(R.id.whitelist_view) WhitelistStepView _whitelistView;

    @Override protected int getLayoutId() {
        return R.layout.activity_connectivity;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupViews();
    }

    @Override protected void setupViews() {
        // Only the chosen view is made visible here; the other view is not touched, so its
        // visibility stays whatever the layout gives it.
        if (!DeviceFeatures.isTvDevice()) {
            ViewUtils.setVisible(_optimizationView, true);
        } else {
            ViewUtils.setVisible(_whitelistView, true);
        }

        getSupportActionBar().setTitle(R.string.me_improve_connectivity);
    }
}
