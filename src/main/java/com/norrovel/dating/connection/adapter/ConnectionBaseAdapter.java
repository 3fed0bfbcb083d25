/*
 * Adds to the generic list adapter an anchor view for popups, set through setContentView, and a
 * hidePoint that marks a profile item seen and redraws the list.
 */
package com.norrovel.dating.connection.adapter;

import android.view.View;

import com.norrovel.dating.lib.adapter.BaseAdapter;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;

import java.util.List;

public abstract class ConnectionBaseAdapter<T> extends BaseAdapter<T> {

    protected View mContentView;

    public void setContentView(View contentView) {
        this.mContentView = contentView;
    }

    public ConnectionBaseAdapter(List<T> datas) {
        super(datas);
    }

    public void hidePoint(int position) {
        // Items that are not UserProfileItemBean stay unchanged, but the list still refreshes.
        T data = getData().get(position);
        if (data instanceof UserProfileItemBean) {
            ((UserProfileItemBean) data).setSeen(true);
        }

        notifyDataSetChanged();
    }
}
