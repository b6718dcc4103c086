package com.welmelio.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * A small stand-in for the Welmelio in-app messaging SDK (com.welmelio.sdk), whose library and
 * server are not here. It keeps in memory what the SDK would send to its server: the logged-in
 * user's credentials, the tracked events and the user attributes, and it holds the registered
 * in-app message listener (no messages arrive without the server).
 */
public class Welmelio {

    private static final Welmelio INSTANCE = new Welmelio();

    private Map<String, String> credentials;
    private final List<String> trackedEvents = new ArrayList<>();
    private final Map<String, String> userAttributes = new HashMap<>();
    private WelmelioInAppMessageListener inAppMessageListener;
    private boolean started;
    private boolean locationServicesEnabled;

    private Welmelio() {
    }

    public static Welmelio getInstance() {
        return INSTANCE;
    }

    public IWelmelioUserCredentials createUserCredentials() {
        return new IWelmelioUserCredentials() {
            private final Map<String, String> values = new HashMap<>();

            @Override
            public void add(String key, String value) {
                if (value != null && !value.isEmpty()) {
                    values.put(key, value);
                }
            }

            @Override
            public Map<String, String> getValues() {
                return values;
            }
        };
    }

    public synchronized void login(IWelmelioUserCredentials userCredentials) throws EmptyCredentialsException {
        if (userCredentials == null || userCredentials.getValues().isEmpty()) {
            throw new EmptyCredentialsException();
        }
        credentials = new HashMap<>(userCredentials.getValues());
    }

    /**
     * Forgets the user and the attributes set for them.
     */
    public synchronized void logout() {
        credentials = null;
        userAttributes.clear();
    }

    public synchronized void trackEvent(String eventName) {
        trackedEvents.add(eventName);
    }

    public synchronized void setUserAttributes(Map<String, String> attributes) {
        userAttributes.putAll(attributes);
    }

    public synchronized void enableLocationServices(int mode) {
        locationServicesEnabled = true;
    }

    public synchronized void disableLocationServices(int mode) {
        locationServicesEnabled = false;
    }

    /**
     * Paired with stop(): the SDK's session runs while one of the app's screens is visible.
     */
    public synchronized void start() {
        started = true;
    }

    public synchronized void stop() {
        started = false;
    }

    public synchronized void registerInAppMessageListener(WelmelioInAppMessageListener listener) {
        inAppMessageListener = listener;
    }

    public synchronized void unregisterInAppMessageListener() {
        inAppMessageListener = null;
    }

    /**
     * The logged-in user's credentials, or null when no one is logged in.
     */
    public synchronized Map<String, String> getCredentials() {
        return credentials == null ? null : Collections.unmodifiableMap(new HashMap<>(credentials));
    }

    public synchronized List<String> getTrackedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(trackedEvents));
    }

    public synchronized Map<String, String> getUserAttributes() {
        return Collections.unmodifiableMap(new HashMap<>(userAttributes));
    }
}
