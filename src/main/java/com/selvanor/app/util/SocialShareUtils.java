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
	public static boolean checkIsAppInstalled(Context ctx, String uri)
	{
		PackageManager pm = ctx.getPackageManager();
		boolean installed = false;
		try
		{
			pm.getPackageInfo(uri, 0);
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
		final Intent sIntent = new Intent(Intent.ACTION_SEND);
		
		sIntent.setType("text/plain");
		sIntent.putExtra(Intent.EXTRA_TEXT, data);
		context.startActivity(Intent.createChooser(sIntent, "Share this Famous"));
	}
	
	public static void shareVideoDefault(Context context, String data, File videoFile)
	{
		final Intent sIntent = new Intent(Intent.ACTION_SEND);
		
		sIntent.setType("video/mp4");
		Uri uri = Uri.fromFile(videoFile);
		sIntent.putExtra(Intent.EXTRA_STREAM, uri);
		sIntent.putExtra(Intent.EXTRA_TEXT, data);
		context.startActivity(Intent.createChooser(sIntent, "Share this Famous"));
	}
	
	public static void shareOnChat(Context context, String data)
	{
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("vnd.android-dir/mms-sms");
		sendIntent.putExtra(Intent.EXTRA_TEXT, data);
		context.startActivity(Intent.createChooser(sendIntent, "Share with"));
	}
	
	private void shareOnMail(Context context, String data)
	{
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("message/rfc822");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Famous video shared with you!");
		sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Check this famous! ");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Famous video shared with you!");
		try
		{
			context.startActivity(Intent.createChooser(sendIntent, "Send mail..."));
		}
		catch (ActivityNotFoundException ex)
		{
			Dialogs.simpleDialog(context, context.getString(R.string.no_email_clients_installed));
		}
	}
}
