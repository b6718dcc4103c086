/*
 * Drives the app's start under Robolectric with native graphics. TestBackend.start points the app
 * at the local backend before MainActivity is built. The test then follows the intents
 * MainActivity starts to onboarding and runs the main looper until the contest page is filled.
 * Finally it renders the window into an offscreen bitmap and writes it out.
 */
package com.selvanor.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.selvanor.app.ui.MainActivity;
import com.selvanor.app.ui.onboarding.OnboardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: the launcher MainActivity with nobody logged in opens OnboardingActivity,
 * whose first intro page shows a contest from the local backend. Also the README's start
 * command: it prints the screen reached and saves it to the PNG named by -Dscreenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startWithNobodyLoggedInShowsOnboarding() throws Exception {
        // Called before MainActivity is built so that the endpoint property already names the
        // local backend; later calls reuse the same backend.
        TestBackend.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Started intents are read off in order, and any without a component are passed over until
        // an explicit screen intent comes.
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(main).getNextStartedActivity(); // the permission request comes first
        }
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());

        // Onboarding is built from the exact intent MainActivity started, so any extras it set
        // reach the screen.
        final OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, next).setup().get();
        final ViewPager pager = (ViewPager) onboarding.findViewById(R.id.pager_onboarding);
        // The contest comes over the network, so the main looper runs until the current page's
        // profile name is filled and shown, within TestBackend's time limit.
        TestBackend.waitFor(new TestBackend.Condition() {
            @Override
            public boolean met() {
                TextView name = (TextView) pager.findViewById(R.id.tv_name_profile);
                return name != null && name.getText().length() > 0 && name.isShown();
            }
        });
        assertTrue(pager.getAdapter().getCount() >= 3);
        System.out.println("Screen reached: " + onboarding.getClass().getSimpleName());

        View root = onboarding.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 1080 by 1920, so its size matches the
        // bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The -Dscreenshot system property chooses the output path, with
        // target/screenshots/start.png as the fallback. Parent folders are created first because
        // FileOutputStream does not create them.
        File png = new File(System.getProperty("screenshot", "target/screenshots/start.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }
}
