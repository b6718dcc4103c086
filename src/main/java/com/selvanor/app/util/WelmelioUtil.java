/*
 * Wraps the Welmelio SDK singleton to log the user in and out, record analytics events, attach
 * user attributes and toggle location monitoring. Most event methods go through the private
 * addEventAndAttributes overloads. These call trackEvent first and then setUserAttributes with a
 * new map. The date-keyed overloads fill their first key with today's date as yyyy-MM-dd.
 * addSearchEvent and addLikeCommentEvent only track the event, while addRegisterEvent sets its own
 * three attributes.
 */
package com.selvanor.app.util;

import com.selvanor.app.model.Contest;
import com.welmelio.sdk.EmptyCredentialsException;
import com.welmelio.sdk.IWelmelioUserCredentials;
import com.welmelio.sdk.Welmelio;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class WelmelioUtil
{
	/**
	 * Event names passed to trackEvent; attribute keys are given as literals by each public
	 * method.
	 */
	private static final String	EVENT_REGISTER			  = "register";
	private static final String	EVENT_SEARCH			    = "search";
	private static final String	EVENT_VIEW_CONTEST	  = "view_contest";
	private static final String	EVENT_RECORD_CONTEST_VIDEO  = "record_contest_video";
	private static final String	EVENT_POST_CONTEST_VIDEO	= "post_contest_video";
	private static final String	EVENT_CANCEL_CONTEST_VIDEO	= "cancel_contest_video";
	private static final String	EVENT_LIKE_CONTEST_VIDEO	= "like_contest_video";
	private static final String	EVENT_LIKE_COMMENT	      = "like_comment";
	private static final String	EVENT_COMMENT_ON_VIDEO	  = "comment_on_video";
	private static final String	EVENT_BECOME_FAN		      = "become_fan";
	private static final String	EVENT_SHARE_CONTEST_VIDEO	= "share_contest_video";
	private static final String	EVENT_INVITE_FRIENDS	    = "invite_friends";

	/**
	 * The email is added unconditionally, while the social ids are added only when non-null. An
	 * EmptyCredentialsException from login is printed and swallowed, so callers get no sign that
	 * the login did not happen.
	 */
	public static void login(String email, String fbId, String twitterId)
	{
		IWelmelioUserCredentials credentials = Welmelio.getInstance().createUserCredentials();
		
		credentials.add("email", email);

		if (fbId != null)
			credentials.add("fbid", fbId);

		if (twitterId != null)
			credentials.add("twtr", twitterId);

		try
		{
			Welmelio.getInstance().login(credentials);
		}
		catch (EmptyCredentialsException e)
		{
			e.printStackTrace();
		}
	}

	public static void logout()
	{
		Welmelio.getInstance().logout();
	}

	/**
	 * Tracks the register event, then stores the registration date, username and email together in
	 * one setUserAttributes call.
	 */
	public static void addRegisterEvent(String userName, String email)
	{
		Welmelio.getInstance().trackEvent(EVENT_REGISTER);

		Map<String, String> values = new HashMap<String, String>();
		values.put("register_date", getDateString());
		values.put("username", userName);
		values.put("email", email);

		Welmelio.getInstance().setUserAttributes(values);
	}

	public static void addSearchEvent()
	{
		Welmelio.getInstance().trackEvent(EVENT_SEARCH);
	}

	public static void addViewContestEvent(Contest contest)
	{
		// Reads contest.getName() and contest.getId() directly, so contest must not be null. Three
		// attributes are sent: the view date, the contest name and the contest id.
		addEventAndAttributes(EVENT_VIEW_CONTEST, "date_view_contest", "view_contest_name", contest.getName(), "view_contest_id",
		    contest.getId());
	}

	public static void addRecordContestVideoEvent()
	{
		addEventAndAttributes(EVENT_RECORD_CONTEST_VIDEO, "date_record_contest_video");
	}

	public static void addPostContestVideoEvent(String videoId)
	{
		addEventAndAttributes(EVENT_POST_CONTEST_VIDEO, "date_post_contest_video", "post_contest_video_id", videoId);
	}

	public static void addCancelContestVideoEvent()
	{
		addEventAndAttributes(EVENT_CANCEL_CONTEST_VIDEO, "date_cancel_contest_video");
	}

	public static void addLikeContestEvent(String contentOwner)
	{
		addEventAndAttributes(EVENT_LIKE_CONTEST_VIDEO, "date_like_contest_video", "like_contest_video_owner", contentOwner);
	}

	public static void addLikeCommentEvent()
	{
		Welmelio.getInstance().trackEvent(EVENT_LIKE_COMMENT);
	}

	public static void addCommentOnVideoEvent(String contentOwner)
	{
		// Unlike most events, this one and addBecomeFanEvent store no date: the three-argument
		// overload puts the value straight under the key.
		addEventAndAttributes(EVENT_COMMENT_ON_VIDEO, "comment_on_video_owner", contentOwner);
	}

	public static void addBecomeFanEvent(String famousName)
	{
		addEventAndAttributes(EVENT_BECOME_FAN, "become_fan_name", famousName);
	}

	public static void addShareContestVideoEvent(String contentOwner, String contestVideoUrl)
	{
		addEventAndAttributes(EVENT_SHARE_CONTEST_VIDEO, "date_share_contest_video", "share_contest_video_owner", contentOwner,
		    "share_contest_video_id", contestVideoUrl);
		System.out.println("Video owner: " + contentOwner);
	}

	public static void addInviteFriendsEvent()
	{
		addEventAndAttributes(EVENT_INVITE_FRIENDS, "date_invite_friends");
	}

	// Tracks the event and stores the current date under the given key
	private static void addEventAndAttributes(String eventName, String key)
	{
		// Routes through the key/value overload, so tracking and attribute setting stay in one
		// place.
		addEventAndAttributes(eventName, key, getDateString());
	}

	private static void addEventAndAttributes(String eventName, String key, String value)
	{
		// trackEvent is called before setUserAttributes in every overload.
		Welmelio.getInstance().trackEvent(eventName);

		// A fresh map per call, so only the keys given here are sent; earlier attributes are not
		// re-sent.
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put(key, value);

		Welmelio.getInstance().setUserAttributes(attributes);
	}

	// key1 always receives the current date
	private static void addEventAndAttributes(String eventName, String key1, String key2, String value2)
	{
		Welmelio.getInstance().trackEvent(eventName);

		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put(key1, getDateString());
		attributes.put(key2, value2);

		Welmelio.getInstance().setUserAttributes(attributes);
	}

	// key1 always receives the current date
	private static void addEventAndAttributes(String eventName, String key1, String key2, String value2, String key3, String value3)
	{
		Welmelio.getInstance().trackEvent(eventName);

		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put(key1, getDateString());
		attributes.put(key2, value2);
		attributes.put(key3, value3);

		Welmelio.getInstance().setUserAttributes(attributes);
	}

	private static String getDateString()
	{
		Calendar cal = Calendar.getInstance();
		// A new formatter per call, using the default time zone and locale. Month and day are
		// zero-padded, for example the fifth of March gives "-03-05" after the year.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		return dateFormat.format(cal.getTime());
	}
	
	public static void enableLocationMonitoring()
	{
		// The same literal argument is passed to both enable and disable.
		Welmelio.getInstance().enableLocationServices(1);
	}
	
	public static void disableLocationMonitoring()
	{
		Welmelio.getInstance().disableLocationServices(1);
	}
}
