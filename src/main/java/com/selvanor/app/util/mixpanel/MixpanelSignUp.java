/*
 * Plain holder of four string values for one sign-up: email, registration method, gender and
 * account type. Each has a getter and setter with no checks, so any value can be null, empty or
 * changed again after it is set.
 */
package com.selvanor.app.util.mixpanel;

/**
 * Values of one sign-up, read by MixpanelUtil.signUp.
 */
public class MixpanelSignUp {

    private String email;
    private String registrationMethod;
    private String gender;
    private String accountType;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRegistrationMethod() {
        return registrationMethod;
    }

    public void setRegistrationMethod(String registrationMethod) {
        this.registrationMethod = registrationMethod;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }
}
