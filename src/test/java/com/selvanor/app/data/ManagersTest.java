/*
 * Drives each business manager (accounts, contests, users, videos) against the local backend and
 * checks the models their callbacks hand back. Each call gets a TestBackend.Result as its
 * callback, and the test blocks on await() or awaitError(), so the asserts run only after the
 * asynchronous answer has arrived. Most tests first sign up a fresh account with
 * TestBackend.signUp. One test reaches into LocalBackend's private user map by reflection to
 * change what the server sends. Another checks the process's open file descriptors after an
 * upload.
 */
package com.selvanor.app.data;

import com.selvanor.app.TestBackend;
import com.selvanor.app.business.managers.AccountManager;
import com.selvanor.app.business.managers.ContestManager;
import com.selvanor.app.business.managers.UserManager;
import com.selvanor.app.business.managers.VideoManager;
import com.selvanor.app.business.media.AppMediaStorage;
import com.selvanor.app.dal.webServices.download.DownloadListener;
import com.selvanor.app.dal.webServices.download.DownloadStatus;
import com.selvanor.app.model.Audio;
import com.selvanor.app.model.Account;
import com.selvanor.app.model.Comment;
import com.selvanor.app.model.Contest;
import com.selvanor.app.model.ContestRule;
import com.selvanor.app.model.Fans;
import com.selvanor.app.model.Notification;
import com.selvanor.app.model.Prize;
import com.selvanor.app.model.User;
import com.selvanor.app.model.Video;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import backend.LocalBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The managers reach the local backend through the real repositories and hand back models. */
@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one finds the backend up. The download test calls
        // start() again to get the address it returns.
        TestBackend.start();
    }

    @Test
    public void accountLoginGivesTheAccountAndAWrongPasswordTheServersMessage() {
        TestBackend.Result<Account> ok = new TestBackend.Result<>();
        new AccountManager().login("mia@example.com", "secret1", ok);
        Account account = ok.await();
        assertEquals("mia", account.getUsername());
        assertEquals("mia@example.com", account.getEmail());
        // A non-empty general JWT shows that the login brought back a session token, not only the
        // profile fields.
        assertFalse(account.getGeneralJwt().isEmpty());

        TestBackend.Result<Account> wrong = new TestBackend.Result<>();
        // A wrong password fails through the callback's error path. awaitError() gives the
        // exception, and its message is the server's text unchanged.
        new AccountManager().login("mia@example.com", "nope", wrong);
        assertEquals("Wrong password.", wrong.awaitError().getMessage());
    }

    @Test
    public void contestsRulesAndPrizesComeConverted() throws Exception {
        TestBackend.signUp("managerviewer");
        TestBackend.Result<List<Contest>> contests = new TestBackend.Result<>();
        new ContestManager().getContests(contests);
        List<Contest> list = contests.await();
        // At least four contests, not an exact count. The end-date check compares against
        // System.currentTimeMillis, so an end date converted in seconds instead of milliseconds
        // would be smaller than the clock and fail.
        assertTrue(list.size() >= 4);
        assertEquals("Dance Moves", list.get(0).getName());
        assertTrue(list.get(0).getEndDate() > System.currentTimeMillis());

        TestBackend.Result<ContestRule> rule = new TestBackend.Result<>();
        // c1 is a contest id on the backend; its rule and its prizes are both fetched by that id.
        new ContestManager().getContestRule("c1", rule);
        assertTrue(rule.await().getDescription().startsWith("Show us"));

        TestBackend.Result<List<Prize>> prizes = new TestBackend.Result<>();
        new ContestManager().getContestPrizes("c1", prizes);
        assertEquals("Dance class", prizes.await().get(0).getTitle());
    }

    @Test
    public void aTrackTheServerLacksFailsToDownloadAndLeavesNoFileToBeTakenLater() throws Exception {
        // An Audio whose URL points at a media path the backend lacks. start() returns the base
        // address the path is appended to.
        Audio gone = new Audio("gone", "Gone", "Nobody", 1, TestBackend.start() + "/media/gone.mp3", null, "mp3");
        AtomicReference<Exception> error = new AtomicReference<>();
        // Only onError matters here, so the other listener callbacks are left empty.
        new ContestManager().downloadAudio(gone, new DownloadListener() {
            public void onStarted() {
            }
            public void onProgress(DownloadStatus status) {
            }
            public void onError(Exception e) {
                error.set(e);
            }
            public void onDownloadCompleted(File file) {
            }
        });
        // Blocks until the listener has seen the error, so the storage check below runs after the
        // failed download is over.
        TestBackend.waitFor(() -> error.get() != null);
        // checkAudioFileExists must return null for this track, so a failed download leaves
        // nothing in storage that a later lookup could pick up.
        assertNull(AppMediaStorage.checkAudioFileExists(gone));
    }

    @Test
    public void usersAreFoundAndFollowed() throws Exception {
        TestBackend.signUp("managerfan");
        TestBackend.Result<List<Fans>> found = new TestBackend.Result<>();
        // Searches page 1 with the uppercase query "MI". The loop passes if any result is named
        // "mia", so the search must match regardless of case.
        new UserManager().getUserSearch(1, "MI", found);
        boolean mia = false;
        for (Fans f : found.await()) {
            mia |= "mia".equals(f.getName());
        }
        assertTrue(mia);

        TestBackend.Result<User> followed = new TestBackend.Result<>();
        // Following u1 returns the updated user. The second fetch by id checks that the follow is
        // stored on the server and not only echoed in the reply.
        new UserManager().followUser("u1", true, followed);
        assertTrue(followed.await().isFollowing());

        TestBackend.Result<User> profile = new TestBackend.Result<>();
        new UserManager().getUserById("u1", profile);
        assertTrue(profile.await().isFollowing());
    }

    @Test
    public void videosAndCommentsComeConverted() throws Exception {
        TestBackend.signUp("managercommenter");
        TestBackend.Result<List<Video>> popular = new TestBackend.Result<>();
        new VideoManager().getPopularVideos(popular);
        List<Video> videos = popular.await();
        assertFalse(videos.isEmpty());
        Video first = videos.get(0);
        // The first popular video's owner must carry a picture, which checks that the nested user
        // is converted too.
        assertNotNull(first.getUser().getPicture());

        TestBackend.Result<Comment> added = new TestBackend.Result<>();
        // The new comment comes back with an id assigned by the server.
        new VideoManager().addVideoComment(first.get_id(), "Great moves", added);
        assertNotNull(added.await().getId());

        TestBackend.Result<List<Comment>> comments = new TestBackend.Result<>();
        new VideoManager().getVideoComments(first.get_id(), 1, comments);
        // The comment just added must be the first one on page 1.
        assertEquals("Great moves", comments.await().get(0).getComment());
    }

    @Test
    public void usersWithoutPicturesComeWithAnEmptyPicture() throws Exception {
        Account bare = TestBackend.signUp("managerbare");
        TestBackend.addVideo(bare, "c1");
        Account viewer = TestBackend.signUp("managerseer");
        // bare sends the follow request with viewer as its target, giving a notification whose
        // user is bare.
        TestBackend.api(bare, "POST", "/api/followUser", "userId=" + viewer.getId() + "&following=true");
        // a user whose picture list the server sends empty
        Field users = LocalBackend.class.getDeclaredField("mUsers");
        users.setAccessible(true);
        // Reads LocalBackend's private user map, keyed by user id, from the running backend and
        // takes bare's record. Clearing its pictures list in place changes what the server sends
        // on every later request.
        Object user = ((Map<?, ?>) users.get(TestBackend.backend())).get(bare.getId());
        Field pictures = user.getClass().getDeclaredField("pictures");
        pictures.setAccessible(true);
        ((List<?>) pictures.get(user)).clear();

        // The paged and the unpaged notification calls and the user-video list must all turn an
        // empty picture list into "", not into null or an error.
        TestBackend.Result<List<Notification>> page = new TestBackend.Result<>();
        new UserManager().getUserNotifications(1, page);
        assertEquals("", page.await().get(0).getUsers().get(0).getPicture());
        TestBackend.Result<List<Notification>> all = new TestBackend.Result<>();
        new UserManager().getUserNotifications(all);
        assertEquals("", all.await().get(0).getUsers().get(0).getPicture());
        TestBackend.Result<ArrayList<Video>> videos = new TestBackend.Result<>();
        new VideoManager().getUserVideos(bare.getId(), videos);
        assertEquals("", videos.await().get(0).getUser().getPicture());
    }

    @Test
    public void uploadsLeaveNoFileOpenAndFailuresReachTheListener() throws Exception {
        TestBackend.signUp("manageruploader");
        // A clip shipped with the backend stubs, made absolute so that it can be compared with the
        // open descriptors below.
        File take = new File("stubs/backend/backend/media/clip.mp4").getAbsoluteFile();
        // uploadVideo hands back a String on success and an Exception on failure, so instanceof
        // tells the two apart.
        assertTrue(TestBackend.uploadVideo("c1", "Mine", take.getPath()) instanceof String);
        // On Linux, /proc/self/fd lists this process's open file descriptors. After the upload,
        // none may resolve to the clip, which proves the upload closed its file.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(take.getCanonicalPath(), fd.getCanonicalPath());
        }
        // A path that does not exist must come back as an Exception result.
        assertTrue(TestBackend.uploadVideo("c1", "Mine", "/no/such/take.mp4") instanceof Exception);
        // An unknown contest id reaches the caller with the server's message unchanged.
        assertEquals("Contest not found.", ((Exception) TestBackend.uploadVideo("c404", "Mine", take.getPath())).getMessage());
    }
}
