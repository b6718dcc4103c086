/*
 * Shows the user's notifications as a paged list fetched through UserManager. Page 1 loads when
 * the view is made and on pull-to-refresh, and further pages load when the endless scroll listener
 * asks for them, each appended to the adapter's own list. The scroll listener's paging state is
 * shared by the refresh handler, getNotifications and the response callback, which reads it to
 * decide whether to clear the list first. Tapping a row first marks an unseen notification seen
 * and lowers the stored unread count. It then opens the comment, contest, profile or video screen;
 * all but the comment case look the item up first and show a not-found dialog on failure.
 */
package com.selvanor.app.ui.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvanor.app.R;
import com.selvanor.app.business.managers.ContestManager;
import com.selvanor.app.business.managers.UserManager;
import com.selvanor.app.business.managers.VideoManager;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.model.Contest;
import com.selvanor.app.model.Notification;
import com.selvanor.app.model.User;
import com.selvanor.app.model.Video;
import com.selvanor.app.model.eventbus.NotificationsCountEvent;
import com.selvanor.app.ui.contest.ContestActivity;
import com.selvanor.app.ui.contest.comments.CommentActivity;
import com.selvanor.app.ui.main.PopularVideosActivity;
import com.selvanor.app.ui.util.EndlessRecyclerViewScrollListener;
import com.selvanor.app.util.Dialogs;
import com.selvanor.app.util.FamousPrefsManager;
import com.selvanor.app.util.mixpanel.MixpanelUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The adapter calls back into the four click methods below, one per notification kind, passing the
 * tapped notification and its related item.
 */
public class NotificationFragment extends Fragment implements NotificationAdapter.OnNotificationPressed {


    RecyclerView recyclerNotification;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Starts with an empty list; getNotifications clears and fills the adapter's own list in place
     * and then notifies it, so that list must stay mutable.
     */
    NotificationAdapter notificationAdapter;
    private ContestManager mContestManager;
    private TextView mTvNoNotifications;
    private VideoManager mVideoManager;

    public static Fragment newInstance() {
        return new NotificationFragment();
    }

    private UserManager userManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        userManager = new UserManager();
        return inflater.inflate(R.layout.fragment_notification, container, false);
    }

    private UserManager mUserManager;
    private View vLoadMoreProgress;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mVideoManager = new VideoManager();
        mContestManager = new ContestManager();
        mUserManager = new UserManager();
        recyclerNotification = (RecyclerView) view.findViewById(R.id.recycler_notification);
        mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeContainer);
        mTvNoNotifications = (TextView)view.findViewById(R.id.tv_no_notifications);
        notificationAdapter = new NotificationAdapter(getContext(), new ArrayList<Notification>());
        notificationAdapter.setClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerNotification.setLayoutManager(linearLayoutManager);
        recyclerNotification.setAdapter(notificationAdapter);
        vLoadMoreProgress = view.findViewById(R.id.progress_load_more);
        // Each request for another page shows the footer spinner; the response callback hides it
        // again on success and on failure.
        mEndlessRecyclerViewScrollListener =  new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                vLoadMoreProgress.setVisibility(View.VISIBLE);
                getNotifications(page);
            }
        };
        recyclerNotification.addOnScrollListener(mEndlessRecyclerViewScrollListener);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Resets paging so that scroll-triggered loads count from page 1 again;
                        // getNotifications(1) repeats these same three calls.
                        mEndlessRecyclerViewScrollListener.setCurrentPage(1);
                        mEndlessRecyclerViewScrollListener.setPreviousTotalItemCount(0);
                        mEndlessRecyclerViewScrollListener.setStartingPageIndex(1);
                        getNotifications(1);
                    }
                }
        );
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Runs only after the scroll listener exists, since getNotifications reads and resets it.
        getNotifications(1);
        MixpanelUtil.pageLoaded("Notifications");
    }

    /**
     * Created in onViewCreated and shared by the scroll callback, the refresh handler and
     * getNotifications.
     */
    private EndlessRecyclerViewScrollListener mEndlessRecyclerViewScrollListener;

    private void getNotifications(final int page) {

        // A page-1 request resets the listener's paging, so the callback sees current page 1 and
        // replaces the rows instead of appending to them.
        if (page==1){
            mEndlessRecyclerViewScrollListener.setCurrentPage(1);
            mEndlessRecyclerViewScrollListener.setPreviousTotalItemCount(0);
            mEndlessRecyclerViewScrollListener.setStartingPageIndex(1);
        }


        UserManager userManager = new UserManager();
        userManager.getUserNotifications(page,new OnResponseCallback<List<Notification>>() {
            @Override
            public void onSuccess(List<Notification> response) {
                // A non-empty page replaces the rows on page 1 and appends otherwise; for example,
                // page 1 with 20 items and then page 2 with 20 leaves 40 rows.
                if(response.size() > 0) {
                    mTvNoNotifications.setVisibility(View.GONE);
                    if (mEndlessRecyclerViewScrollListener.getCurrentPage() == 1) {
                        notificationAdapter.getmNotificationList().clear();
                        notificationAdapter.notifyDataSetChanged();
                    }
                    notificationAdapter.getmNotificationList().addAll(response);
                    notificationAdapter.notifyDataSetChanged();

                    mSwipeRefreshLayout.setRefreshing(false);
                } else if (page == 1) {
                    mTvNoNotifications.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                if (vLoadMoreProgress.getVisibility() == View.VISIBLE) {
                    vLoadMoreProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // On failure the rows already shown stay, and both loading indicators are stopped.
                e.printStackTrace();
                mSwipeRefreshLayout.setRefreshing(false);
                if (vLoadMoreProgress.getVisibility() == View.VISIBLE) {
                    vLoadMoreProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onCommentNotificationClick(Notification notification, Video video) {
        // Only an unseen notification lowers the count, so tapping the same row twice counts once;
        // comments open straight from the video id without a server lookup.
        if (!notification.isSeen()) {
            updateNotificationsCount(notification);
        }
        CommentActivity.startInstance(getContext(), video.get_id());
    }

    @Override
    public void onContestNotificationClick(Notification notification, final Contest contest) {
        if (!notification.isSeen()) {
            updateNotificationsCount(notification);
        }
        // Contest details are fetched first so a removed contest shows a dialog instead of
        // opening. On success the clicked id is used and the response is not read. Answers that
        // come after the fragment has left its screen are dropped, here and in the lookups below.
        mContestManager.getContestDetails(contest.getId(), new OnResponseCallback<Contest>() {
            @Override
            public void onSuccess(Contest response) {
                if (getActivity() == null || getView() == null) {
                    return;
                }
                ContestActivity.startInstance(getContext(),contest.getId());
            }

            @Override
            public void onFailure(Exception e) {
                if (getActivity() == null || getView() == null) {
                    return;
                }
                Dialogs.simpleDialog(getActivity(),getString(R.string.contest_not_found));
            }
        });

    }

    @Override
    public void onFanNotificationClick(Notification notification, final User user) {
        if (!notification.isSeen()) {
            updateNotificationsCount(notification);
        }
        // The user is fetched first, and the profile opens with the id from the response; a failed
        // lookup shows the fan-not-found dialog.
        mUserManager.getUserById(user.get_id(), new OnResponseCallback<User>() {
            @Override
            public void onSuccess(User response) {
                if (getActivity() == null || getView() == null) {
                    return;
                }
                UserActivity.startInstance(getContext(),response.get_id());
            }

            @Override
            public void onFailure(Exception e) {
                if (getActivity() == null || getView() == null) {
                    return;
                }
                Dialogs.simpleDialog(getActivity(),getString(R.string.fan_not_found));
            }
        });
    }

    @Override
    public void onLikeNotificationClick(Notification notification, final Video video) {
        if (!notification.isSeen()) {
            updateNotificationsCount(notification);
        }
        // A one-slot array serves both as the lookup argument and as the list handed to
        // PopularVideosActivity; on success its slot is overwritten with the id the server
        // returned.
        final String[] videoIds = new String[]{video.get_id()};
        mVideoManager.getVideosByIds(videoIds, new OnResponseCallback<List<Video>>() {
            @Override
            public void onSuccess(List<Video> response) {
                if (getActivity() == null || getView() == null) {
                    return;
                }
                // An empty result is treated like a failure and shows the same video-not-found
                // dialog.
                if (response.size() > 0) {
                    videoIds[0] = response.get(0).get_id();
                        PopularVideosActivity.startInstance(getContext(), videoIds, "Your video", false);
                } else {
                    Dialogs.simpleDialog(getActivity(), getString(R.string.video_not_found));
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (getActivity() == null || getView() == null) {
                    return;
                }
                Dialogs.simpleDialog(getActivity(), getString(R.string.video_not_found));
            }
        });
    }

    /**
     * Marks the notification seen, lowers the stored unread count by one and posts the new value
     * on the default EventBus, so badges elsewhere can update. No lower bound is applied here.
     */
    private void updateNotificationsCount(Notification notification) {
        notification.setSeen(true);
        // Redraws all rows so the adapter can show the new seen state.
        notificationAdapter.notifyDataSetChanged();
        // For example, a stored count of 3 becomes 2, and 2 is the value posted.
        FamousPrefsManager.setUserNotificationsCount(FamousPrefsManager.getUserNotificationsCount() - 1);
        EventBus.getDefault().post(new NotificationsCountEvent(FamousPrefsManager.getUserNotificationsCount()));
    }
}
