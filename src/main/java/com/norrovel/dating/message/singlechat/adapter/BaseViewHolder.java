package com.norrovel.dating.message.singlechat.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;

/**
 * Row holder for the conversation list; binds its annotated views from the row view when it is
 * made.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
        MasonViewUtils.getInstance(itemView.getContext()).inject(this, itemView);
    }
}
