/*
 * Starts file transfers: each call builds a fresh task and starts it at once, an UploadTask for
 * uploads and a DownloadTask for downloads. Calls return immediately, so results arrive only
 * through the listeners passed in.
 */
package com.selvanor.app.dal.webServices.upload.video;

import com.selvanor.app.dal.webServices.download.DownloadListener;
import com.selvanor.app.dal.webServices.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileTransferClient {
    private String mFirstRequest;
    private String mSecondRequest;
    private String mThirdRequest;

    private final static List<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();

    public void uploadToAWS(UploadParams uploadParams) {
        UploadTask uploadTask = new UploadTask(uploadParams);
        uploadTask.execute();
    }

    public void download(String sourceUri, File destinationFile, DownloadListener downloadListener) {
        DownloadTask downloadTask = new DownloadTask(sourceUri, destinationFile, downloadListener);
        downloadTask.execute();
    }
}
