/*
 * Runs a file download as a persistent, network-requiring job in a priority job queue. onRun
 * checks that the destination exists, truncates it and requests the URI through a streaming
 * client. On HTTP 200 it hands the body to a new thread that writes it and posts a
 * VideoDownloadedEvent on the EventBus. Request and status failures are rethrown to the queue,
 * while write failures stay inside that thread and reach only the listener.
 */
package com.selvanor.app.dal.webServices.download;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.selvanor.app.dal.webServices.exceptions.WebApiException;
import com.selvanor.app.model.eventbus.VideoDownloadedEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class DownloadJob extends Job
{
	public static final int PRIORITY = 1;
	private static final String TAG = DownloadJob.class.getSimpleName();
	private String mJobId;

	private String mSourceUri;
	private File mDestinationFile;
	/**
	 * Transient, so it is not stored with the persisted job; onRun assigns a new one, and the
	 * catch blocks null-check it because a failure can come before that assignment.
	 */
	private transient DownloadListener mDownloadListener;

	public DownloadJob(String jobId, String sourceUri, File destinationFile)
	{
		// persist() lets the job outlive the process, and requireNetwork() holds it until a
		// connection is available.
		super(new Params(PRIORITY).requireNetwork().persist());
		mJobId = jobId;
		mSourceUri = sourceUri;
		mDestinationFile = destinationFile;
	}

	@Override
	public void onAdded()
	{
		Log.d(TAG, "onAdded(): JOBID: " + mJobId);
	}

	@Override
	public void onRun() throws Throwable
	{
		Log.d(TAG, "onRun(): JOBID: " + mJobId);
		try
		{
			// The file is never created here. A missing one fails the run.
			if (mDestinationFile == null || !mDestinationFile.getAbsoluteFile().exists())
				throw new FileNotFoundException("Destination file is null or is not created");

			// Truncate the destination file before downloading
			PrintWriter writer = new PrintWriter(mDestinationFile);
			writer.print("");
			writer.close();

			mDownloadListener = new DownloadListener()
			{
				@Override
				public void onStarted()
				{
					Log.d(TAG, "onStarted()");
				}

				@Override
				public void onProgress(DownloadStatus s)
				{

				}

				@Override
				public void onError(Exception e)
				{
					e.printStackTrace();
				}

				@Override
				public void onDownloadCompleted(File destinationFile)
				{
					Log.d(TAG, "onDownloadCompleted()");
				}
			};

			FileDownloadClient client = new FileDownloadClient(mJobId, mDownloadListener);
			// execute() blocks the job thread until the response headers arrive; with a streaming
			// call the body is not read yet.
			final Response<ResponseBody> response = client.getService().downloadFile(mSourceUri).execute();

			// Any status other than 200, including other 2xx codes, becomes a WebApiException
			// carrying the server's code and message.
			if (response.code() == HttpURLConnection.HTTP_OK)
			{

				// The write runs on its own thread, so onRun returns and the job counts as done
				// before the file is complete; errors there never reach the queue.
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							writeResponseBodyToDisk(response.body(), mDestinationFile);

							// Posted only after the whole body is on disk, with the job id and the
							// file path.
							EventBus.getDefault().post(new VideoDownloadedEvent(mJobId, mDestinationFile.getPath()));
							mDownloadListener.onDownloadCompleted(mDestinationFile);
						}
						catch (IOException e)
						{
							// A partial file is deleted, so the next play queues the download again.
							mDestinationFile.delete();
							mDownloadListener.onError(e);
						}

					}
				}).start();
			}
			else
				throw new WebApiException(response.code(), response.message());
		}
		catch (IOException exception)
		{
			// Rethrown, so the queue sees the run as failed and runs it again.
			exception.printStackTrace();
			if (mDownloadListener != null)
				mDownloadListener.onError(exception);
			throw exception;
		}
		catch (WebApiException exception)
		{
			exception.printStackTrace();
			if (mDownloadListener != null)
				mDownloadListener.onError(exception);
			throw exception;
		}
	}

	@Override
	protected void onCancel(int cancelReason, @Nullable Throwable throwable)
	{

	}

	@Override
	protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount)
	{
		return null;
	}

	/**
	 * Copies the body into the file in 4096-byte chunks until read returns -1, and
	 * FileOutputStream overwrites any earlier content. A null body throws IOException, which the
	 * caller treats as a failed write.
	 */
	private void writeResponseBodyToDisk(ResponseBody body, File fileToWrite) throws IOException
	{
		if (body != null)
		{
			byte[] buffer = new byte[4096];
			InputStream inputStream = body.byteStream();
			OutputStream outputStream = new FileOutputStream(fileToWrite);
			while (true)
			{
				int read = inputStream.read(buffer);
				if (read == -1)
					break;
				outputStream.write(buffer, 0, read);
			}

			outputStream.flush();
			inputStream.close();
			outputStream.close();
		}
		else
		{
			throw new IOException("Empty response body from server");
		}
	}
}
