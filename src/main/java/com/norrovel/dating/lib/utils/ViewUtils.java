package com.norrovel.dating.lib.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;

/**
 * Resource look-ups through the application, click helpers and small view adjustments.
 */
public class ViewUtils {

    /**
     * Clicks closer together than this count as one.
     */
    private static final long FAST_CLICK_INTERVAL = 500;

    /**
     * -1 marks that no click has been accepted yet, so the first click is never fast.
     */
    private static long sLastClickTime = -1;

    private static Context getContext() {
        return App.getInstance();
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return getContext().getString(resId, formatArgs);
    }

    public static String[] getStringArray(int resId) {
        return getContext().getResources().getStringArray(resId);
    }

    public static boolean getBoolean(int resId) {
        return getContext().getResources().getBoolean(resId);
    }

    public static int getInteger(int resId) {
        return getContext().getResources().getInteger(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(getContext(), resId);
    }

    public static int getDimensionPixelSize(int resId) {
        return getContext().getResources().getDimensionPixelSize(resId);
    }

    /**
     * True when this click comes within FAST_CLICK_INTERVAL of the last accepted one; only
     * accepted clicks restart the interval.
     */
    public static synchronized boolean isFastClick() {
        // elapsedRealtime counts from boot and does not jump when the wall clock is set. The
        // method is synchronized because the last click time is shared by every caller.
        long now = SystemClock.elapsedRealtime();
        long sinceLast = now - sLastClickTime;
        // A clock that went back (a restarted process) never makes a fast click
        if (sLastClickTime >= 0 && sinceLast >= 0 && sinceLast < FAST_CLICK_INTERVAL) {
            return true;
        }
        // Example: with a click accepted at 1000 ms, a click at 1300 ms is fast and leaves 1000 in
        // place; one at 1600 ms is 600 ms later and is accepted.
        sLastClickTime = now;
        return false;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View parent, int id) {
        // The cast is unchecked: asking for the wrong view type fails with ClassCastException
        // where the result is assigned.
        return parent == null ? null : (T) parent.findViewById(id);
    }

    public interface OnDoubleClickListener {
        void OnSingleClick(View v);

        void OnDoubleClick(View v);
    }

    /**
     * A second click within the double-tap timeout makes a double click; a single click is
     * reported once that timeout has passed without a second one.
     */
    public static void registerDoubleClickListener(View view, final OnDoubleClickListener listener) {
        if (view == null || listener == null) {
            return;
        }
        // The single click is posted to the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        view.setOnClickListener(new View.OnClickListener() {
            // Count and view belong to this one listener, so each registered view counts its own
            // clicks.
            private int clickCount = 0;
            private View clickedView;
            // One Runnable instance, so removeCallbacks can withdraw the pending single click.
            private final Runnable singleClick = new Runnable() {
                @Override
                public void run() {
                    clickCount = 0;
                    listener.OnSingleClick(clickedView);
                }
            };

            @Override
            public void onClick(View v) {
                clickedView = v;
                clickCount++;
                if (clickCount == 1) {
                    // Every single click is reported only after the double-tap timeout, so it is
                    // always delayed by that much.
                    handler.postDelayed(singleClick, ViewConfiguration.getDoubleTapTimeout());
                } else {
                    handler.removeCallbacks(singleClick);
                    // Reset so that a third click starts a new sequence instead of counting as
                    // another double click.
                    clickCount = 0;
                    listener.OnDoubleClick(v);
                }
            }
        });
    }

    /**
     * Sizes the view to the image's aspect ratio at the width the view can take (the screen width
     * less its margins), so the whole picture shows without cropping.
     */
    public static void adjustMomentAndBlogImageView(Context context, int imageWidth, int imageHeight, View view) {
        if (view == null || imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int width = ScreenUtils.getScreenWidth(context);
        // Margins are subtracted only when the layout params carry them.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            width -= mlp.leftMargin + mlp.rightMargin;
        }
        // The product is computed in long so that width * imageHeight cannot overflow int. For
        // example, width 1040 and an 800x600 image give height 780.
        int height = (int) ((long) width * imageHeight / imageWidth);
        if (lp == null) {
            // A view without layout params gets new ones at the computed size.
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }

    /**
     * The slide bar under the selected tab, in the theme colour.
     */
    public static ScrollBar getColorBar(Indicator indicator) {
        Context context = getContext();
        // The bar height is 2 dp converted to pixels.
        return new ColorBar(context, getColor(R.color.colorPrimary), ScreenUtils.dip2px(context, 2));
    }

    /**
     * Marks the tab at position as selected and every other tab as not selected.
     */
    public static void setSelectTab(IndicatorViewPager indicatorViewPager, int position) {
        Indicator indicator = indicatorViewPager.getIndicatorView();
        if (indicator == null) {
            return;
        }
        // Stops at the first position that has no item view.
        for (int i = 0; ; i++) {
            View itemView = indicator.getItemView(i);
            if (itemView == null) {
                break;
            }
            setTabSelected(itemView, i == position);
        }
    }

    /**
     * Keeps the selected look of the tabs in step with the pager's page.
     */
    public static IndicatorViewPager.OnIndicatorPageChangeListener getOnIndicatorPageChangeListener(
            final IndicatorViewPager indicatorViewPager) {
        return new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                setSelectTab(indicatorViewPager, currentItem);
            }
        };
    }

    private static void setTabSelected(View itemView, boolean selected) {
        // An item without a tvSubTab child is marked selected itself.
        View tab = itemView.findViewById(R.id.tvSubTab);
        if (tab == null) {
            tab = itemView;
        }
        tab.setSelected(selected);
    }
}
