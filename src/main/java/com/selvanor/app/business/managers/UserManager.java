/*
 * Wraps the calls of UserRemoteRepository and turns the web-service DTOs into app model objects
 * (User, Fans, Notification) before handing them to the caller's callback. Each public method
 * passes its own anonymous callback to the repository. On success that callback maps the response;
 * on failure it forwards the exception unchanged. Several methods page through results by
 * re-issuing the same repository call with the same anonymous callback. That callback keeps a page
 * counter and appends to a list captured from the enclosing method, and reports only once a page
 * comes back empty.
 */
package com.selvanor.app.business.managers;

import com.selvanor.app.dal.remoteRepositories.UserRemoteRepository;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.dal.webServices.dto.FollowUserResponse;
import com.selvanor.app.dal.webServices.dto.NotificationResponse;
import com.selvanor.app.dal.webServices.dto.NotificationsResponse;
import com.selvanor.app.dal.webServices.dto.UserResponse;
import com.selvanor.app.dal.webServices.dto.UsersResponse;
import com.selvanor.app.model.Contest;
import com.selvanor.app.model.Fans;
import com.selvanor.app.model.Notification;
import com.selvanor.app.model.User;
import com.selvanor.app.model.Video;

import java.util.ArrayList;
import java.util.List;

public class UserManager {

    /**
     * Single repository created in the constructor and used by every method; it is package-visible
     * and never reassigned in this class.
     */
    UserRemoteRepository mUserRemoteRepository;

    public UserManager() {
        mUserRemoteRepository = new UserRemoteRepository();
    }

    /**
     * Loads one profile and delivers a populated User; the first picture URI doubles as the
     * profile picture, while the whole list is passed along too.
     */
    public void getUserById(String userId, final OnResponseCallback<User> onResponseCallback) {
        mUserRemoteRepository.getUserProfile(userId, new OnResponseCallback<UserResponse>() {

            @Override
            public void onSuccess(UserResponse response) {
                String profilePic;
                // An empty picture list yields an empty profile picture string instead of an index
                // error; e.g. three URIs give the first one, none gives "".
                if (response.getPicturesUris().size() <= 0)
                    profilePic = "";
                else
                    profilePic = response.getPicturesUris().get(0);
                User user = new User(
                        response.getId(),
                        response.getUsername(),
                        response.getFullName(),
                        response.getBiography(),
                        response.getVideoCount(),
                        response.getLikedCount(),
                        response.getFanCount(),
                        response.isFollowing(),
                        profilePic,
                        response.getPicturesUris());

                onResponseCallback.onSuccess(user);
            }

            @Override
            public void onFailure(Exception e) {
                onResponseCallback.onFailure(e);
            }
        });
    }

    /**
     * Sends a follow or unfollow request and returns a bare User carrying only the resulting
     * follow flag and fan count; other fields stay as the no-argument constructor leaves them.
     */
    public void followUser(String userId, boolean isFollowing, final OnResponseCallback<User> onResponseCallback) {
        mUserRemoteRepository.followUser(userId, isFollowing, new OnResponseCallback<FollowUserResponse>() {

            @Override
            public void onSuccess(FollowUserResponse response) {
                User user = new User();
                user.setFollowing(response.isFollowing());
                user.setFansCount(response.getFanCount());
                onResponseCallback.onSuccess(user);
            }

            @Override
            public void onFailure(Exception e) {
                onResponseCallback.onFailure(e);
            }
        });
    }

    /**
     * Fetches a single page of username matches; note the repository takes the keyword before the
     * page. The list is new per call and holds only that page.
     */
    public void getUserSearch(int page, String keyword, final OnResponseCallback<List<Fans>> onResponseCallback) {
        final List<Fans> fansList = new ArrayList<>();
        mUserRemoteRepository.searchByUsername(keyword, page, new OnResponseCallback<UsersResponse>() {

            @Override
            public void onSuccess(UsersResponse response) {
                for (UserResponse userResponse : response.getUserResponses())
                    fansList.add(new Fans(
                            userResponse.getId(),
                            userResponse.isFollowing(),
                            userResponse.getUsername(),
                            userResponse.getPicturesUris()));

                onResponseCallback.onSuccess(fansList);
            }

            @Override
            public void onFailure(Exception e) {
                onResponseCallback.onFailure(e);
            }
        });
    }

    /**
     * Gathers every page of matches starting at page 1 and calls back once with the combined list.
     */
    public void getUserSearch(final String keyword, final OnResponseCallback<List<Fans>> onResponseCallback) {
        final List<Fans> fansList = new ArrayList<>();
        mUserRemoteRepository.searchByUsername(keyword, 1, new OnResponseCallback<UsersResponse>() {
            // Lives in the anonymous callback, so it survives across the chained requests and
            // always holds the page last requested.
            int page = 1;

            @Override
            public void onSuccess(UsersResponse response) {

                for (UserResponse userResponse : response.getUserResponses())
                    fansList.add(new Fans(
                            userResponse.getId(),
                            userResponse.isFollowing(),
                            userResponse.getUsername(),
                            userResponse.getPicturesUris()));

                // A non-empty page triggers a request for the next page that reuses this same
                // callback, so results keep appending to fansList; the first empty page ends the
                // loop. E.g. pages of 20, 20, 5 and 0 users give one callback with 45 entries
                // after four requests. A failure on any page reports only the exception, and what
                // was gathered is not delivered.
                if (!response.getUserResponses().isEmpty()) {
                    page++;
                    mUserRemoteRepository.searchByUsername(keyword, page, this);
                } else
                    onResponseCallback.onSuccess(fansList);
            }

            @Override
            public void onFailure(Exception e) {
                onResponseCallback.onFailure(e);
            }
        });
    }

    /**
     * Same paging scheme as the all-pages search, but over fans; no user id is passed, so the
     * repository decides whose fans these are.
     */
    public void getUserFans(final OnResponseCallback<List<Fans>> onResponseCallback) {
        final List<Fans> fansList = new ArrayList<>();
        mUserRemoteRepository.getUserFans(1, new OnResponseCallback<UsersResponse>() {
            int page = 1;

            @Override
            public void onSuccess(UsersResponse response) {

                for (UserResponse userResponse : response.getUserResponses())
                    fansList.add(new Fans(
                            userResponse.getId(),
                            userResponse.isFollowing(),
                            userResponse.getUsername(),
                            userResponse.getPicturesUris()));

                // Pages 1, 2, 3 and so on are requested until one returns no users; the caller
                // hears nothing until then.
                if (!response.getUserResponses().isEmpty()) {
                    page++;
                    mUserRemoteRepository.getUserFans(page, this);
                } else
                    onResponseCallback.onSuccess(fansList);
            }

            @Override
            public void onFailure(Exception e) {
                onResponseCallback.onFailure(e);
            }
        });
    }

    /**
     * Pure relay: the inner callback passes the count and any failure straight through.
     */
    public void getUserNotificationsCount(final OnResponseCallback<Integer> onResponseCallback) {
        mUserRemoteRepository.getUserNotificationsCount(new OnResponseCallback<Integer>() {

            @Override
            public void onSuccess(Integer response) {
                onResponseCallback.onSuccess(response);
            }

            @Override
            public void onFailure(Exception e) {
                onResponseCallback.onFailure(e);
            }
        });
    }

    /**
     * Collects notifications across all pages into one list, mapping each DTO's optional users,
     * video and contest.
     */
    public void getUserNotifications(final OnResponseCallback<List<Notification>> onResponseCallback) {
        final List<Notification> notificationsList = new ArrayList<>();
        mUserRemoteRepository.getUserNotifications(1, new OnResponseCallback<NotificationsResponse>() {
            int page = 1;

            @Override
            public void onSuccess(NotificationsResponse response) {

                for (NotificationResponse notificationResponse : response.getNotificationResponses()) {
                    List<User> users = new ArrayList<>();
                    // A missing user block gives an empty list, not null; each user keeps only id,
                    // username and the first picture URI, or "" when there is none.
                    if (notificationResponse.getUsers() != null) {
                        for (UserResponse userResponse : notificationResponse.getUsers().getUserResponses())
                            users.add(new User(userResponse.getId(), userResponse.getUsername(), !userResponse.getPicturesUris().isEmpty() ? userResponse.getPicturesUris().get(0) : ""));

                    }
                    // Video and contest stay null when the notification carries none, so a
                    // Notification may hold null for either.
                    Video video = null;
                    if (notificationResponse.getVideo() != null)
                        video = new Video(notificationResponse.getVideo().getId(), notificationResponse.getVideo().getCoverUri());

                    Contest contest = null;
                    if (notificationResponse.getContest() != null)
                        contest = new Contest(notificationResponse.getContest().getId(), notificationResponse.getContest().getTitle(), notificationResponse.getContest().getCoverUri());

                    notificationsList.add(new Notification(notificationResponse.getId(), notificationResponse.getSeen(), notificationResponse.getNotificationType(), users, video, contest));
                }
                // Stops on the first empty page; otherwise asks for the next page with this same
                // callback, still appending to notificationsList.
                if (response.getNotificationResponses().size() > 0) {
                    page++;
                    mUserRemoteRepository.getUserNotifications(page, this);
                } else
                    onResponseCallback.onSuccess(notificationsList);
            }

            @Override
            public void onFailure(Exception e) {
                onResponseCallback.onFailure(e);
            }
        });
    }

    /**
     * Single-page variant: maps exactly the requested page with the same rules and calls back
     * once, even when that page is empty.
     */
    public void getUserNotifications(int page, final OnResponseCallback<List<Notification>> onResponseCallback) {
        final List<Notification> notificationsList = new ArrayList<>();
        mUserRemoteRepository.getUserNotifications(page, new OnResponseCallback<NotificationsResponse>() {

            @Override
            public void onSuccess(NotificationsResponse response) {

                for (NotificationResponse notificationResponse : response.getNotificationResponses()) {
                    List<User> users = new ArrayList<>();
                    if (notificationResponse.getUsers() != null) {
                        for (UserResponse userResponse : notificationResponse.getUsers().getUserResponses())
                            users.add(new User(userResponse.getId(), userResponse.getUsername(), !userResponse.getPicturesUris().isEmpty() ? userResponse.getPicturesUris().get(0) : ""));

                    }
                    Video video = null;
                    if (notificationResponse.getVideo() != null)
                        video = new Video(notificationResponse.getVideo().getId(), notificationResponse.getVideo().getCoverUri());

                    Contest contest = null;
                    if (notificationResponse.getContest() != null)
                        contest = new Contest(notificationResponse.getContest().getId(), notificationResponse.getContest().getTitle(), notificationResponse.getContest().getCoverUri());

                    notificationsList.add(new Notification(notificationResponse.getId(), notificationResponse.getSeen(), notificationResponse.getNotificationType(), users, video, contest));
                }
                onResponseCallback.onSuccess(notificationsList);
            }

            @Override
            public void onFailure(Exception e) {
                onResponseCallback.onFailure(e);
            }
        });
    }


}
