/*
 * Drives a picker list of user profiles: rows bind avatar, name and a select mark, and select or
 * removeSelect change a map of picks keyed by user id that getSelects hands out directly. Each
 * change of that map runs the optional callback given at construction, so the screen can refresh
 * whatever shows the picks. The members map, which may be null, affects only how rows are
 * displayed.
 */
package com.norrovel.dating.message.groupchat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norrovel.dating.lib.adapter.BaseAdapter;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.message.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Members to pick for a group chat; a tap toggles the member in the picked set (keyed by user
 * id, in picking order). Members already in the group show as picked and dimmed.
 */
public class GroupChatCreateAdapter extends BaseAdapter<UserProfileItemBean> {

    private Context context;
    private Runnable onSelectChanged;
    private HashMap<String, UserProfileItemBean> members;
    /**
     * Insertion order follows picking order; a user picked again after removal goes to the end.
     */
    private LinkedHashMap<String, UserProfileItemBean> selects = new LinkedHashMap<>();

    public GroupChatCreateAdapter(Context context, List<UserProfileItemBean> data, Runnable onSelectChanged, HashMap<String, UserProfileItemBean> members) {
        super(data);
        this.context = context;
        this.onSelectChanged = onSelectChanged;
        this.members = members;
    }

    /**
     * Picks the member, or drops him when he is picked already.
     */
    public void select(UserProfileItemBean item) {
        if (selects.containsKey(item.getUsr_id())) {
            selects.remove(item.getUsr_id());
        } else {
            selects.put(item.getUsr_id(), item);
        }
        // Every row is rebound because only the item, not its position, is known here.
        notifyDataSetChanged();
        changed();
    }

    public void removeSelect(String usrId) {
        // Only a removal that actually happened runs the callback; rows are not rebound here.
        if (selects.remove(usrId) != null) {
            changed();
        }
    }

    public Map<String, UserProfileItemBean> getSelects() {
        // The live map, not a copy; changes made through it bypass the callback.
        return selects;
    }

    private void changed() {
        if (onSelectChanged != null) {
            onSelectChanged.run();
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(context).inflate(R.layout.item_groupchat_create_user, parent, false));
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder baseHolder, UserProfileItemBean item, int position) {
        UserViewHolder holder = (UserViewHolder) baseHolder;
        // Gender goes in as text; a missing picture passes null.
        PhotoLoader.setUserAvatar(holder.sdvAvatar, item.getGender() + "", item.getPicture() != null ? item.getPicture().getPicture() : null);
        holder.tvUsername.setText(item.getUsername());
        // A null members map marks nobody as a member.
        boolean isMember = members != null && members.get(item.getUsr_id()) != null;
        // Existing members show the mark even when they are not in selects, so the mark alone does
        // not tell a pick from a member.
        holder.ivSelect.setSelected(isMember || selects.containsKey(item.getUsr_id()));
        holder.itemView.setAlpha(isMember ? 0.5f : 1f);
    }

    private static class UserViewHolder extends BaseViewHolder {
        @BindViewById
        SimpleDraweeView sdvAvatar;
        @BindViewById
        TextView tvUsername;
        @BindViewById
        ImageView ivSelect;

        UserViewHolder(View itemView) {
            super(itemView);
            MasonViewUtils.getInstance(itemView.getContext()).inject(this, itemView);
        }
    }
}
