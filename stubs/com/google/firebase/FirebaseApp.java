// Stand-in for FirebaseApp: the default app, holding the application context. The stand-in
// Firebase services need no project configuration, so getInstance works before initializeApp too.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private Context applicationContext;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        getInstance().applicationContext = context.getApplicationContext();
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp();
        }
        return defaultApp;
    }

    @Override
    public String toString() {
        return "FirebaseApp{[DEFAULT], context=" + applicationContext + "}";
    }
}
