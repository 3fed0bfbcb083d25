/*
 * Builds two NumberPickers side by side with a dash between them, all in code with no layout file.
 * Each wheel's change listener moves the other wheel when the user scrolls past it, and the
 * setCurrent methods apply the same rule to values set in code. Callers should set the range with
 * setStartAge and setEndAge before the current values, because NumberPicker clamps a value to its
 * min and max.
 */
package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Picks an age range with two wheels, the lowest and the highest age. The wheels keep
 * low <= high: moving one past the other moves the other along.
 */
public class CustomAgePicker extends LinearLayout {

    private final NumberPicker npLowAge;
    private final NumberPicker npHighAge;

    public CustomAgePicker(Context context) {
        this(context, null);
    }

    public CustomAgePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        npLowAge = new NumberPicker(context);
        npHighAge = new NumberPicker(context);
        // Blocking descendant focus keeps each wheel's inner text field from taking focus, so
        // tapping a number does not open the soft keyboard.
        npLowAge.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        npHighAge.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // Without wrapping, scrolling past the oldest age stops there instead of jumping back to
        // the youngest.
        npLowAge.setWrapSelectorWheel(false);
        npHighAge.setWrapSelectorWheel(false);
        TextView tvDash = new TextView(context);
        tvDash.setText("-");
        // This converts 16 dp to pixels; on a screen of density 2.0 it gives 32 px on each side of
        // the dash.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        tvDash.setPadding(padding, 0, padding, 0);
        addView(npLowAge);
        addView(tvDash);
        addView(npHighAge);

        npLowAge.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Example: the low wheel moves to 30 while the high wheel shows 25, so the high
                // wheel is raised to 30. Calling setValue in code does not fire the other wheel's
                // listener, so the two listeners never call each other back.
                if (newVal > npHighAge.getValue()) {
                    npHighAge.setValue(newVal);
                }
            }
        });
        npHighAge.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (newVal < npLowAge.getValue()) {
                    npLowAge.setValue(newVal);
                }
            }
        });
    }

    /**
     * The youngest age either wheel offers.
     */
    public void setStartAge(int startAge) {
        npLowAge.setMinValue(startAge);
        npHighAge.setMinValue(startAge);
    }

    /**
     * The oldest age either wheel offers.
     */
    public void setEndAge(int endAge) {
        npLowAge.setMaxValue(endAge);
        npHighAge.setMaxValue(endAge);
    }

    public void setCurrentLowAgeValue(int age) {
        npLowAge.setValue(age);
        // The comparison runs after setValue, which may clamp age into the wheel's range, so the
        // high wheel is raised to the low value that is actually shown.
        if (npHighAge.getValue() < npLowAge.getValue()) {
            npHighAge.setValue(npLowAge.getValue());
        }
    }

    public void setCurrentHighAgeValue(int age) {
        npHighAge.setValue(age);
        // This mirrors setCurrentLowAgeValue, lowering the low wheel to whatever value the high
        // wheel ends up showing.
        if (npLowAge.getValue() > npHighAge.getValue()) {
            npLowAge.setValue(npHighAge.getValue());
        }
    }

    public int getCurrentLowAgeValue() {
        return npLowAge.getValue();
    }

    public int getCurrentHighAgeValue() {
        return npHighAge.getValue();
    }
}
