/*
 * Detects a tap on a scrolling list. Each touch gesture is tracked from its down event and stops
 * counting as a tap once it moves beyond the system touch slop on either axis. On release, the
 * listener is called only if the gesture stayed a tap.
 */
package com.norrovel.dating.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * The list of chat messages. A tap on it (a touch that does not move) is reported to the custom
 * click listener, e.g. to close the keyboard.
 */
public class ChatListView extends ListView {

    public interface onCustomClickListener {
        void onClick();
    }

    private onCustomClickListener mCustomClickListener;
    private float downX;
    private float downY;
    private boolean isTap;

    public ChatListView(Context context) {
        super(context);
    }

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnCustomClickListener(onCustomClickListener listener) {
        mCustomClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The slop comes from the system configuration in pixels for this screen, so the tap
        // tolerance scales with density.
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Each gesture starts out as a tap; only a later move can clear the flag.
                isTap = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Each axis is checked on its own. With a slop of 8 px, a drift of 6 px in x and 6
                // px in y still counts as a tap. Once isTap is false it stays false until the next
                // down.
                if (Math.abs(ev.getX() - downX) > slop || Math.abs(ev.getY() - downY) > slop) {
                    isTap = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isTap && mCustomClickListener != null) {
                    mCustomClickListener.onClick();
                }
                break;
            default:
                break;
        }
        // Every event still goes to the list, so scrolling keeps working whether or not a tap was
        // reported.
        return super.onTouchEvent(ev);
    }
}
