package com.selvanor.app.background;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.selvanor.app.R;
import com.selvanor.app.TestBackend;
import com.selvanor.app.business.fcm.FamousFirebaseMessagingService;
import com.selvanor.app.business.managers.UserManager;
import com.selvanor.app.business.media.AppMediaStorage;
import com.selvanor.app.business.services.CleanOldFilesService;
import com.selvanor.app.model.Account;
import com.selvanor.app.model.User;
import com.selvanor.app.model.Video;
import com.selvanor.app.ui.MainActivity;
import com.selvanor.app.ui.account.AccountTabAdapter;
import com.selvanor.app.ui.contest.ContestActivity;
import com.selvanor.app.ui.login.SignUpActivity;
import com.selvanor.app.ui.main.AccountFragment;
import com.selvanor.app.ui.main.PopularVideosActivity;
import com.selvanor.app.util.FamousPrefsManager;
import com.welmelio.sdk.Welmelio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.invoke.MethodHandles;
import java.util.List;

import backend.LocalBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Work done in the background (jobs 28-30): push messages and the device token, in-app messaging
 * login and links, the cleaning of old media files, network change events and analytics.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestBackend.start();
    }

    @After
    public void tearDown() {
        AccountFragment.selectProfileTab(); // a shared static: leave the account tabs as found
    }

    private static String unique(String prefix) {
        return prefix + Long.toString(System.nanoTime() % 100000000L, 36);
    }

    /** Skips the other started activities (permission requests, ...) up to one of this class. */
    private Intent nextStartedActivity(final Class<?> cls) {
        final Intent[] found = new Intent[1];
        TestBackend.waitFor(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Gives the push service a message as the push stand-in delivers it. */
    private void deliverPush(String body, String type, String notificationId) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
        if (body != null) {
            message.putExtra("gcm.notification.body", body);
        }
        message.putExtra("type", type);
        message.putExtra("notificationId", notificationId);
        message.putExtra("resource_id", "r1");
        Robolectric.buildService(FamousFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private int unreadNotifications() {
        TestBackend.Result<Integer> count = new TestBackend.Result<>();
        new UserManager().getUserNotificationsCount(count);
        return count.await();
    }

    @Test
    public void pushMessageShowsNotificationOpeningFansTabAndTokenReachesBackend() throws Exception {
        String name = unique("bgstar");
        Account star = TestBackend.signUp(name);
        TestBackend.signUp(unique("bgfan"));
        TestBackend.Result<User> followed = new TestBackend.Result<>();
        new UserManager().followUser(star.getId(), true, followed);
        followed.await();
        FamousPrefsManager.saveCurrentUser(star);
        TestBackend.Result<List<com.selvanor.app.model.Notification>> list = new TestBackend.Result<>();
        new UserManager().getUserNotifications(list);
        com.selvanor.app.model.Notification fan = list.await().get(0);
        assertEquals(1, unreadNotifications());

        deliverPush("You have a new fan", String.valueOf(fan.getNotificationType()), fan.getId());
        Notification shown = shadowOf(notificationManager()).getNotification(0);
        assertEquals("You have a new fan", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(fan.getId(), open.getStringExtra("notificationId"));
        assertEquals("r1", open.getStringExtra("resource_id"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals(2, main.getmViewPager().getCurrentItem());
        ViewPager accountPager = (ViewPager) main.findViewById(R.id.pager_account);
        assertEquals(AccountTabAdapter.IDX_FANS, accountPager.getCurrentItem());
        final LocalBackend backend = TestBackend.backend();
        final String token = FirebaseInstanceId.getInstance().getToken();
        assertNotNull(token);
        TestBackend.waitFor(() -> token.equals(backend.fcmToken(star.getId())) && unreadNotifications() == 0);
    }

    @Test
    public void likePushOpensNotificationsTabAndDataOnlyMessageShowsNothing() throws Exception {
        TestBackend.signUp(unique("bglike"));
        deliverPush(null, "1", "n0");
        assertEquals(0, shadowOf(notificationManager()).size());

        deliverPush("You have a new fan", "4", "n9");
        deliverPush("Someone liked your video", "1", "n0"); // the newer push is the one its tap opens
        Intent open = shadowOf(shadowOf(notificationManager()).getNotification(0).contentIntent).getSavedIntent();
        assertEquals("n0", open.getStringExtra("notificationId"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals(2, main.getmViewPager().getCurrentItem());
        ViewPager accountPager = (ViewPager) main.findViewById(R.id.pager_account);
        assertEquals(AccountTabAdapter.IDX_NOTIFICATIONS, accountPager.getCurrentItem());
    }

    private void sendInAppMessageLink(String key, String link) {
        Bundle landing = new Bundle();
        landing.putString("alert", "Have a look");
        landing.putString(key, link);
        Intent clicked = new Intent("com.welmelio.sdk.push.clicked");
        clicked.putExtra("landing_extras_id", landing);
        app.sendBroadcast(clicked);
    }

    @Test
    public void inAppMessageLinksOpenContestAndVideo() throws Exception {
        TestBackend.signUp(unique("bglink"));
        sendInAppMessageLink("contest_page", "famous://contest_page/c1");
        Intent contestIntent = nextStartedActivity(ContestActivity.class);
        final ContestActivity contest = Robolectric.buildActivity(ContestActivity.class, contestIntent).setup().get();
        TestBackend.waitFor(() -> {
            TextView title = (TextView) contest.findViewById(R.id.contest_name);
            return title != null && "Dance Moves".equals(title.getText().toString());
        });

        sendInAppMessageLink("contest_video", "famous://contest_video/v2");
        Intent videoIntent = nextStartedActivity(PopularVideosActivity.class);
        @SuppressWarnings("unchecked")
        List<Video> videos = (List<Video>) videoIntent.getSerializableExtra("PopularVideosActivity.EXTRA_VIDEOS_LIST");
        assertEquals(1, videos.size());
        assertEquals("v2", videos.get(0).get_id());
        assertFalse(videoIntent.getBooleanExtra("PopularVideosActivity.EXTRA_FORCE_SHARE", true));
        Robolectric.buildActivity(PopularVideosActivity.class, videoIntent).setup();
    }

    @Test
    public void mainScreenStartsCleaningOfOldMediaFiles() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestBackend.signUp(unique("bgclean"));
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent clean = null;
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent().getClassName().equals(CleanOldFilesService.class.getName())) {
                clean = next;
            }
        }
        assertNotNull("CleanOldFilesService not started", clean);

        File old = new File(AppMediaStorage.getNewVideoFileName("bgold"));
        try (FileOutputStream out = new FileOutputStream(old)) {
            out.write(new byte[16]);
        }
        old.setLastModified(System.currentTimeMillis() - 60000);
        File fresh = new File(AppMediaStorage.getNewVideoFileName("bgfresh"));
        fresh.createNewFile();
        CleanOldFilesService service = Robolectric.buildService(CleanOldFilesService.class, clean).create().startCommand(0, 1).get();
        assertTrue("stops itself, so its next run is scheduled", shadowOf(service).isStoppedBySelf());
        assertFalse(old.exists());
        assertTrue("younger than the age rule", fresh.exists());
    }

    private void setNetwork(NetworkInfo.State state) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        shadowOf(connectivity).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkComingBackReloadsHomeContests() throws Exception {
        TestBackend.signUp(unique("bgnet"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView contests = (RecyclerView) main.findViewById(R.id.contest_list);
        TestBackend.waitFor(() -> contests.getAdapter() != null);
        final RecyclerView.Adapter<?> first = contests.getAdapter();

        setNetwork(NetworkInfo.State.DISCONNECTED);
        assertTrue(contests.getAdapter() == first);
        setNetwork(NetworkInfo.State.CONNECTED);
        TestBackend.waitFor(() -> contests.getAdapter() != first);
    }

    @Test
    public void launchSignedInStartsAppsFlyerWithTheMainScreensKeyAndListener() throws Throwable {
        AppsFlyerProperties.getInstance().remove(AppsFlyerProperties.AF_KEY);
        TestBackend.signUp(unique("bgaf"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("YOUR_APPSFLYER_DEV_KEY", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY));
        // The SDK keeps its conversion listener in one static field (named "\u02cf\u0971" in 4.8.13).
        Object listener = MethodHandles.privateLookupIn(AppsFlyerLib.class, MethodHandles.lookup())
                .findStaticGetter(AppsFlyerLib.class, "\u02cf\u0971", AppsFlyerConversionListener.class).invoke();
        assertTrue(listener == main);
    }

    @Test
    public void signUpLogsIntoInAppMessagingAndSendsAnalyticsWithoutNetwork() throws Exception {
        String name = unique("bgsign");
        String email = name + "@example.com";
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((TextInputLayout) signUp.findViewById(R.id.input_email)).getEditText().setText(email);
        ((TextInputLayout) signUp.findViewById(R.id.input_username)).getEditText().setText(name);
        ((TextInputLayout) signUp.findViewById(R.id.input_password)).getEditText().setText("secret99");
        signUp.findViewById(R.id.tv_sign_up).performClick();
        assertNotNull(nextStartedActivity(MainActivity.class));

        assertEquals(email, Welmelio.getInstance().getCredentials().get("email"));
        assertNull(Welmelio.getInstance().getCredentials().get("fbid"));
        assertTrue(Welmelio.getInstance().getTrackedEvents().contains("register"));
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(app, "YOUR_MIXPANEL_PROJECT_TOKEN");
        assertEquals(email, mixpanel.getSuperProperties().getString("Email super props"));
        assertEquals(FamousPrefsManager.getCurrentUser().getUserId(), mixpanel.getPeople().getDistinctId());
    }
}
