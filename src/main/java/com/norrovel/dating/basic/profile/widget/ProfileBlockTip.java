/*
 * Shows or hides a "blocked member" banner over a profile screen and sends block and unblock
 * requests for that profile's user. It keeps the banner, the moments adapter's block flag, an
 * optional listener, the item bean and a local state string in step. The constructor builds and
 * measures the banner, then registers this object on the event bus; onDestroy cancels pending
 * calls and unregisters. blockUser toggles: a current state of "1" sends an unblock request, any
 * other value leads to doBlock, usually after a confirmation dialog. Each request first posts a
 * UserBlockEvent tagged USERPROFILE_FRAGMENT before the server answers, and onEventUserBlock skips
 * events with that tag, so the banner only follows block changes made elsewhere.
 */
package com.norrovel.dating.basic.profile.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.adapter.BaseMomentsAdapter;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.callback.UnBlockCallBack;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.event.BrowseRefreshEvent;
import com.norrovel.dating.lib.event.LetMeetRemoveEvent;
import com.norrovel.dating.lib.event.ProfileRequestPrivateAlbumEvent;
import com.norrovel.dating.lib.event.UserBlockEvent;
import com.norrovel.dating.lib.event.UserProfileBlockEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.CustomAlertDialogUtil;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.widget.SnackTopPopup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

public class ProfileBlockTip {

    /**
     * Tag set on the events this class posts, so onEventUserBlock can tell them apart from events
     * posted by other screens.
     */
    protected final int USERPROFILE_FRAGMENT = 10001;
    /**
     * When true, blockUser skips the confirmation dialog and calls doBlock at once.
     */
    protected boolean isPause;
    /**
     * Once true, success callbacks still save the new block status through Utils.upBlockStatus but
     * return before touching views, the listener or the beans.
     */
    protected boolean isFinished;
    protected Context  mContext;
    protected UserProfileItemBean userProfileItemBean;

    /**
     * One field per kind of request, so onDestroy can cancel whichever ones are still pending.
     */
    private Call blockUnblockCall;
    private Call blockCall;
    private Call unBlockCall;

    private UserProfileBlockLegoListener legoListener;
    private TextView          mBlockTip = null;
    /**
     * Built once in initBlockTip and reused on every attach: full width, 40dp tall, pinned to the
     * top of a RelativeLayout parent.
     */
    private RelativeLayout.LayoutParams lp;
    private ViewGroup                   mRootView;
    private BaseMomentsAdapter          mActivityAdapter;

    /**
     * "1" means blocked and "0" means not blocked; blockUser reads it as the current state only
     * when no UserProfileBean is passed.
     */
    private String blockState = "0";

    public void setUserProfileItemBean(UserProfileItemBean userProfileItemBean) {
        this.userProfileItemBean = userProfileItemBean;
    }

    /**
     * Same as calling the constructor; a new instance is created on every call.
     */
    public static ProfileBlockTip getInstance(Context context, UserProfileItemBean
            userProfileItemBean, ViewGroup rootView, BaseMomentsAdapter
                                                          activityAdapter) {
        return new ProfileBlockTip(context, userProfileItemBean, rootView, activityAdapter);
    }

    /**
     * The fields must be assigned before initBlockTip runs, because it reads the context, the item
     * bean and the root view.
     */
    public ProfileBlockTip(Context context, UserProfileItemBean userProfileItemBean,
                            ViewGroup rootView, BaseMomentsAdapter activityAdapter) {
        mContext = context;
        this.userProfileItemBean = userProfileItemBean;
        mRootView = rootView;
        mActivityAdapter = activityAdapter;
        initBlockTip();
    }

    public void onViewCreated() {

    }

    public void onDestroy() {
        if (blockUnblockCall != null) {
            blockUnblockCall.cancel();
        }
        if (blockCall != null) {
            blockCall.cancel();
        }
        if (unBlockCall != null) {
            unBlockCall.cancel();
        }
        // Any exception from unregistering is swallowed, so teardown still completes after the
        // pending calls have been cancelled.
        try {
            EventUtils.unregisterEventBus(this);
        } catch (Exception e) {
        }
    }

    /**
     * Creates the banner view: white 14sp centred text on the block_tip_bg colour, at most two
     * lines, with 10dp side padding. LinkMovementMethod and a transparent highlight let any
     * clickable spans respond to taps without a coloured flash.
     */
    public void initBlockTip() {
        mBlockTip = new TextView(mContext);
        mBlockTip.setTextColor(Color.WHITE);
        mBlockTip.setBackgroundColor(mContext.getResources().getColor(R.color.block_tip_bg));
        mBlockTip.setTextSize(14);
        mBlockTip.setMovementMethod(LinkMovementMethod.getInstance());
        mBlockTip.setGravity(Gravity.CENTER);
        mBlockTip.setMaxLines(2);
        mBlockTip.setHighlightColor(Color.TRANSPARENT);
        String tipsStr = "";
        String tipsMessage = "";
        // With a null bean the text stays empty; addBlockTip fills it in later, for example after
        // setUserProfileItemBean.
        if (userProfileItemBean != null) {
            tipsStr = String.format(mContext.getResources().getString(R.string
                    .message_blocked_member), userProfileItemBean.getUsername());
        }

        tipsMessage = tipsStr;
        SpannableString spanStr = new SpannableString(tipsMessage);

        lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.dip2px(mContext, 40));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mBlockTip.setText(spanStr);
        mBlockTip.setPadding(ScreenUtils.dip2px(mContext, 10), 0, ScreenUtils.dip2px(mContext,
                10), 0);
        // Attach once so the tip gets measured, then detach until it is needed
        mRootView.addView(mBlockTip, lp);
        // Passing 0 for both specs means UNSPECIFIED, so the view is measured at its natural size
        // while briefly attached.
        mBlockTip.measure(0, 0);
        mRootView.removeView(mBlockTip);
        EventUtils.registerEventBus(this);
    }

    /**
     * Callers check getParent() == null first, because Android's addView throws if the view
     * already has a parent. Attaching the banner also switches the adapter into blocked mode.
     */
    public void addBlockTip() {

        // Rebuilds the text only when it is empty, so a banner built with a null bean still gets
        // the username once the bean has been set.
        if (mBlockTip != null && (mBlockTip.getText() == null || TextUtils.isEmpty(mBlockTip
                .getText().toString()))) {
            String tipsStr = "";
            String tipsMessage = "";
            if (userProfileItemBean != null) {
                tipsStr = String.format(mContext.getResources().getString(R.string
                        .message_blocked_member), userProfileItemBean.getUsername());
            }

            tipsMessage = tipsStr;
            SpannableString spanStr = new SpannableString(tipsMessage);
            mBlockTip.setText(spanStr);
        }

        if (mRootView != null) {
            mRootView.addView(mBlockTip, lp);
        }

        if (mActivityAdapter != null) {
            mActivityAdapter.setBlock(true);
        }
    }

    public TextView getBlockTip() {
        return mBlockTip;
    }

    /**
     * Detaches the banner and turns the adapter's blocked mode off; the reverse of addBlockTip.
     */
    public void removeBlockTip() {
        if (mRootView != null) {
            mRootView.removeView(mBlockTip);
        }

        if (mActivityAdapter != null) {
            mActivityAdapter.setBlock(false);
        }
    }

    public void setBlockLegoListener(UserProfileBlockLegoListener listener) {
        legoListener = listener;
    }

    /**
     * Only the exact string "1" counts as blocked in blockUser; every other value, including null,
     * sends it down the block path.
     */
    public void setBlockState(String blockState) {
        this.blockState = blockState;
    }

    public interface UserProfileBlockLegoListener {
        void onBlockStatusChanged(boolean isBlocked);
    }

    /**
     * When the user confirms, runs unBlock and removes the banner on success if it is still
     * attached.
     */
    public void showUnblockDialog(final UserProfileBean userProfileBean) {
        CustomAlertDialogUtil.getUnblockedDialog(mContext, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unBlock(new UnBlockCallBack() {
                    @Override
                    public void onSuccess() {
                        if (mBlockTip.getParent() != null) {
                            removeBlockTip();
                        }
                    }
                }, userProfileBean);
            }
        }).show();
    }

    public void blockUser(UserProfileBean userProfileBean) {
        blockUser(true, userProfileBean);
    }

    /**
     * Toggles the block state. For example, with a null bean and blockState "1" it sends
     * "un_block"; with "0", isShowDialog true and isPause false it shows a confirmation dialog,
     * and its Block button calls doBlock.
     */
    public void blockUser(boolean isShowDialog, final UserProfileBean userProfileBean) {
        // A passed bean's status takes priority over blockState, and that bean's getStatus() is
        // dereferenced without a null check.
        String status = userProfileBean == null ? blockState :
                userProfileBean.getStatus().getIsBlocked();
        if ("1".equals(status)) {
            // Tells other screens that the user is unblocked before the request is sent; onError
            // posts "1" to undo this, while onFailure leaves it in place.
            UserBlockEvent ube = new UserBlockEvent(userProfileItemBean.getUsr_id(), "0");
            ube.type = USERPROFILE_FRAGMENT;
            EventBus.getDefault().post(ube);

            blockUnblockCall = RestClient.block("un_block", userProfileItemBean.getUsr_id());
            blockUnblockCall.enqueue(new CustomCallBack<BaseBean>() {
                @Override
                public void onSuccess(Call<BaseBean> call, BaseBean response) {
                    // Saves the status before the isFinished check, so it is stored even if the
                    // screen has closed. Integer.parseInt throws if the user id is not numeric.
                    Utils.upBlockStatus(Integer.parseInt(userProfileItemBean.getUsr_id()), 0);
                    if (mContext == null || isFinished) {
                        return;
                    }

                    if (legoListener != null) {
                        legoListener.onBlockStatusChanged(false);
                    }
                    blockState = "0";
                    if (userProfileBean != null) {
                        userProfileBean.getStatus().setIsBlocked("0");
                    }
                    userProfileItemBean.setBlocked(false);
                    if (mBlockTip.getParent() != null) {
                        removeBlockTip();
                    }
                    notifyRefreshBrowserDataAfterBlockAction();
                }

                @Override
                public void onFailure(Call<BaseBean> call, Throwable t) {
                    super.onFailure(call, t);
                    // Requests cancelled by onDestroy end here too, but they show no offline
                    // popup.
                    if (!call.isCanceled()) {
                        showNoNetwork();
                    }
                }

                @Override
                public void onFinish(Call<BaseBean> call) {
                    super.onFinish(call);
                }

                @Override
                public void onError(BaseBean errorBean) {
                    // The server refused the unblock, so "1" is posted to restore other screens;
                    // this event is not given the USERPROFILE_FRAGMENT tag.
                    EventBus.getDefault().post(new UserBlockEvent(userProfileItemBean.getUsr_id()
                            , "1"));
                }
            });
        } else {
            // Pressing Cancel or touching outside the dialog closes it without blocking.
            if (isShowDialog && !isPause) {
                new CustomAlertDialog(mContext).builder()
                        .setTitle(R.string.Block_Alert_Tilte)
                        .setMsg(R.string.Block_Alert_Message)
                        .setPositiveButton(R.string.Block, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                doBlock();
                            }
                        }).setNegativeButton(R.string.Cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).setCanceledOnTouchOutside(true).show();

            } else {
                doBlock();
            }
        }
    }

    /**
     * Unblocks and, on success, removes the banner if it is attached.
     */
    public void unBlock(final UserProfileBean userProfileBean) {
        unBlock(new UnBlockCallBack() {
            @Override
            public void onSuccess() {
                if (mBlockTip.getParent() != null) {
                    removeBlockTip();
                }
            }
        }, userProfileBean);
    }

    /**
     * Sends the request only if the item bean is blocked or the passed bean's status is "1";
     * otherwise nothing happens and the callback is never called.
     */
    public void unBlock(@Nullable final UnBlockCallBack callBack, final UserProfileBean
            userProfileBean) {
        if (userProfileItemBean.isBlocked() || (userProfileBean != null && userProfileBean
                .getStatus().getIsBlocked().equals("1"))) {
            UserBlockEvent ube = new UserBlockEvent(userProfileItemBean.getUsr_id(), "0");
            ube.type = USERPROFILE_FRAGMENT;
            EventBus.getDefault().post(ube);

            unBlockCall = RestClient.block("un_block", userProfileItemBean.getUsr_id());
            unBlockCall.enqueue(new CustomCallBack<BaseBean>() {
                @Override
                public void onSuccess(Call<BaseBean> call, BaseBean response) {
                    Utils.upBlockStatus(Integer.parseInt(userProfileItemBean.getUsr_id()), 0);
                    if (mContext == null || isFinished) {
                        return;
                    }
                    // After a successful unblock, tells browse lists to refresh, clears the state
                    // in this object and both beans, tells the listener, then calls the caller's
                    // callback last.
                    notifyRefreshBrowserDataAfterBlockAction();
                    blockState = "0";
                    if (userProfileBean != null) {
                        userProfileBean.getStatus().setIsBlocked("0");
                    }
                    userProfileItemBean.setBlocked(false);
                    if (legoListener != null) {
                        legoListener.onBlockStatusChanged(false);
                    }

                    if (callBack != null) {
                        callBack.onSuccess();
                    }
                }

                @Override
                public void onFailure(Call<BaseBean> call, Throwable t) {
                    super.onFailure(call, t);

                    // onNetworkError is reported even for a cancelled call, before the
                    // cancellation check that controls the popup.
                    if (callBack != null) {
                        callBack.onNetworkError();
                    }

                    if (!call.isCanceled()) {
                        showNoNetwork();
                    }
                }

                @Override
                public void onFinish(Call<BaseBean> call) {
                    super.onFinish(call);
                }

                @Override
                public void onError(BaseBean errorBean) {
                    // Posts "1" to undo the earlier "0" for other screens, then passes the error
                    // on to the callback.
                    EventBus.getDefault().post(new UserBlockEvent(userProfileItemBean.getUsr_id()
                            , "1"));

                    if (callBack != null) {
                        callBack.onError();
                    }
                }
            });
        }
    }

    /**
     * Blocks without checking the current state. On success it saves status 1, tells the listener,
     * updates the bean and blockState, posts two UserProfileBlockEvent actions and a
     * LetMeetRemoveEvent, then attaches the banner if it is not already shown.
     */
    public void doBlock() {
        UserBlockEvent ube = new UserBlockEvent(userProfileItemBean.getUsr_id(), "1");
        ube.type = USERPROFILE_FRAGMENT;
        EventBus.getDefault().post(ube);

        blockCall = RestClient.block("block", userProfileItemBean.getUsr_id());
        blockCall.enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {
                Utils.upBlockStatus(Integer.parseInt(userProfileItemBean.getUsr_id()), 1);
                if (mContext == null || isFinished) {
                    return;
                }

                if (legoListener != null) {
                    legoListener.onBlockStatusChanged(true);
                }

                userProfileItemBean.setBlocked(true);
                blockState = "1";
                EventBus.getDefault().post(new UserProfileBlockEvent
                        ("action_block_user", userProfileItemBean));
                EventBus.getDefault().post(new UserProfileBlockEvent
                        ("action_block_user_on_connection",
                                userProfileItemBean));
                EventUtils.post(new LetMeetRemoveEvent(userProfileItemBean.getUsr_id()));

                if (mBlockTip.getParent() == null) {
                    addBlockTip();
                }
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                super.onFailure(call, t);
                if (!call.isCanceled()) {
                    showNoNetwork();
                }
            }

            @Override
            public void onFinish(Call<BaseBean> call) {
                super.onFinish(call);
            }

            @Override
            public void onError(BaseBean errorBean) {
                // The block was refused, so a "0" event with the USERPROFILE_FRAGMENT tag is
                // posted; this instance's own handler skips it.
                UserBlockEvent ube = new UserBlockEvent(userProfileItemBean.getUsr_id(), "0");
                ube.type = USERPROFILE_FRAGMENT;
                EventBus.getDefault().post(ube);

            }
        });
    }

    /**
     * Runs on the main thread, so it can change views. It acts only on events for this profile's
     * user that have isUnblocked set, and then clears the banner, the listener state and the local
     * state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void unBlockEvent(ProfileRequestPrivateAlbumEvent event) {
        if (event == null || TextUtils.isEmpty(event.userId) || !event.userId.equals
                (userProfileItemBean.getUsr_id())) {
            return;
        }

        if (event.isUnblocked) {
            if (mBlockTip.getParent() != null) {
                removeBlockTip();
            }
            if (legoListener != null) {
                legoListener.onBlockStatusChanged(false);
            }
            userProfileItemBean.setBlocked(false);
            blockState = "0";
        }
    }

    /**
     * With no thread mode given, EventBus calls this on the posting thread, so events that change
     * the banner must be posted from the main thread. Only the banner and the listener change
     * here; blockState and the bean are left as they are.
     */
    @Subscribe
    public void onEventUserBlock(UserBlockEvent userBlockEvent) {
        if (userBlockEvent.userId.equals(userProfileItemBean.getUsr_id()) && userBlockEvent.type
                != USERPROFILE_FRAGMENT) {
            // Attaches the banner for a "1" state only when it is not already shown, so duplicate
            // events do not add the view twice.
            if (mBlockTip.getParent() == null && "1".equals(userBlockEvent.blockState) &&
                    "1".equals(userBlockEvent.blockState)) {
                addBlockTip();
                if (legoListener != null) {
                    legoListener.onBlockStatusChanged(true);
                }

            } else if ("0".equals(userBlockEvent.blockState) && mBlockTip.getParent() != null) {
                removeBlockTip();
                if (legoListener != null) {
                    legoListener.onBlockStatusChanged(false);
                }
            }
        }
    }

    /**
     * Called only after an unblock succeeds; a successful block posts UserProfileBlockEvent
     * instead.
     */
    private void notifyRefreshBrowserDataAfterBlockAction() {
        EventBus.getDefault().post(new BrowseRefreshEvent(true));
    }


    /**
     * Assumes the context is a ToolbarActivity, so any other context throws ClassCastException;
     * the offline message drops down from that activity's toolbar.
     */
    public void showNoNetwork() {
        ToolbarActivity activity = ((ToolbarActivity) mContext);
        SnackTopPopup popup = new SnackTopPopup(activity, ViewUtils.getString(R.string
                .network_offline));
        popup.showAsDropDown(activity.getToolBar());
    }
}
