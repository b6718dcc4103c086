package com.selvanor.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapUtils {

  /**
   * Decodes the whole image file at full size. Returns null when the file is missing or is not an
   * image.
   */
  public static Bitmap decodeFile(File file) {
    return BitmapFactory.decodeFile(file.getAbsolutePath());
  }

}
