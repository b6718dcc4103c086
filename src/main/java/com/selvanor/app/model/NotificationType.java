/*
 * Integer codes for push notification kinds, numbered 1 to 12 and used as constant case labels;
 * MainActivity maps each one to an account sub-tab.
 */
package com.selvanor.app.model;

public class NotificationType {

    /**
     * Codes 6 to 12 concern contests and moderation, 4 and 5 concern fans, and 1 to 3 concern
     * likes and comments; none of the codes is 0.
     */
    public static final int ADMIN_REMOVED_YOUR_VIDEO = 12;
    public static final int ADMIN_CANCELED_A_CONTEST = 11;
    public static final int ADMIN_EDITED_A_CONTEST = 10;
    public static final int YOU_MOVED_TO_AN_OTHER_POSITION_IN_TOP_TEN_FOR_A_CONTEST = 9;
    public static final int YOU_LEFT_TOP_TEN_IN_A_CONTEST = 8;
    public static final int YOU_ENTERED_TOP_TEN_IN_A_CONTEST = 7;
    public static final int YOU_WON_A_CONTEST = 6;

    public static final int PERSONS_ARE_YOUR_FAN = 5;
    public static final int PERSON_IS_YOUR_FAN = 4;

    public static final int PERSONS_COMMENTED_YOUR_VIDEO = 3;
    public static final int PERSONS_LIKED_YOUR_VIDEO = 2;

    public static final int PERSON_LIKED_YOUR_VIDEO = 1;

}
