/*
 * Wraps a local file for upload after checking it up front, so later code can read its name and
 * length without handling a bad path.
 */
package com.selvanor.app.dal.webServices.upload.video;

import java.io.File;
import java.io.FileNotFoundException;

public class UploadFile {
    File mFileToUpload;

    public UploadFile(String absoluteFilePath) throws FileNotFoundException {
        // Null or empty path fails with IllegalArgumentException; a missing file and then a
        // directory fail with FileNotFoundException, checked in that order.
        if (absoluteFilePath == null || "".equals(absoluteFilePath)) throw new IllegalArgumentException("Please specify a file path!");

        File file = new File(absoluteFilePath);
        if (!file.exists()) throw new FileNotFoundException("Could not find file at path: " + absoluteFilePath);

        if(file.isDirectory()) throw new FileNotFoundException("The specified path refers to a directory: " + absoluteFilePath);

        mFileToUpload = file;
    }

    public File getFile() {
        return mFileToUpload;
    }

    public String getName() {
        return mFileToUpload.getName();
    }

    public long getFileByteCount() {
        return mFileToUpload.length();
    }
}
