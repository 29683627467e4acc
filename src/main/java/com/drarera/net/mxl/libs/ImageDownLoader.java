package com.drarera.net.mxl.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.drarera.net.mxl.cache.FileCache;
import com.drarera.net.mxl.cache.MemoryCache;
import com.drarera.net.mxl.utils.http.FetchBitmapTask;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows images from URLs in ImageViews: from memory at once, else from the file cache or the
 * network in the background. List rows reuse their views, so a view shows only the image of the
 * URL last asked for it.
 */
public class ImageDownLoader {

    private MemoryCache mMemoryCache = new MemoryCache();
    private FileCache mFileCache;
    /**
     * Read and written on the main thread only: in DisplayImage and in onPostExecute.
     */
    private Map<ImageView, String> mImageViews = new WeakHashMap<ImageView, String>();

    public ImageDownLoader(Context context) {
        mFileCache = new FileCache(context);
    }

    /**
     * The image is down-sampled while both sides stay at least requiredSize pixels. Until it is
     * there, the view shows nothing; a null or empty URL leaves it so.
     */
    public void DisplayImage(final String url, final ImageView imageView, int requiredSize) {
        mImageViews.put(imageView, url);
        // The size is part of the key, so a thumbnail is not shown where a larger image is asked.
        final String key = url + "#" + requiredSize;
        Bitmap bitmap = mMemoryCache.get(key);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageDrawable(null);
        if (url == null || url.isEmpty()) {
            return;
        }
        new FetchBitmapTask(requiredSize, requiredSize) {
            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                mMemoryCache.put(key, result);
                if (url.equals(mImageViews.get(imageView))) {
                    imageView.setImageBitmap(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Uri.parse(url), mFileCache.getFile(url));
    }
}
