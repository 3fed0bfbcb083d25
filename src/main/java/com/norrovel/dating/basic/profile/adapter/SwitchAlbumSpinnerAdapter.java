/*
 * Shows the text before the first underscore of each option and marks the row whose index equals
 * the public selectedIndex. Rows are inflated from item_switch_album only when none is recycled.
 */
package com.norrovel.dating.basic.profile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovel.dating.basic.R;

import java.util.List;

/**
 * Rows of the album switch menu. Each option is "label_sortType"; the label is shown and the row
 * at selectedIndex is marked.
 */
public class SwitchAlbumSpinnerAdapter extends BaseAdapter {

    /**
     * Starts at 0, the first option. The adapter never changes it itself, so callers set it and
     * redraw.
     */
    public int selectedIndex = 0;

    private final LayoutInflater mInflater;
    private final List<String> mOptions;

    public SwitchAlbumSpinnerAdapter(Context context, List<String> options) {
        mInflater = LayoutInflater.from(context);
        mOptions = options;
    }

    @Override
    public int getCount() {
        return mOptions == null ? 0 : mOptions.size();
    }

    @Override
    public String getItem(int position) {
        return mOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_switch_album, parent, false);
        }
        TextView tvContent = (TextView) convertView.findViewById(R.id.tvContent);
        ImageView ivSelected = (ImageView) convertView.findViewById(R.id.ivSelected);
        // split keeps the part before the first "_": "Public_1" shows "Public", and a string
        // without "_" shows whole.
        tvContent.setText(getItem(position).split("_")[0]);
        boolean selected = position == selectedIndex;
        tvContent.setSelected(selected);
        // INVISIBLE rather than GONE keeps the tick's space, so the labels stay lined up.
        ivSelected.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
