package com.norrovel.dating.basic.sign.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.model.RegisterBean;
import com.norrovel.dating.lib.utils.ViewUtils;

/**
 * Picks the user's own age during registration. It opens at the age already registered, or at the
 * youngest allowed age; Save reports the age it opened with and the picked one.
 */
public class AgePickDialog extends DialogFragment implements View.OnClickListener {

    private static final String ARG_HAS_PREVIOUS = "arg_has_previous";
    private static final String ARG_SHOW_OLD_VAL = "arg_show_old_val";

    public interface OnDataPickedListener {
        /**
         * showOldVal is true when the picker was saved on the age it opened with.
         */
        void onDataPicked(int oldVal, int newVal, boolean showOldVal);
    }

    private NumberPicker npAge;
    private OnDataPickedListener mListener;
    /**
     * The age the picker opened with, which Save reports as oldVal.
     */
    private int oldVal;

    /**
     * @param hasPrevious shows a Previous button that closes the picker
     * @param showOldVal  reports an unchanged pick as the old value
     */
    public static AgePickDialog getInstance(boolean hasPrevious, boolean showOldVal) {
        AgePickDialog dialog = new AgePickDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_HAS_PREVIOUS, hasPrevious);
        args.putBoolean(ARG_SHOW_OLD_VAL, showOldVal);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(OnDataPickedListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.CustomAlertDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_register_age_pick, container, false);
        int minAge = ViewUtils.getInteger(R.integer.age_picker_min_age);
        int maxAge = ViewUtils.getInteger(R.integer.age_picker_max_age);
        Integer registeredAge = RegisterBean.getInstance().getAge();
        // Example: with a range of 18 to 80, a registered age of 30 opens at 30, while null or 17
        // opens at 18.
        oldVal = registeredAge != null && registeredAge >= minAge && registeredAge <= maxAge ? registeredAge : minAge;

        npAge = (NumberPicker) view.findViewById(R.id.npAge);
        npAge.setMinValue(minAge);
        npAge.setMaxValue(maxAge);
        npAge.setValue(oldVal);
        // No wrapping, so scrolling past the maximum does not jump back to the minimum.
        npAge.setWrapSelectorWheel(false);

        View btnPrevious = view.findViewById(R.id.btnAgePickPrevious);
        // Previous is removed from the layout unless hasPrevious was passed. Like Cancel, it only
        // closes the picker.
        btnPrevious.setVisibility(getArguments().getBoolean(ARG_HAS_PREVIOUS) ? View.VISIBLE : View.GONE);
        btnPrevious.setOnClickListener(this);
        view.findViewById(R.id.btnAgePickCancel).setOnClickListener(this);
        view.findViewById(R.id.btnAgePickSave).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only Save reports a pick, and only when a listener is set. Every button closes the
        // dialog.
        if (v.getId() == R.id.btnAgePickSave && mListener != null) {
            int newVal = npAge.getValue();
            // True only when the caller asked for it and the pick is unchanged. Example: opened at
            // 25 and saved at 25.
            boolean showOldVal = getArguments().getBoolean(ARG_SHOW_OLD_VAL) && newVal == oldVal;
            mListener.onDataPicked(oldVal, newVal, showOldVal);
        }
        // Closes even if the activity state has already been saved.
        dismissAllowingStateLoss();
    }
}
