/*
 * Screens that extend this activity get fullscreen system bar flags reapplied whenever visibility
 * changes, and a back press that their fragments can consume first. The listener field is the
 * object registered with the Welmelio SDK in onCreate and unregistered in onDestroy.
 */
package com.selvanor.app.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.welmelio.sdk.Welmelio;
import com.welmelio.sdk.WelmelioInAppMessageListener;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base for input screens. It wraps the context for fonts, locks the screen to sensor portrait and
 * pairs each Welmelio call with its opposite lifecycle callback.
 */
public class BaseInputActivity extends AppCompatActivity {

    private WelmelioInAppMessageListener inAppListener = new WelmelioInAppMessageListener() {
        @Override
        public void onInAppMessageReceived(String s, Bundle bundle) {

        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        Welmelio.getInstance().registerInAppMessageListener(inAppListener);
        this.adaptTransparentBars();
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Runs only on KitKat and later. Each time the system UI visibility changes, the listener sets
     * LAYOUT_STABLE and FULLSCREEN again, so bars revealed by the system are hidden once more. The
     * flags are applied on a change, not at the moment the listener is installed.
     */
    public void adaptTransparentBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final Window w = this.getWindow();
            w.getDecorView().setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            w.getDecorView().setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
                        }
                    });
        }
    }

    /**
     * Add this interface to any Fragment that needs to intercept the back button
     */
    public interface BackPressInterceptor {
        boolean onBackPressed();
    }

    /**
     * Walks the fragments from the last in the manager's list to the first, and stops as soon as
     * one returns true; null entries are skipped. A fragment that does not implement
     * BackPressInterceptor throws ClassCastException, which ends the loop, so the fragments before
     * it are never asked. Example: with [A implementing it, B not], B is tried first, the cast
     * fails, and super.onBackPressed() runs without A being asked.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        if(fragments != null && fragments.size() > 0){
            for(int i= fragments.size() -1 ;  i>= 0; i--){
                Fragment currentFragment = fragments.get(i);
                if(currentFragment != null){
                    try{
                        BackPressInterceptor backPressInterceptor = (BackPressInterceptor) currentFragment;
                        boolean eatTheBackFlow = backPressInterceptor.onBackPressed();
                        if(eatTheBackFlow){
                            return;
                        }
                    }catch (ClassCastException e) {
                        break;
                    }
                }
            }
        }
        super.onBackPressed();
    }


    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with stop() in onStop, so Welmelio is only started while the activity is visible.
        Welmelio.getInstance().start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Welmelio.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Welmelio.getInstance().unregisterInAppMessageListener();
    }

}
