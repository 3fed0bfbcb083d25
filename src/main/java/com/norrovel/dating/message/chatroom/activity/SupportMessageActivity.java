/*
 * Shows the live support page for one member and, when the send button is pressed, opens a chat
 * with that member and closes itself. The member arrives as a Serializable extra under
 * "UserProfile", the key ChatOptionsActivity uses when it opens this page.
 */
package com.norrovel.dating.message.chatroom.activity;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.message.R;

@BindLayoutById(layoutId = "activity_message_support")
public class SupportMessageActivity extends ToolbarActivity {

    @BindViewById private Button btnSendMessage;// 发送消息

    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        mToolbar.setTitle("");
        // Same press tint as the chat settings toolbar; returning false keeps the normal back
        // click.
        mToolbar.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mToolbar == null || mToolbar.getNavigationIcon() == null) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mToolbar.getNavigationIcon().setColorFilter(ViewUtils
                                .getColor(R.color.text_theme_disable),
                                PorterDuff.Mode.SRC_IN);
                        break;
                    case MotionEvent.ACTION_UP:
                        mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.text_theme),
                                PorterDuff.Mode.SRC_IN);
                        break;
                }
                return false;
            }
        });
        setCenterTitle(R.string.label_live_support_title);
    }

    @Override
    protected void initUI() {
    }

    private UserProfileItemBean userProfileItemBean;

    @Override
    protected void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        // Needs extras that hold a UserProfileItemBean under "UserProfile"; if the bundle or the
        // entry is missing, the calls here throw.
        userProfileItemBean = (UserProfileItemBean) bundle.getSerializable("UserProfile");
        requestUserProfile(userProfileItemBean.getUsr_id());
    }

    @OnClickEvent(ids = "btnSendMessage")
    @Override
    public void onClick(View v) {
        message(userProfileItemBean);
    }

    /**
     * Enables the send button once the extra has been read.
     */
    private void requestUserProfile(String userId) {
        btnSendMessage.setEnabled(true);
    }
    /**
     * Opens the chat with the member passed in, then finishes, so back skips this page.
     */
    private void message(UserProfileItemBean userProfileItemBean) {

        IntentUtils.toChat(mContext, userProfileItemBean);
        finish();
    }

}
