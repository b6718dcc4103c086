/*
 * Turns raw picture bytes into a saved profile picture on a background thread. The bytes are
 * written to a new photo file, reloaded through PictureUtils with an 800x800 bound, cropped to a
 * central region, and written back as JPEG over the same file, whose path is the task result.
 */
package com.selvanor.app.business.media;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.selvanor.app.ui.util.PictureUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ProfilePicWorker extends AsyncTask<Void, Void, String> {

    public static final String TAG = ProfilePicWorker.class.getSimpleName();
    /**
     * Crop image ratios;
     */
    public static final float WIDTH_COEFFICIENT = 0.85f;
    public static final float HEIGHT_COEFFICIENT = 0.85f;

    private static final int MAX_HEIGHT = 800;
    private static final int MAX_WIDTH = 800;

    private byte[] data;

    public ProfilePicWorker(byte[] data) {
        this.data = data;
    }

    @Override
    protected String doInBackground(Void... param) {

        String filePath = AppMediaStorage.createNewPictureFile(data);
        Bitmap bitmap = PictureUtils.getRotatedBitmap(filePath, MAX_WIDTH, MAX_HEIGHT, true);
        bitmap = cropBitmap(bitmap);
        // Overwrites the raw file written above, so the returned path holds the processed JPEG.
        saveBitmapInFile(bitmap, filePath);

        return filePath;
    }

    /**
     * Keeps the central part of the image: each side is scaled by 0.85 and the crop is centred.
     * E.g. an 800x800 bitmap gives a 680x680 square starting at (60, 60). When the bounds test
     * fails, the bitmap is returned unchanged.
     */
    public Bitmap cropBitmap(Bitmap bitmap) {
        int cropWidth = Math.round(bitmap.getWidth() * WIDTH_COEFFICIENT);
        int cropHeight = Math.round(bitmap.getHeight() * HEIGHT_COEFFICIENT);
        int newX = (bitmap.getWidth() - cropWidth) / 2;
        int newY = (bitmap.getHeight() - cropHeight) / 2;

        if(newX + cropWidth <= bitmap.getWidth() && newY + cropWidth <= bitmap.getHeight()){
            bitmap = Bitmap.createBitmap(bitmap, newX, newY, cropWidth, cropWidth);
        }
        return bitmap;
    }

    private void saveBitmapInFile(Bitmap bitmap, String filePath) {

        OutputStream outStream = null;
        Log.d(TAG, "Saving image to " + filePath);
        try {
            outStream = new FileOutputStream(filePath);
            // JPEG at quality 80; any failure is only logged.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
            outStream.flush();
            outStream.close();
        } catch (IOException e) {
            Log.e(TAG, e.getClass().getSimpleName(), e);
        }

    }
}
