/*
 * Shows a static detail screen from layout activity_verify_more, with a "more" title and a back
 * icon that changes tint while pressed. initUI is empty because the screen has no dynamic content.
 */
package com.norrovel.dating.basic.profile.activity;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;

/**
 * Verify More Detail Screen
 */
@BindLayoutById(layoutId = "activity_verify_more")
public class VerifyMoreActivity extends ToolbarActivity {

    @Override
    protected void initUI() {

    }

    @Override
    protected void initTopBar() {
        // 如果设置了navigationIcon的话，可以通过onTouch来处理图片着色
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);

        setCenterTitle(R.string.label_more);

        // Swaps the navigation icon's colour filter on press and release. Returning false leaves
        // the touch unconsumed, so the back click still works.
        mToolbar.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (null != mToolbar && null != mToolbar.getNavigationIcon()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // 设置Toolbar Navigation的图片滤镜，按下状态
                            mToolbar.getNavigationIcon()
                                    .setColorFilter(ViewUtils.getColor(R.color.text_theme_disable),
                                            android.graphics.PorterDuff.Mode.SRC_IN);
                            break;
                        case MotionEvent.ACTION_UP:
                            mToolbar.getNavigationIcon()
                                    .setColorFilter(ViewUtils.getColor(R.color.text_theme),
                                            PorterDuff.Mode.SRC_IN);
                            break;
                        default:
                            break;
                    }
                }

                return false;
            }
        });
    }
}
