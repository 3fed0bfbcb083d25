/*
 * Shows a titled list of MustacheBean options in a styled dialog and passes the option the user
 * taps to a listener. Builder collects the title, options, selected key and listener, and copies
 * them straight into the fragment's fields before showing it, tagged with the class's simple name.
 * None of these values goes into arguments or saved state. So onCreate drops any instance that
 * comes back without options.
 */
package com.norrovel.dating.lib.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.adapter.SelectPickerItemAdapter;
import com.norrovel.dating.lib.mustache.MustacheBean;

/**
 * Single choice list in a dialog, built with Builder. The option whose key equals the given value
 * is checked; tapping an option reports it and closes the dialog.
 */
public class SpinnerDialogFragment extends DialogFragment {

    /**
     * Receives the option the user tapped. It is called from the adapter's choose callback, and
     * only when a listener was set.
     */
    public interface ItemSelected {
        void onItemClick(MustacheBean mustacheBean);
    }

    /**
     * Set only by Builder.show before the fragment is shown and never saved, so all four are null
     * after the system recreates the fragment.
     */
    private String mTitle;
    private MustacheBean[] mData;
    private String mValue;
    private ItemSelected mItemSelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog restored by the system has lost its options and listener, so it just goes away.
        if (mData == null) {
            // setShowsDialog(false) keeps onCreateDialog from running with null options.
            // dismissAllowingStateLoss then removes the fragment even if the activity has already
            // saved its state.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomAlertDialogStyle);
        dialog.setContentView(R.layout.dialog_spinner);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvSpinnerTitle);
        tvTitle.setText(mTitle);
        // A null or empty title collapses the header to GONE, so the list starts at the top of the
        // dialog.
        tvTitle.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);

        ListView lvOptions = (ListView) dialog.findViewById(R.id.lvSpinnerOptions);
        // The adapter gets mValue as the key of the option to check, and gets the dialog too. The
        // listener is null-checked, so a Builder without setItemSelected still works.
        lvOptions.setAdapter(new SelectPickerItemAdapter(getActivity(), mData, new SelectPickerItemAdapter.ChooseItem() {
            @Override
            public void chooseItem(MustacheBean mustacheBean) {
                if (mItemSelected != null) {
                    mItemSelected.onItemClick(mustacheBean);
                }
            }
        }, mValue, null, dialog, true));
        return dialog;
    }

    public static class Builder {

        private FragmentManager mFragmentManager;
        private String mTitle;
        private MustacheBean[] mData;
        private String mValue;
        private ItemSelected mItemSelected;

        public Builder(FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setData(MustacheBean[] data) {
            mData = data;
            return this;
        }

        /**
         * Key of the option shown as chosen.
         */
        public Builder setValue(String value) {
            mValue = value;
            return this;
        }

        public Builder setItemSelected(ItemSelected itemSelected) {
            mItemSelected = itemSelected;
            return this;
        }

        /**
         * Values go into fields rather than arguments. The tag is the class's simple name, which
         * callers use with findFragmentByTag. DialogFragment.show commits a transaction, so this
         * must run before the activity saves its state.
         */
        public SpinnerDialogFragment show() {
            SpinnerDialogFragment fragment = new SpinnerDialogFragment();
            fragment.mTitle = mTitle;
            fragment.mData = mData;
            fragment.mValue = mValue;
            fragment.mItemSelected = mItemSelected;
            fragment.show(mFragmentManager, SpinnerDialogFragment.class.getSimpleName());
            return fragment;
        }
    }
}
