/*
 * Acts as the launch gate: onStart runs the service status check and either shows an outdated
 * screen or moves on to permissions and navigation. On first install with API 24 or higher a
 * PermissionRequireDialog is shown, and onDismiss then asks PermissionHelper for permissions,
 * which calls back into the package-private methods here. Every permission outcome ends in
 * proceed, so a denial still lets the app start. proceed either calls showAppLock or, through
 * navigateToStart, opens login or the main screen and finishes.
 */
package com.miladex.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import app.cybrook.trackview.R;

import com.miladex.base.DeviceFeatures;
import com.miladex.base.ServiceChecks;
import com.miladex.base.AppPrefs;
import com.miladex.base.TrackViewApp;
import com.miladex.base.VFragmentActivity;
import com.miladex.base.VieApplication;
import com.miladex.permission.PermissionManager;
import com.miladex.permission.PermissionRequireDialog;

import app.navigation.Logger;
import app.navigation.Navigator;

import permissions.dispatcher.PermissionRequest;

public class TrackView extends VFragmentActivity
        implements DialogInterface.OnDismissListener {

    /**
     * Tells the two buttons apart by identity with the views stored by showOutdatedScreen, so it
     * acts only after that method has run.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == learnMoreButton) {
                Navigator.openWebsite(TrackView.this);
            } else if (view == updateButton) {
                Navigator.openDownloadRedirect(TrackView.this);
            }
        }
    };

    private TextView outdatedTextView;
    private View learnMoreButton;
    private View updateButton;

    public TrackView() {
        // Created but never scheduled.
        new Runnable() {
            @Override
            public void run() {
                navigateToStart();
            }
        };
    }

    private void navigateToStart() {
        if (!AppPrefs.hasStoredCredentials())
            Navigator.openLogin(this);
        else
            Navigator.openMainActivity(this);

        // Finishes after either branch so this activity does not stay on the back stack.
        finish();
    }

    private void showOutdatedScreen(int reason) {
        setContentView(R.layout.activity_outdated);

        outdatedTextView = findViewById(R.id.outdate_tv);
        // Reason 1 selects date_incorrect and any other non-zero reason selects app_outdated; the
        // text is parsed as HTML.
        int stringId = reason == 1 ? R.string.date_incorrect : R.string.app_outdated;
        String text = TrackViewApp.getStringRes(stringId);
        outdatedTextView.setText(Html.fromHtml(text));

        learnMoreButton = findViewById(R.id.learnmore_bt);
        learnMoreButton.setOnClickListener(buttonClickListener);
        updateButton = findViewById(R.id.update_bt);
        updateButton.setOnClickListener(buttonClickListener);
    }

    void onAllPermissionsGranted() {
        Logger.log("hasPermission");
        proceed();
    }

    void onBasicPermissionsGranted() {
        Logger.log("hasPermission");
        proceed();
    }

    void onPermissionDenied() {
        Logger.log("onPermissionDenied");
        proceed();
    }

    void onPermissionNeverAskAgain() {
        Logger.log("onPermissionNeverAskAgain");
        proceed();
    }

    void showPermissionRationale(final PermissionRequest rationale) {
        Logger.log("showRationaleForPermission");
        // No rationale is shown: proceed at once re-requests the full set with code 13.
        rationale.proceed();
    }

    // Activity =================================================

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        autoCheckEnabled = false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Logger.log("permission dialog on cancel");
        // Below API 30 the full set including storage is requested, otherwise only camera and
        // audio.
        if (DeviceFeatures.isApiBelow30)
            PermissionHelper.requestAllPermissions(this);
        else
            PermissionHelper.requestBasicPermissions(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Only 0 counts as passing; this runs on every onStart, so returning to the activity
        // repeats the check and the navigation.
        int reason = ServiceChecks.checkStatus(this);
        if (reason == 0) {
            if (DeviceFeatures.isApiBelow24 || !AppPrefs.isFirstInstall()) {
                proceed();
            } else {
                (new PermissionRequireDialog()).show(getSupportFragmentManager(), "permission dialog");
            }
        } else {
            showOutdatedScreen(reason);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void proceed() {
        if (AppPrefs.hasPasswordProtection()) {
            showAppLock();
        } else {
            navigateToStart();
        }

        // Checked after the lock or navigation call, so location services are refreshed in either
        // branch; the cast requires the application to be a VieApplication.
        if (PermissionManager.hasFineLocation()) {
            ((VieApplication) getApplication()).refreshLocationServices();
            Logger.log("hasLocationPermission");
        }
    }
}
