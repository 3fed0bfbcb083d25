/*
 * Stores per-user lock and privacy settings in a SharedPreferences file named by the current
 * user's id plus fileName, with every key also suffixed by that id. Each setting has a save/get
 * pair; saves write synchronously with commit, and getters return 0, "" or false when nothing is
 * stored. saveTime and savePas feed isNeedShow, which uses the stored time and password to decide
 * whether to prompt for a password. clearData wipes the whole file for the current user.
 */
package com.norrovel.dating.lib.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.norrovel.dating.lib.app.App;

import java.util.Date;

public class LockSharedpreferences {
    /**
     * Suffix of the preferences file name; when App.getUser_2() is null the prefix is empty and
     * the file name is fileName alone.
     */
    public static String fileName = "_lock";

    public static void saveTime(Context context) {
        // Mode 0 is Context.MODE_PRIVATE; the key repeats the user id although the file name
        // already carries it.
        SharedPreferences settings = context.getSharedPreferences((App.getUser_2()!=null?App.getUser_2().getUsr_id():"")
                + fileName, 0);
        SharedPreferences.Editor editor = settings.edit();
        // Stores wall-clock milliseconds since the epoch, compared later in isNeedShow.
        Date date = new Date();

        editor.putLong("time" + App.getUser_2().getUsr_id(), date.getTime());
        editor.commit();
    }

    public static long getTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                (App.getUser_2()!=null?App.getUser_2().getUsr_id():"") + fileName,
                0);
        // Returns 0 if saveTime never ran for this user, so isNeedShow sees an elapsed time as
        // large as the current epoch time.
        long time = settings.getLong("time" + App.getUser_2().getUsr_id(), 0);
        return time;
    }

    public static void savePas(Context context, String password) {
        SharedPreferences settings = context.getSharedPreferences(
                (App.getUser_2()!=null?App.getUser_2().getUsr_id():"") + fileName,
                0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("password_" + App.getUser_2().getUsr_id(), password);
        editor.commit();
    }

    public static String getPas(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                (App.getUser_2()!=null?App.getUser_2().getUsr_id():"") + fileName,
                0);
        // Defaults to the empty string, which isNeedShow treats as no password set.
        String password = settings
                .getString("password_" + App.getUser_2().getUsr_id(), "");
        return password;
    }

    public static void clearData(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                (App.getUser_2()!=null?App.getUser_2().getUsr_id():"") + fileName,
                0);
        SharedPreferences.Editor editor = settings.edit();
        // Removes every key in this user's file: the password, the time and all privacy flags, not
        // only the lock data.
        editor.clear();
        editor.commit();
    }

    //用来判断是否提示用户设置密码
    public static boolean isNeedShow(Context context) {
        // Reads through getPas and getTime, so both values come from the same per-user file that
        // savePas and saveTime write.
        String pas = getPas(context);
        long tempTime = getTime(context);
        Date todayDate = new Date();
        long time = todayDate.getTime();

        // True only when at least 24 * 60 * 60 * 1000 = 86,400,000 ms have passed since saveTime
        // and no password is stored. For example, with no time saved tempTime is 0, so an empty
        // password gives true, while any saved password gives false.
        if (time - tempTime >= 24 * 60 * 60 * 1000 && pas.equals("")) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 保存离线隐私
     */
    public static void saveHideLiving(Context context, boolean hideState) {
        SharedPreferences settings = context.getSharedPreferences(
                (App.getUser_2()!=null?App.getUser_2().getUsr_id():"") + fileName,
                0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("HideLiving_" + App.getUser_2().getUsr_id(), hideState);
        editor.commit();
    }

    public static boolean getHideLiving(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                (App.getUser_2()!=null?App.getUser_2().getUsr_id():"") + fileName,
                0);
        // Every privacy getter here returns false when its key is absent.
        boolean hideState = settings.getBoolean("HideLiving_"
                + App.getUser_2().getUsr_id(), false);
        return hideState;
    }


    /**
     * 保存对所有人隐藏设置
     */
    public static void saveHideToAll(Context context, boolean hideState) {
        // Opens the file through the App instance rather than the context argument, and writes
        // only when a user is present.
        SharedPreferences settings = App.getInstance().getSharedPreferences((App.getUser_2()!=null?App.getUser_2().getUsr_id():"") + fileName,
                0);
        SharedPreferences.Editor editor = settings.edit();
        if (App.getUser_2() != null) {
            editor.putBoolean("HideToAll_" + App.getUser_2().getUsr_id(), hideState);
            editor.commit();
        }
    }

    public static boolean getHideToAll(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                (App.getUser_2()!=null?App.getUser_2().getUsr_id():"") + fileName,
                0);
        boolean hideState = settings.getBoolean("HideToAll_" + App.getUser_2().getUsr_id(), false);
        return hideState;
    }

    /**
     * 保存仅对收藏者可见设置
     */

    public static void saveShowtofavoriteonly(Context context, boolean hideState) {
        // A null context skips the write with no error.
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences((App.getUser_2()!=null?App.getUser_2().getUsr_id():"") + fileName, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("Showtofavoriteonly_" + App.getUser_2().getUsr_id(), hideState);
            editor.commit();
        }
    }

    public static boolean getShowtofavoriteonly(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                (App.getUser_2()!=null?App.getUser_2().getUsr_id():"") + fileName,
                0);
        boolean hideState = settings.getBoolean("Showtofavoriteonly_" + App.getUser_2().getUsr_id(), false);
        return hideState;
    }


    /**
     * 保存隐藏在线状态设置
     */
    public static void saveHideonlinestatus(Context context, boolean hideState) {
        // Same null-context guard as saveShowtofavoriteonly.
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(
                    (App.getUser_2()!=null?App.getUser_2().getUsr_id():"") + fileName,
                    0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("Hideonlinestatus_" + App.getUser_2().getUsr_id(),
                    hideState);
            editor.commit();
        }
    }

    public static boolean getHideonlinestatus(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                (App.getUser_2()!=null?App.getUser_2().getUsr_id():"") + fileName,
                0);
        boolean hideState = settings.getBoolean("Hideonlinestatus_"
                + App.getUser_2().getUsr_id(), false);
        return hideState;
    }


    /**
     * 保存隐身浏览设置
     */
    public static void saveBrowsinganonymously(Context context, boolean hideState) {
        SharedPreferences settings = context.getSharedPreferences(
                (App.getUser_2()!=null?App.getUser_2().getUsr_id():"") + fileName,
                0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("Browsinganonymously_" + App.getUser_2().getUsr_id(),
                hideState);
        editor.commit();
    }

    public static boolean getBrowsinganonymously(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                (App.getUser_2() != null ? App.getUser_2().getUsr_id() : "") + fileName,
                0);
        boolean hideState = settings.getBoolean("Browsinganonymously_"
                + App.getUser_2().getUsr_id(), false);
        return hideState;
    }

}
