package com.miladex.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.miladex.permission.PermissionManager;
import com.miladex.ui.CustomPwdView;

import app.cybrook.trackview.R;
import app.navigation.DialogFactory;
import app.navigation.Navigator;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import dialogs.AlertDialogBuilder;

/**
 * Base of the app's screens. onCreate shows the layout named by getLayoutId() (none when it is
 * 0), binds the ButterKnife fields, and makes a Toolbar with id "toolbar" in the layout the action
 * bar. On every resume, unless a screen turns autoCheckEnabled off, it checks that camera and
 * microphone may be used; without them the screen shows the no-permission dialog, whose OK closes
 * the screen. The empty hooks are the steps the subclasses fill in and call from their onCreate.
 */
public abstract class VFragmentActivity extends AppCompatActivity {

    protected Toolbar _toolbar;
    /** Optional text in the toolbar (id toolbar_user): the user a screen is about. */
    protected TextView _toolbarUser;

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** When true (the default), onResume runs checkPermissionsOrExit(). */
    protected boolean autoCheckEnabled = true;

    private Unbinder unbinder;
    private ProgressDialog progressDialog;
    private AlertDialogBuilder permissionDialog;
    private AlertDialogBuilder lockDialog;

    /** The screen's layout; 0 shows none. */
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            View content = getLayoutInflater().inflate(layoutId, null);
            View toolbar = content.findViewById(R.id.toolbar);
            // A layout with its own toolbar replaces the theme's action bar.
            if (toolbar instanceof Toolbar) {
                supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            setContentView(content);
            unbinder = ButterKnife.bind(this);
            if (_toolbar != null) {
                setSupportActionBar(_toolbar);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (autoCheckEnabled) {
            checkPermissionsOrExit();
        }
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }

    /**
     * Without the permissions the start asks for (camera and microphone; below API 30 storage too)
     * the screen cannot work: the dialog's OK closes it.
     */
    protected void checkPermissionsOrExit() {
        if (PermissionManager.hasMediaPermissions())
            return;
        if (permissionDialog == null) {
            permissionDialog = PermissionManager.createNoPermissionDialog(this);
        }
        if (!permissionDialog.isShowing()) {
            permissionDialog.showIn(this);
        }
    }

    public void showProgress() {
        showProgress(R.string.loading);
    }

    /** A modal spinner with the given text; a second call only changes the text. */
    public void showProgress(int messageId) {
        if (Navigator.isActivityInvalid(this))
            return;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(getString(messageId));
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * The app lock: a PIN dialog that cannot be cancelled. The PIN set in the advanced settings
     * (AppPrefs.getPasswordProtection) unlocks it and the start goes on (onAppUnlocked); a wrong
     * PIN clears the field and says so; Cancel closes the screen.
     */
    protected void showAppLock() {
        if (lockDialog != null && lockDialog.isShowing())
            return;
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        final CustomPwdView pinView = new CustomPwdView(this, null);
        final TextView errorView = new TextView(this);
        content.addView(pinView);
        content.addView(errorView);
        pinView.setPasswordListener(new CustomPwdView.PasswordInputListener() {
            @Override
            public void onInputComplete() {
                pinView.setInputComplete(true);
                lockDialog.enablePositiveButton();
            }

            @Override
            public void onInputIncomplete() {
                pinView.setInputComplete(false);
                lockDialog.disablePositiveButton();
            }
        });

        lockDialog = DialogFactory.create(this);
        lockDialog.setTitle(R.string.app_lock_title);
        lockDialog.setCustomView(content, Math.round(16 * getResources().getDisplayMetrics().density));
        lockDialog.setNotCancelable();
        lockDialog.setPositiveButton(R.string.ok, null);
        lockDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        lockDialog.disablePositiveButton();
        lockDialog.showIn(this);
        // OK is handled here, so a wrong PIN keeps the dialog open.
        if (lockDialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            lockDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pinView.getText().equals(AppPrefs.getPasswordProtection())) {
                        lockDialog.dismiss();
                        onAppUnlocked();
                    } else {
                        errorView.setText(R.string.app_lock_wrong_pin);
                        pinView.clearPassword();
                    }
                }
            });
        }
    }

    /** After the app lock: the login screen without stored credentials, else the main screen. */
    protected void onAppUnlocked() {
        if (!AppPrefs.hasStoredCredentials())
            Navigator.openLogin(this);
        else
            Navigator.openMainActivity(this);
        finish();
    }

    // Steps the subclasses fill in; each subclass calls its own from onCreate.

    protected void proceed() {
    }

    protected void init() {
    }

    protected void initViews() {
    }

    protected void setupViews() {
    }

    protected void initContent() {
    }

    protected void setupContent() {
    }

    protected void setupFragments() {
    }

    protected void initialize() {
    }
}
