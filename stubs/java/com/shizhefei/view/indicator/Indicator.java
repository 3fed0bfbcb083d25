// Stand-in for the Indicator library's com.shizhefei.view.indicator.Indicator (not served
// here): a row of tabs made by an adapter, one of them selected, with an optional scroll bar.
package com.shizhefei.view.indicator;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

public interface Indicator {

    void setAdapter(IndicatorAdapter adapter);

    IndicatorAdapter getIndicatorAdapter();

    void setOnItemSelectListener(OnItemSelectedListener onItemSelectedListener);

    OnItemSelectedListener getOnItemSelectListener();

    void setCurrentItem(int item);

    void setCurrentItem(int item, boolean anim);

    int getCurrentItem();

    int getPreSelectItem();

    /** The tab view at item, or null when there is none. */
    View getItemView(int item);

    void setScrollBar(ScrollBar scrollBar);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageScrollStateChanged(int state);

    interface OnItemSelectedListener {
        void onItemSelected(View selectItemView, int select, int preSelect);
    }

    abstract class IndicatorAdapter {
        private final DataSetObservable observable = new DataSetObservable();

        public abstract int getCount();

        public abstract View getView(int position, View convertView, ViewGroup parent);

        public void notifyDataSetChanged() {
            observable.notifyChanged();
        }

        public void registDataSetObserver(DataSetObserver observer) {
            observable.registerObserver(observer);
        }

        public void unRegistDataSetObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
        }
    }
}
