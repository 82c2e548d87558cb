package com.miladex.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.cybrook.trackview.R;

import com.miladex.base.SupportMailer;

import app.navigation.Navigator;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

/**
 * Base of the login screens: sets the subclass's layout, binds the views (the common ones here,
 * the subclass's in its own binding), runs setupViews(), and offers the loading dialog, the
 * keyboard and the toolbar title. The sign-up button calls onSignupClicked(); the Help and
 * Contact us links open the help page and the contact form.
 */
public abstract class BaseLoginActivity extends AppCompatActivity {
    @BindView(R.id.signup_bt)
    View _signupBt;
    @BindView(R.id.sub_title)
    View _subTitle;
    @BindView(R.id.help_bt)
    TextView _helpBt;
    @BindView(R.id.contact_us)
    TextView _contactUs;
    @BindView(R.id.login_logo_area)
    View _loginLogoArea;
    @BindView(R.id.toolbar)
    Toolbar _toolbar;

    private Unbinder unbinder;
    private ProgressDialog loadingDialog;

    /** The toolbar's title, as the screens set it. */
    public class TitleBar {
        public void setTitleText(String title) {
            getSupportActionBar().setTitle(title);
        }
    }

    private final TitleBar titleBar = new TitleBar();

    protected abstract int getLayoutId();

    protected abstract void setupViews();

    protected abstract void onSignupClicked();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout's toolbar stands in for the theme's action bar.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        setSupportActionBar(_toolbar);
        setupViews();
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }

    @OnClick(R.id.signup_bt)
    void onSignupButtonClick() {
        onSignupClicked();
    }

    @OnClick(R.id.help_bt)
    void onHelpClick() {
        Navigator.openHelpUrl(this);
    }

    @OnClick(R.id.contact_us)
    void onContactUsClick() {
        SupportMailer.showContactUs(this);
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    /** Shows a modal loading dialog with the given text; a second call only changes the text. */
    protected void showLoading(int messageRes) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(getString(messageRes));
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public boolean isLoading() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    protected void hideSoftKeyboard() {
        View focus = getCurrentFocus();
        if (focus == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
