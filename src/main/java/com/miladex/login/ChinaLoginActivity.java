/*
 * Runs a login screen that signs in with a username or email and a password, offers QR-code
 * sign-in in a full-screen popup, and shows signup and password-reset pages in an in-app WebView.
 * The login button and the keyboard's action both go through attemptLogin, which checks the fields
 * and calls doLogin. doLogin saves the credentials to AppPrefs and starts the login in the
 * application object, and the outcome comes back as a LoginEvent on the event bus. A layout
 * listener watches for the soft keyboard and slides the form up when the keyboard would cover the
 * login button. The QR controller is started in onCreate, started and reset with onStart and
 * onStop, and stopped in onDestroy.
 */
package com.miladex.login;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.BindView;
import butterknife.OnClick;

import analytics.Analytics;
import com.miladex.base.AppConfig;
import com.miladex.base.DeviceFeatures;
import com.miladex.base.AppPrefs;
import com.miladex.base.TrackViewApp;
import com.miladex.base.VieApplication;
import events.EventBus;
import events.LoginEvent;
import events.QrImageResetEvent;
import com.miladex.login.qrMsg.ConnectionMsg;
import com.miladex.main.settings.CheckedTextRow;
import com.miladex.ui.PasswordTransformation;
import dialogs.AlertDialogBuilder;
import com.miladex.util.SessionUtils;
import app.navigation.ViewUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * _signupBt, _helpBt, _contactUs, _subTitle, _loginLogoArea, _toolbar and the loading and keyboard
 * helpers are not declared here, so they come from BaseLoginActivity.
 */
public class ChinaLoginActivity extends BaseLoginActivity {
    @BindView(R.id.email)
    EditText _emailVw;
    @BindView(R.id.password)
    EditText _passwordVw;

    @BindView(R.id.login_button)
    View _loginBt;
    @BindView(R.id.qr_login)
    TextView _qrLoginBt;
    @BindView(R.id.qr_login_divider)
    TextView _qrLoginDivider;

    @BindView(R.id.login_form)
    View _loginForm;
    @BindView(R.id.signup_container)
    ViewGroup _webCtr;
    @BindView(R.id.webview)
    WebView _webview;

    @BindView(R.id.pwd_reset)
    TextView _pwdResetBt;

    @BindView(R.id.cn_server_cb)
    CheckedTextRow _cnServerCb;
    @BindView(R.id.local_server_et)
    EditText _localServerEt;

    @BindView(R.id.login_root)
    LoginLayout _rootView;

    ImageView qrCodeView;

    TextView qrSubTitle;

    PopupWindow qrPopup;

    PopupWindow qrHelpPopup;

    AlertDialogBuilder notifyDialog;

    /**
     * Hold the values of the current attempt; doLogin reads only these, and fillCredentials sets
     * them without touching the form fields.
     */
    protected String email;
    protected String password;

    /**
     * Filled in setupViews with the last email or the last username, depending on whether the last
     * login used an email; the password stays empty unless the config saves passwords.
     */
    protected String lastEmail = "";
    protected String lastPassword = "";

    protected boolean webLoaded;

    private QrLoginController qrController = new QrLoginController();

    /**
     * True only while a login started by a CredentialsEvent waits for its result; that result is
     * then re-posted once as LoginSuccessEvent or WrongPasswordEvent, and the flag is cleared.
     */
    private boolean pendingLogin = false;

    /**
     * The threshold starts at zero and is set to the status bar height on the first layout; keypad
     * heights at or below it count as no keyboard. The offset is how far the keypad exceeds the
     * threshold and is used by onKeyboardShown.
     */
    private int keyboardThreshold = 0;
    private boolean keyboardVisible = false;
    private int keyboardOffset = 0;

    protected ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (keyboardThreshold == 0) {
                keyboardThreshold = ViewUtils.getStatusBarHeight(ChinaLoginActivity.this);
            }

            Rect r = new Rect();
            _rootView.getWindowVisibleDisplayFrame(r);
            int screenHeight = _loginForm.getRootView().getHeight();
            // exclude the navigation bar
            if (ViewUtils.hasNavigationBar(ChinaLoginActivity.this)) {
                screenHeight -= ViewUtils.getNavigationBarHeight(ChinaLoginActivity.this);
            }

            // Example: a screen height of 2000 minus a 100 navigation bar gives 1900; a visible
            // frame from 0 to 1100 leaves a keypad of 800; with a threshold of 60 the offset
            // becomes 740 and the keyboard counts as shown.
            int keypadHeight = screenHeight - (r.bottom - r.top);
            if(keypadHeight > keyboardThreshold) {
                keyboardOffset = keypadHeight - keyboardThreshold;
            }

            // The callbacks run only when the state flips, so repeated layouts with the keyboard
            // open do not restart the animation.
            if (keyboardVisible) {
                if (keypadHeight <= keyboardThreshold) {
                    keyboardVisible = false;
                    onKeyboardHidden();
                }
            } else {
                if (keypadHeight > keyboardThreshold) {
                    keyboardVisible = true;
                    onKeyboardShown();
                }
            }
        }
    };

    /**
     * Checks that the popup exists and is showing, so every LoginEvent can call it whether or not
     * the QR popup is open.
     */
    private void dismissQrPopup() {
        if (qrPopup != null && qrPopup.isShowing()) {
            qrPopup.dismiss();
        }
    }

    /**
     * These two are posted only for logins started by a CredentialsEvent and carry no data.
     */
    static public class LoginSuccessEvent {
    }

    static public class WrongPasswordEvent {
    }

    static public class ConnectionEvent {
        public ConnectionMsg connectionMsg;
        public ConnectionEvent(ConnectionMsg connectionMsg) {
            this.connectionMsg = connectionMsg;
        }

    }

    /**
     * Posting one fills both fields and logs in as if the button were tapped, with pendingLogin
     * set so the outcome is re-posted; the handler reads the fields directly.
     */
    static public class CredentialsEvent {
        String email;
        String password;
        public CredentialsEvent(String email, String password) {
            this.email= email;
            this.password = password;
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so these handlers act only while the
     * screen exists.
     */
    EventBus.EventSubscriber eventSubscriber = new EventBus.EventSubscriber() {

        public void onEventMainThread(LoginEvent event) {
            // Every login outcome closes the QR popup first; statuses other than the two below
            // change nothing else.
            dismissQrPopup();
            if ("LOGIN_SUCCESSFUL".equals(event.status)) {
                if (pendingLogin) {
                    EventBus.post(new LoginSuccessEvent());
                    pendingLogin = false;
                }
                SessionUtils.onLoginSuccess(ChinaLoginActivity.this);
                hideLoading();
                finish();
            } else if ("WRONG_PASSWORD".equals(event.status)) {
                hideLoading();
                // The field and the stored password are cleared so a retry needs new input; the
                // dialog is shown only if it is not already up, so repeated events do not stack
                // it.
                _passwordVw.setText("");
                AppPrefs.setPassword(null);
                if (pendingLogin) {
                    EventBus.post(new WrongPasswordEvent());
                    pendingLogin = false;
                }
                if (!notifyDialog.isShowing()) {
                    notifyDialog.showIn(ChinaLoginActivity.this);
                }
            }
        }

        public void onEventMainThread(QrImageResetEvent ev) {
            // The old code image is cleared before the controller restarts, so a stale code is
            // never left on screen.
            qrCodeView.setImageDrawable(null);
            qrController.restart(qrCodeView);
        }

        public void onEventMainThread(CredentialsEvent event) {
            _emailVw.setText(event.email);
            _passwordVw.setText(event.password);
            pendingLogin = true;
            // The view argument is null; onLoginClick does not read it.
            onLoginClick(null);
        }

        public void onEventMainThread(QrLoginController.StartLoginEvent ev) {
            qrSubTitle.setText(R.string.qr_login_sub_title);
        }

        public void onEventMainThread(QrLoginController.NetworkUnavailableEvent ev) {
            qrCodeView.setImageDrawable(getResources().getDrawable(R.drawable.no_network));
            qrSubTitle.setText(R.string.qr_no_network);
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            updateButtonColors();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // intentionally left blank
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // intentionally left blank
        }
    };

    /**
     * Example: both fields empty makes login gray and signup blue; any text in either field swaps
     * the two colors.
     */
    private void updateButtonColors() {
        if (TextUtils.isEmpty(_emailVw.getText()) && TextUtils.isEmpty(_passwordVw.getText())) {
            _loginBt.setBackgroundResource(R.drawable.bg_btn_login_gray);
            _signupBt.setBackgroundResource(R.drawable.bg_btn_login_blue);
        } else {
            _loginBt.setBackgroundResource(R.drawable.bg_btn_login_blue);
            _signupBt.setBackgroundResource(R.drawable.bg_btn_login_gray);
        }
    }

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
            // Fires on the editor action whose id is R.id.login, or on IME_NULL, which Android
            // reports for the Enter key; returning true consumes the event.
            if (id == R.id.login || id == EditorInfo.IME_NULL) {
                attemptLogin();
                return true;
            }
            return false;
        }
    };

    private void setupLocalServerRow() {
        // Only local-server builds change anything: links are hidden and the switch is shown, and
        // the server field is visible only while the switch is on, which is also the only time
        // doLogin reads it.
        if (AppConfig.isLocalServerBuild()) {
            ViewUtils.setVisible(_subTitle, false);
            ViewUtils.setVisible(_signupBt, false);
            ViewUtils.setVisible(_pwdResetBt, false);
            ViewUtils.setVisible(_helpBt, false);
            ViewUtils.setVisible(_contactUs, false);
            ViewUtils.setVisible(_cnServerCb, true);
            _cnServerCb.setTitle("使用本地服务器");
            _cnServerCb.setChecked(AppPrefs.isLocalServerEnabled());
            _cnServerCb.setDividerVis(false);
            _cnServerCb.setSwitchChangedListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    AppPrefs.setLocalServerEnabled(isChecked);
                    ViewUtils.setVisible(_localServerEt, _cnServerCb.isSwitchOn());
                }
            });
            _localServerEt.setText(VieApplication.localServer);
            ViewUtils.setVisible(_localServerEt, _cnServerCb.isSwitchOn());
        }
    }

    private void showSignup() {
        String url = getString(R.string.signup_url, VieApplication.getWebDomain());
        loadWebPage(url);
        getTitleBar().setTitleText(getString(R.string.signup_title));
        ViewUtils.setVisible(_webCtr, true);
    }

    private void showPasswordReset() {
        String url = getString(R.string.pwd_reset_url, VieApplication.getWebDomain());
        loadWebPage(url);
        String title = getString(R.string.forget_password);
        // Drops one trailing "?", so a title such as "Forgot password?" becomes "Forgot password".
        if (title.endsWith("?")) {
            title = title.substring(0, title.length() - 1);
        }
        getTitleBar().setTitleText(title);
        ViewUtils.setVisible(_webCtr, true);
    }

    private void onKeyboardHidden() {
        // Hiding the keyboard puts the form back in place and clears field errors.
        _loginForm.animate().translationY(0);
        ViewUtils.setError(_emailVw, null);
        ViewUtils.setError(_passwordVw, null);
    }

    private void onKeyboardShown() {
        float animY = 0;

        if (AppConfig.isChinaBuild()) {
            // Example: 1900 screen - 400 logo area - 900 button bottom - 740 offset - 60 status
            // bar = -200, so the form moves up by 220.
            animY = DeviceFeatures.getScreenHeight() - _loginLogoArea.getHeight() - _loginBt.getBottom() - keyboardOffset - ViewUtils.getStatusBarHeight(this);
        } else {
            animY = DeviceFeatures.getScreenHeight() - _loginLogoArea.getHeight() - _loginBt.getBottom() - keyboardOffset - ViewUtils.getStatusBarHeight(this);
        }


        // The form moves only when the result is negative, that is, when the button would sit
        // under the keyboard, plus a 20-pixel margin.
        if (animY < 0) {
            _loginForm.animate().translationY(animY - 20);
        }
        ViewUtils.setError(_emailVw, null);
        ViewUtils.setError(_passwordVw, null);
    }

    private void showQrPopup() {
        qrPopup.showAtLocation(_rootView, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
    }

    private void showQrHelp() {
        qrHelpPopup.showAtLocation(_rootView, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_cn;
    }

    @Override
    protected void setupViews() {
        lastEmail = AppPrefs.isEmailLogin() ? AppPrefs.getLastEmail() : AppPrefs.getLastUsername();
        lastPassword = AppConfig.shouldSavePassword() ? AppPrefs.getSavedPassword() : "";

        // The toolbar's navigation only closes an open web page and never leaves the screen.
        _toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close web page
                if (_webCtr.getVisibility() == View.VISIBLE) {
                    ViewUtils.setVisible(_webCtr, false);
                }
            }
        });

        webLoaded = false;

        _loginForm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DeviceFeatures.hideKeyboard(ChinaLoginActivity.this);
                // Returning false lets the touch still reach the form's children after the
                // keyboard is hidden.
                return false;
            }
        });

        int offset = (int) getResources().getDimension(R.dimen.login_input_area_top_offset);
        // The top padding is reduced by the dimension, which lifts the input area.
        _loginForm.setPadding(_loginForm.getPaddingLeft(), _loginForm.getPaddingTop() - offset, _loginForm.getPaddingRight(), _loginForm.getPaddingBottom());
        _loginForm.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        _emailVw.setText(lastEmail);
        _emailVw.addTextChangedListener(textWatcher);

        _passwordVw.setText(lastPassword);
        _passwordVw.addTextChangedListener(textWatcher);
        _passwordVw.setOnEditorActionListener(editorActionListener);
        _passwordVw.setVisibility(View.VISIBLE);
        _passwordVw.setTransformationMethod(new PasswordTransformation());

        // The cursor starts in the password field when a last email or username was filled in.
        if (StringUtils.isEmpty(lastEmail)) {
            _emailVw.requestFocus();
        } else {
            _passwordVw.requestFocus();
        }

        updateButtonColors();
        setupLocalServerRow();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open web page; only the next press finishes the screen.
        if (!isFinishing()) {
            // Close web page
            if (_webCtr.getVisibility() == View.VISIBLE) {
                ViewUtils.setVisible(_webCtr, false);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.register(eventSubscriber);

        // These must run before the controller starts and before onStart, because they create
        // qrCodeView and qrSubTitle, which startLogin and the event handlers use.
        initQrPopup();
        initQrHelpPopup();

        _qrLoginBt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        _contactUs.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        _helpBt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        ViewUtils.setVisible(_qrLoginBt, LoginStyles.qrLoginEnabled);
        ViewUtils.setVisible(_qrLoginDivider, LoginStyles.qrLoginEnabled);

        qrController.start();
        notifyDialog = NotifyDialogFactory.create(this);

        // Navigator.openLoginScreen sets this after a failed browser sign-in; told once, not on a rebuild.
        if (savedInstanceState == null && getIntent().getBooleanExtra("com.miladex.EXTRA_FAILURE", false)) {
            TrackViewApp.showErrorToast(R.string.login_failed_title);
        }
    }

    @Override
    protected void onDestroy() {
        // The controller stops and the subscriber is removed before super.onDestroy, so QR updates
        // and login events end before the activity is torn down.
        qrController.stop();
        EventBus.unregister(eventSubscriber);

        clearWebLoaded();

        // setupViews adds the listener on every build, so it is removed on every build.
        ViewUtils.removeGlobalLayoutListener(_loginForm, globalLayoutListener);

        super.onDestroy();
    }

    @OnClick(R.id.login_button)
    public void onLoginClick(View loginButton) {
        // The password field's input method is hidden only when attemptLogin actually started a
        // login.
        Analytics.logEventWithValue("BT_LOGIN", 2);
        if (attemptLogin()) {
            DeviceFeatures.hideInputMethod(_passwordVw);
        }
    }

    @OnClick(R.id.pwd_reset)
    public void onPwdResetClick(View resetButton) {
        showPasswordReset();
    }

    @OnClick(R.id.qr_login)
    public void onQrLoginClick(View view) {
        Analytics.logEvent("QR_BT_SHOW");
        hideSoftKeyboard();
        showQrPopup();
    }

    @Override
    protected void onSignupClicked() {
        hideSoftKeyboard();
        showSignup();
    }

    @Override
    protected void onStart() {
        super.onStart();
        qrController.startLogin(qrCodeView);
    }

    @Override
    protected void onStop() {
        // Pairs with startLogin in onStart, so each visible period gets a fresh QR login.
        qrController.reset();
        super.onStop();
    }

    /**
     * Attempts to sign in with the account specified by the login form.
     * If there are form errors (missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     * Returns true if the login was started.
     */
    public boolean attemptLogin() {
        // Reset errors.
        ViewUtils.setError(_emailVw, null);
        // The field values are read into email and password here, and validation then works only
        // on those copies.
        ViewUtils.setError(_passwordVw, null);

        // Store values at the time of the login attempt.
        email = _emailVw.getText().toString();

        // Besides trimming, this also writes the cleaned value back into the field.
        trimEmail();

        password = _passwordVw.getText().toString();

        hideSoftKeyboard();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(password)) {
            // The password is checked before the email, so when both are empty focusView ends on
            // the email field, the first on the form. In a China build, any value containing "@"
            // is refused, so only usernames are accepted there.
            ViewUtils.setError(_passwordVw, getString(R.string.error_field_required));
            focusView = _passwordVw;
            cancel = true;
        }

        // Check for a valid email
        if (TextUtils.isEmpty(email)) {
            ViewUtils.setError(_emailVw, getString(R.string.error_field_required));
            focusView = _emailVw;
            cancel = true;
        } else if (AppConfig.isChinaBuild() && email.contains("@")) {
            ViewUtils.setError(_emailVw, getString(R.string.error_only_username));
            focusView = _emailVw;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
            hideLoading();
            // No login started, so a credentials login waits for no result.
            pendingLogin = false;
        } else {
            // Show the loading dialog and start the login.
            doLogin();
        }

        // The returned value tells onLoginClick whether a login started.
        return !cancel;
    }

    void trimEmail() {
        // Removes every whitespace character, not only the ends: "  ab c " becomes "abc".
        String trimmed = email.trim().replaceAll("\\s","");

        // setText runs only on a real change, since it triggers the text watcher again.
        if (!email.equals(trimmed)) {
            email = trimmed;
            _emailVw.setText(email);
        }
    }

    protected void doLogin() {
        // The field is visible only in a local-server build with the switch on; its trimmed text
        // is saved as the server address only when it differs from the current one.
        if (_localServerEt.getVisibility() == View.VISIBLE) {

            String newServer = _localServerEt.getText().toString().trim();

            if (!VieApplication.localServer.equals(newServer)) {
                VieApplication.localServer = newServer;
                AppPrefs.saveStringToMain("PREF_VB_LOCAL_SERVER", newServer);
            }
        }

        VieApplication.prepareLogin();
        showLoading(R.string.china_login_loading);

        if (email.contains("@")) {
            // User logs in with email address & password
            AppPrefs.setLastUsername(VieApplication.usernameFromEmail(email));
            email = VieApplication.normalizeEmail(email);
            AppPrefs.setLastEmail(email);
            AppPrefs.setEmailLogin(true);
        } else {
            // User logs in with username
            String derivedEmail = VieApplication.emailFromUsername(email);

            AppPrefs.setLastUsername(email);
            AppPrefs.setLastEmail(derivedEmail);
            AppPrefs.setEmailLogin(false);
        }

        // The current password is always stored, while the saved copy is kept only when the config
        // allows it; a wrong password clears the stored one again.
        AppPrefs.setPassword(password);

        if (AppConfig.shouldSavePassword()) {
            AppPrefs.setSavedPassword(password);
        }

        SessionUtils.onLoginStart(TrackViewApp.getInstance());
        // The result arrives later as a LoginEvent, which eventSubscriber handles.
        Analytics.onLogin();
        ((VieApplication) TrackViewApp.getInstance()).startLogin("NewLogin");

    }

    /**
     * Skips validation and trimming and leaves the form untouched; WebAppInterface calls this when
     * the web page reports a login.
     */
    public void fillCredentials(String username, String password) {
        email = username;
        this.password = password;
        doLogin();
    }

    public void clearWebLoaded() {
        webLoaded = false;
    }

    /**
     * Each call enables JavaScript and exposes a new WebAppInterface to the page under the name
     * "Android" before loading, so page scripts can call login and onRegisterSuccess.
     */
    private void loadWebPage(String url) {
        _webview.getSettings().setJavaScriptEnabled(true);
        _webview.setWebChromeClient(new WebChromeClient());
        _webview.setWebViewClient(new WebViewClient());
        _webview.addJavascriptInterface(new WebAppInterface(this), "Android");
        _webview.loadUrl(url);

        webLoaded = true;
    }

    private void initQrPopup() {
        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        final View layout = mLayoutInflater.inflate(R.layout.layout_qrcode_login, null);
        qrCodeView = (ImageView) layout.findViewById(R.id.qrcode_view);
        qrSubTitle = (TextView) layout.findViewById(R.id.qrcode_sub_title);
        layout.findViewById(R.id.close_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEvent("QR_BT_RET");
                dismissQrPopup();
            }
        });
        layout.findViewById(R.id.qr_help_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQrHelp();
            }
        });
        // A full-screen, focusable popup that outside touches do not dismiss; it closes from its
        // close button or on any LoginEvent.
        qrPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        qrPopup.setBackgroundDrawable(new BitmapDrawable());
        qrPopup.setOutsideTouchable(false);
        qrPopup.setFocusable(true);
    }

    private void initQrHelpPopup() {
        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        // The help popup opens over the QR popup, and its return button closes only the help
        // popup.
        final View layout = mLayoutInflater.inflate(R.layout.layout_qrcode_login_help, null);
        layout.findViewById(R.id.ret_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qrHelpPopup.dismiss();
            }
        });
        qrHelpPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        qrHelpPopup.setBackgroundDrawable(new BitmapDrawable());
        qrHelpPopup.setOutsideTouchable(false);
        qrHelpPopup.setFocusable(true);
        qrHelpPopup.setAnimationStyle(R.style.qrcode_anim);
    }

}
