/*
 * Gives tests one local backend per JVM and ways to act on it. start launches the backend lazily
 * and publishes its base URL as the famous.endpoint system property; signUp, backend and api call
 * start before anything else. signUp and uploadVideo go through the app's own managers, while api
 * and addVideo send HTTP directly, as another user would. App callbacks are awaited through
 * waitFor, which runs the main looper until a Condition holds, and Result wraps one callback for
 * the same kind of wait.
 */
package com.selvanor.app;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvanor.app.business.managers.AccountManager;
import com.selvanor.app.business.managers.VideoManager;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.dal.webServices.upload.video.UploadListener;
import com.selvanor.app.dal.webServices.upload.video.UploadStatus;
import com.selvanor.app.model.Account;
import com.selvanor.app.util.FamousPrefsManager;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import backend.LocalBackend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Starts the local backend once per test JVM, points the app at it, and waits for async work. */
public final class TestBackend {

    /**
     * Created by the first start and reused by every later call; nothing here stops it.
     */
    private static LocalBackend backend;

    private TestBackend() {
    }

    /**
     * Synchronized so that two callers at once cannot launch two backends. Port 0 is passed to
     * LocalBackend.start, and the base URL the backend reports is what tests and the app use.
     */
    public static synchronized String start() throws java.io.IOException {
        if (backend == null) {
            backend = LocalBackend.start(0);
            // The property is set only on the first start, so code that reads it before then does
            // not see the local backend.
            System.setProperty("famous.endpoint", backend.baseUrl());
        }
        return backend.baseUrl();
    }

    /**
     * Starts the backend when needed, so callers get a non-null instance.
     */
    public static LocalBackend backend() throws java.io.IOException {
        start();
        return backend;
    }

    /**
     * Signs a new user up on the backend through AccountManager and stores the session the way
     * the sign-up screen does, so the next MainActivity starts signed in. Returns the account.
     */
    public static Account signUp(String username) throws java.io.IOException {
        start();
        // Holds either the Account or the Exception, so a non-null value means a callback has run;
        // the type check after the wait tells which one.
        final AtomicReference<Object> result = new AtomicReference<>();
        new AccountManager().register(username + "@example.com", username, "secret99",
                new OnResponseCallback<Account>() {
                    @Override
                    public void onSuccess(Account account) {
                        result.set(account);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        result.set(e);
                    }
                });
        // The register callback comes back through the main looper, which waitFor keeps running.
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return result.get() != null;
            }
        });
        // A failure becomes an AssertionError that names the exception, so the calling test stops
        // here.
        if (!(result.get() instanceof Account)) {
            throw new AssertionError("sign-up failed: " + result.get());
        }
        Account account = (Account) result.get();
        // Each call replaces the stored current user, so the user signed up last is the one the
        // app treats as signed in.
        FamousPrefsManager.saveCurrentUser(account);
        FamousPrefsManager.setLoggedInStatus(true);
        return account;
    }

    /** A call to the backend's HTTP API with that user's session, as another device would make it. */
    public static JsonObject api(Account as, String method, String path, String form) throws Exception {
        // The path is appended to the base URL, for example /api/likeVideo, and the user's session
        // goes in as a bearer token.
        HttpURLConnection connection = (HttpURLConnection) new URL(start() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Bearer " + as.getGeneralJwt());
        // With a null form no body is written and no content type is sent.
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws when the input stream is opened on an error status, so only
        // answers it accepts reach the parser.
        JsonObject answer = new JsonParser().parse(new InputStreamReader(connection.getInputStream(),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Any status code in the body other than 200 fails the assertion, with the whole answer as
        // the message.
        assertEquals(answer.toString(), 200, answer.getAsJsonObject("status").get("code").getAsInt());
        return answer.getAsJsonObject("data");
    }

    /** Adds an uploaded video of that user to the contest; returns its id. */
    public static String addVideo(Account owner, String contestId) throws Exception {
        // The answer holds the new video's id and, under signature.video, the URL the file is PUT
        // to.
        JsonObject added = api(owner, "POST", "/api/addVideo", "contestId=" + contestId + "&description=Mine");
        HttpURLConnection put = (HttpURLConnection) new URL(
                added.getAsJsonObject("signature").get("video").getAsString()).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        // Four fixed bytes are sent as the file body, and the upload URL must answer 200.
        put.getOutputStream().write(new byte[]{0, 0, 0, 24});
        assertEquals(200, put.getResponseCode());
        String id = added.get("_id").getAsString();
        // The backend marks the video uploaded only after this update.
        api(owner, "POST", "/api/updateVideo", "videoId=" + id + "&uploaded=true");
        return id;
    }

    /** Uploads a take as the add-video screen does; gives the uploaded video's id or the error. */
    public static Object uploadVideo(String contestId, String title, String path) {
        // Holds the uploaded id or the Exception; start and progress events are ignored, so only
        // completion or an error ends the wait.
        AtomicReference<Object> result = new AtomicReference<>();
        new VideoManager().uploadVideo(contestId, title, path, new UploadListener() {
            @Override
            public void onStarted(UploadStatus status) {
            }

            @Override
            public void onProgress(UploadStatus status) {
            }

            @Override
            public void onUploadCompleted(UploadStatus status) {
                result.set(status.getUploadParams().getUploadedVideoId());
            }

            @Override
            public void onError(UploadStatus status, Exception e) {
                result.set(e);
            }
        });
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /** Collects one callback result. */
    public static class Result<T> implements OnResponseCallback<T> {
        T value;
        Exception error;
        /**
         * Set by either callback, so the wait ends on success or failure; after a success, value
         * can still be null.
         */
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

        /**
         * Runs the main looper until a callback arrives; a failure becomes an AssertionError that
         * keeps the exception as its cause.
         */
        public T await() {
            waitFor(() -> done);
            if (error != null) {
                throw new AssertionError("call failed: " + error.getMessage(), error);
            }
            return value;
        }

        /**
         * For calls that are meant to fail: a success raises an AssertionError, and otherwise the
         * exception is returned.
         */
        public Exception awaitError() {
            waitFor(() -> done);
            if (error == null) {
                throw new AssertionError("expected a failure");
            }
            return error;
        }
    }

    /**
     * Has a single method, so tests pass lambdas or method references such as edit::isFinishing.
     */
    public interface Condition {
        boolean met();
    }

    /** Runs the main looper until the condition holds (network callbacks come back through it). */
    public static void waitFor(Condition condition) {
        // The deadline is 15 seconds of real time from the call.
        long end = System.currentTimeMillis() + 15000;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (true) {
            // Runs the work already queued on the main looper without moving its clock, so delayed
            // posts keep waiting.
            main.idle();
            // The check comes only after an idle, so queued work runs once even when the condition
            // already holds.
            if (condition.met()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            // A 20 ms sleep between rounds gives network threads real time to answer.
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
