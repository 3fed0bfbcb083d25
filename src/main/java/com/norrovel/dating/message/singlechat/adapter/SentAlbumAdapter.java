package com.norrovel.dating.message.singlechat.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.TimeUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.util.AdapterUtils;

/**
 * Row of my request for access to the member's private photos, on my side of the chat.
 */
public class SentAlbumAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private View convertView;
    private Msg msg;

    public SentAlbumAdapter(Context context, Msg msg, View convertView) {
        this.context = context;
        this.msg = msg;
        this.convertView = convertView;
        this.mInflater = LayoutInflater.from(context);
    }

    public View get(AdapterUtils.OnHeadClickListener onHeadClickListener) {
        int resource_id = R.layout.item_message_album_send;
        ViewHolderSendAlbum holder;
        // The holder is tagged under the layout id; a recycled row of another kind is inflated anew.
        if (convertView != null && convertView.getTag(resource_id) != null) {
            holder = (ViewHolderSendAlbum) convertView.getTag(resource_id);
        } else {
            convertView = mInflater.inflate(resource_id, null);
            holder = new ViewHolderSendAlbum(convertView);
            convertView.setTag(resource_id, holder);
        }
        if (msg.getIsShow() == 1) {
            holder.tvSendTime.setVisibility(View.VISIBLE);
        } else {
            holder.tvSendTime.setVisibility(View.GONE);
        }
        holder.tvSendTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(msg.getTime())));
        holder.tvContent.setText(context.getString(R.string.message_request_private_photos, msg.getImUser().getUsername()));
        PhotoLoader.setMyAvatar(holder.sdvAvatar);
        holder.sdvAvatar.setOnClickListener(onHeadClickListener);
        return convertView;
    }

    class ViewHolderSendAlbum {
        @BindViewById
        public SimpleDraweeView sdvAvatar;
        @BindViewById
        public TextView tvSendTime;
        @BindViewById
        public TextView tvContent;

        public ViewHolderSendAlbum(View contentView) {
            MasonViewUtils.getInstance(context).inject(this, contentView);
        }
    }
}
