/*
 * Fills the layout once in the constructor from the given profile and keeps that profile so the
 * send button can open a chat with it; either button then dismisses.
 */
package com.norrovel.dating.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.IntentUtils;

/**
 * Tells the user that a like was mutual, with both avatars. "Send message" (shown when
 * canSendMessage) opens the chat with the match; "Keep browsing" closes the dialog.
 */
public class LetsMeetMatchDialog extends Dialog implements View.OnClickListener {

    /**
     * Used only to open the chat from onClick.
     */
    private UserProfileItemBean mMatchUser;

    public LetsMeetMatchDialog(Context context, UserProfileItemBean matchUser, boolean canSendMessage) {
        super(context, R.style.CustomAlertDialogStyle);
        mMatchUser = matchUser;
        setContentView(R.layout.dialog_lets_meet_match);

        PhotoLoader.setMyAvatar((SimpleDraweeView) findViewById(R.id.sdvMyAvatar));
        // The match's avatar is chosen from its gender and picture; matchUser must not be null,
        // since this call and getUsername dereference it.
        PhotoLoader.setUserAvatar((SimpleDraweeView) findViewById(R.id.sdvMatchAvatar),
                matchUser.getGender(), matchUser.getPicture());
        TextView tvMatchTips = (TextView) findViewById(R.id.tvMatchTips);
        tvMatchTips.setText(context.getString(R.string.lets_meet_match_tips, matchUser.getUsername()));

        View btnSendMessage = findViewById(R.id.btnSendMessage);
        btnSendMessage.setVisibility(canSendMessage ? View.VISIBLE : View.GONE);
        btnSendMessage.setOnClickListener(this);
        findViewById(R.id.btnKeepBrowsing).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The chat is started before dismiss runs, and Keep browsing skips straight to dismiss.
        if (v.getId() == R.id.btnSendMessage) {
            IntentUtils.toChat(getContext(), mMatchUser);
        }
        dismiss();
    }
}
