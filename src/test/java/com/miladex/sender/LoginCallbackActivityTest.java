/*
 * Checks the activity that receives the OAuth redirect: a VIEW intent on the app's own scheme
 * carries the redirect path and a query. The tests check what the activity stores, which screen it
 * starts next and that it finishes.
 */
package com.miladex.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.miladex.base.AppPrefs;
import com.miladex.login.ChinaLoginActivity;
import com.miladex.login.GoogleOAuth;
import com.miladex.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The OAuth return. */
@RunWith(RobolectricTestRunner.class)
public class LoginCallbackActivityTest {

    static LoginCallbackActivity open(String query) {
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("app.cybrook.trackview:/" + GoogleOAuth.redirectUri + query));
        // Only create() runs, so each effect the tests check comes from onCreate.
        return Robolectric.buildActivity(LoginCallbackActivity.class, i).create().get();
    }

    @Test
    public void codeIsKeptAndMainScreenOpens() {
        LoginCallbackActivity a = open("?code=abc123");
        assertEquals("abc123", AppPrefs.getLoginCode());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void missingCodeReturnsToLoginWithFailure() {
        // A query with an error and no code counts as a failure.
        LoginCallbackActivity a = open("?error=access_denied");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ChinaLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("com.miladex.EXTRA_FAILURE", false));
        assertTrue(a.isFinishing());
    }
}
