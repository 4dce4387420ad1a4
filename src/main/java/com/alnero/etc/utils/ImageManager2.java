/*
 * Keeps one shared loader with a size-limited memory cache, three worker threads and a main-thread
 * handler. displayImage tags the view with its URL and answers from the cache when it can.
 * Otherwise it shows the placeholder, fetches and decodes the picture in the background, caches
 * it, and sets it only if the view still carries that URL.
 */
package com.alnero.etc.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows network pictures in list rows: a placeholder first, then the picture scaled down to about
 * width x height pixels, fetched in the background and kept in a memory cache.
 */
public class ImageManager2 {
    private static ImageManager2 instance;
    /**
     * The limit is an eighth of the heap in bytes, and sizeOf counts bytes too, so with a 256 MB
     * heap about 32 MB of bitmaps stay cached before the least recently used are dropped.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * At most three downloads run at once; further ones wait in the queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is not used, and every caller gets the same instance.
     */
    public static synchronized ImageManager2 from(Context context) {
        if (instance == null) {
            instance = new ImageManager2();
        }
        return instance;
    }

    public void displayImage(final ImageView imageView, final String url, int defaultRes, final int width, final int height) {
        imageView.setTag(url);
        Bitmap cached = url == null ? null : cache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageResource(defaultRes);
        if (url == null || url.length() == 0) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(ImageHelper.getBytesFromHttp(url), width, height);
                if (bitmap == null) {
                    return;
                }
                cache.put(url, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A recycled row may show another URL by now.
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(byte[] data, int width, int height) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        int sample = 1;
        // Doubles the sample while the halved size still covers the target. A 2000x1500 picture
        // for 400x300 goes 1, 2, 4 and stops because 2000/8 is below 400, so it decodes at
        // 500x375. A width or height of 0 keeps the full size.
        while (width > 0 && height > 0 && opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }
}
