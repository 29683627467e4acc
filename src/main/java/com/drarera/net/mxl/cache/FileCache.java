package com.drarera.net.mxl.cache;

import android.content.Context;

import java.io.File;

/**
 * Downloaded images on disk, one file per URL in the app's cache folder, where the system may
 * remove them when space runs low.
 */
public class FileCache {

    private File mCacheDir;

    public FileCache(Context context) {
        mCacheDir = new File(context.getCacheDir(), "images");
        mCacheDir.mkdirs();
    }

    /**
     * The file for this URL, which need not exist yet: FetchBitmapTask fills it.
     */
    public File getFile(String url) {
        return new File(mCacheDir, String.valueOf(url.hashCode()));
    }
}
