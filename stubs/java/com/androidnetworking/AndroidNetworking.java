package com.androidnetworking;

/*
 * A small stand-in for the Fast Android Networking library (com.androidnetworking), which is not
 * served here. The app sends no request through it (its calls go through Retrofit), so there is
 * never anything to cancel.
 */
public class AndroidNetworking {

    private AndroidNetworking() {
    }

    /**
     * Cancels every pending request of this library: there are none.
     */
    public static void forceCancelAll() {
    }
}
