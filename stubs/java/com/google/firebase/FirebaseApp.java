package com.google.firebase;

import android.content.Context;

/*
 * A small stand-in for Firebase (com.google.firebase), whose served builds need androidx. Holds
 * the application context that the stand-in's FirebaseInstanceId keeps its token with; the
 * application calls initializeApp once at start.
 */
public class FirebaseApp {

    private static Context applicationContext;

    private FirebaseApp() {
    }

    public static void initializeApp(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * Null until initializeApp has run.
     */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}
