package com.norrovel.dating.message.singlechat.adapter;

import android.content.Context;
import android.view.View;

import com.norrovel.dating.message.R;
import com.norrovel.dating.message.model.Msg;

/**
 * Row of a wink I sent: a note with the time.
 */
public class SentWinkAdapter extends NoteAdapter {

    public SentWinkAdapter(Context context, Msg msg, View convertView) {
        super(context, msg, convertView);
    }

    @Override
    protected CharSequence note() {
        return context.getString(R.string.wink_note_message, msg.getImUser().getUsername());
    }
}
