/*
 * Reads the scale limits from resources, builds one label array shared by both wheels, and adds
 * two equal-width NumberPicker wheels side by side. Each wheel's change listener pushes the other
 * wheel when the user crosses it. The two public setters repeat that check themselves, since a
 * programmatic setValue does not fire the change listener. Getters return raw picker values, not
 * lb.
 */
package com.norrovel.dating.lib.dialog;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.norrovel.dating.lib.R;

/**
 * Two wheels for a weight range, low and high. Values are in the picker's own scale, where one
 * step is 2 lb, between the weight_picker_min_weight and weight_picker_max_weight integers; the
 * wheels show them in lb. The low value never passes the high one.
 */
public class WeightPicker extends LinearLayout {

    private NumberPicker mLowPicker;
    private NumberPicker mHighPicker;

    public WeightPicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        int min = context.getResources().getInteger(R.integer.weight_picker_min_weight);
        int max = context.getResources().getInteger(R.integer.weight_picker_max_weight);
        // One label per value from min to max inclusive, as setDisplayedValues needs; with min 40
        // the first label is 80 lb. If max is below min, the size is negative and construction
        // throws.
        String[] labels = new String[max - min + 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = (min + i) * 2 + " lb";
        }
        mLowPicker = newWheel(context, min, max, labels);
        mHighPicker = newWheel(context, min, max, labels);

        mLowPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Dragging low above high carries high along: low moved to 61 while high is 60
                // sets high to 61.
                if (newVal > mHighPicker.getValue()) {
                    mHighPicker.setValue(newVal);
                }
            }
        });
        mHighPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (newVal < mLowPicker.getValue()) {
                    mLowPicker.setValue(newVal);
                }
            }
        });
    }

    private NumberPicker newWheel(Context context, int min, int max, String[] labels) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setDisplayedValues(labels);
        // The wheel stops at min and max instead of wrapping around.
        wheel.setWrapSelectorWheel(false);
        // Keeps the wheel's text field from taking focus, so values are picked by scrolling and no
        // keyboard opens.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Zero width with weight 1 splits the row evenly between the two wheels.
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    public void setCurrentLowWeightValue(int value) {
        mLowPicker.setValue(value);
        // Reads back getValue rather than value because setValue clamps to the wheel's range; high
        // is raised only if the clamped low passes it.
        if (mLowPicker.getValue() > mHighPicker.getValue()) {
            mHighPicker.setValue(mLowPicker.getValue());
        }
    }

    public void setCurrentHighWeightValue(int value) {
        mHighPicker.setValue(value);
        // Mirror of the low setter: low is lowered only if the clamped high falls under it.
        if (mHighPicker.getValue() < mLowPicker.getValue()) {
            mLowPicker.setValue(mHighPicker.getValue());
        }
    }

    public int getCurrentLowWeightValue() {
        return mLowPicker.getValue();
    }

    public int getCurrentHighWeightValue() {
        return mHighPicker.getValue();
    }
}
