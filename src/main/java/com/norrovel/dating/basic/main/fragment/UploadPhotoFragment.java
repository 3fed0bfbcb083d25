/*
 * Shows the photo step of the initial profile flow and tells the hosting activity, through
 * OnInitUserProfileListener, when the user has uploaded a photo or skipped. viewCreated registers
 * for bus events and sets a gender-based placeholder on the avatar view. Taps on the avatar or
 * upload button open the shared upload dialog, and tapping skip records a per-user flag and hands
 * control back to the activity. Each success event switches the view into its success state and
 * posts a delayed message. mHandler turns that message into onPhotoUploadedSuccessful, so the flow
 * advances only after the delay.
 */
package com.norrovel.dating.basic.main.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.main.listener.OnInitUserProfileListener;
import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.event.AvatarUpdatedEvent;
import com.norrovel.dating.lib.event.ImportFbPhotosSuccessEvent;
import com.norrovel.dating.lib.event.PhotoUploadSuccessEvent;
import com.norrovel.dating.lib.event.PhotoUploadSuccessWithInsAndFbEvent;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.UploadPhotoUtil;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Upload photo step of the initial user profile flow.
 */
public class UploadPhotoFragment extends BaseFragment {

    /**
     * Message id posted by every success handler; it is the only value mHandler acts on.
     */
    private static final int MSG_UPLOADED_PHOTO = 0x01;

    /**
     * Delay in milliseconds, so the activity is notified three seconds after a success event,
     * while the success state stays on screen.
     */
    private static final int GOTO_NEXT_PAGE_TIMEOUT = 3000;

    @BindViewById
    private TextView tvUploadPhotoTips;
    @BindViewById
    private SimpleDraweeView ivUploadPhoto;
    @BindViewById
    private ImageView ivUploadPhotoTips;
    @BindViewById
    private Button btnUploadPhoto;
    @BindViewById
    private TextView tvSkip;

    private OnInitUserProfileListener mOnInitUserProfileListener;

    /**
     * Placeholder and failure drawable for the avatar; it starts as the fail image and stays so
     * when there is no user or no gender branch matches.
     */
    private int defaultIcon = R.drawable.complete_profile_fail;

    /**
     * Set only when skip is tapped; it holds the preferences file that stores the per-user skip
     * flag.
     */
    private SharedPreferences pre;

    /**
     * A Handler built without a Looper is bound to the looper of the thread that constructs the
     * fragment, so delayed messages are delivered there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPLOADED_PHOTO://notify the flow that the photo was uploaded
                    // The delayed message can arrive after onDetach has cleared the listener; the
                    // check turns it into a no-op.
                    if (null != mOnInitUserProfileListener) {
                        mOnInitUserProfileListener.onPhotoUploadedSuccessful();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_upload_photo, container, false);
        // The inflated root gets match-parent params on both axes, replacing whatever the layout
        // declared.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(lp);
        return contentView;
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        // Registration comes before the user check, so success events still reach this fragment
        // when getUser() is null.
        EventUtils.registerEventBus(this);
        // Without a user, the hierarchy setup below is skipped and the avatar keeps its XML
        // defaults.
        if (getUser() == null) return;
        MustacheManager mustacheManager = MustacheManager.getInstance();
        if (mustacheManager.getGender().isMale(getUser().getGender())) {
            defaultIcon = R.drawable.complete_profile_man;
        } else if (mustacheManager.getGender().isFemale(getUser().getGender())) {
            defaultIcon = R.drawable.complete_profile_women;
        } else if (mustacheManager.getGender().isCouple(getUser().getGender())) {
            defaultIcon = R.drawable.complete_profile_couple;
        }

        // An existing hierarchy is updated in place, and a new one is built only when none is set;
        // both paths use a 300 ms fade and defaultIcon for placeholder and failure.
        GenericDraweeHierarchy hierarchy = ivUploadPhoto.getHierarchy();
        if (null == hierarchy) {
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(view.getResources());
            hierarchy = builder.setFadeDuration(300)
                    .setPlaceholderImage(ContextCompat.getDrawable(getActivity(), defaultIcon))
                    .setFailureImage(ContextCompat.getDrawable(getActivity(), defaultIcon)).build();
        } else {
            hierarchy.setFadeDuration(300);
            hierarchy.setPlaceholderImage(ContextCompat.getDrawable(getActivity(), defaultIcon));
            hierarchy.setFailureImage(ContextCompat.getDrawable(getActivity(), defaultIcon));
        }

        ivUploadPhoto.setHierarchy(hierarchy);
        // The existing profile photo is loaded as a small crop, with defaultIcon shown if loading
        // fails.
        if (getUser() != null && getUser().getComplete_profile_info() != null && getUser().getComplete_profile_info().getPictures() != null) {
            PhotoLoader.setCropPictureSmall(ivUploadPhoto, getUser().getComplete_profile_info().getPhoto().getPicture(), getResources().getDrawable(defaultIcon));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks the listener fails at once, so the listener is non-null
        // from attach until detach.
        if (context instanceof OnInitUserProfileListener) {
            mOnInitUserProfileListener = (OnInitUserProfileListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement OnInitUserProfileListener");
        }
    }

    @Override
    public void onDetach() {
        // Clearing the listener here is what makes any pending MSG_UPLOADED_PHOTO harmless after
        // detach.
        mOnInitUserProfileListener = null;
        EventUtils.unregisterEventBus(this);
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        EventUtils.unregisterEventBus(this);
        super.onDestroy();
    }

    @OnClickEvent(ids = {"ivUploadPhoto", "btnUploadPhoto", "tvSkip"})
    public void onClickEvent(View view) {
        int viewId = view.getId();
        // The avatar and the button lead to the same dialog; isFastClick drops rapid repeat taps
        // so the dialog is not opened twice.
        if (viewId == R.id.ivUploadPhoto || viewId == R.id.btnUploadPhoto) {//upload avatar
            if (ViewUtils.isFastClick()) {
                return;
            }

            // Only the analytics event name tells the two entry points apart.
            if (viewId == R.id.ivUploadPhoto) AnalyticsHelper.logEvent("Button_Avatar Scope_RS4");
            if (viewId == R.id.btnUploadPhoto) AnalyticsHelper.logEvent("Button_Upload a photo_RS4");

            Bundle bundle = new Bundle();
            // 2: image selector opened from the upload photo step
            bundle.putInt("ImageSelectorCallFrom", 2);
            // These extras go unchanged to UploadPhotoUtil.showUploadPhotoDialog together with the
            // context.
            bundle.putBoolean("UploadPhotoWithoutDesc", true);
            bundle.putString("UploadPhotoFrom", "uploadPhoto");
            UploadPhotoUtil.showUploadPhotoDialog(getContext(), bundle);
        } else if (viewId == R.id.tvSkip) {//next step
            // Skip does nothing, not even logging, once the fragment has no listener.
            if (mOnInitUserProfileListener != null) {
                AnalyticsHelper.logEvent("Button_Skip_RS4");
                pre = getActivity().getSharedPreferences("is_upload_photo_skipped", Context.MODE_APPEND);
                if (getUser() != null) {
                    // The flag is keyed by user id, e.g. id 42 gives key "42_isSkipped" = true;
                    // commit writes synchronously before the activity is told to move on.
                    pre.edit().putBoolean(getUser().getUsr_id() + "_isSkipped", true).commit();
                }
                mOnInitUserProfileListener.onSkipClickListener(view);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        // Events without a picture are ignored, so the view stays in its upload state.
        if (event == null || event.picturesBean == null) {
            return;
        }

        tvUploadPhotoTips.setText(R.string.tips_successful_approval);
        tvSkip.setVisibility(View.GONE);
        ivUploadPhotoTips.setImageResource(R.drawable.complete_profile_upload_photo_successful);
        // The picture comes from the event itself; unlike the other handlers, this one leaves the
        // upload button enabled.
        PhotoLoader.setCropPictureSmall(ivUploadPhoto, event.picturesBean.getPicture().getPicture(), getResources().getDrawable(defaultIcon));

        // Each success event queues its own message, so the listener fires once per event
        // received.
        mHandler.sendEmptyMessageDelayed(MSG_UPLOADED_PHOTO, GOTO_NEXT_PAGE_TIMEOUT);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImportFbPhotosSuccessEvent(ImportFbPhotosSuccessEvent event) {
    }

    /**
     * This handler subscribes to the same event type as onPhotoUploaded, so one posted
     * PhotoUploadSuccessEvent runs both, and two delayed messages are queued.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoUploadSuccessEvent(PhotoUploadSuccessEvent event) {
        tvUploadPhotoTips.setText(R.string.tips_successful_approval);
        tvSkip.setVisibility(View.GONE);
        ivUploadPhotoTips.setImageResource(R.drawable.complete_profile_upload_photo_successful);
        // The avatar is reloaded through PhotoLoader.setMyAvatar instead of from the event's
        // picture.
        PhotoLoader.setMyAvatar(ivUploadPhoto);
        btnUploadPhoto.setEnabled(false);
        mHandler.sendEmptyMessageDelayed(MSG_UPLOADED_PHOTO, GOTO_NEXT_PAGE_TIMEOUT);
    }

    /**
     * An avatar change made elsewhere leads to the same success state and delayed advance as an
     * upload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoUploadSuccessEvent(AvatarUpdatedEvent event) {
        tvUploadPhotoTips.setText(R.string.tips_successful_approval);
        tvSkip.setVisibility(View.GONE);
        ivUploadPhotoTips.setImageResource(R.drawable.complete_profile_upload_photo_successful);
        PhotoLoader.setMyAvatar(ivUploadPhoto);
        btnUploadPhoto.setEnabled(false);
        mHandler.sendEmptyMessageDelayed(MSG_UPLOADED_PHOTO, GOTO_NEXT_PAGE_TIMEOUT);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoUploadSuccessWithInsAndFbEvent(PhotoUploadSuccessWithInsAndFbEvent event) {
        // This handler differs from the others only in the tips text it shows.
        tvUploadPhotoTips.setText(R.string.tips_upload_photo_successful);
        tvSkip.setVisibility(View.GONE);
        ivUploadPhotoTips.setImageResource(R.drawable.complete_profile_upload_photo_successful);
        PhotoLoader.setMyAvatar(ivUploadPhoto);
        btnUploadPhoto.setEnabled(false);
        mHandler.sendEmptyMessageDelayed(MSG_UPLOADED_PHOTO, GOTO_NEXT_PAGE_TIMEOUT);
    }
}
