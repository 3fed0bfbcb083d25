// Stand-in for FlycoBanner's com.flyco.banner.widget.Banner.base.BaseBanner (not served here): a
// ViewPager of the source items (subclasses make each item's view and the indicator), that turns
// to the next page every period until the last page, reports taps on an item, and plays the
// select animation on the indicator of the page shown.
package com.flyco.banner.widget.Banner.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.flyco.banner.anim.BaseAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only the source, select animation, delay and period (in seconds), auto scroll and item
 * clicks; FlycoBanner's banner also offers a title bar and looping pages, which this stub lacks,
 * so the page count equals the source size and auto scroll stops on the last page.
 */
public abstract class BaseBanner<E, T extends BaseBanner<E, T>> extends RelativeLayout {

    protected Context mContext;
    protected List<E> mDatas = new ArrayList<>();
    protected ViewPager mViewPager;
    protected int mCurrentPositon;
    protected LinearLayout mLlBottomBar;
    private View mIndicator;
    private long mDelay = 5;
    private long mPeriod = 5;
    private boolean mIsAutoScrollEnable = true;
    private boolean mIsScrolling;
    private Class<? extends BaseAnimator> mSelectAnimClass;
    private OnItemClickL mOnItemClickL;
    private final List<ViewPager.OnPageChangeListener> mPageListeners = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            if (!mIsScrolling) {
                return;
            }
            if (mCurrentPositon < mDatas.size() - 1) {
                mViewPager.setCurrentItem(mCurrentPositon + 1, true);
                mHandler.postDelayed(this, mPeriod * 1000);
            } else {
                mIsScrolling = false;
            }
        }
    };

    public BaseBanner(Context context) {
        this(context, null);
    }

    public BaseBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mViewPager = new ViewPager(context);
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLlBottomBar = new LinearLayout(context);
        mLlBottomBar.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(mLlBottomBar, lp);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (ViewPager.OnPageChangeListener l : new ArrayList<>(mPageListeners)) {
                    l.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPositon = position;
                setCurrentIndicator(position);
                playSelectAnim(position);
                for (ViewPager.OnPageChangeListener l : new ArrayList<>(mPageListeners)) {
                    l.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (ViewPager.OnPageChangeListener l : new ArrayList<>(mPageListeners)) {
                    l.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /** The view of the item at position. */
    public abstract View onCreateItemView(int position);

    /** The indicator shown at the bottom, made once per startScroll. */
    public abstract View onCreateIndicator();

    /** Shows position as the current one in the indicator. */
    public abstract void setCurrentIndicator(int position);

    @SuppressWarnings("unchecked")
    public T setSource(List<E> list) {
        mDatas = list != null ? list : new ArrayList<E>();
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setSelectAnimClass(Class<? extends BaseAnimator> selectAnimClass) {
        mSelectAnimClass = selectAnimClass;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setDelay(long delay) {
        mDelay = delay;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setPeriod(long period) {
        mPeriod = period;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setAutoScrollEnable(boolean isAutoScrollEnable) {
        mIsAutoScrollEnable = isAutoScrollEnable;
        return (T) this;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mPageListeners.add(listener);
    }

    public void setOnItemClickL(OnItemClickL onItemClickL) {
        mOnItemClickL = onItemClickL;
    }

    /**
     * Shows the source from its first page and starts turning pages when auto scroll is on.
     */
    public void startScroll() {
        if (mDatas == null) {
            throw new IllegalStateException("Data source is empty,you must setSource() before startScroll()");
        }
        mCurrentPositon = 0;
        mViewPager.setAdapter(new InnerBannerAdapter());
        mLlBottomBar.removeAllViews();
        mIndicator = onCreateIndicator();
        if (mIndicator != null) {
            mLlBottomBar.addView(mIndicator);
        }
        setCurrentIndicator(0);
        playSelectAnim(0);
        pauseScroll();
        if (mIsAutoScrollEnable && mDatas.size() > 1) {
            mIsScrolling = true;
            mHandler.postDelayed(mScrollTask, mDelay * 1000);
        }
    }

    public void pauseScroll() {
        mIsScrolling = false;
        mHandler.removeCallbacks(mScrollTask);
    }

    public boolean isScrolling() {
        return mIsScrolling;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pauseScroll();
    }

    /** The indicator's child at position grows with the select animation; the others go back. */
    private void playSelectAnim(int position) {
        if (mSelectAnimClass == null || !(mIndicator instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) mIndicator;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (i == position) {
                try {
                    mSelectAnimClass.newInstance().playOn(child);
                } catch (Exception e) {
                    throw new IllegalStateException("The select animation needs a public no-argument constructor.", e);
                }
            } else {
                child.setScaleX(1f);
                child.setScaleY(1f);
            }
        }
    }

    public interface OnItemClickL {
        void onItemClick(int position);
    }

    private class InnerBannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View itemView = onCreateItemView(position);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickL != null) {
                        mOnItemClickL.onItemClick(position);
                    }
                }
            });
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
