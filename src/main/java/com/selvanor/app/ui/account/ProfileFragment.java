/*
 * Shows the signed-in user's profile: five rotating pictures, name, biography, like, video and fan
 * counts, and a list of the user's videos. onViewCreated binds the views, wires the edit buttons
 * and requests both the profile and the video list, and onResume requests both again. Profile
 * answers go to setData, which fills the texts, loads the pictures with Picasso and starts a
 * UIUpdater that moves visibility through the five picture views. Video answers replace the
 * adapter's list. Tapping a video opens PopularVideosActivity, and onPause stops any running
 * FFmpeg command.
 */
package com.selvanor.app.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvanor.app.FamousApp;
import com.selvanor.app.R;
import com.selvanor.app.business.managers.VideoManager;
import com.selvanor.app.dal.remoteRepositories.UserRemoteRepository;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.dal.webServices.dto.UserResponse;
import com.selvanor.app.model.Video;
import com.selvanor.app.ui.MainActivity;
import com.selvanor.app.ui.contest.addvideo.FamousShareDialog;
import com.selvanor.app.ui.main.PopularVideosActivity;
import com.selvanor.app.ui.util.EndlessRecyclerViewScrollListener;
import com.selvanor.app.ui.util.UIUpdater;
import com.selvanor.app.util.Dialogs;
import com.selvanor.app.util.mixpanel.MixpanelUtil;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class ProfileFragment extends Fragment implements UserVideosAdapter.OnItemClickListener {
    private static final String TAG = ProfileFragment.class.getSimpleName();

    private static final int REQUEST_CODE_UPDATE_USER_PROFILE = 1;
    /**
     * When true, the next profile carrying a full set of five pictures loads them past Picasso's
     * memory and network caches and resets this flag to false. A profile without five pictures
     * leaves it set.
     */
    public static boolean reloadData = false;
    /**
     * The brackets wrap the formatted user name that follows the full name on the name line.
     */
    private static final String OPEN_BRACKET = "(";
    private static final String CLOSED_BRACKET = ")";

    /**
     * The five circle views are the frames of the picture rotation. When there is no full set of
     * pictures, only this first one gets the placeholder image.
     */
    private CircleImageView mCivProfile;
    private CircleImageView mCivProfile2;
    private CircleImageView mCivProfile3;
    private CircleImageView mCivProfile4;
    private CircleImageView mCivProfile5;
    private RelativeLayout mRlEditProfile;
    private ImageView mIvEdit;
    private TextView mTvUserName;
    private TextView mTvBiography;
    private TextView mTvTotalLikes;
    private TextView mTvTotalVideo;
    private TextView mTvTotalFans;
    /**
     * Shown as soon as the view is created and hidden only in setData, so it stays visible while
     * no profile has arrived.
     */
    private View mProgressBar;

    /**
     * Runs the rotation Runnable built in animateProfilePicture. It is replaced on each full set
     * of pictures and stopped in onDestroy.
     */
    private UIUpdater mUIUpdater;
    private RecyclerView mVideosRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private EndlessRecyclerViewScrollListener mEndlessRecyclerViewScrollListener;
    private UserVideosAdapter mUserVideosAdapter;
    private VideoManager mVideoManager;
    /**
     * Holds values from the last profile for the edit screen. Both are null until a profile
     * arrives, and then the matching extras are left out.
     */
    private String mBiography;
    private String mFullName;
    /**
     * Argument key for mCurrentContestId. newInstance sets no arguments, so the id stays null
     * unless the fragment is given arguments with this key.
     */
    private static final String ARG_PARAM1 = "CURRENT_CONTEST_ID";
    private String mCurrentContestId;


    public static Fragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCurrentContestId = getArguments().getString(ARG_PARAM1);
        }
        // A single VideoManager is used for every video fetch this fragment makes.
        mVideoManager = new VideoManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because the listeners, setData and the adapter set-up all use
        // the fields it assigns.
        initViews(view);
        mProgressBar.setVisibility(View.VISIBLE);
        initListeners();
        getUserProfile();
        // The adapter and scroll listener are created here, before the video request is issued,
        // because its callback uses both.
        initRecyclerView();
        retrieveUserVideosAndDisplay();
        MixpanelUtil.pageLoaded("My profile");
    }

    private void initViews(View view) {
        mVideosRecyclerView = (RecyclerView) view.findViewById(R.id.rv_user_videos);
        mRlEditProfile = (RelativeLayout) view.findViewById(R.id.rl_profile_onboarding);
        mIvEdit = (ImageView) view.findViewById(R.id.iv_edit_image);
        mCivProfile = (CircleImageView) view.findViewById(R.id.civ_profile_1);
        mCivProfile2 = (CircleImageView) view.findViewById(R.id.civ_profile_2);
        mCivProfile3 = (CircleImageView) view.findViewById(R.id.civ_profile_3);
        mCivProfile4 = (CircleImageView) view.findViewById(R.id.civ_profile_4);
        mCivProfile5 = (CircleImageView) view.findViewById(R.id.civ_profile_5);
        mTvUserName = (TextView) view.findViewById(R.id.tv_user);
        mTvBiography = (TextView) view.findViewById(R.id.tv_user_detail);
        mTvTotalLikes = (TextView) view.findViewById(R.id.tv_like);
        mTvTotalVideo = (TextView) view.findViewById(R.id.tv_video);
        mTvTotalFans = (TextView) view.findViewById(R.id.tv_fan);
        mProgressBar = view.findViewById(R.id.progress_bar);
    }

    private void initListeners() {

        View.OnClickListener buttonListeners = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the onboarding area and the edit icon open the same edit screen.
                switch (view.getId()){
                    case R.id.rl_profile_onboarding:
                        openEditProfileScreen();
                        break;
                    case R.id.iv_edit_image:
                        openEditProfileScreen();
                        break;
                }
            }
        };

        mRlEditProfile.setOnClickListener(buttonListeners);
        mIvEdit.setOnClickListener(buttonListeners);
    }

    /**
     * Started with plain startActivity, so no result comes back here. Changes show up because
     * onResume fetches the profile again when this screen returns.
     */
    private void openEditProfileScreen() {
        Intent intent = new Intent(getContext(), EditProfileActivity.class);
        if(mBiography != null){
            intent.putExtra("biography", mBiography);
        }
        if(mFullName != null){
            intent.putExtra("fullname", mFullName);
        }
        startActivity(intent);
    }

    /**
     * A new repository is created for each request.
     */
    private void getUserProfile() {
        UserRemoteRepository userRemoteRepository = new UserRemoteRepository();
        userRemoteRepository.getUserProfile(new OnResponseCallback<UserResponse>() {
            @Override
            public void onSuccess(UserResponse response) {
                // The answer can come after the fragment has left its screen; it is dropped then.
                if (getActivity() == null || getView() == null) {
                    return;
                }
                setData(response.getUsername(),response.getFullName(), response.getBiography(),
                        response.getVideoCount(), response.getLikedCount(), response.getFanCount(), response.getPicturesUris());
            }

            @Override
            public void onFailure(Exception e) {
                if (getActivity() == null || getView() == null) {
                    return;
                }
                // The error message is shown in a dialog. The progress bar is not hidden on this
                // path.
                Dialogs.simpleDialog(getContext(), e.getMessage());
            }
        });
    }

    private void setData(String username, String fullName, String biography, int videoCount,
                         int likeCount, int fanCount, List<String> pictures) {

        // Pictures are used only when the list holds exactly five and the first is non-empty;
        // entries two to five are not checked. For example, a list of four puts the placeholder in
        // the first view only, starts no rotation and leaves the other views as they were.
        if(pictures != null && pictures.size() == 5 && !TextUtils.isEmpty(pictures.get(0))){
            if(reloadData){
                // The flag is cleared before loading, so only this one answer bypasses the caches.
                reloadData = false;
                // invalidate drops each URL's cached bitmap, and the loads below skip both the
                // memory and the network cache, forcing a fresh download of all five pictures.
                Picasso.with(getContext()).invalidate(pictures.get(0));
                Picasso.with(getContext()).invalidate(pictures.get(1));
                Picasso.with(getContext()).invalidate(pictures.get(2));
                Picasso.with(getContext()).invalidate(pictures.get(3));
                Picasso.with(getContext()).invalidate(pictures.get(4));
                Picasso.with(getContext()).load(pictures.get(0)).resize(200, 200).centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(mCivProfile);
                Picasso.with(getContext()).load(pictures.get(1)).resize(200, 200).centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(mCivProfile2);
                Picasso.with(getContext()).load(pictures.get(2)).resize(200, 200).centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(mCivProfile3);
                Picasso.with(getContext()).load(pictures.get(3)).resize(200, 200).centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(mCivProfile4);
                Picasso.with(getContext()).load(pictures.get(4)).resize(200, 200).centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(mCivProfile5);
            } else {
                // Normal loads may be served from Picasso's caches. Every picture is resized to
                // 200 by 200 and centre-cropped.
                Picasso.with(getContext()).load(pictures.get(0)).resize(200, 200).centerCrop().into(mCivProfile);
                Picasso.with(getContext()).load(pictures.get(1)).resize(200, 200).centerCrop().into(mCivProfile2);
                Picasso.with(getContext()).load(pictures.get(2)).resize(200, 200).centerCrop().into(mCivProfile3);
                Picasso.with(getContext()).load(pictures.get(3)).resize(200, 200).centerCrop().into(mCivProfile4);
                Picasso.with(getContext()).load(pictures.get(4)).resize(200, 200).centerCrop().into(mCivProfile5);
            }
            // Restarted on every profile with a full set of pictures. animateProfilePicture stops
            // any earlier updater, so only one rotation runs at a time.
            animateProfilePicture();
        } else {
            Picasso.with(getContext()).load(R.drawable.user_placeholder).resize(200, 200).centerCrop().into(mCivProfile);
        }
        // Kept for openEditProfileScreen.
        mFullName = fullName;
        mBiography = biography;
        // String concatenation turns a null full name into the text "null".
        mTvUserName.setText(fullName + " " + OPEN_BRACKET + getString(R.string.user_name_format, username) + CLOSED_BRACKET);
        mTvBiography.setText(biography);
        mTvTotalLikes.setText(Integer.toString(likeCount));
        mTvTotalVideo.setText(Integer.toString(videoCount));
        mTvTotalFans.setText(Integer.toString(fanCount));
        mProgressBar.setVisibility(View.GONE);
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        getUserProfile();
        retrieveUserVideosAndDisplay();
    }

    /**
     * Each tick finds the first visible view in the order one to five, hides it and shows the
     * next, with five wrapping back to one. For example, if one is visible, two becomes visible.
     * If one and two are both visible, one is hidden and two stays shown, leaving a single visible
     * view. If none is visible, the first is shown.
     */
    private void animateProfilePicture() {
        if(mUIUpdater != null){
            mUIUpdater.stopUpdates();
            mUIUpdater = null;
        }
        mUIUpdater = new UIUpdater(
                new Runnable() {
                    @Override
                    public void run() {
                        if (mCivProfile.getVisibility() == View.VISIBLE) {
                            mCivProfile.setVisibility(View.INVISIBLE);
                            mCivProfile2.setVisibility(View.VISIBLE);
                        } else if (mCivProfile2.getVisibility() == View.VISIBLE) {
                            mCivProfile2.setVisibility(View.INVISIBLE);
                            mCivProfile3.setVisibility(View.VISIBLE);
                        } else if (mCivProfile3.getVisibility() == View.VISIBLE) {
                            mCivProfile3.setVisibility(View.INVISIBLE);
                            mCivProfile4.setVisibility(View.VISIBLE);
                        } else if (mCivProfile4.getVisibility() == View.VISIBLE) {
                            mCivProfile4.setVisibility(View.INVISIBLE);
                            mCivProfile5.setVisibility(View.VISIBLE);
                        } else if (mCivProfile5.getVisibility() == View.VISIBLE) {
                            mCivProfile5.setVisibility(View.INVISIBLE);
                            mCivProfile.setVisibility(View.VISIBLE);
                        } else {
                            mCivProfile.setVisibility(View.VISIBLE);
                        }
                    }
                });
        mUIUpdater.startUpdates();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the rotation so the Runnable no longer changes these views after the fragment is
        // destroyed.
        if(mUIUpdater != null){
            mUIUpdater.stopUpdates();
        }
    }

    private void initRecyclerView() {
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        // The same title string is passed to PopularVideosActivity when a video is tapped.
        mUserVideosAdapter = new UserVideosAdapter(getString(R.string.user_videos_activity_title));
        mUserVideosAdapter.setListener(this);
        mVideosRecyclerView.setLayoutManager(mLinearLayoutManager);
        mVideosRecyclerView.setAdapter(mUserVideosAdapter);
        // Only the current page is read from this listener, in displayVideos.
        mEndlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(
                mLinearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Only logs the page, so scrolling never fetches more videos.
                Log.v("onLoadMore", "---> Page: " + page);
            }
        };

        mVideosRecyclerView.addOnScrollListener(mEndlessRecyclerViewScrollListener);
        if(mCurrentContestId != null){
            // Passed to the adapter only when the fragment was given the contest id argument.
            mUserVideosAdapter.setmCurrentUserVideoId(mCurrentContestId);
        }
    }

    private void retrieveUserVideosAndDisplay() {
        // Each answer replaces the adapter's whole list rather than appending to it.
        mVideoManager.getUserVideos(new OnResponseCallback<ArrayList<Video>>() {
            @Override
            public void onSuccess(ArrayList<Video> response) {
                // The list is set here and again on the UI thread in displayVideos.
                mUserVideosAdapter.setVideos(response);
                displayVideos(response);
            }

            @Override
            public void onFailure(Exception e) {
                // A failed fetch only prints the stack trace and leaves the current list on
                // screen.
                e.printStackTrace();
            }
        });
    }

    private void displayVideos(final ArrayList<Video> videos) {
        // Skips the update once the fragment has no activity or view, as the profile callbacks do.
        if (getActivity() != null && getView() != null) {
            int currentPage = mEndlessRecyclerViewScrollListener.getCurrentPage();
            // On page one the adapter is notified at once, before the posted update below runs.
            if (currentPage == 1) {
                mUserVideosAdapter.notifyDataSetChanged();
            }
            // runOnUiThread runs the block at once when already on the UI thread, or otherwise
            // posts it there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mUserVideosAdapter.setVideos(videos);
                    mUserVideosAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onItemClickListener(List<Video> videos, int position) {
        // Passes the whole list and the tapped position, so the viewer opens at that video.
        PopularVideosActivity.startInstance(getContext(), videos, getString(R.string.user_videos_activity_title), position);
    }

    @Override
    public void onFollowingPressed(String userId, UserVideosAdapter.UserProfileViewHolder userProfileViewHolder) {

    }

    @Override
    public void onSharedPressed(Video video) {
        ((MainActivity)getActivity()).getmProgressBar().setVisibility(View.VISIBLE);
        FamousShareDialog.newInstance(getFragmentManager(), video, new FamousShareDialog.ActionListener() {
            @Override
            public void onCloseClick() {
            }

            @Override
            public void onSharedSuccessful() {}

            @Override public void onSharedError() {}

            @Override
            public void onVideoReadyToShare() {
                ((MainActivity)getActivity()).getmProgressBar().setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the app-wide FFmpeg instance, so leaving this screen stops any running command,
        // whichever screen started it.
        FFmpeg ffmpeg = FFmpeg.getInstance(FamousApp.getInstance());
        if (ffmpeg.isFFmpegCommandRunning()) {
            ffmpeg.killRunningProcesses();
        }
    }
}
