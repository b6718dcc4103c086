package com.selvanor.app.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

/**
 * Loads pictures saved by the camera.
 */
public class PictureUtils {

    private static final String TAG = PictureUtils.class.getSimpleName();

    private PictureUtils() {
    }

    /**
     * Decodes the JPEG at path turned upright as its EXIF orientation says, scaled down (never up)
     * to fit maxWidth x maxHeight with its proportions kept. With mirror true the result is also
     * flipped left to right, so a front-camera shot looks as it did in the mirrored preview.
     * Returns null when the file cannot be decoded.
     */
    public static Bitmap getRotatedBitmap(String path, int maxWidth, int maxHeight, boolean mirror) {
        int rotation = getExifRotation(path);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // The bounds apply to the upright picture, so a quarter turn swaps them for the decode.
        boolean quarterTurn = rotation == 90 || rotation == 270;
        int boundWidth = quarterTurn ? maxHeight : maxWidth;
        int boundHeight = quarterTurn ? maxWidth : maxHeight;

        // A power of two keeps the decode fast; the exact size is reached by the matrix below.
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= boundWidth
                && options.outHeight / (sampleSize * 2) >= boundHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            Log.e(TAG, "Cannot decode " + path);
            return null;
        }

        float scale = Math.min(1f, Math.min((float) boundWidth / bitmap.getWidth(),
                (float) boundHeight / bitmap.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation);
        // Flipped after the turn, so the flip is left to right in the upright picture.
        if (mirror) {
            matrix.postScale(-1f, 1f);
        }
        if (scale == 1f && rotation == 0 && !mirror) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    private static int getExifRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Log.e(TAG, e.getClass().getSimpleName(), e);
            return 0;
        }
    }
}
