package com.drarera.net.mxl.utils.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.drarera.net.mxl.utils.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image in the background: execute(uri) or execute(uri, cacheFile). The result, handed
 * to onPostExecute, is null when the image can't be had.
 */
public class FetchBitmapTask extends AsyncTask<Object, Void, Bitmap> {

    private static final int TIMEOUT = 30000;

    private final int mPreferredWidth;
    private final int mPreferredHeight;

    /**
     * The image is decoded at its own size.
     */
    public FetchBitmapTask() {
        this(0, 0);
    }

    /**
     * The image is down-sampled while both sides stay at least the larger of the two sizes. That
     * applies to images read through a cache file; without one the image keeps its own size.
     */
    public FetchBitmapTask(int preferredWidth, int preferredHeight) {
        mPreferredWidth = preferredWidth;
        mPreferredHeight = preferredHeight;
    }

    /**
     * With a cache file, an image already in it is used; otherwise the download is written to it
     * and decoded from there.
     */
    @Override
    protected Bitmap doInBackground(Object... params) {
        Uri uri = (Uri) params[0];
        File file = params.length > 1 ? (File) params[1] : null;
        int size = Math.max(mPreferredWidth, mPreferredHeight);
        if (file != null) {
            Bitmap cached = BitmapUtils.decodeStream(file, size);
            if (cached != null) {
                return cached;
            }
        }
        HttpURLConnection connection = null;
        File part = null;
        try {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            InputStream in = connection.getInputStream();
            try {
                if (file == null) {
                    return BitmapFactory.decodeStream(in);
                }
                // Written beside the cache file and then renamed to it, so that a task fetching
                // the same URL at the same time never reads a half written file.
                part = File.createTempFile("part", null, file.getParentFile());
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
                part.renameTo(file);
            } finally {
                in.close();
            }
            return BitmapUtils.decodeStream(file, size);
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (part != null) {
                part.delete();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
