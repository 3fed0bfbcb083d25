package com.norrovel.dating.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.view.LockPatternView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Keeps the signed-in user's unlock pattern. Only a SHA-1 hash of the pattern is stored, one per
 * user id, so each account on the device has its own pattern.
 */
public class LockPatternUtils {

    private static final String PREFS_NAME = "lock_pattern";
    private static final String KEY_PREFIX = "pattern_";

    private final Context mContext;

    public LockPatternUtils(Context context) {
        // Holding the application context keeps this helper from holding on to an activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private SharedPreferences getPrefs() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String getKey() {
        // Read on every call, so after another user signs in that user's pattern applies; a null
        // id shares the key "pattern_".
        String userId = App.getUser_2().getUsr_id();
        return KEY_PREFIX + (userId == null ? "" : userId);
    }

    public boolean savedPatternExists() {
        return !TextUtils.isEmpty(getPrefs().getString(getKey(), null));
    }

    /**
     * Saves the pattern; null removes the saved one.
     */
    public void saveLockPattern(List<LockPatternView.Cell> pattern) {
        SharedPreferences.Editor editor = getPrefs().edit();
        if (pattern == null || pattern.isEmpty()) {
            editor.remove(getKey());
        } else {
            editor.putString(getKey(), hash(pattern));
        }
        // commit writes synchronously, so a check right after this sees the new value.
        editor.commit();
    }

    /**
     * True when the drawn pattern is the saved one.
     */
    public boolean checkPattern(List<LockPatternView.Cell> pattern) {
        String saved = getPrefs().getString(getKey(), null);
        // An empty or null drawn pattern never matches, even against a saved one.
        return saved != null && pattern != null && !pattern.isEmpty() && saved.equals(hash(pattern));
    }

    public void clearLock() {
        saveLockPattern(null);
    }

    // Each cell is one byte (row * 3 + column), in drawing order
    private static String hash(List<LockPatternView.Cell> pattern) {
        byte[] bytes = new byte[pattern.size()];
        for (int i = 0; i < pattern.size(); i++) {
            LockPatternView.Cell cell = pattern.get(i);
            // For a 3 by 3 grid this gives 0-8, e.g. row 2, column 1 is 7; the same cells drawn in
            // another order hash differently.
            bytes[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Two lowercase hex digits per byte, 40 characters in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this is not reached in practice.
            throw new IllegalStateException(e);
        }
    }
}
