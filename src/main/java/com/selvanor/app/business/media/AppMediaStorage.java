/*
 * Builds and checks file paths in three app directories (VIDEO, PHOTO, AUDIO) on external storage,
 * and offers helpers to create, rename, delete and purge files there. The path builders first call
 * validateDirectory, which creates the directory when needed, and return null when it cannot.
 * Names use fixed prefixes: VID_ or VID_SPONSOR_ with an id or timestamp, AUD_ with an id or
 * timestamp, and IMG_ with a timestamp. Some methods only return a name, others also create an
 * empty file or write data. The two cleanup methods empty the directories either by age or
 * entirely.
 */
package com.selvanor.app.business.media;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.Log;

import com.selvanor.app.FamousApp;
import com.selvanor.app.model.Audio;
import com.selvanor.app.model.Video;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;

public class AppMediaStorage {

    public static final String TAG = AppMediaStorage.class.getSimpleName();

    /**
     * Computed once at class load from the application instance's package name; all three
     * directories hang off this path.
     */
    private static final String APP_PATH = "Android/data/" + FamousApp.getInstance().getPackageName();

    public static final File APP_VIDEO_DIRECTORY =
            new File(Environment.getExternalStorageDirectory(), APP_PATH + "/VIDEO");
    public static final File APP_PHOTO_DIRECTORY =
            new File(Environment.getExternalStorageDirectory(), APP_PATH + "/PHOTO");
    public static final File APP_AUDIO_DIRECTORY =
            new File(Environment.getExternalStorageDirectory(), APP_PATH + "/AUDIO");

    /**
     * Returns the full name of the new video file, in a format of
     * path + File.separator + "VID_" + time stamp + ".mp4";
     */
    public static String getNewVideoFile() {
        // Only builds the name and creates no file, leaving that to whoever writes it; null means
        // the directory could not be created.
        if (!validateDirectory(APP_VIDEO_DIRECTORY)) return null;

        // The timestamp has millisecond resolution, so an ffmpeg step's output never takes the
        // name of the input made just before it.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ENGLISH).format(new Date());
        File outputFile = new File(APP_VIDEO_DIRECTORY.getPath() + File.separator + "VID_" + timeStamp + ".mp4");

        return outputFile.toString();
    }

    /**
     * Returns the name of a new sponsored video file
     * path + File.separator + "VID_SPONSOR_" + contestId + ".mp4"
     */
    public static String getNewSponsorVideoFilename(String contestId) {
        // The same contest id always maps to the same path in the shared video directory.
        if (!validateDirectory(APP_VIDEO_DIRECTORY)) return null;

        return APP_VIDEO_DIRECTORY.getPath() + File.separator + "VID_SPONSOR_" + contestId + ".mp4";
    }

    /**
     * Returns the name of a new video file
     * path + File.separator + "VID_" + videoId + ".mp4"
     */
    public static String getNewVideoFileName(String videoId) {
        if (!validateDirectory(APP_VIDEO_DIRECTORY)) return null;

        return APP_VIDEO_DIRECTORY.getPath() + File.separator + "VID_" + videoId + ".mp4";
    }

    /**
     * Returns the name of a new watermarked video file
     * path + File.separator + "VID_" + videoId + "_watermark.mp4"
     */
    public static String getNewWatermarkVideoFileName(String videoId) {
        // Differs from getNewVideoFileName only by the _watermark suffix, so the plain and
        // watermarked copies of one video get separate paths.
        if (!validateDirectory(APP_VIDEO_DIRECTORY)) return null;

        return APP_VIDEO_DIRECTORY.getPath() + File.separator + "VID_" + videoId + "_watermark.mp4";
    }

    /**
     * Creates a new video file and returns it for further usage
     */
    public static File getNewVideoFile(Video newVideo) {
        // Unlike the name-only builders, this creates the file on disk; a creation error is only
        // logged and the File is still returned.
        if (!validateDirectory(APP_VIDEO_DIRECTORY)) return null;

        File outputFile = new File(APP_VIDEO_DIRECTORY.getPath() + File.separator + "VID_" + newVideo.get_id() + ".mp4");
        try {
            // createNewFile leaves an existing file untouched and returns false, which is ignored
            // here.
            outputFile.createNewFile();
        } catch (Exception e) {
            Log.e(TAG, e.getClass().getSimpleName(), e);
        }

        return outputFile;
    }

    /**
     * If the file with video exists for that specific video
     * then will return it as File or null otherwise
     */
    public static File checkVideoFile(Video newVideo) {
        // Uses the same VID_<id>.mp4 name as getNewVideoFile(Video), so it finds files created
        // there; null means no directory or no file.
        if (!validateDirectory(APP_VIDEO_DIRECTORY)) return null;

        File outputFile = new File(APP_VIDEO_DIRECTORY.getPath() + File.separator + "VID_" + newVideo.get_id() + ".mp4");
        if (!outputFile.exists()) {
            return null;
        }
        return outputFile;
    }

    /**
     * If the file with video exists for that specific video
     * then will return it as File or null otherwise
     */
    public static File checkVideoFile(String videoId) {
        // Wraps the id in a Video only to reuse the overload above.
        return checkVideoFile(new Video(videoId));
    }

    public static File checkAudioFileExists(Audio audio) {
        if (!validateDirectory(APP_AUDIO_DIRECTORY)) return null;

        // The extension comes from the Audio's format, so one id in two formats maps to two
        // different files.
        File outputFile = new File(APP_AUDIO_DIRECTORY.getPath() + File.separator + "AUD_" + audio.getId() + "." + audio.getFormat());
        if (!outputFile.exists()) {
            return null;
        }
        return outputFile;
    }

    public static File getNewAudioFile(String audioId, String audioExt) {
        if (!validateDirectory(APP_AUDIO_DIRECTORY)) return null;

        File outputFile = new File(APP_AUDIO_DIRECTORY.getPath() + File.separator + "AUD_" + audioId + "." + audioExt);
        try {
            outputFile.createNewFile();
        } catch (Exception e) {
            Log.e(TAG, e.getClass().getSimpleName(), e);
        }
        return outputFile;
    }

    /**
     * Timestamp has only second resolution, so calls within the same second resolve to the same
     * file.
     */
    public static File getNewAudioFile() {
        if (!validateDirectory(APP_AUDIO_DIRECTORY)) return null;
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        File outputFile = new File(APP_AUDIO_DIRECTORY.getPath() + File.separator + "AUD_" + timeStamp + ".mp3");
        try {
            outputFile.createNewFile();
        } catch (Exception e) {
            Log.e(TAG, e.getClass().getSimpleName(), e);
        }
        return outputFile;
    }

    public static String createNewPictureFile(byte[] pictureData) {
        if (!validateDirectory(APP_PHOTO_DIRECTORY)) return null;
        // Millisecond timestamp keeps the names of pictures taken in quick succession apart.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ENGLISH).format(new Date());
        File outputFile = new File(APP_PHOTO_DIRECTORY.getPath() + File.separator + "IMG_" + timeStamp + ".jpeg");

        // A write failure is logged but the path is still returned, so callers may receive a path
        // to an empty or partial file.
        try (FileOutputStream fos = new FileOutputStream(outputFile)) {
            fos.write(pictureData);
        } catch (IOException e) {
            Log.e(TAG, e.getClass().getSimpleName(), e);
        }

        return outputFile.toString();
    }

    /**
     * Renames a file inside the video directory and keeps its extension; e.g. fullName
     * <dir>/VID_123.mp4 with newName clip gives <dir>/clip.mp4. Returns false if the path lies
     * outside the directory, the file is missing, or renameTo fails.
     */
    public static boolean renameVideoFile(String fullName, String newName) {
        String appVideoPath = APP_VIDEO_DIRECTORY.getPath();
        String videoFileName = appVideoPath + File.separator;
        // The prefix includes the separator, so a sibling directory whose name merely starts with
        // VIDEO does not pass.
        if (!fullName.startsWith(videoFileName)) {
            Log.e(TAG, "File not found in video directory!", new IOException());
            return false;
        }
        File sourceVideoFile = new File(fullName);
        if (!sourceVideoFile.exists()) {
            Log.e(TAG, "File does not exist!", new IOException());
            return false;
        }
        // The extension is everything from the last dot in the full path, the dot included.
        String fileExtension = fullName.substring(fullName.lastIndexOf('.'));
        File destinationVideoFile = new File(videoFileName + newName + fileExtension);
        return sourceVideoFile.renameTo(destinationVideoFile);
    }

    public static boolean deleteFile(String fileName) {
        File fileToDelete = new File(fileName);
        return fileToDelete.delete();
    }

    /**
     * True when the directory exists or mkdirs created it; false only when it was missing and
     * could not be made.
     */
    public static boolean validateDirectory(File path) {
        if (!path.exists()) {
            if (!path.mkdirs()) {
                Log.e(TAG, "Failed to create App directory!", new IOException());
                return false;
            }
        }
        return true;
    }

    public static BitmapDrawable getSnapshotFromVideo(String videoPath) {
        MediaMetadataRetriever videoBitmapRetriever = new MediaMetadataRetriever();
        videoBitmapRetriever.setDataSource(videoPath);
        // Time 0 microseconds asks for the sync frame nearest the start of the video.
        Bitmap frame = videoBitmapRetriever.getFrameAtTime(0);

        // release() declares IOException in newer SDKs; a failed release does not affect the frame
        try {
            videoBitmapRetriever.release();
        } catch (IOException e) {
            Log.e(TAG, "Failed to release the retriever", e);
        }

        // No decodable frame gives no snapshot.
        if (frame == null) return null;
        // Scaled to a fixed 200x200 whatever the source aspect ratio.
        return new BitmapDrawable(
                FamousApp.getInstance().getResources(),
                Bitmap.createScaledBitmap(frame, 200, 200, true)
        );
    }

    /**
     * Deletes the entries of the three directories that were modified more than 10 seconds ago;
     * newer files stay. Always returns true.
     */
    public static boolean clearOldFamousFiles() {
        // listFiles returns null when the directory does not exist, so a never-created directory
        // is skipped.
        if (APP_VIDEO_DIRECTORY.listFiles() != null) {

            for (File child : APP_VIDEO_DIRECTORY.listFiles()) {
                Date lastModDate = new Date(child.lastModified());
                // The cutoff is recomputed for every file from the current time.
                if (lastModDate.before(DateTime.now().minusSeconds(10).toDate())) {
                    child.delete();
                }
            }
        }
        if (APP_PHOTO_DIRECTORY.listFiles() != null) {

            for (File child : APP_PHOTO_DIRECTORY.listFiles()) {
                Date lastModDate = new Date(child.lastModified());
                if (lastModDate.before(DateTime.now().minusSeconds(10).toDate())) {
                    child.delete();
                }
            }
        }
        if (APP_AUDIO_DIRECTORY.listFiles() != null) {

            for (File child : APP_AUDIO_DIRECTORY.listFiles()) {
                Date lastModDate = new Date(child.lastModified());
                if (lastModDate.before(DateTime.now().minusSeconds(10).toDate())) {
                    child.delete();
                }
            }
        }
        return true;
    }


    /**
     * Deletes every entry of the three directories regardless of age and returns true even when
     * deletions fail; File.delete does not remove non-empty subdirectories.
     */
    public static boolean clearFamousCache() {
        if (APP_VIDEO_DIRECTORY.listFiles() != null) {
            for (File child : APP_VIDEO_DIRECTORY.listFiles()) {
                child.delete();
            }
        }
        if (APP_PHOTO_DIRECTORY.listFiles() != null) {
            for (File child : APP_PHOTO_DIRECTORY.listFiles()) {
                child.delete();
            }
        }
        if (APP_AUDIO_DIRECTORY.listFiles() != null) {
            for (File child : APP_AUDIO_DIRECTORY.listFiles()) {
                child.delete();
            }
        }
        return true;
    }
}
