/*
 * Creates the WeightPicker in code and puts it into the layout's flWeightPicker frame at full
 * width. The public field is how callers reach the picker, and the listener gets it back on Save.
 */
package com.norrovel.dating.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norrovel.dating.lib.R;

/**
 * Picks a weight range. Callers set the start values through mWeigthPicker in the picker's scale;
 * Save reports the range in lb (twice the picker's values) and closes the dialog.
 */
public class WeightPickerDialog extends Dialog implements View.OnClickListener {

    public interface onWeightSetListener {
        void onWeightSet(WeightPicker view, int minW, int maxW);
    }

    /**
     * Created once in the constructor; preset the values through it before showing the dialog.
     */
    public WeightPicker mWeigthPicker;
    private onWeightSetListener mOnWeightSetListener;

    public WeightPickerDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_weight_picker);
        mWeigthPicker = new WeightPicker(context);
        FrameLayout flPicker = (FrameLayout) findViewById(R.id.flWeightPicker);
        flPicker.addView(mWeigthPicker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        findViewById(R.id.btnWeightCancel).setOnClickListener(this);
        findViewById(R.id.btnWeightSave).setOnClickListener(this);
    }

    public void setOnWeightSetListener(onWeightSetListener listener) {
        mOnWeightSetListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Example: wheels at 60 and 90 report 120 and 180; with no listener, Save just closes,
        // like Cancel.
        if (v.getId() == R.id.btnWeightSave && mOnWeightSetListener != null) {
            mOnWeightSetListener.onWeightSet(mWeigthPicker, mWeigthPicker.getCurrentLowWeightValue() * 2,
                    mWeigthPicker.getCurrentHighWeightValue() * 2);
        }
        // Reached from both buttons, after the listener returns.
        dismiss();
    }
}
