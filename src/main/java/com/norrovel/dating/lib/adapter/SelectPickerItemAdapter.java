/*
 * Backs a picker list of MustacheBean options shown with a dialog, displaying each option's value
 * and a tick on the current choice. The choice is matched by key, or by value when no key is set.
 * getView applies that match and records the matching bean in mSelectBean as rows are drawn. A tap
 * goes through setSelectItem, which stores the bean's key, reports the bean to the ChooseItem
 * callback, optionally cancels the dialog and redraws. Data can be swapped with setListBean, which
 * redraws, or with reSetDate, which does not, so callers of reSetDate must trigger the refresh
 * themselves.
 */
package com.norrovel.dating.lib.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.mustache.MustacheBean;

public class SelectPickerItemAdapter extends android.widget.BaseAdapter {

    private Context mContext;
    private MustacheBean[] mListBean;
    private ChooseItem chooseItem;
    private Dialog mDialog;
    private boolean isAutoCancel;
    /**
     * Either field may be null. A non-empty key takes precedence over value when getView decides
     * which row gets the tick.
     */
    private String key = null;
    private String value = null;

    private MustacheBean mSelectBean;

    public SelectPickerItemAdapter(Context context, MustacheBean[] mListBean,
                                   ChooseItem chooseItem, String key, String value, Dialog mDialog,
                                   boolean isAutoCancel) {
        this.mContext = context;
        this.mListBean = mListBean;
        this.chooseItem = chooseItem;
        this.key = key;
        this.value = value;
        this.mDialog = mDialog;
        this.isAutoCancel = isAutoCancel;
    }

    public interface ChooseItem {
        public void chooseItem(MustacheBean mustacheBean);
    }

    @Override
    public int getCount() {
        return mListBean == null ? 0 : mListBean.length;
    }

    @Override
    public Object getItem(int position) {
        // There is no bounds or null check here, so position must be within the current array.
        return mListBean[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the data and both match criteria but does not call notifyDataSetChanged. The list
     * keeps showing the old rows until something else refreshes it.
     */
    public void reSetDate(MustacheBean[] mListBean, String key, String value) {
        this.mListBean = mListBean;
        this.key = key;
        this.value = value;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Inflates the row and caches its child views in a ViewHolder only once, then reuses them
        // from the tag on recycled views.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.select_picker_choose_item_view, null);
            holder = new ViewHolder();

            holder.mItemText = (TextView) convertView
                    .findViewById(R.id.select_picker_choose_item_text);//显示的文字控件

            holder.mSelectImg = (ImageView) convertView
                    .findViewById(R.id.select_picker_choose_item_selected_img);//显示小对号的控件

            holder.mIvlevel = (ImageView) convertView.findViewById(R.id.ivLevel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Captured as final so the click listener set below refers to this position's bean.
        final MustacheBean mData = mListBean[position];
        holder.mItemText.setText(mListBean[position].getValue());

        //第一次选择的情况下走这里
        if (!TextUtils.isEmpty(key)) {
            //跟属性值具有相同key值的对象,会被选择
            if (mListBean[position].getKey() != null
                    && mListBean[position].getKey().equals(key)) {
                // mSelectBean changes only when the matching row is actually drawn, so it stays
                // unset if that row never becomes visible. It is also not cleared when no row
                // matches. Example: with key "2" and value "Blue", only a bean whose key is "2" is
                // ticked, and the value is ignored.
                holder.mSelectImg.setVisibility(View.VISIBLE);
                holder.mSelectImg.setSelected(true);
                mSelectBean = mData;
            } else {
                // Every branch sets visibility explicitly because convertView may still carry a
                // tick from another position.
                holder.mSelectImg.setVisibility(View.INVISIBLE);
            }
        } else if (!TextUtils.isEmpty(value)) {
            //跟属性值具有相同value值的对象,会被选择
            if (mListBean[position].getValue() != null
                    && mListBean[position].getValue().equals(value)) {
                holder.mSelectImg.setVisibility(View.VISIBLE);
                holder.mSelectImg.setSelected(true);
                mSelectBean = mData;
            } else {
                holder.mSelectImg.setVisibility(View.INVISIBLE);
            }
        } else {
            //其他的都隐藏
            holder.mSelectImg.setVisibility(View.INVISIBLE);
        }
        // Shows the extra level icon only for the option whose value is exactly "Invisible",
        // matched case-sensitively.
        if (mListBean[position].getValue().equals("Invisible")) {
            holder.mIvlevel.setVisibility(View.VISIBLE);
        } else {
            holder.mIvlevel.setVisibility(View.GONE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectItem(mData);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView mItemText;
        ImageView mSelectImg;
        ImageView mIvlevel;
    }

    /**
     * Only key is updated, so after the first tap the key branch in getView decides the tick even
     * if the adapter was built with a value instead. The dialog is cancelled only when a callback
     * exists and isAutoCancel is true, and mDialog must be non-null in that case.
     */
    public void setSelectItem(MustacheBean data) {
        this.key = data.getKey();
        if (null != chooseItem) {
            this.chooseItem.chooseItem(data);
            if (isAutoCancel) {
                mDialog.cancel();
            }
        }
        // The redraw moves the tick to the new key and refreshes mSelectBean from the drawn rows.
        this.notifyDataSetChanged();
    }


    public void setListBean(MustacheBean[] Listbean) {
        mListBean = Listbean;
        this.notifyDataSetChanged();
    }

    /**
     * Sets the key to match on without redrawing the list.
     */
    public void setDefaultValue(String key) {
        this.key = key;
    }

    public String getDefaultValue() {
        return this.key;
    }

    /**
     * Returns the last bean matched while drawing. Right after a tap, it can still hold the
     * previous bean until the rows are redrawn.
     */
    public MustacheBean getSelectBean() {
        return mSelectBean;
    }
}
