/*
 * Shows a dialog of share buttons that send a fixed invite message with a link through Facebook,
 * Messenger, WhatsApp, Instagram, Twitter or the system share sheet. newInstance packs a title and
 * subtitle into the arguments, onCreate reads them along with optional share URL and file keys,
 * and it builds the Facebook callback manager and share dialogs. onViewCreated fills the views and
 * attaches one click listener. That listener dispatches on the view id to a sharing helper and
 * then records the channel with three tracking utilities. onActivityResult forwards results to the
 * callback manager so Facebook share outcomes reach the registered callback.
 */
package com.selvanor.app.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import com.selvanor.app.R;
import com.selvanor.app.ui.BaseDialog;
import com.selvanor.app.util.AppsFlyerUtil;
import com.selvanor.app.util.WelmelioUtil;
import com.selvanor.app.util.SocialShareUtils;
import com.selvanor.app.util.mixpanel.MixpanelUtil;
import com.selvanor.app.util.social.FacebookUtils;
import com.selvanor.app.util.social.InstagramUtil;
import com.selvanor.app.util.social.TwitterUtil;
import com.selvanor.app.util.social.WhatsAppUtil;

public class SettingsShareDialog extends BaseDialog {
    public static final String TAG = SettingsShareDialog.class.getSimpleName();
    /**
     * Keys are prefixed with the class's simple name, giving for example
     * "SettingsShareDialog.ARG_TITLE", so they cannot collide with other entries in the same
     * arguments bundle.
     */
    public static final String ARG_TITLE = TAG + ".ARG_TITLE";
    public static final String ARG_SUBTITLE = TAG + ".ARG_SUBTITLE";
    public static final String ARG_SHARE_URL = TAG + ".ARG_SHARE_URL";
    public static final String ARG_SHARE_FILE = TAG + ".ARG_SHARE_FILE";
    /**
     * The trailing ": " separates the message from the link when the two are concatenated for the
     * single-string channels.
     */
    private static final String INVITE_MESSAGE = "Hey! Check out Famous App here: ";
    private static final String INVITE_MESSAGE_URL = "https://appsto.re/us/kQExfb.i";

    private String title;
    private String subtitle;
    private String shareUrl;
    private String shareFile;

    private ImageView mBtnClose;
    private ImageView mBtnFacebook;
    private ImageView mBtnMessenger;
    private ImageView mBtnInstagram;
    private ImageView mBtnTwitter;
    private ImageView mBtnWhatsapp;
    private ImageView mBtnDefault;

    /**
     * Set only through setActionListener; the click handling below dismisses and shares directly.
     */
    private ActionListener actionListener;
    /**
     * Holds this dialog so the anonymous click listener can dismiss it without qualifying the
     * outer class.
     */
    private SettingsShareDialog mSettingsShareDialog;
    private AppsFlyerUtil appsFlyerUtil = new AppsFlyerUtil();

    CallbackManager callbackManager;
    ShareDialog fbShareDialog;
    MessageDialog messengerShareDialog;

    /**
     * Only the title and subtitle are put in the arguments; the share URL and file keys stay
     * absent, so onCreate leaves those fields null.
     */
    public static SettingsShareDialog newInstance(String title, String subtitle) {
        SettingsShareDialog instance = new SettingsShareDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_SUBTITLE, subtitle);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettingsShareDialog = SettingsShareDialog.this;
        if (getArguments() != null) {
            title = getArguments().getString(ARG_TITLE);
            subtitle = getArguments().getString(ARG_SUBTITLE);
            if (getArguments().getString(ARG_SHARE_URL) != null) {
                shareUrl = getArguments().getString(ARG_SHARE_URL);
            }

            if (getArguments().getString(ARG_SHARE_FILE) != null) {
                shareFile = getArguments().getString(ARG_SHARE_FILE);
            }
        }
        // The callback manager is made in onCreate so that it exists before onActivityResult
        // forwards any result to it.
        callbackManager = CallbackManager.Factory.create();
        fbShareDialog = new ShareDialog(getActivity());
        messengerShareDialog = new MessageDialog(getActivity());

        // Success and cancel need no action here; an error is only printed.
        fbShareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
            }
        });

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog framework adds the returned view itself.
        return inflater.inflate(R.layout.dialog_share, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();
        // Records that the invite screen was shown, once per view creation.
        MixpanelUtil.pageLoaded("Invite friends");
    }

    private void initViews(View v) {
        TextView titleView = (TextView) v.findViewById(R.id.title_text);
        titleView.setText(title);

        // The subtitle view is filled and made visible only for a non-empty subtitle; otherwise it
        // keeps its visibility from the layout.
        if (!TextUtils.isEmpty(subtitle)) {
            TextView subtitleView = (TextView) v.findViewById(R.id.subtitle);
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(View.VISIBLE);
        }

        mBtnClose = (ImageView) v.findViewById(R.id.close_icon);
        mBtnFacebook = (ImageView) v.findViewById(R.id.btn_share_fbb);
        mBtnMessenger = (ImageView) v.findViewById(R.id.btn_share_messenger);
        mBtnInstagram = (ImageView) v.findViewById(R.id.btn_share_instagram);
        mBtnTwitter = (ImageView) v.findViewById(R.id.btn_share_twitter);
        mBtnWhatsapp = (ImageView) v.findViewById(R.id.btn_share_whatsapp);
        mBtnDefault = (ImageView) v.findViewById(R.id.btn_share_default);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing the result on lets the Facebook SDK route share results to the callback
        // registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void initListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.close_icon:
                        // Close only dismisses the dialog; no tracking event is sent.
                        mSettingsShareDialog.dismiss();
                        break;
                    case R.id.btn_share_fbb:
                        // Facebook takes the message and the link as separate arguments. Every
                        // other channel gets one string, and the trailing ": " in INVITE_MESSAGE
                        // separates it from the link.
                        FacebookUtils.shareOnFacebook(getActivity(),INVITE_MESSAGE,INVITE_MESSAGE_URL);
                        //appshare tracking
                        appsFlyerUtil.shared("facebook", getContext());
                        // Each share button makes the same three tracking calls after sharing:
                        // AppsFlyer with a short channel name, the Welmelio invite event, and
                        // Mixpanel with its own label.
                        WelmelioUtil.addInviteFriendsEvent();
                        MixpanelUtil.invite("facebook");
                        break;
                    case R.id.btn_share_messenger:
                        // Messenger gets the single concatenated string, as do the channels below.
                        FacebookUtils.shareOnMessenger(getContext(),INVITE_MESSAGE+INVITE_MESSAGE_URL);
                        appsFlyerUtil.shared("messenger", getContext());
                        WelmelioUtil.addInviteFriendsEvent();
                        // The Mixpanel label can differ from the AppsFlyer one for the same
                        // channel, here "facebook messenger" against "messenger".
                        MixpanelUtil.invite("facebook messenger");
                        break;
                    case R.id.btn_share_whatsapp:
                        WhatsAppUtil.shareOnWhatsApp(getContext(),INVITE_MESSAGE+INVITE_MESSAGE_URL);
                        appsFlyerUtil.shared("whatsapp", getContext());
                        WelmelioUtil.addInviteFriendsEvent();
                        MixpanelUtil.invite("whatsapp");
                        break;
                    case R.id.btn_share_instagram:
                        InstagramUtil.shareOnInstagram(getContext(),INVITE_MESSAGE+INVITE_MESSAGE_URL);
                        appsFlyerUtil.shared("instagram", getContext());
                        WelmelioUtil.addInviteFriendsEvent();
                        MixpanelUtil.invite("instagramm");
                        break;
                    case R.id.btn_share_twitter:
                        TwitterUtil.shareOnTwitter(getContext(),INVITE_MESSAGE+INVITE_MESSAGE_URL);
                        appsFlyerUtil.shared("twitter", getContext());
                        WelmelioUtil.addInviteFriendsEvent();
                        MixpanelUtil.invite("twitter");
                        break;
                    case R.id.btn_share_default:
                        // Hands the text to the share helper for any app not listed, tracked as
                        // "default" and "OTHER".
                        SocialShareUtils.shareDefault(getContext(),INVITE_MESSAGE+INVITE_MESSAGE_URL);
                        appsFlyerUtil.shared("default", getContext());
                        WelmelioUtil.addInviteFriendsEvent();
                        MixpanelUtil.invite("OTHER");
                        break;
                }

            }

        };

        // One listener serves all seven buttons and dispatches on the view id.
        mBtnClose.setOnClickListener(clickListener);
        mBtnFacebook.setOnClickListener(clickListener);
        mBtnMessenger.setOnClickListener(clickListener);
        mBtnWhatsapp.setOnClickListener(clickListener);
        mBtnTwitter.setOnClickListener(clickListener);
        mBtnInstagram.setOnClickListener(clickListener);
        mBtnDefault.setOnClickListener(clickListener);

    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Callbacks for the Facebook, Messenger and close buttons, each given the dialog and the
     * tapped view.
     */
    public interface ActionListener {
        void onFacebookClick(SettingsShareDialog dialog, View v);

        void onMessengerClick(SettingsShareDialog dialog, View v);

        void onCloseClick(SettingsShareDialog dialog, View v);
    }

}
