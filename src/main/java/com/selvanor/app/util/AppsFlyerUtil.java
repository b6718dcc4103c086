/*
 * Sends analytics events through the shared AppsFlyer SDK instance, one method per user action.
 * Each call builds a new map with af_success set to true, adds at most one extra value (the
 * sign-up method or the sharing platform), and passes it to trackEvent with a fixed event name. No
 * fields are kept, so calls have no required order and any instance gives the same result.
 */
package com.selvanor.app.util;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerUtil {

  /**
   * The three sign-up methods differ only in the af_registration_method value and the event name,
   * so a report can group them by method or split them by event.
   */
  public void emailReg(Context context) {
    Map<String, Object> eventValue = new HashMap<String, Object>();
    eventValue.put("af_success", true);
    eventValue.put("af_registration_method", "Email");
    AppsFlyerLib.getInstance().trackEvent(context, "Email sign up", eventValue);
  }

  public void facebookReg(Context context) {
    Map<String, Object> eventValue = new HashMap<String, Object>();
    eventValue.put("af_success", true);
    eventValue.put("af_registration_method", "Facebook");
    AppsFlyerLib.getInstance().trackEvent(context, "Facebook sign up", eventValue);
  }

  public void twitterReg(Context context) {
    Map<String, Object> eventValue = new HashMap<String, Object>();
    eventValue.put("af_success", true);
    eventValue.put("af_registration_method", "Twitter");
    AppsFlyerLib.getInstance().trackEvent(context, "Twitter sign up", eventValue);
  }

  /**
   * Coach-mark and viewing events carry only the success flag; the event name alone tells them
   * apart.
   */
  public void contestCoachMark(Context context) {
    Map<String, Object> eventValue = new HashMap<String, Object>();
    eventValue.put("af_success", true);
    AppsFlyerLib.getInstance().trackEvent(context, "Completed contest coach mark", eventValue);
  }

  public void likeCoachMark(Context context) {
    Map<String, Object> eventValue = new HashMap<String, Object>();
    eventValue.put("af_success", true);
    AppsFlyerLib.getInstance().trackEvent(context, "Completed like coach mark", eventValue);
  }

  public void viewedOtherUserVideo(Context context) {
    Map<String, Object> eventValue = new HashMap<String, Object>();
    eventValue.put("af_success", true);
    AppsFlyerLib.getInstance().trackEvent(context, "Viewed other user's video", eventValue);
  }

  public void viewedContest(Context context) {
    Map<String, Object> eventValue = new HashMap<String, Object>();
    eventValue.put("af_success", true);
    AppsFlyerLib.getInstance().trackEvent(context, "Viewed contest", eventValue);
  }

  public void createdContest(Context context) {
    Map<String, Object> eventValue = new HashMap<String, Object>();
    eventValue.put("af_success", true);
    AppsFlyerLib.getInstance().trackEvent(context, "Created contest", eventValue);
  }

  public void commented(Context context) {
    Map<String, Object> eventValue = new HashMap<String, Object>();
    eventValue.put("af_success", true);
    AppsFlyerLib.getInstance().trackEvent(context, "Left a comment", eventValue);
  }

  public void liked(Context context) {
    Map<String, Object> eventValue = new HashMap<String, Object>();
    eventValue.put("af_success", true);
    AppsFlyerLib.getInstance().trackEvent(context, "Liked", eventValue);
  }

  /**
   * Liked and unliked are two separate events rather than one event with a value, so each is
   * counted on its own.
   */
  public void unliked(Context context) {
    Map<String, Object> eventValue = new HashMap<String, Object>();
    eventValue.put("af_success", true);
    AppsFlyerLib.getInstance().trackEvent(context, "Unliked", eventValue);
  }

  /**
   * The platform string is stored exactly as given under sharing_platform_used; a null is also
   * accepted, since HashMap allows null values.
   */
  public void shared(String method, Context context) {
    Map<String, Object> eventValue = new HashMap<String, Object>();
    eventValue.put("af_success", true);
    eventValue.put("sharing_platform_used", method);
    AppsFlyerLib.getInstance().trackEvent(context, "Shared", eventValue);
  }

  /**
   * Only the success flag travels with this event; no purchase details are added to the map.
   */
  public void purchased(Context context) {
    Map<String, Object> eventValue = new HashMap<String, Object>();
    eventValue.put("af_success", true);
    AppsFlyerLib.getInstance().trackEvent(context, "Purchased", eventValue);
  }
}
