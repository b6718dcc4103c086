/*
 * Shows another user's profile and their videos in one list, and handles that list's video, share
 * and follow actions. onCreate builds the views and then starts two requests at once, one for the
 * profile and one for the videos. Each success callback sets its own flag. Whichever callback
 * finds both flags set fills the adapter, attaches it and, for a user with exactly five profile
 * pictures, starts a repeating picture swap. onPause stops any running FFmpeg work, and onDestroy
 * stops the picture swap.
 */
package com.selvanor.app.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selvanor.app.FamousApp;
import com.selvanor.app.R;
import com.selvanor.app.business.managers.UserManager;
import com.selvanor.app.business.managers.VideoManager;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.model.User;
import com.selvanor.app.model.Video;
import com.selvanor.app.model.eventbus.UserFollowedEvent;
import com.selvanor.app.ui.BaseActivity;
import com.selvanor.app.ui.contest.addvideo.FamousShareDialog;
import com.selvanor.app.ui.main.PopularVideosActivity;
import com.selvanor.app.ui.util.EndlessRecyclerViewScrollListener;
import com.selvanor.app.ui.util.UIUpdater;
import com.selvanor.app.ui.widget.ToolbarWidget;
import com.selvanor.app.util.Dialogs;
import com.selvanor.app.util.FamousPrefsManager;
import com.selvanor.app.util.WelmelioUtil;
import com.selvanor.app.util.mixpanel.MixpanelUtil;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UserActivity extends BaseActivity implements UserVideosAdapter.OnItemClickListener {
    private static final String TAG = UserActivity.class.getSimpleName();
    private static final String EXTRA_USER = TAG + ".EXTRA_USER";
    private static final String OPEN_BRACKET = "(";
    private static final String CLOSED_BRACKET = ")";

    private Context mContext;

    private ToolbarWidget mToolbarWidget;

    private RecyclerView mVideosRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private EndlessRecyclerViewScrollListener mEndlessRecyclerViewScrollListener;

    private UserVideosAdapter mUserVideosAdapter;

    private View mProgressBar;

    private VideoManager mVideoManager;
    private UserManager mUserManager;

    private String mUserId;

    private Handler handler;
    private User mUser;
    private UIUpdater mUIUpdater;
    private List<Video> mUserVideos;

 /* Starters */

    public static void startInstance(Context context, String userId) {
        // The screen opens only for a user other than the one stored as current; passing the
        // current user's own id does nothing. FLAG_ACTIVITY_NEW_TASK lets a context that is not an
        // Activity start it.
        if (!FamousPrefsManager.getCurrentUser().getUserId().equals(userId)) {
            Intent intent = new Intent(context, UserActivity.class);
            intent.putExtra(EXTRA_USER, userId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

 /* Lifecycle */
    boolean mUserLoaded = false;
    /**
     * These two flags are set to true only by the matching success callbacks and are never reset,
     * so a failed request leaves the list hidden.
     */
    boolean mVideosLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_user);

        // The id put in by startInstance is used for both the profile and the videos request.
        mUserId = getIntent().getStringExtra(EXTRA_USER);
        mVideoManager = new VideoManager();
        mUserManager = new UserManager();
        initViews();
        // The progress view stays up until both requests succeed or either one fails.
        mProgressBar.setVisibility(View.VISIBLE);

        getData(mUserId);
        setListeners();

        MixpanelUtil.pageLoaded("Other user profile");

    }

 /* Init */

    private void initViews() {
        mProgressBar = findViewById(R.id.progress_default);
        mToolbarWidget = (ToolbarWidget) findViewById(R.id.toolbar);
        mToolbarWidget.init(this);

        mVideosRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mVideosRecyclerView.setLayoutManager(mLinearLayoutManager);

        // The adapter is not attached here; it is set on the RecyclerView only once both requests
        // are done, so the list is empty until then.
        mUserVideosAdapter = new UserVideosAdapter();
        mUserVideosAdapter.setListener(this);
        mEndlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

            }
        };
        mVideosRecyclerView.addOnScrollListener(mEndlessRecyclerViewScrollListener);

    }


    /**
     * Both requests are started back to back without waiting for each other, so their order of
     * completion is not fixed. That is why each success callback holds the same display code, and
     * the flag check lets only the callback that finds both flags true run it.
     */
    private void getData(String userId) {
        // Get User Information
        mUserManager.getUserById(userId, new OnResponseCallback<User>() {
            @Override
            public void onSuccess(User response) {
                // The flag and mUser are set before the check so that a videos callback
                // arriving later finds them ready.
                mUserLoaded = true;
                mUser = response;
                mToolbarWidget.setTitle(getString(R.string.some_user_videos_activity_title, mUser.getUsername()));
                // Content is shown only once both requests have completed
                if (mUserLoaded && mVideosLoaded) {
                    mProgressBar.setVisibility(View.GONE);
                    mUserVideosAdapter.setUser(response);
                    // The videos come from mUserVideos, which the videos callback stored when it
                    // finished first.
                    mUserVideosAdapter.getVideos().addAll(mUserVideos);
                    mVideosRecyclerView.setAdapter(mUserVideosAdapter);
                    mUserVideosAdapter.notifyDataSetChanged();
                    // The animation starts only when there are exactly five pictures, one for each
                    // of the five image views it cycles through.
                    if (mUser.getProfilePictures().size() == 5) {
                        animateProfilePicture();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // The progress view is hidden and the error message is shown in a dialog;
                // mUserLoaded stays false, so the videos are never displayed.
                mProgressBar.setVisibility(View.GONE);
                Dialogs.simpleDialog(mContext, e.getMessage());
            }
        });
        // Get User Videos
        mVideoManager.getUserVideos(userId, new OnResponseCallback<ArrayList<Video>>() {
            @Override
            public void onSuccess(ArrayList<Video> response) {
                mVideosLoaded = true;
                mUserVideos = response;
                if (mUserLoaded && mVideosLoaded) {
                    mProgressBar.setVisibility(View.GONE);
                    // mUser was stored by the profile callback, which must already have run
                    // for both flags to be true.
                    mUserVideosAdapter.setUser(mUser);
                    mUserVideosAdapter.getVideos().addAll(response);
                    mVideosRecyclerView.setAdapter(mUserVideosAdapter);
                    mUserVideosAdapter.notifyDataSetChanged();
                    if (mUser.getProfilePictures().size() == 5) {
                        animateProfilePicture();
                    }
                }

            }

            @Override
            public void onFailure(Exception e) {
                // A failed videos request is only logged, with no dialog, and it also leaves the
                // list unattached.
                e.printStackTrace();
                mProgressBar.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Each time the runnable runs, it finds the first visible view of the five and moves
     * visibility to the next, wrapping from the fifth back to the first. For example, if view 3 is
     * visible, view 4 becomes visible and view 3 becomes invisible. If none is visible, nothing
     * changes. The holder is read from the adapter's static field, so while it is null, such as
     * before the profile row is bound, a run does nothing.
     */
    private void animateProfilePicture() {
        mUIUpdater = new UIUpdater(new Runnable() {
            @Override
            public void run() {
                if (mUserVideosAdapter != null && UserVideosAdapter.sUserProfileViewHolder != null) {
                    UserVideosAdapter.UserProfileViewHolder viewHolder = UserVideosAdapter.sUserProfileViewHolder;

                    if (viewHolder.mCivProfile.getVisibility() == View.VISIBLE) {
                        viewHolder.mCivProfile2.setVisibility(View.VISIBLE);
                        viewHolder.mCivProfile.setVisibility(View.INVISIBLE);
                    } else if (viewHolder.mCivProfile2.getVisibility() == View.VISIBLE) {
                        viewHolder.mCivProfile3.setVisibility(View.VISIBLE);
                        viewHolder.mCivProfile2.setVisibility(View.INVISIBLE);
                    } else if (viewHolder.mCivProfile3.getVisibility() == View.VISIBLE) {
                        viewHolder.mCivProfile4.setVisibility(View.VISIBLE);
                        viewHolder.mCivProfile3.setVisibility(View.INVISIBLE);
                    } else if (viewHolder.mCivProfile4.getVisibility() == View.VISIBLE) {
                        viewHolder.mCivProfile5.setVisibility(View.VISIBLE);
                        viewHolder.mCivProfile4.setVisibility(View.INVISIBLE);
                    } else if (viewHolder.mCivProfile5.getVisibility() == View.VISIBLE) {
                        viewHolder.mCivProfile.setVisibility(View.VISIBLE);
                        viewHolder.mCivProfile5.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        // The repeating updates started here are stopped in onDestroy.
        mUIUpdater.startUpdates();
    }


    /* Listeners */
    private void setListeners() {
    }



   /* Adapter listener callbacks */

    @Override
    public void onItemClickListener(List<Video> videos, int position) {
        // Uses the same title as the toolbar. mUser is set by the profile callback before
        // the list exists.
        PopularVideosActivity.startInstance(mContext, videos, getString(R.string.some_user_videos_activity_title, mUser.getUsername()), position);

    }

    @Override
    public void onSharedPressed(final Video video) {
        // The progress view covers the wait for the share dialog; onVideoReadyToShare or
        // onSharedError hides it again.
        mProgressBar.setVisibility(View.VISIBLE);
        FamousShareDialog.newInstance(getSupportFragmentManager(), video, new FamousShareDialog.ActionListener() {
            @Override
            public void onVideoReadyToShare() {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCloseClick() {

            }

            @Override
            public void onSharedSuccessful() {
            }

            @Override
            public void onSharedError() {

                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
                Dialogs.simpleDialog(UserActivity.this, getString(R.string.general_error));

            }
        });
    }


    @Override
    public void onFollowingPressed(String userId, final UserVideosAdapter.UserProfileViewHolder userProfileViewHolder) {
        // The request asks for the opposite of the current follow state, so each press toggles it.
        // mUser changes only from the server response, so a failed call leaves the local state as
        // it was.
        mUserManager.followUser(mUser.get_id(), !mUser.isFollowing(), new OnResponseCallback<User>() {
            @Override
            public void onSuccess(User response) {
                mUser.setFollowing(response.isFollowing());

                // The fan count shown is taken from the server response, not counted locally.
                userProfileViewHolder.mTvTotalFans.setText(Integer.toString(response.getFansCount()));
                // The button image follows the state returned by the server: the following image
                // when followed, the fans image otherwise.
                if (response.isFollowing()) {
                    UserVideosAdapter.UserProfileViewHolder.mIvFollowingUser.setImageResource(R.drawable.btn_following);

                    WelmelioUtil.addBecomeFanEvent(mUser.getUsername());
                    MixpanelUtil.follow();
                } else {
                    UserVideosAdapter.UserProfileViewHolder.mIvFollowingUser.setImageResource(R.drawable.btn_fans);
                }
                // Subscribers to UserFollowedEvent get the updated user and the new follow state.
                EventBus.getDefault().post(new UserFollowedEvent(response, response.isFollowing()));
            }

            @Override
            public void onFailure(Exception e) {
                Dialogs.simpleDialog(mContext, e.getMessage());
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // FFmpeg is fetched with the application context; any command still running is killed when
        // the screen leaves the foreground.
        FFmpeg ffmpeg = FFmpeg.getInstance(FamousApp.getInstance());
        if (ffmpeg.isFFmpegCommandRunning()) {
            ffmpeg.killRunningProcesses();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mUIUpdater is null when the animation never started, that is, when the data did not load
        // or the user does not have exactly five pictures, so the check avoids calling stopUpdates
        // on null.
        if (mUIUpdater != null)
            mUIUpdater.stopUpdates();
    }

    @Override
    protected void onResume() {
        // Resuming does no extra work here; the data is loaded once, in onCreate.
        super.onResume();
    }
}
