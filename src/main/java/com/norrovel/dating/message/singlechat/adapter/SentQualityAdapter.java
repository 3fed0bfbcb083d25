package com.norrovel.dating.message.singlechat.adapter;

import android.content.Context;
import android.net.Uri;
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
import com.norrovel.dating.message.widget.ImageViewText;

/**
 * Row of an image with text that I sent, the counterpart of ReceiveQualityAdapter.
 */
public class SentQualityAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private Msg msg;
    private View convertView;

    public SentQualityAdapter(Context context, Msg msg, View convertView) {
        this.context = context;
        this.msg = msg;
        this.convertView = convertView;
        mInflater = LayoutInflater.from(context);
    }

    public View get(AdapterUtils.OnHeadClickListener listener) {
        ViewHolderSendQuality holder;
        int resource_id = R.layout.item_message_textandimage_send;
        if (convertView != null && convertView.getTag(resource_id) != null) {
            holder = (ViewHolderSendQuality) convertView.getTag(resource_id);
        } else {
            convertView = mInflater.inflate(resource_id, null);
            holder = new ViewHolderSendQuality(convertView);
            convertView.setTag(resource_id, holder);
        }
        if (msg.getIsShow() == 1) {
            holder.tvSendTime.setVisibility(View.VISIBLE);
        } else {
            holder.tvSendTime.setVisibility(View.GONE);
        }
        holder.tvSendTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(msg.getTime())));
        PhotoLoader.setMyAvatar(holder.sdvAvatar);
        holder.sdvAvatar.setOnClickListener(listener);
        // The image is asked for at width 720, as for received images; a deleted one ("dele")
        // shows nothing.
        String body = msg.getBody() == null || msg.getBody().contains("dele") ? "" : msg.getBody().split("[?]")[0] + "?w=720";
        holder.imageTextview.setText("").setImageURI(Uri.parse(body));
        return convertView;
    }

    class ViewHolderSendQuality {
        @BindViewById
        public SimpleDraweeView sdvAvatar;
        @BindViewById
        public ImageViewText imageTextview;
        @BindViewById
        public TextView tvSendTime;

        public ViewHolderSendQuality(View view) {
            MasonViewUtils.getInstance(context).inject(this, view);
        }
    }
}
