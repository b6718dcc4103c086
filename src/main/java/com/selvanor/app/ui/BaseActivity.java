package com.selvanor.app.ui;

/**
 * Base of the app's screens. It is the same base as the input screens: fonts, sensor-portrait
 * lock, Welmelio start/stop and the back press offered to fragments that implement
 * BackPressInterceptor.
 */
public class BaseActivity extends BaseInputActivity {
}
