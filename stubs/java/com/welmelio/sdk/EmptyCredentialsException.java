package com.welmelio.sdk;

/*
 * A small stand-in for the Welmelio in-app messaging SDK (com.welmelio.sdk), whose library and
 * server are not here: thrown by Welmelio.login when the credentials hold no value.
 */
public class EmptyCredentialsException extends Exception {

    public EmptyCredentialsException() {
        super("The user credentials hold no value");
    }
}
