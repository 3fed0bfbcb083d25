package com.norrovel.dating.lib.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Screen sizes, unit conversion and the soft keyboard.
 */
public class ScreenUtils {

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.625 is 26.25,
        // giving 26.
        return (int) (dpValue * getDensity(context) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    /**
     * Falls back to the resources' metrics when no window manager is available.
     */
    private static DisplayMetrics getMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        } else {
            metrics = context.getResources().getDisplayMetrics();
        }
        return metrics;
    }

    public static int getStatusBarHeight(Context context) {
        // Looked up by name among the system dimensions; 0 when the device has none.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * True when the long side of the screen is less than 1.7 times the short side (e.g. 16:10
     * screens), where the bottom of the layout may be covered by the navigation bar.
     */
    public static boolean aspectRatioSmallerThan1_7(Context context) {
        DisplayMetrics metrics = getMetrics(context);
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        // 1920x1200 gives 1.6, true; 1920x1080 gives about 1.78, false; a zero side gives false
        // instead of a division by zero.
        return shortSide > 0 && (float) longSide / shortSide < 1.7f;
    }

    public static void hideSoftKeyboardIfShow(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        // Without a focused view the decor view still supplies a window token to hide the keyboard
        // from.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftKeyboardIfShow(Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        View view = dialog.getCurrentFocus();
        if (view == null) {
            view = dialog.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void closeInputMethod(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing happens when no view has focus; HIDE_NOT_ALWAYS leaves a keyboard the user
        // opened explicitly.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Shows the keyboard for the focused view of an activity; for any other context the keyboard
     * is forced up for whatever window has focus.
     */
    public static void showSoftKeyboard(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Only an activity has a focused view to ask for; other contexts go to the forced toggle.
        View view = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
        if (view != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // A forced keyboard stays up until it is hidden explicitly.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Shows the keyboard for the focused view of the dialog.
     */
    public static void showSoftKeyboard(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = dialog.getCurrentFocus();
        if (imm != null && view != null) {
            // Nothing happens when no view has focus yet, e.g. before the dialog is shown.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * True when the visible part of the window is smaller than the root view by more than a
     * quarter of it, that is when the keyboard covers the bottom.
     */
    public static boolean isImeShow(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        View root = ((Activity) context).getWindow().getDecorView();
        Rect r = new Rect();
        root.getWindowVisibleDisplayFrame(r);
        int rootHeight = root.getRootView().getHeight();
        // Root 1920 high with the visible frame ending at 1100 leaves 820, more than 480, so true.
        return rootHeight > 0 && rootHeight - r.bottom > rootHeight / 4;
    }

    /**
     * True when the touch falls outside the focused EditText, so the keyboard should close.
     */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        if (v instanceof EditText) {
            int[] location = {0, 0};
            // Window coordinates, so the event's x and y must be relative to the same window.
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int right = left + v.getWidth();
            int bottom = top + v.getHeight();
            // Touches exactly on an edge count as outside.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        // Any view other than an EditText never asks for the keyboard to close.
        return false;
    }

    /**
     * Unsent chat text kept per conversation, so it is back in the input when the chat opens
     * again.
     */
    public static class MessageDraftUtils {

        private static final String PREFS_NAME = "message_draft";

        public static void store(Context context, String chatId, String draft) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            // An empty draft removes the entry, so fetch then returns "".
            if (TextUtils.isEmpty(draft)) {
                editor.remove(chatId);
            } else {
                editor.putString(chatId, draft);
            }
            // apply writes in the background; the in-memory value is seen at once.
            editor.apply();
        }

        /**
         * The kept draft, "" when there is none.
         */
        public static String fetch(Context context, String chatId) {
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(chatId, "");
        }
    }
}
