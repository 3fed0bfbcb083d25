/*
 * Helpers for bringing user-picked pictures into the app and showing them in grey. scaleImage
 * reads the source twice through decode: first only the size, then the pixels at a power-of-two
 * sample rate. getPath maps file, document and content Uris to a filesystem path, querying a
 * provider's data column through getDataColumn. getBlackWhiteDrawee attaches the grey
 * postprocessor to a Fresco image request.
 */
package com.norrovel.dating.lib.utils;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picture loading helpers: picked-file paths, downscaled decoding and the black and white look.
 */
public class BitmapUtil {

    /**
     * Longest side of a decoded picture; larger pictures are sampled down to about this size.
     */
    private static final int MAX_SIDE = 1280;

    /**
     * Decodes the picture from uri, or from file when uri is null, sampled down so that its
     * longest side is near MAX_SIDE. Null when it cannot be read.
     */
    public static Bitmap scaleImage(Context context, Uri uri, File file) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the bounds, so a large picture costs no pixel memory; decode
        // then returns null and the size is left in options.
        options.inJustDecodeBounds = true;
        decode(context, uri, file, options);
        // No positive size means nothing could be read as a picture.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while halving once more still leaves the longest side at least
        // MAX_SIDE. For a 5000 px side, 5000/2=2500 is at least 1280, so the sample becomes 2;
        // 5000/4=1250 is below it, so the loop stops and the result is 2500 px.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        // Fresh options turn inJustDecodeBounds off, so the second pass returns real pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return decode(context, uri, file, options);
    }

    private static Bitmap decode(Context context, Uri uri, File file, BitmapFactory.Options options) throws IOException {
        // A new stream is opened on every call because the first pass has already consumed one;
        // uri is used before file, and with neither, nothing is read.
        InputStream in = uri != null ? context.getContentResolver().openInputStream(uri)
                : file != null ? new FileInputStream(file) : null;
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            // The stream is closed even when decoding throws.
            in.close();
        }
    }

    /**
     * The file path behind a file or content Uri (documents included), null when there is none.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // File Uris already carry the path.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Documents from the system picker are resolved per provider, only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String authority = uri.getAuthority();
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(authority)) {
                // The document id is split at the colon into a volume and a relative path; only
                // the primary volume maps to the external storage directory.
                String[] split = docId.split(":");
                if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // Download ids must be numeric to be looked up among public downloads; a
                // non-numeric id yields null instead of an exception.
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = docId.split(":");
                // Only image media ids are resolved, by querying the images table for that _ID.
                if (split.length > 1 && "image".equals(split[0])) {
                    return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
                }
            }
            // Documents from other providers, or ids that do not match, give no path.
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Other content Uris are asked for their data column directly.
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // A missing column index gives null instead of passing -1 to getString.
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (Exception e) {
            // Any failure of the query is logged and turns into null.
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Turns each decoded picture to grey.
     */
    public static Postprocessor getBlackWhitePostprocessor() {
        return new BasePostprocessor() {
            @Override
            public String getName() {
                return "BlackWhitePostprocessor";
            }

            @Override
            public void process(Bitmap bitmap) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // All pixels are read into one array with a row stride of width, rewritten, and
                // then put back in a single call.
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                for (int i = 0; i < pixels.length; i++) {
                    int c = pixels[i];
                    // Luma of the colour, alpha kept
                    int grey = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                    // Red 255, green 0 and blue 0 give 255*299/1000 = 76, so pure red becomes a
                    // dark grey with its alpha kept.
                    pixels[i] = Color.argb(Color.alpha(c), grey, grey, grey);
                }
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            }
        };
    }

    /**
     * A controller that shows the picture at uri in black and white in view.
     */
    public static PipelineDraweeController getBlackWhiteDrawee(DraweeView<?> view, Uri uri) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setPostprocessor(getBlackWhitePostprocessor())
                .build();
        // Passing the view's old controller lets Fresco reuse it instead of building one from
        // scratch.
        return (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .build();
    }
}
