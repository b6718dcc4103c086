/*
 * Shows a share sheet for a contest video and records share analytics. The static newInstance(fm,
 * video, listener) first makes sure there is a local file. It downloads a missing video, then
 * reuses or builds a watermarked copy through VideoProcessor, and only then does createShareDialog
 * pick the title, subtitle, rank image or prize from ownership, position and likes. The fragment
 * reads those Bundle arguments in onCreate and binds views in onViewCreated. Each share button
 * hands the local file to a platform helper, then logs to WelmelioUtil, Mixpanel and AppsFlyer.
 * The analytics video id sits in a static field, so it holds the id of the video whose dialog was
 * prepared last.
 */
package com.selvanor.app.ui.contest.addvideo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.selvanor.app.FamousApp;
import com.selvanor.app.R;
import com.selvanor.app.business.media.AppMediaStorage;
import com.selvanor.app.business.media.VideoProcessor;
import com.selvanor.app.dal.remoteRepositories.VideoRemoteRepository;
import com.selvanor.app.dal.webServices.download.DownloadListener;
import com.selvanor.app.dal.webServices.download.DownloadStatus;
import com.selvanor.app.model.Prize;
import com.selvanor.app.model.User;
import com.selvanor.app.model.Video;
import com.selvanor.app.ui.BaseDialog;
import com.selvanor.app.util.AppsFlyerUtil;
import com.selvanor.app.util.Dialogs;
import com.selvanor.app.util.FamousPrefsManager;
import com.selvanor.app.util.WelmelioUtil;
import com.selvanor.app.util.SocialShareUtils;
import com.selvanor.app.util.TextGradient;
import com.selvanor.app.util.mixpanel.MixpanelUtil;
import com.selvanor.app.util.social.FacebookUtils;
import com.selvanor.app.util.social.InstagramUtil;
import com.selvanor.app.util.social.TwitterUtil;
import com.selvanor.app.util.social.WhatsAppUtil;
import com.squareup.picasso.Picasso;

import java.io.File;

public class FamousShareDialog extends BaseDialog {
    public static final String TAG = FamousShareDialog.class.getSimpleName();
    /**
     * Prefix of every message given to the share helpers; Twitter and the default chooser get the
     * deep link appended to it, while Facebook, Messenger, WhatsApp and Instagram get it alone.
     */
    private static final String SHARE_MESSAGE = "Hey! Check out this video in Famous ";

    /**
     * Has a single %s slot that createShareDialog fills with the video id to build the deep link
     * stored under ARG_FAMOUS_URL.
     */
    private static final String SHARE_DEEPLINK_FORMAT = "http://links.example/com.selvanor.app?af_dp=famous://video=%s&af_web_dp=https://www.app.example";

    /**
     * Argument keys are prefixed with the class's simple name so they stay distinct from other
     * keys in the same Bundle; the eight-argument newInstance writes them and onCreate reads them
     * back.
     */
    public static final String ARG_TITLE = TAG + ".ARG_TITLE";
    public static final String ARG_SUBTITLE = TAG + ".ARG_SUBTITLE";
    public static final String ARG_SHARE_URL = TAG + ".ARG_SHARE_URL";
    public static final String ARG_LIKES = TAG + ".ARG_LIKES";
    public static final String ARG_POSITION = TAG + ".ARG_POSITION";
    public static final String ARG_PRIZE_TEXT = TAG + ".ARG_PRIZE_TEXT";
    public static final String ARG_PRIZE_IMG = TAG + ".ARG_PRIZE_IMG";
    public static final String ARG_FAMOUS_URL = TAG + ".ARG_FAMOUS_URL";
    public static final String ARG_OWNER_NAME = TAG + ".ARG_OWNER_NAME";

    /**
     * Set to this instance in onCreate so the anonymous click listener can dismiss the dialog.
     */
    private FamousShareDialog mFamousShareDialog;
    /**
     * Each CallbackManager is paired with one Facebook dialog in onCreate and is fed activity
     * results in onActivityResult; without that forwarding the registered callbacks would not run.
     */
    CallbackManager fbShareCallbackManager;
    CallbackManager messengerShareCallbackManager;
    MessageDialog messengerShareDialog;
    ShareDialog fbShareDialog;

    /**
     * Static and created lazily on the first watermark request, then reused by later calls in the
     * same process; it stays null until VideoProcessor.getInstance reports success.
     */
    private static VideoProcessor videoProcessor;
    private ImageView mBtnClose, mBtnFacebook, mBtnMessenger, mBtnWhatsapp, mBtnInstagram, mBtnTwitter, mBtnDefault;

    private String mTitle, mSubtitle, mShareUrl, mPrizeText, mPrizeImg, mAppUrl;
    private int mLikes, mPosition;
    private AppsFlyerUtil appsFlyerUtil = new AppsFlyerUtil();
    private String ownerName;

    /**
     * Host callbacks: onVideoReadyToShare fires from onCreate, onSharedSuccessful right after a
     * share helper is started, and onCloseClick after the dialog is dismissed.
     */
    public interface ActionListener {
        void onCloseClick();
        void onSharedSuccessful();
        void onVideoReadyToShare();
        void onSharedError();
    }

    private ActionListener actionListener = null;
    /**
     * Static, so all instances share it: newInstance and createShareDialog overwrite it, and click
     * handlers read it at click time for their analytics events.
     */
    private static String videoIdToMixpanel = "";

    /**
     * Makes sure a local file exists before any dialog is shown. With no local path it downloads
     * first and comes back here; with one it shares a cached watermarked copy if present,
     * otherwise it builds one. In the download and watermark cases the dialog is shown from a
     * callback, after this method has returned.
     */
    public static void newInstance(final FragmentManager fm, final Video video, final ActionListener actionListener) {

        if(video.getLocalPath() != null){
            videoIdToMixpanel = video.get_id();
            // The watermark path is derived from the video id, and an existing file at that path
            // is reused as is, without reprocessing.
            String videoWatermarkFilePath = AppMediaStorage.getNewWatermarkVideoFileName(video.get_id());
            // check if watermarked video file exists
            if(new File(videoWatermarkFilePath).exists()) {
                   // A cached copy was found: no processing is done and the dialog is shown
                   // straight away.
                   video.setLocalPathToShare(videoWatermarkFilePath);
                   createShareDialog(fm, video, actionListener);
            } else {
                // The path is set before the file exists, because getVideoWithWatermark reads it
                // back as its output target.
                video.setLocalPathToShare(videoWatermarkFilePath);
                // The processor is obtained once. If that fails, only an error dialog appears: no
                // share dialog is created and the listener is not told.
                if (videoProcessor == null){
                    VideoProcessor.getInstance(new VideoProcessor.ConstructorCallback(){
                        public void onSuccess(VideoProcessor instance){
                            videoProcessor = instance;
                            getVideoWithWatermark(fm, video, actionListener);
                        }
                        public void onFailure(Exception e){
                            Dialogs.simpleDialog(FamousApp.getInstance(), e.getMessage());
                            return;
                        }
                    });
                } else {
                    getVideoWithWatermark(fm, video, actionListener);
                }
            }
        } else {
            // No local path yet: downloadVideo finds or fetches the file, sets the path and calls
            // newInstance again, which then takes the branch above.
            downloadVideo(fm, video, actionListener);
        }
    }

    /**
     * Chooses the dialog text from who owns the video and where it ranks. Only the current user's
     * own video gets ranking or like-based text; anyone else's video gets the generic title and no
     * subtitle. Example: an own video at position 5 reaches the default case and shows ranking_5;
     * at position 12 with 3 likes the title reads "You have 3 likes".
     */
    private static void createShareDialog(final FragmentManager fm, final Video video, final ActionListener actionListener){
        String ownerName = "";

        String winnerTitle, winnerSubtitle;
        User owner = video.getUser();
        videoIdToMixpanel = video.get_id();
        if (owner != null) {
            ownerName = owner.getUsername();
        }
        // Compares the owner's id with the signed-in user's id, so this check needs
        // FamousPrefsManager.getCurrentUser() to return a user.
        if (owner != null && owner.get_id().equals(FamousPrefsManager.getCurrentUser().getUserId())) {
            winnerSubtitle = "Share with friends to win this competition!";
            // Positions below 10 get rank-specific text; the switch's default case also receives
            // position 0 and negative positions.
            if(video.getVideoPosition() < 10) {
                switch (video.getVideoPosition()) {
                    case 1:
                        // With prizes, position 1 and the first prize are passed, so onCreate
                        // keeps the prize. Without prizes, position 0 and the like count are
                        // passed, so onCreate keeps the likes instead.
                        if (video.getPrizeList() != null && !video.getPrizeList().isEmpty()) {
                            winnerTitle = "You're in the lead!";
                            winnerSubtitle = "Share with your friends to win this first prize:";
                            FamousShareDialog share =
                                    FamousShareDialog.newInstance(winnerTitle, winnerSubtitle, video.getLocalPathToShare(), 1, 0,
                                            video.getPrizeList().get(0), String.format(SHARE_DEEPLINK_FORMAT, video.get_id()), ownerName);
                            share.setActionListener(actionListener);
                            // show commits the fragment through the given FragmentManager under
                            // TAG; every branch uses the same tag.
                            share.show(fm, TAG);
                        } else {
                            winnerTitle = "You have " + video.getLike_count() + " likes";
                            FamousShareDialog share =
                                    FamousShareDialog.newInstance(winnerTitle, winnerSubtitle, video.getLocalPathToShare(), 0, video.getLike_count(), null,
                                            String.format(SHARE_DEEPLINK_FORMAT, video.get_id()), ownerName);
                            share.setActionListener(actionListener);
                            share.show(fm, TAG);
                        }
                        break;
                    case 2:
                        if (video.getPrizeList() != null && !video.getPrizeList().isEmpty()) {
                            winnerTitle = "You're in the 2nd place!";
                            winnerSubtitle = "Share with your friends to win this first prize:";
                            // Also passes position 1, not 2, so initViews shows the prize rather
                            // than a ranking image.
                            FamousShareDialog share =
                                    FamousShareDialog.newInstance(winnerTitle, winnerSubtitle, video.getLocalPathToShare(), 1, 0,
                                            video.getPrizeList().get(0), String.format(SHARE_DEEPLINK_FORMAT, video.get_id()), ownerName);
                            share.setActionListener(actionListener);
                            share.show(fm, TAG);
                        } else {
                            winnerTitle = "You have " + video.getLike_count() + " likes";
                            FamousShareDialog share =
                                    FamousShareDialog.newInstance(winnerTitle, winnerSubtitle, video.getLocalPathToShare(), 0, video.getLike_count(), null,
                                            "famous://video=" + video.get_id(), ownerName);
                            share.setActionListener(actionListener);
                            share.show(fm, TAG);
                        }
                        break;

                    // Covers positions 3 to 9, which initViews turns into ranking_3 to ranking_9,
                    // and any position of 0 or below; the real position is passed, so 0 yields no
                    // image.
                    default:
                        winnerTitle = "You are ";
                        FamousShareDialog share =
                                FamousShareDialog.newInstance(winnerTitle, winnerSubtitle, video.getLocalPathToShare(),
                                        video.getVideoPosition(), 0, null,
                                        String.format(SHARE_DEEPLINK_FORMAT, video.get_id()), ownerName);
                        share.setActionListener(actionListener);
                        share.show(fm, TAG);                        break;
                }
            }else {
                // Position 10 or more: the like count chooses singular or plural, so 1 gives "You
                // have 1 like". With no likes the generic resource title is used.
                if (video.getLike_count() > 0) {
                    winnerTitle = "You have " + video.getLike_count() + (video.getLike_count() == 1 ? " like" : " likes");
                    FamousShareDialog share =
                            FamousShareDialog.newInstance(winnerTitle, winnerSubtitle, video.getLocalPathToShare(), 0, video.getLike_count(), null,
                                    String.format(SHARE_DEEPLINK_FORMAT, video.get_id()), ownerName);
                    share.setActionListener(actionListener);
                    share.show(fm, TAG);
                } else {
                    // An own video with no likes keeps the owner subtitle, unlike the other-user
                    // branch, which passes null.
                    winnerTitle = FamousApp.getInstance().getString(R.string.share_video_title);
                    FamousShareDialog share =
                            FamousShareDialog.newInstance(winnerTitle, winnerSubtitle, video.getLocalPathToShare(), 0, 0, null,
                                    String.format(SHARE_DEEPLINK_FORMAT, video.get_id()), ownerName);
                    share.setActionListener(actionListener);
                    share.show(fm, TAG);
                }
            }
        } else {
            // Someone else's video: the subtitle is null, which initViews hides.
            winnerTitle = FamousApp.getInstance().getString(R.string.share_video_title);
            FamousShareDialog share =
                    FamousShareDialog.newInstance(winnerTitle, null, video.getLocalPathToShare(), 0, 0, null,
                            String.format(SHARE_DEEPLINK_FORMAT, video.get_id()), ownerName);
            share.setActionListener(actionListener);
            share.show(fm, TAG);
        }
    }
    /**
     * Packs every display value into the fragment arguments so they survive fragment recreation. A
     * null prize stores null text and image, which onCreate treats as no prize.
     */
    public static FamousShareDialog newInstance(String title, String subtitle, String shareUrl, int position, int likeCount,
                                                Prize prize, String appUrl, String ownerName) {
        FamousShareDialog instance = new FamousShareDialog();
        Bundle args = new Bundle();

        args.putString(ARG_TITLE, title);
        args.putString(ARG_SUBTITLE, subtitle);
        args.putString(ARG_SHARE_URL, shareUrl);
        args.putInt(ARG_POSITION, position);
        args.putInt(ARG_LIKES, likeCount);
        if (prize != null) {
            args.putString(ARG_PRIZE_TEXT, prize.getDescription());
            args.putString(ARG_PRIZE_IMG, prize.getImageUri());
        }else {
            args.putString(ARG_PRIZE_TEXT, null);
            args.putString(ARG_PRIZE_IMG,null);
        }
        args.putString(ARG_FAMOUS_URL, appUrl);
        args.putString(ARG_OWNER_NAME, ownerName);
        instance.setArguments(args);

        return instance;
    }

    /**
     * Writes a watermarked copy of the local video to the path stored in localPathToShare,
     * creating an empty file first if none exists. It shows the dialog from the processor callback
     * whether watermarking succeeds or fails.
     */
    private static void getVideoWithWatermark(final FragmentManager fm, final Video video, final ActionListener actionListener){
        String videoWithWatermarkFilePath = video.getLocalPathToShare();
        if(!new File(videoWithWatermarkFilePath).exists()){
            try {
                // A failure to create the file is only printed; the watermark call still runs and
                // reports success or failure itself.
                new File(videoWithWatermarkFilePath).createNewFile();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        VideoProcessor.applyWatermarkToVideo(video.getLocalPath(), videoWithWatermarkFilePath,
                new VideoProcessor.ProcessCallback() {
                    @Override
                    public void onSuccess(String outputFile) {
                        // The processor's outputFile replaces the planned path, so the dialog
                        // shares the file that was actually written.
                        video.setLocalPathToShare(outputFile);
                        createShareDialog(fm, video, actionListener);
                    }

                    // The dialog is shown even when watermarking fails, with the video itself: the
                    // unfinished output is removed, so a later share makes it again.
                    public void onFailure(Exception e) {
                        AppMediaStorage.deleteFile(videoWithWatermarkFilePath);
                        video.setLocalPathToShare(video.getLocalPath());
                        createShareDialog(fm, video, actionListener);
                    }
                }
        );
    }

    /**
     * Restores display state from the arguments, sets up the Facebook and Messenger dialogs, then
     * notifies the listener that the video is ready.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFamousShareDialog = this;

        if (getArguments() != null) {
            mTitle = getArguments().getString(ARG_TITLE);
            // The null checks leave a field at its previous value when an argument is absent.
            if (getArguments().getString(ARG_SUBTITLE) != null) {
                mSubtitle = getArguments().getString(ARG_SUBTITLE);
            }
            // this will be a local video url
            if (getArguments().getString(ARG_SHARE_URL) != null) {
                mShareUrl = getArguments().getString(ARG_SHARE_URL);
            }

            if (getArguments().getString(ARG_FAMOUS_URL) != null) {
                mAppUrl = getArguments().getString(ARG_FAMOUS_URL);
            }

            ownerName = getArguments().getString(ARG_OWNER_NAME);

            // Position and likes exclude each other: a nonzero position loads the prize and skips
            // likes, and likes are read only when position is 0. The prize image is read only when
            // prize text is present.
            if (getArguments().getInt(ARG_POSITION) != 0) {
                mPosition = getArguments().getInt(ARG_POSITION);
                if (getArguments().getString(ARG_PRIZE_TEXT) != null) {
                    mPrizeText = getArguments().getString(ARG_PRIZE_TEXT);
                    if (getArguments().getString(ARG_PRIZE_IMG) != null) {
                        mPrizeImg = getArguments().getString(ARG_PRIZE_IMG);
                    }
                }
            } else if (getArguments().getInt(ARG_LIKES) != 0) {
                mLikes = getArguments().getInt(ARG_LIKES);
            }

        }

        // Both dialogs are built against the hosting activity. Their callbacks only print to
        // standard output and never reach actionListener.
        fbShareCallbackManager = CallbackManager.Factory.create();
        messengerShareCallbackManager = CallbackManager.Factory.create();
        fbShareDialog = new ShareDialog(getActivity());
        messengerShareDialog = new MessageDialog(getActivity());

        fbShareDialog.registerCallback(
                fbShareCallbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        System.out.println("Share on fb with success");
                    }

                    @Override
                    public void onCancel() {
                        System.out.println("Share on fb with cancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        System.out.println("Share on fb with error: " + error.getMessage());
                    }
                });


        messengerShareDialog.registerCallback(
                messengerShareCallbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        System.out.println("Share on messenger with success");
                    }

                    @Override
                    public void onCancel() {
                        System.out.println("Share on messenger with cancel");

                    }

                    @Override
                    public void onError(FacebookException error) {
                        System.out.println("Share on messenger with error: " + error.getMessage());
                    }
                });

        // Runs only if setActionListener was called before the fragment was created, as
        // createShareDialog does before show.
        if (actionListener != null) {
            actionListener.onVideoReadyToShare();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_share, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be bound first, since initListeners uses the button fields that initViews
        // assigns.
        initViews(view);
        initListeners();
        MixpanelUtil.pageLoaded("Share ");
    }

    /**
     * Sets the title with a purple gradient shader and hides an empty subtitle. It then picks the
     * header: ranking images for positions 3 to 9, and prize text and image for any other nonzero
     * position, such as 1.
     */
    private void initViews(View view) {
        TextView titleView = (TextView) view.findViewById(R.id.title_text);
        titleView.setText(mTitle);
        titleView.getPaint().setShader(TextGradient.setPurpleText(titleView, getActivity()));

        TextView subtitleView = (TextView) view.findViewById(R.id.subtitle);
        // TextUtils.isEmpty treats null and an empty string alike, so both hide the subtitle.
        if (!TextUtils.isEmpty(mSubtitle)) {
            subtitleView.setText(mSubtitle);
            subtitleView.setVisibility(View.VISIBLE);
        }else {
            subtitleView.setVisibility(View.GONE);
        }

        ImageView titleImage = (ImageView) view.findViewById(R.id.title_img);
        // Position 0 leaves the title image and prize views as the layout defines them.
        if (mPosition != 0) {
            if (mPosition == 9) {
                titleImage.setImageResource(R.drawable.ranking_9);
                titleImage.setVisibility(View.VISIBLE);
            } else if (mPosition == 8) {
                titleImage.setImageResource(R.drawable.ranking_8);
                titleImage.setVisibility(View.VISIBLE);
            }
            else if (mPosition == 7) {
                titleImage.setImageResource(R.drawable.ranking_7);
                titleImage.setVisibility(View.VISIBLE);
            }
            else if (mPosition == 6) {
                titleImage.setImageResource(R.drawable.ranking_6);
                titleImage.setVisibility(View.VISIBLE);
            }
            else if (mPosition == 5) {
                titleImage.setImageResource(R.drawable.ranking_5);
                titleImage.setVisibility(View.VISIBLE);
            }
            else if (mPosition == 4) {
                titleImage.setImageResource(R.drawable.ranking_4);
                titleImage.setVisibility(View.VISIBLE);
            }
            else if (mPosition == 3) {
                titleImage.setImageResource(R.drawable.ranking_3);
                titleImage.setVisibility(View.VISIBLE);
            }
            else {
                TextView prizeTv = (TextView) view.findViewById(R.id.prize_text);
                prizeTv.setVisibility(View.VISIBLE);
                prizeTv.setText(mPrizeText);
                Log.e(TAG, "Prize text is " + mPrizeText);
                ImageView prizeIv = (ImageView) view.findViewById(R.id.prize_image);
                if (mPrizeImg != null) {
                    Log.e(TAG, "imgUrl" + mPrizeImg);
                   // Picasso loads the image asynchronously, resized to 60 by 60 pixels and
                   // center-cropped into the view.
                   Picasso.with(FamousApp.getInstance()).load(mPrizeImg).resize(60, 60).centerCrop().into(prizeIv);

                    prizeIv.setVisibility(View.VISIBLE);

                }

            }
        }

        // The button fields are assigned here and used by initListeners, which must run
        // afterwards.
        mBtnClose = (ImageView) view.findViewById(R.id.close_icon);
        mBtnFacebook = (ImageView) view.findViewById(R.id.btn_share_fbb);
        mBtnMessenger = (ImageView) view.findViewById(R.id.btn_share_messenger);
        mBtnInstagram = (ImageView) view.findViewById(R.id.btn_share_instagram);
        mBtnTwitter = (ImageView) view.findViewById(R.id.btn_share_twitter);
        mBtnWhatsapp = (ImageView) view.findViewById(R.id.btn_share_whatsapp);
        mBtnDefault = (ImageView) view.findViewById(R.id.btn_share_default);
    }

    /**
     * Forwards results to both CallbackManagers so the callbacks registered in onCreate fire.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fbShareCallbackManager.onActivityResult(requestCode, resultCode, data);
        messengerShareCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One listener serves every button and branches on view id. Each share case passes the file at
     * mShareUrl to a platform helper, records WelmelioUtil, Mixpanel and AppsFlyer events, then
     * calls onSharedSuccessful at once, without waiting for the platform's result.
     */
    private void initListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.close_icon:
                        // Dismisses the dialog first, then tells the host.
                        mFamousShareDialog.dismiss();
                        if (actionListener != null){
                            actionListener.onCloseClick();
                        }
                        break;

                    case R.id.btn_share_fbb:
                        // Facebook and Messenger receive SHARE_MESSAGE without the app link.
                        FacebookUtils.shareVideoOnFacebook(getActivity(), SHARE_MESSAGE, new File(mShareUrl));
                        WelmelioUtil.addShareContestVideoEvent(ownerName, videoIdToMixpanel);
                        addMixpanelShareEvent("facebook");
                        appsFlyerUtil.shared("facebook", getContext());
                        if (actionListener != null) {
                            actionListener.onSharedSuccessful();
                        }
                        break;

                    case R.id.btn_share_messenger:
                        FacebookUtils.shareVideoOnMessenger(getActivity(), SHARE_MESSAGE,
                                new File(mShareUrl));
                        WelmelioUtil.addShareContestVideoEvent(ownerName, videoIdToMixpanel);
                        addMixpanelShareEvent("facebook messenger");
                        appsFlyerUtil.shared("messenger", getContext());
                        if (actionListener != null) {
                            actionListener.onSharedSuccessful();
                        }
                        break;

                    case R.id.btn_share_whatsapp:
                        WhatsAppUtil.shareVideo(getContext(), SHARE_MESSAGE, new File(mShareUrl));
                        appsFlyerUtil.shared("whatsapp", getContext());
                        WelmelioUtil.addShareContestVideoEvent(ownerName, videoIdToMixpanel);
                        addMixpanelShareEvent("whatsapp");
                        if (actionListener != null) {
                            actionListener.onSharedSuccessful();
                        }
                        break;

                    case R.id.btn_share_instagram:
                        InstagramUtil.shareVideo(getContext(), SHARE_MESSAGE, new File(mShareUrl));
                        appsFlyerUtil.shared("instagram", getContext());
                        WelmelioUtil.addShareContestVideoEvent(ownerName, videoIdToMixpanel);
                        addMixpanelShareEvent("instagramm");
                        if (actionListener != null) {
                            actionListener.onSharedSuccessful();
                        }
                        break;

                    case R.id.btn_share_twitter:
                        // Twitter gets the deep link appended to the message.
                        TwitterUtil.shareVideo(getContext(), SHARE_MESSAGE + mAppUrl, new File(mShareUrl));
                        appsFlyerUtil.shared("twitter", getContext());
                        WelmelioUtil.addShareContestVideoEvent(ownerName, videoIdToMixpanel);
                        addMixpanelShareEvent("twitter");
                        if (actionListener != null) {
                            actionListener.onSharedSuccessful();
                        }
                        break;
                    case R.id.btn_share_default:
                        defaultShareAction();
                        break;
                }
            }
        };

        mBtnClose.setOnClickListener(clickListener);
        // Share buttons get listeners only when the file path is non-empty, so without a file they
        // do nothing, while close still works.
        if(mShareUrl != null && mShareUrl.length() > 0) {
            mBtnFacebook.setOnClickListener(clickListener);
            mBtnMessenger.setOnClickListener(clickListener);
            mBtnWhatsapp.setOnClickListener(clickListener);
            mBtnTwitter.setOnClickListener(clickListener);
            mBtnInstagram.setOnClickListener(clickListener);
            mBtnDefault.setOnClickListener(clickListener);
        }
    }

    /**
     * Starts the generic share through SocialShareUtils with the message plus the deep link. It
     * records AppsFlyer under "default" and Mixpanel under "OTHER", then notifies the listener.
     */
    private void defaultShareAction(){
        SocialShareUtils.shareVideoDefault(getContext(), SHARE_MESSAGE + mAppUrl, new File(mShareUrl));
        appsFlyerUtil.shared("default", getContext());
        WelmelioUtil.addShareContestVideoEvent(ownerName, videoIdToMixpanel);
        addMixpanelShareEvent("OTHER");
        if (actionListener != null) {
            actionListener.onSharedSuccessful();
        }
    }

    /**
     * Must be called before show for onVideoReadyToShare to reach the listener, since that
     * callback fires in onCreate.
     */
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Reuses a file already in AppMediaStorage if checkVideoFile finds one; otherwise it downloads
     * the video's URI into a new file. Both paths set the local path and call newInstance again,
     * which then goes on to watermarking.
     */
    private static void downloadVideo(final FragmentManager fm, final Video video, final FamousShareDialog.ActionListener actionListener ){
        File file = AppMediaStorage.checkVideoFile(video);

        if(file != null){
            video.setLocalPath(file.getPath());
            FamousShareDialog.newInstance(fm, video, actionListener);
        } else {
            file = AppMediaStorage.getNewVideoFile(video);
            VideoRemoteRepository videoRemoteRepository = new VideoRemoteRepository();
            videoRemoteRepository.downloadVideo(video.getUri(), file, new DownloadListener() {
                @Override
                public void onStarted() {
                    Log.d(TAG, "Start video download;");
                }

                @Override
                public void onProgress(DownloadStatus downloadStatus) {
                    Log.d(TAG, "Download in progress");
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    // On failure only an error dialog appears; no share dialog is created and the
                    // listener is not notified.
                    Dialogs.simpleDialog(FamousApp.getInstance(), FamousApp.getInstance().getString(R.string.error_video_download));
                }

                @Override
                public void onDownloadCompleted(File destinationFile) {
                    video.setLocalPath(destinationFile.getPath());
                    FamousShareDialog.newInstance(fm, video, actionListener);
                }
            });
        }
    }

    /**
     * Uses the static video id, so each event carries the id of the video whose dialog was
     * prepared last.
     */
    private void addMixpanelShareEvent(String platform){
        MixpanelUtil.share(videoIdToMixpanel, platform);
    }
}
