/*
 * Holds one contest's data for the app: identity, schedule, cover and sponsor media, the current
 * user's standing, the prize list and display colors. An object is built by one of three
 * constructors and then read or changed through plain getters and setters, with no checks and no
 * derived values. Because the class implements Serializable, a Contest can be serialized whole,
 * but at run time that also needs the stored prize list and its elements to be serializable.
 */
package com.selvanor.app.model;

import java.io.Serializable;
import java.util.List;

public class Contest implements Serializable {

    private String id;

    private String name;

    /**
     * Kept as a raw long; no unit or range is checked anywhere in this class.
     */
    private long startDate;

    private long endDate;

    private String coverUrl;

    private boolean isUserParticipating;

    /**
     * Stored as an int rather than a boolean; both isUserInTop10() and getIsUserInTop10() return
     * it unchanged.
     */
    private int isUserInTop10;

    private int videoLength;

    /**
     * Also an int; isCanUserAddVideo() and getCanUserAddVideo() both return this same value.
     */
    private int canUserAddVideo;

    private List<Prize> prizes;

    private boolean seened;

    private int colorResId;

    /**
     * Set only by the seventeen-argument constructor or by setOverlayColor; the other two
     * constructors leave it at 0.
     */
    private int overlayColor;

    private String userImageUrl;

    private int videoCount;

    private String sponsorVideo;

    /**
     * A boxed Boolean, so it can be null, for example after the three-argument constructor; code
     * that unboxes the result of isActive() must handle that case.
     */
    private Boolean isActive;

    /**
     * Assigns every field except overlayColor, which keeps its default of 0. The prizes list is
     * stored by reference, so later changes to the caller's list show through getPrizes().
     */
    public Contest(String id, String name, long startDate, long endDate, String coverUrl,
                   boolean isUserParticipating, int isUserInTop10,
                   int videoLength, int canUserAddVideo, int videoCount,
                   boolean seened, String userImageUrl, Boolean isActive,
                   String sponsorVideo, List<Prize> prizes, int colorResId) {
        this.id = id;
        this.name = name;
        this.startDate = startDate;
        this.endDate = endDate;
        this.coverUrl = coverUrl;
        this.isUserParticipating = isUserParticipating;
        this.isUserInTop10 = isUserInTop10;
        this.videoLength = videoLength;
        this.canUserAddVideo = canUserAddVideo;
        this.videoCount = videoCount;
        this.seened = seened;
        this.userImageUrl = userImageUrl;
        this.isActive = isActive;
        this.sponsorVideo = sponsorVideo;
        this.prizes = prizes;
        this.colorResId = colorResId;
    }

    /**
     * Same as the constructor above, plus overlayColorResId, which is stored in the overlayColor
     * field.
     */
    public Contest(String id, String name, long startDate, long endDate, String coverUrl,
                   boolean isUserParticipating, int isUserInTop10,
                   int videoLength, int canUserAddVideo, int videoCount,
                   boolean seened, String userImageUrl, Boolean isActive,
                   String sponsorVideo, List<Prize> prizes, int colorResId, int overlayColorResId) {
        this.id = id;
        this.name = name;
        this.startDate = startDate;
        this.endDate = endDate;
        this.coverUrl = coverUrl;
        this.isUserParticipating = isUserParticipating;
        this.isUserInTop10 = isUserInTop10;
        this.videoLength = videoLength;
        this.canUserAddVideo = canUserAddVideo;
        this.videoCount = videoCount;
        this.seened = seened;
        this.userImageUrl = userImageUrl;
        this.isActive = isActive;
        this.sponsorVideo = sponsorVideo;
        this.prizes = prizes;
        this.colorResId = colorResId;
        this.overlayColor = overlayColorResId;
    }

    /**
     * Minimal form that sets only id, name and coverUrl. Dates and counts stay 0, booleans stay
     * false, and userImageUrl, sponsorVideo, prizes and isActive stay null.
     */
    public Contest(String id, String name, String coverUrl) {
        this.id = id;
        this.name = name;
        this.coverUrl = coverUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public boolean isUserParticipating() {
        return isUserParticipating;
    }

    public int isUserInTop10() {
        return isUserInTop10;
    }

    public int getVideoLength() {
        return videoLength;
    }

    public int isCanUserAddVideo() {
        return canUserAddVideo;
    }

    /**
     * Returns the stored list itself, not a copy. It is null when the three-argument constructor
     * was used and setPrizes was never called.
     */
    public List<Prize> getPrizes() {
        return prizes;
    }

    public int getColorResId() {
        return colorResId;
    }

    public void setColorResId(int colorResId) {
        this.colorResId = colorResId;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    public String getSponsorVideo() {
        return sponsorVideo;
    }

    public void setSponsorVideo(String sponsorVideo) {
        this.sponsorVideo = sponsorVideo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setUserParticipating(boolean userParticipating) {
        isUserParticipating = userParticipating;
    }

    public int getIsUserInTop10() {
        return isUserInTop10;
    }

    public void setIsUserInTop10(int isUserInTop10) {
        this.isUserInTop10 = isUserInTop10;
    }

    public void setVideoLength(int videoLength) {
        this.videoLength = videoLength;
    }

    public int getCanUserAddVideo() {
        return canUserAddVideo;
    }

    public void setCanUserAddVideo(int canUserAddVideo) {
        this.canUserAddVideo = canUserAddVideo;
    }

    public void setPrizes(List<Prize> prizes) {
        this.prizes = prizes;
    }

    public int getOverlayColor() {
        return overlayColor;
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
    }

    public boolean isSeened() {
        return seened;
    }

    public void setSeened(boolean seened) {
        this.seened = seened;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public Boolean isActive() {
        return isActive;
    }

    public void setActive(Boolean active) {
        isActive = active;
    }
}
