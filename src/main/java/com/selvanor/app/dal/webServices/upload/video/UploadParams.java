/*
 * Bundles what an upload needs: the checked file, the destination URL and an optional listener,
 * plus a video id that callers may attach later. UploadTask reads these and passes the whole
 * object back inside each UploadStatus.
 */
package com.selvanor.app.dal.webServices.upload.video;

import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;

public class UploadParams {
    private final UploadFile mFile;
    private final URL mUploadLocationUrl;
    private final UploadListener mFileTransferListener;
    /**
     * Not set by the constructor; stays null until setUploadedVideoId is called.
     */
    private String mUploadedVideoId;

    public UploadParams(UploadFile uploadFile, String uploadLocationUrl, UploadListener fileTransferListener) throws FileNotFoundException, IllegalArgumentException, MalformedURLException {
        this.mFile = uploadFile;
        // The string is parsed here, so a malformed URL fails at construction with
        // MalformedURLException rather than at upload time.
        this.mUploadLocationUrl = new URL(uploadLocationUrl);
        this.mFileTransferListener = fileTransferListener;
    }

    public String getUploadedVideoId() {
        return mUploadedVideoId;
    }

    public void setUploadedVideoId(String uploadedVideoId) {
        mUploadedVideoId = uploadedVideoId;
    }

    public UploadFile getUploadFile() {
        return mFile;
    }

    public URL getUploadLocationUrl() {
        return mUploadLocationUrl;
    }

    public UploadListener getFileTransferListener() {
        return mFileTransferListener;
    }

}
