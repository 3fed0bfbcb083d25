package com.norrovel.dating.message.singlechat.adapter;

import android.content.Context;
import android.view.View;

import com.norrovel.dating.lib.utils.HtmlEncode;
import com.norrovel.dating.message.util.AdapterUtils;
import com.norrovel.dating.message.model.Msg;

/**
 * Row of a notice from the site: its text in the middle, with the time.
 */
public class SystemInfoAdapter extends NoteAdapter {

    public SystemInfoAdapter(Context context, Msg msg, View convertView) {
        super(context, msg, convertView);
    }

    @Override
    protected CharSequence note() {
        return HtmlEncode.EncodeCesToChars(msg.getBody() == null ? "" : msg.getBody());
    }

    public View get(AdapterUtils.OnHeadClickListener onHeadClickListener) {
        return get();
    }
}
