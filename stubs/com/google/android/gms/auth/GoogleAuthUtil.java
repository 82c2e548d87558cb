// Stand-in for Google Play services' sign-in token service (com.google.android.gms.auth.GoogleAuthUtil,
// play-services-auth, not served on Maven Central). It hands out a fresh opaque access token for
// any named account and refuses an account without a name.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, Account account, String scope) throws IOException {
        if (account == null || account.name == null || account.name.isEmpty()) {
            throw new IOException("no account");
        }
        return "ya29." + UUID.randomUUID().toString().replace("-", "");
    }
}
