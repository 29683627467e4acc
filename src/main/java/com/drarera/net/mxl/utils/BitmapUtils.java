package com.drarera.net.mxl.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes image files down-sampled by a power of two, so that both sides stay at least the size
 * asked (or the image's own size when it is smaller).
 */
public class BitmapUtils {

    /**
     * Null when the file is missing or holds no image, so the caller fetches it instead.
     */
    public static Bitmap decodeStream(File file, int requiredSize) {
        if (file == null || !file.isFile()) {
            return null;
        }
        return decodeFile(file.getPath(), requiredSize);
    }

    public static Bitmap decodeFile(String path, int requiredSize) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int scale = 1;
        while (requiredSize > 0 && bounds.outWidth / (scale * 2) >= requiredSize
                && bounds.outHeight / (scale * 2) >= requiredSize) {
            scale *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(path, options);
    }
}
