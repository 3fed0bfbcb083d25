// Stand-in for Fresco's com.facebook.imagepipeline.core.ImagePipeline: decodes local images
// (file, res, content, asset and data uris, or a plain path) with a small memory cache.
// Network images (http/https) are not fetched here.
package com.facebook.imagepipeline.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.util.Base64;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.Postprocessor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads run on the caller's thread: submit() runs one at once or queues it while paused, and
 * fetchDrawable() decodes synchronously, whereas Fresco's pipeline hands requests to background
 * executors and returns a DataSource. Only a memory cache exists, so evictFromCache() and
 * clearCaches() clear no disk cache, unlike Fresco's, which clear its disk caches too.
 */
public class ImagePipeline {

    private final ImagePipelineConfig config;
    /**
     * Fixed at 32 MiB of bitmap bytes (row bytes times height), where Fresco sizes its bitmap
     * memory cache from the device's memory.
     */
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(32 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };

    private boolean paused;
    private final java.util.List<Runnable> pendingLoads = new java.util.ArrayList<>();

    public ImagePipeline(ImagePipelineConfig config) {
        this.config = config;
    }

    /**
     * Holds back new loads (for example while a list is flung) until resume().
     */
    public synchronized void pause() {
        paused = true;
    }

    /**
     * Runs the loads held back since pause(), in the order they came.
     */
    public void resume() {
        java.util.List<Runnable> loads;
        synchronized (this) {
            paused = false;
            loads = new java.util.ArrayList<>(pendingLoads);
            pendingLoads.clear();
        }
        for (Runnable load : loads) {
            load.run();
        }
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    /**
     * Runs the load now, or on resume() while paused.
     */
    public void submit(Runnable load) {
        synchronized (this) {
            if (paused) {
                pendingLoads.add(load);
                return;
            }
        }
        load.run();
    }

    public boolean isInBitmapMemoryCache(Uri uri) {
        return uri != null && memoryCache.get(uri.toString()) != null;
    }

    public void evictFromCache(Uri uri) {
        if (uri != null) {
            memoryCache.remove(uri.toString());
        }
    }

    public void evictFromMemoryCache(Uri uri) {
        evictFromCache(uri);
    }

    public void clearMemoryCaches() {
        memoryCache.evictAll();
    }

    public void clearCaches() {
        memoryCache.evictAll();
    }

    /** True for the uris this pipeline can load (everything but network addresses). */
    public static boolean isLocal(Uri uri) {
        String scheme = uri.getScheme();
        return scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
    }

    /**
     * Loads the request's image. Returns null for a network uri (not fetched here); throws when a
     * local image is missing or cannot be decoded.
     */
    public Drawable fetchDrawable(Context context, ImageRequest request) throws IOException {
        Uri uri = request.getSourceUri();
        if (!isLocal(uri)) {
            return null;
        }
        String scheme = uri.getScheme();
        if ("res".equals(scheme)) {
            Drawable d = ContextCompat.getDrawable(context, Integer.parseInt(uri.getLastPathSegment()));
            if (!(d instanceof BitmapDrawable) || request.getPostprocessor() == null) {
                return d;
            }
            return new BitmapDrawable(context.getResources(), postprocess(((BitmapDrawable) d).getBitmap(), request.getPostprocessor()));
        }
        // Keyed by the uri alone, so a later request for the same uri with other resize options
        // gets the bitmap decoded first, and postprocessed bitmaps are never cached; Fresco's
        // bitmap cache key also takes in the resize options and the postprocessor.
        String key = uri.toString();
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap == null) {
            bitmap = decode(context, uri, request.getResizeOptions());
            memoryCache.put(key, bitmap);
        }
        if (request.getPostprocessor() != null) {
            bitmap = postprocess(bitmap, request.getPostprocessor());
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    private Bitmap postprocess(Bitmap source, Postprocessor postprocessor) {
        Bitmap dest = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        postprocessor.process(dest, source);
        return dest;
    }

    private Bitmap decode(Context context, Uri uri, ResizeOptions resize) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = open(context, uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config.getBitmapConfig();
        if (resize != null && config.isDownsampleEnabled() && bounds.outWidth > 0 && bounds.outHeight > 0) {
            // Powers of two, as BitmapFactory wants, while both sides stay at least the asked size.
            int sample = 1;
            while (bounds.outWidth / (sample * 2) >= resize.width && bounds.outHeight / (sample * 2) >= resize.height) {
                sample *= 2;
            }
            options.inSampleSize = sample;
        }
        in = open(context, uri);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                throw new IOException("Cannot decode " + uri);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }

    private InputStream open(Context context, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null) {
            return new java.io.FileInputStream(uri.getPath());
        }
        switch (scheme) {
            case "file":
                return new java.io.FileInputStream(uri.getPath());
            case "asset":
                return context.getAssets().open(uri.getPath().substring(1));
            case "data": {
                String s = uri.toString();
                int comma = s.indexOf(',');
                if (comma < 0) {
                    throw new IOException("Bad data uri");
                }
                return new java.io.ByteArrayInputStream(Base64.decode(s.substring(comma + 1), Base64.DEFAULT));
            }
            default: {
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    throw new FileNotFoundException(uri.toString());
                }
                return in;
            }
        }
    }
}
