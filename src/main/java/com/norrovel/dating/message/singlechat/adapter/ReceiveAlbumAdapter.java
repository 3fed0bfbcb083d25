/*
 * Fills a text-only notice row about private photo access. The row has a time line and a note made
 * from a format resource filled with the given user's name. The user comes in separately from the
 * message. get() reuses the holder cached on the view under the layout id, or inflates a new row.
 * The time is visible only when the message's show flag is 1, and no avatar or click handling is
 * set on this row.
 */
package com.norrovel.dating.message.singlechat.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.lib.utils.TimeUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.Msg;

/**
 * 私密相册访问消息Adapter
 */
public class ReceiveAlbumAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private View convertView;
    private Msg msg;
    /**
     * Supplies only the name used in the note. It is passed in separately instead of being read
     * from the message.
     */
    private IMUser user;

    public ReceiveAlbumAdapter(Context context, Msg msg, IMUser user, View convertView) {
        this.context = context;
        this.msg = msg;
        this.user = user;
        this.convertView = convertView;
        this.mInflater = LayoutInflater.from(context);
    }

    public View get() {
        int resource_id = R.layout.item_message_wink_note;
        ViewHolderReceiveAlbum viewHolder;
        // A non-null tag under this layout key is cast without a type check, so only this holder
        // may be stored under it.
        if (convertView != null && convertView.getTag(resource_id) != null) {
            viewHolder = (ViewHolderReceiveAlbum) convertView.getTag(resource_id);
        } else {
            convertView = mInflater.inflate(resource_id, null);
            viewHolder = new ViewHolderReceiveAlbum(convertView);
            convertView.setTag(resource_id, viewHolder);
        }
        if (msg.getIsShow() == 1) {
            viewHolder.tvSendTime.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvSendTime.setVisibility(View.GONE);
        }
        viewHolder.tvSendTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(msg.getTime())));
        // String.format puts the username into the resource's format placeholders; a pattern with
        // no placeholders prints unchanged.
        viewHolder.tvNote.setText(String.format(context.getResources()
                .getString(R.string.private_photos_access_message_rev_body), user.getUsername()));
        return convertView;
    }

    /**
     * Holds just the time and note views, filled by the injector when a new row is inflated.
     */
    protected class ViewHolderReceiveAlbum {
        @BindViewById
        public TextView tvSendTime;
        @BindViewById
        public TextView tvNote;

        public ViewHolderReceiveAlbum(View contentView) {
            MasonViewUtils.getInstance(context).inject(this, contentView);
        }
    }

}
