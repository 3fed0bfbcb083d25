// Stand-in for android-datepicker's net.simonvt.datepicker.DatePicker (not served here): a
// FrameLayout holding the platform's spinner DatePicker, with the backport's API (init with a
// change listener, min/max dates, the picked year, month and day).
package net.simonvt.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DatePicker extends FrameLayout {

    public interface OnDateChangedListener {
        void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final android.widget.DatePicker picker;
    private OnDateChangedListener onDateChangedListener;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The stub wraps the platform's own DatePicker rather than the backport's own spinner
        // widgets, so the look and the limits follow the device's Android version. The calendar
        // view starts hidden here.
        picker = new android.widget.DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
        picker.setCalendarViewShown(false);
        addView(picker, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the date (month 0-11) and tells the listener of every later change.
     */
    public void init(int year, int monthOfYear, int dayOfMonth, OnDateChangedListener listener) {
        onDateChangedListener = listener;
        picker.init(year, monthOfYear, dayOfMonth, new android.widget.DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(android.widget.DatePicker view, int y, int m, int d) {
                if (onDateChangedListener != null) {
                    onDateChangedListener.onDateChanged(DatePicker.this, y, m, d);
                }
            }
        });
    }

    public void updateDate(int year, int month, int dayOfMonth) {
        picker.updateDate(year, month, dayOfMonth);
    }

    public int getYear() {
        return picker.getYear();
    }

    public int getMonth() {
        return picker.getMonth();
    }

    public int getDayOfMonth() {
        return picker.getDayOfMonth();
    }

    public void setMinDate(long minDate) {
        picker.setMinDate(minDate);
    }

    public long getMinDate() {
        return picker.getMinDate();
    }

    public void setMaxDate(long maxDate) {
        picker.setMaxDate(maxDate);
    }

    public long getMaxDate() {
        return picker.getMaxDate();
    }

    public void setCalendarViewShown(boolean shown) {
        picker.setCalendarViewShown(shown);
    }

    public void setSpinnersShown(boolean shown) {
        picker.setSpinnersShown(shown);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        picker.setEnabled(enabled);
    }
}
