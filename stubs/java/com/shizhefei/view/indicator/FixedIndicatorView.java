// Stand-in for the Indicator library's com.shizhefei.view.indicator.FixedIndicatorView (not
// served here): the adapter's tabs side by side, sharing the width; a tap selects a tab (the
// selected tab view is setSelected(true)), and the scroll bar is drawn under the selected tab,
// following the pager while it scrolls.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

public class FixedIndicatorView extends LinearLayout implements Indicator {

    private IndicatorAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private ScrollBar scrollBar;
    private int currentItem = -1;
    private int preSelectItem = -1;
    private int scrollPosition;
    private float scrollOffset;
    /** Tabs share the width equally; a ScrollIndicatorView turns this off to let them scroll. */
    boolean splitEqually = true;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            buildTabs();
        }
    };

    public FixedIndicatorView(Context context) {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unRegistDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registDataSetObserver(observer);
        }
        buildTabs();
    }

    private void buildTabs() {
        int count = adapter == null ? 0 : adapter.getCount();
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViews();
        for (int i = 0; i < count; i++) {
            View tab = adapter.getView(i, i < old.length ? old[i] : null, this);
            if (tab.getParent() != null) {
                ((android.view.ViewGroup) tab.getParent()).removeView(tab);
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pre = currentItem;
                    setCurrentItem(position);
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(v, position, pre);
                    }
                }
            });
            LayoutParams lp = splitEqually
                    ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            addView(tab, lp);
        }
        if (count == 0) {
            currentItem = -1;
        } else if (currentItem < 0 || currentItem >= count) {
            currentItem = 0;
        }
        updateSelection();
    }

    private void updateSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == currentItem);
        }
        scrollPosition = Math.max(currentItem, 0);
        scrollOffset = 0;
        invalidate();
    }

    @Override
    public IndicatorAdapter getIndicatorAdapter() {
        return adapter;
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public OnItemSelectedListener getOnItemSelectListener() {
        return onItemSelectedListener;
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean anim) {
        // anim is ignored here, so the bar jumps to the new tab at once; the library animates the
        // bar when anim is true.
        int count = getChildCount();
        if (count == 0 || item < 0 || item >= count) {
            return;
        }
        if (item != currentItem) {
            preSelectItem = currentItem;
            currentItem = item;
        }
        updateSelection();
    }

    @Override
    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public int getPreSelectItem() {
        return preSelectItem;
    }

    @Override
    public View getItemView(int item) {
        if (item < 0 || item >= getChildCount()) {
            return null;
        }
        return getChildAt(item);
    }

    @Override
    public void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPosition = position;
        scrollOffset = positionOffset;
        if (scrollBar != null) {
            scrollBar.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** Left edge and width of the bar's tab, between two tabs while the pager scrolls. */
    float[] barTab() {
        View tab = getChildAt(scrollPosition);
        if (tab == null) {
            return null;
        }
        float left = tab.getLeft();
        float width = tab.getWidth();
        View next = getChildAt(scrollPosition + 1);
        if (next != null && scrollOffset > 0) {
            left += (next.getLeft() - tab.getLeft()) * scrollOffset;
            width += (next.getWidth() - tab.getWidth()) * scrollOffset;
        }
        return new float[]{left, width};
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        boolean behind = scrollBar != null && scrollBar.getGravity() == ScrollBar.Gravity.CENTENT_BACKGROUND;
        if (behind) {
            drawBar(canvas);
        }
        super.dispatchDraw(canvas);
        if (scrollBar != null && !behind) {
            drawBar(canvas);
        }
    }

    private void drawBar(Canvas canvas) {
        float[] tab = barTab();
        if (tab == null) {
            return;
        }
        int barWidth = scrollBar.getWidth((int) tab[1]);
        int barHeight = scrollBar.getHeight(getHeight());
        float x = tab[0] + (tab[1] - barWidth) / 2;
        float y;
        switch (scrollBar.getGravity()) {
            case TOP:
            case TOP_FLOAT:
                y = 0;
                break;
            case CENTENT:
            case CENTENT_BACKGROUND:
                y = (getHeight() - barHeight) / 2f;
                break;
            default:
                y = getHeight() - barHeight;
                break;
        }
        View slide = scrollBar.getSlideView();
        slide.measure(MeasureSpec.makeMeasureSpec(barWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY));
        slide.layout(0, 0, barWidth, barHeight);
        int save = canvas.save();
        canvas.translate(x, y);
        slide.draw(canvas);
        canvas.restoreToCount(save);
    }
}
