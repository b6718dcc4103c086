/*
 * Passes audio downloads straight to a FileTransferClient that is created once per repository. The
 * source URL, destination file and DownloadListener go through unchanged, and the transfer itself
 * is handled entirely by that client.
 */
package com.selvanor.app.dal.remoteRepositories;

import com.selvanor.app.dal.webServices.download.DownloadListener;
import com.selvanor.app.dal.webServices.upload.video.FileTransferClient;

import java.io.File;

public class AudioRemoteRepository {

	private FileTransferClient mFileTransferClient;

	public AudioRemoteRepository() {
		mFileTransferClient = new FileTransferClient();
	}

	public void download(String sourceUrl, final File destinationFile, final DownloadListener downloadListener) {
		mFileTransferClient.download(sourceUrl, destinationFile, downloadListener);
	}
}
