/*
 * Loads the current contest's audio tracks into a list and turns each tap into either a preview
 * playback or a pick reported to the host. After the view is created, the list is filled from
 * ContestManager, and an AudioAdapter listener routes taps into downloadAudio. downloadAudio
 * reuses a stored file or downloads one, then either previews it (mp3 through FamAudioPlayer, any
 * other format in an external video viewer) or passes it to OnAudioPickedListener. The players
 * read the file path from lastAudioSelected, and isAudioDownloading blocks repeat picks while a
 * download runs. The host must be AddVideoActivity and must register the listener before a pick
 * arrives.
 */
package com.selvanor.app.ui.contest.addvideo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.selvanor.app.R;
import com.selvanor.app.business.managers.ContestManager;
import com.selvanor.app.business.media.AppMediaStorage;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.dal.webServices.download.DownloadListener;
import com.selvanor.app.dal.webServices.download.DownloadStatus;
import com.selvanor.app.model.Audio;
import com.selvanor.app.model.Contest;
import com.selvanor.app.ui.BaseActivity;
import com.selvanor.app.ui.FullscreenFragment;
import com.selvanor.app.ui.util.FamAudioPlayer;
import com.selvanor.app.ui.widget.ToolbarWidget;
import com.selvanor.app.util.Dialogs;

import java.io.File;
import java.util.List;

public class PickAudioFragment extends FullscreenFragment implements BaseActivity.BackPressInterceptor {
    public static final String TAG = PickAudioFragment.class.getSimpleName();
    private static final String EXTRA_SHOW_AUDIO_OPTION = "EXTRA_SHOW_AUDIO_OPTION";
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int BUFFER_SEGMENT_COUNT = 256;

    private ContestManager contestManager;
    private ToolbarWidget mToolbar;
    private RecyclerView recyclerView;
    private ImageView btnBack;
    private View loadingView;
    private FamAudioPlayer audioPlayer;
    private OnAudioPickedListener onAudioPickedListener;
    /**
     * Set when a download starts and cleared on error or completion; only onAudioPicked checks it,
     * so preview taps can still start another download.
     */
    private boolean isAudioDownloading = false;
    /**
     * Stays true unless newInstance(boolean) supplied false; it is passed straight to
     * AudioAdapter.
     */
    private boolean showAudioOption = true;
    /**
     * The audio whose local file the players open; it is assigned only once a local path is known
     * and cleared on download or playback error.
     */
    private Audio lastAudioSelected;

    public static PickAudioFragment newInstance() {
        return new PickAudioFragment();
    }

    public static PickAudioFragment newInstance(boolean showAudioOption) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_SHOW_AUDIO_OPTION, showAudioOption);
        PickAudioFragment frag = new PickAudioFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contestManager = new ContestManager();
        if (getArguments() != null) {
            // A missing key falls back to true, matching the field default.
            showAudioOption = getArguments().getBoolean(EXTRA_SHOW_AUDIO_OPTION, true);
        }
    }

    @Override
    public int getLayoutResID() {
        return R.layout.fragment_pick_audio;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setListeners();
        fetchData();
    }

    private void initViews(View view) {
        mToolbar = (ToolbarWidget) view.findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) view.findViewById(R.id.audio_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        loadingView = view.findViewById(R.id.progress_default);
        mToolbar.setResources(R.drawable.btn_close_page, getString(R.string.inspiration));
        mToolbar.setTitleAllCaps();
    }

    private void setListeners() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as onBackPressed: with nothing on the back stack the whole activity
                // closes, otherwise only the top entry is popped.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    getActivity().finish();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        };
        mToolbar.setBackListener(onClickListener);
    }

    private void fetchData() {
        // The cast requires the hosting activity to be AddVideoActivity.
        Contest contest = ((AddVideoActivity) getActivity()).getContest();
        contestManager.retrieveAudios(contest.getId(), new OnResponseCallback<List<Audio>>() {

            @Override
            public void onSuccess(List<Audio> response) {
                // The response can arrive after the fragment is detached or its view destroyed, so
                // the list is only built while both exist.
                if (getActivity() == null || getView() == null) {
                    return;
                }
                fillList(response);
            }

            @Override
            public void onFailure(Exception e) {
                Dialogs.simpleDialog(getActivity(), e.getMessage());
            }
        });
    }

    private void fillList(List<Audio> audios) {
        AudioAdapter adapter = new AudioAdapter(audios, showAudioOption);
        adapter.setListener(new AudioAdapter.AudioActionListener() {
            @Override
            public void onAudioSelected(Audio audio, AudioAdapter.AudioViewHolder audioViewHolder) {
                // A null audio from the adapter is the no-audio choice and goes straight to
                // capture with no track.
                if (audio == null) {
                    replaceFragment(CaptureVideoFragment.newInstance(null), CaptureVideoFragment.TAG, true);
                } else {
                    Log.d(TAG, "onAudioSelected: ");
                    downloadAudio(audio, true);
                }
            }

            @Override
            public void onAudioPicked(Audio audio) {
                // A pick is ignored while a download is in progress, so one tap cannot trigger
                // parallel downloads for picks.
                if (!isAudioDownloading) {
                    downloadAudio(audio, false);
                }
            }

            @Override
            public void onAudioPaused(Audio audio) {
                stopPlayer();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void downloadAudio(final Audio audio, final boolean playAudio) {
        // A null audio is reported as null to the listener, which therefore must already be set.
        if (audio == null) {
            onAudioPickedListener.onAudioPicked(null);
            return;
        }

        // An already stored file skips the download; for example, a cached mp3 tapped for preview
        // goes straight to startPlayer.
        if (AppMediaStorage.checkAudioFileExists(audio) != null) {
            audio.setLocalFilePath(AppMediaStorage.checkAudioFileExists(audio).getPath());
            lastAudioSelected = audio;
            if (playAudio){
                // The comparison is exact, so any format string other than "mp3" is opened as
                // video.
                if(audio.getFormat().equals("mp3")){
                    startPlayer();
                }else {
                    startVideoPlayer();
                }
            }else {
                onAudioPickedListener.onAudioPicked(lastAudioSelected);
            }

            return;
        }
        contestManager.downloadAudio(audio, new DownloadListener() {
            @Override
            public void onStarted() {
                // The flag is set before the attachment check so it reflects the running download
                // even when the fragment is gone.
                isAudioDownloading = true;
                if (getActivity() == null || getView() == null) {
                    return;
                }
                // All view changes from the download callbacks are posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onProgress(DownloadStatus downloadStatus) {
            }

            @Override
            public void onError(Exception e) {
                isAudioDownloading = false;
                // Clearing the selection stops a later startPlayer from playing an earlier track.
                lastAudioSelected = null;
                if (getActivity() == null || getView() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        Toast.makeText(getContext(), R.string.error_audio_download, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onDownloadCompleted(final File destinationFile) {
                isAudioDownloading = false;
                if (getActivity() == null || getView() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        // The path and selection are set only inside this runnable, so if the
                        // fragment detached before completion the audio is left without the
                        // downloaded path.
                        audio.setLocalFilePath(destinationFile.getPath());
                        lastAudioSelected = audio;
                        if (playAudio) {
                            if (audio.getFormat().equals("mp3")) {
                                startPlayer();
                            } else {
                                startVideoPlayer();
                            }
                        }else {
                            onAudioPickedListener.onAudioPicked(lastAudioSelected);
                        }

                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        stopPlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayer();
    }

    // Non-mp3 media is handed to an external viewer as mp4 video.
    public void startVideoPlayer(){
        if (lastAudioSelected != null){
            // setDataAndType sets the same file URI again together with the video/mp4 type used to
            // choose the viewer.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(lastAudioSelected.getLocalFilePath())));
            intent.setDataAndType(Uri.fromFile(new File(lastAudioSelected.getLocalFilePath())), "video/mp4");
            startActivity(intent);
        }
    }

    public void startPlayer() {
        if (lastAudioSelected == null || lastAudioSelected.getLocalFilePath() == null) {
            return;
        }
        // Any earlier playback is stopped first, and the loading view stays visible until
        // onPrepared.
        stopPlayer();
        loadingView.setVisibility(View.VISIBLE);
        audioPlayer = new FamAudioPlayer(getContext(), lastAudioSelected.getLocalFilePath());
        audioPlayer.setmFamAudioPlayerListener(new FamAudioPlayer.FamAudioPlayerListener() {
            @Override
            public void onCompletionListener() {
                // The timer lives in AudioAdapter as static state and is reset when playback ends.
                AudioAdapter.resetTimer();
            }

            @Override
            public void onPrepared() {
                loadingView.setVisibility(View.GONE);
                // The countdown starts only once the player is prepared and its duration is known.
                AudioAdapter.startTimer(audioPlayer.getDuration());
            }

            @Override
            public void onError() {
                // A playback error clears the selection so it is not replayed.
                lastAudioSelected = null;
                loadingView.setVisibility(View.GONE);
                Toast.makeText(getContext(), R.string.error_audio_download, Toast.LENGTH_LONG).show();
            }
        });
        audioPlayer.startPlayback();
    }

    public void stopPlayer() {
        // Does nothing before the first playback; it runs from onPause, onStop and onDestroy, so
        // it may be called several times on the same player.
        if (audioPlayer != null) {
            AudioAdapter.resetTimer();
            audioPlayer.stopPlayback();
        }
    }

    /**
     * downloadAudio calls this listener without a null check, so it must be set before any pick or
     * no-audio choice.
     */
    public void setOnAudioPickedListener(OnAudioPickedListener onAudioPickedListener) {
        this.onAudioPickedListener = onAudioPickedListener;
    }

    @Override
    public boolean onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            getActivity().finish();
        } else {
            getFragmentManager().popBackStack();
        }
        // Returning true always consumes the back press, whether the activity was finished or the
        // stack popped.
        return true;
    }

    /**
     * Receives the chosen audio with its local file path already set, or null for the no-audio
     * choice.
     */
    public interface OnAudioPickedListener {
        void onAudioPicked(Audio audio);
    }
}
