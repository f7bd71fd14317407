/*
 * Lazily builds one shared Volley request queue. The queue has a disk cache in the app's cache
 * directory, and an ImageLoader whose memory cache is a small LruCache keyed by URL. Callers get
 * the single instance from getInstance, then add requests to the queue or load images through the
 * loader.
 */
package com.lanrevio.pic.the.words.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * One Volley request queue for the whole app, with an image loader that keeps recent bitmaps in
 * memory.
 */
public class NetworkUtils {

    /**
     * LruCache does not override sizeOf here, so this is a count of entries: at most 20 bitmaps,
     * not 20 bytes.
     */
    private static final int IMAGE_CACHE_SIZE = 20;

    private static NetworkUtils sInstance;

    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;

    private NetworkUtils(Context context) {
        // Built by hand: Volley.newRequestQueue also links the Apache HTTP stack, which Android no longer ships.
        mRequestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
        // start launches the cache and network dispatcher threads. Requests added before start
        // would wait in the queue.
        mRequestQueue.start();
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> mCache = new LruCache<>(IMAGE_CACHE_SIZE);

            @Override
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized, so concurrent first calls build only one queue. Only the cache directory is
     * taken from context, and no field keeps context.
     */
    public static synchronized NetworkUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetworkUtils(context);
        }
        return sInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
