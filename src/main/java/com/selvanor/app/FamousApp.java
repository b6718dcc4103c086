package com.selvanor.app;

import android.app.Application;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The application: holds the static instance that the rest of the code reaches through
 * getInstance(), sets up Calligraphy, Facebook and Firebase, and owns the job queue that downloads the
 * feed videos.
 */
public class FamousApp extends Application {

    private static FamousApp instance;

    private JobManager mJobManager;

    public static FamousApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setFontAttrId(uk.co.chrisjenx.calligraphy.R.attr.fontPath)
                .build());
        FacebookSdk.sdkInitialize(this);
        FirebaseApp.initializeApp(this);
        mJobManager = new JobManager(new Configuration.Builder(this).build());
    }

    public JobManager getJobManager() {
        return mJobManager;
    }
}
