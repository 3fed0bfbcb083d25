package com.norrovel.dating.lib.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;

/**
 * Row holder that binds its annotated views and click handlers from the row view when it is made.
 */
public class RecycleBaseViewHolder extends RecyclerView.ViewHolder {

    public RecycleBaseViewHolder(View itemView) {
        super(itemView);
        // This runs inside super(), before subclass field initializers; an annotated field with an
        // initializer, even "= null", loses the bound view.
        MasonViewUtils.getInstance(itemView.getContext()).inject(this, itemView);
    }
}
