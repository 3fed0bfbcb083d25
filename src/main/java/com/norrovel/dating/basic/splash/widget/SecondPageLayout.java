/*
 * A FrameLayout that inflates the second splash page's layout into itself when built from code.
 */
package com.norrovel.dating.basic.splash.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.norrovel.dating.basic.R;

/**
 * Second page of the splash carousel.
 */
public class SecondPageLayout extends FrameLayout {

    public SecondPageLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_splash_page_second, this);
    }
}
