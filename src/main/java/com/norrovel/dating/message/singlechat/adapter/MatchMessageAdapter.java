/*
 * Builds or reuses the list row that announces a match with another user. The constructor stores
 * the context, the message and a possibly recycled view, and get() binds a holder and fills the
 * row. The holder is cached on the view as a tag keyed by the layout id, so a recycled row skips
 * inflation and view lookup. The row shows the local user's avatar beside the matched user's
 * avatar, plus a tip string that carries the matched user's name.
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
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.Msg;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 匹配成功提示消息Adapter
 */
public class MatchMessageAdapter {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * The recycled row passed in by the caller, or null. get() replaces it with a fresh inflation
     * when it holds no tag under this layout's key.
     */
    private View convertView;
    private Msg messageBean;

    public MatchMessageAdapter(Context context, Msg messageBean, View convertView) {
        this.context = context;
        this.messageBean = messageBean;
        this.convertView = convertView;
        this.mInflater = LayoutInflater.from(context);
    }

    public View get() {
        int resource_id = R.layout.item_message_match_receive;
        ViewHolderMatchSuccess viewHolder;
        // Any non-null tag under this key is cast directly, so only this holder class may be
        // stored on the view under this layout id.
        if (convertView != null && convertView.getTag(resource_id) != null) {
            viewHolder = (ViewHolderMatchSuccess) convertView.getTag(resource_id);
        } else {
            // Inflated with no parent, so layout params on the XML root are not applied here.
            convertView = mInflater.inflate(resource_id, null);
            viewHolder = new ViewHolderMatchSuccess(convertView);
            convertView.setTag(resource_id, viewHolder);
        }
        IMUser userInfo = messageBean.getImUser();
        String matchMessageStr = context.getString(R.string.message_match_success_tip, userInfo.getUsername());
        // Gender stays empty unless the matched user's profile is open, so a closed profile is
        // drawn without gender.
        String gender = "";
        if (userInfo.isOpenProfile()) {
            gender = userInfo.getGender();
        }
        PhotoLoader.setMyAvatar(viewHolder.sdvAvatar);
        PhotoLoader.setUserAvatar(viewHolder.sdvMatchAvatar, gender, userInfo.getPhoto(), userInfo.getUsername());
        viewHolder.tvMatchTips.setText(matchMessageStr);
        viewHolder.tvSendTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(messageBean.getTime())));
        // Only a show flag of exactly 1 shows the time; 0 or any other value hides it.
        if (messageBean.getIsShow() == 1) {
            viewHolder.tvSendTime.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvSendTime.setVisibility(View.GONE);
        }
        return convertView;
    }


    class ViewHolderMatchSuccess {
        @BindViewById
        public SimpleDraweeView sdvAvatar;
        @BindViewById
        public SimpleDraweeView sdvMatchAvatar;
        @BindViewById
        public TextView tvMatchTips;
        @BindViewById
        public TextView tvSendTime;

        public ViewHolderMatchSuccess(View contentView) {
            MasonViewUtils.getInstance(context).inject(this, contentView);
        }
    }
}
