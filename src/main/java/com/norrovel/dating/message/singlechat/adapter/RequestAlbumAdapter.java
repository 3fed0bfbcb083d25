/*
 * Builds the list row for a received album-access request. get() reuses or inflates the row, wires
 * its button to open the "ManageAccess" page, shows or hides the timestamp and loads the sender's
 * avatar. The constructor only stores its inputs, and all binding happens in the single get()
 * call, which returns the row.
 */
package com.norrovel.dating.message.singlechat.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.TimeUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.util.AdapterUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class RequestAlbumAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private View convertView;
    private Msg messageBean;

    public RequestAlbumAdapter(Context context, Msg messageBean, View convertView) {
        this.context = context;
        this.messageBean = messageBean;
        this.convertView = convertView;
        mInflater = LayoutInflater.from(context);
    }

    public View get(AdapterUtils.OnHeadClickListener l) {
        ViewHolderRevPhotoRequest holder;
        int resource_id = R.layout.item_message_album_request_receive;
        // The holder is cached on the row under the layout's id. A recycled row lacking that tag
        // came from another layout, so a new row is inflated and tagged.
        if (convertView != null && convertView.getTag(resource_id) != null) {
            holder = (ViewHolderRevPhotoRequest) convertView.getTag(resource_id);
        } else {
            convertView = mInflater.inflate(resource_id, null);
            holder = new ViewHolderRevPhotoRequest(convertView);
            convertView.setTag(resource_id, holder);
        }
        // The listener is set again on every bind, which is harmless because it captures only the
        // context and a fixed page name.
        holder.btnManageAccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ActivityUtils.getInstance().openPage(context, "ManageAccess");

            }
        });
        // Both branches set visibility because a reused row keeps the previous message's setting.
        if (messageBean.getIsShow() == 1) {
            holder.tvSendTime.setVisibility(View.VISIBLE);
        } else {
            holder.tvSendTime.setVisibility(View.GONE);
        }
        holder.tvSendTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(messageBean.getTime())));
        // Gender is passed to the avatar loader only when the sender's profile is open; otherwise
        // it stays empty.
        String gender = "";
        if (messageBean.getImUser().isOpenProfile()) {
            gender = messageBean.getImUser().getGender();
        }
        PhotoLoader.setUserAvatar(holder.sdvAvatar, gender, messageBean.getImUser().getPhoto(), messageBean.getImUser().getUsername());
        // Avatar taps go to the caller's listener, so what a head tap does is decided outside this
        // adapter.
        holder.sdvAvatar.setOnClickListener(l);

        return convertView;
    }


    class ViewHolderRevPhotoRequest {
        @BindViewById
        public SimpleDraweeView sdvAvatar;
        @BindViewById
        public TextView tvSendTime;
        @BindViewById
        public Button btnManageAccess;


        /**
         * The injector receives this holder and the row, and the shown code sets the annotated
         * fields nowhere else.
         */
        public ViewHolderRevPhotoRequest(View view) {
            MasonViewUtils.getInstance(context).inject(this, view);
        }
    }
}
