package com.norrovel.dating.message.singlechat.adapter;

import android.content.Context;
import android.view.View;

import com.norrovel.dating.message.R;
import com.norrovel.dating.message.model.Msg;

/**
 * Row telling that a wink received from the member was deleted.
 */
public class WinkBeenDeletedAdapter extends NoteAdapter {

    public WinkBeenDeletedAdapter(Context context, Msg msg, View convertView) {
        super(context, msg, convertView);
    }

    @Override
    protected CharSequence note() {
        return context.getString(R.string.wink_been_deleted_message, msg.getImUser().getUsername());
    }
}
