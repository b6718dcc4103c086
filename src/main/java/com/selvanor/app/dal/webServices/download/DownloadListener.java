/*
 * Callbacks for one download: start, progress updates, failure, and completion with the written
 * file.
 */
package com.selvanor.app.dal.webServices.download;

import java.io.File;

public interface DownloadListener
{
	void onStarted();

	void onProgress(DownloadStatus s);

	void onError(Exception e);

	void onDownloadCompleted(File destinationFile);
}
