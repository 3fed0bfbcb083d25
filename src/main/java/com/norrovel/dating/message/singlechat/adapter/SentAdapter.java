/*
 * Builds or rebinds the list row for a sent text message. get() reuses the passed convertView when
 * it already carries a SendViewHolder under the layout-id tag, and otherwise inflates
 * item_message_send. It then fills the avatar, time, body text and the resend button, hint text
 * and progress bar from the Msg given to the constructor. The Msg and convertView are fixed at
 * construction, so an instance binds one message, and taps on the resend button hand that message
 * to the caller's MessageChatResend.
 */
package com.norrovel.dating.message.singlechat.adapter;

import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.TimeUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.util.AdapterUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The Sent Adapter.
 */
public class SentAdapter {
    /**
     * Created from the constructor's context and used only to inflate the row layout in get().
     */
    private LayoutInflater mInflater;
    private Context context;
    private Msg msg;
    /**
     * Recycled row passed in by the list; get() overwrites it when it has to inflate, and returns
     * whichever view it ends up binding.
     */
    private View convertView;

    public SentAdapter(Context context, Msg msg, View convertView) {
        this.context = context;
        this.msg = msg;
        this.convertView = convertView;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Binds the message into the row and returns the view to show, with resend receiving
     * resend-button taps and onHeadClickListener attached to the avatar. Visibilities and
     * listeners are set on every call because a recycled view still holds the previous message's
     * state.
     */
    public View get(final ChatListAdapter.MessageChatResend resend, final AdapterUtils.OnHeadClickListener onHeadClickListener) {
        int resource_id;
        resource_id = R.layout.item_message_send;
        final SendViewHolder finalViewHolder;
        // The holder is stored under the layout id as a key, so a recycled view from another row
        // type, or one tagged by SentHtmlAdapter, is inflated afresh instead of being cast to the
        // wrong holder.
        if (convertView == null || !(convertView.getTag(resource_id) instanceof SendViewHolder)) {
            convertView = mInflater.inflate(resource_id, null);
            finalViewHolder = new SendViewHolder(convertView);
            convertView.setTag(resource_id, finalViewHolder);

        } else {
            finalViewHolder = (SendViewHolder) convertView.getTag(resource_id);
        }

        // The time label shows only when isShow is exactly 1; any other value hides it.
        if (msg.getIsShow() == 1) {
            finalViewHolder.tvSendTime.setVisibility(View.VISIBLE);
        } else {
            finalViewHolder.tvSendTime.setVisibility(View.GONE);
        }

        PhotoLoader.setMyAvatar(finalViewHolder.sdvAvatar);
        finalViewHolder.tvSendTime.setText(TimeUtils
                .transformTimeInside(msg.getTime()));

        // Link detection is switched on only when the message_text_auto_link resource is true; the
        // mask covers web URLs, email addresses, phone numbers and map addresses.
        if (ViewUtils.getBoolean(R.bool.message_text_auto_link)) {
            finalViewHolder.tvContent
                    .setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
        }

        AdapterUtils.showContent(msg.getBody(), finalViewHolder.tvContent);
        // Clears any compound drawables left on the content view, so a reused row shows bare text.
        finalViewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);


        // The send state picks which of button, hint and progress bar show. -2 shows only the
        // button. 1001, 2004, 2007, 2003/2005 and 3001-3003 show the button plus a matching hint
        // string. 2006 shows the hint without the button. -3, -4, -5 and any unlisted value hide
        // all three. The progress bar is hidden in every branch, so it appears only through the
        // resend callback below.
        if (-2 == msg.getSendState()) {
            finalViewHolder.btnResend.setVisibility(View.VISIBLE);
            finalViewHolder.tvHintTips.setVisibility(View.GONE);
            finalViewHolder.pbResend.setVisibility(View.GONE);
        } else if (1001 == msg.getSendState()) {
            finalViewHolder.btnResend.setVisibility(View.VISIBLE);
            finalViewHolder.tvHintTips.setVisibility(View.VISIBLE);
            finalViewHolder.pbResend.setVisibility(View.GONE);
            finalViewHolder.tvHintTips.setText(R.string.request_failed);
        } else if (2006 == msg.getSendState()) {
            finalViewHolder.btnResend.setVisibility(View.GONE);
            finalViewHolder.tvHintTips.setVisibility(View.VISIBLE);
            finalViewHolder.pbResend.setVisibility(View.GONE);
            finalViewHolder.tvHintTips.setText(R.string.message_sender_is_blocked);
        } else if (2004 == msg.getSendState()) {
            finalViewHolder.btnResend.setVisibility(View.VISIBLE);
            finalViewHolder.tvHintTips.setVisibility(View.VISIBLE);
            finalViewHolder.pbResend.setVisibility(View.GONE);
            finalViewHolder.tvHintTips.setText(R.string.tips_xmpp_error_2004);
        } else if (-3 == msg.getSendState()) {
            finalViewHolder.btnResend.setVisibility(View.GONE);
            finalViewHolder.tvHintTips.setVisibility(View.GONE);
            finalViewHolder.pbResend.setVisibility(View.GONE);
        } else if (-4 == msg.getSendState()) {
            finalViewHolder.btnResend.setVisibility(View.GONE);
            finalViewHolder.pbResend.setVisibility(View.GONE);
            finalViewHolder.tvHintTips.setVisibility(View.GONE);
        } else if (-5 == msg.getSendState()) {
            finalViewHolder.tvHintTips.setVisibility(View.GONE);
            finalViewHolder.btnResend.setVisibility(View.GONE);
            finalViewHolder.pbResend.setVisibility(View.GONE);
        } else if (2007 == msg.getSendState()) {
            finalViewHolder.btnResend.setVisibility(View.VISIBLE);
            finalViewHolder.tvHintTips.setVisibility(View.VISIBLE);
            finalViewHolder.pbResend.setVisibility(View.GONE);
            finalViewHolder.tvHintTips.setText(R.string.tips_xmpp_error_2007);
        } else if (2003 == msg.getSendState() || 2005 == msg.getSendState()) {
            finalViewHolder.btnResend.setVisibility(View.VISIBLE);
            finalViewHolder.tvHintTips.setVisibility(View.VISIBLE);
            finalViewHolder.pbResend.setVisibility(View.GONE);
            finalViewHolder.tvHintTips.setText(R.string.tips_xmpp_error_2003_2005);
        } else if (3001 == msg.getSendState() || 3002 == msg.getSendState() || 3003 == msg.getSendState()) {
            finalViewHolder.btnResend.setVisibility(View.VISIBLE);
            finalViewHolder.tvHintTips.setVisibility(View.VISIBLE);
            finalViewHolder.pbResend.setVisibility(View.GONE);
            finalViewHolder.tvHintTips.setText(R.string.tips_xmpp_error_3001_3002_3003);
        } else {
            finalViewHolder.tvHintTips.setVisibility(View.GONE);
            finalViewHolder.btnResend.setVisibility(View.GONE);
            finalViewHolder.pbResend.setVisibility(View.GONE);
        }


        // The listener is replaced on each bind so it captures this call's msg and holder, not
        // those of the message the recycled view showed before. The Runnable passed to
        // sendMessageAgain hides the button and shows the spinner when the resend implementation
        // runs it.
        finalViewHolder.btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resend.sendMessageAgain(msg, new Runnable() {
                    @Override
                    public void run() {
                        finalViewHolder.btnResend.setVisibility(View.GONE);
                        finalViewHolder.pbResend.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        finalViewHolder.sdvAvatar.setOnClickListener(onHeadClickListener);
        return convertView;
    }

    /**
     * View holder for a sent text message.
     */
    class SendViewHolder {
        /**
         * The sdv avatar.
         */
        @BindViewById
        public SimpleDraweeView sdvAvatar;
        /**
         * The tv send time.
         */
        @BindViewById
        public TextView tvSendTime;
        /**
         * The tv content.
         */
        @BindViewById
        public TextView tvContent;
        @BindViewById
        public Button btnResend;
        @BindViewById
        public TextView tvHintTips;
        @BindViewById
        public ProgressBar pbResend;


        /**
         * Instantiates a new send view holder.
         *
         * @param contentView the content view
         */
        public SendViewHolder(View contentView) {
            // Binds the @BindViewById fields from contentView through MasonViewUtils; it reads the
            // enclosing adapter's context field, so the holder needs an enclosing instance.
            MasonViewUtils.getInstance(context).inject(this, contentView);
        }
    }
}
