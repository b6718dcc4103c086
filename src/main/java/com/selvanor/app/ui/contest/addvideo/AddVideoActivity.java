/*
 * Hosts the steps of adding a video to a contest as full-screen fragments swapped in one
 * container, starting on either the audio picker or the capture screen, depending on a launch
 * flag. When an audio is picked, the screen currently shown is replaced by a new instance of the
 * player or capture fragment carrying that audio. The activity also keeps state for the whole
 * flow: the contest, the picked and selected audio, the recorded segments and the merged video
 * path. It exposes these through plain getters and setters so other screens can read and write
 * them.
 */
package com.selvanor.app.ui.contest.addvideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.selvanor.app.R;
import com.selvanor.app.model.Audio;
import com.selvanor.app.model.Contest;
import com.selvanor.app.ui.BaseActivity;
import com.selvanor.app.ui.FullscreenFragment;
import com.selvanor.app.util.mixpanel.MixpanelUtil;

import java.util.ArrayList;
import java.util.List;

public class AddVideoActivity extends BaseActivity implements PickAudioFragment.OnAudioPickedListener {

    public static final String TAG = AddVideoActivity.class.getSimpleName();

    /**
     * Keys are built from TAG, e.g. "AddVideoActivity.EXTRA_CONTEST", so they stay distinct from
     * extras of other screens.
     */
    private static final String EXTRA_CONTEST = TAG + ".EXTRA_CONTEST";
    private static final String EXTRA_AUDIO_SELECT = TAG + ".EXTRA_AUDIO_SELECT";

    private Contest contest;
    private Audio pickedAudio;
    /**
     * Starts as an empty list rather than null, but setVideoSegments can replace it with any
     * reference.
     */
    private List<VideoSegment> videoSegments = new ArrayList<>();
    /**
     * Stays null until setMergeVideoPath runs, and onAudioPicked passes it as-is to the player
     * fragment.
     */
    private String mergeVideoPath = null;
    private Audio selectedAudio;

    /**
     * The flag extra is added only when true, and onCreate reads a missing flag as false.
     */
    public static void startInstance(Context context, Contest contest, boolean audioSelect) {
        Intent intent = new Intent(context, AddVideoActivity.class);
        intent.putExtra(EXTRA_CONTEST, contest);
        if(audioSelect) {
            intent.putExtra(EXTRA_AUDIO_SELECT, true);
        }
        context.startActivity(intent);
    }

    public static void startInstance(Context context, Contest contest) {
        Intent intent = new Intent(context, AddVideoActivity.class);
        intent.putExtra(EXTRA_CONTEST, contest);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_video);

        // Null when the extra is absent.
        contest = (Contest) getIntent().getSerializableExtra(EXTRA_CONTEST);

        // The picker registers this activity as its listener, so a pick comes back through
        // onAudioPicked.
        if (getIntent().getBooleanExtra(EXTRA_AUDIO_SELECT, false)) {
            PickAudioFragment pickAudioFragment = PickAudioFragment.newInstance(false);
            pickAudioFragment.setOnAudioPickedListener(this);
            replaceFragment(pickAudioFragment, PickAudioFragment.TAG, false);
            MixpanelUtil.pageLoaded("Choose audio");
        } else {
            // The first fragment is not put on the back stack.
            replaceFragment(CaptureVideoFragment.newInstance(null), CaptureVideoFragment.TAG, false);
        }
        MixpanelUtil.pageLoaded("Record");
    }

    /**
     * A null tag replaces without a tag, so that fragment cannot later be found by
     * findFragmentByTag in onAudioPicked.
     */
    public void replaceFragment(FullscreenFragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (tag != null) {
            fragmentTransaction.replace(R.id.add_video_fragment_container, fragment, tag);
        } else {
            fragmentTransaction.replace(R.id.add_video_fragment_container, fragment);
        }
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(tag);
            Log.d(TAG,"addToBackStack");
        }
        fragmentTransaction.commit();
        Log.d(TAG,"replaceFragment");
    }

    public Audio getPickedAudio() {
        return pickedAudio;
    }

    public void setPickedAudio(Audio pickedAudio) {
        this.pickedAudio = pickedAudio;
    }

    public Contest getContest() {
        return contest;
    }

    @Override
    public void onAudioPicked(Audio audio) {
        // Checks the player first, then capture, popping the top back-stack entry before
        // replacing; both operations are queued on the fragment manager in that order.
        pickedAudio = audio;
        if (getSupportFragmentManager().findFragmentByTag(VideoPlayerFragment.TAG) != null){
            getSupportFragmentManager().popBackStack();
            replaceFragment(VideoPlayerFragment.newInstance(mergeVideoPath, pickedAudio), VideoPlayerFragment.TAG, false);
        } else if (getSupportFragmentManager().findFragmentByTag(CaptureVideoFragment.TAG) != null){
            getSupportFragmentManager().popBackStack();
            replaceFragment(CaptureVideoFragment.newInstance(pickedAudio),CaptureVideoFragment.TAG,false);
        }
        else {
            // Reached when neither tagged fragment is present, e.g. the picker was shown first
            // from onCreate.
            replaceFragment(CaptureVideoFragment.newInstance(audio), CaptureVideoFragment.TAG, false);
        }

    }

    /**
     * This field is separate from pickedAudio; onAudioPicked writes only pickedAudio.
     */
    public Audio getSelectedAudio(){
        return selectedAudio;
    }

    public void setSelectedAudio(Audio audio){
        selectedAudio = audio;
    }

   public List<VideoSegment> getVideoSegments(){
        return videoSegments;
    }
  public void setVideoSegments(List<VideoSegment> videoSegments){
       // Stores the caller's list reference.
       this.videoSegments = videoSegments;
   }

    public String getMergeVideoPath(){
        return mergeVideoPath;
    }

    public void setMergeVideoPath(String mergeVideoPath){
        this.mergeVideoPath = mergeVideoPath;
    }

}
