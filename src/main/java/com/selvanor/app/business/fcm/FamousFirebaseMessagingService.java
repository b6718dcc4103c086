package com.selvanor.app.business.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.selvanor.app.FamousApp;
import com.selvanor.app.R;
import com.selvanor.app.model.Notification;
import com.selvanor.app.model.NotificationType;
import com.selvanor.app.ui.MainActivity;
import com.selvanor.app.ui.main.PopularVideosActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FamousFirebaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = FamousFirebaseMessagingService.class.getSimpleName();
	public static final String EXTRA_PUSH_NOTIFICATION_KEY_TYPE = "type";
	public static final String EXTRA_PUSH_NOTIFICATION_KEY_NOTIFICATION_ID = "notificationId";
	public static final String EXTRA_PUSH_NOTIFICATION_KEY_RESOURCE_ID = "resource_id";

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {

		Log.d(TAG, "From: " + remoteMessage.getFrom());

		// there are two types of messages data messages and notification messages.
		// data message handled by the app(client) no matter whats the app state is.
		// notification message if the app is in background it goes to the tray.
		if (remoteMessage.getData().size() > 0) {
			Log.d(TAG, "Message data payload: " + remoteMessage.getData());
		}

		if (remoteMessage.getNotification() != null) {
			Log.d(TAG, "Message data payload: " + remoteMessage.getNotification().getBody());
			sendNotification(remoteMessage.getNotification().getBody(), remoteMessage.getData().get("type"), remoteMessage.getData().get("notificationId"), remoteMessage.getData().get("resource_id"));
		}

	}

	/**
	 * Create and show a simple notification containing the received FCM message.
	 *
	 * @param messageBody FCM message body received.
	 */
	private void sendNotification(String messageBody, String notificationType, String notificationId, String resourceId) {

		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// set data
		intent.putExtra(EXTRA_PUSH_NOTIFICATION_KEY_TYPE, notificationType);
		intent.putExtra(EXTRA_PUSH_NOTIFICATION_KEY_NOTIFICATION_ID, notificationId);
		intent.putExtra(EXTRA_PUSH_NOTIFICATION_KEY_RESOURCE_ID, resourceId);

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_notifications_logo)
				.setContentTitle(getString(R.string.notifications_title))
				.setContentText(messageBody)
				.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setContentIntent(pendingIntent);

		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
	}

	/**
	 * Create and show a simple notification containing the received FCM message.
	 *
	 * @param notification FCM message body received.
	 */

	private void sendNotification(Notification notification) {
		Context context = FamousApp.getInstance().getApplicationContext();
		String messageBody = null;

		Intent action = null;
		switch (notification.getNotificationType()) {
			case NotificationType.PERSON_LIKED_YOUR_VIDEO:
				// when user liked your video
				messageBody = String.format("%s %s", notification.getUsers().get(0).getUsername(), context.getString(R.string.notification_person_liked_your_video));
				action = new Intent(this, MainActivity.class);
				break;

			case NotificationType.PERSONS_LIKED_YOUR_VIDEO:
				// when two or more users likes your video
				messageBody = String.format("%s %s %d %s %s", notification.getUsers().get(0).getUsername(), context.getString(R.string.notification_and), notification.getUsers().size() - 2, context.getString(R.string.notification_others), context.getString(R.string.notification_person_liked_your_video));
				action = new Intent(this, PopularVideosActivity.class);
				break;
			case NotificationType.PERSONS_COMMENTED_YOUR_VIDEO:
				int userSize = notification.getUsers().size();
				if (userSize == 1) {
					// when just one user commented to your video
					messageBody = String.format("%s %s", notification.getUsers().get(0).getUsername(), context.getString(R.string.notification_commented));
				} else {
					// when two or more users commented to your video
					messageBody = String.format("%s %s %d %s %s", notification.getUsers().get(0).getUsername(), context.getString(R.string.notification_and), notification.getUsers().size() - 2, context.getString(R.string.notification_others), context.getString(R.string.notification_commented));
				}
				break;
			case NotificationType.PERSON_IS_YOUR_FAN:
				// when just one user add you on become a fan
				messageBody = String.format("%s %s", notification.getUsers().get(0).getUsername(), context.getString(R.string.notification_became_a_fan));
				break;

			case NotificationType.PERSONS_ARE_YOUR_FAN:
				// when two or more added you on become a fan
				messageBody = String.format("%s %s %d %s %s", notification.getUsers().get(0).getUsername(), context.getString(R.string.notification_and), notification.getUsers().size() - 2, context.getString(R.string.notification_others), context.getString(R.string.notification_fans));
				break;
			case NotificationType.YOU_WON_A_CONTEST:
				// user won the contest
				messageBody = String.format("%s %s", context.getString(R.string.notification_you_won_the_contest), notification.getContest().getName());
				break;
			case NotificationType.YOU_ENTERED_TOP_TEN_IN_A_CONTEST:
				// user entered for first 10
				messageBody = String.format("%s %s", context.getString(R.string.notification_entered_ten), notification.getContest().getName());
				break;
			case NotificationType.YOU_LEFT_TOP_TEN_IN_A_CONTEST:
				// user dropped out of first 10
				messageBody = String.format("%s %s %s", context.getString(R.string.notification_entered_ten), notification.getContest().getName(), context.getString(R.string.notification_anymore));
				break;
			case NotificationType.YOU_MOVED_TO_AN_OTHER_POSITION_IN_TOP_TEN_FOR_A_CONTEST:
				//user moved up in first 10 rankings
				messageBody = String.format("%s %s", context.getString(R.string.notification_moved_up), notification.getContest().getName());
				break;
			case NotificationType.ADMIN_EDITED_A_CONTEST:
				// admin edited contest
				messageBody = String.format("%s %s", context.getString(R.string.notification_admin_edited), notification.getContest().getName());
				break;
			case NotificationType.ADMIN_CANCELED_A_CONTEST:
				// admin removed contest
				messageBody = String.format("%s %s", context.getString(R.string.notification_admin_removed_contest), notification.getContest().getName());
				break;
			case NotificationType.ADMIN_REMOVED_YOUR_VIDEO:
				// admin removed video
				messageBody = String.format("%s %s %s", context.getString(R.string.notification_admin_removed_video), notification.getContest().getName(), context.getString(R.string.notification_reason_removed));
				break;
		}

		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.login_logo)
				.setContentTitle("Famous")
				.setContentText(messageBody)
				.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setContentIntent(pendingIntent);

		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
	}
}
