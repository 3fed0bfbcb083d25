// Stand-in for xUtils 2's com.lidroid.xutils.BitmapUtils (not served here): loads a local image
// (a file path, or a file/content/asset uri) into a view, with a memory cache. The view shows the
// loading drawable first; the callback gets the bitmap or the failure. Network images are not
// fetched here: the view keeps its loading drawable.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The image is decoded on the calling thread before display returns. It is decoded at full size
 * and cached only in memory. The library loads on background threads, scales images to the view
 * and also keeps a disk cache.
 */
public class BitmapUtils {
    private static BitmapUtils instance;

    private final Context context;
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized BitmapUtils getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapUtils(context);
        }
        return instance;
    }

    public <T extends View> void display(T container, String uri, BitmapDisplayConfig config, BitmapLoadCallBack<T> callBack) {
        if (config == null) {
            config = new BitmapDisplayConfig();
        }
        show(container, config.getLoadingDrawable());
        if (uri == null || uri.isEmpty()) {
            failed(container, uri, config, callBack);
            return;
        }
        Uri parsed = Uri.parse(uri);
        String scheme = parsed.getScheme();
        if (scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
            // For http and https the callback is never called here, neither as completed nor as
            // failed.
            return;
        }
        Bitmap cached = memoryCache.get(uri);
        if (cached != null) {
            done(container, uri, cached, config, callBack, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        if (callBack != null) {
            callBack.onLoadStarted(container, uri, config);
        }
        Bitmap bitmap = null;
        try {
            InputStream in = open(parsed, uri);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            bitmap = null;
        }
        if (bitmap == null) {
            failed(container, uri, config, callBack);
            return;
        }
        memoryCache.put(uri, bitmap);
        done(container, uri, bitmap, config, callBack, BitmapLoadFrom.URI);
    }

    private InputStream open(Uri parsed, String uri) throws IOException {
        String scheme = parsed.getScheme();
        if (scheme == null) {
            return new FileInputStream(uri);
        }
        if ("file".equals(scheme)) {
            return new FileInputStream(parsed.getPath());
        }
        if ("assets".equals(scheme) || "asset".equals(scheme)) {
            String path = uri.substring(uri.indexOf("://") + 3);
            return context.getAssets().open(path.startsWith("/") ? path.substring(1) : path);
        }
        InputStream in = context.getContentResolver().openInputStream(parsed);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }

    private <T extends View> void done(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                       BitmapLoadCallBack<T> callBack, BitmapLoadFrom from) {
        if (callBack != null) {
            callBack.onLoadCompleted(container, uri, bitmap, config, from);
        } else if (container instanceof ImageView) {
            ((ImageView) container).setImageBitmap(bitmap);
        } else {
            container.setBackgroundDrawable(new android.graphics.drawable.BitmapDrawable(context.getResources(), bitmap));
        }
    }

    private <T extends View> void failed(T container, String uri, BitmapDisplayConfig config, BitmapLoadCallBack<T> callBack) {
        Drawable failed = config.getLoadFailedDrawable();
        show(container, failed);
        if (callBack != null) {
            callBack.onLoadFailed(container, uri, failed);
        }
    }

    private static void show(View container, Drawable drawable) {
        if (drawable == null) {
            return;
        }
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackgroundDrawable(drawable);
        }
    }
}
