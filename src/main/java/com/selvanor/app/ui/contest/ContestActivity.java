/*
 * Shows one contest on a screen with a collapsible header and four tabbed pages, and launches the
 * add-video flow. The contest arrives as an intent extra; onCreate fetches its prizes first, and
 * only on success does initActivity build the views, wire the tab and overlay listeners and set up
 * the locked sidebar drawer. The header either plays the sponsor video, the first time the contest
 * is seen, or shows a static cover with a status badge. Collapsing and expanding the app bar hands
 * playback back and forth between that header video and the video in the current Today or Top
 * page. Permission results resume whichever add-video option was last tapped, using
 * mOptionClicked.
 */
package com.selvanor.app.ui.contest;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.selvanor.app.FamousApp;
import com.selvanor.app.R;
import com.selvanor.app.business.managers.ContestManager;
import com.selvanor.app.dal.remoteRepositories.ContestRemoteRepository;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.dal.webServices.dto.UpdateContestResponse;
import com.selvanor.app.model.Contest;
import com.selvanor.app.model.Prize;
import com.selvanor.app.ui.BaseActivity;
import com.selvanor.app.ui.contest.addvideo.AddVideoActivity;
import com.selvanor.app.ui.contest.custom.AddVideoOverlay;
import com.selvanor.app.ui.contest.custom.AppBarStateChangeListener;
import com.selvanor.app.ui.contest.sidebar_menu.ContestsSidebarFragment;
import com.selvanor.app.ui.util.AnimationUtil;
import com.selvanor.app.ui.util.TimeUtil;
import com.selvanor.app.ui.widget.NonSwipeableViewPager;
import com.selvanor.app.util.AppsFlyerUtil;
import com.selvanor.app.util.Dialogs;
import com.selvanor.app.util.FamousPrefsManager;
import com.selvanor.app.util.WelmelioUtil;
import com.selvanor.app.util.OnReturnCallback;
import com.selvanor.app.util.Utils;
import com.selvanor.app.util.mixpanel.MixpanelUtil;
import com.github.nisrulz.sensey.Sensey;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.List;

public class ContestActivity extends BaseActivity {


    /**
     * Values for mOptionClicked, recorded when an add-video option is tapped so the same flow can
     * be restarted after the record-video permission result.
     */
    private static final int OPTION_PICK_AUDIO = 0;
    private static final int OPTION_FREE_STYLE = 1;

    private int mOptionClicked;
    /**
     * Request codes that onRequestPermissionsResult tells apart: 0 re-checks storage permissions
     * and 1 resumes the add-video option.
     */
    private static final int PERMISSION_REQUEST = 0;
    private static final int PERMISSION_REQUEST_RECORD_VIDEO = 1;

    public static final String TAG = ContestActivity.class.getSimpleName();
    public static boolean mRefreshInstance = false;
    private static final String EXTRA_CONTEST = TAG + ".EXTRA_CONTEST";
    private static final String WELMELIO_DEEP_LINK_SHOW_VIDEO_ANNOUNCEMENT = TAG + ".EXTRA_ANNOUNCEMENT";

    /**
     * Static, so every instance shares it; this activity only ever sets it to true, in
     * setDataHeader, once the contest end date has passed.
     */
    public static Boolean mContestStatusClosed = false;

    private Contest contest;
    private AppBarLayout appBarLayout;
    private RelativeLayout coachMark;
    private NonSwipeableViewPager viewPager;
    private ContestPagerAdapter contestPagerAdapter;
    private ImageView mIvBack, mIvSidebarMenu;

    private TextView mTvContestHeaderTitle;
    private TextView mTvContestHeaderTimeLeft;
    private RelativeLayout mRLHeader;
    private ImageView backgroundView, mIvHeaderContestImage, mIvContestHeaderClosed, mIvContestHeaderTimeLeft, mIvContestComingSoon;
    private View mProgressBar, mContestHeaderOverlay;
    private CircularProgressBar mProgressBarIntroVideo;
    private EMVideoView mVideoHeader = null;
    private RelativeLayout mContestHeaderContainer;

    private String contestOverlay;
    private TextView mTvToday, mTvTop, mTvPrize, mTvRule, mCurrentSelectedTab;
    private ImageView mIvContestHeaderPlayButton;

    private RelativeLayout mTabsSelector;
    private int mShowHeaderCount;
    private AddVideoOverlay mAddVideoOverlay;

    private boolean showWelmelioContestAnnouncement;
    /**
     * Told the new page position after each page change in the view pager, once the page fragments
     * have been resumed and paused.
     */
    private OnTabSelectListener mOnTabSelectListener;

    private AppsFlyerUtil appsFlyerUtil = new AppsFlyerUtil();
    /**
     * Position of the page shown before the latest page change; onPageSelected reads it to find
     * the fragment to pause before overwriting it.
     */
    int currentPosition = 0;

    public void setOnTabSelectListener(OnTabSelectListener onTabSelectListener) {
        this.mOnTabSelectListener = onTabSelectListener;
    }


    /**
     * Fetches the full contest by id and opens the screen only when the fetch succeeds; on failure
     * the error message is shown in a dialog on the given context.
     */
    public static void startInstance(final Context context, String contestId) {
        ContestManager contestManager = new ContestManager();
        contestManager.getContestDetails(contestId, new OnResponseCallback<Contest>() {
            @Override
            public void onSuccess(Contest response) {
                Intent i = new Intent(context, ContestActivity.class);
                i.putExtra(EXTRA_CONTEST, response);
                context.startActivity(i);
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                Dialogs.simpleDialog(context, e.getMessage());
            }
        });
    }


    /**
     * Same as startInstance, but adds FLAG_ACTIVITY_NEW_TASK so it can start from a context that
     * is not an Activity. It also passes the announcement flag, which keeps the header expanded
     * for an already seen contest.
     */
    public static void startInstanceFromWelmelioDeepLink(final Context context, String contestId, final boolean contestAnnouncement) {
        ContestManager contestManager = new ContestManager();
        contestManager.getContestDetails(contestId, new OnResponseCallback<Contest>() {
            @Override
            public void onSuccess(Contest response) {
                Intent i = new Intent(context, ContestActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra(EXTRA_CONTEST, response);
                i.putExtra(WELMELIO_DEEP_LINK_SHOW_VIDEO_ANNOUNCEMENT, contestAnnouncement);
                context.startActivity(i);
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                Dialogs.simpleDialog(context, e.getMessage());
            }
        });
    }


    /**
     * Opens the screen directly with a contest already loaded; onCreate still fetches its prizes
     * before building the views.
     */
    public static void startInstance(Context context, Contest contest) {
        Intent i = new Intent(context, ContestActivity.class);
        i.putExtra(EXTRA_CONTEST, contest);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contest);
        // The contest extra must be present, because its id is read right away to fetch prizes.
        contest = (Contest) getIntent().getSerializableExtra(EXTRA_CONTEST);
        showWelmelioContestAnnouncement = getIntent().getBooleanExtra(WELMELIO_DEEP_LINK_SHOW_VIDEO_ANNOUNCEMENT, false);
        WelmelioUtil.addViewContestEvent(contest);

        ContestManager contestManager = new ContestManager();
        // The UI is built only after prizes arrive, since the pager pages and header read the
        // contest. If this fails, the screen closes once the dialog is acknowledged.
        contestManager.getContestPrizes(contest.getId(), new OnResponseCallback<List<Prize>>() {
            @Override
            public void onSuccess(List<Prize> response) {
                contest.setPrizes(response);
                initActivity();
            }

            @Override
            public void onFailure(Exception e) {
                Dialogs.simpleActionDialog(ContestActivity.this, e.getMessage(), new OnReturnCallback<Boolean>() {
                    @Override
                    public void onReturn(Boolean returnValue) {
                        finish();
                    }
                });
            }
        });
    }

    public interface OnTabSelectListener {
        void onTabSelect(int position);
    }

    /**
     * Builds the screen in order: the views, including the header and pager, then the add-video
     * overlay, then the listeners. setListener needs mAddVideoOverlay, which initViews assigns, so
     * the order cannot change.
     */
    private void initActivity() {

        initViews();
        showAddVideoOverlay();
        setListener();

        //appsflyer inject when view contest
        appsFlyerUtil.viewedContest(getApplicationContext());

        // The coach mark appears at most once: only for a contest already seen that has videos,
        // and the preference is set before it is shown so it won't show again.
        if (contest.getVideoCount() > 0 && !FamousPrefsManager.getContestCoachMarkStatus() && contest.isSeened()) {
            FamousPrefsManager.setContestCoachMarkStatus(true);
            showCoachMark();
        }

        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        final View drawerView = findViewById(R.id.drawer);
        // The drawer starts locked closed so it cannot be swiped open; it opens only from the
        // sidebar button.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Set after setListener, so this listener replaces the shared click listener that
        // setListener gave the sidebar button.
        mIvSidebarMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer opens only when the app bar has scrolled up: when fully expanded,
                // bottom equals height, for example 600 and 600, so the difference is 0 and the
                // tap is ignored; when collapsed to bottom 150 the difference is 450 and the
                // drawer opens.
                if (((appBarLayout.getHeight() - appBarLayout.getBottom()) != 0)) {
                    Fragment detail = ContestsSidebarFragment.newInstance(contest.getId(), contest.getOverlayColor());
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.frame_fragment, detail);
                    ft.commit();
                    // The drawer is unlocked just long enough to open it, then locked open so a
                    // swipe cannot dismiss it; only the close button below closes it.
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    drawerLayout.openDrawer(drawerView);
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);


                    MixpanelUtil.pageLoaded("Right list of contests");
                    // The page video is paused while the sidebar covers it and restarted by the
                    // close button.
                    stopVideoFromCurrentFragment();
                }
            }
        });


        View btnCloseSidebar = findViewById(R.id.btn_close_sidebarmenu);
        btnCloseSidebar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout != null) {
                    drawerLayout.closeDrawer(drawerView);
                }
                startVideoFromCurrentFragment();
            }
        });


        // The page-load events are sent only when the storage permission check passes.
        if (Utils.checkStoragePermissions(this)) {
            MixpanelUtil.pageLoaded("Contest information");
            MixpanelUtil.pageLoaded("Contest details");
            MixpanelUtil.pageLoaded("Today videos");
        }
    }

    /**
     * Needs the header views from initViews to be looked up first, because setDataHeader fills
     * them. There are three cases. For a contest not yet seen, the header expands and plays the
     * sponsor video, and the server is told it has been seen. A seen contest with no videos shows
     * the expanded static header. A seen contest with videos collapses, unless it was opened from
     * the announcement deep link.
     */
    public void setContestHeader() {
        setDataHeader();

        if (!contest.isSeened()) {
            appBarLayout.setExpanded(true);
            playHeaderVideo();

            ContestRemoteRepository contestRemoteRepository = new ContestRemoteRepository();
            // The local seen flag is set only when the server update succeeds; on failure it stays
            // false, so the collapse handler below will not hand playback to the page.
            contestRemoteRepository.updateContest(contest.getId(), true, new OnResponseCallback<UpdateContestResponse>() {
                @Override
                public void onSuccess(UpdateContestResponse response) {
                    contest.setSeened(true);
                }

                @Override
                public void onFailure(Exception e) {
                }
            });
        } else {
            if (contest.getVideoCount() == 0) {
                appBarLayout.setExpanded(true);
                setContestHeaderVisible();
            } else {
                if (!showWelmelioContestAnnouncement) {
                    appBarLayout.setExpanded(false);
                }
            }
        }

        // On collapse of a seen contest, the header video is dropped and page playback resumes. On
        // expand, it only acts when a header video object exists and is not playing; after
        // completion or stopHeaderVideo that object is null, so expanding then changes nothing.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.COLLAPSED) {
                    if (contest.isSeened()) {
                        stopHeaderVideo();
                        startVideoFromCurrentFragment();
                    }
                } else if (state == State.EXPANDED) {
                    if (mVideoHeader != null && !mVideoHeader.isPlaying()) {
                        setContestHeaderVisible();
                        stopVideoFromCurrentFragment();
                    }

                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            Sensey.getInstance().setupDispatchTouchEvent(ev);
            return super.dispatchTouchEvent(ev);
        } catch (NullPointerException exception) {
            exception.printStackTrace();
            return false;
        }
    }

    /**
     * Animates the selector bar to the tab's width and moves it to the tab's x position on screen,
     * so it depends on the tab already being laid out.
     */
    private void updateTabsSelector(TextView tabBtn) {
        AnimationUtil.resizeWidthAnimation(mTabsSelector, tabBtn.getWidth());
        int[] loc = new int[2];
        tabBtn.getLocationOnScreen(loc);
        mTabsSelector.setX(loc[0]);
    }


    private void setListener() {
        View.OnClickListener btnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_back:
                        finish();
                        break;
                    // Today and Top expand the header when the contest has no videos, so the empty
                    // state stays visible, and collapse it otherwise; they also bring the
                    // add-video overlay back after Prizes or Rules hid it.
                    case R.id.tv_today:
                        MixpanelUtil.pageLoaded("Today videos");
                        if (contest.getVideoCount() == 0) {
                            appBarLayout.setExpanded(true);
                        } else {
                            appBarLayout.setExpanded(false);
                        }

                        if (mAddVideoOverlay.getVisibility() != View.VISIBLE) {
                            showAddVideoOverlay();
                        }
                        updateTabsSelector(mTvToday);
                        mCurrentSelectedTab = mTvToday;
                        viewPager.setCurrentItem(ContestPagerAdapter.PAGE_TODAY);
                        break;
                    case R.id.tv_top:
                        MixpanelUtil.pageLoaded("Top videos");
                        if (contest.getVideoCount() == 0) {
                            showAddVideoOverlay();
                            appBarLayout.setExpanded(true);
                        } else {
                            appBarLayout.setExpanded(false);
                        }

                        if (mAddVideoOverlay.getVisibility() != View.VISIBLE) {
                            showAddVideoOverlay();
                        }
                        mCurrentSelectedTab = mTvTop;
                        updateTabsSelector(mTvTop);
                        viewPager.setCurrentItem(ContestPagerAdapter.PAGE_TOP);
                        break;
                    // Prizes and Rules hide the add-video overlay and collapse the header when it
                    // is on screen.
                    case R.id.tv_prize:
                        MixpanelUtil.pageLoaded("Prizes");
                        hideTopAddVideoOverlay();
                        if (appBarLayout.isShown()) {
                            appBarLayout.setExpanded(false);
                        }

                        mCurrentSelectedTab = mTvPrize;
                        updateTabsSelector(mTvPrize);
                        viewPager.setCurrentItem(ContestPagerAdapter.PAGE_PRIZES);
                        break;
                    case R.id.tv_rules:
                        MixpanelUtil.pageLoaded("Rules");
                        hideTopAddVideoOverlay();
                        if (appBarLayout.isShown()) {
                            appBarLayout.setExpanded(false);
                        }

                        mCurrentSelectedTab = mTvRule;
                        updateTabsSelector(mTvRule);
                        viewPager.setCurrentItem(ContestPagerAdapter.PAGE_RULES);
                        break;
                    // The page video is stopped first so only the header video plays.
                    case R.id.iv_play_header_video:
                        stopVideoFromCurrentFragment();
                        playHeaderVideo();
                        break;
                }
            }
        };

        mIvBack.setOnClickListener(btnClickListener);
        mIvSidebarMenu.setOnClickListener(btnClickListener);
        mTvToday.setOnClickListener(btnClickListener);
        mTvTop.setOnClickListener(btnClickListener);
        mTvPrize.setOnClickListener(btnClickListener);
        mTvRule.setOnClickListener(btnClickListener);
        mIvContestHeaderPlayButton.setOnClickListener(btnClickListener);
        mAddVideoOverlay.setOnOptionClickListener(new AddVideoOverlay.OnOptionClickListener() {
            @Override
            public void onPickAudioClick(AddVideoOverlay view, View audioOptionButton) {
                // The option is stored before the permission check so that
                // onRequestPermissionsResult can restart this flow if permission has to be granted
                // first.
                mOptionClicked = OPTION_PICK_AUDIO;

                if (!Utils.checkRecordVideoPermissions(ContestActivity.this)) {
                    return;
                }
                view.toggle();
                // When the header is showing, its video is stopped and the bar collapsed, and the
                // thread pauses 50 ms before the page video is stopped and the recorder opened;
                // passing true selects the pick-audio variant.
                if (appBarLayout != null && appBarLayout.isShown()) {
                    stopHeaderVideo();
                    appBarLayout.setExpanded(false);

                    try {
                        Thread.sleep(50);
                        stopVideoFromCurrentFragment();
                        AddVideoActivity.startInstance(ContestActivity.this, contest, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    AddVideoActivity.startInstance(ContestActivity.this, contest, true);
                }
            }

            @Override
            public void onFreeStyleClick(AddVideoOverlay view, View v) {

                // Same flow as onPickAudioClick, but it opens the recorder without the pick-audio
                // argument.
                mOptionClicked = OPTION_FREE_STYLE;

                if (!Utils.checkRecordVideoPermissions(ContestActivity.this)) {
                    return;
                }
                view.toggle();

                if (appBarLayout != null && appBarLayout.isShown()) {
                    stopHeaderVideo();
                    appBarLayout.setExpanded(false);
                    try {
                        Thread.sleep(50);
                        stopVideoFromCurrentFragment();
                        AddVideoActivity.startInstance(ContestActivity.this, contest);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    AddVideoActivity.startInstance(ContestActivity.this, contest);
                }
            }
        });
    }

    private void showAddVideo() {
    }


    /**
     * Fades the coach mark in over 1000 ms, and its OK button fades it out over 500 ms; the
     * tutorial-completed event is sent as soon as it is shown.
     */
    private void showCoachMark() {
        final RelativeLayout coachMarkView = (RelativeLayout) findViewById(R.id.coach_mark);
        AnimationUtil.fadeIn(coachMarkView, 1000);
        coachMarkView.findViewById(R.id.btn_coach_mark_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtil.fadeOut(coachMarkView, 500);
            }
        });
        MixpanelUtil.userCompletesTutorial();
    }

    private void initViews() {
        coachMark = (RelativeLayout) findViewById(R.id.item_coach_mark);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        mRLHeader = (RelativeLayout) findViewById(R.id.root);
        backgroundView = (ImageView) findViewById(R.id.background);
        mContestHeaderOverlay = findViewById(R.id.contest_overlay);
        mContestHeaderContainer = (RelativeLayout) findViewById(R.id.rl_contest_header);
        mIvHeaderContestImage = (ImageView) findViewById(R.id.iv_sponsor_video);
        mProgressBarIntroVideo = (CircularProgressBar) findViewById(R.id.progress_intro_video);
        mIvContestHeaderTimeLeft = (ImageView) findViewById(R.id.iv_time_left);
        mTvContestHeaderTitle = (TextView) findViewById(R.id.contest_name);
        mTvContestHeaderTimeLeft = (TextView) findViewById(R.id.remaining_time);
        mIvContestHeaderClosed = (ImageView) findViewById(R.id.iv_contest_closed);
        mIvContestComingSoon = (ImageView) findViewById(R.id.iv_coming_soon);
        mIvContestHeaderPlayButton = (ImageView) findViewById(R.id.iv_play_header_video);

        // Runs after the header views above are found and before the pager is created.
        setContestHeader();
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvSidebarMenu = (ImageView) findViewById(R.id.iv_sidebar_menu);
        TextView titleView = (TextView) findViewById(R.id.title_view);
        titleView.setText(contest.getName());
        // Stored in static fields of MixpanelUtil so that later events can be tagged with this
        // contest.
        MixpanelUtil.contestName = contest.getName();
        MixpanelUtil.contestId = contest.getId();
        viewPager = (NonSwipeableViewPager) findViewById(R.id.contest_viewPager);

        // Keeps up to three pages on each side of the current one in memory, so switching tabs
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(3);

        // The seen flag is read here, at build time; the adapter does not see a later change made
        // by the server update callback.
        contestPagerAdapter = new ContestPagerAdapter(getSupportFragmentManager(), contest, contest.isSeened());
        viewPager.setAdapter(contestPagerAdapter);
        mTvToday = (TextView) findViewById(R.id.tv_today);
        mTvTop = (TextView) findViewById(R.id.tv_top);
        mTvPrize = (TextView) findViewById(R.id.tv_prize);
        mTvRule = (TextView) findViewById(R.id.tv_rules);
        mProgressBar = findViewById(R.id.progress_default);
        mTabsSelector = (RelativeLayout) findViewById(R.id.contest_tabs_selector);
        mCurrentSelectedTab = mTvToday;
        updateTabsSelector(mCurrentSelectedTab);


        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The new page is resumed before the old one is paused. currentPosition still
                // holds the old page at that point and is updated only afterwards.
                FragmentLifecycle fragmentToShow = (FragmentLifecycle) contestPagerAdapter.getItem(position);
                fragmentToShow.onResumeFragment();

                FragmentLifecycle fragmentToHide = (FragmentLifecycle) contestPagerAdapter.getItem(currentPosition);
                fragmentToHide.onPauseFragment();

                currentPosition = position;
                if (mOnTabSelectListener != null) {
                    mOnTabSelectListener.onTabSelect(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mAddVideoOverlay = (AddVideoOverlay) findViewById(R.id.addVideoOverlayTop);
        // With no videos, the background takes the contest's overlay color to match the expanded
        // empty header.
        if (contest.getVideoCount() == 0) {
            backgroundView.setBackgroundResource(contest.getOverlayColor());
        }
    }

    private void setDataHeader() {
        Picasso.with(FamousApp.getInstance()).load(contest.getCoverUrl()).into(mIvHeaderContestImage);
        mTvContestHeaderTitle.setText(contest.getName());
        mContestHeaderOverlay.setBackgroundResource(contest.getOverlayColor());
        // An end date at or before now counts as closed: the time-left text is cleared and the
        // shared closed flag is set. Otherwise the text is built from TimeUtil's day count for the
        // end date.
        if (contest.getEndDate() <= System.currentTimeMillis()) {
            mTvContestHeaderTimeLeft.setText("");
            mContestStatusClosed = true;
        } else {
            mTvContestHeaderTimeLeft.setText(getString(R.string.contests_time_left, TimeUtil.fromMillisToDays(contest.getEndDate())));
        }
    }

    private void playHeaderVideo() {
        Log.d(TAG, "playHeaderVideo()");
        initHeaderVideo(contest.getSponsorVideo());
    }

    /**
     * Releases any earlier player, hides the whole static header behind a spinner, and builds a
     * new player. The player is added to the container at index 0, behind the other header
     * children, only once it is prepared, and then starts.
     */
    private void initHeaderVideo(final String videoUrl) {
        if (mVideoHeader != null) {
            mVideoHeader.release();
            mVideoHeader = null;
        }

        mProgressBarIntroVideo.setVisibility(View.VISIBLE);
        mIvHeaderContestImage.setVisibility(View.INVISIBLE);
        mIvContestHeaderPlayButton.setVisibility(View.INVISIBLE);
        mTvContestHeaderTitle.setVisibility(View.INVISIBLE);
        mContestHeaderOverlay.setVisibility(View.INVISIBLE);
        mIvContestHeaderTimeLeft.setVisibility(View.INVISIBLE);
        mTvContestHeaderTimeLeft.setVisibility(View.INVISIBLE);
        mIvContestHeaderClosed.setVisibility(View.INVISIBLE);
        mIvContestHeaderPlayButton.setVisibility(View.INVISIBLE);
        mIvContestComingSoon.setVisibility(View.INVISIBLE);


        mVideoHeader = new EMVideoView(this);
        mVideoHeader.setScaleType(ScaleType.CENTER_TOP_CROP);
        mVideoHeader.setVideoURI(Uri.parse(videoUrl));
        mVideoHeader.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared() {
                mProgressBarIntroVideo.setVisibility(View.GONE);
                mContestHeaderContainer.addView(mVideoHeader, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mVideoHeader.start();
            }

        });

        mVideoHeader.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                // On completion the player is released, removed and nulled, so the expand handler
                // in setContestHeader no longer sees it; then the static header is restored.
                if (mVideoHeader != null) {
                    mVideoHeader.release();
                    mContestHeaderContainer.removeView(mVideoHeader);
                    mVideoHeader = null;
                }
                setContestHeaderVisible();

            }
        });

        mVideoHeader.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError() {
                // Returning false lets the completion listener restore the static header.
                mProgressBarIntroVideo.setVisibility(View.GONE);
                Dialogs.simpleDialog(ContestActivity.this, getString(R.string.error_video_stream));
                return false;
            }
        });
    }

    /**
     * Safe to call when no video exists: it then only restores the static header. onDestroy relies
     * on this.
     */
    private void stopHeaderVideo() {
        if (mVideoHeader != null) {
            mVideoHeader.pause();
            mVideoHeader.release();
            mContestHeaderContainer.removeView(mVideoHeader);
            mVideoHeader = null;
        }
        setContestHeaderVisible();
    }

    private void setContestHeaderVisible() {
        // Does nothing until initViews has found these views, which covers calls made before the
        // prize fetch has built the screen.
        if (mTvContestHeaderTitle != null && mContestHeaderOverlay != null && mIvHeaderContestImage != null
                && mIvContestHeaderPlayButton != null) {
            mTvContestHeaderTitle.setVisibility(View.VISIBLE);
            mContestHeaderOverlay.setVisibility(View.VISIBLE);
            mIvHeaderContestImage.setVisibility(View.VISIBLE);
            mIvContestHeaderPlayButton.setVisibility(View.VISIBLE);
            // An ended contest takes precedence: if the end date has passed, the closed badge
            // shows even if the start date is also in the future. Coming soon applies only when
            // the contest has not ended and its start is at or after now; otherwise both badges
            // are hidden and the time left is shown.
            if (contest.getEndDate() <= System.currentTimeMillis()) {
                mIvContestHeaderClosed.setVisibility(View.VISIBLE);
                mIvContestHeaderTimeLeft.setVisibility(View.INVISIBLE);
                mTvContestHeaderTimeLeft.setVisibility(View.INVISIBLE);
            } else if (contest.getStartDate() >= System.currentTimeMillis()) {
                mIvContestComingSoon.setVisibility(View.VISIBLE);
                mIvContestHeaderTimeLeft.setVisibility(View.INVISIBLE);
                mTvContestHeaderTimeLeft.setVisibility(View.INVISIBLE);
            } else {
                mIvContestHeaderClosed.setVisibility(View.GONE);
                mIvContestComingSoon.setVisibility(View.GONE);
                mIvContestHeaderTimeLeft.setVisibility(View.VISIBLE);
                mTvContestHeaderTimeLeft.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideTopAddVideoOverlay() {
        AnimationUtil.fadeOut(mAddVideoOverlay, 100);
    }

    /**
     * The overlay appears only while the contest end date is in the future, with the empty-contest
     * text added when there are no videos; an ended contest hides it entirely.
     */
    private void showAddVideoOverlay() {
        if (contest.getEndDate() > System.currentTimeMillis()) {
            AnimationUtil.fadeIn(mAddVideoOverlay, 500);
            mAddVideoOverlay.setVisibility(View.VISIBLE);
            if (contest.getVideoCount() == 0) {
                mAddVideoOverlay.findViewById(R.id.empty_contest_description).setVisibility(View.VISIBLE);
            }
        } else {
            mAddVideoOverlay.setVisibility(View.GONE);
        }
    }

    private void stopVideoFromCurrentFragment() {
        // Looks the fragment up by the pager's current item index in the fragment manager's list,
        // so it depends on that list holding the pages in page order. Only the Today and Top pages
        // have video to stop.
        Fragment fragment = getSupportFragmentManager().getFragments().get(viewPager.getCurrentItem());
        if (fragment instanceof ContestTodayFragment) {
            ((ContestTodayFragment) fragment).stopVideoPlay();
            ((ContestTodayFragment) fragment).stopTouchDetection();
        } else if (fragment instanceof ContestTopFragment) {
            ((ContestTopFragment) fragment).stopVideoPlay();
            ((ContestTopFragment) fragment).stopTouchDetection();
        }
    }

    private void startVideoFromCurrentFragment() {
        Log.d(TAG, "startVideoFromCurrentFragment");
        // Mirrors stopVideoFromCurrentFragment with the same index lookup, restarting playback and
        // touch detection on the Today or Top page.
        Fragment fragment = getSupportFragmentManager().getFragments().get(viewPager.getCurrentItem());
        if (fragment instanceof ContestTodayFragment) {
            ((ContestTodayFragment) fragment).startVideoPlay();
            ((ContestTodayFragment) fragment).startTouchDetection();
        } else if (fragment instanceof ContestTopFragment) {
            ((ContestTopFragment) fragment).startVideoPlay();
            ((ContestTopFragment) fragment).startTouchDetection();
        }

    }

    public Contest getContest() {
        return contest;
    }

    public View getmProgressBar() {
        return mProgressBar;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // After the record-video request, if permission is now granted, the last tapped option is
        // relaunched after 200 ms. This request code then falls through to the superclass call
        // below.
        if (requestCode == PERMISSION_REQUEST_RECORD_VIDEO) {
            if (!Utils.checkRecordVideoPermissions(this)) {
                return;
            }
            mAddVideoOverlay.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switch (mOptionClicked) {
                        case OPTION_PICK_AUDIO:
                            AddVideoActivity.startInstance(ContestActivity.this, contest, true);
                            break;
                        case OPTION_FREE_STYLE:
                            AddVideoActivity.startInstance(ContestActivity.this, contest);
                            break;
                    }
                }
            }, 200);

        }

        // For the storage request the result is consumed here. When the check fails it is run once
        // more, and the superclass is never called.
        if (requestCode == PERMISSION_REQUEST) {
            if (!Utils.checkStoragePermissions(this)) {
                Utils.checkStoragePermissions(this);
            }
            return;
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the header player and cancels every pending AndroidNetworking request, so no
        // callback from this screen runs after it is gone.
        stopHeaderVideo();
        AndroidNetworking.forceCancelAll();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    /**
     * True only when the contest reports itself active.
     */
    private boolean canAddVideo(Contest contest) {
        if (contest.isActive()) {
            return true;
        }

        return false;
    }

}
