/*
 * Builds the list row for a received picture message. get() reuses or inflates the row, fills the
 * timestamp, the sender's avatar and the picture, and returns the row to the caller. The
 * constructor only stores the context, the message and any recycled view, so all binding happens
 * in get().
 */
package com.norrovel.dating.message.singlechat.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.TimeUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.util.AdapterUtils;
import com.norrovel.dating.message.widget.ImageViewText;
import com.facebook.drawee.view.SimpleDraweeView;

public class ReceiveQualityAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private Msg msg;
    private View convertView;

    public ReceiveQualityAdapter(Context context, Msg msg, View convertView) {
        this.context = context;
        this.msg = msg;
        this.convertView = convertView;
        mInflater = LayoutInflater.from(context);
    }

    public View get(AdapterUtils.OnHeadClickListener listener) {
        ViewHolderReceiveQuality holder;
        int resource_id = R.layout.item_message_textandimage_receive;
        // The holder is stored under the layout's resource id as the tag key. A recycled row
        // inflated from another layout has no holder under this key, so it is replaced by a fresh
        // inflation.
        if (convertView != null && convertView.getTag(resource_id) != null) {
            holder = (ViewHolderReceiveQuality) convertView.getTag(resource_id);
        } else {
            convertView = mInflater.inflate(resource_id, null);
            holder = new ViewHolderReceiveQuality(convertView);
            convertView.setTag(resource_id, holder);
        }
        // Visibility is set in both branches because a recycled row keeps whatever state the
        // previous message left on it.
        if (msg.getIsShow() == 1) {
            holder.tvSendTime.setVisibility(View.VISIBLE);
        } else {
            holder.tvSendTime.setVisibility(View.GONE);
        }
        holder.tvSendTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(msg.getTime())));
        holder.sdvAvatar.setOnClickListener(listener);
        PhotoLoader.setUserAvatar(holder.sdvAvatar, msg.getImUser().getGender(), msg.getImUser().getPhoto(), msg.getImUser().getUsername());
        holder.sdvAvatar.setOnClickListener(listener);


        String body;
        // A body containing "dele" gives an empty URI. Otherwise everything from the first '?' is
        // cut off and a width parameter is appended, so "img/a.jpg?s=1" becomes "img/a.jpg?w=720".
        // A body without '?' just gets the suffix.
        if (msg.getBody().contains("dele")) {
            body = "";
        } else {
            body = msg.getBody().split("[?]")[0] + "?w=720";
        }
        Uri uri = Uri.parse(body);
        holder.imageTextview.setText("fsfsajflsjfls;jfslf/nsdfsdfsdfsdfsdf\nsdfsdfsfsfsfsjfl;l").setImageURI(uri);
        return convertView;
    }

    class ViewHolderReceiveQuality {
        @BindViewById
        public SimpleDraweeView sdvAvatar;
        @BindViewById
        public ImageViewText imageTextview;
        @BindViewById
        public TextView tvSendTime;

        /**
         * The injector is handed this holder and the inflated view; the shown code sets the
         * annotated fields nowhere else.
         */
        public ViewHolderReceiveQuality(View view) {
            MasonViewUtils.getInstance(context).inject(this, view);
        }
    }
}
