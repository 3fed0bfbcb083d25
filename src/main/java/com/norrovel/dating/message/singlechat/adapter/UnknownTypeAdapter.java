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
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.util.AdapterUtils;

/**
 * Row of a received message of a kind this version cannot show: the sender and a fixed text.
 */
public class UnknownTypeAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private View convertView;
    private Msg msg;

    public UnknownTypeAdapter(Context context, Msg msg, View convertView) {
        this.context = context;
        this.msg = msg;
        this.convertView = convertView;
        this.mInflater = LayoutInflater.from(context);
    }

    public View get(AdapterUtils.OnHeadClickListener onHeadClickListener) {
        int resource_id = R.layout.item_message_unknown;
        ViewHolderUnknown holder;
        if (convertView != null && convertView.getTag(resource_id) != null) {
            holder = (ViewHolderUnknown) convertView.getTag(resource_id);
        } else {
            convertView = mInflater.inflate(resource_id, null);
            holder = new ViewHolderUnknown(convertView);
            convertView.setTag(resource_id, holder);
        }
        if (msg.getIsShow() == 1) {
            holder.tvSendTime.setVisibility(View.VISIBLE);
        } else {
            holder.tvSendTime.setVisibility(View.GONE);
        }
        holder.tvSendTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(msg.getTime())));
        holder.tvContent.setText(R.string.message_unknown_type);
        IMUser user = msg.getImUser();
        // Gender is passed only for open profiles, as in the other received rows.
        String gender = user.isOpenProfile() ? user.getGender() : "";
        PhotoLoader.setUserAvatar(holder.sdvAvatar, gender, user.getPhoto(), user.getUsername());
        holder.sdvAvatar.setOnClickListener(onHeadClickListener);
        return convertView;
    }

    class ViewHolderUnknown {
        @BindViewById
        public SimpleDraweeView sdvAvatar;
        @BindViewById
        public TextView tvSendTime;
        @BindViewById
        public TextView tvContent;

        public ViewHolderUnknown(View contentView) {
            MasonViewUtils.getInstance(context).inject(this, contentView);
        }
    }
}
