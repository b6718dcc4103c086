package com.welmelio.sdk;

import java.util.Map;

/*
 * A small stand-in for the Welmelio in-app messaging SDK (com.welmelio.sdk), whose library and
 * server are not here: the identifiers a user logs in with (email, Facebook id, ...), made by
 * Welmelio.createUserCredentials.
 */
public interface IWelmelioUserCredentials {

    /**
     * A null or empty value is left out.
     */
    void add(String key, String value);

    Map<String, String> getValues();
}
