package com.selvanor.app;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import backend.LocalBackend;

import static org.robolectric.Shadows.shadowOf;

/** Starts the local backend once per test JVM, points the app at it, and waits for async work. */
public final class TestBackend {

    private static LocalBackend backend;

    private TestBackend() {
    }

    public static synchronized String start() throws java.io.IOException {
        if (backend == null) {
            backend = LocalBackend.start(0);
            System.setProperty("famous.endpoint", backend.baseUrl());
        }
        return backend.baseUrl();
    }

    public interface Condition {
        boolean met();
    }

    /** Runs the main looper until the condition holds (network callbacks come back through it). */
    public static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (true) {
            main.idle();
            if (condition.met()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
