/*
 * Snapshot of one upload's state handed to listeners: task id, parameters, bytes sent and total,
 * plus a link set after creation.
 */
package com.selvanor.app.dal.webServices.upload.video;

public class UploadStatus {

    private String mTaskId;
    private UploadParams mUploadParams;
    private float mTransferredBytes;
    private float mTotalBytes;
    private String mUploadLink;

    public UploadStatus(String taskId, UploadParams uploadParams, float transferredBytes, float totalBytes) {
        this.mTaskId = taskId;
        this.mUploadParams = uploadParams;
        this.mTransferredBytes = transferredBytes;
        this.mTotalBytes = totalBytes;
    }

    public String getTaskId() {
        return mTaskId;
    }

    public UploadParams getUploadParams() {
        return mUploadParams;
    }

    public float getTransferredBytes() {
        return mTransferredBytes;
    }

    public float getTotalBytes() {
        return mTotalBytes;
    }

    /**
     * Float percentage truncated to int: 5,000,000 of 20,000,000 bytes gives 25; a total of 0 with
     * 0 sent gives NaN, which casts to 0.
     */
    public int getProgress() {
        return (int) ((mTransferredBytes / mTotalBytes) * 100);
    }

    public String getUploadLink() {
        return mUploadLink;
    }

    public void setUploadLink(String uploadLink) {
        mUploadLink = uploadLink;
    }
}
