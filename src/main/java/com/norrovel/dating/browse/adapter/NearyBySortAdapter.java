/*
 * Shows a list of options, each with a key and a label, and marks one option as selected by its
 * key. Binding compares each row's key with selected_key to show the check image. Labels
 * containing "_GOLD" get an icon and a shortened title. A click on such an option by a user who is
 * not golden opens the "Upgrade" page instead of selecting it. Any other click stores the key,
 * redraws every row and then tells the listener.
 */
package com.norrovel.dating.browse.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovel.dating.browse.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.NearBySortItemBean;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.viewholder.RecycleBaseViewHolder;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;

import java.util.Collections;
import java.util.List;

public class NearyBySortAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private NearyBySortAdapter.OnItemClickListener mOnItemClickListener;
    private LayoutInflater mLayoutInflater;
    /**
     * Holds the caller's list by reference. A null list becomes an immutable empty list, so the
     * adapter then shows no rows.
     */
    private List<NearBySortItemBean> stringList;
    /**
     * Starts at -1, so no row shows as selected unless some item's key is -1.
     */
    private int selected_key = -1;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public NearyBySortAdapter(Context context, List<NearBySortItemBean> mstringList) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        if (mstringList != null) {
            stringList = mstringList;
        } else {
            stringList = Collections.emptyList();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View rootView = mLayoutInflater.inflate(R.layout.item_mustache_pick_dialog, viewGroup, false);
        // 5dp is converted to pixels for the screen density and applied as left and right padding
        // only.
        int margin = ScreenUtils.dip2px(mContext, 5f);
        rootView.setPadding(margin, 0, margin, 0);
        ItemViewHolder viewHolder = new ItemViewHolder(rootView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;

        // The comparison uses the key, not the position, so the mark follows the option if the
        // list order changes.
        if (stringList.get(position).getKey() == selected_key) {
            holder.itemView.setSelected(true);
            holder.ivSelected.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setSelected(false);
            holder.ivSelected.setVisibility(View.GONE);
        }

        String title = stringList.get(position).getValue();
        if ((stringList.get(position).getValue().contains("_GOLD"))) {
            // Drops the last five characters, the length of "_GOLD"; for example "Distance_GOLD"
            // is shown as "Distance".
            title = title.substring(0, title.length() - 5);
            holder.imIcon.setVisibility(View.VISIBLE);
        } else {
            holder.imIcon.setVisibility(View.GONE);
        }
        holder.tvOption.setText(title);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断是否金牌
                if ((stringList.get(position).getValue().contains("_GOLD"))
                        &&
                        (!App.getUser_2().isGolden())
                        ) {
                    ActivityUtils.getInstance().openPage(mContext, "Upgrade");
                } else {
                    // The key is stored before the full refresh so that the old row loses its mark
                    // and the new row gains it in the same pass. The listener is called afterwards
                    // with the bound position.
                    selected_key = stringList.get(position).getKey();
                    notifyDataSetChanged();
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, position);
                    }
                }
            }
        });
    }

    /**
     * Only stores the key; rows already bound keep their old mark until they are bound again.
     */
    public void setSelected_key(int selected_key) {
        this.selected_key = selected_key;
    }

    public int getSelected_key() {
        return selected_key;
    }

    @Override
    public int getItemCount() {
        return stringList == null ? 0 : stringList.size();
    }

    public class ItemViewHolder extends RecycleBaseViewHolder {
        @BindViewById
        private TextView tvOption;
        @BindViewById
        private ImageView ivSelected, imIcon;


        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

}
