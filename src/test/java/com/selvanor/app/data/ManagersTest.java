package com.selvanor.app.data;

import com.selvanor.app.TestBackend;
import com.selvanor.app.business.managers.AccountManager;
import com.selvanor.app.business.managers.ContestManager;
import com.selvanor.app.business.managers.UserManager;
import com.selvanor.app.business.managers.VideoManager;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.model.Account;
import com.selvanor.app.model.Comment;
import com.selvanor.app.model.Contest;
import com.selvanor.app.model.ContestRule;
import com.selvanor.app.model.Fans;
import com.selvanor.app.model.Prize;
import com.selvanor.app.model.User;
import com.selvanor.app.model.Video;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The managers reach the local backend through the real repositories and hand back models. */
@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

    /** Collects one callback result. */
    static class Result<T> implements OnResponseCallback<T> {
        T value;
        Exception error;
        boolean done;

        @Override
        public void onSuccess(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onFailure(Exception e) {
            error = e;
            done = true;
        }

        T await() {
            TestBackend.waitFor(() -> done);
            if (error != null) {
                throw new AssertionError("call failed: " + error.getMessage(), error);
            }
            return value;
        }

        Exception awaitError() {
            TestBackend.waitFor(() -> done);
            assertNotNull("expected a failure", error);
            return error;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
    }

    @Test
    public void accountLoginGivesTheAccountAndAWrongPasswordTheServersMessage() {
        Result<Account> ok = new Result<>();
        new AccountManager().login("mia@example.com", "secret1", ok);
        Account account = ok.await();
        assertEquals("mia", account.getUsername());
        assertEquals("mia@example.com", account.getEmail());
        assertFalse(account.getGeneralJwt().isEmpty());

        Result<Account> wrong = new Result<>();
        new AccountManager().login("mia@example.com", "nope", wrong);
        assertEquals("Wrong password.", wrong.awaitError().getMessage());
    }

    @Test
    public void contestsRulesAndPrizesComeConverted() throws Exception {
        TestBackend.signUp("managerviewer");
        Result<List<Contest>> contests = new Result<>();
        new ContestManager().getContests(contests);
        List<Contest> list = contests.await();
        assertTrue(list.size() >= 4);
        assertEquals("Dance Moves", list.get(0).getName());
        assertTrue(list.get(0).getEndDate() > System.currentTimeMillis());

        Result<ContestRule> rule = new Result<>();
        new ContestManager().getContestRule("c1", rule);
        assertTrue(rule.await().getDescription().startsWith("Show us"));

        Result<List<Prize>> prizes = new Result<>();
        new ContestManager().getContestPrizes("c1", prizes);
        assertEquals("Dance class", prizes.await().get(0).getTitle());
    }

    @Test
    public void usersAreFoundAndFollowed() throws Exception {
        TestBackend.signUp("managerfan");
        Result<List<Fans>> found = new Result<>();
        new UserManager().getUserSearch(1, "MI", found);
        boolean mia = false;
        for (Fans f : found.await()) {
            mia |= "mia".equals(f.getName());
        }
        assertTrue(mia);

        Result<User> followed = new Result<>();
        new UserManager().followUser("u1", true, followed);
        assertTrue(followed.await().isFollowing());

        Result<User> profile = new Result<>();
        new UserManager().getUserById("u1", profile);
        assertTrue(profile.await().isFollowing());
    }

    @Test
    public void videosAndCommentsComeConverted() throws Exception {
        TestBackend.signUp("managercommenter");
        Result<List<Video>> popular = new Result<>();
        new VideoManager().getPopularVideos(popular);
        List<Video> videos = popular.await();
        assertFalse(videos.isEmpty());
        Video first = videos.get(0);
        assertNotNull(first.getUser().getPicture());

        Result<Comment> added = new Result<>();
        new VideoManager().addVideoComment(first.get_id(), "Great moves", added);
        assertNotNull(added.await().getId());

        Result<List<Comment>> comments = new Result<>();
        new VideoManager().getVideoComments(first.get_id(), 1, comments);
        assertEquals("Great moves", comments.await().get(0).getComment());
    }
}
