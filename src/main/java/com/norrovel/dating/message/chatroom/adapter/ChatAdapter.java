/*
 * Turns chat-room messages into list rows of two kinds, sent by the signed-in user or received,
 * and keeps the list it is given as shared storage that callers fill through add, addHistoryAll
 * and clearHistoryAll. The row count follows those changes only once notifyDataSetChanged runs,
 * which also tells the optional listener. Each row shows a time header when needed, the decoded
 * body, a sender name where the layout has one, and an avatar that opens the sender's profile for
 * received messages with a known user.
 */
package com.norrovel.dating.message.chatroom.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.HtmlEncode;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.lib.utils.TimeUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.model.IMUserBean;
import com.norrovel.dating.message.model.RoomMsg;
import com.norrovel.dating.message.util.IMTool;

import java.util.List;

/**
 * Messages of the chat room or a group chat. The list may grow before the view is told:
 * getCount keeps the size the list had at the last notifyDataSetChanged, so new messages show
 * only when the screen asks for it.
 */
public class ChatAdapter extends BaseAdapter {

    public interface OnMessageSendListener {
        void sendMessageAgain(RoomMsg messageBean, Runnable runnable);

        void onDataChange();
    }

    private static final int TYPE_RECEIVE = 0;
    private static final int TYPE_SEND = 1;

    private Context context;
    private LayoutInflater mInflater;
    private List<RoomMsg> msgList;
    private OnMessageSendListener listener;
    /**
     * The size of the list at the last notifyDataSetChanged, or at construction; getCount never
     * goes past it.
     */
    private int shownCount;

    public ChatAdapter(Context context, List<RoomMsg> msgList, OnMessageSendListener listener) {
        this.context = context;
        this.msgList = msgList;
        this.listener = listener;
        this.mInflater = LayoutInflater.from(context);
        this.shownCount = msgList.size();
    }

    public List<RoomMsg> getMsgList() {
        return msgList;
    }

    public void add(RoomMsg msg) {
        msgList.add(msg);
    }

    public void clearHistoryAll() {
        msgList.clear();
    }

    public void addHistoryAll(int index, List<RoomMsg> list) {
        msgList.addAll(index, list);
    }

    @Override
    public void notifyDataSetChanged() {
        shownCount = msgList.size();
        super.notifyDataSetChanged();
        if (listener != null) {
            listener.onDataChange();
        }
    }

    @Override
    public int getCount() {
        // The min covers a list that shrank without a notify. With shownCount 10, two calls to add
        // still give 10 until the notify makes it 12, while clearHistoryAll gives 0 at once.
        return Math.min(shownCount, msgList.size());
    }

    @Override
    public RoomMsg getItem(int position) {
        return msgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id follows the row's place in the list, not the message.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getFromMe() == 1 ? TYPE_SEND : TYPE_RECEIVE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RoomMsg msg = getItem(position);
        int type = getItemViewType(position);
        int resource_id = type == TYPE_SEND ? R.layout.item_chatroom_message_send : R.layout.item_chatroom_message_receive;
        ViewHolder holder;
        // The holder is stored under the layout's resource id, so a recycled view built from the
        // other layout has no tag under this key and a new view is inflated.
        if (convertView != null && convertView.getTag(resource_id) != null) {
            holder = (ViewHolder) convertView.getTag(resource_id);
        } else {
            convertView = mInflater.inflate(resource_id, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(resource_id, holder);
        }
        // The time shows above the first message and after a pause of more than 3 minutes.
        boolean showTime = position == 0 || msg.getTime() == null || getItem(position - 1).getTime() == null
                || msg.getTime().getTime() - getItem(position - 1).getTime().getTime() > 180000;
        // For example, 10:00:00 then 10:03:01 differ by 181000 ms, which is over 180000, so the
        // header shows; messages exactly three minutes apart do not show it. A missing time on
        // either message also shows the header.
        holder.tvSendTime.setVisibility(showTime ? View.VISIBLE : View.GONE);
        holder.tvSendTime.setText(msg.getTime() == null ? "" : Html.fromHtml(TimeUtils.transformTimeInside(msg.getTime())));
        holder.tvContent.setText(HtmlEncode.EncodeCesToChars(msg.getBody() == null ? "" : msg.getBody()));

        final IMUserBean user = msg.getImUserBean();
        String username = user != null ? user.getUsername() : msg.getSender();
        // Null when the inflated layout has no tvUsername view.
        if (holder.tvUsername != null) {
            holder.tvUsername.setText(TextUtils.isEmpty(username) ? "" : username);
        }
        if (type == TYPE_SEND) {
            PhotoLoader.setMyAvatar(holder.sdvAvatar);
            // Clearing the listener matters on recycled rows, which may still hold the profile
            // click of a received message.
            holder.sdvAvatar.setOnClickListener(null);
        } else if (user != null) {
            PhotoLoader.setUserAvatar(holder.sdvAvatar, user.getGender(), user.getPhoto(), user.getUsername());
            holder.sdvAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserProfileItemBean bean = IMTool.iMUserToUserProfileItemBean(user);
                    IntentUtils.toUserProfile(context, bean);
                }
            });
        } else {
            // Without a stored user only the sender name is known, so no gender or photo is passed
            // and the avatar does nothing on tap.
            PhotoLoader.setUserAvatar(holder.sdvAvatar, "", null, username);
            holder.sdvAvatar.setOnClickListener(null);
        }
        return convertView;
    }

    class ViewHolder {
        @BindViewById
        public SimpleDraweeView sdvAvatar;
        @BindViewById
        public TextView tvSendTime;
        @BindViewById
        public TextView tvContent;
        /**
         * Only received rows name the sender.
         */
        public TextView tvUsername;

        public ViewHolder(View contentView) {
            // Injection fills the annotated views; tvUsername is looked up by hand and stays null
            // where the layout lacks it.
            MasonViewUtils.getInstance(context).inject(this, contentView);
            tvUsername = (TextView) contentView.findViewById(R.id.tvUsername);
        }
    }
}
