/*
 * Renders a received mail-type message as a row that opens the full mail screen when tapped. get()
 * reuses the holder cached on the view under the mail layout id, or inflates a new one. It then
 * binds time visibility and text, the sender avatar with its click listener, the body and an
 * optional title. The content frame's click handler bundles the mail id and a receiver flag and
 * switches to the email activity through the activity utility.
 */
package com.norrovel.dating.message.singlechat.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.TimeUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.singlechat.activity.EmailActivity;
import com.norrovel.dating.message.util.AdapterUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 收到的邮件的消息
 */
public class ReceiveMailAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private View convertView;
    /**
     * Read inside the click handler at tap time, so the message stored here decides which mail is
     * opened.
     */
    private Msg msg;

    public ReceiveMailAdapter(Context context, Msg msg, View convertView) {
        this.context = context;
        this.msg = msg;
        this.convertView = convertView;
        this.mInflater = LayoutInflater.from(context);

    }

    public View get(AdapterUtils.OnHeadClickListener onHeadClickListener) {
        ViewHolderRevMail viewHolderRevMail;
        int resource_id = R.layout.item_message_receive_mail;
        // Tag presence is the only check before the cast, so this key must only ever hold this
        // holder class.
        if (convertView != null && convertView.getTag(resource_id) != null) {
            viewHolderRevMail = (ViewHolderRevMail) convertView.getTag(resource_id);
        } else {
            convertView = mInflater.inflate(resource_id, null);
            viewHolderRevMail = new ViewHolderRevMail(convertView);
            convertView.setTag(resource_id, viewHolderRevMail);

        }
        if (msg.getIsShow() == 1) {
            viewHolderRevMail.tvSendTime.setVisibility(View.VISIBLE);
        } else {
            viewHolderRevMail.tvSendTime.setVisibility(View.GONE);
        }
        // The avatar loader gets the gender only for an open profile; a closed profile passes the
        // empty string.
        String gender = "";
        if (msg.getImUser().isOpenProfile()) {
            gender = msg.getImUser().getGender();
        }
        viewHolderRevMail.sdvAvatar.setOnClickListener(onHeadClickListener);
        PhotoLoader.setUserAvatar(viewHolderRevMail.sdvAvatar, gender, msg.getImUser().getPhoto(), msg.getImUser().getUsername());
        viewHolderRevMail.tvSendTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(msg.getTime())));
        // The body is set as raw text, with no HTML or entity decoding.
        viewHolderRevMail.tvContent.setText(msg.getBody());
        // An empty or null title hides the title view; a non-empty title makes it visible again.
        if (!TextUtils.isEmpty(msg.getEmailTitle())) {
            viewHolderRevMail.tvTitle.setText(msg.getEmailTitle());
            viewHolderRevMail.tvTitle.setVisibility(View.VISIBLE);
        } else {
            viewHolderRevMail.tvTitle.setVisibility(View.GONE);
        }

        // Clears compound drawables on all sides, so a recycled content view shows no icon.
        viewHolderRevMail.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // A new listener replaces the previous one on every bind, so a recycled row opens the mail
        // of its current message.
        viewHolderRevMail.flContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The bundle carries two string extras, "email_id" and "is_receiver", to
                // EmailActivity.
                bundle.putString("email_id", msg.getEmailId());
                // The receiver flag inverts getFromMe: 1 gives "0", and 0 or any other value gives
                // "1".
                bundle.putString("is_receiver", msg.getFromMe() == 1 ? "0" : "1");
                ActivityUtils.getInstance().switchActivity(context, EmailActivity.class, bundle);
            }
        });
        return convertView;
    }

    /**
     * Holder filled by the injector from its annotated fields. flContent is the tap target, and
     * tvTitle is shown or hidden for each message.
     */
    class ViewHolderRevMail {
        @BindViewById
        public FrameLayout flContent;
        @BindViewById
        public SimpleDraweeView sdvAvatar;
        @BindViewById
        public TextView tvSendTime;
        @BindViewById
        public TextView tvContent;
        @BindViewById
        public TextView tvTitle;

        public ViewHolderRevMail(View contentView) {
            MasonViewUtils.getInstance(context).inject(this, contentView);
        }
    }

}
