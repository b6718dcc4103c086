/*
 * Holds the API base URL, read once from the famous.endpoint system property, with a fixed default
 * when that property is unset.
 */
package com.selvanor.app.dal.webServices;

public class RestConfig
{
        public static final String ENDPOINT = System.getProperty("famous.endpoint", "https://api.videocontest.example");
}
