/*
 * A dialog that puts a CustomAgePicker, made in code, into the layout's frame, with Previous,
 * Cancel and Save buttons. One onClick handles all three buttons by view id. Save reads the
 * picker's current low and high values, passes them to the listener and closes the dialog. Cancel
 * only closes it. Previous calls its listener and leaves the dialog open.
 */
package com.norrovel.dating.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.widget.CustomAgePicker;

/**
 * Picks an age range. Callers set the picker's bounds and start values through mAgePicker before
 * showing; Save reports the chosen range and closes the dialog.
 */
public class AgePickerDialog extends Dialog implements View.OnClickListener {

    public interface onAgeSetListner {
        void onAgeSet(CustomAgePicker view, int minYear, int maxYear);
    }

    public interface OnPreviousClickListener {
        void OnPreviousClick();
    }

    public CustomAgePicker mAgePicker;
    private View btnPrevious;
    private onAgeSetListner mOnAgeSetListener;
    private OnPreviousClickListener mOnPreviousClickListener;

    public AgePickerDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_age_picker);
        // The picker is made in code and kept public, so callers can set its bounds and start
        // values.
        mAgePicker = new CustomAgePicker(context);
        FrameLayout flPicker = (FrameLayout) findViewById(R.id.flAgePicker);
        flPicker.addView(mAgePicker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        btnPrevious = findViewById(R.id.btnAgePrevious);
        btnPrevious.setOnClickListener(this);
        findViewById(R.id.btnAgeCancel).setOnClickListener(this);
        findViewById(R.id.btnAgeSave).setOnClickListener(this);
        // Previous is hidden by default.
        setHasPrevious(false);
    }

    public void setOnAgeSetListener(onAgeSetListner listener) {
        mOnAgeSetListener = listener;
    }

    /**
     * Shows a Previous button, for pickers that are one step of a longer form.
     */
    public void setHasPrevious(boolean hasPrevious) {
        btnPrevious.setVisibility(hasPrevious ? View.VISIBLE : View.GONE);
    }

    public void setOnPreviousClickListener(OnPreviousClickListener listener) {
        mOnPreviousClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnAgePrevious) {
            // Previous does not close the dialog; its listener decides what happens next.
            if (mOnPreviousClickListener != null) {
                mOnPreviousClickListener.OnPreviousClick();
            }
        } else if (id == R.id.btnAgeSave) {
            if (mOnAgeSetListener != null) {
                // The values are read when Save is tapped, so they reflect the picker's final
                // position.
                mOnAgeSetListener.onAgeSet(mAgePicker, mAgePicker.getCurrentLowAgeValue(),
                        mAgePicker.getCurrentHighAgeValue());
            }
            dismiss();
        } else {
            // Covers Cancel and any other view that routes its clicks here.
            dismiss();
        }
    }
}
