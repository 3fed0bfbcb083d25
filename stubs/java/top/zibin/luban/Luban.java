// Stand-in for Luban 1.x (top.zibin.luban, not served here): compresses an image file into a
// smaller JPEG in the app's cache folder on a worker thread. FIRST_GEAR caps the long side at
// 1280 px; THIRD_GEAR scales by the image's aspect ratio (long side about 1280, very long
// images kept at most 1280 on the short side). Small images keep their size. Both write quality
// 60 and keep the photo upright by its EXIF orientation.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Luban {
    public static final int FIRST_GEAR = 1;
    public static final int THIRD_GEAR = 3;

    private static final String DEFAULT_DISK_CACHE_DIR = "luban_disk_cache";
    private static final int QUALITY = 60;

    private final File cacheDir;
    private File file;
    private int gear = THIRD_GEAR;
    private OnCompressListener compressListener;

    private Luban(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static Luban get(Context context) {
        File dir = new File(context.getCacheDir(), DEFAULT_DISK_CACHE_DIR);
        return new Luban(dir);
    }

    public Luban load(File file) {
        this.file = file;
        return this;
    }

    public Luban putGear(int gear) {
        this.gear = gear;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.compressListener = listener;
        return this;
    }

    /**
     * Calls onStart here, compresses on a worker thread, then calls onSuccess or onError on the
     * main thread.
     */
    public Luban launch() {
        if (file == null) {
            throw new NullPointerException("the image file cannot be null, please call .load() before this method!");
        }
        if (compressListener != null) {
            compressListener.onStart();
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                File result = null;
                Throwable error = null;
                try {
                    result = compress(file, gear);
                } catch (Throwable e) {
                    error = e;
                }
                final File done = result;
                final Throwable failed = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (compressListener == null) {
                            return;
                        }
                        if (failed != null) {
                            compressListener.onError(failed);
                        } else {
                            compressListener.onSuccess(done);
                        }
                    }
                });
            }
        }, "luban").start();
        return this;
    }

    private File compress(File source, int gear) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        int width = bounds.outWidth;
        int height = bounds.outHeight;
        if (width <= 0 || height <= 0) {
            throw new IOException("Not an image: " + source);
        }
        int[] target = gear == FIRST_GEAR ? firstGearSize(width, height) : thirdGearSize(width, height);

        // Decode with the largest power-of-two sample that stays above the target, then scale.
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sample = 1;
        while (width / (sample * 2) >= target[0] && height / (sample * 2) >= target[1]) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + source);
        }
        Matrix matrix = new Matrix();
        matrix.postScale((float) target[0] / bitmap.getWidth(), (float) target[1] / bitmap.getHeight());
        int angle = rotation(source);
        if (angle != 0) {
            matrix.postRotate(angle);
        }
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new IOException("Cannot create " + cacheDir);
        }
        File out = new File(cacheDir, System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + ".jpg");
        OutputStream stream = new FileOutputStream(out);
        try {
            if (!scaled.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream)) {
                throw new IOException("Cannot write " + out);
            }
        } finally {
            stream.close();
        }
        return out;
    }

    private static int[] firstGearSize(int width, int height) {
        int longSide = Math.max(width, height);
        if (longSide <= 1280) {
            return new int[]{width, height};
        }
        float scale = 1280f / longSide;
        return new int[]{Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale))};
    }

    private static int[] thirdGearSize(int width, int height) {
        int shortSide = Math.min(width, height);
        int longSide = Math.max(width, height);
        double ratio = (double) shortSide / longSide;
        float scale = 1f;
        if (ratio > 0.5625) {
            // Ordinary photos: the long side comes down to 1280 (1664 and under are kept).
            if (longSide > 1664) {
                scale = 1280f / longSide;
            }
        } else if (ratio > 0.5) {
            if (longSide > 1280) {
                scale = 1280f / longSide;
            }
        } else if (shortSide > 1280) {
            // Long strips keep their length; only a very wide short side is brought down.
            scale = 1280f / shortSide;
        }
        return new int[]{Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale))};
    }

    private static int rotation(File file) {
        try {
            int orientation = new ExifInterface(file.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
