/*
 * Shows a screen that explains the remote permission requirement and, on Continue, hands the
 * request to PermissionFlow. PermissionFlow checks and requests the permissions, then routes each
 * result back into the callback methods below. It asks for camera, audio and storage when
 * DeviceFeatures.isApiBelow30 is set, otherwise for camera and audio only. The grant, denial and
 * never-ask-again callbacks finish the activity, while the rationale callback re-requests straight
 * away.
 */
package com.miladex.permission;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.BindView;
import butterknife.OnClick;

import com.miladex.base.DeviceFeatures;
import com.miladex.base.VFragmentActivity;

import app.navigation.Logger;

/**
 * Explains the remote permission requirement and requests camera and audio, plus storage on API
 * below 30. Every result path ends in finish().
 */
public class PermissionDialogActivity extends VFragmentActivity {

    @BindView(R.id.text_permission_require)
    TextView _permissionRequire;

    @BindView(R.id.layout_main)
    View _main;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_permission_dialog;
    }

    @OnClick(R.id.continue_btn)
    void onContinueClicked() {
        // Hides the explanation while the system permission prompt is up.
        _main.setVisibility(View.GONE);
        if (DeviceFeatures.isApiBelow30) {
            PermissionFlow.requestAllPermissions(this);
        } else {
            PermissionFlow.requestCameraAndAudio(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen asks for the permissions itself: the base's no-permission exit must not
        // close it first.
        autoCheckEnabled = false;
        _permissionRequire.setText(getString(R.string.permission_remote_require, getString(R.string.app_name)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionFlow picks the callback by request code and ignores codes it does not know.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionFlow.handlePermissionResult(this, requestCode, grantResults);
    }

    void onBasicPermissionsGranted() {
        Logger.log("PermissionDialogActivity hasPermission");
        finish();
    }

    void onAllPermissionsGranted() {
        Logger.log("PermissionDialogActivity hasPermission");
        finish();
    }

    void showRationaleForPermission(permissions.dispatcher.PermissionRequest callback) {
        Logger.log("PermissionDialogActivity showRationaleForPermission");
        // No rationale is shown; proceeding at once re-issues the four-permission request under
        // code 11.
        callback.proceed();
    }

    void onPermissionNeverAskAgain() {
        Logger.log("PermissionDialogActivity onPermissionNeverAskAgain");
        finish();
    }

    void onPermissionDenied() {
        Logger.log("PermissionDialogActivity onPermissionDenied");
        finish();
    }

}
