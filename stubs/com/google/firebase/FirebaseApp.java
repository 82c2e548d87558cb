// Stand-in for com.google.firebase.FirebaseApp (Firebase core, not served): one default app,
// always configured on this machine.
package com.google.firebase;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private static final FirebaseApp DEFAULT = new FirebaseApp();

    private FirebaseApp() {
    }

    public static FirebaseApp getInstance() {
        return DEFAULT;
    }

    public static List<FirebaseApp> getApps(Context context) {
        return Collections.singletonList(DEFAULT);
    }

    public String getName() {
        return DEFAULT_APP_NAME;
    }
}
