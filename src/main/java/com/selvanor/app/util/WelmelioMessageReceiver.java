/*
 * Handles the push-clicked broadcast by reading the "landing_extras_id" bundle and opening the
 * screen the deep link points to. onReceive checks four keys in a fixed order: contest page,
 * contest video, announcement, share. The first key with a non-null value wins. It strips that
 * key's URL prefix to get an id and passes the key and id through showPopup to openPage, which
 * picks the screen. Contest and announcement open ContestActivity and differ only in its boolean
 * flag; video and share open PopularVideosActivity with a one-element id array and differ in its
 * last flag.
 */
package com.selvanor.app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selvanor.app.ui.contest.ContestActivity;
import com.selvanor.app.ui.main.PopularVideosActivity;

/**
 * Reacts only to the "com.welmelio.sdk.push.clicked" action and opens the screen named by the
 * deep-link extras.
 */
public class WelmelioMessageReceiver extends BroadcastReceiver {

  //Welmelio Push Notification Actions
  public static final String DEEP_LINK_CONTEST_KEY = "contest_page";
  public static final String DEEP_LINK_CONTEST_URL = "famous://contest_page/";

  public static final String DEEP_LINK_CONTEST_VIDEO_KEY = "contest_video";
  public static final String DEEP_LINK_CONTEST_VIDEO_URL = "famous://contest_video/";

  public static final String DEEP_LINK_CONTEST_ANNOUNCEMENT_KEY = "contest_announcement";
  public static final String DEEP_LINK_CONTEST_ANNOUNCEMENT_URL = "famous://contest_announcement/";

  public static final String DEEP_LINK_SHARE_KEY = "share_video";
  public static final String DEEP_LINK_SHARE_URL = "famous://share/";

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // The constant is on the left of equals, so a null action just fails the check instead of
    // throwing.
    if ("com.welmelio.sdk.push.clicked".equals(action)) {
      Bundle extras = intent.getBundleExtra("landing_extras_id");
      if (extras != null) {
        String message = extras.getString("alert");
        String deepLink = extras.getString(DEEP_LINK_CONTEST_KEY);
        // If several deep-link keys are present, only the first in this order is used and the
        // others are ignored.
        if (deepLink != null) {
          showPopup(context, message, DEEP_LINK_CONTEST_KEY,
              deepLink.replace(DEEP_LINK_CONTEST_URL, ""));
        } else {
          deepLink = extras.getString(DEEP_LINK_CONTEST_VIDEO_KEY);
          if (deepLink != null) {
            showPopup(context, message, DEEP_LINK_CONTEST_VIDEO_KEY,
                deepLink.replace(DEEP_LINK_CONTEST_VIDEO_URL, ""));
          } else {
            deepLink = extras.getString(DEEP_LINK_CONTEST_ANNOUNCEMENT_KEY);
            if (deepLink != null) {
              showPopup(context, message, DEEP_LINK_CONTEST_ANNOUNCEMENT_KEY,
                  deepLink.replace(DEEP_LINK_CONTEST_ANNOUNCEMENT_URL, ""));
            } else {
              deepLink = extras.getString(DEEP_LINK_SHARE_KEY);
              if (deepLink != null) {
                showPopup(context, message, DEEP_LINK_SHARE_KEY,
                    deepLink.replace(DEEP_LINK_SHARE_URL, ""));
              }
            }
          }
        }
      }
    }
  }

  /**
   * showPopup only delegates to openPage.
   */
  private void showPopup(Context context, String message, String type, String contestId) {
    openPage(context, type, contestId);
  }

  private void openPage(Context context, String type, String contestId) {
    // type always comes from onReceive as one of the four key constants, so the default branch is
    // not reached from there.
    switch (type) {
      case WelmelioMessageReceiver.DEEP_LINK_CONTEST_KEY:
        openContestScreen(context, contestId);
        break;
      case WelmelioMessageReceiver.DEEP_LINK_CONTEST_VIDEO_KEY:
        openContestVideoScreen(context, contestId);
        break;
      case WelmelioMessageReceiver.DEEP_LINK_CONTEST_ANNOUNCEMENT_KEY:
        openContestAnnouncementScreen(context, contestId);
        break;
      case WelmelioMessageReceiver.DEEP_LINK_SHARE_KEY:
        openContestVideoWithShareScreen(context, contestId);
        break;
      default:
        break;
    }
  }

  private void openContestScreen(Context context, String contestId) {
    // The false flag separates a plain contest page from the announcement form opened further
    // down.
    ContestActivity.startInstanceFromWelmelioDeepLink(context, contestId, false);
  }

  private void openContestVideoScreen(Context context, String videoId) {
    // The single id is wrapped in an array because startInstance takes a list of videos; the title
    // is fixed as "Your video".
    String[] videoIds = {videoId};
    PopularVideosActivity.startInstance(context, videoIds, "Your video", false);
  }

  private void openContestAnnouncementScreen(Context context, String contestId) {
    ContestActivity.startInstanceFromWelmelioDeepLink(context, contestId, true);
  }

  private void openContestVideoWithShareScreen(Context context, String videoId) {
    String[] videoIds = {videoId};
    // This matches the contest-video screen except for the final true flag.
    PopularVideosActivity.startInstance(context, videoIds, "Your video", true);
  }
}
