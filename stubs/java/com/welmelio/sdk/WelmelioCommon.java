package com.welmelio.sdk;

/*
 * A small stand-in for the Welmelio in-app messaging SDK (com.welmelio.sdk), whose library and
 * server are not here: its shared settings. The stand-in has no debug mode.
 */
public class WelmelioCommon {

    private static final boolean DEBUG_MODE_ENABLED = false;

    private WelmelioCommon() {
    }

    public static boolean getDebugModeEnabled() {
        return DEBUG_MODE_ENABLED;
    }
}
