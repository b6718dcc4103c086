/*
 * Sends app analytics to Mixpanel. Each public method builds JSONObject payloads and tracks a
 * named event. Most methods then register super properties, which are attached to every later
 * event, and update the People profile with counters and last-action timestamps. Every step
 * fetches the shared MixpanelAPI instance for the application context and stamps times through
 * getDateString. Most profile updates identify the person by the cached device id from
 * getDeviceId, while login uses the current user id. State set outside this class feeds the
 * events: contestName and contestId are read by post and like, and CaptureVideoFragment's
 * recording flags are read by recordVideo. login must run before logout for the Logout event to
 * carry a session duration.
 */
package com.selvanor.app.util.mixpanel;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.selvanor.app.FamousApp;
import com.selvanor.app.ui.contest.addvideo.CaptureVideoFragment;
import com.selvanor.app.util.FamousPrefsManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.MixpanelAPI.People;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members, so contestName, contestId and the cached device id are one copy shared
 * by every caller in the process.
 */
public class MixpanelUtil {

    /**
     * Project token passed with the application context to MixpanelAPI.getInstance; every event,
     * super property and profile update in this class is sent under it.
     */
    private static final String MIXPANEL_PROJECT_TOKEN = "YOUR_MIXPANEL_PROJECT_TOKEN";
    /**
     * Event name that login starts timing with timeEvent. logout tracks the literal "Logout", so
     * the two strings must stay equal or the logout event loses its session duration.
     */
    private static final String EVENT_LOGOUT = "Logout";
    /**
     * login, invite and share take their method or platform as a plain String and store it
     * unchanged as a property value. Values stay consistent only if callers pass these constants
     * rather than their own literals, and editing a value splits new data from data already
     * recorded. Several constants share one text, e.g. REGISTRATION_METHOD_EMAIL and
     * LOGIN_METHOD_EMAIL are both "email and password".
     */
    public static final String REGISTRATION_METHOD_EMAIL = "email and password";
    public static final String REGISTRATION_METHOD_FACEBOOK = "facebook";
    public static final String REGISTRATION_METHOD_TWITTER = "twitter";
    public static final String LOGIN_METHOD_EMAIL = "email and password";
    public static final String LOGIN_METHOD_FACEBOOK = "facebook";
    public static final String LOGIN_METHOD_TWITTER = "twitter";
    public static final String INVITE_METHOD_WHATSAPP = "whatsapp";
    public static final String INVITE_METHOD_TWITTER = "twitter";
    public static final String INVITE_METHOD_INSTAGRAM = "instagramm";
    public static final String INVITE_METHOD_FACEBOOK_MESSENGER = "facebook messenger";
    public static final String INVITE_METHOD_FACEBOOK = "facebook";
    public static final String INVITE_METHOD_OTHER = "OTHER";

    public static final String SHARE_METHOD_FACEBOOK = "facebook";
    public static final String SHARE_METHOD_WHATSAPP = "whatsapp";
    public static final String SHARE_METHOD_FACEBOOK_MESSENGER = "facebook messenger";
    public static final String SHARE_METHOD_TWITTER = "twitter";
    public static final String SHARE_METHOD_INSTAGRAM = "instagramm";
    public static final String SHARE_METHOD_OTHER = "OTHER";

    //screens
    public static final String SCREEN_MY_PROFILE = "My profile";
    /**
     * When passed to pageLoaded, a screen name becomes the "Page name" property and the suffix of
     * a "First visit date_" key. Renaming a value therefore starts a fresh first-visit property
     * for that screen.
     */
    public static final String SCREEN_HOME_SCREEN = "Home screen";
    public static final String SCREEN_TODAY_VIDEOS = "Today videos";
    public static final String SCREEN_TOP_VIDEOS = "Top videos";
    public static final String SCREEN_SUGGEST_A_NEW_CONTEST = "Suggest a new contest";
    public static final String SCREEN_SEARCH = "Search";
    public static final String SCREEN_FANS = "Fans";
    public static final String SCREEN_OTHER_USER_PROFILE = "Other user profile";
    public static final String SCREEN_INVITE_FRIENDS = "Invite friends";
    public static final String SCREEN_SHARE = "Share ";
    public static final String SCREEN_CHOOSE_AUDIO = "Choose audio";
    public static final String SCREEN_CHOOSE_ANOTHER_AUDIO = "Choose another audio";
    public static final String SCREEN_CHOOSE_FILTERS = "Choose filters";
    public static final String SCREEN_RIGHT_LIST_OF_CONTEST = "Right list of contests";
    public static final String SCREEN_POPULAR_NOW = "Popular now";
    public static final String SCREEN_COMMENTS = "Comments";
    public static final String SCREEN_SETTINGS = "Settings";
    public static final String SCREEN_NOTIFICATIONS = "Notifications";
    public static final String SCREEN_PRIVACY = "Privacy";
    public static final String SCREEN_TERMS = "Terms";
    public static final String SCREEN_HELP_US_TO_IMPROVE = "Help us to improve";
    public static final String SCREEN_REPORT = "Report";
    public static final String SCREEN_SIGN_UP = "Sign Up";
    public static final String SCREEN_LOGIN = "Login";
    public static final String SCREEN_FORGOT_PASSWORD = "Forgot password";
    public static final String SCREEN_FIRST_ONBOARDING = "First onboarding";
    public static final String SCREEN_SECOND_ONBOARDING = "Second onboarding";
    public static final String SCREEN_THIRD_ONBOARDING = "Third onboarding";
    public static final String SCREEN_CONTEST_INFORMATION = "Contest information";
    public static final String SCREEN_CONTEST_DETAILS = "Contest details";
    public static final String SCREEN_PRIZES = "Prizes";
    public static final String SCREEN_RULES = "Rules";
    public static final String SCREEN_CHOOSE_USERNAME = "Choose username";
    public static final String SCREEN_SAVE_VIDEO = "Save video";
    public static final String SCREEN_RECORD = "Record";
    public static final String SCREEN_START_RECORDING = "Start recording";
    public static final String SCREEN_FINISHED_RECORDING = "Finished recording";

    /**
     * Cached telephony device id, filled lazily by getDeviceId. It stays null while
     * READ_PHONE_STATE is not granted, and the lookup is retried on each call until it succeeds.
     */
    private static String deviceId;

    /**
     * Contest name copied into the "Post" event at call time; it stays "" until a caller assigns
     * it.
     */
    public static String contestName = "";

    /**
     * Value sent as "Influencer name" in the Like and Post events and in their super properties;
     * it stays "" until a caller assigns it.
     */
    public static String contestId = "";

    /**
     * MixpanelAPI.getInstance keeps one client per context and token, so fetching it on every step
     * reuses the same client and its queued data.
     */
    private static MixpanelAPI getMixpanelInstance() {
        return MixpanelAPI.getInstance(FamousApp.getInstance(), MIXPANEL_PROJECT_TOKEN);
    }

    /** Track the pages and screens that your users visit /View by screens and pages
    "Page loaded"
     */
    public static void pageLoaded(String pageName) {
        // Tracks "Page loaded", then records the first visit per page. For pageName "Search" the
        // key is "First visit date_Search". registerSuperPropertiesOnce and people.setOnce keep
        // the earliest timestamp and ignore later visits to the same page.
        try {
            JSONObject pageLoadedEvent = new JSONObject();
            pageLoadedEvent.put("Page name", pageName);
            getMixpanelInstance().track("Page loaded", pageLoadedEvent);

            JSONObject registerSuperProp = new JSONObject();
            registerSuperProp.put("First visit date_" + pageName, getDateString());
            getMixpanelInstance().registerSuperPropertiesOnce(registerSuperProp);

            People people = getMixpanelInstance().getPeople();
            // This profile is keyed by the device id, not by the user id that login identifies
            // with.
            people.identify(getDeviceId());
            people.setOnce(registerSuperProp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /** Keep track of the acquisition sources of your users /View by paying and non paying users
        "Sign up"
    */
    public static void signUp(MixpanelSignUp mixpanelSignUp) {
        // One timestamp is taken and reused, so the event's "Account created date" and the
        // once-only super property hold exactly the same string.
        try {
            String signupDateTime = getDateString();

            //event
            JSONObject signUpEvent = new JSONObject();
            signUpEvent.put("Email", mixpanelSignUp.getEmail());
            signUpEvent.put("Registration method", mixpanelSignUp.getRegistrationMethod());
            signUpEvent.put("Gender", mixpanelSignUp.getGender());
            signUpEvent.put("Account type", mixpanelSignUp.getAccountType());
            signUpEvent.put("Account created date", signupDateTime);
            getMixpanelInstance().track("Sign up", signUpEvent);

            //super props
            JSONObject registerSuperProp = new JSONObject();
            registerSuperProp.put("Email super props", mixpanelSignUp.getEmail());
            registerSuperProp.put("Registration method", mixpanelSignUp.getRegistrationMethod());
            registerSuperProp.put("Gender", mixpanelSignUp.getGender());
            registerSuperProp.put("Account type", mixpanelSignUp.getAccountType());
            // These super properties overwrite any earlier values and ride on every later event.
            // The created date goes through the Once variant instead, so a repeat signup keeps the
            // first date.
            getMixpanelInstance().registerSuperProperties(registerSuperProp);

            JSONObject registerSuperPropOnce = new JSONObject();
            registerSuperPropOnce.put("Account created date", signupDateTime);
            getMixpanelInstance().registerSuperPropertiesOnce(registerSuperPropOnce);

            //people
            People people = getMixpanelInstance().getPeople();
            // The whole event object, Email and method included, is written to the profile. set
            // overwrites existing keys, while setOnce only fills keys that are still empty.
            people.set(signUpEvent);
            people.setOnce(signUpEvent);

            //alias
            getMixpanelInstance().alias(FamousPrefsManager.getCurrentUser().getUserId(), getDeviceId());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tracks a login, counts total logins and stores the last login date.
     *
        "Login"
     */
    public static void login(String loginMethod) {
        // Identifies the profile by the current user id, which must exist because it is
        // dereferenced directly. It then adds one to "Total logins", overwrites "Last login" and
        // registers the same timestamp as a super property. The Logout timer starts after the try
        // block, so it still starts if a JSON step fails.
        try {
            String loginDateTime = getDateString();

            //event
            JSONObject loginEvent = new JSONObject();
            loginEvent.put("Login method", loginMethod);
            getMixpanelInstance().track("Login", loginEvent);

            People people = getMixpanelInstance().getPeople();
            people.identify(FamousPrefsManager.getCurrentUser().getUserId());
            people.increment("Total logins", 1d);
            people.set("Last login", loginDateTime);

            JSONObject regSuperProp = new JSONObject();
            regSuperProp.put("Last login", loginDateTime);
            getMixpanelInstance().registerSuperProperties(regSuperProp);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // starts timing the session until the logout event
        getMixpanelInstance().timeEvent(EVENT_LOGOUT);
    }

    /** Duration of user session
     * Time a user spent on an app or website in one sitting.
     *     
     * "Logout"
     */
    public static void logout() {
        // Tracked first and outside the try, so the duration started by login's timeEvent is
        // attached even if the later JSON steps fail. After that, "Last seen" becomes a super
        // property and "Last seen people" is set on the profile.
        getMixpanelInstance().track("Logout");

        try {
            //super prop
            String lastSeenEventDateTime = getDateString();

            JSONObject registerSuperProp = new JSONObject();
            registerSuperProp.put("Last seen", lastSeenEventDateTime);
            getMixpanelInstance().registerSuperProperties(registerSuperProp);

            //people
            JSONObject lastSeenProperties = new JSONObject();
            lastSeenProperties.put("Last seen people", lastSeenEventDateTime);

            People people = getMixpanelInstance().getPeople();
            // This method does not call identify, so the update goes to whichever distinct id the
            // People API was last identified with.
            people.set(lastSeenProperties);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Use Mixpanel to identify understand and track noteworthy and successful user behavior
     *
     * Most Engaged Users
     *"Search"
     */
    public static void search(String keyword) {
        // Pattern shared by search, follow, invite, like, post, share, comment and deleteComment.
        // Each tracks its event, registers a "Date of last ..." super property, identifies the
        // profile by device id, adds one to a running total and sets the same date on the profile.
        try {
            String searchDateTime = getDateString();

            //event
            JSONObject searchEvent = new JSONObject();
            // A null keyword leaves the key out, since JSONObject.put with a null value removes
            // the mapping.
            searchEvent.put("Keyword", keyword);
            getMixpanelInstance().track("Search", searchEvent);

            //super prop
            JSONObject superProperties = new JSONObject();
            superProperties.put("Date of last search", searchDateTime);
            getMixpanelInstance().registerSuperProperties(superProperties);

            //people
            People people = getMixpanelInstance().getPeople();
            people.identify(getDeviceId());
            people.increment("Total searches", 1d);

            JSONObject lastSearchDateProps = new JSONObject();
            lastSearchDateProps.put("Date of last search", searchDateTime);

            people.set(lastSearchDateProps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Use Mixpanel to identify understand and track noteworthy and successful user behavior
     * Most Followed Users
     * "Follow"
     */
    public static void follow() {
        try {
            String followDateTime = getDateString();

            //event
            JSONObject followEvent = new JSONObject();
            // The object is empty, so "Follow" carries only the registered super properties.
            getMixpanelInstance().track("Follow", followEvent);

            //super prop
            JSONObject superProperties = new JSONObject();
            superProperties.put("Date of last follow", followDateTime);
            getMixpanelInstance().registerSuperProperties(superProperties);

            //people
            People people = getMixpanelInstance().getPeople();
            people.identify(getDeviceId());
            people.increment("Number of follows", 1d);

            JSONObject lastFollowDateProps = new JSONObject();
            lastFollowDateProps.put("Date of last follow", followDateTime);

            people.set(lastFollowDateProps);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Use Mixpanel to identify understand and track noteworthy and successful user behavior
     * List of Invites
     * "Invite"
     */
    public static void invite(String inviteMethod) {
        try {
            String inviteDateTime = getDateString();

            //event
            JSONObject inviteEvent = new JSONObject();
            inviteEvent.put("Invite method", inviteMethod);
             // Whatever inviteMethod text is given is stored unchanged as "Invite method".
             getMixpanelInstance().track("Invite", inviteEvent);

            //super prop
            JSONObject superProperties = new JSONObject();
            superProperties.put("Date of last invite", inviteDateTime);
            getMixpanelInstance().registerSuperProperties(superProperties);

            //people
            People people = getMixpanelInstance().getPeople();
            people.identify(getDeviceId());
            people.increment("Total invites", 1d);

            JSONObject lastInviteDateProps = new JSONObject();
            lastInviteDateProps.put("Date of last invite", inviteDateTime);

            people.set(lastInviteDateProps);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Use Mixpanel to identify understand and track noteworthy and successful user behavior
     *     List of Like
     *     "Like"
     */
    public static void like(String contentId) {
        try {
            String dateOfLast = getDateString();

            //event
            JSONObject likeEvent = new JSONObject();
            // "Posted by" is the current user's username, and "Influencer name" is whatever
            // contestId a caller last stored.
            likeEvent.put("Content ID",  contentId);
            likeEvent.put("Posted by",  FamousPrefsManager.getCurrentUser().getUsername());
            likeEvent.put("Influencer name", contestId);
            getMixpanelInstance().track("Like", likeEvent);

            //super prop
            JSONObject superProperties = new JSONObject();
            // Registered as super properties, so every later event of any kind carries this value
            // until another like or post overwrites it.
            superProperties.put("Influencer name", contestId);
            superProperties.put("Date of last like", dateOfLast);
            getMixpanelInstance().registerSuperProperties(superProperties);

            //people
            People people = getMixpanelInstance().getPeople();
            people.identify(getDeviceId());
            people.increment("Total likes", 1d);

            JSONObject lastLikeDateProps = new JSONObject();
            lastLikeDateProps.put("Date of last like", dateOfLast);

            people.set(lastLikeDateProps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /** Use Mixpanel to identify understand and track noteworthy and successful user behavior
     * List of Post
     * "Post"
     */
    public static void post(String contentId) {
        try {
            // Builds the keys "Date of last post" for both the super property and the profile, so
            // the two always match.
            String userAction = "post";

            String dateOfLast = getDateString();

            JSONObject postEvent = new JSONObject();
            postEvent.put("Content ID", contentId);
            postEvent.put("Posted by", FamousPrefsManager.getCurrentUser().getUsername());
            // contestName and contestId are read at call time, so they must be set before post
            // runs or the event gets the previous contest or "".
            postEvent.put("Contest name", contestName);
            postEvent.put("Influencer name", contestId);
            getMixpanelInstance().track("Post", postEvent);

            //super prop
            JSONObject superProperties = new JSONObject();
            superProperties.put("Influencer name", contestId);
            superProperties.put("Date of last " + userAction, dateOfLast);
            getMixpanelInstance().registerSuperProperties(superProperties);

            //people
            People people = getMixpanelInstance().getPeople();
            people.identify(getDeviceId());
            people.increment("Total posts", 1d);

            JSONObject lastPostDateProps = new JSONObject();
            lastPostDateProps.put("Date of last " + userAction, dateOfLast);

            people.set(lastPostDateProps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * Use Mixpanel to identify understand and track noteworthy and successful user behavior
     * 	    List of User shares by platform
     * 		"Share"
     * */
    public static void share(String contentId, String platformShared) {
        try {
            String dateOfLast = getDateString();

            //event
            JSONObject shareEvent = new JSONObject();
            shareEvent.put("Content ID", contentId);
            shareEvent.put("Posted by", FamousPrefsManager.getCurrentUser().getUsername());
            // "Share platform" is also registered as a super property, so later events carry the
            // last platform shared to.
            shareEvent.put("Share platform", platformShared);
            getMixpanelInstance().track("Share", shareEvent);

            //super prop
            JSONObject superProperties = new JSONObject();
            superProperties.put("Share platform", platformShared);
            superProperties.put("Date of last share", dateOfLast);
            getMixpanelInstance().registerSuperProperties(superProperties);

            //people
            People people = getMixpanelInstance().getPeople();
            people.identify(getDeviceId());
            people.increment("Total shares", 1d);

            JSONObject lastShareDateProps = new JSONObject();
            lastShareDateProps.put("Date of last share", dateOfLast);

            people.set(lastShareDateProps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Use Mixpanel to identify understand and track noteworthy and successful user behavior
     * List of Username + number of comments
     * "Comment"
     */
    public static void comment(String contentId) {
        try {
            String dateOfLast = getDateString();

            //event
            JSONObject commentEvent = new JSONObject();
            // Records which content was commented on and by whom; the profile counter is "Total
            // times commented".
            commentEvent.put("Content ID", contentId);
            commentEvent.put("Posted by", FamousPrefsManager.getCurrentUser().getUsername());
            getMixpanelInstance().track("Comment", commentEvent);

            //super prop
            JSONObject superProperties = new JSONObject();
            superProperties.put("Date of last comment", dateOfLast);
            getMixpanelInstance().registerSuperProperties(superProperties);

            //people
            People people = getMixpanelInstance().getPeople();
            people.identify(getDeviceId());
            people.increment("Total times commented", 1d);

            JSONObject lastCommentDateProps = new JSONObject();
            lastCommentDateProps.put("Date of last comment", dateOfLast);

            people.set(lastCommentDateProps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Use Mixpanel to identify understand and track noteworthy and successful user behavior
     * List of comments deleted
     * "Delete Comment"
     */
    public static void deleteComment(String contentId) {
        try {
            String dateOfLast = getDateString();

            //event
            JSONObject deleteCommentEvent = new JSONObject();
            // Mirrors comment but with its own counter "Total times deleted" and date key "Date of
            // last deletion".
            deleteCommentEvent.put("Content ID", contentId);
            deleteCommentEvent.put("Posted by", FamousPrefsManager.getCurrentUser().getUsername());
            getMixpanelInstance().track("Delete Comment", deleteCommentEvent);

            //super prop
            JSONObject superProperties = new JSONObject();
            superProperties.put("Date of last deletion", dateOfLast);
            getMixpanelInstance().registerSuperProperties(superProperties);

            //people
            People people = getMixpanelInstance().getPeople();
            people.identify(getDeviceId());
            people.increment("Total times deleted", 1d);

            JSONObject lastDeletionDateProps = new JSONObject();
            lastDeletionDateProps.put("Date of last deletion", dateOfLast);

            people.set(lastDeletionDateProps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tracks a recorded video with its audio, camera mode, speed and style
     * 	"Record video"
     * @param videoInfo
     */
    public static void recordVideo(MixpanelVideo videoInfo) {
        // Camera mode and speed are not taken from videoInfo. They are read from
        // CaptureVideoFragment's static fields at call time, so the recording settings must still
        // be in place when this runs.
        try {
            String dateOfLast = getDateString();

            //event
            JSONObject recordEvent = new JSONObject();
            recordEvent.put("Content ID", videoInfo.getContentId());
            recordEvent.put("Posted by", FamousPrefsManager.getCurrentUser().getUsername());
            recordEvent.put("Audio Pick", videoInfo.getAudioPick());
            recordEvent.put("Camera Mode", getCameraMode());
            recordEvent.put("Speed", getVideoSpeed());
            recordEvent.put("Style", videoInfo.getStyle());
            getMixpanelInstance().track("Record video", recordEvent);

            //super prop: the event props themselves
            getMixpanelInstance().registerSuperProperties(recordEvent);

            //people
            People people = getMixpanelInstance().getPeople();
            // The event fields themselves were registered as super properties, so Content ID,
            // Audio Pick, Camera Mode, Speed and Style stay attached to later events. The record
            // date goes only to the profile.
            people.identify(getDeviceId());
            people.increment("Total times recorded", 1d);

            JSONObject lastRecordDateProps = new JSONObject();
            lastRecordDateProps.put("Date of last record", dateOfLast);

            people.set(lastRecordDateProps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps CaptureVideoFragment.speedForMixpanel by exact float equality: 0.5f gives "slow", 1.5f
     * gives "fast" and 2.4f gives "super fast". Any other value, 1.0f included, gives "normal".
     */
    private static String getVideoSpeed() {
        String speed;

        if (CaptureVideoFragment.speedForMixpanel == 0.5f) {
            speed = "slow";
        }
        else if (CaptureVideoFragment.speedForMixpanel == 1.5f) {
            speed = "fast";
        }
        else if (CaptureVideoFragment.speedForMixpanel== 2.4f) {
            speed = "super fast";
        }
        else {
            speed = "normal";
        }

        return speed;
    }

    /**
     * Both flags give "back and frontal", a single flag gives "back" or "frontal", and neither
     * gives an empty string, which is still sent as the Camera Mode value.
     */
    private static String getCameraMode() {
        String cameraMode = "";

        if (CaptureVideoFragment.cameraModeBackMixpanel && CaptureVideoFragment.cameraModeFrontalMixpanel) {
            cameraMode += "back and frontal";
        }
        else if (CaptureVideoFragment.cameraModeBackMixpanel) {
            cameraMode += "back";
        }
        else if (CaptureVideoFragment.cameraModeFrontalMixpanel) {
            cameraMode += "frontal";
        }

        return cameraMode;
    }

    /**
     * Use Mixpanel to identify understand and track noteworthy and successful user behavior
     * "User Completes Tutorial"
     */
    public static void userCompletesTutorial() {
        // Tracked with no properties of its own, but still with any registered super properties.
        getMixpanelInstance().track("User Completes Tutorial");
    }

    /**
     * Use Mixpanel to identify understand and track noteworthy and successful user behavior
     * "Swipe"
     */
    public static void swipe() {
        // Tracked with no properties of its own; only the registered super properties go with it.
        getMixpanelInstance().track("Swipe");
    }

    /**
     * Use Mixpanel to identify understand and track noteworthy and successful user behavior
     * User notification enabled or disabled
     * "Push"
     */
    public static void push(boolean pushEnableValue) {
        try {
            JSONObject pushResponseEvent = new JSONObject();
            // Sent as a JSON boolean, true when notifications are enabled.
            pushResponseEvent.put("Value", pushEnableValue);
            getMixpanelInstance().track("Push", pushResponseEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the current local time in the default time zone and locale as yyyy-MM-ddTHH:mm:ss,
     * with no zone or milliseconds. A new SimpleDateFormat is made per call, so no formatter
     * instance is shared between threads.
     */
    private static String getDateString() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(cal.getTime()).replace(" ", "T");
    }

    /**
     * Same format as getDateString(), but for a given epoch-millisecond timestamp instead of the
     * current time.
     */
    private static String getDateString(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(cal.getTime()).replace(" ", "T");
    }

    /**
     * Returns the cached id, or null while the permission is missing. The methods that call
     * identify then pass whatever this returns.
     */
    private static String getDeviceId() {
        if (deviceId == null) {
            // READ_PHONE_STATE is checked before the lookup because TelephonyManager.getDeviceId
            // requires it. Without it, deviceId stays null and the check runs again on the next
            // call.
            if ( ContextCompat.checkSelfPermission( FamousApp.getInstance() , Manifest.permission.READ_PHONE_STATE ) == PackageManager.PERMISSION_GRANTED  ) {
                TelephonyManager telephonyManager = (TelephonyManager) FamousApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = telephonyManager.getDeviceId();
            }
        }

        return deviceId;
    }
}
