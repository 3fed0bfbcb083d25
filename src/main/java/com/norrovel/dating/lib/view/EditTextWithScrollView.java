package com.norrovel.dating.lib.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Multi-line EditText inside a ScrollView. While its own text can scroll, it keeps the touch
 * from the ScrollView so the drag scrolls the text.
 */
public class EditTextWithScrollView extends AppCompatEditText {

    public EditTextWithScrollView(Context context) {
        super(context);
    }

    public EditTextWithScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // canScrollVertically(1) tests downward and (-1) upward; both are false when the text fits
        // the box.
        boolean canScroll = canScrollVertically(1) || canScrollVertically(-1);
        if (getParent() != null) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Released on up or cancel, so the next gesture can scroll the ScrollView again.
                getParent().requestDisallowInterceptTouchEvent(false);
            } else if (canScroll) {
                // Requested on every event of the gesture, including down, so the parent never
                // takes it over.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.onTouchEvent(event);
    }
}
