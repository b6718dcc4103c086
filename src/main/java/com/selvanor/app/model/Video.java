/*
 * Holds one feed video with its counters, author, contest and prizes, plus a position and two
 * local file paths. The constructors fill growing subsets of these fields and never set the
 * contest or either local path, which only their setters fill. The cover and description have no
 * setters and stay as the constructor gave them. Every other field can be replaced.
 */
package com.selvanor.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable because video lists travel in Intents and fragment arguments; the user, contest
 * and prizes it holds are serializable too. The local paths are set by the UI once the video file
 * has been downloaded or prepared for sharing.
 */
public class Video implements Serializable {

    private String _id;

    private String cover;

    private String description;

    private String uri;

    /**
     * Kept separate from liked: setLiked leaves this count unchanged, so a caller that flips the
     * like updates the count as well.
     */
    private int like_count;

    private boolean liked;

    private int comment_count;

    private User user;

    /**
     * Null unless the ten-argument constructor or setPrizeList supplies a list. The list
     * implementation must be serializable for the Video to serialize.
     */
    private List<Prize> prizeList;

    /**
     * Holds whatever int the caller passes. This class neither checks nor updates it.
     */
    private int videoPosition;

    /**
     * No constructor takes a contest, so it is null until setContest runs.
     */
    private Contest contest;

    private String localPath;

    /**
     * A separate field from localPath, so setting a path for sharing leaves the downloaded file's
     * path unchanged.
     */
    private String localPathToShare;

    /**
     * Only the cover is set; the managers set the id and the rest afterwards.
     */
    public Video(String cover) {
        this.cover = cover;
    }

    /**
     * Sets the id and cover. Every other field keeps its default, with the counters at 0 and liked
     * false.
     */
    public Video(String _id, String cover) {
        this._id = _id;
        this.cover = cover;
    }

    /**
     * Leaves prizeList, contest and both local paths null.
     */
    public Video(String _id, String cover, String description, String uri, int like_count,
                 boolean liked, int comment_count, User user, int videoPosition) {
        this._id = _id;
        this.cover = cover;
        this.description = description;
        this.uri = uri;
        this.like_count = like_count;
        this.liked = liked;
        this.comment_count = comment_count;
        this.user = user;
        this.videoPosition = videoPosition;
    }

    /**
     * The same as the nine-argument constructor plus the prize list, which is stored as the
     * caller's own list, not a copy.
     */
    public Video(String _id, String cover, String description, String uri, int like_count,
                 boolean liked, int comment_count, User user, List<Prize> prizeList,
                 int videoPosition) {
        this._id = _id;
        this.cover = cover;
        this.description = description;
        this.uri = uri;
        this.like_count = like_count;
        this.liked = liked;
        this.comment_count = comment_count;
        this.user = user;
        this.prizeList = prizeList;
        this.videoPosition = videoPosition;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getCover() {
        return cover;
    }

    public String getDescription() {
        return description;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<Prize> getPrizeList() {
        return prizeList;
    }

    public void setPrizeList(List<Prize> prizeList) {
        this.prizeList = prizeList;
    }

    public int getVideoPosition() {
        return videoPosition;
    }

    public void setVideoPosition(int videoPosition) {
        this.videoPosition = videoPosition;
    }

    public Contest getContest() {
        return contest;
    }

    public void setContest(Contest contest) {
        this.contest = contest;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalPathToShare() {
        return localPathToShare;
    }

    public void setLocalPathToShare(String localPathToShare) {
        this.localPathToShare = localPathToShare;
    }
}
