/*
 * Posts and updates one status bar notification under the id given at construction. notify_button
 * posts a finished notification with two actions. notify_progress posts an ongoing one with an
 * empty bar, then runs download on a new thread, which writes the response to the target file and
 * updates the same builder as whole percents arrive. On success the bar is removed, the tap intent
 * attached and the listener called on the main thread; on failure the notification is cancelled
 * and the listener gets the cause, code and message.
 */
package com.norrovel.dating.lib.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Status bar notifications of the app update: one with two action buttons, and one that shows
 * the progress of a download it runs itself.
 */
public class NotifyUtil {

    /**
     * errorNo is the HTTP status of a rejected response, or 0 when no status applies.
     */
    public interface DownLoadListener {
        void OnSuccess(File file);

        void onFailure(Throwable t, int errorNo, String strMsg);
    }

    private final Context mContext;
    /**
     * Every notify and cancel uses this id, so each call replaces the one notification this
     * instance shows.
     */
    private final int mNotifyId;
    private final NotificationManager mManager;

    public NotifyUtil(Context context, int notifyId) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mNotifyId = notifyId;
        mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Defaults are OR-ed flags: sound and lights give DEFAULT_SOUND | DEFAULT_LIGHTS; all three
     * false give 0, a silent notification.
     */
    private NotificationCompat.Builder builder(int smallIcon, String ticker, String title, String content,
                                               boolean sound, boolean vibrate, boolean lights) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(smallIcon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis());
        int defaults = 0;
        if (sound) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (vibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (lights) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        builder.setDefaults(defaults);
        return builder;
    }

    /**
     * A notification with a left and a right action button.
     */
    public void notify_button(int smallIcon, int leftIcon, String leftText, PendingIntent leftIntent,
                              int rightIcon, String rightText, PendingIntent rightIntent, String ticker,
                              String title, String content, boolean sound, boolean vibrate, boolean lights) {
        NotificationCompat.Builder builder = builder(smallIcon, ticker, title, content, sound, vibrate, lights)
                .setAutoCancel(true)
                .addAction(leftIcon, leftText, leftIntent)
                .addAction(rightIcon, rightText, rightIntent);
        mManager.notify(mNotifyId, builder.build());
    }

    /**
     * Downloads url into savePath on a background thread with its progress in the notification.
     * When done, tapping the notification fires intent; the listener hears the result on the
     * main thread.
     */
    public void notify_progress(final PendingIntent intent, int smallIcon, String ticker, String title,
                                String content, boolean sound, boolean vibrate, boolean lights,
                                final String url, final String savePath, final DownLoadListener listener) {
        // Ongoing keeps it from being swiped away while the download runs; max 100 at 0 shows an
        // empty, determinate bar.
        final NotificationCompat.Builder builder = builder(smallIcon, ticker, title, content, sound, vibrate, lights)
                .setOngoing(true)
                .setProgress(100, 0, false);
        mManager.notify(mNotifyId, builder.build());
        // The listener is always called through this handler, so it runs on the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = download(url, savePath, builder);
                    // A zero max removes the bar; the tap intent is attached only once the file is
                    // complete.
                    builder.setOngoing(false).setAutoCancel(true).setProgress(0, 0, false)
                            .setContentIntent(intent);
                    mManager.notify(mNotifyId, builder.build());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.OnSuccess(file);
                        }
                    });
                } catch (final DownloadException e) {
                    // On failure the notification is removed instead of being left with a tap
                    // target.
                    mManager.cancel(mNotifyId);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // An I/O failure hands over its IOException; an HTTP or folder failure
                            // has no cause, so the DownloadException itself is passed.
                            listener.onFailure(e.getCause() != null ? e.getCause() : e, e.code, e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private File download(String url, String savePath, NotificationCompat.Builder builder) throws DownloadException {
        File file = new File(savePath);
        File dir = file.getParentFile();
        // Code 0 tells the listener this failure has no HTTP status.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new DownloadException(0, "can not create " + dir, null);
        }
        Response response = null;
        try {
            // A blocking call, run only on the thread started by notify_progress.
            response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new DownloadException(response.code(), "download failed: HTTP " + response.code(), null);
            }
            // contentLength is -1 when the server sends no length; then no percent is posted and
            // the bar stays at 0 until the end.
            long total = body.contentLength();
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                long done = 0;
                int lastPercent = 0;
                int count;
                while ((count = in.read(buf)) != -1) {
                    out.write(buf, 0, count);
                    done += count;
                    if (total > 0) {
                        // Computed in long before dividing: 20,000 of 2,000,000 bytes gives
                        // 2,000,000 / 2,000,000 = 1 percent.
                        int percent = (int) (done * 100 / total);
                        // Only whole-percent steps are posted, to keep the notification updates few
                        if (percent > lastPercent) {
                            lastPercent = percent;
                            builder.setProgress(100, percent, false);
                            mManager.notify(mNotifyId, builder.build());
                        }
                    }
                }
            } finally {
                // The output is closed before the file is returned, so it is complete before
                // OnSuccess runs.
                out.close();
            }
            return file;
        } catch (IOException e) {
            // A partly written file is removed on an I/O error.
            file.delete();
            throw new DownloadException(0, e.getMessage(), e);
        } finally {
            if (response != null) {
                // Closing the response releases the connection and the body stream on both success
                // and failure.
                response.close();
            }
        }
    }

    private static class DownloadException extends Exception {
        final int code;

        DownloadException(int code, String msg, Throwable cause) {
            super(msg, cause);
            this.code = code;
        }
    }
}
