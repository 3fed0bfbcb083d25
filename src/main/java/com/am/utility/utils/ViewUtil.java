/*
 * Converts dp to pixels by screen density. For example, 10 dp at density 2 gives 20 px.
 */
package com.am.utility.utils;

import android.content.Context;

/**
 * View unit conversion.
 */
public class ViewUtil {

    public static float dip2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
