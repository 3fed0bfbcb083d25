package com.norrovel.dating.basic.profile.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.profile.activity.VerifyActivity;
import com.norrovel.dating.basic.profile.activity.VerifyEmailActivity;
import com.norrovel.dating.basic.profile.activity.VerifyPhotoActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.event.PhotoUploadSuccessEvent;
import com.norrovel.dating.lib.event.VerifyEvent;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.ViewUtils;

/**
 * Verification block of the own profile: the photo and income verification states, each with a
 * button that opens the verify screen, and an entry to email verification (the profile answer
 * carries no email state, so that row shows none). Photo verification needs a public photo to
 * compare with; income verification is for gold members (others are sent to the upgrade page). A submitted
 * verification shows as under review until the profile is loaded again.
 */
public class VerifyLayout extends LinearLayout implements View.OnClickListener {

    /**
     * showVerify type for the user's own profile, the only one with verify buttons.
     */
    public static final int TYPE_OWN_PROFILE = 1;

    /**
     * The states are ordered, so Math.max only moves a state forward: none, then reviewing, then
     * verified.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_REVIEWING = 1;
    private static final int STATE_VERIFIED = 2;

    private TextView tvPhotoVerifyState;
    private TextView btnVerifyPhoto;
    private LinearLayout lnlIncomeVerify;
    private TextView tvIncomeVerifyState;
    private TextView btnVerifyIncome;
    private TextView btnVerifyEmail;

    private int photoState = STATE_NONE;
    private int incomeState = STATE_NONE;
    private boolean hasPublicPhoto;
    private boolean isGold;
    private boolean isOwnProfile;

    public VerifyLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_profile_verify, this);
        tvPhotoVerifyState = (TextView) findViewById(R.id.tvPhotoVerifyState);
        btnVerifyPhoto = (TextView) findViewById(R.id.btnVerifyPhoto);
        lnlIncomeVerify = (LinearLayout) findViewById(R.id.lnlIncomeVerify);
        tvIncomeVerifyState = (TextView) findViewById(R.id.tvIncomeVerifyState);
        btnVerifyIncome = (TextView) findViewById(R.id.btnVerifyIncome);
        btnVerifyEmail = (TextView) findViewById(R.id.btnVerifyEmail);
        btnVerifyPhoto.setOnClickListener(this);
        btnVerifyIncome.setOnClickListener(this);
        btnVerifyEmail.setOnClickListener(this);
    }

    public void showVerify(int type, UserProfileBean userProfileBean) {
        // Set even for a null profile, but then nothing is redrawn until the next refresh.
        isOwnProfile = type == TYPE_OWN_PROFILE;
        if (userProfileBean == null) {
            return;
        }
        // Only the string "1" counts as verified, and photo and income states come from different
        // objects. The server answer never gives reviewing; only onVerifyEvent does.
        photoState = userProfileBean.getVerify_status() != null
                && "1".equals(userProfileBean.getVerify_status().getPhoto_verify()) ? STATE_VERIFIED : STATE_NONE;
        incomeState = userProfileBean.getStatus() != null
                && "1".equals(userProfileBean.getStatus().getIncome_verify()) ? STATE_VERIFIED : STATE_NONE;
        // Any picture in the list enables photo verification.
        hasPublicPhoto = userProfileBean.getPictures() != null && userProfileBean.getPictures().size() > 0;
        // Gold is read from the logged-in user, not from the profile shown.
        isGold = App.getUser_2() != null && App.getUser_2().isGolden();
        refresh();
    }

    /**
     * Hides the income (certified) row.
     */
    public void HideCertified_Verify() {
        lnlIncomeVerify.setVisibility(GONE);
    }

    public void showGoldState() {
        // Later income clicks open the verify screen instead of the upgrade page.
        isGold = true;
        refresh();
    }

    /**
     * A new public photo makes photo verification possible.
     */
    public void onPhotoUploadSuccess(PhotoUploadSuccessEvent event) {
        if (event != null && event.picturesBean != null && event.picturesBean.getPicture() != null
                && !event.picturesBean.getPicture().isPrivate()) {
            hasPublicPhoto = true;
            refresh();
        }
    }

    /**
     * A verification was submitted: type 0 is the photo, type 1 the income, which also sends the
     * photo when that was not verified yet.
     */
    public void onVerifyEvent(VerifyEvent verifyEvent) {
        if (verifyEvent == null) {
            return;
        }
        if (verifyEvent.type == 0) {
            // Math.max keeps a verified state from dropping back to reviewing.
            photoState = Math.max(photoState, STATE_REVIEWING);
        } else if (verifyEvent.type == 1) {
            incomeState = Math.max(incomeState, STATE_REVIEWING);
            // isVerifyPhoto false means the photo went along with the income request.
            if (!verifyEvent.isVerifyPhoto) {
                photoState = Math.max(photoState, STATE_REVIEWING);
            }
        }
        refresh();
    }

    private void refresh() {
        showState(tvPhotoVerifyState, btnVerifyPhoto, photoState);
        showState(tvIncomeVerifyState, btnVerifyIncome, incomeState);
        // Without a public photo, the photo button stays visible but cannot be pressed.
        btnVerifyPhoto.setEnabled(hasPublicPhoto);
        btnVerifyEmail.setVisibility(isOwnProfile ? VISIBLE : GONE);
    }

    private void showState(TextView tvState, TextView btnVerify, int state) {
        if (state == STATE_VERIFIED) {
            tvState.setText(R.string.label_verify_state_verified);
        } else if (state == STATE_REVIEWING) {
            tvState.setText(R.string.label_verify_state_reviewing);
        } else {
            tvState.setText(R.string.label_verify_state_none);
        }
        // A button shows only on the own profile and only while nothing is submitted. Reviewing or
        // verified hides it.
        btnVerify.setVisibility(isOwnProfile && state == STATE_NONE ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        // Drops a quick second tap so the verify screen does not open twice.
        if (ViewUtils.isFastClick()) {
            return;
        }
        Bundle bundle = new Bundle();
        // VerifyActivity is used only for income; any other view id returns below.
        Class<?> page = VerifyActivity.class;
        if (v.getId() == R.id.btnVerifyPhoto) {
            page = VerifyPhotoActivity.class;
        } else if (v.getId() == R.id.btnVerifyEmail) {
            page = VerifyEmailActivity.class;
        } else if (v.getId() == R.id.btnVerifyIncome) {
            if (!isGold) {
                ActivityUtils.getInstance().openPage(getContext(), "Upgrade");
                return;
            }
            bundle.putInt("verify_type", 1);
            // True when the photo is verified or under review. The VerifyEvent that follows then
            // leaves the photo state alone.
            bundle.putBoolean("is_verify_photo", photoState != STATE_NONE);
        } else {
            return;
        }
        // A view's context need not be an Activity, and starting one from another context requires
        // FLAG_ACTIVITY_NEW_TASK.
        ActivityUtils.getInstance().switchActivity(getContext(), page, bundle,
                Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
