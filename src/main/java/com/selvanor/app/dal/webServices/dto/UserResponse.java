/*
 * Describes a user profile. It also serves as an ORMLite entity, so the same object can be stored
 * in a local table.
 */
package com.selvanor.app.dal.webServices.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * ORMLite maps this class to a table named "userResponse".
 */
@DatabaseTable(tableName = "userResponse")
public class UserResponse {
    /**
     * Marked id = true, so this string is the table's primary key, and two rows with the same mId
     * refer to the same stored user.
     */
    @DatabaseField(id = true)
    String mId;
    @DatabaseField()
    String mUsername;
    @DatabaseField()
    String mFullName;
    @DatabaseField()
    String mBiography;
    @DatabaseField()
    int mVideoCount;
    @DatabaseField()
    int mLikedCount;
    @DatabaseField()
    int mFanCount;
    @DatabaseField()
    boolean mIsFollowing;

    List<String> mPicturesUris;

    /**
     * ORMLite builds rows through a no-argument constructor and then fills the annotated fields,
     * so removing this constructor breaks loading from the database.
     */
    public UserResponse() {
    }

    /**
     * Used when building a user in code. Unlike the ORMLite path, it also sets mPicturesUris.
     */
    public UserResponse(String id, String username, String fullName, String biography, int videoCount, int likedCount, int fanCount, boolean isFollowing,
                        List<String> picturesUris) {
        mId = id;
        mUsername = username;
        mFullName = fullName;
        mBiography = biography;
        mVideoCount = videoCount;
        mLikedCount = likedCount;
        mFanCount = fanCount;
        mIsFollowing = isFollowing;
        mPicturesUris = picturesUris;
    }

    public String getId() {
        return mId;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getFullName() {
        return mFullName;
    }

    public String getBiography() {
        return mBiography;
    }

    public int getVideoCount() {
        return mVideoCount;
    }

    public int getLikedCount() {
        return mLikedCount;
    }

    public int getFanCount() {
        return mFanCount;
    }

    public boolean isFollowing() {
        return mIsFollowing;
    }

    public List<String> getPicturesUris() {
        return mPicturesUris;
    }
}
