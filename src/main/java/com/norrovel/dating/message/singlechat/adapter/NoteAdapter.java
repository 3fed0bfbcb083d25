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

import com.norrovel.dating.message.model.Msg;

/**
 * Row of a note in the middle of the chat: one line of text with the time.
 */
public abstract class NoteAdapter {
    protected Context context;
    private LayoutInflater mInflater;
    private View convertView;
    protected Msg msg;

    public NoteAdapter(Context context, Msg msg, View convertView) {
        this.context = context;
        this.msg = msg;
        this.convertView = convertView;

        this.mInflater = LayoutInflater.from(context);
    }

    /** The note's text. */
    protected abstract CharSequence note();

    public View get() {
        int resource_id = R.layout.item_message_note;
        NoteViewHolder viewHolder;
        // The holder is tagged under the layout id; a recycled row of another kind is inflated anew.
        if (convertView != null && convertView.getTag(resource_id) instanceof NoteViewHolder) {
            viewHolder = (NoteViewHolder) convertView.getTag(resource_id);
        } else {
            convertView = mInflater.inflate(resource_id, null);
            viewHolder = new NoteViewHolder(convertView);
            convertView.setTag(resource_id, viewHolder);
        }
        if (msg.getIsShow() == 1) {
            viewHolder.tvSendTime.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvSendTime.setVisibility(View.GONE);
        }
        viewHolder.tvSendTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(msg.getTime())));
        viewHolder.tvNote.setText(note());
        return convertView;
    }

    class NoteViewHolder {
        @BindViewById
        public TextView tvSendTime;
        @BindViewById
        public TextView tvNote;

        public NoteViewHolder(View contentView) {
            MasonViewUtils.getInstance(context).inject(this, contentView);
        }
    }
}
