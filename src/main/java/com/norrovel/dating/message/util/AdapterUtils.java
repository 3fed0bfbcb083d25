/*
 * Helpers for chat message rows: they show message text after entity decoding and send taps on an
 * avatar to the right profile page. The click listener picks the page from its stored flags and
 * user. A "support" username, in any case, opens nothing. The user's own avatar opens the
 * own-profile page. Another user's avatar opens that user's profile unless delete mode is set.
 */
package com.norrovel.dating.message.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.corepage.CorePageManager;
import com.norrovel.dating.lib.utils.HtmlEncode;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.message.model.IMUser;

import java.util.HashMap;

public class AdapterUtils {

    private static HashMap<String, Boolean> showTimeMap = new HashMap<>();

    /**
     * A null message is shown as empty text, so the decoder always gets a string.
     */
    public static void showContent(String content, TextView conTextView) {
        if (content == null) {
            content = "";
        }
        conTextView.setText(HtmlEncode.EncodeCesToChars(content));
    }


    public static class OnHeadClickListener implements View.OnClickListener {

        private Context context;
        private IMUser imUser;
        private boolean fromMe;
        private boolean isShowDelete;

        public OnHeadClickListener(Context context, IMUser imUser, boolean fromMe, boolean isShowDelete) {
            this.context = context;
            this.imUser = imUser;
            this.fromMe = fromMe;
            this.isShowDelete = isShowDelete;
        }

        @Override
        public void onClick(View view) {

            // The null check must come before toLowerCase; "Support" and "SUPPORT" both match.
            // imUser itself must be non-null here.
            if (imUser.getUsername() != null && "support".equals(imUser.getUsername().toLowerCase())) {
                // the support account has no profile to open
            } else if (fromMe) {
                CorePageManager.getInstance().openPage(context, "MyProfileActivity", null);
            } else {
                if (isShowDelete) {
                } else {
                    openUserProfileActivity(context, imUser);
                }

            }


        }
    }

    /**
     * The numeric user id becomes a string by concatenation, so 42 becomes "42". A null user opens
     * nothing.
     */
    private static void openUserProfileActivity(Context context, IMUser imUser) {
        if (imUser != null) {
            UserProfileItemBean bean = new UserProfileItemBean();
            bean.setUsr_id(imUser.getUserid() + "");
            bean.setUsername(imUser.getUsername());
            bean.setGender(imUser.getGender());
            bean.setCity(imUser.getCity());
            bean.setState(imUser.getState());
            bean.setCountry(imUser.getCountry());
            bean.setOnline(imUser.getOnline());
            bean.setIsGuest(imUser.getIsGuest());
            IntentUtils.toUserProfile(context, bean);
        }
    }

    public interface RefreshUI {
        public void updateWinkState(boolean wink);
        public void onProfileClick();
    }

}
