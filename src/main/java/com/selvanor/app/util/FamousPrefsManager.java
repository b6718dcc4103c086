/*
 * Wraps the app's default SharedPreferences, looked up from FamousApp.getInstance() on every call.
 * It stores the login flag, the current user's id, name, email, auth JWT and Facebook token, the
 * platform name, profile picture URLs, two counters and coach-mark flags. getCurrentUser reads the
 * user fields back into an AccountResponse. The home coach-mark key is built from that stored user
 * id, so it depends on saveCurrentUser having run first. Writes through apply are asynchronous,
 * while commit writes block until the data is on disk.
 */
package com.selvanor.app.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.selvanor.app.FamousApp;
import com.selvanor.app.dal.webServices.dto.AccountResponse;
import com.selvanor.app.model.Account;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FamousPrefsManager {

  /**
   * Flags to check if a user has logged in from a previous login session.
   */
  private static final String PREF_KEY_LOGIN = "PREF_KEY_LOGIN";

  /**
   * Cache user data that Famous will use many times in the UX
   */
  private static final String PREF_KEY_USER_FULLNAME = "PREF_KEY_USER_FULLNAME";
  private static final String PREF_KEY_USER_ID = "PREF_KEY_USER_ID";
  private static final String PREF_KEY_USER_NAME = "PREF_KEY_USER_NAME";
  private static final String PREF_KEY_USER_EMAIL = "PREF_KEY_USER_EMAIL";
  private static final String PREF_KEY_USER_BIO = "PREF_KEY_USER_BIO";
  private static final String PREF_KEY_USER_PROFILE_PICS = "PREF_KEY_USER_PROFILE_PICS";

  private static final String PREF_KEY_FB_TOKEN = "PREF_KEY_FB_TOKEN";

  private static final String PREF_KEY_AUTH_JWT = "PREF_KEY_AUTH_JWT";

  private static final String PREF_KEY_PLATFORM_NAME = "PREF_KEY_PLATFORM_NAME";

  private static final String PREF_KEY_USER_NOTIFICATIONS_COUNT =
      "PREF_KEY_USER_NOTIFICATIONS_COUNT";
  private static final String PREF_KEY_VIDEO_HEADER_CONTEST_COUNT =
      "PREF_KEY_VIDEO_HEADER_CONTEST_COUNT";

  // Coach marks
  private static final String PREF_KEY_SHOW_HOME_COACH_MARK = "PREF_KEY_SHOW_HOME_COACH_MARK";
  private static final String PREF_KEY_SHOW_CONTEST_COACH_MARK = "PREF_KEY_SHOW_CONTEST_COACH_MARK";

  /**
   * apply updates the in-memory values at once and writes to disk in the background.
   */
  private static void removePreference(String prefKey) {
    SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(FamousApp.getInstance());
    SharedPreferences.Editor editor = prefs.edit();
    editor.remove(prefKey);
    editor.apply();
  }

  /**
   * Checks if a user has logged in or logged out.
   *
   * @param isLogin true if we're logging in. false if we're logging out.
   */
  public static void setLoggedInStatus(boolean isLogin) {
    SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(FamousApp.getInstance());
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(PREF_KEY_LOGIN, isLogin);
    editor.apply();
  }

  /**
   * Returns false when the flag was never written or after clearLoggedInStatus.
   */
  public static boolean isLoggedIn() {
    return PreferenceManager.getDefaultSharedPreferences(FamousApp.getInstance())
        .getBoolean(PREF_KEY_LOGIN, false);
  }

  /**
   * editor.clear() removes every key in the default preferences, not just the login flag: the user
   * data, JWT, counters and coach-mark flags all go too.
   */
  public static void clearLoggedInStatus() {
    SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(FamousApp.getInstance());
    SharedPreferences.Editor editor = prefs.edit();
    editor.clear();
    editor.apply();
  }

  /**
   * Each value is written with its own commit, so this makes five blocking disk writes. setAuthJwt
   * then writes the same JWT a sixth time.
   */
  public static void saveCurrentUser(Account account) {
    Log.d("FamousPrefsManager",
        "saveCurrentUser: " + account.getId() + " -- " + account.getEmail());
    SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(FamousApp.getInstance());
    prefs.edit().putString(PREF_KEY_USER_ID, account.getId()).commit();
    prefs.edit().putString(PREF_KEY_USER_NAME, account.getUsername()).commit();
    prefs.edit().putString(PREF_KEY_USER_EMAIL, account.getEmail()).commit();
    prefs.edit().putString(PREF_KEY_AUTH_JWT, account.getGeneralJwt()).commit();
    prefs.edit().putString(PREF_KEY_FB_TOKEN, account.getFbToken()).commit();

    setAuthJwt(account.getGeneralJwt());
  }

  /**
   * Always returns a new object. Any field never saved comes back null, and the Facebook token is
   * not included.
   */
  public static AccountResponse getCurrentUser() {
    SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(FamousApp.getInstance());
    return new AccountResponse(prefs.getString(PREF_KEY_USER_ID, null),
        prefs.getString(PREF_KEY_USER_NAME, null), prefs.getString(PREF_KEY_USER_EMAIL, null),
        prefs.getString(PREF_KEY_AUTH_JWT, null));
  }

  public static void setAuthJwt(String authJwt) {
    SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(FamousApp.getInstance());

    prefs.edit().putString(PREF_KEY_AUTH_JWT, authJwt).commit();
  }

  public static void setCurrentUsername(String username) {
    PreferenceManager.getDefaultSharedPreferences(FamousApp.getInstance()).edit()
        .putString(PREF_KEY_USER_NAME, username).commit();
  }

  public static String getAuthJwt() {
    return PreferenceManager.getDefaultSharedPreferences(FamousApp.getInstance())
        .getString(PREF_KEY_AUTH_JWT, null);
  }

  public static void setPlatformName(String platformName) {
    SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(FamousApp.getInstance());

    prefs.edit().putString(PREF_KEY_PLATFORM_NAME, platformName).commit();
  }

  public static String getPlatformName() {
    return PreferenceManager.getDefaultSharedPreferences(FamousApp.getInstance())
        .getString(PREF_KEY_PLATFORM_NAME, null);
  }

  /**
   * Loading into a HashSet drops duplicate URLs and loses their order. A null list throws
   * NullPointerException in the loop.
   */
  public static void setUserProfilePics(List<String> profilePicsUrls) {
    Set<String> pics = new HashSet<>();
    for (String s : profilePicsUrls) {
      pics.add(s);
    }
    SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(FamousApp.getInstance());

    prefs.edit().putStringSet(PREF_KEY_USER_PROFILE_PICS, pics).commit();
  }

  /**
   * Returns null if no set was ever saved. The list order follows the set's iteration order, not
   * the order the URLs were saved in.
   */
  public static ArrayList<String> getUserProfilePics() {
    Set<String> pics = PreferenceManager.getDefaultSharedPreferences(FamousApp.getInstance())
        .getStringSet(PREF_KEY_USER_PROFILE_PICS, null);
    return pics != null ? new ArrayList<>(pics) : null;
  }

  public static void setUserNotificationsCount(int notificationsCount) {
    SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(FamousApp.getInstance());

    prefs.edit().putInt(PREF_KEY_USER_NOTIFICATIONS_COUNT, notificationsCount).commit();
  }

  public static int getUserNotificationsCount() {
    return PreferenceManager.getDefaultSharedPreferences(FamousApp.getInstance())
        .getInt(PREF_KEY_USER_NOTIFICATIONS_COUNT, -1); // -1 means we don't have
    // any track of user notifications count
  }

  public static void setVideoContestHeaderCount(int headerVideoCount) {
    SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(FamousApp.getInstance());

    prefs.edit().putInt(PREF_KEY_VIDEO_HEADER_CONTEST_COUNT, headerVideoCount).commit();
  }

  /**
   * Defaults to 0 when no count has been stored, unlike the -1 sentinel used for notifications.
   */
  public static int getVideoContestHeaderCount() {
    return PreferenceManager.getDefaultSharedPreferences(FamousApp.getInstance())
        .getInt(PREF_KEY_VIDEO_HEADER_CONTEST_COUNT, 0);
  }

  /**
   * The key is scoped per user. For a stored user whose getUserId() returns "42", the key is
   * "PREF_KEY_SHOW_HOME_COACH_MARK_42", so each account on the device keeps its own flag.
   */
  public static boolean getHomeCoachMarkStatus() {
    SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(FamousApp.getInstance());
    String userHomeCoachMarkKey =
        PREF_KEY_SHOW_HOME_COACH_MARK + "_" + FamousPrefsManager.getCurrentUser().getUserId();
    return prefs.getBoolean(userHomeCoachMarkKey, false);
  }

  /**
   * It must build the same per-user key as getHomeCoachMarkStatus, or the saved flag will never be
   * read back.
   */
  public static void setHomeCoachMarkStatus(boolean status) {
    SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(FamousApp.getInstance());
    String userHomeCoachMarkKey =
        PREF_KEY_SHOW_HOME_COACH_MARK + "_" + FamousPrefsManager.getCurrentUser().getUserId();
    prefs.edit().putBoolean(userHomeCoachMarkKey, status).commit();
  }

  /**
   * Unlike the home flag, this key has no user suffix, so one value covers every account on the
   * device.
   */
  public static boolean getContestCoachMarkStatus() {
    return PreferenceManager.getDefaultSharedPreferences(FamousApp.getInstance())
        .getBoolean(PREF_KEY_SHOW_CONTEST_COACH_MARK, false);
  }

  public static void setContestCoachMarkStatus(boolean status) {
    SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(FamousApp.getInstance());

    prefs.edit().putBoolean(PREF_KEY_SHOW_CONTEST_COACH_MARK, status).commit();
  }
}
