/*
 * Runs ffmpeg command lines on the device to merge a video with an audio track, to apply colour
 * effects or a logo watermark to a video, and to convert or trim MP3 audio. getInstance loads the
 * ffmpeg binary asynchronously. Once it is loaded, getInstance builds the processor and hands it
 * to a ConstructorCallback, and the loaded FFmpeg goes into a static field that every operation
 * reads, including the static watermark method. Each operation builds an argument array, either
 * from a template whose placeholders are filled token by token or directly, and starts it with
 * execute. It then reports the output path or an exception through a ProcessCallback, so callers
 * must wait for that callback before using the output file.
 */
package com.selvanor.app.business.media;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.selvanor.app.FamousApp;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class VideoProcessor {

	public static final String TAG = VideoProcessor.class.getSimpleName();

	/**
	 * Reassigned on each successful binary load, so it holds the processor from the latest
	 * successful getInstance call.
	 */
	private static VideoProcessor videoProcessor;
	/**
	 * Shared by all instances and by the static applyWatermarkToVideo. It is set only by the
	 * constructor, so it stays null until a binary load succeeds; the null checks in the
	 * conversion and watermark methods guard against that case.
	 */
	private static FFmpeg ffmpeg;

	private static final int VIDEO_WIDTH = 720;
	private static final int VIDEO_HEIGHT = 1280;

	private static final String VIDEO_AUDIO_ENCODING_CONFIG = "-b:v 2300k -vcodec mpeg4 -acodec aac -b:a 320k"; 
	private static final String VIDEO_AUDIO_ENCODING_CONFIG_2 = "-vcodec libx264 -crf 27 -preset veryfast -c:a aac"; 

	/**
	 * Encoder options spliced into the merge and effect templates: H.264 baseline with the
	 * ultrafast preset, CRF 29 with the video bitrate capped at 1000k, and AAC audio at 320k. The
	 * later split on spaces turns each option and each value into its own argument.
	 */
	private static final String VIDEO_AUDIO_ENCODING_CONFIG_3 = "-codec:v libx264 -crf 29 -profile:v baseline -preset ultrafast -b:v 1000k -maxrate 1000k -acodec aac -b:a 320k"; 

	private static final String VIDEO_PLACEHOLDER = "%video%";
	private static final String AUDIO_PLACEHOLDER = "%audio%";
	private static final String WATERMARK_PLACEHOLDER = "%watermark%";
	private static final String OUTPUT_PLACEHOLDER = "%output%";

	/**
	 * The output must already exist (applyWatermarkToVideo checks for it), so -y is needed to
	 * overwrite it without ffmpeg stopping to ask. The logo is scaled to 40% of its own width with
	 * height kept in proportion, centred horizontally and 10 px above the bottom edge. eval=init
	 * computes that position once, and -acodec copy keeps the audio as it is.
	 */
	private static final String CMD_WATERMARK =   "-y -i " + VIDEO_PLACEHOLDER +
												" -strict experimental" +
												" -vf movie=" + WATERMARK_PLACEHOLDER + ",scale=iw*0.40:-1[watermark];[in][watermark]overlay=(main_w-overlay_w)/2:main_h-overlay_h-10:eval=init[out]" +
												" -b:v 1000k -vcodec mpeg4 -acodec copy" + 
												" " + OUTPUT_PLACEHOLDER;

	/**
	 * Takes the video and the audio as two inputs. -shortest ends the output when the shorter
	 * input runs out, so a long audio track is cut to the video's length and a long video to the
	 * audio's.
	 */
	private static final String CMD_MERGE_VIDEO_AUDIO = "-i " + VIDEO_PLACEHOLDER +
														" -i " + AUDIO_PLACEHOLDER +
														" " + VIDEO_AUDIO_ENCODING_CONFIG_3 +
														" -shortest" +
														" " + OUTPUT_PLACEHOLDER;

	/**
	 * hue=s=0 drops saturation to zero, leaving a grayscale picture with the same brightness.
	 */
	private static final String CMD_BLACK_WHITE = 	"-i " + VIDEO_PLACEHOLDER +
													" -vf hue=s=0" + 
													" " + VIDEO_AUDIO_ENCODING_CONFIG_3 +
													" " + OUTPUT_PLACEHOLDER;
	
	/**
	 * lutyuv multiplies every luma value by 2, so a pixel at 60 becomes 120. Results past the top
	 * of the range are clipped, and the colour planes are left untouched.
	 */
	private static final String CMD_BRIGHTNESS = 	"-i " + VIDEO_PLACEHOLDER +
													" -vf lutyuv=y=val*2" + 
													" " + VIDEO_AUDIO_ENCODING_CONFIG_3 +
													" " + OUTPUT_PLACEHOLDER;
	
	/**
	 * unsharp with no options uses the filter's default matrix size and sharpening amount.
	 */
	private static final String CMD_SHARPNESS = 	"-i " + VIDEO_PLACEHOLDER +
													" -vf unsharp" + 
													" " + VIDEO_AUDIO_ENCODING_CONFIG_3 +
													" " + OUTPUT_PLACEHOLDER;
	
	/**
	 * negval inverts each of the Y, U and V planes, giving a colour negative. Of the effect
	 * templates, only this one carries -y, so ffmpeg overwrites an existing output instead of
	 * prompting.
	 */
	private static final String CMD_INVERT_COLORS = "-y -i " + VIDEO_PLACEHOLDER +
													" -vf lutyuv=y=negval:u=negval:v=negval" + 
													" " + VIDEO_AUDIO_ENCODING_CONFIG_3 +
													" " + OUTPUT_PLACEHOLDER;
	
	/**
	 * Doubles the blue channel in RGB. Unlike the effect templates it carries no encoder options,
	 * so ffmpeg's defaults for the output container apply.
	 */
	private static final String CMD_BLUE_TINT = 	"-i " + VIDEO_PLACEHOLDER +
													" -vf lutrgb=b=val*2" + 
													" " + OUTPUT_PLACEHOLDER;
	
	/**
	 * Same as the blue tint but doubling the green channel.
	 */
	private static final String CMD_GREEN_TINT = 	"-i " + VIDEO_PLACEHOLDER +
													" -vf lutrgb=g=val*2" + 
													" " + OUTPUT_PLACEHOLDER;
	
	/**
	 * Ties each selectable effect to its command template. applyEffectToVideo reads the template
	 * through getCommand, which the outer class can call even though it is private.
	 */
	public enum VideoEffect {
		BLACK_WHITE(CMD_BLACK_WHITE), 
		BRIGHTNESS(CMD_BRIGHTNESS),
		INVERTED_COLORS(CMD_INVERT_COLORS),
		SHARPNESS(CMD_SHARPNESS);
		private String command = null;
		private VideoEffect(String cmd) {
			this.command = cmd;
		}
		private String getCommand() {
			return command;
		}
	}

	/**
	 * Private, so instances exist only after a successful binary load. Because it writes the
	 * static field, a newer instance also replaces the FFmpeg used by older ones.
	 */
	private VideoProcessor(FFmpeg ffmpeg) {
		VideoProcessor.ffmpeg = ffmpeg;
	}

	/**
	 * Returns nothing directly: the processor, or the error, arrives through the callback once
	 * loadBinary completes. A null callback is logged and the method returns without loading,
	 * since there would be nowhere to report the result. FFmpegNotSupportedException, thrown
	 * synchronously when the device cannot run the binary, is passed to onFailure.
	 */
	public static void getInstance(final ConstructorCallback callback) {

		if (callback == null) {
			Log.e(TAG, "Callback is null!", new NullPointerException());
			return;
		}

		try {
			final FFmpeg ffmpeg = FFmpeg.getInstance(FamousApp.getInstance());
			ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
				@Override
		        public void onSuccess() {
					videoProcessor = new VideoProcessor(ffmpeg);
					callback.onSuccess(videoProcessor);
		        }

				@Override
		        public void onFailure() {
					// The load handler gives no reason for failure, so a generic exception is
					// reported.
					callback.onFailure(new Exception("Unknown error!"));
		        }
			});

		} catch (FFmpegNotSupportedException e) {
			callback.onFailure(e);
		}
	}

	public void mergeVideoAndAudio(final String audioFilePath, final String videoFilePath, final ProcessCallback callback) {

		// The library runs one command at a time, so any job still running is killed before this
		// one starts.
		if (ffmpeg.isFFmpegCommandRunning()) {
			ffmpeg.killRunningProcesses();
		}

		// The new file's path is kept, handed to the command and returned to the caller on
		// success.
		final String outputPath = AppMediaStorage.getNewVideoFile();
		
		// replace the placeholders in each argument, so a path with spaces stays one argument
		final String[] command = CMD_MERGE_VIDEO_AUDIO.split(" ");
		for (int i = 0; i < command.length; i++)
			command[i] = command[i].replace(VIDEO_PLACEHOLDER, videoFilePath)
													  .replace(AUDIO_PLACEHOLDER, audioFilePath)
													  .replace(OUTPUT_PLACEHOLDER, outputPath);

		try {
			ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

				@Override
				public void onFailure(String s) {
					Log.d(TAG, "FAILED with output : " + s);
					callback.onFailure(new Exception(s));
				}

				@Override
				public void onSuccess(String s) {
					Log.d(TAG, "SUCCESS with output : " + s);
					callback.onSuccess(outputPath);
				}

				@Override
				public void onProgress(String s) {
					Log.d(TAG, "onProgress : " + s);
				}

				@Override
				public void onStart() {
					Log.d(TAG, "Started command : ffmpeg " + Arrays.toString(command));
				}

				@Override
				public void onFinish() {
					Log.d(TAG, "Finished command : ffmpeg " + Arrays.toString(command));
				}
			});
		} catch (Exception e) {
        	Log.e(TAG, e.getClass().getSimpleName(), e);
			callback.onFailure(e);
		}
	}

	/**
	 * Fails through the callback, not by throwing, when ffmpeg is not loaded or the source is
	 * missing or unreadable.
	 */
	public void convertMp3ToAac(final File originalMp3File, final ProcessCallback callback) {

		if (ffmpeg == null) {
			callback.onFailure(new Exception("FFmpeg not loaded"));
			return;
		}

		if (originalMp3File == null || !originalMp3File.exists()) {
			callback.onFailure(new IOException("File not exists"));
			return;
		}
		
		if (!originalMp3File.canRead()) {
			callback.onFailure(new IOException("Can't read the file. Missing permission?"));
			return;
		}

		// For /music/song.mp3 the last part is "mp3"; its three characters are cut from the end
		// and AAC is appended, giving /music/song.AAC next to the source.
		String[] pathParts = originalMp3File.getPath().split("\\.");
		String originalPath = originalMp3File.getPath();
		// swap only the trailing extension, not other occurrences in the path
		String filePath = originalPath.substring(0, originalPath.length() - pathParts[pathParts.length-1].length()) + "AAC";
		
		final File convertedFile = new File(filePath);

		// An earlier conversion acts as a cache: onSuccess fires at once with the existing path
		// and ffmpeg is not run.
		if (convertedFile.exists()) {
			Log.d(TAG, "convertMp3ToAac() - ACC Audio File exists");
			callback.onSuccess(convertedFile.getPath());
		}
		else {
			// -y lets ffmpeg overwrite without prompting. No codec is named, so ffmpeg chooses one
			// from the output file name.
			final String[] cmd = new String[] {"-y", "-i", originalMp3File.getPath(), convertedFile.getPath()}; 

			try {
				ffmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {
					
					@Override
					public void onSuccess(String message) {
						Log.d(TAG, "onSuccess() - convertMp3ToAac()");
						callback.onSuccess(convertedFile.getPath());
					}
					
					@Override
					public void onStart() {
						Log.d(TAG, "onStart() - convertMp3ToAac() - " + Arrays.toString(cmd));
					}
					
					@Override
					public void onProgress(String message) {
						Log.d(TAG, "onProgress() - convertMp3ToAac()");

					}
					
					@Override
					public void onFinish() {
					}
					
					@Override
					public void onFailure(String message) {
						Log.d(TAG, "onFailure() - convertMp3ToAac()");
						callback.onFailure(new IOException(message));
					}
				});

			} catch (Exception e) {
				callback.onFailure(e);
			}
		}
	}

	/**
	 * Unlike convertMp3ToAac, the output goes to a fresh file from app media storage with an m4a
	 * extension, and earlier results are never reused.
	 */
	public void convertMp3ToM4a(final File originalMp3File, final ProcessCallback callback) {

		if (ffmpeg == null) {
			callback.onFailure(new Exception("FFmpeg not loaded"));
			return;
		}

		if (originalMp3File == null || !originalMp3File.exists()) {
			callback.onFailure(new IOException("File not exists"));
			return;
		}
		
		if (!originalMp3File.canRead()) {
			callback.onFailure(new IOException("Can't read the file. Missing permission?"));
			return;
		}

		File newFile = AppMediaStorage.getNewAudioFile();
		String[] pathParts = newFile.getPath().split("\\.");
		// String.replace swaps every occurrence of the last extension's text anywhere in the path,
		// not only the trailing one.
		String filePath = newFile.getPath().replace(pathParts[pathParts.length-1], "m4a");
		
		final File convertedFile = new File(filePath);

		// -strict -2 allows ffmpeg's native AAC encoder, which older ffmpeg builds mark as
		// experimental.
		final String[] cmd = new String[] {"-i", originalMp3File.getPath(),
				"-acodec", "aac",
				"-strict", "-2",
				convertedFile.getPath()}; 

		try {
			ffmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {

				@Override
				public void onSuccess(String message) {
					Log.d(TAG, "onSuccess() - convertMp3ToM4a()");
					callback.onSuccess(convertedFile.getPath());
				}

				@Override
				public void onStart() {
					Log.d(TAG, "onStart() - convertMp3ToM4a() - " + Arrays.toString(cmd));
				}

				@Override
				public void onProgress(String message) {
					Log.d(TAG, "onProgress() - convertMp3ToM4a()");

				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onFailure(String message) {
					Log.d(TAG, "onFailure() - convertMp3ToM4a()");
					callback.onFailure(new IOException(message));
				}
			});

		} catch (Exception e) {
			callback.onFailure(e);
		}
	}

	/**
	 * Copies a time window out of the MP3 into a fresh audio file without re-encoding.
	 */
	public void cutMp3(final File originalMp3File, double startSec, double lengthSec, final ProcessCallback callback) {
		if (ffmpeg == null) {
			callback.onFailure(new Exception("FFmpeg not loaded"));
			return;
		}

		if (originalMp3File == null || !originalMp3File.exists()) {
			callback.onFailure(new IOException("File not exists"));
			return;
		}
		
		if (!originalMp3File.canRead()) {
			callback.onFailure(new IOException("Can't read the file. Missing permission?"));
			return;
		}

		final File newAudioFile = AppMediaStorage.getNewAudioFile();

		// With startSec 2.5 and lengthSec 10, the arguments read -ss 2.5 -t 10.0, so the output
		// covers seconds 2.5 to 12.5 of the source. Placing -ss after -i makes ffmpeg read and
		// discard input up to that point. -acodec copy keeps the MP3 frames as they are.
		final String[] cmd = new String[] {"-y", "-i", originalMp3File.getPath(),
				"-ss", String.valueOf(startSec),
				"-t", String.valueOf(lengthSec),
				"-acodec", "copy",
				newAudioFile.getPath()}; 

		try {
			ffmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {

				@Override
				public void onSuccess(String message) {
					Log.d(TAG, "onSuccess() - cutMp3()");
					callback.onSuccess(newAudioFile.getPath());
				}

				@Override
				public void onStart() {
					Log.d(TAG, "onStart() - cutMp3() - " + Arrays.toString(cmd));
				}

				@Override
				public void onProgress(String message) {
					Log.d(TAG, "onProgress() - cutMp3()");

				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onFailure(String message) {
					Log.d(TAG, "onFailure() - cutMp3()");
					callback.onFailure(new IOException(message));
				}
			});

		} catch (Exception e) {
			callback.onFailure(e);
		}
	}

	/**
	 * A null effect means no processing: the input path is reported as the result straight away
	 * and ffmpeg is not touched.
	 */
	public void applyEffectToVideo(final String videoPath, final VideoEffect effect, final ProcessCallback callback) {

		if (effect == null) {
			callback.onSuccess(videoPath);
			return;
		}
		
		// Stops any current command first, as mergeVideoAndAudio does, because only one command
		// can run at a time.
		if (ffmpeg.isFFmpegCommandRunning()) {
			ffmpeg.killRunningProcesses();
		}

		final String outputPath = AppMediaStorage.getNewVideoFile();
		
		// replace the placeholders in each argument, so a path with spaces stays one argument
		final String[] command = effect.getCommand().split(" ");
		for (int i = 0; i < command.length; i++)
			command[i] = command[i].replace(VIDEO_PLACEHOLDER, videoPath)
													  .replace(OUTPUT_PLACEHOLDER, outputPath);

		try {
			ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

				@Override
				public void onFailure(String s) {
					Log.d(TAG, "FAILED with output : " + s);
					// Removes the partly written output, so a failed run leaves no broken file
					// behind.
					AppMediaStorage.deleteFile(outputPath);
					callback.onFailure(new Exception(s));
				}

				@Override
				public void onSuccess(String s) {
					Log.d(TAG, "SUCCESS with output : " + s);
					callback.onSuccess(outputPath);
				}

				@Override
				public void onProgress(String s) {
					Log.d(TAG, "onProgress : " + s);
				}

				@Override
				public void onStart() {
					Log.d(TAG, "Started command : ffmpeg " + Arrays.toString(command));
				}

				@Override
				public void onFinish() {
					Log.d(TAG, "Finished command : ffmpeg " + Arrays.toString(command));
				}
			});
		} catch (Exception e) {
			Log.e(TAG, e.getClass().getSimpleName(), e);
			callback.onFailure(e);
		}
	}

	/**
	 * Static, so it uses the shared FFmpeg field without an instance, which is why it checks for
	 * null itself. It writes into outputFilePath and fails early unless that file already exists
	 * and is readable.
	 */
	public static void applyWatermarkToVideo(final String videoPath, final String outputFilePath, final ProcessCallback callback) {

		if (ffmpeg == null) {
			callback.onFailure(new Exception("FFmpeg not loaded"));
			return;
		}

		File outputFile = new File(outputFilePath);
		if (!outputFile.exists()) {
			callback.onFailure(new IOException("File not exists"));
			return;
		}
		
		if (!outputFile.canRead()) {
			callback.onFailure(new IOException("Can't read the file. Missing permission?"));
			return;
		}

		// The movie filter needs a file path, so the logo is copied once from the app assets to a
		// PNG at the root of external storage. Later calls reuse that copy.
		File watermarkImage = new File(Environment.getExternalStorageDirectory() + "/famous_watermark" + ".png");

		if (!watermarkImage.exists()) {

			AssetManager assetManager = FamousApp.getInstance().getAssets();

			InputStream istr = null;

			try {
				istr = assetManager.open("video_watermark_logo.png");
			} catch (IOException e) {
				e.printStackTrace();
			}

			Bitmap bitmap = BitmapFactory.decodeStream(istr);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The logo is decoded and re-encoded rather than copied byte for byte. PNG is
			// lossless, so the quality argument 0 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
			byte[] bitmapdata = bos.toByteArray();

			try {
				watermarkImage.createNewFile();
				FileOutputStream fos = new FileOutputStream(watermarkImage);
				fos.write(bitmapdata);
				fos.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// replace the placeholders in each argument, so a path with spaces stays one argument
		final String[] command = CMD_WATERMARK.split(" ");
		// The filter graph contains no spaces, so it stays one argument, and the watermark path is
		// substituted inside it.
		for (int i = 0; i < command.length; i++)
			command[i] = command[i].replace(VIDEO_PLACEHOLDER, videoPath)
												.replace(WATERMARK_PLACEHOLDER, watermarkImage.getPath())
												.replace(OUTPUT_PLACEHOLDER, outputFilePath);

		try {
			ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

				@Override
				public void onFailure(String s) {
					Log.d(TAG, "FAILED with output : " + s);
					// Deletes the caller-supplied output file, which already existed before the
					// run.
					AppMediaStorage.deleteFile(outputFilePath);
					callback.onFailure(new Exception(s));
				}

				@Override
				public void onSuccess(String s) {
					Log.d(TAG, "SUCCESS with output : " + s);
					callback.onSuccess(outputFilePath);
				}

				@Override
				public void onProgress(String s) {
					Log.d(TAG, "onProgress : " + s);
				}

				@Override
				public void onStart() {
					Log.d(TAG, "Started command : ffmpeg " + Arrays.toString(command));
				}

				@Override
				public void onFinish() {
					Log.d(TAG, "Finished command : ffmpeg " + Arrays.toString(command));
				}
			});
		} catch (Exception e) {
			Log.e(TAG, e.getClass().getSimpleName(), e);
			callback.onFailure(e);
		}
	}

	/**
	 * Does nothing when no command is running.
	 */
	public void killAllRunningProcesses() {
		if (ffmpeg.isFFmpegCommandRunning()) {
			ffmpeg.killRunningProcesses();
		}
	}

	/**
	 * Passed to getInstance; it receives either the ready processor or the load error.
	 */
	public interface ConstructorCallback {
		public void onFailure(Exception error);
		public void onSuccess(VideoProcessor videoProcessor);
	}

	/**
	 * onSuccess receives the path of the file holding the result; for a null effect that is the
	 * unchanged input path.
	 */
	public interface ProcessCallback {
		public void onFailure(Exception error);
		public void onSuccess(String outputFilePath);
	}
}
