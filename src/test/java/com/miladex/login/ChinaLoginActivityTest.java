/*
 * Drives the login screen end to end under Robolectric against a local account server that each
 * test starts fresh and stops afterwards. Each test opens the screen through TestSession, fills or
 * clicks views, then pumps the main looper with await until the screen finishes, a bus event
 * arrives or the server answers. It then checks the login state, the saved preferences, the next
 * started screen, dialogs and toasts. A Recorder subscribed to the event bus for the whole test
 * lets tests check which events were posted.
 */
package com.miladex.login;

import static com.miladex.login.TestSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import app.cybrook.trackview.R;

import com.miladex.base.AppConfig;
import com.miladex.base.AppPrefs;
import com.miladex.base.VieApplication;
import com.miladex.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import accountserver.AccountServer;
import app.navigation.Navigator;
import events.EventBus;
import events.LoginEvent;

/** The login screen against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChinaLoginActivityTest {
    /**
     * Replaced in every setUp. It listens on a port the system picks, so URLs in the tests are
     * built from getPort().
     */
    AccountServer server;
    /**
     * Registered in setUp and unregistered in tearDown, so events from one test never reach the
     * next one's checks.
     */
    final TestSession.Recorder recorder = new TestSession.Recorder();

    @Before
    public void setUp() throws Exception {
        // Also grants camera and microphone, re-enables debounced clicks and points the app at
        // this server, holding account "ann" with password "secret".
        server = TestSession.startServer();
        EventBus.register(recorder);
    }

    @After
    public void tearDown() {
        // Unregisters before stop(), which destroys opened screens, clears the login, shuts the
        // message manager down and stops the server.
        EventBus.unregister(recorder);
        TestSession.stop(server);
    }

    /**
     * The screen is tracked by TestSession, so tearDown destroys it even when the test never
     * finishes it.
     */
    ChinaLoginActivity open() {
        return TestSession.open(ChinaLoginActivity.class, null);
    }

    static void type(Activity a, String email, String password) {
        ((EditText) a.findViewById(R.id.email)).setText(email);
        ((EditText) a.findViewById(R.id.password)).setText(password);
    }

    /**
     * Takes the next queued start from the shadow, so a second call sees the start after it;
     * returns null when nothing was started.
     */
    static String nextScreen(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void userNameLoginFinishesAndOpensMainScreen() {
        ChinaLoginActivity a = open();
        // The padded, split name must be saved as "ann", so spaces are removed before the username
        // is stored.
        type(a, " an n ", "secret");
        a.findViewById(R.id.login_button).performClick();

        await(a::isFinishing);
        assertTrue(TestSession.app().isLoggedIn());
        assertEquals("ann", AppPrefs.getLastUsername());
        assertFalse(AppPrefs.isEmailLogin());
        assertEquals(MainActivity.class.getName(), nextScreen(a));
    }

    @Test
    public void emailLoginIsRememberedAsEmailLogin() {
        // Starts from false so the assertion below shows the e-mail login itself set the flag.
        AppPrefs.setEmailLogin(false);
        ChinaLoginActivity a = open();
        // The mixed-case address must come back on the next visit as the lower-case
        // TestSession.EMAIL.
        type(a, "Ann@Example.com", "secret");
        a.findViewById(R.id.login_button).performClick();

        await(a::isFinishing);
        assertTrue(AppPrefs.isEmailLogin());
        // the next visit fills in the e-mail address
        assertEquals(TestSession.EMAIL, ((EditText) open().findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void emptyFieldsShowRequiredAndSendNothing() {
        ChinaLoginActivity a = open();
        type(a, "", "");
        a.findViewById(R.id.login_button).performClick();

        // Both empty fields carry the same required-field error, and no connection is started.
        String required = a.getString(R.string.error_field_required);
        assertEquals(required, String.valueOf(((EditText) a.findViewById(R.id.email)).getError()));
        assertEquals(required, String.valueOf(((EditText) a.findViewById(R.id.password)).getError()));
        assertFalse(TestSession.app().isConnecting());
        assertFalse(a.isFinishing());
    }

    @Test
    public void credentialsFailingTheFormLeaveNoResultForALaterLogin() {
        ChinaLoginActivity a = open();
        // A credentials event with an empty password fails the form and must not start a
        // connection.
        EventBus.post(new ChinaLoginActivity.CredentialsEvent("ann", ""));
        assertFalse(TestSession.app().isConnecting());

        type(a, "ann", "secret");
        a.findViewById(R.id.login_button).performClick();
        await(a::isFinishing);
        // The later valid login finishes the screen, yet the recorder must hold no
        // LoginSuccessEvent, so the refused event left nothing pending.
        assertFalse(recorder.has(ChinaLoginActivity.LoginSuccessEvent.class));
    }

    @Test
    public void wrongPasswordClearsFieldAndShowsDialog() {
        ChinaLoginActivity a = open();
        type(a, "ann", "wrong");
        a.findViewById(R.id.login_button).performClick();

        // A wrong password does not finish the screen, so the wait is on the LoginEvent instead.
        await(() -> recorder.has(LoginEvent.class));
        assertEquals("", ((EditText) a.findViewById(R.id.password)).getText().toString());
        // Covers both a null and an empty stored password.
        assertTrue(org.apache.commons.lang3.StringUtils.isEmpty(AppPrefs.getPassword()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(a.isFinishing());
        assertFalse(TestSession.app().isLoggedIn());
    }

    @Test
    public void signupPageScriptLogsInOnlyFromTheWebDomain() {
        ChinaLoginActivity a = open();
        a.findViewById(R.id.signup_bt).performClick();
        WebView web = a.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:" + server.getPort() + "/signup.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, a.findViewById(R.id.signup_container).getVisibility());

        // Called directly, as the page script would call it.
        WebAppInterface js = new WebAppInterface(a);
        // From any host other than the server's, the script's login is ignored; idling the looper
        // runs anything posted before the check.
        web.loadUrl("http://other.example/signup.html");
        js.login("ann", "secret");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(TestSession.app().isConnecting());

        web.loadUrl("http://127.0.0.1:" + server.getPort() + "/welcome.html");
        js.login("ann", "secret");
        await(a::isFinishing);
        assertTrue(TestSession.app().isLoggedIn());
    }

    @Test
    public void helpOpensTheHelpPageAndContactUsTheContactForm() {
        ChinaLoginActivity a = open();
        // Runs the looper after the click, which re-enables the debounced buttons so the second
        // click is not dropped.
        TestSession.click(a.findViewById(R.id.help_bt));
        assertEquals(AppConfig.demoVideoUrl, shadowOf(a).getNextStartedActivity().getDataString());

        TestSession.click(a.findViewById(R.id.contact_us));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.issue) != null);
    }

    @Test
    public void failedBrowserSignInIsToldOnTheLoginScreen() {
        Activity callback = TestSession.open(Activity.class, null);
        GoogleOAuth.handleAuthFailure(callback);
        // The intent the failure handler started is handed to the login screen, which shows the
        // failure toast on open.
        ChinaLoginActivity a = TestSession.open(ChinaLoginActivity.class, shadowOf(callback).getNextStartedActivity());
        assertEquals(a.getString(R.string.login_failed_title), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordResetPageLoadsAndBackClosesIt() {
        ChinaLoginActivity a = open();
        a.findViewById(R.id.pwd_reset).performClick();
        WebView web = a.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:" + server.getPort() + "/password_reset.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("Forgot password", a._toolbar.getTitle().toString());

        // Back only hides the web container; the screen stays open.
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.signup_container).getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void logoutEndsSessionAndReturnsToLogin() {
        TestSession.signIn();
        // No token to revoke: the revoke request would go to Google's sign-in service, which no test reaches.
        AppPrefs.saveOauthToken(null);
        // A plain activity hosts the logout, which must start the login screen and finish its
        // host.
        Activity main = TestSession.open(Activity.class, null);
        Navigator.logout(main);

        assertFalse(TestSession.app().isLoggedIn());
        assertEquals(ChinaLoginActivity.class.getName(), nextScreen(main));
        assertTrue(main.isFinishing());
    }
}
