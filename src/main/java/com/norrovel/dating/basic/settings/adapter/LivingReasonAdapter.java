/*
 * Lists the leaving reasons from a string-array resource, with at most one row checked.
 * selectedPosition holds the chosen index, or -1 for none. A row click stores its position and
 * redraws every row with notifyDataSetChanged, so only that row shows the check. It then tells the
 * listener. clearSelection returns to -1 and redraws.
 */
package com.norrovel.dating.basic.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovel.dating.basic.R;

/**
 * The reasons for leaving offered when an account is deleted; one can be chosen. The listener
 * gets the position and the reason text.
 */
public class LivingReasonAdapter extends BaseAdapter {

    public interface OnOptionSelectedListener {
        /**
         * code receives the reason text itself, taken from getItem.
         */
        void onOptionSelected(int position, String code);
    }

    private final LayoutInflater mInflater;
    private final String[] mReasons;
    /**
     * -1 matches no position, so no row shows the check icon.
     */
    private int selectedPosition = -1;
    private OnOptionSelectedListener mListener;

    public LivingReasonAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mReasons = context.getResources().getStringArray(R.array.basic_leaving_reasons);
    }

    public void setListener(OnOptionSelectedListener listener) {
        mListener = listener;
    }

    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mReasons.length;
    }

    @Override
    public String getItem(int position) {
        return mReasons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the row passed in when there is one; its child views are looked up again on each
        // call.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_living_reason, parent, false);
        }
        TextView tvReason = (TextView) convertView.findViewById(R.id.tvReason);
        ImageView ivChecked = (ImageView) convertView.findViewById(R.id.ivChecked);
        tvReason.setText(getItem(position));
        // INVISIBLE keeps the icon's space, so the row layout does not shift when the selection
        // moves.
        ivChecked.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        // A new listener is set on each call so that a recycled row reports the position it shows
        // now, not the one it had before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onOptionSelected(position, getItem(position));
                }
            }
        });
        return convertView;
    }
}
