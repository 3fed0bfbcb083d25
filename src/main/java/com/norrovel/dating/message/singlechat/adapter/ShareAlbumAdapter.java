package com.norrovel.dating.message.singlechat.adapter;

import android.content.Context;
import android.view.View;

import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.model.Msg;

/**
 * Row of the access to my private photos that I gave: a note naming the member.
 */
public class ShareAlbumAdapter extends NoteAdapter {
    private IMUser user;

    public ShareAlbumAdapter(Context context, Msg msg, IMUser user, View convertView) {
        super(context, msg, convertView);
        this.user = user;
    }

    @Override
    protected CharSequence note() {
        return context.getString(R.string.message_shared_private_photos, user.getUsername());
    }
}
