/*
 * Bundles one audio item's id, title, author, integer length, format, file URI and cover URI. The
 * single constructor assigns every field. The getters only read them back, so no value changes
 * after construction except by direct field access from within this package.
 */
package com.selvanor.app.dal.webServices.dto;

public class AudioResponse {
    String mId;
    String mTitle;
    String mAuthor;
    int mLength;
    String mFormat;
    String mFileUri;
    String mCoverUri;

    public AudioResponse(String id, String title, String author, int length, String format, String fileUri, String coverUri) {
        mId = id;
        mTitle = title;
        mAuthor = author;
        mLength = length;
        mFormat = format;
        mFileUri = fileUri;
        mCoverUri = coverUri;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public int getLength() {
        return mLength;
    }

    public String getFormat() {
        return mFormat;
    }

    public String getFileUri() {
        return mFileUri;
    }

    public String getCoverUri() {
        return mCoverUri;
    }
}
