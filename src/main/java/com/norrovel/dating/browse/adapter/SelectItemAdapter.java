/*
 * Backs a list of key/label entries in which one key, held in value, is marked as selected.
 * getView reuses rows through a tagged holder and shows the check image only on the row whose key
 * equals value. A row click goes through setSelectItem, which stores the key, calls the ChooseItem
 * callback and redraws. setValue writes the chosen key into the cached filter as a distance
 * choice.
 */
package com.norrovel.dating.browse.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovel.dating.browse.R;
import com.norrovel.dating.lib.utils.CacheUtils;
import com.norrovel.dating.lib.utils.ViewUtils;

import java.util.List;
import java.util.Map;

public class SelectItemAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Key of the selected entry; null or empty means nothing is selected.
     */
    private String value = null;
    private List<Map.Entry<String, String>> dataList;
    private ChooseItem chooseItem;

    public SelectItemAdapter(Context context, List<Map.Entry<String, String>> mListBean, ChooseItem chooseItem, String value) {
        this.mContext = context;
        this.dataList = mListBean;
        this.chooseItem = chooseItem;
        this.value = value;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its two views are looked up once. The holder is then kept in
        // the row's tag, so recycled rows skip the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.select_choose_item_view, null);
            holder = new ViewHolder();
            holder.mItemText = (TextView) ViewUtils.findViewById(convertView, R.id.multiple_choose_item_text);
            holder.mSelectImg = (ImageView) ViewUtils.findViewById(convertView, R.id.multiple_choose_item_selected_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Map.Entry<String, String> mData = dataList.get(position);
        holder.mItemText.setText(mData.getValue());
        // Entries with an empty key never count as selected.
        if (!TextUtils.isEmpty(mData.getKey()) && mData.getKey().equals(value)) {
            holder.mSelectImg.setVisibility(View.VISIBLE);
            holder.mSelectImg.setSelected(true);
        } else {
            holder.mSelectImg.setVisibility(View.INVISIBLE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mData is final, so the listener keeps the entry from this bind.
                setSelectItem(mData);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView mItemText;
        ImageView mSelectImg;
    }

    public void setSelectItem(Map.Entry<String, String> data) {
        value = data.getKey();
        if (chooseItem != null) {
            chooseItem.chooseItem(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the list and redraws while keeping value, so if the key is absent from the new
     * list, no row is marked.
     */
    public void setListBean(List<Map.Entry<String, String>> mListBean) {
        this.dataList = mListBean;
        notifyDataSetChanged();
    }

    /**
     * When value is empty, the last entry is chosen and reported, so dataList must then hold at
     * least one entry. The address parts of the cached filter are cleared and location type 2 is
     * set. The key is stored as both location and radius, and the label of the first entry with
     * that key becomes the location item. For example, with entries ("10","A") and ("50","B") and
     * no selection, value becomes "50" and the location item becomes "B".
     */
    public void setValue() {
        //没有选择时，默认选中最后一项
        if (TextUtils.isEmpty(value)) {
            value = dataList.get(dataList.size() - 1).getKey();
            if (chooseItem != null) {
                chooseItem.chooseItem(dataList.get(dataList.size() - 1));
            }
        }
        //清空并设置选中的距离
        CacheUtils.getInstance().getFilterBean().setCountry(null);
        CacheUtils.getInstance().getFilterBean().setCountryItem(null);
        CacheUtils.getInstance().getFilterBean().setState(null);
        CacheUtils.getInstance().getFilterBean().setStateItem(null);
        CacheUtils.getInstance().getFilterBean().setCityItem(null);

        CacheUtils.getInstance().getFilterBean().setLocationType(2);
        CacheUtils.getInstance().getFilterBean().setLocation(value);
        for (Map.Entry<String, String> entry : dataList) {
            if (value.equals(entry.getKey())) {
                CacheUtils.getInstance().getFilterBean().setLocationItem(entry.getValue());
                break;
            }
        }
        CacheUtils.getInstance().getFilterBean().setRadius(value);
    }

    public interface ChooseItem {
        void chooseItem(Map.Entry<String, String> entry);
    }
}
