/*
 * Builds the list row for an email message shown with my own avatar. get() reuses or inflates the
 * row, then picks one of three presentations from the sender name and the body's last character.
 * "LiveSupport" bodies ending in "&" or "*" become feedback entries with the marker stripped and
 * up to 1000 lines shown. Any other message is a three-line email preview whose tap opens
 * EmailActivity with the email id and a receiver flag.
 */
package com.norrovel.dating.message.singlechat.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class SendMailAdapter {

    private Context context;
    private Msg messageBean;
    private LayoutInflater mInflater;
    private View convertView;

    public SendMailAdapter(Context context, Msg messageBean, View convertView) {
        this.context = context;
        this.messageBean = messageBean;
        this.convertView = convertView;
        mInflater = LayoutInflater.from(context);
    }

    public View get(AdapterUtils.OnHeadClickListener clickListener) {
        SendMailViewHolder holder;
        int resource_id = R.layout.item_message_send_mail;
        // The holder is keyed by layout id, so only rows inflated from this layout are reused.
        if (convertView != null && convertView.getTag(resource_id) != null) {
            holder = (SendMailViewHolder) convertView.getTag(resource_id);
        } else {
            convertView = mInflater.inflate(resource_id, null);
            holder = new SendMailViewHolder(convertView);
            convertView.setTag(resource_id, holder);
        }
        if (messageBean.getIsShow() == 1) {
            holder.tvSendTime.setVisibility(View.VISIBLE);
        } else {
            holder.tvSendTime.setVisibility(View.GONE);
        }
        holder.sdvAvatar.setOnClickListener(clickListener);
        // Cleared on every bind, so a recycled row that still carries an earlier email's tap
        // handler stops opening that email when it shows a support entry.
        holder.flContent.setOnClickListener(null);
        holder.flContent.setClickable(false);
        PhotoLoader.setMyAvatar(holder.sdvAvatar);
        holder.tvSendTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(messageBean.getTime())));
        // For handle special email, like contact us email like question/error, suggestions;
        String LastStr = "";
        // LastStr holds the final character of the body. An empty body skips this step, matches
        // neither marker and falls through to the generic branch.
        if (messageBean.getBody().length() > 0) {
            LastStr = messageBean.getBody().substring(messageBean.getBody().length() - 1, messageBean.getBody().length());
        }
        // For example, a "LiveSupport" body "App crashes&" gets the title "Questions / Errors" and
        // the content "App crashes". The substring drops exactly one trailing character, and the
        // body is then rendered as HTML.
        if ("LiveSupport".equals(messageBean.getImUser().getUsername()) && LastStr.equals("&")) {
            holder.tvTitle.setText("Questions / Errors");
            holder.ivEmail.setVisibility(View.VISIBLE);
            holder.ivEmail.setBackgroundResource(R.drawable.message_feedback);
            holder.tvContent.setText(Html.fromHtml(messageBean.getBody().substring(0, messageBean.getBody().length() - 1)));
            holder.tvContent.setMaxLines(1000);
        } else if ("LiveSupport".equals(messageBean.getImUser().getUsername()) && LastStr.equals("*")) {
            holder.tvTitle.setText(R.string.Suggestions);
            holder.ivEmail.setBackgroundResource(R.drawable.message_feedback);
            holder.ivEmail.setVisibility(View.VISIBLE);
            holder.tvContent.setText(Html.fromHtml(messageBean.getBody().substring(0, messageBean.getBody().length() - 1)));
            holder.tvContent.setMaxLines(1000);
        } else {
            holder.ivEmail.setBackgroundResource(R.drawable.message_email_white);
            // Generic emails are capped at three lines, titled "EMAIL", and their full body is
            // rendered as HTML without trimming.
            holder.tvContent.setMaxLines(3);
            holder.tvContent.setText(Html.fromHtml(messageBean.getBody()));
            holder.tvTitle.setText("EMAIL");
            holder.ivEmail.setVisibility(View.VISIBLE);
            holder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);


            // Only this branch sets the click listener; the support branches keep it cleared.
            holder.flContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("email_id", messageBean.getEmailId());
                    // is_receiver is "0" when the message was sent by me (fromMe is 1) and "1" for
                    // any other value.
                    bundle.putString("is_receiver", messageBean.getFromMe() == 1 ? "0" : "1");
                    ActivityUtils.getInstance().switchActivity(context, EmailActivity.class, bundle);
                }
            });
        }
        return convertView;
    }

    class SendMailViewHolder {
        @BindViewById
        public SimpleDraweeView sdvAvatar;
        @BindViewById
        public TextView tvSendTime;
        @BindViewById
        public TextView tvTitle;
        @BindViewById
        public ImageView ivEmail;
        @BindViewById
        public TextView tvContent;
        @BindViewById
        public ViewGroup flContent;


        public SendMailViewHolder(View view) {
            MasonViewUtils.getInstance(context).inject(this, view);
        }
    }
}
