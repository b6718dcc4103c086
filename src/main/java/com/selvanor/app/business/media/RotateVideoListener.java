/*
 * Callbacks for a job reporting start, progress, completion with two file names, and errors.
 */
package com.selvanor.app.business.media;

public interface RotateVideoListener {

    void onStart();

    void onComplete(String baseFileName, String newName);

    void onError(Exception e);

    void onProgress(int progress);
}
