/*
 * Holds shared string constants: social links, platform tags, intent extra and bundle keys, flow
 * markers and the addresses of the legal pages.
 */
package com.selvanor.app.util;

public class Constants {

  public static final String URL_FACEBOOK = "https://facebook.com/";
  public static final String URL_TWITTER = "https://twitter.com/?lang=en";
  public static final String URL_INSTAGRAM = "https://instagram.com/?hl=en";

  public static final String FACEBOOK_PLATFORM = "FACEBOOK_PLATFORM";
  public static final String TWITTER_PLATFORM = "TWITTER_PLATFORM";

  /**
   * The class simple name is prefixed, so the value is "ConstantsEXTRA_WEB_VIEW_URL".
   */
  public static final String EXTRA_WEB_VIEW_URL =
    Constants.class.getSimpleName() + "EXTRA_WEB_VIEW_URL";

  public static final String KEY_NAME_ID = "KEY_NAME_ID";
  /**
   * The value is "KEY_PICTURE_ID" and differs from the field name, so any code that reads the raw
   * string must use that value.
   */
  public static final String KEY_IMAGE_ID = "KEY_PICTURE_ID";
  public static final String KEY_TITLE_ID = "KEY_TITLE_ID";

  public static final String SIGN_UP = "SIGN_UP";
  public static final String ONBOARDING = "ONBOARDING";

  public static final String URL_TERMS_OF_USE = "file:///android_asset/terms_of_use.html";

  public static final String URL_PRIVACY_POLICY = "file:///android_asset/privacy_policy.html";

  public static final String URL_COPYRIGHTS = "https://help.instagram.com/126382350847838";

  public static final String ACTION_CONNECT_FACEBOOK = "ACTION_CONNECT_FACEBOOK";
}
