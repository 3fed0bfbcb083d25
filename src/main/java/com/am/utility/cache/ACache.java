/*
 * Stores strings, ints, Serializable objects and bitmaps as bytes, one file per key, in a folder
 * of the app's cache directory. Every put path ends in write, which puts an 8-byte expiry time in
 * front of the bytes. Every get path starts with read, which checks that time, deletes stale files
 * and returns the rest. get hands out one shared instance per folder, so within a process the
 * synchronized read, write, remove and clear calls on one folder never overlap.
 */
package com.am.utility.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Small key/value cache kept as files in a folder of the app's cache dir, one file per key.
 * Each file holds the expiry time (0 = never) followed by the value's bytes; an expired entry
 * reads as missing and is deleted.
 */
public class ACache {

    /**
     * Folder name used when the name given is null or empty.
     */
    private static final String DEFAULT_NAME = "ACache";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Holds one instance per absolute folder path. get fills it lazily and locks on the map
     * itself.
     */
    private static final Map<String, ACache> sInstances = new HashMap<>();

    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
    }

    public static ACache get(Context context) {
        return get(context, DEFAULT_NAME);
    }

    /**
     * The cache named cacheName; an empty name is the default cache.
     */
    public static ACache get(Context context, String cacheName) {
        if (cacheName == null || cacheName.length() == 0) {
            cacheName = DEFAULT_NAME;
        }
        File dir = new File(context.getApplicationContext().getCacheDir(), cacheName);
        synchronized (sInstances) {
            // Looked up by absolute path, so any two calls that name the same folder share one
            // instance and its lock.
            ACache cache = sInstances.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(dir);
                sInstances.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    public void put(String key, String value) {
        put(key, value, 0);
    }

    /**
     * @param saveTime seconds the value stays readable, 0 for ever
     */
    public void put(String key, String value, int saveTime) {
        // A null value deletes the entry, so later reads return null instead of an old value.
        if (value == null) {
            remove(key);
            return;
        }
        write(key, value.getBytes(UTF8), saveTime);
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, Serializable value) {
        if (value == null) {
            remove(key);
            return;
        }
        // The object is serialized into memory first. A failure such as a non-serializable field
        // is only logged: nothing is written and any earlier value stays. Entries written here
        // never expire.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            write(key, bytes.toByteArray(), 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, Bitmap value) {
        if (value == null) {
            remove(key);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect and transparency is kept. The
        // entry never expires.
        value.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        write(key, bytes.toByteArray(), 0);
    }

    public String getAsString(String key) {
        byte[] data = read(key);
        return data == null ? null : new String(data, UTF8);
    }

    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new ByteArrayInputStream(data));
            return in.readObject();
        } catch (Exception e) {
            // Not an object written by put(String, Serializable), or its class has changed
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * The bitmap written by put(String, Bitmap), or null.
     */
    public Bitmap getAsBitmap(String key) {
        byte[] data = read(key);
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public synchronized boolean remove(String key) {
        // Returns false when there was no file for the key.
        return fileOf(key).delete();
    }

    public synchronized void clear() {
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    // Keys may hold any characters, so the file name is the key's hex-encoded UTF-8 bytes
    private File fileOf(String key) {
        // For example, the key "ab" gives bytes 0x61 0x62 and the file name "6162". A file name is
        // always twice the key's UTF-8 length.
        StringBuilder name = new StringBuilder();
        for (byte b : key.getBytes(UTF8)) {
            name.append(String.format("%02x", b & 0xff));
        }
        return new File(mDir, name.toString());
    }

    private synchronized void write(String key, byte[] data, int saveTime) {
        // If the folder cannot be created, the value is dropped without any error.
        if (!mDir.exists() && !mDir.mkdirs()) {
            return;
        }
        // Multiplying by 1000L keeps the sum in long, so large saveTime values cannot overflow
        // int. For example, saveTime 60 stores now plus 60000 ms; zero or a negative value stores
        // 0, which never expires.
        long expiry = saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0;
        DataOutputStream out = null;
        try {
            // Opening the stream truncates any earlier file, so a put replaces both the old value
            // and its expiry.
            out = new DataOutputStream(new FileOutputStream(fileOf(key)));
            out.writeLong(expiry);
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }

    private synchronized byte[] read(String key) {
        File file = fileOf(key);
        // Anything shorter than the 8-byte header is not a full entry and reads as missing.
        if (!file.exists() || file.length() < 8) {
            return null;
        }
        DataInputStream in = null;
        boolean expired = false;
        try {
            in = new DataInputStream(new FileInputStream(file));
            long expiry = in.readLong();
            // Only a positive expiry can lapse. When it has, the finally block deletes the file.
            if (expiry > 0 && System.currentTimeMillis() > expiry) {
                expired = true;
                return null;
            }
            // The payload length is the file length minus the header. For example, "hello" in
            // UTF-8 makes a 13-byte file and a 5-byte array.
            byte[] data = new byte[(int) file.length() - 8];
            in.readFully(data);
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed before an expired file is deleted, so the next read finds the
            // key missing.
            closeQuietly(in);
            if (expired) {
                file.delete();
            }
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
