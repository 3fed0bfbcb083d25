/*
 * Builds all its content in the constructor, so the percentage and the missing list reflect the
 * profile given then and are not refreshed. showCompletion counts four parts and turns the number
 * filled into a whole percentage. A null profile counts all four as missing and shows 0%. Got it
 * dismisses the dialog and then calls the optional listener.
 */
package com.norrovel.dating.basic.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.bean.profile.UserProfileAboutBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the user how complete the profile is (photo, headline, about me, about my match) and
 * lists the parts still missing; Got it hands over to the caller.
 */
public class ProfileCompletionDialog extends Dialog implements View.OnClickListener {

    public interface GotItOnClickListener {
        void onClick();
    }

    /**
     * May stay null, in which case Got it only dismisses.
     */
    private GotItOnClickListener mGotItOnClickListener;

    public ProfileCompletionDialog(Context context, UserProfileBean userProfileBean) {
        super(context, R.style.CustomAlertDialogStyle);
        setContentView(R.layout.dialog_profile_completion);
        findViewById(R.id.btnGotIt).setOnClickListener(this);
        showCompletion(userProfileBean);
    }

    public void setGotItOnClickListener(GotItOnClickListener listener) {
        mGotItOnClickListener = listener;
    }

    private void showCompletion(UserProfileBean userProfileBean) {
        Context context = getContext();
        List<String> missing = new ArrayList<>();
        int total = 4;
        // A single picture is enough to count the photo part as filled.
        boolean hasPhoto = userProfileBean != null && userProfileBean.getPictures() != null
                && userProfileBean.getPictures().size() > 0;
        if (!hasPhoto) {
            missing.add(context.getString(R.string.profile_completion_item_photo));
        }
        // Without an about section, the headline, about me and about my match parts all count as
        // missing.
        UserProfileAboutBean about = userProfileBean == null ? null : userProfileBean.getAbout();
        // TextUtils.isEmpty treats null and "" alike, so a field holding only whitespace still
        // counts as filled.
        if (about == null || TextUtils.isEmpty(about.getHeadline())) {
            missing.add(context.getString(R.string.profile_completion_item_headline));
        }
        if (about == null || TextUtils.isEmpty(about.getAbout_me())) {
            missing.add(context.getString(R.string.profile_completion_item_about_me));
        }
        if (about == null || TextUtils.isEmpty(about.getAbout_my_match())) {
            missing.add(context.getString(R.string.profile_completion_item_about_match));
        }
        // For example, two of four parts filled in gives 50%.
        int percent = (total - missing.size()) * 100 / total;
        ((TextView) findViewById(R.id.tvCompletion)).setText(
                context.getString(R.string.profile_completion_percent, percent));
        TextView tvMissing = (TextView) findViewById(R.id.tvMissing);
        // All four parts filled: the dialog shows 100% and hides the missing line.
        if (missing.isEmpty()) {
            tvMissing.setVisibility(View.GONE);
        } else {
            // Missing labels are joined with ", " in the order they are checked above.
            tvMissing.setText(context.getString(R.string.profile_completion_missing,
                    TextUtils.join(", ", missing)));
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, so the listener runs with it already closed.
        dismiss();
        if (mGotItOnClickListener != null) {
            mGotItOnClickListener.onClick();
        }
    }
}
