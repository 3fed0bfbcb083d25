package com.norrovel.dating.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.RelativeLayout;

/**
 * Holds a chat list; when the layout gets shorter (the keyboard opens) while the list shows its
 * last message, the list stays scrolled to the end.
 */
public class MessageRelativeLayout extends RelativeLayout {

    private ListView mListView;

    public MessageRelativeLayout(Context context) {
        super(context);
    }

    public MessageRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final ListView listView = mListView;
        // Only a shrink matters. A height of 0 before means the first layout, which is skipped,
        // and with no list there is nothing to keep at the end.
        if (listView == null || oldh == 0 || h >= oldh) {
            return;
        }
        // Read before the list lays out at the new height. For example, with 20 rows and row 19
        // visible, the list is at its end.
        boolean atEnd = listView.getLastVisiblePosition() >= listView.getCount() - 1;
        if (atEnd) {
            // Posted so the jump runs after the layout at the smaller height; the count is read
            // again when it runs.
            post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(listView.getCount() - 1);
                }
            });
        }
    }
}
