/*
 * Callbacks for one upload; UploadTask calls onProgress, onUploadCompleted and onError from its
 * background thread.
 */
package com.selvanor.app.dal.webServices.upload.video;

public interface UploadListener {
    void onStarted(UploadStatus uploadStatus);
    void onProgress(UploadStatus uploadStatus);
    void onUploadCompleted(UploadStatus uploadStatus);
    void onError(UploadStatus uploadStatus, Exception exception);
}
