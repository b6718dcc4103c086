/*
 * Wraps an OkHttp response body so that every read through source() is counted and progress goes
 * to the listener as DownloadStatus snapshots. contentType is passed through, and contentLength
 * also records the total the percentage is computed against.
 */
package com.selvanor.app.dal.webServices.download;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class FileBufferResponseBody extends ResponseBody
{
	private final ResponseBody mResponseBody;
	private final DownloadListener mDownloadListener;
	private String mTaskId;
	/**
	 * Stays 0 until contentLength() is called, and becomes -1 if the wrapped body's length is
	 * unknown.
	 */
	private long mTotalBytes = 0;
	private long mTotalBytesRead = 0;
	private int mLastProgress = 0;
	private BufferedSource bufferedSource;

	public FileBufferResponseBody(String taskId, ResponseBody responseBody, DownloadListener downloadListener)
	{
		this.mTaskId = taskId;
		this.mResponseBody = responseBody;
		this.mDownloadListener = downloadListener;
	}

	@Override
	public MediaType contentType()
	{
		return mResponseBody.contentType();
	}

	@Override
	public long contentLength()
	{
		mTotalBytes = mResponseBody.contentLength();
		return mTotalBytes;
	}

	@Override
	public BufferedSource source()
	{
		// Built once, so every caller shares one counting buffer over the wrapped source.
		if (bufferedSource == null)
		{
			bufferedSource = Okio.buffer(source(mResponseBody.source()));
		}
		return bufferedSource;
	}

	private Source source(Source source)
	{
		return new ForwardingSource(source)
		{
			@Override
			public long read(Buffer sink, long byteCount) throws IOException
			{
				long bytesRead = super.read(sink, byteCount);

				// End of stream returns -1, which adds nothing to the count.
				mTotalBytesRead += bytesRead != -1 ? bytesRead : 0;

				// With 1000 total bytes, reaching 250 read reports 25; reading on to 255 still
				// gives 25 and reports nothing.
				DownloadStatus status = getDownloadStatus();

				// Report only when the percentage changes
				if (status.getProgress() != mLastProgress)
				{
					mLastProgress = status.getProgress();
					mDownloadListener.onProgress(status);
				}

				return bytesRead;
			}
		};
	}

	public DownloadStatus getDownloadStatus()
	{
		return new DownloadStatus(mTaskId, mTotalBytes, mTotalBytesRead);
	}

}
