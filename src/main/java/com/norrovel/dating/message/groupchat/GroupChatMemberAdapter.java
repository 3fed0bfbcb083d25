/*
 * Shows a group chat's members as avatar-and-name cells and, for the group owner, one extra
 * trailing cell that opens the invite screen. The row count comes from the member list plus one
 * when the owner flag is set. The position-only bind method hands a null item to the typed bind
 * for any position past the members. The typed bind then compares the position with the list size
 * to choose the invite cell or a member cell.
 */
package com.norrovel.dating.message.groupchat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norrovel.dating.lib.adapter.BaseAdapter;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.model.GroupChatBean;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class GroupChatMemberAdapter extends BaseAdapter<UserProfileItemBean> {
    private Context context;
    private GroupChatBean groupChatBean;
    /**
     * When true, getItemCount reports one row past the members, and that row is bound as the
     * add-member tile.
     */
    private boolean isOwner = false;

    public GroupChatMemberAdapter(Context context, GroupChatBean groupChatBean, List<UserProfileItemBean> data) {
        super(data);
        this.context = context;
        this.groupChatBean = groupChatBean;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Positions at or beyond mData.size() get a null item; with the owner flag this is only
        // the single position equal to mData.size().
        if (position < mData.size()) {
            UserProfileItemBean item = mData.get(position);
            onBindViewHolder(holder, item, position);
        } else {
            onBindViewHolder(holder, null, position);
        }
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder baseHolder, final UserProfileItemBean item, final int position) {
        UserViewHolder viewHolder = (UserViewHolder) baseHolder;
        // With 3 members and isOwner true, positions 0 to 2 are members and position 3 is the add
        // tile, whose item is null and must not be read.
        if (position == mData.size()) {
            viewHolder.header.setImageResource(R.drawable.group_chat_member_add);
            viewHolder.userName.setText("");

            viewHolder.header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //jump to invite more members
                    Bundle bundle = new Bundle();
                    // The invite screen receives the current member list as a JSON string, the
                    // group name and a flag that puts it in invite-more-members mode.
                    bundle.putString("groupChatList", JSON.toJSONString(mData));
                    bundle.putString("groupChatName", groupChatBean.getGroupChatName());
                    bundle.putBoolean("action_invite_more_members", true);
                    ActivityUtils.getInstance().switchActivity(context, GroupChatCreateActivity.class, bundle);
                }
            });
        } else {
            // Gender is turned into a string for the avatar loader; a member with no picture
            // object passes a null picture URL.
            PhotoLoader.setUserAvatar(viewHolder.header, item.getGender() + "", item.getPicture() != null ? item.getPicture().getPicture() : null);
            viewHolder.userName.setText(item.getUsername());

            viewHolder.header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.toUserProfile(context, item);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Example: 5 members gives 5 rows for a non-owner and 6 for an owner.
        int size = mData.size();
        if (isOwner) {
            size++;
        }
        return size;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(context).inflate(R.layout.item_groupchat_member, parent, false));
    }

    public boolean isOwner() {
        return isOwner;
    }

    /**
     * Only stores the flag; the row count it changes is read on the next getItemCount call.
     */
    public void setOwner(boolean owner) {
        isOwner = owner;
    }

    private static class UserViewHolder extends BaseViewHolder {
        @BindViewById(id = "sdvAvatar")
        SimpleDraweeView header;
        @BindViewById(id = "tvUsername")
        TextView userName;

        public UserViewHolder(View itemView) {
            super(itemView);
            // Fills header and userName by looking up the resource ids named in their annotations
            // inside itemView.
            MasonViewUtils.getInstance(itemView.getContext()).inject(this, itemView);
        }
    }
}
