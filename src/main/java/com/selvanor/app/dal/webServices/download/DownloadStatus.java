/*
 * Immutable snapshot of a download's byte counts under a task id, with a derived whole percentage.
 */
package com.selvanor.app.dal.webServices.download;

public class DownloadStatus
{
	private String mTaskId;
	private float mTotalBytes;
	private float mTransferredBytes;

	public DownloadStatus(String taskId, float totalBytes, float transferredBytes)
	{
		this.mTotalBytes = totalBytes;
		this.mTransferredBytes = transferredBytes;
		this.mTaskId = taskId;
	}

	public String getTaskId()
	{
		return mTaskId;
	}

	public float getTransferredBytes()
	{
		return mTransferredBytes;
	}

	public float getTotalBytes()
	{
		return mTotalBytes;
	}

	public int getProgress()
	{
		// Truncates toward zero: 512 of 2048 bytes gives 25, and 2047 of 2048 gives 99.
		return (int) ((mTransferredBytes / mTotalBytes) * 100);
	}
}
