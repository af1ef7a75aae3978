/*
 * Keeps one process-wide Volley RequestQueue and an ImageLoader backed by an in-memory LRU bitmap
 * cache. getInstance creates the single instance on its first call, and callers then queue network
 * requests through addToRequestQueue.
 */
package com.evvotra.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class RequestManager {

    private static RequestManager instance;
    private static Context appContext;
    private RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    //private constructor to prevent instantiation
    private RequestManager(Context context) {

        // Must run before getRequestQueue, which reads appContext to build the queue.
        appContext = context;
        requestQueue = getRequestQueue();
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache = new BitmapLruCache();

            @Override
            public Bitmap getBitmap(String s) {
                return cache.get(s);
            }

            @Override
            public void putBitmap(String s, Bitmap bitmap) {
                cache.put(s, bitmap);
            }
        });

    }

    private RequestQueue getRequestQueue() {

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }


    /**
     * Only the first caller's context is used. Later arguments are ignored once the instance
     * exists.
     */
    public static synchronized RequestManager getInstance(Context context) {
        //synchronized to prevent race condition
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

}
