/*
 * Lists gender choices as key-to-name entries in a ListView, showing each name with a check mark
 * when its key is in the selected set. The adapter keeps the set it is given rather than a copy,
 * so a refresh after the set changes updates the marks. A null set marks no row.
 */
package com.norrovel.dating.moments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.moments.R;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The genders of the moments filter (key to name); a row whose key is in the shared selected set
 * shows a check mark.
 */
public class GenderAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map.Entry<String, String>> mDataList;
    private Set<String> mSelectedKeys;

    public GenderAdapter(Context context, List<Map.Entry<String, String>> dataList, Set<String> selectedKeys) {
        this.mContext = context;
        this.mDataList = dataList;
        this.mSelectedKeys = selectedKeys;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Map.Entry<String, String> getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and injected once; later binds reuse the holder stored in the
        // view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_moments_filter_gender, parent, false);
            holder = new ViewHolder();
            MasonViewUtils.getInstance(mContext).inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map.Entry<String, String> entry = mDataList.get(position);
        // The entry's value is what is shown; its key only decides the check mark.
        holder.tvGenderName.setText(entry.getValue());
        boolean selected = mSelectedKeys != null && mSelectedKeys.contains(entry.getKey());
        // Visibility is set both ways, because a recycled row may still carry an earlier row's
        // mark.
        holder.ivGenderSelected.setVisibility(selected ? View.VISIBLE : View.GONE);
        return convertView;
    }

    static class ViewHolder {
        @BindViewById
        TextView tvGenderName;
        @BindViewById
        ImageView ivGenderSelected;
    }
}
