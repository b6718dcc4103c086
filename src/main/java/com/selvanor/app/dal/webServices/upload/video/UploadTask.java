/*
 * Uploads one file with an HTTP PUT on an AsyncTask and reports the outcome to the listener in
 * UploadParams. doInBackground builds a new OkHttp client for each run, with a progress
 * interceptor that forwards byte counts. It then sends the file as the request body and blocks
 * until the response arrives. A 200 reports completion with all bytes counted; any other code or
 * an IOException reports an error with zero bytes counted.
 */
package com.selvanor.app.dal.webServices.upload.video;

import android.os.AsyncTask;
import android.util.Log;

import com.selvanor.app.dal.webServices.UploadProgressInterceptor;
import com.selvanor.app.dal.webServices.exceptions.WebApiException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class UploadTask extends AsyncTask {
    public static final String TAG = UploadTask.class.getSimpleName();

    private String mId;
    private UploadParams mUploadParams;

    public UploadTask(UploadParams uploadParams) {
        // The random UUID tags every UploadStatus from this task, so listeners can tell concurrent
        // uploads apart.
        mId = UUID.randomUUID().toString();
        this.mUploadParams = uploadParams;
    }

    public String getId() {
        return mId;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // HEADERS level: BODY would hold the whole file in memory to log it.
        interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .addInterceptor(new UploadProgressInterceptor(new CountingRequestBody.Listener() {
                    @Override
                    public void onRequestProgress(long bytesWritten, long contentLength) {
                        Log.d(TAG, "onRequestProgress(): " + bytesWritten + " - " + contentLength);
                        if (mUploadParams.getFileTransferListener() != null) {
                            mUploadParams.getFileTransferListener().onProgress(new UploadStatus(mId, mUploadParams, bytesWritten, contentLength));
                        }
                    }
                }))
                .readTimeout(2L, TimeUnit.MINUTES)
                .connectTimeout(2L, TimeUnit.MINUTES)
                .build();

        try {
            // The file is streamed from disk while it is sent (and closed after), so memory use
            // does not grow with the file size.
            Request request = new Request.Builder()
                    .url(mUploadParams.getUploadLocationUrl())
                    .put(MultipartBody.create(MediaType.parse("binary/octet-stream"), mUploadParams.getUploadFile().getFile()))
                    .build();

            // Rebuilt with fixed headers; the PUT method and file body carry over from the first
            // request.
            Request headedRequest = request.newBuilder()
                    .addHeader("Connection", "keep-alive")
                    .addHeader("Accept", "*/*")
                    .addHeader("Accept-Encoding", "gzip, deflate, sdch, br")
                    .addHeader("Accept-Language", "en-US,en;q=0.8")
                    .build();

            // Execute the request (blocking)
            Response response = okHttpClient.newCall(headedRequest).execute();
            // Only exactly 200 counts as success; a 201 or 204 goes to onError with a
            // WebApiException carrying that code.
            if (response.code() !=  HttpURLConnection.HTTP_OK) {
                // Something went wrong..
                if (mUploadParams.getFileTransferListener() != null) {
                    UploadStatus uploadStatus = new UploadStatus(mId, mUploadParams, 0, mUploadParams.getUploadFile().getFileByteCount());
                    uploadStatus.setUploadLink(mUploadParams.getUploadLocationUrl().toString());
                    mUploadParams.getFileTransferListener().onError(uploadStatus, new WebApiException(response.code(), response.message()));
                }
            } else {
                // Upload successful
                if (mUploadParams.getFileTransferListener() != null) {
                    // Transferred equals total, so getProgress gives 100 here, or 0 for an empty
                    // file.
                    UploadStatus uploadStatus = new UploadStatus(mId, mUploadParams, mUploadParams.getUploadFile().getFileByteCount(), mUploadParams.getUploadFile().getFileByteCount());
                    uploadStatus.setUploadLink(mUploadParams.getUploadLocationUrl().toString());
                    mUploadParams.getFileTransferListener().onUploadCompleted(uploadStatus);
                }
            }
        } catch (IOException e) {
            if (mUploadParams.getFileTransferListener() != null) {
                mUploadParams.getFileTransferListener().onError(new UploadStatus(mId, mUploadParams, 0, mUploadParams.getUploadFile().getFileByteCount()), e);
            }
        }
        return null;
    }
}
