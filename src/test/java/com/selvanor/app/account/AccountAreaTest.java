/*
 * Runs each account-area test as a whole user journey under Robolectric with native graphics. Each
 * test signs fresh users up through TestBackend, with names from unique, and makes the other users
 * act through TestBackend.api. It then builds MainActivity, which opens as the user signed up
 * last, and reaches pages through accountPage. There are two ways to wait: TestBackend.waitFor
 * runs queued main-looper work without moving the clock, while waitLettingTimePass moves it 100 ms
 * per round for delayed work. Started screens are found by waitForStarted, which consumes the
 * queue of started intents, and results are checked on the backend through profile and
 * unreadCount.
 */
package com.selvanor.app.account;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvanor.app.R;
import com.selvanor.app.TestBackend;
import com.selvanor.app.business.managers.UserManager;
import com.selvanor.app.business.media.AppMediaStorage;
import com.selvanor.app.business.services.CheckNotificationsService;
import com.selvanor.app.model.Account;
import com.selvanor.app.model.User;
import com.selvanor.app.model.Video;
import com.selvanor.app.ui.MainActivity;
import com.selvanor.app.ui.account.EditProfileActivity;
import com.selvanor.app.ui.account.FansFragment;
import com.selvanor.app.ui.account.NotificationFragment;
import com.selvanor.app.ui.account.ProfileCameraActivity;
import com.selvanor.app.ui.account.ProfileFragment;
import com.selvanor.app.ui.account.ProfilePictureActivity;
import com.selvanor.app.ui.account.UserActivity;
import com.selvanor.app.ui.account.UserVideosAdapter;
import com.selvanor.app.ui.contest.addvideo.FamousShareDialog;
import com.selvanor.app.ui.contest.comments.CommentActivity;
import com.selvanor.app.ui.main.AccountFragment;
import com.selvanor.app.ui.main.PopularVideosActivity;
import com.selvanor.app.util.FamousPrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account area (jobs 23-27), signed in, from the launcher MainActivity's account tab against
 * the local backend: own profile, editing it with five photos from the camera, the single-picture
 * screen, notifications with the unread badge, fans and another user's profile. What other users
 * do (like, comment, follow, add a video) goes to the backend's HTTP API with their session.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountAreaTest {

    /**
     * Position of the account tab in the main tab strip, used by accountPage and accountTabIcon.
     */
    private static final int ACCOUNT = 2;
    /**
     * Sub-tab positions inside tab_account; NOTIFICATIONS is also the tab whose custom view holds
     * the unread badge.
     */
    private static final int PROFILE = 0;
    private static final int NOTIFICATIONS = 1;
    private static final int FANS = 2;

    /**
     * Raised by each unique call, so two names made in the same millisecond still differ.
     */
    private static int sCount;

    /** Robolectric's camera answers only the 3-argument takePicture; this one hands back a JPEG. */
    @Implements(Camera.class)
    public static class ShadowJpegCamera extends ShadowCamera {
        /**
         * Written on whatever thread starts the preview and read by the test thread in
         * takeFivePhotos, hence volatile; takeFivePhotos clears it before each camera screen.
         */
        static volatile boolean sPreviewing;

        /**
         * Robolectric injects the shadowed Camera here, so the picture callback gets the same
         * instance the app opened.
         */
        @RealObject
        private Camera realCamera;

        @Override
        @Implementation
        protected void startPreview() {
            // The base shadow's preview bookkeeping runs first, and the flag is raised only after
            // it.
            super.startPreview();
            sPreviewing = true;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            // A shot on a released camera fails the way it does on a device, which lets the pause
            // in takeFivePhotos show that no shot reaches a released camera.
            if (isReleased()) {
                throw new RuntimeException("Method called after release()"); // as on a device
            }
            // Only the JPEG callback runs, synchronously, with a 1600 by 1200 solid red image; the
            // shutter, raw and postview callbacks are never called.
            jpeg.onPictureTaken(jpeg(1600, 1200, Color.RED), realCamera);
        }
    }

    /**
     * Covers the own profile end to end: the totals and video rows from the backend, opening a
     * video, and two edits whose saved values are read back through UserManager. The first edit
     * adds five photos taken on the camera screen.
     */
    @Test
    @Config(shadows = ShadowJpegCamera.class)
    public void ownProfileShowsTotalsAndVideosAndIsEditedWithFivePhotos() throws Exception {
        Account fan = TestBackend.signUp(unique("acfan"));
        Account me = TestBackend.signUp(unique("acme"));
        // One video, one like from the fan and one follow from the fan give the header counts 1, 1
        // and 1 checked below.
        String video = TestBackend.addVideo(me, "c1");
        TestBackend.api(fan, "POST", "/api/likeVideo", "videoId=" + video);
        TestBackend.api(fan, "POST", "/api/followUser", "userId=" + me.getId() + "&following=true");
        // Granted before MainActivity is built, so the camera and storage checks pass without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        View profile = accountPage(main, PROFILE, ProfileFragment.class).getView();
        // Waits until the backend's like count is shown before the other header fields are read.
        TestBackend.waitFor(() -> text(profile, R.id.tv_like).equals("1"));
        assertEquals(" (@" + me.getUsername() + ")", text(profile, R.id.tv_user)); // no full name yet
        assertEquals("1", text(profile, R.id.tv_video));
        assertEquals("1", text(profile, R.id.tv_fan));
        RecyclerView videos = (RecyclerView) profile.findViewById(R.id.rv_user_videos);
        TestBackend.waitFor(() -> videos.getChildCount() > 0);
        View row = videos.getChildAt(0);
        assertEquals("Dance Moves", text(row, R.id.user_video_name));
        assertEquals("1", text(row, R.id.tv_user_video_total_likes));
        // Tapping a video row opens the player with that video first in its list.
        row.performClick();
        assertEquals(video, firstVideo(waitForStarted(PopularVideosActivity.class)));

        profile.findViewById(R.id.iv_edit_image).performClick();
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class,
                waitForStarted(EditProfileActivity.class)).setup().get();
        assertEquals(me.getUsername(), input(edit, R.id.input_username).getText().toString());
        String newName = unique("acada");
        input(edit, R.id.input_username).setText(newName);
        input(edit, R.id.input_name).setText("Ada Lane");
        input(edit, R.id.input_about_you).setText("Juggles on a unicycle.");
        // The add-photo button opens ProfileCameraActivity for a result; the test runs that screen
        // itself in takeFivePhotos and hands the paths back through receiveResult, as the
        // framework would.
        edit.findViewById(R.id.iv_add_photo).performClick();
        Intent cameraIntent = waitForStarted(ProfileCameraActivity.class);
        ArrayList<String> photos = takeFivePhotos(cameraIntent);
        // Five distinct paths mean no shot overwrote another shot's file.
        assertEquals(5, new HashSet<>(photos).size());
        shadowOf(edit).receiveResult(cameraIntent, Activity.RESULT_OK,
                new Intent().putExtra(ProfileCameraActivity.EXTRA_PATHS, photos));
        // The toolbar's right button saves, and the screen finishes only after the backend
        // answers, which waitFor lets through the main looper.
        edit.findViewById(R.id.iv_toolbar_right).performClick();
        TestBackend.waitFor(edit::isFinishing);

        // Read back from the backend rather than from the screen, so these checks pass only if the
        // save reached it.
        User saved = profile(me.getId());
        assertEquals(newName, saved.getUsername());
        assertEquals("Ada Lane", saved.getFullName());
        assertEquals("Juggles on a unicycle.", saved.getBiography());
        assertEquals(5, saved.getProfilePictures().size());
        for (String picture : saved.getProfilePictures()) {
            assertTrue(picture, picture.endsWith(".png")); // PNG bytes: the photos were converted
        }

        // Pausing and resuming MainActivity reloads the profile. Pictures load only as time
        // passes, so an image in the fifth round view shows that the whole set arrived.
        controller.pause().resume(); // back on the profile, which reloads
        waitLettingTimePass(() -> text(profile, R.id.tv_user).startsWith("Ada Lane ")
                && ((ImageView) profile.findViewById(R.id.civ_profile_5)).getDrawable() != null);
        assertEquals("Juggles on a unicycle.", text(profile, R.id.tv_user_detail));

        // Edited again: the new username is shown and kept when only the biography changes.
        profile.findViewById(R.id.iv_edit_image).performClick();
        EditProfileActivity again = Robolectric.buildActivity(EditProfileActivity.class,
                waitForStarted(EditProfileActivity.class)).setup().get();
        assertEquals(newName, input(again, R.id.input_username).getText().toString());
        input(again, R.id.input_about_you).setText("Rides backwards too.");
        again.findViewById(R.id.iv_toolbar_right).performClick();
        TestBackend.waitFor(again::isFinishing);
        // Only the biography was typed this time, so an unchanged username shows the edit screen
        // sent back the value it was opened with.
        assertEquals(newName, profile(me.getId()).getUsername());
        assertEquals("Rides backwards too.", profile(me.getId()).getBiography());
    }

    /**
     * Five videos give rows that are recycled as the list scrolls; each share button must still
     * carry the id of the video bound at its position.
     */
    @Test
    public void eachOwnVideoRowSharesItsOwnVideoAfterScrolling() throws Exception {
        Account me = TestBackend.signUp(unique("acshare"));
        for (int i = 0; i < 5; i++) {
            TestBackend.addVideo(me, "c1");
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProfileFragment page = accountPage(main, PROFILE, ProfileFragment.class);
        RecyclerView videos = (RecyclerView) page.getView().findViewById(R.id.rv_user_videos);
        TestBackend.waitFor(() -> videos.getAdapter().getItemCount() == 5);
        List<Video> listed = ((UserVideosAdapter) videos.getAdapter()).getVideos();
        for (Video video : listed) { // already downloaded and watermarked, so the dialog opens at once
            new File(AppMediaStorage.getNewVideoFileName(video.get_id())).createNewFile();
            new File(AppMediaStorage.getNewWatermarkVideoFileName(video.get_id())).createNewFile();
        }
        // Scrolling to the last row first means the earlier rows are bound again on the way back,
        // which is the case under test.
        row(videos, 4);
        for (int i = 0; i < 5; i++) {
            row(videos, i).findViewById(R.id.iv_share_user_video).performClick();
            // Idling lets the dialog fragment's transaction commit, so findFragmentByTag can find
            // it.
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment dialog = (DialogFragment) page.getFragmentManager().findFragmentByTag(FamousShareDialog.TAG);
            String link = dialog.getArguments().getString(FamousShareDialog.ARG_FAMOUS_URL);
            // The trailing ampersand pins the exact id, so a longer id that starts with another
            // video's id cannot pass.
            assertTrue(link, link.contains("famous://video=" + listed.get(i).get_id() + "&"));
            // Dismissed and idled before the next tap, so only one dialog with that tag exists at
            // a time.
            dialog.dismissAllowingStateLoss();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Reaches the picture screen from the edit screen and fills it with five prepared JPEG files
     * instead of running the camera, then saves. It checks that the preview rotation stops once
     * the screen is destroyed, and that the backend, the stored preferences and the edit screen
     * agree on the new set.
     */
    @Test
    public void tappingAPictureOfTheEditScreenOpensThePictureScreenWhichUploadsANewSet() throws Exception {
        Account me = TestBackend.signUp(unique("acpic"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The edit screen is started directly, with a fullname extra, rather than through the
        // profile tab.
        Intent start = new Intent().putExtra("fullname", "Pia Moss");
        ActivityController<EditProfileActivity> controller = Robolectric.buildActivity(EditProfileActivity.class, start).setup();
        EditProfileActivity edit = controller.get();

        edit.findViewById(R.id.civ_profile_1).performClick();
        ActivityController<ProfilePictureActivity> picturesScreen = Robolectric.buildActivity(
                ProfilePictureActivity.class, waitForStarted(ProfilePictureActivity.class)).setup();
        ProfilePictureActivity pictures = picturesScreen.get();
        pictures.findViewById(R.id.iv_add_photo_3).performClick();
        Intent cameraIntent = waitForStarted(ProfileCameraActivity.class);
        ArrayList<String> photos = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Written to the cache folder with red parts of 0, 40, 80, 120 and 160, so the five
            // files differ in their pixels.
            File file = new File(edit.getCacheDir(), "photo" + i + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(jpeg(400, 400, Color.rgb(40 * i, 0, 200)));
            }
            photos.add(file.getPath());
        }
        shadowOf(pictures).receiveResult(cameraIntent, Activity.RESULT_OK,
                new Intent().putExtra(ProfileCameraActivity.EXTRA_PATHS, photos));
        waitLettingTimePass(() -> ((ImageView) pictures.findViewById(R.id.civ_profile_5)).getDrawable() != null);
        pictures.findViewById(R.id.iv_done).performClick();
        TestBackend.waitFor(pictures::isFinishing);
        picturesScreen.pause().stop().destroy(); // its preview rotation ends with it
        // The visible previews are recorded before the clock moves on; 1400 ms is past one period,
        // so an unchanged pattern shows no step ran after the screen was destroyed.
        String shown = shownPreviews(pictures);
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS); // a step is due every 1300 ms
        assertEquals(shown, shownPreviews(pictures));

        User saved = profile(me.getId());
        assertEquals(5, saved.getProfilePictures().size());
        // The set saved on the backend must equal the set stored in preferences; they are compared
        // as sets, so order does not matter.
        assertEquals(new HashSet<>(saved.getProfilePictures()),
                new HashSet<>(FamousPrefsManager.getUserProfilePics()));
        controller.pause().resume(); // back on the edit screen, which shows the new set
        waitLettingTimePass(() -> ((ImageView) edit.findViewById(R.id.civ_profile_5)).getDrawable() != null);
    }

    /**
     * Takes notifications from empty to twelve: one like, ten comments and one follow. That makes
     * one full page of ten and a second page of two, and opening three of them lowers the unread
     * count from 12 to 9.
     */
    @Test
    public void notificationsArePagedOpenWhatTheyAreAboutAndTheUnreadCountShowsOnTheTab() throws Exception {
        Account fan = TestBackend.signUp(unique("acnfan"));
        Account me = TestBackend.signUp(unique("acnme"));
        String video = TestBackend.addVideo(me, "c1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View empty = accountPage(main, NOTIFICATIONS, NotificationFragment.class).getView().findViewById(R.id.tv_no_notifications);
        // Waits for the empty state so the first load is over before the other user acts.
        TestBackend.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        TestBackend.api(fan, "POST", "/api/likeVideo", "videoId=" + video);
        for (int i = 0; i < 10; i++) {
            TestBackend.api(fan, "POST", "/api/addVideoComment", "videoId=" + video + "&commentText=Nice" + i);
        }
        TestBackend.api(fan, "POST", "/api/followUser", "userId=" + me.getId() + "&following=true");

        // The poller MainActivity starts: its count reaches the tab icon and the sub-tab badge.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Started services are read off until the notification poller's intent comes; any other
        // service MainActivity started is skipped.
        while (!service.getComponent().getClassName().equals(CheckNotificationsService.class.getName())) {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // The poller is created and run once by hand with start id 1, because Robolectric only
        // records startService calls.
        Robolectric.buildService(CheckNotificationsService.class, service).create().startCommand(0, 1);
        NotificationFragment page = accountPage(main, NOTIFICATIONS, NotificationFragment.class);
        // badge gives null while the badge is hidden, so this waits until it shows exactly 12.
        TestBackend.waitFor(() -> "12".equals(badge(main)));
        assertTrue(showsDrawable(accountTabIcon(main), main, R.drawable.tab_account_icon_with_notifications));
        // The poller schedules its next run with AlarmManager, and the alarm's pending intent must
        // target the same service.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        assertEquals(CheckNotificationsService.class.getName(),
                shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        // Pulled to refresh: ten on the first page, the rest when the list is scrolled to its end.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) page.getView().findViewById(R.id.swipeContainer);
        // SwipeRefreshLayout keeps its listener in a private field; reading it by reflection lets
        // the test call the same refresh a pull gesture would.
        java.lang.reflect.Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(swipe)).onRefresh();
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recycler_notification);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(View.GONE, empty.getVisibility());
        // Scrolling to the last row of the first page makes the list ask for the next page.
        list.scrollToPosition(9);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 12);
        // Rows are newest first: the follow on top, then the ten comments, then the like at
        // position 11.
        assertEquals(fan.getUsername() + " became your fan", text(row(list, 0), R.id.tv_notification_detail));
        assertEquals(fan.getUsername() + " commented on your video", text(row(list, 1), R.id.tv_notification_detail));
        assertEquals(fan.getUsername() + " liked your video", text(row(list, 11), R.id.tv_notification_detail));

        // Opening the like, a comment and the follow marks each of them read, which takes the
        // count from 12 to 9.
        row(list, 11).performClick();
        assertEquals(video, firstVideo(waitForStarted(PopularVideosActivity.class)));
        row(list, 1).performClick();
        assertEquals(video, waitForStarted(CommentActivity.class).getStringExtra("ARG_VIDEO_ID"));
        row(list, 0).performClick();
        assertEquals(fan.getId(), waitForStarted(UserActivity.class).getStringExtra("UserActivity.EXTRA_USER"));
        // unreadCount asks the backend directly, so this waits for the reads to be stored before
        // the tab badge is checked.
        TestBackend.waitFor(() -> unreadCount() == 9);
        assertEquals("9", badge(main));
        row(list, 0).performClick(); // seen now: opening it again leaves the count and the row white
        waitForStarted(UserActivity.class);
        assertEquals("9", badge(main));
        // A notification already seen keeps the plain white background.
        assertEquals(main.getColor(R.color.colorWhite), ((ColorDrawable) row(list, 0).getBackground()).getColor());

        // Left before the answers come (the fan lookup, the fans page built again, the profile
        // reloaded on resume): they are dropped, nothing opens and nothing fails.
        tap((TabLayout) main.findViewById(R.id.tab_account), PROFILE); // the fans page goes
        // The fans page is gone by now, so this tap starts a fan lookup whose answer arrives with
        // no page to take it.
        row(list, 0).performClick();
        ((ViewGroup) ((TabLayout) main.findViewById(R.id.tab_account)).getChildAt(0)).getChildAt(NOTIFICATIONS).performClick();
        // The activity is taken through its whole lifecycle before any pending answer is
        // delivered. The sleep gives the network answers time to return, and the idle then
        // delivers them on the main looper.
        controller.pause().resume().pause().stop().destroy();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // A null next intent means no screen was started after the last one waitForStarted
        // consumed.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Takes the fans page from empty to two fans, follows a fan back from the list, and toggles
     * follow on a fan's own profile; each change is read back from the backend.
     */
    @Test
    public void fansAreListedAndFollowedBackAndAFanProfileIsFollowedAndUnfollowed() throws Exception {
        Account fan1 = TestBackend.signUp(unique("acfan1"));
        Account fan2 = TestBackend.signUp(unique("acfan2"));
        Account me = TestBackend.signUp(unique("acfme"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View fans = accountPage(main, FANS, FansFragment.class).getView();
        // With no fans, the no-fans text and picture are shown and the fan count is hidden.
        TestBackend.waitFor(() -> fans.findViewById(R.id.tv_no_fans).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, fans.findViewById(R.id.iv_no_fan).getVisibility());
        assertEquals(View.GONE, fans.findViewById(R.id.tv_fan_number).getVisibility());

        String fan1Video = TestBackend.addVideo(fan1, "c1");
        TestBackend.api(fan1, "POST", "/api/followUser", "userId=" + me.getId() + "&following=true");
        TestBackend.api(fan2, "POST", "/api/followUser", "userId=" + me.getId() + "&following=true");
        // The signed-in user follows fan1 back but not fan2, so only fan1's row starts in the
        // following state.
        TestBackend.api(me, "POST", "/api/followUser", "userId=" + fan1.getId() + "&following=true");
        // Visiting another sub-tab first makes the fans page build again and load the new fans.
        accountPage(main, PROFILE, ProfileFragment.class);
        View reloaded = accountPage(main, FANS, FansFragment.class).getView();
        RecyclerView list = (RecyclerView) reloaded.findViewById(R.id.recycler_fans);
        TestBackend.waitFor(() -> list.getChildCount() == 2);
        assertEquals(main.getString(R.string.fan_number, "2"), text(reloaded, R.id.tv_fan_number));
        assertEquals(fan1.getUsername(), text(row(list, 0), R.id.tv_fan_name));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_follow).getVisibility());
        View fan2Row = row(list, 1);
        assertEquals(fan2.getUsername(), text(fan2Row, R.id.tv_fan_name));
        assertEquals(View.GONE, fan2Row.findViewById(R.id.tv_follow).getVisibility());

        // Following back from the row goes to the backend, and the row switches once the answer
        // comes.
        fan2Row.findViewById(R.id.iv_follow).performClick();
        TestBackend.waitFor(() -> row(list, 1).findViewById(R.id.tv_follow).getVisibility() == View.VISIBLE);
        assertTrue(profile(fan2.getId()).isFollowing());
        list.getAdapter().notifyDataSetChanged(); // bound again, as after scrolling away and back
        // After rebinding, the row still shows following, so that state is kept with the item and
        // not only in the old view.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tv_follow).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.iv_follow).getVisibility());

        // fan1's own profile: header, video, and the follow button toggling on the backend.
        row(list, 0).findViewById(R.id.tv_fan_name).performClick();
        UserActivity user = Robolectric.buildActivity(UserActivity.class, waitForStarted(UserActivity.class)).setup().get();
        RecyclerView recycler = (RecyclerView) user.findViewById(R.id.recycler);
        // Two children: the profile header and fan1's single video.
        TestBackend.waitFor(() -> recycler.getChildCount() == 2);
        View header = row(recycler, 0);
        assertEquals("(@" + fan1.getUsername() + ")", text(header, R.id.tv_user));
        // fan1 has one fan, the signed-in user.
        assertEquals("1", text(header, R.id.tv_fan));
        assertEquals("1", text(header, R.id.tv_video));
        assertTrue(showsDrawable(((ImageView) header.findViewById(R.id.iv_following_user)).getDrawable(), user, R.drawable.btn_following));
        assertEquals("Dance Moves", text(row(recycler, 1), R.id.user_video_name));

        // The first tap unfollows and drops the count to 0; the second follows again and brings it
        // back to 1. Both states are confirmed on the backend.
        header.findViewById(R.id.iv_following_user).performClick();
        TestBackend.waitFor(() -> text(header, R.id.tv_fan).equals("0"));
        assertEquals(0, profile(fan1.getId()).getFansCount());
        assertTrue(showsDrawable(((ImageView) header.findViewById(R.id.iv_following_user)).getDrawable(), user, R.drawable.btn_fans));
        header.findViewById(R.id.iv_following_user).performClick();
        TestBackend.waitFor(() -> text(header, R.id.tv_fan).equals("1"));
        assertTrue(profile(fan1.getId()).isFollowing());

        // The video row opens the player with fan1's video first.
        row(recycler, 1).performClick();
        assertEquals(fan1Video, firstVideo(waitForStarted(PopularVideosActivity.class)));
    }

    // ---------------------------------------------------------------------------------------

    private static String unique(String prefix) {
        // Example: at a clock of 5000123456 ms with three names made so far, unique("acme") gives
        // "acme123456x4".
        return prefix + (System.currentTimeMillis() % 1000000) + "x" + (++sCount);
    }

    /** Opens the account tab, then its sub-tab, and returns the page shown there. */
    private static <T extends Fragment> T accountPage(MainActivity main, int index, Class<T> page) {
        // The main tab is tapped first and then the sub-tab; each tap lets one second of
        // main-looper time pass.
        tap((TabLayout) main.findViewById(R.id.tab_layout_main), ACCOUNT);
        tap((TabLayout) main.findViewById(R.id.tab_account), index);
        // The page is looked for among AccountFragment's child fragments; only one that is visible
        // to the user and has a view counts, so a page kept alive off screen is not returned.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AccountFragment) {
                for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                    if (page.isInstance(child) && child.getUserVisibleHint() && child.getView() != null) {
                        return page.cast(child);
                    }
                }
            }
        }
        // Fails the test when no visible page of that class is found.
        throw new AssertionError(page.getSimpleName() + " not shown");
    }

    /**
     * A TabLayout's first child is its strip of tab views, so clicking the view at that position
     * acts like a tap; one second of main-looper time then lets the switch finish.
     */
    private static void tap(TabLayout tabs, int position) {
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static String badge(MainActivity main) {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_account);
        // The badge is a TextView in the notifications tab's custom view; a hidden badge comes
        // back as null, so callers compare it with a string constant through equals.
        TextView badge = (TextView) tabs.getTabAt(NOTIFICATIONS).getCustomView().findViewById(R.id.tv_badge);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    private static android.graphics.drawable.Drawable accountTabIcon(MainActivity main) {
        // The icon of the account tab in the main strip, as it is shown now.
        return ((TabLayout) main.findViewById(R.id.tab_layout_main)).getTabAt(ACCOUNT).getIcon();
    }

    /** Whether the drawable shows that resource's picture (the tabs mutate their icons). */
    private static boolean showsDrawable(android.graphics.drawable.Drawable drawable, Context context, int resId) {
        // Drawables loaded separately are different objects, so their pixels are compared with
        // Bitmap.sameAs; anything that is not a BitmapDrawable counts as no match.
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap()
                .sameAs(((BitmapDrawable) context.getDrawable(resId)).getBitmap());
    }

    /** The row at that position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // Scrolling and idling make the list lay out that adapter position, so its view holder can
        // be found.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Which of the picture screen's five round previews are visible, e.g. "01000". */
    private static String shownPreviews(Activity pictures) {
        StringBuilder shown = new StringBuilder();
        // One digit per preview, in this fixed order, 1 when it is visible.
        for (int id : new int[]{R.id.civ_edit_profile, R.id.civ_edit_profile_2, R.id.civ_edit_profile_3,
                R.id.civ_edit_profile_4, R.id.civ_edit_profile_5}) {
            shown.append(pictures.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0);
        }
        return shown.toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static android.widget.EditText input(Activity activity, int id) {
        return ((TextInputLayout) activity.findViewById(id)).getEditText();
    }

    /** Waits until the app starts that screen (some start only after a network answer). */
    private static Intent waitForStarted(Class<? extends Activity> screen) {
        // Started intents are consumed as they are read, so any other screen started before the
        // wanted one is dropped from the queue, and intents without a component are skipped.
        AtomicReference<Intent> found = new AtomicReference<>();
        // Each round empties whatever is queued, and waitFor runs the looper between rounds.
        TestBackend.waitFor(() -> {
            Intent next;
            while (found.get() == null
                    && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found.set(next);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    @SuppressWarnings("unchecked")
    private static String firstVideo(Intent player) {
        // The player gets its list as a serializable extra; the id of the first entry is the video
        // it opens on.
        return ((List<Video>) player.getSerializableExtra("PopularVideosActivity.EXTRA_VIDEOS_LIST")).get(0).get_id();
    }

    /** Runs the camera screen: the countdown, five shots saved by ProfilePicWorker, the result. */
    @SuppressWarnings("unchecked")
    private static ArrayList<String> takeFivePhotos(Intent intent) throws Exception {
        // A front camera with orientation 270 is registered under id 0 for the camera screen to
        // open.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        // Cleared so that the wait below sees this screen's preview and not one left over from an
        // earlier run.
        ShadowJpegCamera.sPreviewing = false;
        ActivityController<ProfileCameraActivity> controller = Robolectric.buildActivity(ProfileCameraActivity.class, intent).setup();
        ProfileCameraActivity camera = controller.get();
        TestBackend.waitFor(() -> ShadowJpegCamera.sPreviewing); // opened on the camera thread
        // The shot button starts the countdown and the series of shots, and the remaining-count
        // text counts down to 0.
        camera.findViewById(R.id.iv_photo).performClick();
        // Paused after the first shot, with the next one due: nothing is shot on the released
        // camera, and once resumed the run starts again and still gives five photos.
        TextView left = (TextView) camera.findViewById(R.id.tv_no_of_pictures);
        waitLettingTimePass(() -> "4".equals(left.getText().toString()));
        controller.pause();
        Thread.sleep(300); // the camera thread stops and releases the camera
        // Two seconds of main-looper time let run any shot that came due during the pause; it
        // would hit the released camera if the pause had not stopped it.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        controller.resume();
        // The screen finishes on its own once five photos have been taken.
        waitLettingTimePass(camera::isFinishing);
        controller.pause().stop().destroy();
        assertEquals("0", ((TextView) camera.findViewById(R.id.tv_no_of_pictures)).getText().toString());
        // The result must be OK and carry the paths under EXTRA_PATHS, which the caller hands on
        // to the edit screen.
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        return (ArrayList<String>) shadowOf(camera).getResultIntent().getSerializableExtra(ProfileCameraActivity.EXTRA_PATHS);
    }

    /**
     * Like TestBackend.waitFor, but the clock moves on: the countdown, the shots and Picasso's
     * hand-over of loaded images all wait for time to pass.
     */
    private static void waitLettingTimePass(TestBackend.Condition condition) throws InterruptedException {
        // Checks the condition before moving the clock, unlike TestBackend.waitFor. Each round
        // runs 100 ms of main-looper time and sleeps 20 ms of real time for background threads,
        // for up to 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.met()) {
            assertTrue("timed out waiting for the app", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private static byte[] jpeg(int width, int height, int color) {
        // A bitmap of one solid colour compressed at JPEG quality 90, so the bytes decode as a
        // real image.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The user as the signed-in user sees them on the backend. */
    private static User profile(String userId) {
        // Result.await runs the main looper until the answer comes and throws an AssertionError on
        // failure.
        TestBackend.Result<User> user = new TestBackend.Result<>();
        new UserManager().getUserById(userId, user);
        return user.await();
    }

    /**
     * The unread notification count the backend reports for the signed-in user, waited for the
     * same way as profile.
     */
    private static int unreadCount() {
        TestBackend.Result<Integer> count = new TestBackend.Result<>();
        new UserManager().getUserNotificationsCount(count);
        return count.await();
    }
}
