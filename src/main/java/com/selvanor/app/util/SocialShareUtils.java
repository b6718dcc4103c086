/*
 * Static helpers that check whether a package is installed and build ACTION_SEND intents for plain
 * text, an MP4 file, SMS/MMS or email, launching each through the system chooser. Every share
 * method needs a Context to start the activity. Only the mail variant catches the case where no
 * app can handle the intent, showing a dialog instead.
 */
package com.selvanor.app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.selvanor.app.R;

import java.io.File;

public class SocialShareUtils
{
	public static boolean checkIsAppInstalled(Context ctx, String packageName)
	{
		PackageManager pm = ctx.getPackageManager();
		boolean installed = false;
		try
		{
			// getPackageInfo throws NameNotFoundException when the package is absent, so reaching
			// the next line means it is installed.
			pm.getPackageInfo(packageName, 0);
			installed = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			installed = false;
		}
		return installed;
	}
	
	public static void shareDefault(Context context, String data)
	{
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, data);
		// The chooser offers every app that accepts text/plain, with the given string as the
		// shared text.
		context.startActivity(Intent.createChooser(shareIntent, "Share this Famous"));
	}
	
	public static void shareVideoDefault(Context context, String data, File videoFile)
	{
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		
		shareIntent.setType("video/mp4");
		// The video goes as a file URI in EXTRA_STREAM, with the caption text alongside in
		// EXTRA_TEXT.
		Uri uri = Uri.fromFile(videoFile);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.putExtra(Intent.EXTRA_TEXT, data);
		context.startActivity(Intent.createChooser(shareIntent, "Share this Famous"));
	}
	
	public static void shareOnChat(Context context, String data)
	{
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		// The chooser lists only apps registered for this SMS/MMS MIME type.
		sendIntent.setType("vnd.android-dir/mms-sms");
		sendIntent.putExtra(Intent.EXTRA_TEXT, data);
		context.startActivity(Intent.createChooser(sendIntent, "Share with"));
	}
	
	private void shareOnMail(Context context, String data)
	{
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		// The rfc822 type narrows the chooser to email clients; subject and body are fixed
		// strings.
		sendIntent.setType("message/rfc822");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Famous video shared with you!");
		sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Check this famous! ");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Famous video shared with you!");
		try
		{
			// startActivity throws ActivityNotFoundException when nothing handles the intent; the
			// user then sees the no-email-clients dialog.
			context.startActivity(Intent.createChooser(sendIntent, "Send mail..."));
		}
		catch (ActivityNotFoundException ex)
		{
			Dialogs.simpleDialog(context, context.getString(R.string.no_email_clients_installed));
		}
	}
}
