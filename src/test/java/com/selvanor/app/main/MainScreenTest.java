/*
 * Drives a signed-in MainActivity through Robolectric and checks the tabs, the home contest list,
 * user search, the popular-video covers and the settings entries against what TestBackend holds.
 * Each test signs a fresh user up under a generated name and builds a new MainActivity through
 * startSignedIn. It then taps views, drains the main looper, and reads the next started Intent
 * through nextStarted, building that activity from the intent to follow the flow one screen
 * further. Answers that arrive later are awaited with TestBackend.waitFor conditions. The static
 * counter sCount keeps generated names distinct across the tests of one run.
 */
package com.selvanor.app.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.selvanor.app.R;
import com.selvanor.app.TestBackend;
import com.selvanor.app.business.managers.VideoManager;
import com.selvanor.app.dal.remoteRepositories.UserRemoteRepository;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.dal.webServices.dto.SettingsResponse;
import com.selvanor.app.model.Account;
import com.selvanor.app.model.Contest;
import com.selvanor.app.model.Video;
import com.selvanor.app.ui.MainActivity;
import com.selvanor.app.ui.WebViewContainer;
import com.selvanor.app.ui.account.SettingsShareDialog;
import com.selvanor.app.ui.account.UserActivity;
import com.selvanor.app.ui.contest.ContestActivity;
import com.selvanor.app.ui.main.AccountFragment;
import com.selvanor.app.ui.main.HomeFragment;
import com.selvanor.app.ui.main.PopularVideosActivity;
import com.selvanor.app.ui.main.SearchFragment;
import com.selvanor.app.ui.main.VideoAdapter;
import com.selvanor.app.ui.onboarding.OnboardingActivity;
import com.selvanor.app.ui.settings.ContactUsActivity;
import com.selvanor.app.ui.settings.HelpActivity;
import com.selvanor.app.ui.settings.LanguageActivity;
import com.selvanor.app.ui.settings.SettingsFragment;
import com.selvanor.app.ui.settings.SuggestContestActivity;
import com.selvanor.app.util.Constants;
import com.selvanor.app.util.FamousPrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen (jobs 8-10), signed in, from the launcher MainActivity against the local
 * backend: the four tabs, the home contests, the popular videos and user search, and the settings
 * tab's entries.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Tab positions in the order the tab strip lays them out; openTab clicks the strip's child
     * view at this index.
     */
    private static final int HOME = 0;
    private static final int SEARCH = 1;
    private static final int ACCOUNT = 2;
    private static final int SETTINGS = 3;

    /**
     * Appended by unique so that two names made in the same millisecond still differ; being
     * static, it keeps growing across the tests of one JVM.
     */
    private static int sCount;

    @Test
    public void fourTabsEachOpenTheirPage() throws Exception {
        MainActivity main = startSignedIn();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout_main);
        assertEquals(4, tabs.getTabCount());

        Class<?>[] pages = {HomeFragment.class, SearchFragment.class, AccountFragment.class, SettingsFragment.class};
        int[] pageViews = {R.id.contest_list, R.id.main_et_search, R.id.pager_account, R.id.main_switch_push};
        // Going from the last tab down means each click changes the current page, so the first
        // tab, current at start, is only checked after the pager has left it.
        for (int i = pages.length - 1; i >= 0; i--) {
            assertNotNull(tabs.getTabAt(i).getIcon());
            Fragment page = openTab(main, i);
            assertEquals(i, ((ViewPager) main.findViewById(R.id.pager_main)).getCurrentItem());
            assertEquals(pages[i], page.getClass());
            // Each page is recognised by one view id from its own layout, paired by index with the
            // pages array.
            assertNotNull(page.getView().findViewById(pageViews[i]));
        }
    }

    @Test
    public void homeListsTheBackendsContestsAndARowOpensThatContest() throws Exception {
        MainActivity main = startSignedIn();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.contest_list);
        // Rows are read only after the list has an adapter.
        TestBackend.waitFor(() -> list.getAdapter() != null);

        List<String> names = new ArrayList<>();
        // Stops one short of getItemCount, so the adapter's last item is left out; four expected
        // names therefore mean the adapter reports five items.
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.contest_name)).getText().toString());
        }
        assertEquals(Arrays.asList("Dance Moves", "Lip Sync Battle", "Hidden Talent", "Comedy Minute"), names);
        // Following the order of the names above, row 2 is Hidden Talent with the closed badge and
        // row 3 is Comedy Minute with the coming-soon badge.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.iv_contest_closed).getVisibility());
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.iv_coming_soon).getVisibility());

        // A reused row: the user's own row of Lip Sync Battle shown again after another contest.
        Account me = TestBackend.signUp(unique("msrow"));
        // Gives the new user a video in contest c2, Lip Sync Battle, so that contest's row has the
        // user's avatar, name and place to show.
        TestBackend.addVideo(me, "c2");
        // A second MainActivity, built after the sign-up above and so for the new user, while main
        // keeps the user it started with.
        MainActivity mine = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView own = (RecyclerView) mine.findViewById(R.id.contest_list);
        TestBackend.waitFor(() -> own.findViewHolderForAdapterPosition(1) != null);
        RecyclerView.ViewHolder holder = own.findViewHolderForAdapterPosition(1);
        // Binding position 0 into the holder made for position 1 checks that a row without the
        // user hides the user views; rebinding position 1 then checks that they come back, as
        // happens when a recycled holder is reused.
        own.getAdapter().bindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.tv_contest_user).getVisibility());
        own.getAdapter().bindViewHolder(holder, 1);
        for (int id : new int[]{R.id.iv_contest_user, R.id.tv_contest_user, R.id.iv_contest_place}) {
            assertEquals(View.VISIBLE, holder.itemView.findViewById(id).getVisibility());
        }
        assertEquals("@" + me.getUsername(), ((TextView) holder.itemView.findViewById(R.id.tv_contest_user)).getText().toString());

        // Row 1 of main's list is Lip Sync Battle, so the ContestActivity it starts must carry
        // contest id c2.
        row(list, 1).performClick();
        Intent next = nextStarted(main);
        assertEquals(ContestActivity.class.getName(), next.getComponent().getClassName());
        ContestActivity contest = Robolectric.buildActivity(ContestActivity.class, next).setup().get();
        TestBackend.waitFor(() -> contest.getContest().getPrizes() != null);
        assertEquals("c2", contest.getContest().getId());
        assertEquals("Lip Sync Battle", ((TextView) contest.findViewById(R.id.title_view)).getText().toString());
    }

    @Test
    public void searchFindsAUserMadeOnTheBackendAndARowOpensThem() throws Exception {
        // The user to be found is made before the searcher, so startSignedIn's own sign-up leaves
        // a different user as the current one.
        String name = unique("msfound");
        Account found = TestBackend.signUp(name);
        MainActivity main = startSignedIn();
        openTab(main, SEARCH);
        RecyclerView results = (RecyclerView) main.findViewById(R.id.main_recycler_search);
        TextView noResults = (TextView) main.findViewById(R.id.main_tv_no_results);

        // A fresh unique name that no account has, so the no-results text must appear and the
        // adapter stays empty.
        search(main, unique("msnobody"));
        TestBackend.waitFor(() -> noResults.getVisibility() == View.VISIBLE);
        assertEquals(0, results.getAdapter().getItemCount());

        search(main, name);
        // The name carries a clock part and the counter, so exactly one account is expected to
        // match it.
        TestBackend.waitFor(() -> results.getChildCount() > 0);
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals(View.GONE, noResults.getVisibility());
        View row = results.getChildAt(0);
        assertEquals("@" + name, ((TextView) row.findViewById(R.id.main_tv_search_user)).getText().toString());

        row.performClick();
        Intent next = nextStarted(main);
        assertEquals(UserActivity.class.getName(), next.getComponent().getClassName());
        UserActivity user = Robolectric.buildActivity(UserActivity.class, next).setup().get();
        TextView title = (TextView) user.findViewById(R.id.tv_title);
        TestBackend.waitFor(() -> title.getText().length() > 0);
        assertEquals(user.getString(R.string.some_user_videos_activity_title, found.getUsername()), title.getText().toString());
    }

    @Test
    public void searchTabShowsPopularCoversPageByPageAndACoverOpensThem() throws Exception {
        Account first = TestBackend.signUp(unique("mspop"));
        Account poster = TestBackend.signUp(unique("mspop"));
        List<String> posted = new ArrayList<>();
        // Two users with five videos each in c1, plus one more in c2, add eleven videos, which is
        // more than the first page of ten the wait below relies on.
        for (int i = 0; i < 5; i++) { // at most five a contest each
            posted.add(TestBackend.addVideo(first, "c1"));
            posted.add(TestBackend.addVideo(poster, "c1"));
        }
        posted.add(TestBackend.addVideo(poster, "c2"));
        TestBackend.Result<List<Video>> all = new TestBackend.Result<>();
        // The total comes straight from VideoManager, without the UI, so the screen can be checked
        // against the whole list across its pages.
        new VideoManager().getPopularVideos(all);
        int total = all.await().size();
        MainActivity main = startSignedIn();
        openTab(main, SEARCH);
        RecyclerView covers = (RecyclerView) main.findViewById(R.id.main_recycler_popular);
        VideoAdapter adapter = (VideoAdapter) covers.getAdapter();
        TestBackend.waitFor(() -> adapter.getItemCount() > 10); // the second page, before any scroll
        // Each check of this condition scrolls to the last cover loaded so far, to make the list
        // load further pages; it holds once the adapter has all total videos.
        TestBackend.waitFor(() -> {
            covers.scrollToPosition(adapter.getItemCount() - 1);
            return adapter.getItemCount() == total;
        });
        List<String> shown = new ArrayList<>();
        for (Video video : adapter.getmVideoList()) {
            shown.add(video.get_id());
        }
        // containsAll rather than equality, since total also counts videos that were not posted in
        // this test.
        assertTrue(shown.containsAll(posted));

        // Cover 2 is clicked so the opened screen can later be checked to start scrolled to that
        // same position.
        row(covers, 2).performClick();
        AtomicReference<Intent> next = new AtomicReference<>(); // started once the videos are fetched
        // nextStarted gives null until the activity is started, so it is read again on each check.
        TestBackend.waitFor(() -> {
            next.set(nextStarted(main));
            return next.get() != null;
        });
        assertEquals(PopularVideosActivity.class.getName(), next.get().getComponent().getClassName());
        PopularVideosActivity screen = Robolectric.buildActivity(PopularVideosActivity.class, next.get()).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_today);
        TestBackend.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals("Popular now", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(total, list.getAdapter().getItemCount());
        // The popular screen scrolls itself to the clicked cover, so its first visible row becomes
        // position 2.
        TestBackend.waitFor(() -> ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() == 2);

        search(main, poster.getUsername()); // a search replaces the covers, an empty one brings them back
        RecyclerView results = (RecyclerView) main.findViewById(R.id.main_recycler_search);
        TestBackend.waitFor(() -> results.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, covers.getVisibility());
        // An empty keyword brings the covers back and empties the results at once, which is
        // asserted without any wait.
        search(main, "");
        assertEquals(View.VISIBLE, covers.getVisibility());
        assertEquals(0, results.getAdapter().getItemCount());
    }

    @Test
    public void pushSwitchShowsAndUpdatesTheServerSetting() throws Exception {
        MainActivity main = startSignedIn();
        openTab(main, SETTINGS);
        SwitchCompat push = (SwitchCompat) main.findViewById(R.id.main_switch_push);
        TestBackend.waitFor(push::isChecked); // a new user's server setting is on; the layout's is off

        // The click turns the switch off; the server's value is then read back through
        // serverPushSetting until it reports false.
        push.performClick();
        TestBackend.waitFor(() -> Boolean.FALSE.equals(serverPushSetting()));
        assertFalse(push.isChecked());
    }

    @Test
    public void settingsEntriesOpenTheirScreens() throws Exception {
        MainActivity main = startSignedIn();
        openTab(main, SETTINGS);

        assertEquals(LanguageActivity.class, openEntry(main, R.id.main_tv_language).getClass());
        assertEquals(HelpActivity.class, openEntry(main, R.id.main_tv_help).getClass());
        assertEquals(SuggestContestActivity.class, openEntry(main, R.id.main_tv_suggest_contest).getClass());
        Activity terms = openEntry(main, R.id.main_tv_terms);
        assertEquals(WebViewContainer.class, terms.getClass());
        // Terms and privacy both open WebViewContainer, and they are told apart only by the URL
        // the WebView last loaded.
        assertEquals(Constants.URL_TERMS_OF_USE, shadowOf((WebView) terms.findViewById(R.id.web_view)).getLastLoadedUrl());
        Activity privacy = openEntry(main, R.id.main_tv_privacy);
        assertEquals(Constants.URL_PRIVACY_POLICY, shadowOf((WebView) privacy.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void helpLeadsToContactUsWhichSendsTheMessage() throws Exception {
        MainActivity main = startSignedIn();
        openTab(main, SETTINGS);
        HelpActivity help = (HelpActivity) openEntry(main, R.id.main_tv_help);
        help.findViewById(R.id.tv_contact_us).performClick();
        Intent next = nextStarted(help);
        assertEquals(ContactUsActivity.class.getName(), next.getComponent().getClassName());
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class, next).setup().get();

        // The email is set through the TextInputLayout's EditText, while the message field is a
        // plain EditText.
        type(contact, R.id.input_email, "someone@example.com");
        ((EditText) contact.findViewById(R.id.et_contact)).setText("The app is great.");
        contact.findViewById(R.id.tv_send).performClick();
        // The success text is shown in a dialog and read from its android.R.id.message view.
        TestBackend.waitFor(() -> dialogMessage() != null);

        assertEquals(contact.getString(R.string.contact_us_success_message), dialogMessage());
        // A successful send also empties the message field.
        assertEquals("", ((EditText) contact.findViewById(R.id.et_contact)).getText().toString());
    }

    @Test
    public void suggestAContestSendsTheIdeaAndCloses() throws Exception {
        MainActivity main = startSignedIn();
        openTab(main, SETTINGS);
        SuggestContestActivity suggest = (SuggestContestActivity) openEntry(main, R.id.main_tv_suggest_contest);

        type(suggest, R.id.input_contest_idea, "A cooking contest");
        suggest.findViewById(R.id.tv_send_suggestion).performClick();
        // The screen finishes itself once the suggestion is sent, and a toast confirms it.
        TestBackend.waitFor(suggest::isFinishing);

        assertEquals(suggest.getString(R.string.suggestion_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactUsAndSuggestRefuseEmptyFormsWithoutSending() throws Exception {
        // Only signs up; these two screens are built directly, without MainActivity, for that
        // user.
        TestBackend.signUp(unique("msempty"));
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        // With both fields empty, only the email error is checked; after a valid email is typed,
        // the empty message gets its own error.
        contact.findViewById(R.id.tv_send).performClick();
        assertEquals(contact.getString(R.string.error_email),
                ((TextInputLayout) contact.findViewById(R.id.input_email)).getError().toString());
        type(contact, R.id.input_email, "someone@example.com");
        contact.findViewById(R.id.tv_send).performClick();
        assertEquals(contact.getString(R.string.error_required_field),
                ((EditText) contact.findViewById(R.id.et_contact)).getError().toString());

        SuggestContestActivity suggest = Robolectric.buildActivity(SuggestContestActivity.class).setup().get();
        suggest.findViewById(R.id.tv_send_suggestion).performClick();
        assertNotNull(((TextInputLayout) suggest.findViewById(R.id.input_contest_idea)).getError());

        // Gives any request that might have been sent time to answer and then drains the main
        // looper, so the absence of a dialog, a toast and a finish shows that nothing was sent.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialogMessage());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(suggest.isFinishing());
    }

    @Test
    public void inviteFriendsOpensTheShareDialogWhichSharesTheInvite() throws Exception {
        MainActivity main = startSignedIn();
        openTab(main, SETTINGS);
        main.findViewById(R.id.main_tv_invite_friends).performClick();
        // The dialog fragment is added on the main looper, so the looper is drained before the
        // lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        SettingsShareDialog dialog = (SettingsShareDialog) main.getSupportFragmentManager()
                .findFragmentByTag(SettingsShareDialog.TAG);
        assertEquals(main.getString(R.string.main_settings_invite_friends),
                ((TextView) dialog.getView().findViewById(R.id.title_text)).getText().toString());

        dialog.getView().findViewById(R.id.btn_share_default).performClick();
        // The share button starts a chooser, and the ACTION_SEND intent itself travels in the
        // chooser's EXTRA_INTENT extra.
        Intent chooser = nextStarted(main);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hey! Check out"));
    }

    @Test
    public void logOutClearsTheSessionAndReturnsToOnboarding() throws Exception {
        MainActivity main = startSignedIn();
        openTab(main, SETTINGS);
        main.findViewById(R.id.main_tv_log_out).performClick();

        Intent next = nextStarted(main);
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the existing task's activities be cleared when onboarding
        // starts, so the main screen does not remain behind it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Logging out resets the stored session: the logged-in flag is cleared and the current
        // user has no id.
        assertFalse(FamousPrefsManager.isLoggedIn());
        assertNull(FamousPrefsManager.getCurrentUser().getUserId());
    }

    private static String unique(String prefix) {
        // For example, with the clock at 1234567890123 ms and sCount going to 3, prefix msuser
        // gives msuser890123x3: the last six digits of the millisecond clock, an x, then the
        // counter.
        return prefix + (System.currentTimeMillis() % 1000000) + "x" + (++sCount);
    }

    /** Signs a new user up and starts the launcher MainActivity, which then stays on its tabs. */
    private static MainActivity startSignedIn() throws Exception {
        TestBackend.signUp(unique("msuser"));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the tab and returns the page the pager shows. */
    private static Fragment openTab(MainActivity main, int position) {
        // The strip's first child holds one view per tab, so its child at position is the tab to
        // click.
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout_main);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
        // Drains the main looper so the pager switch and the fragments' visibility updates have
        // run before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Only the current page is expected to be user-visible; a second such fragment fails
            // the test, and if there is none, null is returned.
            if (fragment.getUserVisibleHint()) {
                assertNull("one page shown", shown);
                shown = fragment;
            }
        }
        return shown;
    }

    /** Taps a settings entry and starts the screen it opens. */
    private static Activity openEntry(MainActivity main, int entry) {
        main.findViewById(entry).performClick();
        Intent next = nextStarted(main);
        try {
            // The started class is loaded by name so that Robolectric can build it from the very
            // intent that was started, extras included.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, next).setup().get();
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded becomes a test failure.
            throw new AssertionError(e);
        }
    }

    /** The contest row at that position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // Scrolling first and draining the looper make the RecyclerView create a holder for the
        // position, since positions not laid out have no holder and give null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void search(MainActivity main, String keyword) {
        EditText field = (EditText) main.findViewById(R.id.main_et_search);
        field.setText(keyword);
        // Fires the keyboard's search action after setting the text, the same way a user submits a
        // search.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void type(Activity activity, int inputId, String text) {
        ((TextInputLayout) activity.findViewById(inputId)).getEditText().setText(text);
    }

    private static Intent nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Skips permission requests started ahead of the screen, returning the first other intent,
        // or null when none is left.
        while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            next = shadowOf(activity).getNextStartedActivity(); // the permission request comes first
        }
        return next;
    }

    private static String dialogMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that is no longer showing counts as none, so an earlier dismissed dialog gives
        // null.
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The push setting the server holds for the signed-in user. */
    private static Boolean serverPushSetting() {
        // Holds either the SettingsResponse or the failure's exception, so a failure also ends the
        // wait and its text becomes the assertion's message.
        AtomicReference<Object> answer = new AtomicReference<>();
        new UserRemoteRepository().getSettings(new OnResponseCallback<SettingsResponse>() {
            @Override
            public void onSuccess(SettingsResponse response) {
                answer.set(response);
            }

            @Override
            public void onFailure(Exception e) {
                answer.set(e);
            }
        });
        TestBackend.waitFor(() -> answer.get() != null);
        assertTrue(String.valueOf(answer.get()), answer.get() instanceof SettingsResponse);
        return ((SettingsResponse) answer.get()).getPushEnabled();
    }
}
