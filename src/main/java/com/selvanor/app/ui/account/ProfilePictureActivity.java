/*
 * Lets the user take a set of profile photos on a separate camera screen, preview them and upload
 * them to the account. An add-photo tap goes through openCameraScreen, which checks the camera
 * permission and starts ProfileCameraActivity for a result. That screen's list of file paths lands
 * in filePaths, and fillViewWithPhotos loads it into five thumbnails and five circular previews,
 * then starts previewRotation on handler. Done uploads filePaths through AccountRemoteRepository,
 * with the progress bar's visibility doubling as the busy flag. onDestroy stops the rotation.
 */
package com.selvanor.app.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.selvanor.app.FamousApp;
import com.selvanor.app.R;
import com.selvanor.app.dal.remoteRepositories.AccountRemoteRepository;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.dal.webServices.dto.UserResponse;
import com.selvanor.app.ui.BaseActivity;
import com.selvanor.app.util.Dialogs;
import com.selvanor.app.util.FamousPrefsManager;
import com.selvanor.app.util.Utils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class ProfilePictureActivity extends BaseActivity {

    public static final String TAG = ProfilePictureActivity.class.getSimpleName();

    /**
     * Request code checked in onRequestPermissionsResult; a result with this code retries opening
     * the camera screen.
     */
    private static final int PERMISSION_REQUEST = 0;
    /**
     * Request code for the camera screen; onActivityResult reads the photo paths only for this
     * code.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    /**
     * Shown while an upload is in flight; saveProfilePictures reads isShown() to ignore Done and
     * ignore Back-style cancelling during that time.
     */
    private View mProgressBar;
    /**
     * Stays null until the camera screen returns RESULT_OK, and saveProfilePictures takes null to
     * mean "leave without changes".
     */
    private ArrayList<String> filePaths;

    private ImageView mCivProfilePhoto1;
    private ImageView mCivProfilePhoto2;
    private ImageView mCivProfilePhoto3;
    private ImageView mCivProfilePhoto4;
    private ImageView mCivProfilePhoto5;

    /**
     * Circular previews of the same five files; previewRotation makes one of them visible at a
     * time.
     */
    CircleImageView mCivProfilePhotoPreview1;
    CircleImageView mCivProfilePhotoPreview2;
    CircleImageView mCivProfilePhotoPreview3;
    CircleImageView mCivProfilePhotoPreview4;
    CircleImageView mCivProfilePhotoPreview5;

    private ImageView mIvAddPhoto1;
    private ImageView mIvAddPhoto2;
    private ImageView mIvAddPhoto3;
    private ImageView mIvAddPhoto4;
    private ImageView mIvAddPhoto5;
    private ImageView mIvDone;
    private ImageView mIvBack;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and initViews must run before
        // initListeners because the listeners are attached to those fields.
        setContentView(R.layout.activity_profile_picture);
        initViews();
        initListeners();
    }

    private void initViews() {

        mIvAddPhoto1 = (ImageView) findViewById(R.id.iv_add_photo_1);
        mIvAddPhoto2 = (ImageView) findViewById(R.id.iv_add_photo_2);
        mIvAddPhoto3 = (ImageView) findViewById(R.id.iv_add_photo_3);
        mIvAddPhoto4 = (ImageView) findViewById(R.id.iv_add_photo_4);
        mIvAddPhoto5 = (ImageView) findViewById(R.id.iv_add_photo_5);

        mCivProfilePhoto1 = (ImageView) findViewById(R.id.civ_profile_1);
        mCivProfilePhoto2 = (ImageView) findViewById(R.id.civ_profile_2);
        mCivProfilePhoto3 = (ImageView) findViewById(R.id.civ_profile_3);
        mCivProfilePhoto4 = (ImageView) findViewById(R.id.civ_profile_4);
        mCivProfilePhoto5 = (ImageView) findViewById(R.id.civ_profile_5);

        mCivProfilePhotoPreview1 = (CircleImageView) findViewById(R.id.civ_edit_profile);
        mCivProfilePhotoPreview2 = (CircleImageView) findViewById(R.id.civ_edit_profile_2);
        mCivProfilePhotoPreview3 = (CircleImageView) findViewById(R.id.civ_edit_profile_3);
        mCivProfilePhotoPreview4 = (CircleImageView) findViewById(R.id.civ_edit_profile_4);
        mCivProfilePhotoPreview5 = (CircleImageView) findViewById(R.id.civ_edit_profile_5);


        mIvDone = (ImageView) findViewById(R.id.iv_done);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mProgressBar = findViewById(R.id.progress_default);
    }

    private void initListeners() {
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.iv_back:
                        finish();
                        break;
                    case R.id.iv_done:
                        saveProfilePictures();
                        break;
                    // All five slots open the same camera screen and the tapped slot is not
                    // recorded, because the result replaces the whole set of photos at once.
                    case R.id.iv_add_photo_1:
                        openCameraScreen();
                        break;
                    case R.id.iv_add_photo_2:
                        openCameraScreen();
                        break;
                    case R.id.iv_add_photo_3:
                        openCameraScreen();
                        break;
                    case R.id.iv_add_photo_4:
                        openCameraScreen();
                        break;
                    case R.id.iv_add_photo_5:
                        openCameraScreen();
                        break;
                }
            }
        };

        mIvAddPhoto1.setOnClickListener(buttonListener);
        mIvAddPhoto2.setOnClickListener(buttonListener);
        mIvAddPhoto3.setOnClickListener(buttonListener);
        mIvAddPhoto4.setOnClickListener(buttonListener);
        mIvAddPhoto5.setOnClickListener(buttonListener);
        mIvDone.setOnClickListener(buttonListener);
        mIvBack.setOnClickListener(buttonListener);
    }

    private void openCameraScreen() {
        // If the check fails, nothing starts here; onRequestPermissionsResult calls this method
        // again once the permission is granted.
        if (Utils.checkCameraUsePermissions(ProfilePictureActivity.this)) {
            Intent intentCamera = new Intent(ProfilePictureActivity.this, ProfileCameraActivity.class);
            startActivityForResult(intentCamera, REQUEST_CODE_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                // The intent extras are read only on RESULT_OK, so a cancelled camera screen
                // leaves filePaths and the views as they were.
                if (resultCode == RESULT_OK) {
                    filePaths = (ArrayList<String>) data.getSerializableExtra(ProfileCameraActivity.EXTRA_PATHS);
                    fillViewWithPhotos();
                }
                break;
        }
        // The superclass is called for every request code, including the camera one handled above.
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The preview rotation reschedules itself, so it is stopped here or it outlives the screen.
        if (handler != null) {
            handler.removeCallbacks(previewRotation);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The check is repeated, not read from grantResults, so the camera screen opens only if
        // the permission now holds.
        if (requestCode == PERMISSION_REQUEST) {
            if (Utils.checkCameraUsePermissions(ProfilePictureActivity.this)) {
                openCameraScreen();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void saveProfilePictures() {

        // The upload starts only when photos were taken and no upload is running, so a second tap
        // on Done while the progress bar is visible starts no second request.
        if(filePaths != null && !mProgressBar.isShown()){
            mProgressBar.setVisibility(View.VISIBLE);
            AccountRemoteRepository accountRemoteRepository = new AccountRemoteRepository();
            // The result arrives through the callback; the screen stays open with the progress bar
            // visible until one of the two methods runs.
            accountRemoteRepository.uploadProfilePictures(filePaths, new OnResponseCallback<UserResponse>() {
                @Override
                public void onSuccess(UserResponse response) {
                    // The returned picture URIs are stored in preferences before finishing, so
                    // other screens can read the new set.
                    FamousPrefsManager.setUserProfilePics(response.getPicturesUris());
                    mProgressBar.setVisibility(View.GONE);
                    // This flag tells EditProfileActivity to reload its data when it is shown
                    // again.
                    EditProfileActivity.reloadData = true;
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailure(Exception e) {
                    // Hiding the progress bar clears the busy state, so Done can be tapped again
                    // to retry with the same filePaths.
                    mProgressBar.setVisibility(View.GONE);
                    Dialogs.simpleDialog(ProfilePictureActivity.this, e.getMessage());

                }
            });
        } else {
            // With no photos taken, Done acts as a cancel; while an upload is running the tap is
            // ignored.
            if(!mProgressBar.isShown()){
                finish(); //cancel with out changes
            }
        }
    }

    private void fillViewWithPhotos() {
        try {
           // At least five paths are needed: with, say, three, get(3) throws before any image is
           // loaded, the catch logs it, and no rotation is started. Paths past the fifth are
           // ignored.
           File imgFile1 = new File(filePaths.get(0));
           File imgFile2 = new File(filePaths.get(1));
           File imgFile3 = new File(filePaths.get(2));
           File imgFile4 = new File(filePaths.get(3));
           File imgFile5 = new File(filePaths.get(4));

            // Picasso loads each file asynchronously with the application context, so these calls
            // return before the images appear.
            Picasso.with(FamousApp.getInstance()).load(imgFile1).into(mCivProfilePhoto1);
            Picasso.with(FamousApp.getInstance()).load(imgFile2).into(mCivProfilePhoto2);
            Picasso.with(FamousApp.getInstance()).load(imgFile3).into(mCivProfilePhoto3);
            Picasso.with(FamousApp.getInstance()).load(imgFile4).into(mCivProfilePhoto4);
            Picasso.with(FamousApp.getInstance()).load(imgFile5).into(mCivProfilePhoto5);

            // The same files go into the circular previews, and previewRotation shows these one
            // at a time.
            Picasso.with(FamousApp.getInstance()).load(imgFile1).into(mCivProfilePhotoPreview1);
            Picasso.with(FamousApp.getInstance()).load(imgFile2).into(mCivProfilePhotoPreview2);
            Picasso.with(FamousApp.getInstance()).load(imgFile3).into(mCivProfilePhotoPreview3);
            Picasso.with(FamousApp.getInstance()).load(imgFile4).into(mCivProfilePhotoPreview4);
            Picasso.with(FamousApp.getInstance()).load(imgFile5).into(mCivProfilePhotoPreview5);
            // A new Handler is made on the thread running onActivityResult, and the rotation runs
            // on that thread's looper.
            handler = new Handler();
            // The first preview switch happens 1300 ms after the photos are loaded.
            handler.postDelayed(previewRotation, 1300);
        } catch (Exception e) {
            Log.e(TAG, e.getClass().getSimpleName(), e);
        }
    }

    /**
     * Null until fillViewWithPhotos succeeds; onDestroy checks for null before removing the
     * rotation.
     */
    private Handler handler;


    /**
     * Each run finds the first visible preview, hides it and shows the next, wrapping from the
     * fifth back to the first, so one photo shows for 1300 ms before the next. With preview 1
     * visible, one run shows preview 2, and five runs bring it back to 1. If no preview is
     * visible, nothing changes but the run is still rescheduled.
     */
    Runnable previewRotation = new Runnable() {
        @Override public void run() {

            try {
                if(mCivProfilePhotoPreview1.getVisibility() == View.VISIBLE){
                    mCivProfilePhotoPreview1.setVisibility(View.INVISIBLE);
                    mCivProfilePhotoPreview2.setVisibility(View.VISIBLE);
                }else if(mCivProfilePhotoPreview2.getVisibility() == View.VISIBLE){
                    mCivProfilePhotoPreview2.setVisibility(View.INVISIBLE);
                    mCivProfilePhotoPreview3.setVisibility(View.VISIBLE);
                }else if(mCivProfilePhotoPreview3.getVisibility() == View.VISIBLE){
                    mCivProfilePhotoPreview3.setVisibility(View.INVISIBLE);
                    mCivProfilePhotoPreview4.setVisibility(View.VISIBLE);
                }else if(mCivProfilePhotoPreview4.getVisibility() == View.VISIBLE){
                    mCivProfilePhotoPreview4.setVisibility(View.INVISIBLE);
                    mCivProfilePhotoPreview5.setVisibility(View.VISIBLE);
                }else if(mCivProfilePhotoPreview5.getVisibility() == View.VISIBLE){
                    mCivProfilePhotoPreview5.setVisibility(View.INVISIBLE);
                    mCivProfilePhotoPreview1.setVisibility(View.VISIBLE);
                }
            } catch (Exception e){

            } finally {
                //also call the same runnable to call it at regular interval
                handler.postDelayed(this, 1300);
            }
        }
    };

    private void animateProfilePicture(){
       runOnUiThread(new Runnable() {
           @Override
           public void run() {
               synchronized (this) {
                   try {
                       mCivProfilePhotoPreview1.setVisibility(View.VISIBLE);
                       wait(2000);
                       mCivProfilePhotoPreview1.setVisibility(View.INVISIBLE);
                       mCivProfilePhotoPreview2.setVisibility(View.VISIBLE);
                       wait(2000);
                       mCivProfilePhotoPreview2.setVisibility(View.INVISIBLE);
                       mCivProfilePhotoPreview3.setVisibility(View.VISIBLE);
                       wait(2000);
                       mCivProfilePhotoPreview3.setVisibility(View.INVISIBLE);
                       mCivProfilePhotoPreview4.setVisibility(View.VISIBLE);
                       wait(2000);
                       mCivProfilePhotoPreview4.setVisibility(View.INVISIBLE);
                       mCivProfilePhotoPreview5.setVisibility(View.VISIBLE);
                       wait(2000);
                       mCivProfilePhotoPreview5.setVisibility(View.INVISIBLE);

                   } catch (InterruptedException e) {
                       e.printStackTrace();
                   }
               }
           }
       });
    }

}
