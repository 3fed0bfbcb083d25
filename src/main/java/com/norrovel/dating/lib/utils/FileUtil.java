package com.norrovel.dating.lib.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.norrovel.dating.lib.app.App;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files the app writes for itself (camera captures) and file paths of picked content.
 */
public class FileUtil {

    public enum FileType {
        IMG
    }

    /**
     * A new empty file name for a capture, e.g. IMG_20170502_083000.jpg in the app's pictures
     * folder; null when no folder can be made.
     */
    public static File getTempFile(FileType type) {
        Context context = App.getInstance();
        // Null when external storage is unavailable; the internal files folder is used instead.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "pictures");
        }
        // exists() is checked first because mkdirs() also returns false when the folder is already
        // there.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // Locale.ENGLISH keeps the digits of the name ASCII whatever the device language.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        switch (type) {
            case IMG:
            default:
                return new File(dir, "IMG_" + stamp + ".jpg");
        }
    }

    /**
     * The file path behind a picked content or file Uri, null when it has none.
     */
    public static String getFilePath(Context context, Uri uri) {
        return BitmapUtil.getPath(context, uri);
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // Folders and missing paths give false and are never deleted.
        return file.isFile() && file.delete();
    }
}
