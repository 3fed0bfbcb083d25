package com.norrovel.dating.message.singlechat.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.baseenum.MainMenuItemEnum;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.constant.im.IMType;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.event.IMContactUIEvent;
import com.norrovel.dating.lib.event.IMGroupChatCreateEvent;
import com.norrovel.dating.lib.event.IMGroupChatDestroyEvent;
import com.norrovel.dating.lib.event.IMGroupChatRenameEvent;
import com.norrovel.dating.lib.event.IMJoinGroupChatEvent;
import com.norrovel.dating.lib.event.IMLeaveGroupChatEvent;
import com.norrovel.dating.lib.event.IMLoginStateEvent;
import com.norrovel.dating.lib.event.MainMenuItemClickEvent;
import com.norrovel.dating.lib.event.NetworkChangeEvent;
import com.norrovel.dating.lib.event.NoticeEvent;
import com.norrovel.dating.lib.event.QualityPictureEvent;
import com.norrovel.dating.lib.event.UserGoldServiceEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.service.StartServiceType;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.CacheUtils;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.RateUsUtil;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.view.RecyclerViewVerticalDivider;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.BadgeView;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.norrovel.dating.lib.widget.TopReminder;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.adapter.BaseRealmAdapter;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.groupchat.GroupChatActivity;
import com.norrovel.dating.message.groupchat.GroupChatCreateActivity;
import com.norrovel.dating.message.http.HttpApiClient;
import com.norrovel.dating.message.im.IMContactTask;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.message.im.iq.DeleteMsgSendIQ;
import com.norrovel.dating.message.im.provider.MsgHistoryProvider;
import com.norrovel.dating.message.model.GroupChatBean;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.sharedpreference.ConversationTipsPreferences;
import com.norrovel.dating.message.singlechat.activity.ChatActivity;
import com.norrovel.dating.message.singlechat.adapter.ConversationAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;

import retrofit2.Call;
import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Conversation list screen: shows the Realm-backed contact list, keeps the IM login banner in sync
 * with login-state events, and pages contacts in through IMContactTask (refresh uses mode 0, load
 * more uses mode 4).
 */
public class ConversationFragment extends BaseFragment implements XRecyclerView.LoadingListener {

    /**
     * Realm change callbacks are funnelled through this handler, so the list and empty-state
     * refresh runs as a queued message, not inside the change notification.
     */
    private Handler mHandler = new IMHandler();
    public static final int IM_DEFAULT_MSG = 0;
    public ConversationAdapter mAdapter;
    private TopReminder mTopReminder;
    private View mTopHoldToDeleteTips;
    private View mTopConversationGoldTips;
    private XRecyclerView mRecyclerView;
    private ProgressCombineView mProgressCombineView;
    private Button btnBrowse;
    private View deleteTipsBtn;
    private ViewGroup lnlGroupChats;
    /**
     * Next page number to ask for on load more. It starts at 2 because the first page is shown
     * right after setup, and a successful refresh sets it back to 2.
     */
    private int mPage = 2;
    /**
     * Page size used both for the server requests and for how many rows the adapter reveals per
     * page.
     */
    private final int mSize = 15;
    private MessageDao messageDao = new MessageDao();
    public RealmResults<IMUser> conversationList;
    private boolean isInitLiveSupport = false;
    private String titleStr = ViewUtils.getString(R.string.label_messages);
    /**
     * When true, setToolBar removes the toolbar tabs each time this fragment becomes visible.
     */
    private boolean isRemoveTab = true;

    /**
     * Also re-applies the toolbar right away, so a title set after the view exists shows at once.
     */
    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
        setToolBar();
    }

    /**
     * 是否移除Tab标签
     */
    public void setRemoveTab(boolean removeTab) {
        isRemoveTab = removeTab;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // 隐藏Toolbar左边的ImageView
        ((ToolbarActivity) getActivity()).setLeftImgVisible(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        EventUtils.registerEventBus(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            setToolBar();

            // 消息Fragment显示的时候将App.needShowMessageNotification = false
            App.needShowMessageNotification = false;

            // Re-check the stored IM login state each time the fragment is shown, because login
            // events may have come in while it was hidden.
            showTopReminder(CacheUtils.getInstance().isIMLoginState());
        } else {
            // 消息Fragment隐藏的时候将App.needShowMessageNotification = true
            App.needShowMessageNotification = true;
        }
    }

    /**
     * 显示RateUsDialog
     */
    public void showRateUsDialog() {
        if (messageDao != null) {
            int count = messageDao.countReceivedConversations();
            if (RateUsUtil.shouldShow(mContext)) {
                // The prompt only appears once at least 10 received conversations exist and
                // RateUsUtil also allows it. With 12, the count 12 is formatted into the message.
                if (count >= 10) {
                    String str = String.format(getString(R.string.you_have_received_over_xx_messages_on_total), count + "");
                    RateUsUtil.showRateUsDialog(mContext, str);
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // setUserVisibleHint can run before the fragment is attached. With mActivity still null
        // the views are not bound, so nothing is done.
        if (mActivity != null) {
            if (isVisibleToUser) {
                setToolBar();

                // 消息Fragment显示的时候将App.needShowMessageNotification = false
                App.needShowMessageNotification = false;

                showTopReminder(CacheUtils.getInstance().isIMLoginState());
            } else {
                // 消息Fragment隐藏的时候将App.needShowMessageNotification = true
                App.needShowMessageNotification = true;
            }
        }
    }

    public void setToolBar() {
        // A null activity means the fragment is detached and there is no toolbar to update.
        ToolbarActivity toolbar = (ToolbarActivity) mActivity;
        if (toolbar != null) {
            if (isRemoveTab) {
                toolbar.removeTab();
            }
            toolbar.setCenterTitle(titleStr);
        }
    }


    /**
     * isState is compared with the IMLOGINTYPE names, so a null value throws here. Any state other
     * than SUCCESS turns off pull-to-refresh and load-more, so no contact request is started
     * without a login.
     */
    private void showTopReminder(String isState) {
        if (isState.equals(IMType.IMLOGINTYPE.SUCCESS.toString())) {
            mTopReminder.dismiss();
            mRecyclerView.setPullRefreshEnabled(true);
            mRecyclerView.setLoadingMoreEnabled(true);

            showTopTips();

        } else {
            // Both tip bars give way to the connection banner while not logged in.
            mTopConversationGoldTips.setVisibility(View.GONE);
            mTopHoldToDeleteTips.setVisibility(View.GONE);

            if (isState.equals(IMType.IMLOGINTYPE.CONNECTION.toString())) {
                mTopReminder.setTheme(3);
                mTopReminder.show(mContext.getString(R.string.tips_connecting), false, true);
            } else if (isState.equals(IMType.IMLOGINTYPE.FAIL.toString())) {
                mTopReminder.setTheme(2);
                mTopReminder.show(getString(R.string.tips_im_unreachable), false, false);
            } else if (isState.equals(IMType.IMLOGINTYPE.LOADING.toString())) {
                mTopReminder.setTheme(3);
                mTopReminder.show(getString(R.string.loading), false, true);
            }

            mRecyclerView.setPullRefreshEnabled(false);
            mRecyclerView.setLoadingMoreEnabled(false);
        }
    }

    /**
     * At most one tip bar shows at a time. The gold-member tip comes first, and the long-press
     * delete tip only shows once the gold tip is dismissed or does not apply.
     */
    private void showTopTips() {
        // 黄金会员删除消息的提示
        if (App.getUser_2().isGolden() &&
                !ConversationTipsPreferences.fetch(getContext(), "GOLD_TIPS")) {
            mTopConversationGoldTips.setVisibility(View.VISIBLE);
            mTopHoldToDeleteTips.setVisibility(View.GONE);
        }
        // 长按删除消息的提示
        else if (!ConversationTipsPreferences.fetch(getContext(), "DELETE_TIPS")) {
            mTopConversationGoldTips.setVisibility(View.GONE);
            mTopHoldToDeleteTips.setVisibility(View.VISIBLE);
        } else {
            mTopConversationGoldTips.setVisibility(View.GONE);
            mTopHoldToDeleteTips.setVisibility(View.GONE);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conversation, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        // Views must be bound before setToolBar and initConversionList, since the list setup and
        // showTopReminder use these fields directly.
        bindViews();

        setToolBar();

        initConversionList();
    }

    private void bindViews() {
        mTopReminder = (TopReminder) bindViewById(R.id.mTopReminder, true);
        mTopHoldToDeleteTips = bindViewById(R.id.tvTips);
        mTopConversationGoldTips = bindViewById(R.id.conversationGoldTips, true);
        mProgressCombineView = (ProgressCombineView) bindViewById(R.id.mProgressCombineView);
        mRecyclerView = (XRecyclerView) bindViewById(R.id.mRecyclerView);
        btnBrowse = (Button) bindViewById(R.id.btnBrowse, true);
        deleteTipsBtn = bindViewById(R.id.deleteTipsBtn, true);
        bindViewById(R.id.tvNewGroupChat, true);
        lnlGroupChats = (ViewGroup) bindViewById(R.id.lnlGroupChats);
    }

    private void initConversionList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new RecyclerViewVerticalDivider(2));
        mRecyclerView.setLoadingListener(this);

        // The query must exist before the adapter is built, because the adapter and the change
        // listener below both hold this same RealmResults.
        loadIMUsers();
        mAdapter = new ConversationAdapter(getActivity(), messageDao, conversationList);
        // Start by showing one page: allPageSize is 15 × 1 = 15 rows.
        goToPageAndNotify(1, mSize);
        mAdapter.setOnItemClickListener(new BaseRealmAdapter.OnItemClickListener<IMUser>() {
            @Override
            public void onItemClick(View view, IMUser item, int position) {
                clearUnRead(mAdapter.getItem(position));
                openChat(item);
            }
        });

        // Any Realm write that touches the conversation set (incoming messages, deletions, unread
        // resets) reaches the UI through this listener and also tells other screens the counts may
        // have changed.
        conversationList.addChangeListener(new RealmChangeListener<RealmResults<IMUser>>() {
            @Override
            public void onChange(RealmResults<IMUser> element) {
                mHandler.sendEmptyMessage(IM_DEFAULT_MSG);

                EventUtils.post(new NoticeEvent());
            }
        });

        // 长按删除对某个人的聊天回话
        mAdapter.setOnItemLongClickListener(new BaseRealmAdapter.OnItemLongClickListener<IMUser>() {
            @Override
            public void onItemLongClick(View view, final IMUser item, int position) {
                deleteConversion(item);
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        // Passing false always shows the list instead of the empty view, so the first frame does
        // not flash "no conversations" before data arrives.
        updateResultPage(false);

        if (!ViewUtils.getBoolean(R.bool.left_menu_has_browse_item)) {
            btnBrowse.setVisibility(View.GONE);
        }

        // 判断登录状态
        showTopReminder(CacheUtils.getInstance().isIMLoginState());

        showGroupChats();

        // 刷新联系人
        mRecyclerView.refresh();

        // The guard only covers first setup. Every IMLoginStateEvent calls initLiveSupport again,
        // and the null lookups inside keep that from refetching accounts that are already stored.
        if (!isInitLiveSupport) {
            initLiveSupport(); // 初始化LiveSupport
        }
    }

    @Override
    protected BadgeView showNumRedPoint(View targetView, int num) {
        // 显示红色角标
        BadgeView badgeView = (BadgeView) targetView.getTag();

        // One BadgeView is cached per target view in its tag, so repeated calls reuse it instead
        // of stacking new badges.
        if (badgeView == null) {
            badgeView = createNumBadgeView(mContext, targetView);

            targetView.setTag(badgeView);
        }

        // Counts from 1 to 9 get a fixed 14dp width so a single digit shows as a round dot.
        if (num < 10 && num > 0) {
            int width = ScreenUtils.dip2px(mContext, 14.0f);
            badgeView.setWidth(width);
        } else if (!TextUtils.isEmpty(badgeView.getText()) && !badgeView.getText().toString().contains("+")) {
            if (Integer.parseInt(badgeView.getText().toString()) < 10) {
                badgeView.hide();
                badgeView = createNumBadgeView(getContext(), targetView);
            }

        }
        // Counts of 999 and above are shown as "999+". A count of 0 or less hides the badge.
        if (num < 999) {
            badgeView.setText(num + "");
        } else {
            badgeView.setText("999+");
        }

        if (num > 0) {
            badgeView.show();
        } else {
            badgeView.hide();
        }

        return badgeView;
    }

    /**
     * 删除聊天对话列表
     */
    public void deleteConversion(@NonNull final IMUser item) {

        new CustomAlertDialog(getActivity()).builder()
                .setMsg(R.string.tips_delete_conversion)
                .setPositiveButton(R.string.btn_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //删除messageUserID的wink提醒
                        Call<String> call = HttpApiClient.reminderOfDeleteWink(item.getUserid() + "");
                        call.enqueue(new retrofit2.Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {

                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {

                            }
                        });
                        // The local row is removed at once. The Realm change listener will also
                        // trigger a UI refresh.
                        deleteConversion(item.getUserid());
                        mAdapter.notifyDataSetChanged();
                        updateResultPage(true);

                        // The unread total is worked out again after the delete and is both cached
                        // and posted, so tab badges drop that user's unread messages.
                        int count = getAllUnreadMsgCount();
                        NoticeEvent noticeEvent = new NoticeEvent();
                        App.getInstance().cache_noticeBean.message_count = count;
                        noticeEvent.messagePoint = count;
                        EventBus.getDefault().post(noticeEvent);
                    }
                })
                .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    /**
     * Deletes the history with this user on the IM server through an IQ stanza, then removes the
     * local conversation row.
     */
    public void deleteConversion(final Integer userId) {

        // 删除服务器数据
        rx.Observable.create(new rx.Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(rx.Subscriber<? super Boolean> subscriber) {
                DeleteMsgSendIQ iq = new DeleteMsgSendIQ("" + String.valueOf(userId));
                iq.setFrom(IMManager.getJIDName(App.getUser_2().getUsername()));

                // Removing the provider first and adding it again makes sure MsgHistoryProvider is
                // the one registered for this element and namespace, whatever was registered
                // before.
                ProviderManager.removeIQProvider(DeleteMsgSendIQ.ElementName, DeleteMsgSendIQ.NameSpace);
                ProviderManager.addIQProvider(DeleteMsgSendIQ.ElementName, DeleteMsgSendIQ.NameSpace, new MsgHistoryProvider());
                AndFilter filter = new AndFilter(new StanzaIdFilter(iq.getStanzaId()), new StanzaTypeFilter(IQ.class));
                try {
                    // When not connected, the send fails and the error is only printed. The server
                    // copy stays, but the local row below is still deleted.
                    IMManager.getInstance().getConnection().sendStanza(iq);
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Boolean s) {
                    }
                });

        // 删除数据库数据
        String userKey = App.getUser_2().getUsr_id() + userId;
        IMManager.keepDeletedTime(userKey);
        messageDao.deleteIMUser(userKey);
    }

    public int getAllUnreadMsgCount() {
        int count = messageDao.getAllUnreadMsgCount();
        return count;
    }

    private void loadIMUsers() {

        conversationList = messageDao.getIMUsers(ViewUtils.getBoolean(R.bool.is_show_MMCounselor));

    }

    /**
     * Shows the first page × count rows. For example, page 3 with count 15 reveals 45 rows.
     */
    private void goToPageAndNotify(int page, int count) {

        mAdapter.allPageSize = count * page;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Realm objects can only be changed inside a write transaction on the Realm that owns them,
     * here messageDao's own instance.
     */
    public void clearUnRead(IMUser imUser) {
        // 清除红色角标
        Realm r = messageDao.mRealm;
        r.beginTransaction();
        imUser.setNewMsgCount(0);
        r.commitTransaction();
    }

    private void openChat(IMUser item) {
        Bundle bundle = new Bundle();
        bundle.putInt("messageUserID", item.getUserid());
        bundle.putBoolean("is_show_keyboard", false);
        // The flag is true when the block value is "0".
        bundle.putBoolean("messageUserIsBlock", "0".equals(item.getBlock() + ""));

        ActivityUtils.getInstance().switchActivity(mContext, ChatActivity.class, bundle);
    }

    /**
     * 初始化两个Live Support的账号，数据库没有时从服务器获取
     */
    private void initLiveSupport() {
        // Set first, so the onCreate-time setup runs this once even if both requests fail.
        isInitLiveSupport = true;

        if (ViewUtils.getBoolean(R.bool.is_show_MMCounselor)) {
            // Each special account is fetched by username only when it is not already in the local
            // database.
            IMUser liveSupportUser = messageDao.getIMUserByUserName("LiveSupport");
            if (liveSupportUser == null) {// 本地数据库没有空判断
                Call<UserProfileBean> liveSupportCall = RestClient.getUserProfileByName("LiveSupport");
                liveSupportCall.enqueue(new CustomCallBack<UserProfileBean>() {
                    @Override
                    public void onSuccess(Call<UserProfileBean> call, UserProfileBean userBean) {
                        // The response can arrive after onDestroy has closed the Realm. Writing to
                        // a closed Realm would throw, so the write is skipped then.
                        if (userBean.getAccount() != null && !isRealmClose()) {
                            // The existing row is reused when present, so a stored unread count is
                            // not reset to 0.
                            IMUser imUser = messageDao.getIMUser(App.getUser_2().getUsr_id() + userBean.getAccount().getUsr_id());
                            if (imUser == null) {
                                // parseInt throws if the server sends a user id that is not
                                // numeric.
                                imUser = new IMUser(App.getUser_2().getUsr_id(), Integer.parseInt(userBean.getAccount().getUsr_id()));
                                imUser.setNewMsgCount(0);
                            }
                            imUser.setGender(userBean.getAccount().getGender());
                            imUser.setUsername(userBean.getAccount().getUsername());

                            messageDao.insertOrUpdate(imUser);
                        }
                    }

                    @Override
                    public void onFailure(Call<UserProfileBean> call, Throwable t) {
                        super.onFailure(call, t);

                    }

                    @Override
                    public void onFinish(Call<UserProfileBean> call) {
                        super.onFinish(call);

                    }

                    @Override
                    public void onError(BaseBean errorBean) {

                    }
                });
            }

            IMUser mmCounselor = messageDao.getIMUserByUserName("MMCounselor");
            if (mmCounselor == null) {// 本地数据库没有空判断
                Call<UserProfileBean> mMCounselorCall = RestClient.getUserProfileByName("MMCounselor");
                mMCounselorCall.enqueue(new CustomCallBack<UserProfileBean>() {
                    @Override
                    public void onSuccess(Call<UserProfileBean> call, UserProfileBean userBean) {
                        if (userBean.getAccount() != null && !isRealmClose()) {
                            IMUser imUser = messageDao.getIMUser(App.getUser_2().getUsr_id() + userBean.getAccount().getUsr_id());
                            if (imUser == null) {
                                imUser = new IMUser(App.getUser_2().getUsr_id(), Integer.parseInt(userBean.getAccount().getUsr_id()));
                                imUser.setNewMsgCount(0);
                            }
                            imUser.setGender(userBean.getAccount().getGender());
                            imUser.setUsername(userBean.getAccount().getUsername());

                            messageDao.insertOrUpdate(imUser);
                        }
                    }

                    @Override
                    public void onFailure(Call<UserProfileBean> call, Throwable t) {
                        super.onFailure(call, t);

                    }

                    @Override
                    public void onFinish(Call<UserProfileBean> call) {
                        super.onFinish(call);

                    }

                    @Override
                    public void onError(BaseBean errorBean) {

                    }
                });
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // 消息Fragment显示的时候将App.needShowMessageNotification = false
        App.needShowMessageNotification = false;
    }

    @Override
    public void onRefresh() {
        // When the IM connection is down, a restart login is started. The contact request below
        // still goes out right away.
        if (!IMManager.getInstance().getConnection().isConnected()) {
            RestClient.login(StartServiceType.TYPE.RESTART.toString());
        }
        // 刷新全部已经联系过的联系人
        IMContactTask task = new IMContactTask(App.getUser_2().getUsr_id(), 0, mSize);
        task.enqueue();
    }

    @Override
    public void onLoadMore() {
        // Mode 4 asks for page mPage. The result comes back as uiState 4, or uiState 6 when the
        // server has no more data.
        new IMContactTask(App.getUser_2().getUsr_id(), 4, mPage, mSize).enqueue();
    }

    @OnClickEvent(ids = {"mTopReminder", "btnBrowse"})
    public void onClickEvent(View view) {
        // Skipped after detach and for rapid repeat taps.
        if (mActivity == null || ViewUtils.isFastClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.mTopReminder) {
            reLogin();
        } else if (id == R.id.btnBrowse) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_taeget_menu_item", MainMenuItemEnum.MATCH_RESET);
            openPage("Main", bundle);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (mActivity == null || ViewUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.conversationGoldTipsBtn ||
                v.getId() == R.id.conversationGoldTips) {
            mTopConversationGoldTips.setVisibility(View.GONE);
            // Storing the flag makes the dismissal permanent, and showTopTips then moves on to the
            // next tip if one is still pending.
            ConversationTipsPreferences.store(getActivity(), "GOLD_TIPS");
            showTopTips();
        }
        else if (v.getId() == R.id.deleteTipsBtn) {
            mTopHoldToDeleteTips.setVisibility(View.GONE);
            ConversationTipsPreferences.store(getActivity(), "DELETE_TIPS");
            showTopTips();
        }
        else if (v.getId() == R.id.btnBrowse) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_taeget_menu_item", MainMenuItemEnum.MATCH_RESET);
            openPage("Main", bundle);
        }
        else if (v.getId() == R.id.mTopReminder) {
            reLogin();
        }
        else if (v.getId() == R.id.tvNewGroupChat) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(GroupChatCreateActivity.action_invite_more_members, false);
            ActivityUtils.getInstance().switchActivity(mContext, GroupChatCreateActivity.class, bundle);
        }
    }

    /**
     * The groups the member is in, one row each above the conversations; a tap opens the group.
     */
    private void showGroupChats() {
        if (isRealmClose()) return;
        lnlGroupChats.removeAllViews();
        for (GroupChatBean group : messageDao.mRealm.where(GroupChatBean.class).findAll()) {
            View row = LayoutInflater.from(mContext).inflate(R.layout.item_conversion, lnlGroupChats, false);
            ((TextView) row.findViewById(R.id.tvUsername)).setText(group.getGroupChatNaturalName());
            final Bundle bundle = new Bundle();
            bundle.putString("groupChatName", group.getGroupChatName());
            bundle.putString("groupChatNaturalName", group.getGroupChatNaturalName());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.getInstance().switchActivity(mContext, GroupChatActivity.class, bundle);
                }
            });
            lnlGroupChats.addView(row);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupChatJoined(IMJoinGroupChatEvent event) {
        showGroupChats();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupChatCreated(IMGroupChatCreateEvent event) {
        showGroupChats();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupChatRenamed(IMGroupChatRenameEvent event) {
        showGroupChats();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupChatLeft(IMLeaveGroupChatEvent event) {
        showGroupChats();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupChatDestroyed(IMGroupChatDestroyEvent event) {
        showGroupChats();
    }

    private void reLogin() {
        // 重新登录
        RestClient.login(StartServiceType.TYPE.RESTART.toString());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkGold(UserGoldServiceEvent event) {
        showTopTips();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkNetState(NetworkChangeEvent event) {
        if (event.networkAvailable) {
            String mIMLoginState = CacheUtils.getInstance().isIMLoginState();
            // Log in again only when there is no connection object yet or the last login failed,
            // so a live or still-connecting session is not restarted.
            if (IMManager.getXMPPTCPConnection() == null || IMType.IMLOGINTYPE.FAIL.toString().equals(mIMLoginState)) {
                reLogin();
            }
        } else {
            showTopReminder(IMType.IMLOGINTYPE.FAIL.toString());
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginIM(IMLoginStateEvent imLoginStateEvent) {//登录事件
        if (mTopReminder != null) {
            showTopReminder(imLoginStateEvent.isState);

            // After a successful login an empty list is refreshed again, since the request at
            // startup may have been blocked while offline.
            if (IMType.IMLOGINTYPE.SUCCESS.toString().equals(imLoginStateEvent.isState) && mAdapter.getItemCount() == 0) {
                mRecyclerView.refresh();
            }

            initLiveSupport(); // 初始化LiveSupport

        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUI(IMContactUIEvent event) {
        switch (event.uiState) {
            case 0:
                // isUpdated false means nothing changed. The spinner is still stopped and the
                // empty state re-checked, but paging is not reset.
                if (event.isUpdated) {
                    goToPageAndNotify(1, mSize);
                    mPage = 2;
                }

                mRecyclerView.refreshComplete();
                mRecyclerView.setNoMore(false);
                updateResultPage(true);
                break;
            case 4:
                if (event.isUpdated) {
                    goToPageAndNotify(event.page, mSize);
                    // mPage is only advanced when the page actually brought data, so a failed or
                    // empty load asks for the same page again.
                    mPage++;
                }
                mRecyclerView.loadMoreComplete();
                break;
            case 6://服务器数据已加载结束
                // The last page is always revealed and no-more is turned on, which stops further
                // load-more calls until the next refresh.
                goToPageAndNotify(event.page, mSize);
                mRecyclerView.loadMoreComplete();
                mRecyclerView.setNoMore(true);
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshUI(QualityPictureEvent event) {
        mRecyclerView.refresh();
    }

    /**
     * 更新页面
     **/
    public void updateResultPage(boolean isSuccess) {
        // Reading RealmResults after the Realm has been closed throws, so UI updates stop once
        // teardown has begun.
        if (isRealmClose()) return;//Realm已关闭时不更新UI控件

        // The empty view only replaces the list after a load has finished with zero rows.
        if (isSuccess && mAdapter.getItemCount() == 0) {
            mProgressCombineView.showCustom();
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mProgressCombineView.showContent();
            mRecyclerView.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        }
    }

    public boolean isRealmClose() {
        // Without a dao or a Realm instance this counts as open.
        return (messageDao != null && messageDao.mRealm != null) ? messageDao.mRealm.isClosed() : false;
    }

    @Override
    public void onStop() {
        super.onStop();

        // 消息Fragment隐藏的时候将App.needShowMessageNotification = true
        App.needShowMessageNotification = true;

    }


    @Override
    public void onDestroy() {
        // Both onDestroy and onDetach unregister and close the Realm, so these two calls must stay
        // safe to run twice.
        EventUtils.unregisterEventBus(this);
        messageDao.closeRealm();

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        EventUtils.unregisterEventBus(this);
        messageDao.closeRealm();

        super.onDetach();
    }

    private class IMHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IM_DEFAULT_MSG:
                    updateResultPage(true);
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void goTop(MainMenuItemClickEvent event) {
        // 点击Main底下的Tab
        if (event != null && mRecyclerView != null && realVisible() && event.menuItem == MainMenuItemEnum.NONE) {
            mRecyclerView.scrollToPosition(0);
        }
    }
}
