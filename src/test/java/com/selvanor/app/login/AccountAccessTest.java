/*
 * Walks the account-access screens with Robolectric, building each next activity from the Intent
 * the previous one started, typing into TextInputLayouts and clicking views. Calls that wait on
 * the backend poll with TestBackend.waitFor, using nextStarted, shownDialog and dialogMessage as
 * the conditions. For Facebook, the SDK's executor is swapped for one that only queues tasks into
 * mFacebookTasks. pendingGraphRequest then digs the /me request out of that queue, and GraphAnswer
 * answers it. tearDown clears the static Twitter session and, only after a Facebook test, restores
 * the saved executor and clears the access token. Each test starts the backend, mostly through
 * startFromLauncher.
 */
package com.selvanor.app.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphRequestBatch;
import com.selvanor.app.R;
import com.selvanor.app.TestBackend;
import com.selvanor.app.business.managers.AccountManager;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.model.Account;
import com.selvanor.app.ui.MainActivity;
import com.selvanor.app.ui.WebViewContainer;
import com.selvanor.app.ui.login.ForgotPasswordActivity;
import com.selvanor.app.ui.login.LoginActivity;
import com.selvanor.app.ui.login.SetUsernameActivity;
import com.selvanor.app.ui.login.SignUpActivity;
import com.selvanor.app.ui.onboarding.OnboardingActivity;
import com.selvanor.app.ui.onboarding.OnboardingFirstFragment;
import com.selvanor.app.ui.onboarding.OnboardingSecondFragment;
import com.selvanor.app.ui.onboarding.OnboardingThirdFragment;
import com.selvanor.app.ui.widget.CancelDialog;
import com.selvanor.app.util.Constants;
import com.selvanor.app.util.FamousPrefsManager;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Onboarding and account access (jobs 1-7), from the launcher MainActivity with nobody logged in
 * through OnboardingActivity's third page to a signed-in MainActivity, against the local backend.
 * Facebook's and Twitter's servers are not here: Facebook's login result is played back to
 * OnboardingActivity the way FacebookActivity returns it, and the SDK's Graph /me request is
 * answered through the SDK's own GraphRequest.executeConnectionAndWait with a local connection;
 * Twitter signs in through the TwitterAuthClient stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountAccessTest {

    /** The Facebook SDK's executor, put back after a test that held the SDK's tasks. */
    private Executor mFacebookExecutor;
    /**
     * Tasks the swapped-in Facebook executor receives. Nothing in this class runs them, so the
     * Graph request waits here until pendingGraphRequest finds it. The list is synchronized, and
     * pendingGraphRequest also locks it while iterating, as a synchronized list requires.
     */
    private final List<Runnable> mFacebookTasks = Collections.synchronizedList(new ArrayList<Runnable>());

    @After
    public void tearDown() {
        // pendingSession is static, so a session set by the Twitter test is reset here and does
        // not reach later tests.
        TwitterAuthClient.pendingSession = null;
        // JUnit builds a new instance per test and only signInWithFacebook sets mFacebookExecutor,
        // so the SDK is restored only after tests that swapped it. The current access token is
        // cleared at the same time.
        if (mFacebookExecutor != null) {
            FacebookSdk.setExecutor(mFacebookExecutor);
            AccessToken.setCurrentAccessToken(null);
        }
    }

    @Test
    public void onboardingPagesShowTheBackendsContestStars() throws Exception {
        OnboardingActivity onboarding = startFromLauncher();
        waitForOnboardingData(onboarding);

        // Three onboarding pages; the first two must show names from the backend, once
        // waitForOnboardingData has seen them filled.
        assertEquals(3, ((ViewPager) onboarding.findViewById(R.id.pager_onboarding)).getAdapter().getCount());
        assertEquals("Mia Stone", pageName(onboarding, OnboardingFirstFragment.class));
        assertEquals("Leo Park", pageName(onboarding, OnboardingSecondFragment.class));
    }

    @Test
    public void signUpWithEmailLandsOnMainSignedIn() throws Exception {
        // chooseEmail returns the Intent that the email dialog's sign-up button started, and that
        // Intent is built as the real SignUpActivity.
        Intent next = chooseEmail(startFromLauncher(), R.string.dialog_sign_up);
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, next).setup().get();
        // unique() gives a fresh name each time, so sign-up never collides with an account an
        // earlier test made on the same backend.
        String name = unique("su");

        type(signUp, R.id.input_email, name + "@example.com");
        type(signUp, R.id.input_username, name);
        type(signUp, R.id.input_password, "secret77");
        // The click sends the request asynchronously; waitForNextStarted below polls until
        // MainActivity has been started.
        signUp.findViewById(R.id.tv_sign_up).performClick();

        assertLandsSignedIn(waitForNextStarted(signUp), name);
    }

    @Test
    public void logInWithTheRightPasswordLandsOnMain() throws Exception {
        Intent next = chooseEmail(startFromLauncher(), R.string.dialog_log_in);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();

        type(login, R.id.input_email, "mia@example.com");
        type(login, R.id.input_password, "secret1");
        login.findViewById(R.id.tv_login).performClick();

        assertLandsSignedIn(waitForNextStarted(login), "mia");
    }

    @Test
    public void logInWithAWrongPasswordShowsTheServersMessage() throws Exception {
        TestBackend.start();
        // Built without an Intent and without the launcher; only LoginActivity's own handling is
        // checked, but the backend must still be started for the request.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        type(login, R.id.input_email, "leo@example.com");
        type(login, R.id.input_password, "not-his-password");
        login.findViewById(R.id.tv_login).performClick();
        // The error dialog appears only after the asynchronous answer, so the test polls for its
        // message.
        TestBackend.waitFor(() -> dialogMessage(login) != null);

        assertEquals("Wrong password.", dialogMessage(login));
        // After a failed attempt, no activity is started and no login is stored.
        assertNull(nextStarted(login));
        assertFalse(FamousPrefsManager.isLoggedIn());
    }

    @Test
    public void logInRefusesEmptyFieldsAndABadEmailWithoutAsking() throws Exception {
        TestBackend.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View send = login.findViewById(R.id.tv_login);

        // Validation order: an empty form stops at the email check. The password error appears
        // only once an email is filled. A malformed email ("leo") is refused by the format check
        // even when a password is present.
        send.performClick();
        assertEquals(login.getString(R.string.error_email), error(login, R.id.input_email));

        type(login, R.id.input_email, "leo@example.com");
        send.performClick();
        assertNull(error(login, R.id.input_email));
        assertEquals(login.getString(R.string.error_password), error(login, R.id.input_password));

        type(login, R.id.input_email, "leo");
        type(login, R.id.input_password, "secret2");
        send.performClick();
        assertEquals(login.getString(R.string.valid_email), error(login, R.id.input_email));

        // Drains the main looper so that any posted work would have run. Then the absence of a
        // progress view, a dialog and a next activity shows that none of the three clicks reached
        // the backend.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(View.VISIBLE, login.findViewById(R.id.progress_default).getVisibility());
        assertNull(shownDialog(login));
        assertNull(nextStarted(login));
    }

    @Test
    public void resetPasswordFromLoginShowsTheSuccessMessage() throws Exception {
        // Reaches log-in through onboarding's email dialog before the forgot-password link is
        // tapped.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                chooseEmail(startFromLauncher(), R.string.dialog_log_in)).setup().get();
        login.findViewById(R.id.tv_forgot_password).performClick();
        Intent next = nextStarted(login);
        assertEquals(ForgotPasswordActivity.class.getName(), next.getComponent().getClassName());
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();

        type(forgot, R.id.input_email, "mia@example.com");
        forgot.findViewById(R.id.tv_forgot_button).performClick();
        TestBackend.waitFor(() -> dialogMessage(forgot) != null);

        assertEquals(forgot.getString(R.string.forgot_password_success_message), dialogMessage(forgot));
        // After the success dialog the email field is cleared.
        assertEquals("", ((TextInputLayout) forgot.findViewById(R.id.input_email)).getEditText().getText().toString());
    }

    @Test
    public void resetPasswordOfAnUnknownEmailSaysNoAccount() throws Exception {
        TestBackend.start();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();

        // unique() makes an address that no account can have, so the backend takes its not-found
        // path, shown as the user_not_found string.
        type(forgot, R.id.input_email, unique("nobody") + "@example.com");
        forgot.findViewById(R.id.tv_forgot_button).performClick();
        TestBackend.waitFor(() -> dialogMessage(forgot) != null);

        assertEquals(forgot.getString(R.string.user_not_found), dialogMessage(forgot));
    }

    @Test
    public void facebookSignUpChoosesAUsernameAndLandsOnMain() throws Exception {
        OnboardingActivity onboarding = startFromLauncher();
        String name = unique("fb");

        // With an email new to the backend the app goes to SetUsernameActivity. The
        // recommendations line starts with the first and last name taken from the Graph answer.
        signInWithFacebook(onboarding, name + "@example.com", "Bo", "Lee");
        Intent next = waitForNextStarted(onboarding);
        assertEquals(SetUsernameActivity.class.getName(), next.getComponent().getClassName());
        SetUsernameActivity setUsername = Robolectric.buildActivity(SetUsernameActivity.class, next).setup().get();
        assertTrue(((TextView) setUsername.findViewById(R.id.tv_username_recomendations)).getText().toString()
                .startsWith("Bo Lee"));

        type(setUsername, R.id.input_username, name);
        setUsername.findViewById(R.id.tv_continue_button).performClick();

        assertLandsSignedIn(waitForNextStarted(setUsername), name);
        // The stored email comes from the Graph answer, since the user never typed one.
        assertEquals(name + "@example.com", FamousPrefsManager.getCurrentUser().getEmail());
    }

    @Test
    public void facebookSignInOfAKnownUserLandsOnMain() throws Exception {
        String name = unique("fbk");
        // Registers the account first, the way SetUsernameActivity does, so this sign-in goes
        // straight to MainActivity without the username step.
        registerWithFacebook(name + "@example.com", name);
        OnboardingActivity onboarding = startFromLauncher();

        signInWithFacebook(onboarding, name + "@example.com", "Kim", "Ray");

        assertLandsSignedIn(waitForNextStarted(onboarding), name);
    }

    @Test
    public void facebookSignInWithAPasswordAccountsEmailLeadsToLogIn() throws Exception {
        OnboardingActivity onboarding = startFromLauncher();

        signInWithFacebook(onboarding, "leo@example.com", "Leo", "Park");
        TestBackend.waitFor(() -> dialogMessage(onboarding) != null);
        assertEquals(onboarding.getString(R.string.account_with_password_exists), dialogMessage(onboarding));
        ((AlertDialog) shownDialog(onboarding)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's follow-up runs on the main looper, so the looper is drained before looking
        // for the started activity.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(LoginActivity.class.getName(), nextStarted(onboarding).getComponent().getClassName());
        assertFalse(FamousPrefsManager.isLoggedIn());
    }

    @Test
    public void twitterSignInReachesMain() throws Exception {
        OnboardingActivity onboarding = startFromLauncher();
        String name = unique("tw");
        // Set before the tap so that the sign-in the tap starts uses this session. The username
        // that lands in MainActivity must equal the session's user name.
        TwitterAuthClient.pendingSession = new TwitterSession(new TwitterAuthToken("tok-" + name, "sec-" + name), name);

        thirdPage(onboarding).findViewById(R.id.tv_twitter).performClick();

        assertLandsSignedIn(waitForNextStarted(onboarding), name);
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirPages() throws Exception {
        OnboardingActivity onboarding = startFromLauncher();
        TextView terms = (TextView) thirdPage(onboarding).findViewById(R.id.tv_terms);
        // Each row holds the link text inside tv_terms, the asset file it opens, and the title
        // WebViewContainer must show.
        String[][] links = {
                {onboarding.getString(R.string.terms_of_use), "terms_of_use.html", onboarding.getString(R.string.toolbar_terms)},
                {onboarding.getString(R.string.privacy_policy), "privacy_policy.html", onboarding.getString(R.string.toolbar_privacy_policy)}};

        for (String[] link : links) {
            Spanned text = (Spanned) terms.getText();
            ClickableSpan span = null;
            // Finds the ClickableSpan whose covered stretch of text equals this row's link text.
            for (ClickableSpan s : text.getSpans(0, text.length(), ClickableSpan.class)) {
                if (text.subSequence(text.getSpanStart(s), text.getSpanEnd(s)).toString().equals(link[0])) {
                    span = s;
                }
            }
            // Calls the span directly, as a tap on that stretch of text would.
            span.onClick(terms);
            Intent next = nextStarted(onboarding);
            assertEquals(WebViewContainer.class.getName(), next.getComponent().getClassName());
            String url = "file:///android_asset/" + link[1];
            assertEquals(url, next.getStringExtra(Constants.EXTRA_WEB_VIEW_URL));

            WebViewContainer page = Robolectric.buildActivity(WebViewContainer.class, next).setup().get();
            assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
            assertEquals(link[2], ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
            // With \A as the delimiter, next() returns the whole asset as one token. The page's h1
            // must then equal the toolbar title.
            try (Scanner html = new Scanner(page.getAssets().open(link[1]), "UTF-8").useDelimiter("\\A")) {
                assertTrue(html.next().contains("<h1>" + link[2] + "</h1>"));
            }
        }

        // The log-in screen's own links open the same pages.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // These views are in the same order as the rows of links, so index i pairs each view with
        // its asset.
        int[] linkViews = {R.id.tv_terms_of_use, R.id.tv_privacy_policy};
        for (int i = 0; i < linkViews.length; i++) {
            login.findViewById(linkViews[i]).performClick();
            Intent next = nextStarted(login);
            assertEquals(WebViewContainer.class.getName(), next.getComponent().getClassName());
            assertEquals("file:///android_asset/" + links[i][1], next.getStringExtra(Constants.EXTRA_WEB_VIEW_URL));
        }
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    private static String unique(String prefix) {
        // System.nanoTime in base 36 gives a short suffix of lowercase letters and digits that
        // differs from one call to the next within a run.
        return prefix + Long.toString(System.nanoTime(), 36);
    }

    /**
     * The launcher MainActivity with nobody logged in, and the OnboardingActivity it opens; the
     * launcher is then destroyed, as the CLEAR_TASK it starts onboarding with does on a device.
     */
    private static OnboardingActivity startFromLauncher() throws Exception {
        TestBackend.start();
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = nextStarted(launcher.get());
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Robolectric does not act on the flag, so the launcher's lifecycle is run down by hand
        // before onboarding is built from the same Intent.
        launcher.pause().stop().destroy();
        return Robolectric.buildActivity(OnboardingActivity.class, next).setup().get();
    }

    /** The next started activity (of any activity), skipping permission requests; null if none. */
    private static Intent nextStarted(Activity activity) {
        // Each getNextStartedActivity call removes the Intent it returns, so callers get each
        // started activity once, and a second call moves on to the next one.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    private static Intent waitForNextStarted(Activity activity) {
        // The lambda cannot assign a local, so each poll writes into this one-element array.
        // Because nextStarted consumes Intents, keeping the non-null one is the only way to return
        // it.
        final Intent[] next = new Intent[1];
        TestBackend.waitFor(() -> (next[0] = nextStarted(activity)) != null);
        return next[0];
    }

    private static View pageView(OnboardingActivity onboarding, Class<? extends Fragment> page) {
        for (Fragment fragment : onboarding.getSupportFragmentManager().getFragments()) {
            // The FragmentManager can hold page fragments whose views are gone; only an instance
            // with a view counts, and the first such one wins.
            if (page.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static String pageName(OnboardingActivity onboarding, Class<? extends Fragment> page) {
        View view = pageView(onboarding, page);
        // "" while the page has no view, which waitForOnboardingData takes as not yet filled.
        return view == null ? "" : ((TextView) view.findViewById(R.id.tv_name_profile)).getText().toString();
    }

    /** Both /getOnboarding answers have rebuilt the first two pages. */
    private static void waitForOnboardingData(OnboardingActivity onboarding) {
        // Polls until both page names are non-empty.
        TestBackend.waitFor(() -> !pageName(onboarding, OnboardingFirstFragment.class).isEmpty()
                && !pageName(onboarding, OnboardingSecondFragment.class).isEmpty());
    }

    /** Swipes to the third page once the pages are no longer rebuilt, and returns its view. */
    private static View thirdPage(OnboardingActivity onboarding) {
        // Waiting first keeps the third page's view from being found before a later answer
        // rebuilds the pages.
        waitForOnboardingData(onboarding);
        ((ViewPager) onboarding.findViewById(R.id.pager_onboarding)).setCurrentItem(2, false);
        // setCurrentItem with smoothScroll false jumps straight to index 2. Idling the main looper
        // lets the pager create the third fragment's view before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return pageView(onboarding, OnboardingThirdFragment.class);
    }

    /** Taps "email" on the third page, then the dialog's button with that label. */
    private static Intent chooseEmail(OnboardingActivity onboarding, int label) {
        thirdPage(onboarding).findViewById(R.id.tv_email).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // CancelDialog is a fragment found by its tag. Its root view is a ViewGroup whose TextView
        // children are the choices, matched by text against the label's string.
        CancelDialog dialog = (CancelDialog) onboarding.getSupportFragmentManager().findFragmentByTag(CancelDialog.TAG);
        ViewGroup buttons = (ViewGroup) dialog.getView();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View button = buttons.getChildAt(i);
            if (button instanceof TextView && ((TextView) button).getText().toString().equals(onboarding.getString(label))) {
                button.performClick();
            }
        }
        // The click started the chosen screen; its Intent is returned for the caller to build.
        return nextStarted(onboarding);
    }

    /**
     * Sets the EditText inside the TextInputLayout, which is what the activity reads when the
     * button is clicked.
     */
    private static void type(Activity activity, int inputId, String text) {
        ((TextInputLayout) activity.findViewById(inputId)).getEditText().setText(text);
    }

    private static String error(Activity activity, int inputId) {
        CharSequence error = ((TextInputLayout) activity.findViewById(inputId)).getError();
        // null when the field shows no error.
        return error == null ? null : error.toString();
    }

    /** The newest dialog showing over this activity, or null. */
    private static Dialog shownDialog(Activity activity) {
        // Scans shown dialogs newest first. A dialog's context may wrap the activity, so base
        // contexts are unwrapped until the activity or a non-wrapper is reached. The isShowing
        // check drops dialogs already dismissed.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context context = shown.get(i).getContext();
            while (context != activity && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context == activity && shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private static String dialogMessage(Activity activity) {
        Dialog dialog = shownDialog(activity);
        // android.R.id.message is the message view of a platform alert dialog; the result is null
        // when there is no dialog or no such view.
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * MainActivity is started, the user is stored as logged in, and the started MainActivity
     * stays (no onboarding) with its four tabs, its home tab filled by the backend with the
     * stored session.
     */
    private static void assertLandsSignedIn(Intent next, String username) {
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(FamousPrefsManager.isLoggedIn());
        assertEquals(username, FamousPrefsManager.getCurrentUser().getUsername());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(4, ((ViewPager) main.findViewById(R.id.pager_main)).getAdapter().getCount());
        // Polls until contest_list exists and its adapter holds at least one item, which takes a
        // backend answer.
        TestBackend.waitFor(() -> {
            RecyclerView contests = (RecyclerView) main.findViewById(R.id.contest_list);
            return contests != null && contests.getAdapter() != null && contests.getAdapter().getItemCount() > 0;
        });
        Intent after = nextStarted(main);
        // Any activity MainActivity starts must not be onboarding, which the launcher opens when
        // nobody is logged in.
        assertTrue(after == null || !OnboardingActivity.class.getName().equals(after.getComponent().getClassName()));
    }

    /** A Facebook account on the backend, made the way SetUsernameActivity makes one. */
    private static void registerWithFacebook(String email, String username) throws Exception {
        TestBackend.start();
        final Object[] result = new Object[1];
        // The token has the same "fb-" + email form as the one signInWithFacebook plays back.
        new AccountManager().facebookRegister(email, username, "fb-" + email, new OnResponseCallback<Account>() {
            @Override
            public void onSuccess(Account account) {
                result[0] = account;
            }

            @Override
            public void onFailure(Exception e) {
                result[0] = e;
            }
        });
        // Polls until either callback has stored something. The stored value is used as the assert
        // message, so a failure shows the exception.
        TestBackend.waitFor(() -> result[0] != null);
        assertTrue(String.valueOf(result[0]), result[0] instanceof Account);
    }

    /**
     * Taps "Facebook" on the third page; plays FacebookActivity's result for a user who granted
     * the email permission back to OnboardingActivity; then answers the Graph /me request the app
     * makes with that user's fields, through the SDK's own response handling.
     */
    private void signInWithFacebook(OnboardingActivity onboarding, String email, String firstName, String lastName)
            throws Exception {
        // Saves the SDK executor for tearDown and replaces it with one that only queues tasks, so
        // the Graph request the login triggers waits in mFacebookTasks instead of running.
        mFacebookExecutor = FacebookSdk.getExecutor();
        FacebookSdk.setExecutor(mFacebookTasks::add);

        thirdPage(onboarding).findViewById(R.id.tv_facebook).performClick();
        Intent login = nextStarted(onboarding);
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());

        // The LoginClient request that FacebookActivity was given, read from the Intent's bundle;
        // the played-back result is made for this same request.
        Parcelable request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // A token that grants only the email permission, with its id and token string derived from
        // the email.
        AccessToken token = new AccessToken("fb-" + email, FacebookSdk.getApplicationId(), "id-" + email,
                Collections.singleton("email"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // LoginClient.Result.createTokenResult is not public, so it is reached by reflection. Its
        // result is delivered as FacebookActivity's RESULT_OK under the extra key the SDK reads.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        shadowOf(onboarding).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token)));

        // The app asks Graph for these four fields. The answer supplies email and names only, so
        // gender is absent.
        GraphRequestBatch me = pendingGraphRequest("email,first_name,last_name,gender");
        assertEquals("me", me.get(0).getGraphPath());
        JSONObject user = new JSONObject().put("email", email).put("first_name", firstName).put("last_name", lastName);
        // executeConnectionAndWait runs the SDK's own response parsing and callbacks on the batch,
        // with GraphAnswer as the connection, so the app receives this JSON as the /me user.
        GraphRequest.executeConnectionAndWait(new GraphAnswer(user), me);
    }

    /** The Graph request held back by the SDK's executor that asks for these fields. */
    private GraphRequestBatch pendingGraphRequest(String fields) throws Exception {
        // getRequests is not public on GraphRequestAsyncTask, so it is opened by reflection.
        Method getRequests = GraphRequestAsyncTask.class.getDeclaredMethod("getRequests");
        getRequests.setAccessible(true);
        synchronized (mFacebookTasks) {
            for (Runnable task : mFacebookTasks) {
                // A queued Runnable may hold a GraphRequestAsyncTask in one of its own fields. The
                // batch whose first request asks for exactly these fields is returned.
                for (Field field : task.getClass().getDeclaredFields()) {
                    field.setAccessible(true);
                    if (field.get(task) instanceof GraphRequestAsyncTask) {
                        GraphRequestBatch batch = (GraphRequestBatch) getRequests.invoke(field.get(task));
                        if (fields.equals(batch.get(0).getParameters().getString("fields"))) {
                            return batch;
                        }
                    }
                }
            }
        }
        throw new AssertionError("the app made no Graph request for " + fields);
    }

    /** Graph's HTTP answer to a request, without Facebook's server. */
    private static class GraphAnswer extends HttpURLConnection {
        private final byte[] mBody;

        GraphAnswer(JSONObject body) throws Exception {
            // HttpURLConnection's constructor needs a URL; nothing connects to it, because connect
            // does nothing.
            super(new URL("https://graph.facebook.com/me"));
            mBody = body.toString().getBytes("UTF-8");
        }

        @Override
        public int getResponseCode() {
            return HTTP_OK;
        }

        @Override
        public InputStream getInputStream() {
            // Each call returns a fresh stream, so the body can be read more than once.
            return new ByteArrayInputStream(mBody);
        }

        @Override
        public void connect() {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
