/*
 * Hosts the main tabs in a ViewPager and does the app's start-up work. onCreate sends a logged-out
 * user to onboarding, starts AppsFlyer tracking, sets up the tabs, routes a notification found in
 * the launching intent's extras, uploads the Firebase token, and may start two background
 * services. While registered with EventBus, each NotificationsCountEvent updates the saved count,
 * the account fragment and the account tab icon. The account tab is index 2, used both by
 * notification routing and by the badge icon.
 */
package com.selvanor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.selvanor.app.R;
import com.selvanor.app.business.managers.ContestManager;
import com.selvanor.app.business.managers.VideoManager;
import com.selvanor.app.business.services.CheckNotificationsService;
import com.selvanor.app.business.services.CleanOldFilesService;
import com.selvanor.app.dal.remoteRepositories.UserRemoteRepository;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.dal.webServices.dto.UserResponse;
import com.selvanor.app.model.NotificationType;
import com.selvanor.app.model.eventbus.NotificationsCountEvent;
import com.selvanor.app.ui.main.AccountFragment;
import com.selvanor.app.ui.main.MainTabsAdapter;
import com.selvanor.app.ui.onboarding.OnboardingActivity;
import com.selvanor.app.util.FamousPrefsManager;
import com.selvanor.app.util.Utils;
import com.selvanor.app.util.mixpanel.MixpanelUtil;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity implements AppsFlyerConversionListener {

    public static final String TAG = MainActivity.class.getSimpleName();
    private ViewPager mViewPager;
    private TabLayout mTabs;
    private UserRemoteRepository userRemoteRepository;
    private VideoManager videoManager;
    private ContestManager contestManager;
    private MainTabsAdapter mainTabsAdapter;
    private View mProgressBar;

    /**
     * Static, so these flags are shared by every MainActivity instance and outlive its recreation
     * for the life of the process; here they are read and written only through the static
     * accessors below.
     */
    private static boolean mShowHomeCoachMark = false;
    private static boolean mShowItemCoachMark = false;

    /**
     * Request code compared in onRequestPermissionsResult; any other code is passed to the
     * superclass.
     */
    private static final int PERMISSION_REQUEST = 0;
    private AppsFlyerLib appsFlyerLib;
    private static final String APPS_FLYER_DEV_KEY="YOUR_APPSFLYER_DEV_KEY";

    public static boolean getmShowHomeCoachMark() {
        return mShowHomeCoachMark;
    }

    public static void setmShowHomeCoachMark(boolean mShowHomeCoachMark) {
        MainActivity.mShowHomeCoachMark = mShowHomeCoachMark;
    }

    public static boolean getmShowItemCoachMark() {
        return mShowItemCoachMark;
    }

    public static void setmShowItemCoachMark(boolean mShowItemCoachMark) {
        MainActivity.mShowItemCoachMark = mShowItemCoachMark;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_main );
        // Starting onboarding neither finishes this activity nor returns from onCreate, so the
        // rest of the setup still runs on this instance.
        checkLoginStatus();
        appsFlyerLib = AppsFlyerLib.getInstance();
        // The conversion listener is this activity, so the four AppsFlyer callbacks below receive
        // the install and attribution results.
        appsFlyerLib.init(APPS_FLYER_DEV_KEY, this, getApplicationContext());
        appsFlyerLib.startTracking(getApplication());

        mTabs = (TabLayout) findViewById( R.id.tab_layout_main );
        mViewPager = (ViewPager) findViewById( R.id.pager_main );
        mProgressBar = findViewById(R.id.progress_default);
        setupTabs();

        // A push notification is read from the string extra "type", parsed as an int, and routed
        // only when the value is above zero, with "notificationId" and "resource_id" passed along.
        // Example: type "4" gives PERSON_IS_YOUR_FAN, which opens the fans list on tab 2.
        if(getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();

            if(extras.getString("type") != null) {
                if(Integer.parseInt(extras.getString("type")) > 0) {

                    int notificationType = Integer.parseInt(extras.getString("type"));
                    String notificationId = extras.getString("notificationId");
                    String resourceId = extras.getString("resource_id");

                    handlePushNotification(notificationType, notificationId, resourceId);
                }
            }
        }
        // When getToken returns null, nothing is sent and only a log line is written. Otherwise
        // the token goes to the server, and the callback only logs the result or prints the stack
        // trace.
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null) {
            Log.d("FCM Token", "FOUND");
            UserRemoteRepository userRemoteRepository = new UserRemoteRepository();
            userRemoteRepository.updateUserFcmToken(token, new OnResponseCallback<UserResponse>() {
                @Override
                public void onSuccess(UserResponse result) {
                    Log.d(TAG, "updateUserFcmToken: " + result.toString());
                }

                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                }
            });
        }
        else {
            Log.d("FCM Token", "NOT FOUND");
        }
        // Both services are started only when Utils.checkStoragePermissions returns true at this
        // point; nothing in onRequestPermissionsResult starts them later.
        if(Utils.checkStoragePermissions(this)) {
            Intent checkNotificationsIntent = new Intent(this, CheckNotificationsService.class);
            startService(checkNotificationsIntent);
            startService(new Intent(this, CleanOldFilesService.class));
        }

    }

    /**
     * The AppsFlyer callbacks only log what they receive; no deep link is acted on.
     */
    @Override
    public void onInstallConversionFailure(String errorMessage) {
        Log.d(TAG, "DeepLink onInstallConversionFailure"+errorMessage);
    }

    @Override
    public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
        Log.d(TAG, "DeepLink onInstallConversionDataLoaded"+conversionData);
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> attributionData) {
        Log.d(TAG, "DeepLink onAppOpenAttribution"+attributionData);

    }

    @Override
    public void onAttributionFailure(String errorMessage) {
        Log.d(TAG, "DeepLink onAttributionFailure"+errorMessage);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registration is guarded because onResume can run again after onPause without onStop,
        // while the activity is still registered, and EventBus throws on a second registration of
        // the same subscriber.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG,"onStop");
        // Because it unregisters in onStop, count events posted while the activity is stopped are
        // not delivered to it.
        EventBus.getDefault().unregister(this);
    }

    private void checkLoginStatus() {
        if( !FamousPrefsManager.isLoggedIn() ) {
            Intent onboardingIntent = new Intent( this, OnboardingActivity.class );
            onboardingIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
            startActivity( onboardingIntent );
        }
    }

    /**
     * Selecting a tab moves the ViewPager, and each selected page reports a swipe through
     * MixpanelUtil, whether the change came from a drag, a tab tap or setCurrentItem.
     */
    private void setupTabs() {
        mainTabsAdapter = new MainTabsAdapter( getSupportFragmentManager() );
        mViewPager.setAdapter( mainTabsAdapter );

        mTabs.setupWithViewPager( mViewPager );
        mTabs.setOnTabSelectedListener( new TabLayout.ViewPagerOnTabSelectedListener( mViewPager ) );
        mTabs.setSelectedTabIndicatorHeight(0);
        mViewPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {

            }

            @Override
            public void onPageSelected( int position ) {

                MixpanelUtil.swipe();
            }

            @Override
            public void onPageScrollStateChanged( int state ) {

            }
        } );

        setTabIcons();
    }

    /**
     * Needs the adapter to provide at least four pages, because getTabAt returns null for an index
     * that does not exist.
     */
    private void setTabIcons() {
        mTabs.getTabAt( 0 ).setIcon( R.drawable.tab_home_icon );
        mTabs.getTabAt( 1 ).setIcon( R.drawable.tab_search_icon );
        mTabs.getTabAt( 2 ).setIcon( R.drawable.tab_account_icon );
        mTabs.getTabAt( 3 ).setIcon( R.drawable.tab_settings_icon );

    }

    /**
     * Creates the repository and the managers on first use, then marks the notification seen
     * before any tab switch. Like, comment, contest and admin types select the notification
     * sub-tab, and fan types select the fans sub-tab, both on page 2; any other type is only
     * marked seen.
     */
    private void handlePushNotification(int notificationType, String notificationId, String resourceId) {

        Log.e(TAG, "notification is of type" + notificationType);

        if (userRemoteRepository == null)
            userRemoteRepository = new UserRemoteRepository();

        if (videoManager == null)
            videoManager = new VideoManager();

        if (contestManager == null)
            contestManager = new ContestManager();

        //get content and starts appropriate view
        userRemoteRepository.updateNotificationSeenStatus (notificationId);

        switch (notificationType) {
            case NotificationType.PERSON_LIKED_YOUR_VIDEO:
            case NotificationType.PERSONS_LIKED_YOUR_VIDEO:
            case NotificationType.PERSONS_COMMENTED_YOUR_VIDEO:
            case NotificationType.YOU_WON_A_CONTEST:
            case NotificationType.YOU_ENTERED_TOP_TEN_IN_A_CONTEST:
            case NotificationType.YOU_LEFT_TOP_TEN_IN_A_CONTEST:
            case NotificationType.YOU_MOVED_TO_AN_OTHER_POSITION_IN_TOP_TEN_FOR_A_CONTEST:
            case NotificationType.ADMIN_EDITED_A_CONTEST:
            case NotificationType.ADMIN_CANCELED_A_CONTEST:
            case NotificationType.ADMIN_REMOVED_YOUR_VIDEO:
                AccountFragment.selectNotificationTab();
                mViewPager.setCurrentItem(2);
                break;

            case NotificationType.PERSON_IS_YOUR_FAN:
            case NotificationType.PERSONS_ARE_YOUR_FAN:
                AccountFragment.selectFansTab();
                mViewPager.setCurrentItem(2);

                break;

            default:
        }

    }

    public ViewPager getmViewPager() {
        return mViewPager;
    }

    public View getmProgressBar() {
        return mProgressBar;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode==PERMISSION_REQUEST){
            if(!Utils.checkStoragePermissions(this))
            {
            }
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }


    }

    /**
     * Called by EventBus for each posted NotificationsCountEvent while this activity is
     * registered. The count is stored and AccountFragment is told to refresh; the icon is changed
     * only when mTabs is not null. Example: a count of 3 shows tab_account_icon_with_notifications
     * on tab 2, while a count of 0 or less restores tab_account_icon.
     */
    @Subscribe
    public void onUpdateNotificationsCount(NotificationsCountEvent notificationsCountEvent){
        Log.d(TAG, "onUpdateNotificationsCount(): " + notificationsCountEvent.getNotificationsCount());
        FamousPrefsManager.setUserNotificationsCount( notificationsCountEvent.getNotificationsCount() );
        AccountFragment.updateNotificationsCount();
        if(mTabs != null){
            if( notificationsCountEvent.getNotificationsCount() > 0 ){
                mTabs.getTabAt( 2 ).setIcon( R.drawable.tab_account_icon_with_notifications );
            }else{
                mTabs.getTabAt( 2 ).setIcon( R.drawable.tab_account_icon );
            }
        }
    }
}
