/*
 * Builds the row for a sent message whose body is not rendered. It reuses the item_message_send
 * layout that SentAdapter uses, but with its own holder class. It shows a bracketed not-supported
 * notice in place of the body, along with the formatted send time, and hides the resend, hint and
 * progress views. Unlike SentAdapter it takes no resend callback, only an avatar click listener.
 */
package com.norrovel.dating.message.singlechat.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.TimeUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.util.AdapterUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class SentHtmlAdapter {

    private LayoutInflater mInflater;
    private Context context;
    private Msg messageBean;
    private View convertView;
    public SentHtmlAdapter(Context context, Msg messageBean, View convertView) {
        this.context = context;
        this.messageBean = messageBean;
        this.convertView = convertView;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Returns the bound row. As in SentAdapter, convertView is replaced when it lacks this
     * adapter's holder under the layout-id tag, so callers must use the return value.
     */
    public View get(final AdapterUtils.OnHeadClickListener onHeadClickListener) {

        ViewHolderSendHtml viewHolder;
        int resource_id = R.layout.item_message_send;
        if (convertView == null || !(convertView.getTag(resource_id) instanceof ViewHolderSendHtml)) {// init
            convertView = mInflater.inflate(resource_id, null);
            viewHolder = new ViewHolderSendHtml(convertView);
            convertView.setTag(resource_id, viewHolder);
        } else {
            // A holder created by the other adapter under the same key was inflated afresh above.
            viewHolder = (ViewHolderSendHtml) convertView.getTag(resource_id);
        }
        if (messageBean.getIsShow() == 1) {
            viewHolder.tvSendTime.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvSendTime.setVisibility(View.GONE);
        }
        PhotoLoader.setMyAvatar(viewHolder.sdvAvatar);
        viewHolder.sdvAvatar.setOnClickListener(onHeadClickListener);
        // The content is a fixed string: a resource text T shows as "[ T ]", and the message body
        // is never read here.
        viewHolder.tvContent.setText("[ " +context.getResources().getString(R.string.tips_not_support_email_type) + " ]");
        // The formatted time goes through Html.fromHtml, so markup in it renders instead of
        // showing as literal tags.
        viewHolder.tvSendTime.setText(Html.fromHtml(TimeUtils
                .transformTimeInside(messageBean.getTime())));
        // No send state is read; the three status views are hidden on every bind rather than left
        // to the layout's defaults or a previous bind.
        viewHolder.tvHintTips.setVisibility(View.GONE);
        viewHolder.btnResend.setVisibility(View.GONE);
        viewHolder.pbResend.setVisibility(View.GONE);
        return convertView;
    }

    class ViewHolderSendHtml {
        /**
         * The avatar.
         */
        @BindViewById
        public SimpleDraweeView sdvAvatar;
        /**
         * The tv content.
         */
        @BindViewById
        public TextView tvContent;
        /**
         * The send time.
         */
        @BindViewById
        public TextView tvSendTime;

        @BindViewById
        public Button btnResend;
        @BindViewById
        public TextView tvHintTips;
        @BindViewById
        public ProgressBar pbResend;

        /**
         * Instantiates a new view holder send.
         *
         * @param contentView the content view
         */
        public ViewHolderSendHtml(View contentView) {
            // Binds the annotated fields from contentView through MasonViewUtils, using the
            // enclosing adapter's context.
            MasonViewUtils.getInstance(context).inject(this, contentView);
        }
    }

}
