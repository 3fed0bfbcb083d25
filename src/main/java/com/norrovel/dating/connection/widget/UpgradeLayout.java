/*
 * A compound view that inflates its own layout and shows a tip, a count of the profiles in
 * profileList, up to four of their avatars and an upgrade button. The owner calls setPaymentTips,
 * setPaymentPayFrom and setProfileList. setProfileList keeps the given list and redraws it, and
 * refreshList can be called again after that list changes. updateWinkState changes the beans it
 * holds but redraws nothing. The button logs paymentPayFrom and opens the Upgrade page with it.
 */
package com.norrovel.dating.connection.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.connection.R;
import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.event.UserWinkEvent;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shown to members without gold instead of a connection list: a tip, the avatars of the first
 * people in the list and a button to the upgrade page.
 */
public class UpgradeLayout extends LinearLayout implements View.OnClickListener {

    private TextView tvPaymentTips;
    private TextView tvProfileCount;
    /**
     * There are four fixed slots; refreshList shows slot i only when profileList has an entry at
     * i.
     */
    private SimpleDraweeView[] avatarViews;
    private Button btnUpgrade;

    /**
     * Kept as an empty string rather than null, so the analytics call and the Bundle always get a
     * string.
     */
    private String paymentPayFrom = "";
    private List<UserProfileItemBean> profileList = new ArrayList<>();

    public UpgradeLayout(Context context) {
        this(context, null);
    }

    public UpgradeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_upgrade_layout, this, true);
        tvPaymentTips = (TextView) findViewById(R.id.tvPaymentTips);
        tvProfileCount = (TextView) findViewById(R.id.tvProfileCount);
        avatarViews = new SimpleDraweeView[]{
                (SimpleDraweeView) findViewById(R.id.sdvAvatar1),
                (SimpleDraweeView) findViewById(R.id.sdvAvatar2),
                (SimpleDraweeView) findViewById(R.id.sdvAvatar3),
                (SimpleDraweeView) findViewById(R.id.sdvAvatar4)};
        btnUpgrade = (Button) findViewById(R.id.btnUpgrade);
        btnUpgrade.setOnClickListener(this);
    }

    /**
     * The analytics event logged when the upgrade button is tapped; also passed to the upgrade
     * page as where it was opened from.
     */
    public void setPaymentPayFrom(String payFrom) {
        paymentPayFrom = payFrom == null ? "" : payFrom;
    }

    public void setPaymentTips(String tips) {
        tvPaymentTips.setText(tips);
    }

    public void setProfileList(List<UserProfileItemBean> list) {
        // The list is kept by reference, so later changes made by the caller appear after the next
        // refreshList.
        profileList = list == null ? new ArrayList<UserProfileItemBean>() : list;
        refreshList();
    }

    /**
     * Shows the count and the avatars of the list again.
     */
    public void refreshList() {
        // The plural form and the number come from the full list size, not from the avatars shown;
        // with 7 profiles the count reads 7 while four avatars appear.
        tvProfileCount.setText(getResources().getQuantityString(R.plurals.connection_upgrade_profile_count,
                profileList.size(), profileList.size()));
        // With 2 profiles, slots 0 and 1 show avatars and slots 2 and 3 are set to GONE.
        for (int i = 0; i < avatarViews.length; i++) {
            if (i < profileList.size()) {
                UserProfileItemBean bean = profileList.get(i);
                avatarViews[i].setVisibility(VISIBLE);
                // A member whose photo or profile is hidden gets the default avatar for their
                // gender instead of their picture.
                if (bean.isPhotoHidden() || bean.getProfileHidden()) {
                    PhotoLoader.setDefaultAvatar(avatarViews[i], bean.getGender());
                } else {
                    PhotoLoader.setUserAvatar(avatarViews[i], bean.getGender(), bean.getPicture());
                }
            } else {
                avatarViews[i].setVisibility(GONE);
            }
        }
    }

    public void updateWinkState(UserWinkEvent event) {
        for (UserProfileItemBean bean : profileList) {
            // Beans without a usr_id are skipped, and only the first match is updated.
            if (bean.getUsr_id() != null && bean.getUsr_id().equals(event.userId)) {
                bean.setIsWinked(event.winkState);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that ViewUtils.isFastClick flags are ignored.
        if (v.getId() == R.id.btnUpgrade && !ViewUtils.isFastClick()) {
            AnalyticsHelper.logEvent(paymentPayFrom);
            Bundle bundle = new Bundle();
            // The same value that was logged goes to the Upgrade page under the key
            // masonPayItFrom.
            bundle.putString("masonPayItFrom", paymentPayFrom);
            ActivityUtils.getInstance().openPage(getContext(), "Upgrade", bundle);
        }
    }
}
