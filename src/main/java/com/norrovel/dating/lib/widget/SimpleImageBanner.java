/*
 * Builds each page and the dot row from the bean list held by BaseBanner, and watches every touch
 * in dispatchTouchEvent. With paging off, move events reach the pager with x fixed at the
 * touch-down point. Alongside this, trackDragUp compares each move with that point; once a mostly
 * upward drag starts, it moves the banner through the listener, then on release either closes it
 * or moves it back to 0.
 */
package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.flyco.banner.widget.Banner.base.BaseBanner;
import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.event.BannerTouchListener;

/**
 * The main screen's notice banner: one page per kind of news (0 Meet likes, 1 favorites,
 * 2 profile views, 3 friend requests) with an avatar and a count. Dragging it up by more than
 * half its height closes it (BannerTouchListener); setCanScroll(false) stops paging.
 */
public class SimpleImageBanner extends BaseBanner<SimpleImageBanner.BannerBean, SimpleImageBanner> {

    private boolean isCanScroll = true;
    private BannerTouchListener mTouchTopListener;
    /**
     * Smallest move, in pixels scaled for the screen, that counts as a drag.
     */
    private final int mTouchSlop;
    /**
     * Touch-down point, reset on each ACTION_DOWN and used as the origin of every later move.
     */
    private float mDownX;
    private float mDownY;
    /**
     * True from the start of an upward drag until the finger is lifted or the touch is cancelled.
     */
    private boolean isDragging = false;

    /**
     * One page of the banner.
     */
    public class BannerBean {
        /**
         * Only type has a getter; the banner reads count, headImg and name directly.
         */
        private int count;
        private int type;
        private String headImg;
        private String name;

        public void setCount(int count) {
            this.count = count;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setHeadImg(String headImg) {
            this.headImg = headImg;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public SimpleImageBanner(Context context) {
        this(context, null);
    }

    public SimpleImageBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public View onCreateItemView(int position) {
        View itemView = View.inflate(mContext, R.layout.item_simple_image_banner, null);
        SimpleDraweeView sdvHead = (SimpleDraweeView) itemView.findViewById(R.id.sdvBannerHead);
        TextView tvText = (TextView) itemView.findViewById(R.id.tvBannerText);
        BannerBean item = mDatas.get(position);
        // Without an avatar URL, the image view is hidden instead of loaded.
        if (TextUtils.isEmpty(item.headImg)) {
            sdvHead.setVisibility(GONE);
        } else {
            sdvHead.setImageURI(item.headImg);
        }
        String what = mContext.getString(whatResId(item.type));
        // Without a name, the sentence gets only the count and the kind of news; with one, the
        // name is passed as an extra first argument.
        if (TextUtils.isEmpty(item.name)) {
            tvText.setText(mContext.getString(R.string.widget_banner_count, item.count, what));
        } else {
            tvText.setText(mContext.getString(R.string.widget_banner_with_name, item.name, item.count, what));
        }
        return itemView;
    }

    /**
     * Any type outside 0, 1 and 3, including 2, falls to the viewed text.
     */
    private int whatResId(int type) {
        switch (type) {
            case 0:
                return R.string.widget_banner_meet;
            case 1:
                return R.string.widget_banner_favorite;
            case 3:
                return R.string.widget_banner_friend_request;
            case 2:
            default:
                return R.string.widget_banner_viewed;
        }
    }

    @Override
    public View onCreateIndicator() {
        LinearLayout indicator = new LinearLayout(mContext);
        // 3dp around each dot, e.g. 6 px at density 2; there is one dot per page, in page order.
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mDatas.size(); i++) {
            ImageView dot = new ImageView(mContext);
            dot.setImageResource(R.drawable.widget_banner_dot);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, margin, margin, margin);
            indicator.addView(dot, lp);
        }
        // one page needs no dots
        indicator.setVisibility(mDatas.size() > 1 ? VISIBLE : GONE);
        return indicator;
    }

    @Override
    public void setCurrentIndicator(int position) {
        // Expects the dot row from onCreateIndicator as the first child of mLlBottomBar; if there
        // is none, or it is not a LinearLayout, nothing changes. Otherwise only the dot at
        // position is selected and every other is cleared.
        View indicator = mLlBottomBar.getChildCount() > 0 ? mLlBottomBar.getChildAt(0) : null;
        if (!(indicator instanceof LinearLayout)) {
            return;
        }
        LinearLayout dots = (LinearLayout) indicator;
        for (int i = 0; i < dots.getChildCount(); i++) {
            dots.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * With false the pages can no longer be turned, by hand or by themselves.
     */
    public void setCanScroll(boolean canScroll) {
        this.isCanScroll = canScroll;
        // pauseScroll is only called on false; true just lets sideways moves through again.
        if (!canScroll) {
            pauseScroll();
        }
    }

    public void setOnTouchTopListenter(BannerTouchListener listener) {
        this.mTouchTopListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            isDragging = false;
        }
        boolean handled;
        if (!isCanScroll && action == MotionEvent.ACTION_MOVE) {
            // the pager sees no sideways move, so it does not turn the page
            MotionEvent noSideways = MotionEvent.obtain(ev);
            noSideways.setLocation(mDownX, ev.getY());
            handled = super.dispatchTouchEvent(noSideways);
            noSideways.recycle();
        } else {
            handled = super.dispatchTouchEvent(ev);
        }
        if (mTouchTopListener != null) {
            trackDragUp(ev, action);
        }
        return handled;
    }

    private void trackDragUp(MotionEvent ev, int action) {
        // Positive when the finger is above the touch-down point.
        float dragUp = mDownY - ev.getY();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // A drag starts only when the finger has moved up more than the slop, and more up
                // than sideways. With slop 16, a touch-down at (100, 200) and a move to (110,
                // 180), dragUp is 20, which is above 16 and above 10, so it starts.
                if (!isDragging && dragUp > mTouchSlop && dragUp > Math.abs(ev.getX() - mDownX)) {
                    isDragging = true;
                    mTouchTopListener.setClickable(false);
                }
                if (isDragging) {
                    // Negative values become 0, so moving below the start passes 0 rather than a
                    // negative offset.
                    mTouchTopListener.moveBanner(Math.max(0, dragUp));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    isDragging = false;
                    // Closing needs more than half the height: with a height of 120, a drag of 61
                    // closes the banner, while 60 calls moveBanner(0).
                    if (dragUp > getHeight() / 2f) {
                        mTouchTopListener.onCloseBanner();
                    } else {
                        mTouchTopListener.moveBanner(0);
                    }
                    // after the click of this touch, if any, has been dropped
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mTouchTopListener.setClickable(true);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }
}
