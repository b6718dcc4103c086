package com.welmelio.sdk;

import android.os.Bundle;

/*
 * A small stand-in for the Welmelio in-app messaging SDK (com.welmelio.sdk), whose library and
 * server are not here: the receiver of in-app messages, registered with Welmelio.
 */
public interface WelmelioInAppMessageListener {

    void onInAppMessageReceived(String message, Bundle extras);
}
