/*
 * A FrameLayout that inflates the first splash page's layout into itself when built from code.
 */
package com.norrovel.dating.basic.splash.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.norrovel.dating.basic.R;

/**
 * First page of the splash carousel.
 */
public class FirstPageLayout extends FrameLayout {

    public FirstPageLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_splash_page_first, this);
    }
}
