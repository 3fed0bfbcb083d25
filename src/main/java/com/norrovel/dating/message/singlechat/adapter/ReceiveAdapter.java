/*
 * Renders an incoming plain-text chat row. The constructor captures the message and its sender,
 * and get() reuses or inflates the receive layout, then binds the time, avatar and text. The
 * sender's gender goes to the avatar loader only when the sender's profile is open, and taps on
 * the avatar go to the caller's listener. The body passes through an entity decoder before
 * display. Link detection is switched on only when a boolean resource enables it.
 */
package com.norrovel.dating.message.singlechat.adapter;

import android.content.Context;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.HtmlEncode;
import com.norrovel.dating.lib.utils.TimeUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.util.AdapterUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class ReceiveAdapter {
    private Context context;
    /**
     * Read from the message once in the constructor, so get() uses the sender as it was at
     * construction.
     */
    private IMUser userInfo;
    private Msg msg;
    private LayoutInflater mInflater;
    private View convertView;

    public ReceiveAdapter(Context context, Msg msg, View convertView) {
        this.context = context;
        this.msg = msg;
        this.convertView = convertView;
        userInfo = msg.getImUser();
        this.mInflater = LayoutInflater.from(context);
    }

    public View get(AdapterUtils.OnHeadClickListener onHeadClickListener) {
        ReceiveViewHolder viewHolder;
        int resource_id = R.layout.item_message_receive;
        // Keyed by layout id; ReceiveHtmlAdapter uses the same layout id with a different holder
        // class, so the holder's class is checked before it is cast.
        if (convertView != null && convertView.getTag(resource_id) instanceof ReceiveViewHolder) {
            viewHolder = (ReceiveViewHolder) convertView.getTag(resource_id);
        } else {
            // Inflated with no parent, so layout params on the XML root are not applied here.
            convertView = mInflater.inflate(resource_id, null);
            viewHolder = new ReceiveViewHolder(convertView);
            convertView.setTag(resource_id, viewHolder);
        }
        // A show flag of exactly 1 shows the time; any other value hides it, so rows can hide
        // repeated timestamps.
        if (msg.getIsShow() == 1) {
            viewHolder.tvSendTime.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvSendTime.setVisibility(View.GONE);
        }
        String gender = "";
        if (userInfo.isOpenProfile()) {
            gender = userInfo.getGender();
        }
        viewHolder.sdvAvatar.setOnClickListener(onHeadClickListener);
        PhotoLoader.setUserAvatar(viewHolder.sdvAvatar, gender, userInfo.getPhoto(), userInfo.getUsername());
        viewHolder.tvSendTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(msg.getTime())));
        viewHolder.tvContent.setText(HtmlEncode.EncodeCesToChars(msg.getBody()));
        // The mask is set only when the flag is true. When the flag is false, the mask is left as
        // the layout or an earlier bind set it.
        if (ViewUtils.getBoolean(R.bool.message_text_auto_link)) {
            viewHolder.tvContent.setAutoLinkMask(Linkify.ALL);
        }
        // Clears compound drawables on all four sides, so a recycled text view shows no icon next
        // to the content.
        viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        return convertView;
    }

    /**
     * Holds the avatar, time and content views. The injector fills them from the inflated row
     * through their annotations, once per inflation, and the holder is then reused through the
     * view tag.
     */
    class ReceiveViewHolder {
        @BindViewById
        public SimpleDraweeView sdvAvatar;
        @BindViewById
        public TextView tvSendTime;
        @BindViewById
        public TextView tvContent;

        public ReceiveViewHolder(View contentView) {
            MasonViewUtils.getInstance(context).inject(this, contentView);
        }
    }

}
