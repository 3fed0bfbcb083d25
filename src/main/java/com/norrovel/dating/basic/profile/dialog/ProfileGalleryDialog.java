/*
 * A full-screen pager over a user's pictures that handles the private ones in the same pager. It
 * reads the profile and start index from its arguments in onAttach. In onCreateView it builds the
 * adapter with two extra page views: one asks for private album access and one prompts an upgrade.
 * It also sets up page tracking, a report button and tap-to-close. Each page change calls
 * showTopAndDes, which computes the counter text and shows or hides the report icon and
 * description. Requesting access may first force an unblock or a profile-visibility dialog, and it
 * updates the request page's button and message in place.
 */
package com.norrovel.dating.basic.profile.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.profile.adapter.LargeAlbumWithPrivateViewPagerAdapter;
import com.norrovel.dating.basic.profile.album.UserAlbumManager;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.event.ProfileRequestPrivateAlbumEvent;
import com.norrovel.dating.lib.event.RequestPrivatePhotoEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.listener.OnReportListener;
import com.norrovel.dating.lib.report.ReportUtil;
import com.norrovel.dating.lib.sharedpreference.LockSharedpreferences;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.CustomAlertDialogUtil;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.lib.widget.MultipleTouchViewPager;

import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;

public class ProfileGalleryDialog extends DialogFragment {
    public static final String TAG = "GalleryDialogFragment";
    private int index;

    private UserProfileBean userProfileBean;

    private String userId;
    private String userName;

    private float lastX = 0.0F;

    /**
     * The index and profile travel in the arguments Bundle, so they are recreated with the
     * fragment and read back in onAttach.
     */
    public static ProfileGalleryDialog newInstance(int index, UserProfileBean userProfileBean) {
        ProfileGalleryDialog fragment = new ProfileGalleryDialog();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putSerializable("userProfileBean", userProfileBean);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        userProfileBean = (UserProfileBean) getArguments().getSerializable("userProfileBean");
        index = getArguments().getInt("index", 0);
        // With no profile, userId and userName stay null. onCreateView still dereferences
        // userProfileBean, so a profile is required in practice.
        if (userProfileBean != null) {
            userId = userProfileBean.getAccount().getUsr_id();
            userName = userProfileBean.getAccount().getUsername();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_gallery, container, false);
        MasonViewUtils.getInstance(getContext()).inject(this, contentView);
        pictureBeans = UserAlbumManager.getInstance().getUserAllPictureList(userProfileBean);
        publicPhotoNum = userProfileBean.getPictures().size();
        privatePhotoNum = userProfileBean.getPrivate_pictures().size();
        // With no public photos the index is shifted down by one, so an index of 1 becomes 0.
        if (publicPhotoNum == 0) {
            index--;
        }
        if (index >= pictureBeans.size() - 1) {
            currentPos = pictureBeans.size() - 1;
        }

        currentPos = index;

        // Access counts as approved only when the status string is exactly "1".
        isApproved = "1".equals(userProfileBean.getStatus().getRequested_private_album_approved());

        tvDescription.setVisibility(View.GONE);
        // The report icon shows only for a position inside the picture list, on someone else's
        // profile, and for a picture that is public or whose private album is approved.
        if (currentPos >= pictureBeans.size()) {
            ivReport.setVisibility(View.GONE);
        } else {
            if (userId.equals(App.getUser_2().getUsr_id())) {
                ivReport.setVisibility(View.GONE);
            } else {
                boolean isPrivate = pictureBeans.get(currentPos).isPrivate();
                if (!isPrivate || isApproved) {
                    ivReport.setVisibility(View.VISIBLE);
                } else {
                    ivReport.setVisibility(View.GONE);
                }
            }
        }
        // The adapter gets the approval flag, the prepared request-access page, the upgrade page,
        // and a callback it can run to close this dialog.
        largeAlbumWithPrivateViewPagerAdapter = new LargeAlbumWithPrivateViewPagerAdapter(getActivity(), userProfileBean, isApproved, addRequestPrivateView(), getUpgradeView(), new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });

        mViewPager.setAdapter(largeAlbumWithPrivateViewPagerAdapter);
        mViewPager.setPageMargin(0);
        mViewPager.setCurrentItem(index);
        // Keeps three pages on each side of the current one alive, so nearby images are not
        // rebuilt while swiping.
        mViewPager.setOffscreenPageLimit(3);

        showTopAndDes(currentPos);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // mOnDismissListener is told the new position on every page change, not only when
                // the dialog closes.
                currentPos = position;
                if (mOnDismissListener != null)
                    mOnDismissListener.onDismiss(currentPos);
                showTopAndDes(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ivReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report flow is given the viewed user's id and the option labels from
                // resources; on success a single-button confirmation dialog is shown.
                String[] reportOption = getResources().getStringArray((R.array.reportOption));
                ReportUtil.openReport(getActivity(), reportOption, userId, null, new OnReportListener() {
                    @Override
                    public void onReportSuccess() {
                        CustomAlertDialog customAlertDialog =
                                new CustomAlertDialog(getActivity()).builder()
                                        .setTitle(ViewUtils.getString(com.norrovel.dating.lib.R.string.Reported_common_words))
                                        .setNegativeButton(com.norrovel.dating.lib.R.string.label_ok, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        });
                        customAlertDialog.show();
                    }
                });
            }
        });
        // A tap without horizontal movement closes the gallery
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = motionEvent.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A lift within 10 pixels of where the touch began counts as a tap. For
                        // example, down at x=200 and up at x=205 closes the dialog. Returning
                        // false lets the pager still handle the touch, so swipes keep working.
                        if (Math.abs(lastX - motionEvent.getX()) < 10) {
                            dismiss();
                        }
                        break;
                }
                return false;
            }
        });
        return contentView;
    }

    private View getRequestPrivateView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_private_photo_request, null);
    }

    /**
     * This stores the request page's button, message and counter in fields, because requestAccess
     * and the request callbacks later update these same views.
     */
    private View addRequestPrivateView() {
        View view = getRequestPrivateView();
        btnRequestAccess = (Button) view.findViewById(R.id.btnRequestAccess);
        textViewRequestPrivateMessage = (TextView) view.findViewById(R.id.tvError);
        requestPrivateIndicator = (TextView) view.findViewById(R.id.tv_indicator);
        requestPrivateIndicator.setVisibility(View.VISIBLE);
        // The total is public + private + luxury-show pictures. With 3 public, 2 private and 1
        // luxury picture, allNum is 6 and this page reads "5/6".
        int allNum = publicPhotoNum;
        if (privatePhotoNum > 0) {
            allNum = allNum + privatePhotoNum;
        }
        int luxuryShowNum = 0;
        if (ViewUtils.getBoolean(R.bool.app_support_luxury_show)) {
            // The luxury-show count is the size of the extra-picture list under key "9", used only
            // when the feature flag is set.
            luxuryShowNum = ((LinkedList) userProfileBean.getExtra_pictures().get("9")).size();
        }
        allNum += luxuryShowNum;
        requestPrivateIndicator.setText("" + (publicPhotoNum + luxuryShowNum + 1) + "/" + allNum);
        ImageView imageViewPrivate = (ImageView) view.findViewById(R.id.user_profile_default_avatar);
        imageViewPrivate.setTag(true);
        String requestedPrivate;
        requestedPrivate = userProfileBean.getStatus().getRequsted_private_album();
        // Status "0" means no request has been sent yet. The button is then wired to
        // requestAccess, and the message uses the singular or plural text for the private count.
        // Any other value shows the disabled "request sent" state.
        if (!TextUtils.isEmpty(requestedPrivate) && "0".equals(requestedPrivate)) {
            btnRequestAccess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestAccess();
                }
            });
            if (privatePhotoNum > 0) {
                textViewRequestPrivateMessage.setText(ViewUtils.getString(privatePhotoNum > 1 ? R.string.tips_no_access : R.string.tips_no_access_single, privatePhotoNum));
            } else {
                textViewRequestPrivateMessage.setText("");
            }
            btnRequestAccess.setVisibility(View.VISIBLE);
        } else {
            btnRequestAccess.setEnabled(false);
            textViewRequestPrivateMessage.setVisibility(View.VISIBLE);
            textViewRequestPrivateMessage.setText(R.string.You_will_be_notified);
            btnRequestAccess.setText(R.string.Request_sent);
            btnRequestAccess.setVisibility(View.VISIBLE);
            btnRequestAccess.setTextColor(ViewUtils.getColor(R.color.text_common));
        }
        return view;
    }

    /**
     * Set by the caller; it receives the position of each newly selected page.
     */
    public OnDismissListener mOnDismissListener;

    public interface OnDismissListener {
        void onDismiss(int currentPosition);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @BindViewById
    private FrameLayout flContentView;

    @BindViewById
    private TextView tvIndicator;

    @BindViewById
    private TextView tvDescription;

    @BindViewById
    private MultipleTouchViewPager mViewPager;

    @BindViewById
    private ImageView ivReport;

    private TextView requestPrivateIndicator;
    private Button btnRequestAccess;
    private TextView textViewRequestPrivateMessage;
    private Call callRequestAccess;
    private int currentPos;
    private LargeAlbumWithPrivateViewPagerAdapter largeAlbumWithPrivateViewPagerAdapter;
    private List<PictureBean> pictureBeans;

    @OnClickEvent(ids = {"ivReport"})
    public void onClickEvent(View v) {
    }


    protected boolean isReportingConcern = false;


    /**
     * Checks run in order: a blocked user gets an unblock dialog; a profile hidden from everyone,
     * or shown to favourites only when this user is not a favourite, gets an open-profile dialog
     * whose callback retries requestAccess. Only when none applies is the request sent.
     */
    private void requestAccess() {
        if (isBlocked()) {
            CustomAlertDialogUtil.getUnblockedDialog(getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unBlock(userProfileBean.getAccount().getUsr_id());
                }
            }).show();
        } else if (LockSharedpreferences.getHideToAll(getActivity())) {
            showOpenProfile(getString(R.string.unhidden_profile_use_feature), new Runnable() {
                @Override
                public void run() {
                    requestAccess();
                }
            });
        } else if (LockSharedpreferences.getShowtofavoriteonly(getActivity())
                && !userProfileBean.getStatus().getIsFavorite().equals("1")) {
            showOpenProfile(getString(R.string.unhidden_profile_use_feature), new Runnable() {
                @Override
                public void run() {
                    requestAccess();
                }
            });
        } else {
            requestPrivateAlbumAccess(userId);
            // The button switches to the sent state right away, before the server replies; onError
            // in requestPrivateAlbumAccess puts it back if the request fails.
            btnRequestAccess.setEnabled(false);
            textViewRequestPrivateMessage.setVisibility(View.VISIBLE);
            textViewRequestPrivateMessage.setText(R.string.You_will_be_notified);
            btnRequestAccess.setText(R.string.Request_sent);
            btnRequestAccess.setTextColor(ViewUtils.getColor(R.color.text_common));
        }

    }

    /**
     * @return 是否是被屏蔽的用户
     */
    private boolean isBlocked() {
        // A missing profile is treated as blocked, which sends the user to the unblock dialog
        // instead of sending a request.
        if (userProfileBean != null) {
            return userProfileBean.getStatus().getIsBlocked().equals("1");
        }
        return true;
    }

    private Call callBlock;

    private void unBlock(String userId) {
        // The unblock call is only made while the local status flag is "1".
        if (userProfileBean.getStatus().getIsBlocked().equals("1")) {
            callBlock = RestClient.block("un_block", userId);
            final String unblockUserId = userId;
            callBlock.enqueue(new CustomCallBack<BaseBean>() {
                @Override
                public void onSuccess(Call<BaseBean> call, BaseBean response) {
                    ToastUtils.textToast(getActivity(), ViewUtils.getString(R.string.unblock_success));
                    // On success the local flag is cleared, an event carrying this user id is
                    // posted, and the block status is updated. The update parses the id with
                    // Integer.parseInt, so the id must be a decimal number string.
                    userProfileBean.getStatus().setIsBlocked("0");
                    EventUtils.post(new ProfileRequestPrivateAlbumEvent(unblockUserId, true));
                    Utils.upBlockStatus(Integer.parseInt(unblockUserId), 0);
                }

                @Override
                public void onFailure(Call<BaseBean> call, Throwable t) {
                    super.onFailure(call, t);
                }

                @Override
                public void onFinish(Call<BaseBean> call) {
                    super.onFinish(call);
                }

                @Override
                public void onError(BaseBean errorBean) {
                }
            });
        }
    }


    private int publicPhotoNum = 0;
    private int privatePhotoNum = 0;

    private void requestPrivateAlbumAccess(String userId) {

        callRequestAccess = RestClient.requestPrivateAlbum(userId);
        callRequestAccess.enqueue(new CustomCallBack() {
            @Override
            public void onSuccess(Call call, BaseBean response) {
                // Marking the status as requested locally keeps the request page showing the sent
                // state without reloading the profile.
                userProfileBean.getStatus().setRequsted_private_album("1");
                EventUtils.post(new RequestPrivatePhotoEvent());
            }

            @Override
            public void onError(BaseBean errorBean) {
                // If the fragment is no longer attached there is no context for dialogs or
                // resources, so the error is dropped.
                if (getContext() == null) {
                    return;
                }
                // Error code "200" opens the profile-visibility dialog, whose callback retries the
                // whole requestAccess check; other codes show a failure toast.
                if ("200".equals(errorBean.getErrcode())) {
                    CustomAlertDialogUtil.getOpenProfileDialog(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            requestAccess();
                        }
                    }).show();

                } else {
                    ToastUtils.textToast(R.string.user_profile_fail_request);
                }
                // On any error the button and message are reset to the unrequested state that
                // requestAccess set aside.
                btnRequestAccess.setText(R.string.Request_Access);
                btnRequestAccess.setEnabled(true);
                btnRequestAccess.setTextColor(ViewUtils.getColor(R.color.white));
                textViewRequestPrivateMessage.setVisibility(View.VISIBLE);
                textViewRequestPrivateMessage.setText(getResources().getString(R.string.tips_no_access));
            }
        });
    }

    private void showOpenProfile(String str, @android.support.annotation.Nullable final Runnable runnable) {
        // Builds the shared open-profile dialog with a custom message; the runnable is what runs
        // after the user goes ahead.
        CustomAlertDialogUtil.getOpenProfileDialog(getActivity(), runnable).setMsg(str).show();
    }

    private View getUpgradeView() {
        // A second, separate copy of the request layout is inflated and turned into the upgrade
        // page: title shown, lock icon hidden, and the button becomes an upgrade link.
        View view = getRequestPrivateView();
        View title = view.findViewById(R.id.__tvTitle);
        title.setVisibility(View.VISIBLE);
        TextView tvError = (TextView) view.findViewById(R.id.tvError);
        tvError.setText(R.string.upgrade_msg);

        view.findViewById(R.id.imageViewAlbumLockIcon).setVisibility(View.GONE);
        Button btnUpgrade = (Button) view.findViewById(R.id.btnRequestAccess);
        RelativeLayout.LayoutParams lpBtn = (RelativeLayout.LayoutParams) btnUpgrade.getLayoutParams();
        // Margins are given in dp and converted to pixels for the current screen density.
        lpBtn.topMargin = ScreenUtils.dip2px(getActivity(), 20);
        RelativeLayout.LayoutParams lpTitle = (RelativeLayout.LayoutParams) tvError.getLayoutParams();
        lpTitle.topMargin = ScreenUtils.dip2px(getActivity(), 10);
        btnUpgrade.setVisibility(View.VISIBLE);

        btnUpgrade.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        btnUpgrade.setBackground(ViewUtils.getDrawable(R.drawable.theme_button_bg));
        btnUpgrade.setText(R.string.upgrade_now);
        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button opens the page registered under the name "Upgrade".
                ActivityUtils.getInstance().openPage(getActivity(), "Upgrade");
            }
        });
        return view;
    }

    protected boolean isApproved = false;

    /**
     * Positions below public + luxury are freely viewable; later positions are private and
     * viewable only when approved. With 2 public, 0 luxury and 3 private pictures, not approved,
     * position 1 shows "2/5" and position 2 hides the counter, report icon and description.
     */
    private void showTopAndDes(int currentPosition) {
        int allNum = publicPhotoNum;
        if (privatePhotoNum > 0) {
            allNum = allNum + privatePhotoNum;
        }
        int luxuryShowNum = 0;
        if (ViewUtils.getBoolean(R.bool.app_support_luxury_show)) {
            luxuryShowNum = ((LinkedList) userProfileBean.getExtra_pictures().get("9")).size();
        }
        allNum += luxuryShowNum;
        if (currentPosition < publicPhotoNum + luxuryShowNum || (currentPosition >= publicPhotoNum + luxuryShowNum && isApproved)) {
            // The counter is hidden when the user has only one picture in total.
            if (allNum > 1) {
                tvIndicator.setVisibility(View.VISIBLE);
                tvIndicator.setText("" + (currentPosition + 1) + "/" + allNum);
            } else {
                tvIndicator.setVisibility(View.GONE);
            }

            if (userId.equals(App.getUser_2().getUsr_id())) {
                ivReport.setVisibility(View.GONE);
            } else {
                if (currentPosition >= pictureBeans.size()) {
                    ivReport.setVisibility(View.GONE);
                } else {
                    if (!isApproved && pictureBeans.get(currentPosition).isPrivate()) {
                        ivReport.setVisibility(View.GONE);
                    } else {
                        ivReport.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The description appears only for a position inside the picture list whose picture
            // has non-empty text.
            if (currentPosition < pictureBeans.size() && !TextUtils.isEmpty(pictureBeans.get(currentPosition).getDesc())) {
                tvDescription.setText(pictureBeans.get(currentPosition).getDesc());

                tvDescription.setVisibility(View.VISIBLE);
            } else {
                tvDescription.setVisibility(View.GONE);
            }
        } else {
            tvIndicator.setVisibility(View.GONE);
            ivReport.setVisibility(View.GONE);
            tvDescription.setVisibility(View.GONE);
        }
    }
}
