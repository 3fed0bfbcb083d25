/*
 * Renders an incoming message whose content is not displayed. The receive row gets the sender's
 * avatar and the time, but its text is replaced by a bracketed unsupported-type notice from
 * resources. get() reuses the holder stored on the view under the receive layout id only when it
 * is of this class; otherwise it inflates a new row and stores a new holder. Sender details are
 * read from the message on every call instead of being cached in the constructor.
 */
package com.norrovel.dating.message.singlechat.adapter;

import android.content.Context;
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
import com.facebook.drawee.view.SimpleDraweeView;

public class ReceiveHtmlAdapter {
    private Context context;
    private Msg msg;
    private LayoutInflater mInflater;
    private View convertView;

    public ReceiveHtmlAdapter(Context context, Msg msg, View convertView) {
        this.context = context;
        this.msg = msg;
        this.convertView = convertView;
        this.mInflater = LayoutInflater.from(context);

    }

    public View get(AdapterUtils.OnHeadClickListener onHeadClickListener) {
        ViewHolderRevChat viewHolder;
        int resource_id = R.layout.item_message_receive;
        // Shares the receive layout and tag key with ReceiveAdapter, so the tag holds whichever
        // holder class inflated the view first; the holder's class is checked before it is cast.
        if (convertView != null && convertView.getTag(resource_id) instanceof ViewHolderRevChat) {
            viewHolder = (ViewHolderRevChat) convertView.getTag(resource_id);
        } else {
            // Inflated with no parent; the new holder then overwrites any other adapter's holder
            // stored under the shared key.
            convertView = mInflater.inflate(resource_id, null);
            viewHolder = new ViewHolderRevChat(convertView);
            convertView.setTag(resource_id, viewHolder);
        }
        if (msg.getIsShow() == 1) {
            viewHolder.tvSendTime.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvSendTime.setVisibility(View.GONE);
        }
        // The avatar loader gets the gender only for an open profile; otherwise it gets the empty
        // string.
        String gender = "";
        if (msg.getImUser().isOpenProfile()) {
            gender = msg.getImUser().getGender();
        }
        // Avatar taps go to the caller's listener, which is set again on every bind.
        viewHolder.sdvAvatar.setOnClickListener(onHeadClickListener);
        PhotoLoader.setUserAvatar(viewHolder.sdvAvatar, gender, msg.getImUser().getPhoto(), msg.getImUser().getUsername());
        viewHolder.tvSendTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(msg.getTime())));
        // The message body is never read here. The text is always "[ " + notice + " ]", so a
        // notice X shows as "[ X ]".
        viewHolder.tvContent.setText("[ " + context.getResources().getString(R.string.tips_not_support_email_type) + " ]");
        // Removes any compound drawables that an earlier bind of this shared layout may have left
        // on the content view.
        viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        return convertView;
    }

    /**
     * Has the same three view fields as the plain-text holder. Because it is a distinct class, the
     * instanceof check in get() inflates a fresh row when the other adapter last held the view.
     */
    class ViewHolderRevChat {
        @BindViewById
        public SimpleDraweeView sdvAvatar;
        @BindViewById
        public TextView tvSendTime;
        @BindViewById
        public TextView tvContent;

        public ViewHolderRevChat(View contentView) {
            MasonViewUtils.getInstance(context).inject(this, contentView);
        }
    }

}
