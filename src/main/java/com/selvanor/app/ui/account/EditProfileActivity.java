/*
 * Lets the user edit name, username and biography and replace the five-picture profile set, then
 * saves through the account repository. The text starts from intent extras and the stored
 * username, and the pictures start from stored URIs; these starting values are the baseline for
 * change checks. A new set comes back from the camera screen into tempProfilePics, where it is
 * previewed and rotated by a UIUpdater, and it is uploaded only after the user update succeeds.
 * Leaving with changes asks for confirmation, and the dialog's save button runs the same
 * updateUser path.
 */
package com.selvanor.app.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ImageView;

import com.selvanor.app.FamousApp;
import com.selvanor.app.R;
import com.selvanor.app.dal.remoteRepositories.AccountRemoteRepository;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.dal.webServices.dto.UpdateUserResponse;
import com.selvanor.app.dal.webServices.dto.UserResponse;
import com.selvanor.app.ui.BaseInputActivity;
import com.selvanor.app.ui.util.UIUpdater;
import com.selvanor.app.ui.widget.CancelDialog;
import com.selvanor.app.ui.widget.ToolbarWidget;
import com.selvanor.app.util.Dialogs;
import com.selvanor.app.util.FamousPrefsManager;
import com.selvanor.app.util.Utils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class EditProfileActivity extends BaseInputActivity {

    public final static String EXTRA_USER_PROFILE_PICTURES = "EXTRA_USER_PROFILE_PICTURES";

    private static final String TAG = EditProfileActivity.class.getSimpleName();
    /**
     * Request code for the camera screen; onActivityResult accepts only results tagged with it and
     * RESULT_OK.
     */
    private static final int REQUEST_USER_PROFILE_PICTURE = 1;
    /**
     * Only permission results carrying this code reopen the camera screen; all others go to the
     * superclass.
     */
    private static final int PERMISSION_REQUEST = 0;

    /**
     * Static so another screen can raise it without a reference to this activity; onResume reads
     * and clears it, so the pictures reload once per raise.
     */
    public static boolean reloadData = false;

    private TextInputLayout mInputName;
    private TextInputLayout mInputUsername;
    private TextInputLayout mInputBiography;

    private ImageView mIvAddPhoto;
    private CircleImageView mCivProfile;
    private CircleImageView mCivProfile2;
    private CircleImageView mCivProfile3;
    private CircleImageView mCivProfile4;
    private CircleImageView mCivProfile5;
    private ToolbarWidget mToolbar;
    private ImageView mIvUpdate;
    /**
     * Filled by updateUser only when an edit differs from its baseline, so name and biography
     * otherwise keep an earlier value, null before any change, and are passed to the request as
     * they are.
     */
    private String name;
    private String username;
    private String intentName;
    private String intentBiography;
    private String biography;
    /**
     * Null until the camera screen returns; once set, it counts as an unsaved change for the back
     * button and is uploaded after a successful save when it holds exactly five paths.
     */
    private ArrayList<String> tempProfilePics;
    private ArrayList<String> profilePics;
    /**
     * Drives the picture rotation; animateProfilePicture stops any existing one before starting
     * another, so only one runs, and onDestroy stops it.
     */
    private UIUpdater mUIUpdater;
    private ImageView mCancel;
    private View mProgressBar;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "fullname" and "biography" may be absent (ProfileFragment puts only non-null ones). Both
        // are kept as the baseline for deciding what changed, and initViews reads them, so they
        // are read first.
        this.intentName = this.getIntent().getStringExtra("fullname");
        this.intentBiography = this.getIntent().getStringExtra("biography");
        setContentView(R.layout.activity_edit_profile);
        initViews();
        // Runs after initViews because it loads into the circle views found there; the listener
        // and toolbar setup that follow use the same views.
        setUserProfilePic(FamousPrefsManager.getUserProfilePics());
        initListener();
        mToolbar.setResources(this, R.drawable.ic_white_arrow_left, getString(R.string.edit_profile), R.drawable.ic_done_white);
        mToolbar.setTopPadding(0);
    }

    private void initViews() {
        mToolbar = (ToolbarWidget) findViewById(R.id.toolbar);
        mCancel = (ImageView) mToolbar.findViewById(R.id.iv_toolbar_left);
        mIvAddPhoto = (ImageView) findViewById(R.id.iv_add_photo);
        mInputName = (TextInputLayout) findViewById(R.id.input_name);
        if (intentName != null) {
            mInputName.getEditText().setText(intentName);
        }

        mInputUsername = (TextInputLayout) findViewById(R.id.input_username);
        // Username comes from the stored user, not the intent, and that stored value is also what
        // the back button and updateUser compare against.
        mInputUsername.getEditText().setText(FamousPrefsManager.getCurrentUser().getUsername());
        mInputBiography = (TextInputLayout) findViewById(R.id.input_about_you);
        if (this.intentBiography != null) {
            mInputBiography.getEditText().setText(this.intentBiography);
        }

        mIvUpdate = (ImageView) mToolbar.findViewById(R.id.iv_toolbar_right);
        mProgressBar = findViewById(R.id.progress_default);
        mCivProfile = (CircleImageView) findViewById(R.id.civ_profile_1);
        mCivProfile2 = (CircleImageView) findViewById(R.id.civ_profile_2);
        mCivProfile3 = (CircleImageView) findViewById(R.id.civ_profile_3);
        mCivProfile4 = (CircleImageView) findViewById(R.id.civ_profile_4);
        mCivProfile5 = (CircleImageView) findViewById(R.id.civ_profile_5);
    }

    /**
     * Only a list of exactly five URIs fills all five views, each resized to 200 by 200 and
     * centre-cropped, and starts the rotation. Null or any other size, say three URIs, puts the
     * placeholder in the first view only and starts no rotation.
     */
    private void setUserProfilePic(ArrayList<String> profilePicsArray) {
        if (profilePicsArray != null) {
            if (profilePicsArray.size() == 5) {
                Picasso.with(this).load(profilePicsArray.get(0)).resize(200,200).centerCrop().into(mCivProfile);
                Picasso.with(this).load(profilePicsArray.get(1)).resize(200,200).centerCrop().into(mCivProfile2);
                Picasso.with(this).load(profilePicsArray.get(2)).resize(200,200).centerCrop().into(mCivProfile3);
                Picasso.with(this).load(profilePicsArray.get(3)).resize(200,200).centerCrop().into(mCivProfile4);
                Picasso.with(this).load(profilePicsArray.get(4)).resize(200,200).centerCrop().into(mCivProfile5);
                animateProfilePicture();
            } else {
                Picasso.with(this).load(R.drawable.user_placeholder).resize(200,200).centerCrop().into(mCivProfile);
            }
        } else {
            Picasso.with(this).load(R.drawable.user_placeholder).resize(200,200).centerCrop().into(mCivProfile);
        }
    }

    private void initListener() {
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves every clickable view and dispatches on its id.
                switch (v.getId()) {
                    case R.id.iv_add_photo:
                        openCameraScreen();
                        break;
                    case R.id.iv_toolbar_left:
                        // Closes at once only when every field equals its baseline and no new set
                        // was taken. String.equals(null) is false, so when an extra such as
                        // "biography" was absent, even an untouched empty field counts as changed
                        // and the confirmation dialog appears.
                        if (mInputName.getEditText().getText().toString().equals(intentName) &&
                                mInputUsername.getEditText().getText().toString().equals(FamousPrefsManager.getCurrentUser().getUsername()) &&
                                mInputBiography.getEditText().getText().toString().equals(intentBiography) &&
                                tempProfilePics == null) {
                            EditProfileActivity.this.finish();
                        } else {
                            cancelConfirm();
                        }
                        break;
                    case R.id.iv_toolbar_right:
                        updateUser();
                        break;
                    case R.id.civ_profile_1: case R.id.civ_profile_2: case R.id.civ_profile_3:
                    case R.id.civ_profile_4: case R.id.civ_profile_5:
                        startActivity(new Intent(EditProfileActivity.this, ProfilePictureActivity.class));
                        break;
                }
            }
        };
        mIvAddPhoto.setOnClickListener(buttonListener);
        mIvUpdate.setOnClickListener(buttonListener);
        mCancel.setOnClickListener(buttonListener);
        mToolbar.getmIvRight().setOnClickListener(buttonListener);
        // Tapping the pictures opens the screen that takes and uploads a new set on its own.
        for (View civProfile : new View[]{mCivProfile, mCivProfile2, mCivProfile3, mCivProfile4, mCivProfile5}) {
            civProfile.setOnClickListener(buttonListener);
        }
    }

    private void animateProfilePicture() {
        if(mUIUpdater != null) {
            mUIUpdater.stopUpdates();
            mUIUpdater = null;
        }
        // Each tick hides the visible picture and shows the next, going 1 to 2 to 3 to 4 to 5 and
        // back to 1; with picture 3 visible, for example, the tick shows picture 4. If none is
        // visible, the first is shown, which restarts the cycle.
        mUIUpdater = new UIUpdater(new Runnable() {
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

    /**
     * The pictures are uploaded only from the user update's success callback, so a failed update
     * sends no pictures and keeps the screen open with the error message. Every callback hides the
     * progress view before finishing or showing a dialog.
     */
    private void updateUser() {
        //Checking if the username is changed and sending it as parameter if it is
        username = FamousPrefsManager.getCurrentUser().getUsername();
        if (!mInputUsername.getEditText().getText().toString().equals(username)) {
            username = mInputUsername.getEditText().getText().toString();
        }
        if (!mInputName.getEditText().getText().toString().equals(this.intentName)) {
            this.name = mInputName.getEditText().getText().toString();
        }
        if (!mInputBiography.getEditText().getText().toString().equals(this.intentBiography)) {
            biography = mInputBiography.getEditText().getText().toString();
        }
        mProgressBar.setVisibility(View.VISIBLE);
        final AccountRemoteRepository accountRemoteRepository = new AccountRemoteRepository();
        accountRemoteRepository.updateUser(username, this.name, biography, new OnResponseCallback<UpdateUserResponse>() {
            @Override
            public void onSuccess(UpdateUserResponse response) {
                // Stores the username from the response rather than the one that was sent, before
                // deciding whether pictures follow.
                FamousPrefsManager.setCurrentUsername(response.getUsername());
                // A set is uploaded only with exactly five paths; any other size, or no set, skips
                // the upload and simply finishes.
                if (tempProfilePics != null && tempProfilePics.size() == 5) {
                    accountRemoteRepository.uploadProfilePictures(tempProfilePics, new OnResponseCallback<UserResponse>() {
                        @Override
                        public void onSuccess(UserResponse userResponse) {
                            FamousPrefsManager.setUserProfilePics(userResponse.getPicturesUris());
                            mProgressBar.setVisibility(View.GONE);
                            // Flags the profile screen to reload; this flag is raised only on the
                            // picture path, not when only text changed.
                            ProfileFragment.reloadData = true;
                            EditProfileActivity.this.finish();
                        }

                        @Override
                        public void onFailure(Exception e) {
                            mProgressBar.setVisibility(View.GONE);
                            Dialogs.simpleDialog(EditProfileActivity.this, e.getMessage());
                        }
                    });
                } else {
                    mProgressBar.setVisibility(View.GONE);
                    EditProfileActivity.this.finish();
                }
            }

            @Override
            public void onFailure(Exception e) {
                mProgressBar.setVisibility(View.GONE);
                Dialogs.simpleDialog(EditProfileActivity.this, e.getMessage());
            }
        });
    }

    private void openCameraScreen() {
        // When the permission check returns false nothing opens here; onRequestPermissionsResult
        // repeats the check and opens the screen once it passes.
        if (Utils.checkCameraUsePermissions(EditProfileActivity.this)) {
            Intent intentEditProfile = new Intent(this, ProfileCameraActivity.class);
            startActivityForResult(intentEditProfile, REQUEST_USER_PROFILE_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_USER_PROFILE_PICTURE && resultCode == Activity.RESULT_OK) {
            // The list is stored before the previews are built, so even when building them fails
            // it still counts as a change and is still a candidate for upload. With fewer than
            // five paths, get throws before any load starts, and the catch logs it, leaving the
            // views unchanged.
            tempProfilePics = (ArrayList<String>) data.getSerializableExtra(ProfileCameraActivity.EXTRA_PATHS);
            try {
                File imgFile1 = new File(tempProfilePics.get(0));
                File imgFile2 = new File(tempProfilePics.get(1));
                File imgFile3 = new File(tempProfilePics.get(2));
                File imgFile4 = new File(tempProfilePics.get(3));
                File imgFile5 = new File(tempProfilePics.get(4));
                // Loads through the application instance rather than this activity and without
                // resizing, unlike setUserProfilePic.
                Picasso.with(FamousApp.getInstance()).load(imgFile1).into(mCivProfile);
                Picasso.with(FamousApp.getInstance()).load(imgFile2).into(mCivProfile2);
                Picasso.with(FamousApp.getInstance()).load(imgFile3).into(mCivProfile3);
                Picasso.with(FamousApp.getInstance()).load(imgFile4).into(mCivProfile4);
                Picasso.with(FamousApp.getInstance()).load(imgFile5).into(mCivProfile5);
                // Ensures the first preview is visible; the rotation checks that view before the
                // others.
                mCivProfile.setVisibility(View.VISIBLE);
                animateProfilePicture();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set by ProfilePictureActivity after it uploaded a new set; show the stored URIs.
        if (reloadData) {
            reloadData = false;
            setUserProfilePic(FamousPrefsManager.getUserProfilePics());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST) {
            if (Utils.checkCameraUsePermissions(EditProfileActivity.this)) {
                openCameraScreen();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The single button at index 0 saves through updateUser, which finishes the activity only
     * after a successful request; other indices do nothing. Cancel discards the edits and finishes
     * at once.
     */
    private void cancelConfirm() {
        final CancelDialog saveChangesDialog = CancelDialog.newInstance(getString(R.string.edit_profile_save_changes), 1,
                new String[] { getString(R.string.dialog_save) });
        saveChangesDialog.setActionListener(new CancelDialog.ActionListener() {
            @Override
            public void onButtonClick(CancelDialog dialog, int buttonIndex, View button) {
                switch (buttonIndex) {
                    case 0:
                        updateUser();
                        saveChangesDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCancelClick(CancelDialog dialog, View button) {
                dialog.dismiss();
                EditProfileActivity.this.finish();
            }
        });
        saveChangesDialog.show(getSupportFragmentManager(), CancelDialog.TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the rotation so its runnable no longer changes views after the activity is
        // destroyed.
        if (mUIUpdater != null) {
            mUIUpdater.stopUpdates();
        }
    }

}
