/*
 * Hosts a DatePicker created in code and added to the flDatePicker frame, set to the given date
 * with no change listener. Both buttons end in dismiss. Only Save with a listener set reports the
 * year, month and day read from the picker at that moment.
 */
package com.norrovel.dating.basic.profile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrovel.dating.basic.R;

import net.simonvt.datepicker.DatePicker;

/**
 * Picks a date (month 0-11). Callers may bound the picker through mDatePicker before showing;
 * Save reports the picked date and closes the dialog.
 */
public class DatePickerDialog extends Dialog implements View.OnClickListener {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    public DatePicker mDatePicker;
    private TextView tvTitle;
    private OnDateSetListener mOnDateSetListener;

    public DatePickerDialog(Context context, int theme, OnDateSetListener listener, int year, int monthOfYear,
                            int dayOfMonth) {
        super(context, theme);
        // The layout must be set before the findViewById calls below, which look up its views.
        setContentView(R.layout.dialog_date_picker);
        mOnDateSetListener = listener;
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        mDatePicker = new DatePicker(context);
        mDatePicker.init(year, monthOfYear, dayOfMonth, null);
        FrameLayout flDatePicker = (FrameLayout) findViewById(R.id.flDatePicker);
        flDatePicker.addView(mDatePicker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER_HORIZONTAL));
        findViewById(R.id.btnDateCancel).setOnClickListener(this);
        findViewById(R.id.btnDateSave).setOnClickListener(this);
    }

    public void setDialogTitle(String title) {
        tvTitle.setText(title);
    }

    @Override
    public void onClick(View v) {
        // Cancel, or any other view, skips the callback; with a null listener, Save just closes
        // the dialog.
        if (v.getId() == R.id.btnDateSave && mOnDateSetListener != null) {
            mOnDateSetListener.onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth(),
                    mDatePicker.getDayOfMonth());
        }
        // Dismiss runs after the callback, so the listener can still read mDatePicker.
        dismiss();
    }
}
