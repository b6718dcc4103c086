/*
 * Concatenates recorded video segments into one MP4 on a background thread using mp4parser, and
 * shows a loading view while it runs. appendFiles opens each segment, joins the i-th track of
 * every segment end to end, and writes the result to a new timestamped file from AppMediaStorage.
 * doInBackground runs it, deletes the segment files after a successful merge, and returns the new
 * File, or null on an I/O error. onPostExecute turns that into a path string, empty on failure,
 * and hands it to an overridable hook that hides the view.
 */
package com.selvanor.app.business.media;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.birbit.android.jobqueue.JobManager;
import com.coremedia.iso.boxes.Container;
import com.selvanor.app.ui.contest.addvideo.VideoSegment;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VideoMergeWorker extends AsyncTask<Void, Void, File> {

    public static final String TAG = VideoMergeWorker.class.getSimpleName();

    private List<VideoSegment> videosList;
    private String audioPath;
    /**
     * Held weakly so the task does not keep the view alive after its screen is gone.
     */
    private WeakReference<View> loadingViewRef;
    private static JobManager mJobManager;
    private static VideoProcessor sVideoProcessor;

    public VideoMergeWorker(View loadingView, String audioFilePath, List<VideoSegment> videosList) {
        loadingViewRef = new WeakReference<>(loadingView);
        this.videosList = videosList;
        this.audioPath = audioFilePath;
    }

    /**
     * Tracks are paired by position, so every segment must list its tracks in the same order, e.g.
     * video then audio.
     */
    public static void appendFiles(List<VideoSegment> videosList, String newFilename) throws IOException {
        List<List<Track>> movieTracks = new ArrayList<>(videosList.size());
        int minCount = Integer.MAX_VALUE;

        for (VideoSegment videoSegment : videosList) {
            FileDataSourceImpl dataSourceImpl = new FileDataSourceImpl(videoSegment.getVideoFilePath());
            Movie movie = MovieCreator.build(dataSourceImpl);
            List<Track> tracks = new LinkedList<>();
            for (Track track : movie.getTracks()) {
                tracks.add(track);
            }
            movieTracks.add(tracks);
            // Only positions present in every segment can be joined; e.g. segments with 2, 2 and 1
            // tracks give minCount 1, so only each segment's first track is merged.
            if (tracks.size() < minCount) {
                minCount = tracks.size();
            }
        }

        // Append the i-th track of every segment into one track
        Movie finalMovie = new Movie();
        for (int i = 0; i < minCount; i++) {
            Track[] tracks = new Track[movieTracks.size()];
            for (int j = 0; j < tracks.length; j++) {
                tracks[j] = movieTracks.get(j).get(i);
            }
            finalMovie.addTrack(new AppendTrack(tracks));
        }

        // Builds the whole MP4 box structure before anything is written to the file.
        Container out = new DefaultMp4Builder().build(finalMovie);

        FileOutputStream fileOutputStream = new FileOutputStream(new File(newFilename));
        WritableByteChannel fc = Channels.newChannel(fileOutputStream);
        out.writeContainer(fc);

        fileOutputStream.flush();
        fileOutputStream.close();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loadingViewRef.get().setVisibility(View.VISIBLE);
    }

    @Override
    protected File doInBackground(Void... params) {
        File tempFinal = null;
        String newFilename = null;

        try {
            newFilename = AppMediaStorage.getNewVideoFile();
            // With no segment list nothing is written, yet a File for the new name is still
            // returned.
            if (videosList != null) {

                // Segments are deleted only after appendFiles returns; on an IOException they stay
                // and null is returned.
                VideoMergeWorker.appendFiles(videosList, newFilename);

                for (VideoSegment videoSegment : videosList) {
                    AppMediaStorage.deleteFile(videoSegment.getVideoFilePath());
                }
            }
            tempFinal = new File(newFilename);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, e.getClass().getSimpleName(), e);
        }
        return tempFinal;
    }

    @Override
    protected final void onPostExecute(File file) {
        if (file == null) {
            // Failure maps to an empty path so the String hook always receives a non-null value.
            onPostExecute("");
        } else {
            onPostExecute(file.toString());
        }
    }

    /**
     * Override to consume the merged path; an override that skips super leaves the loading view
     * visible.
     */
    protected void onPostExecute(String filePath) {
        View loadingView = loadingViewRef.get();
        if (loadingView != null){
            loadingView.setVisibility(View.GONE);
        }
    }
}
