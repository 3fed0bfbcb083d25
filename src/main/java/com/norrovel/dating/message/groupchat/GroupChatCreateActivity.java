/*
 * Lets the user pick people for a new group chat, or add more people to an existing one, then
 * creates the chat or sends the invitations. The recycler lists the user's connections, or
 * name-search results whenever the query field has text, and loads both in pages of 30 through
 * onRefresh and onLoadMore. Each picked person appears twice: as a selection in the adapter and as
 * a name chip placed before the query field inside the wrapping row. Both views must be changed
 * together, and the item-click, chip-click and backspace handlers do that. The toolbar action
 * reads the adapter's selections and either starts group creation through GroupChatManager or
 * invites the newly picked members in the background.
 */
package com.norrovel.dating.message.groupchat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.am.utility.utils.NetworkUtil;
import com.norrovel.dating.lib.adapter.BaseAdapter;
import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.BrowseBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.event.IMGroupChatInviteEvent;
import com.norrovel.dating.lib.event.UserProfileBlockEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.http.HttpApiClient;
import com.norrovel.dating.message.model.ConnectionsBean;
import com.norrovel.dating.message.model.GroupChatBean;
import com.norrovel.dating.message.widget.AutoWrapLinearLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * Runs in one of two modes set by an intent flag: creating a chat, which requires a group name, or
 * inviting more members, which hides the name field and pre-selects the current members as locked
 * chips.
 */
@BindLayoutById(layoutId = "activity_groupchat_create")
public class GroupChatCreateActivity extends ToolbarActivity implements XRecyclerView.LoadingListener {

    /**
     * Intent extra key for a boolean; when it is true the page invites members to the chat named
     * by the "groupChatName" extra instead of creating a new one.
     */
    public static final String action_invite_more_members = "action_invite_more_members";
    @BindViewById(id = "group_chat_name")
    private EditText mGroupName;
    @BindViewById(id = "create_btn")
    private TextView mCreateTextView;
    @BindViewById(id = "message_mRecyclerView")
    private XRecyclerView mRecyclerView;
    @BindViewById(id = "progressCombineView")
    private ProgressCombineView mProgressCombineView;
    @BindViewById(id = "groupchat_add_user")
    private View mAddBtn;
    @BindViewById(id = "groupchat_users_edit")
    private EditText mAddUserNames;
    @BindViewById(id = "groupchat_users_edit_root")
    private AutoWrapLinearLayout mAddUserNamesRoot;
    @BindViewById(id = "fixedHeightScrollView")
    private ScrollView mScrollView;
    private GroupChatCreateAdapter mAdapter;
    /**
     * Connections shown when the query field is empty; it is refilled from offset 0 on refresh and
     * extended by load-more.
     */
    private List<UserProfileItemBean> mListBean = new LinkedList<>();
    /**
     * Name-search results shown while the query field has text; it is cleared when the query is
     * emptied.
     */
    private List<UserProfileItemBean> mSearchListBean = new LinkedList<>();

    private Call searchCall;
    private Call refreshCall;
    private Call loadMoreCall;

    /**
     * Search and connection paging keep separate counters, so switching between the query and the
     * connections list does not disturb the other list's position.
     */
    private int searchPageNum = 0;
    private int pageNum = 0;
    /**
     * Page size for both requests; the connections request turns a page number into an item
     * offset, so page 2 starts at item 60.
     */
    private int offset = 30;
    private boolean isInviteMoreMembers = false;

    private String mGroupChatName = null;

    @Override
    protected void getExtraData() {
        // Read before initUI, which uses these values to pick the title, hide the name field and
        // build the locked chips.
        isInviteMoreMembers = getIntent().getBooleanExtra(action_invite_more_members, false);
        mGroupChatName = getIntent().getStringExtra("groupChatName");
        String json = getIntent().getStringExtra("groupChatList");
        // With no member list in the intent, userProfileItemBeanList stays the empty list from its
        // initializer, so the seeding loop in initUI does nothing.
        if (!TextUtils.isEmpty(json)) {
            userProfileItemBeanList = JSON.parseArray(json, UserProfileItemBean.class);
        }

    }

    @Override
    protected void initUI() {
        if (isInviteMoreMembers) {
            setCenterTitle(R.string.Friends);
            mGroupName.setVisibility(View.GONE);
        } else {
            setCenterTitle(R.string.New_group_chat);
        }
        EventUtils.registerEventBus(this);
        // The runnable lets the adapter refresh the toolbar action when its selection changes; the
        // member map is passed while still empty and is filled at the end of this method.
        mAdapter = new GroupChatCreateAdapter(this, mListBean, new Runnable() {
            @Override
            public void run() {
                GroupChatCreateActivity.this.invalidateOptionsMenu();
            }
        }, userProfileItemBeanListMap);

        mGroupNameTextWatcher = new TextWatcher() {
             @Override
             public void beforeTextChanged(CharSequence s, int start, int count, int after) {
             }

             @Override
             public void onTextChanged(CharSequence s, int start, int before, int count) {
                 // Setting new text fires this watcher again, so the text is cleaned one step at a
                 // time until it is stable. For example "a   b" with three spaces becomes "a  b"
                 // and then "a b".
                 if (s.length() > 0 && ' ' == s.charAt(0)) {
                     mGroupName.setText(s.toString().trim());
                 } else if (s.toString().contains("  ")) {
                     mGroupName.setText(s.toString().replace("  ", " "));
                 }
             }

             @Override
             public void afterTextChanged(Editable s) {
                 // The action button's enabled state depends on the name being non-empty, so the
                 // menu is rebuilt after every edit.
                 invalidateOptionsMenu();
             }
         };
        mGroupName.addTextChangedListener(mGroupNameTextWatcher);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setLoadingListener(this);
        mRecyclerView.setAdapter(mAdapter);
        // Starts the first load; XRecyclerView calls onRefresh, which fetches connections because
        // the query field is still empty.
        mRecyclerView.refresh();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Hides the keyboard once a drag or fling begins so it does not cover the list.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    ScreenUtils.hideSoftKeyboardIfShow(GroupChatCreateActivity.this);
                }
            }
        });

        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<UserProfileItemBean>() {
            @Override
            public void onItemClick(View view, final UserProfileItemBean item, int position) {
                // members already in the group chat can't be toggled
                if (userProfileItemBeanListMap.get(item.getUsr_id()) != null) {
                    return;
                }
                // Toggles the item in the adapter; the loop below toggles the matching chip the
                // same way, found by the usr_id stored in its tag.
                mAdapter.select(item);
                boolean isAdd = true;
                for (int i = 0; i < mAddUserNamesRoot.getChildCount(); i++) {
                    View childView = mAddUserNamesRoot.getChildAt(i);
                    if (item.getUsr_id().equals(childView.getTag())) {
                        mAddUserNamesRoot.removeView(childView);
                        isAdd = false;
                        break;
                    }
                }

                if (isAdd) {
                    // Builds a chip for a newly selected person; its text ends with a comma so
                    // consecutive chips read as a list.
                    final TextView textView = (TextView) LayoutInflater.from(GroupChatCreateActivity.this).inflate(R.layout.group_chat_select_user_item, null);
                    textView.setText(item.getUsername() + ",");
                    textView.setTag(item.getUsr_id());
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A selected chip is removed by the next backspace, handled in
                            // dispatchKeyEvent.
                            if (textView.isSelected()) {
                                textView.setSelected(false);
                            } else {
                                textView.setSelected(true);
                            }
                            ScreenUtils.showSoftKeyboard(GroupChatCreateActivity.this);
                        }
                    });

                    // Inserting at childCount - 1 keeps the last child of the row, the query
                    // field, after all chips.
                    mAddUserNamesRoot.addView(textView, mAddUserNamesRoot.getChildCount() - 1);
                    // Clearing the query also fires afterTextChanged, which switches the list back
                    // to connections.
                    mAddUserNames.setText("");

                    // Scrolls the fixed-height chip area to the bottom so the query field stays
                    // visible after the row wraps.
                    mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
                invalidateOptionsMenu();
            }
        });

        // The add button hands focus to the query field and hides itself.
        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAddUserNames.setFocusable(true);
                mAddUserNames.setFocusableInTouchMode(true);
                mAddUserNames.requestFocus();
                mAddBtn.setVisibility(View.INVISIBLE);
                ScreenUtils.showSoftKeyboard(GroupChatCreateActivity.this);
            }
        });

        mAddUserNamesRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAddUserNames.setFocusable(true);
                mAddUserNames.setFocusableInTouchMode(true);
                mAddUserNames.requestFocus();
                ScreenUtils.showSoftKeyboard(GroupChatCreateActivity.this);
            }
        });

        mAddUserNamesTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Spaces are not allowed in the query; splitting on single spaces and joining the
                // parts removes all of them. Typing a space after "ab" gives start 2, so the text
                // goes back to "ab" with the cursor at 2.
                if (s.toString().contains(" ")) {
                    String[] strings = s.toString().split(" ");
                    String value = "";
                    for (int i = 0; i < strings.length; i++) {
                        value += strings[i];
                    }
                    mAddUserNames.setText(value);
                    mAddUserNames.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty or all-blank query leaves search mode: any pending search is cancelled
                // so its late reply cannot overwrite the list, and the connections list is shown
                // again.
                if (TextUtils.isEmpty(mAddUserNames.getText().toString().trim())) {
                    if (searchCall != null) {
                        searchCall.cancel();
                        searchCall = null;
                    }
                    mSearchListBean.clear();
                    if (mListBean != null && mListBean.size() > 0) {
                        mProgressCombineView.showContent();
                    } else {
                        checkNeedShowResult();
                    }
                    mAdapter.setData(mListBean);
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
        mAddUserNames.addTextChangedListener(mAddUserNamesTextWatcher);

        mAddUserNames.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // A search starts only on a key-down event for a non-empty query when the action
                // is Send or the key is Enter.
                if (!TextUtils.isEmpty(mAddUserNames.getText().toString())
                        && event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && (actionId == EditorInfo.IME_ACTION_SEND || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    ScreenUtils.hideSoftKeyboardIfShow(GroupChatCreateActivity.this);
                    // The previous search is cancelled first so only the new request's results
                    // fill mSearchListBean.
                    if (searchCall != null && !searchCall.isCanceled()) {
                        searchCall.cancel();
                    }
                    mProgressCombineView.showContent();
                    mAdapter.setData(mSearchListBean);
                    mAdapter.notifyDataSetChanged();
                    // The refresh calls onRefresh, which sees text in the query field and runs the
                    // name search from page 0.
                    mRecyclerView.refresh();
                    flag = true;
                }
                return flag;
            }
        });

        // Seeds a chip for each current member passed in the intent. These chips get no click
        // listener, and each member is selected in the adapter and recorded in the map that locks
        // it in the item-click handler.
        for (int i = 0; i < userProfileItemBeanList.size(); i++) {

            final TextView textView = (TextView) LayoutInflater.from(GroupChatCreateActivity.this).inflate(R.layout.group_chat_select_user_item, null);
            textView.setText(userProfileItemBeanList.get(i).getUsername() + ",");
            textView.setTag(userProfileItemBeanList.get(i).getUsr_id());
            mAddUserNamesRoot.addView(textView, mAddUserNamesRoot.getChildCount() - 1);
            mAddUserNames.setText("");
            mScrollView.fullScroll(ScrollView.FOCUS_DOWN);

            mAdapter.select(userProfileItemBeanList.get(i));
            userProfileItemBeanListMap.put(userProfileItemBeanList.get(i).getUsr_id(), userProfileItemBeanList.get(i));
        }

    }

    /**
     * Current members keyed by usr_id; both the adapter and the item-click handler look people up
     * here to tell existing members from new picks.
     */
    HashMap<String, UserProfileItemBean> userProfileItemBeanListMap = new HashMap<>();
    /**
     * Current members parsed from the "groupChatList" intent extra; it stays empty when that extra
     * is absent.
     */
    List<UserProfileItemBean> userProfileItemBeanList = new ArrayList<>();

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Backspace works in two steps on the chips. The first press, with an empty and focused
        // query field, selects the last chip, and the next press removes it through
        // removeSelectedView.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Runs before the selection step below, so a chip selected by this press is not
                // removed until the next press.
                removeSelectedView();
                // childCount > 1 means at least one chip sits before the query field, which is
                // always the last child.
                if (mAddUserNames.isFocused() && TextUtils.isEmpty(mAddUserNames.getText().toString()) && mAddUserNamesRoot.getChildCount() > 1) {
                    boolean isSomeOneSelect = false;
                    for (int i = 0; i < mAddUserNamesRoot.getChildCount(); i++) {
                        View childView = mAddUserNamesRoot.getChildAt(i);
                        if (childView.isSelected()) {
                            isSomeOneSelect = true;
                            break;
                        }
                    }
                    if (!isSomeOneSelect) {
                        // childCount - 2 is the chip just before the query field, the most
                        // recently added one.
                        mAddUserNamesRoot.getChildAt(mAddUserNamesRoot.getChildCount() - 2).setSelected(true);
                    }
                }
                // With nothing left selected the action button must be disabled, so the menu is
                // rebuilt.
                if (mAdapter.getSelects().size() == 0) {
                    invalidateOptionsMenu();
                }
            }
        }
        // Passes the event on unchanged so the field still handles its own deletion.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Selected chips are gathered first and removed afterwards, because removing children inside
     * the index loop would shift the positions still to be visited.
     */
    private void removeSelectedView() {
        List<View> removeViews = new ArrayList<>();
        for (int i = 0; i < mAddUserNamesRoot.getChildCount(); i++) {
            View childView = mAddUserNamesRoot.getChildAt(i);
            // The tag check limits removal to chips, which always carry a usr_id tag.
            if (childView.isSelected() && childView.getTag() != null) {
                removeViews.add(childView);
            }
        }
        for (int i = 0; i < removeViews.size(); i++) {
            View view = removeViews.get(i);
            mAddUserNamesRoot.removeView(view);
            // Each removed chip's usr_id is also cleared from the adapter's selections so both
            // views stay in step.
            mAdapter.removeSelect(view.getTag().toString());
            mAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The action item is drawn from a custom action view whose first child is a TextView, so
        // its label is set as well as the item's title.
        getMenuInflater().inflate(R.menu.menu_groupchat_create, menu);
        final MenuItem createMenuItem = menu.findItem(R.id.action_create);
        if (isInviteMoreMembers) {
            createMenuItem.setTitle(R.string.Done);
            createMenuItem.setTitleCondensed(ViewUtils.getString(R.string.Done));

            View view = MenuItemCompat.getActionView(createMenuItem);
            View v = ((ViewGroup) view).getChildAt(0);
            if (v instanceof TextView) {
                TextView rightTextView = (TextView) v;
                rightTextView.setText(R.string.Done);
            }
        } else {
            createMenuItem.setTitle(R.string.Create);
            createMenuItem.setTitleCondensed(ViewUtils.getString(R.string.Create));

            View view = MenuItemCompat.getActionView(createMenuItem);
            View v = ((ViewGroup) view).getChildAt(0);
            if (v instanceof TextView) {
                TextView rightTextView = (TextView) v;
                rightTextView.setText(R.string.Create);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs on every invalidateOptionsMenu call and enables the action view's first child only
        // when something is selected and either a group name is entered or the page is inviting to
        // an existing chat.
        MenuItem createMenuItem = menu.findItem(R.id.action_create);
        View view = MenuItemCompat.getActionView(createMenuItem);
        if (mAdapter.getSelects().size() > 0 && (!TextUtils.isEmpty(mGroupName.getText().toString()) || isInviteMoreMembers)) {
            ((ViewGroup) view).getChildAt(0).setEnabled(true);
            ((ViewGroup) view).getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScreenUtils.hideSoftKeyboardIfShow(mActivity);
                    // Checks run in order: no network shows a toast, a non-golden user goes to the
                    // upgrade page, and only then are members invited or the group created.
                    if (!NetworkUtil.isNetworkAvaliable(GroupChatCreateActivity.this)) {
                        ToastUtils.textToastOnce(App.getInstance().getApplicationContext(), R.string.network_offline);
                    } else if (!App.getUser_2().isGolden()) {//non-gold users must upgrade
                        AnalyticsHelper.logEvent("EVENT_UPGRADE_CREATE_GROUP_CHAT");
                        openPage("Upgrade");
                    } else if (isInviteMoreMembers && !TextUtils.isEmpty(mGroupChatName)) {//邀请更多成员
                        final Dialog loadingDialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
                        loadingDialog.show();
                        new AsyncTask<Void, Void, Boolean>() {
                            @Override
                            protected Boolean doInBackground(Void... params) {
                                // Collects only people not already in the member map, so current
                                // members pre-selected at start-up are not invited again.
                                List<UserProfileItemBean> adds = new ArrayList<>();
                                try {
                                    List<String> userNames = new ArrayList<>();
                                    Set<Map.Entry<String, UserProfileItemBean>> entries = mAdapter.getSelects().entrySet();
                                    for (Iterator<Map.Entry<String, UserProfileItemBean>> it = entries.iterator(); it.hasNext(); ) {
                                        Map.Entry<String, UserProfileItemBean> item = it.next();
                                        if (userProfileItemBeanListMap.get(item.getValue().getUsr_id()) == null) {
                                            userNames.add(item.getValue().getUsername());
                                            adds.add(item.getValue());
                                        }
                                    }


                                    MessageDao messageDao = new MessageDao();
                                    // The chat is looked up by its name in the local store;
                                    // inviteMembers runs only when a stored chat is found, and the
                                    // Realm is closed afterwards.
                                    GroupChatBean groupChatBean = messageDao.getGroupChatByName(mGroupChatName);
                                    if (groupChatBean != null) {
                                        GroupChatManager.getInstance().inviteMembers(groupChatBean.getGroupChatName(), groupChatBean.getGroupChatNaturalName(), userNames);
                                    }
                                    messageDao.closeRealm();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // The work runs off the main thread, so the toast and dialog
                                    // dismissal are posted to the main handler; on failure the
                                    // page stays open.
                                    App.getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.textToastOnce(App.getInstance().currentActivity(), R.string.network_offline);
                                            loadingDialog.cancel();
                                        }
                                    });
                                    return false;
                                }
                                // The event carries the newly added members so subscribers can
                                // update the chat, and the page closes afterwards on the main
                                // thread.
                                EventBus.getDefault().post(new IMGroupChatInviteEvent(mGroupChatName, adds));
                                App.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.cancel();
                                        finish();
                                    }
                                });
                                return true;
                            }
                        }.execute();
                    } else {
                        String naturalName = mGroupName.getText().toString().trim();

                        // A fresh random UUID, passed through getFullName, becomes the chat's
                        // internal name, while the natural name is the one shown to users.
                        final String groupChatName = GroupChatManager.getInstance().getFullName(UUID.randomUUID().toString());
                        // With no name entered, the natural name is the user's own name followed
                        // by each selected username and cut to 32 characters. For example, "me"
                        // with u1 and u2 gives "me, u1, u2", 10 characters, kept whole.
                        if (TextUtils.isEmpty(naturalName)) {
                            naturalName = App.getUser_2().getUsername();
                            Collection<UserProfileItemBean> values = mAdapter.getSelects().values();
                            for (Iterator<UserProfileItemBean> it = values.iterator(); it.hasNext(); ) {
                                naturalName += ", " + it.next().getUsername();
                            }
                            if (naturalName.length() > 32) {
                                naturalName = naturalName.substring(0, 32);
                            }
                        }

                        // Every selected username is sent; in create mode there are no locked
                        // members to leave out.
                        List<String> userNames = new ArrayList<>();
                        Set<Map.Entry<String, UserProfileItemBean>> entries = mAdapter.getSelects().entrySet();
                        for (Iterator<Map.Entry<String, UserProfileItemBean>> it = entries.iterator(); it.hasNext(); ) {
                            Map.Entry<String, UserProfileItemBean> item = it.next();
                            userNames.add(item.getValue().getUsername());
                        }
                        final Dialog loadingDialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
                        loadingDialog.show();
                        // Final copies so the callback's runnables can read the names.
                        final String tempNaturalName = naturalName;
                        final String tempGroupChatName = groupChatName;
                        final AsyncTask createTask = GroupChatManager.getInstance().createGroupChat(groupChatName, naturalName, userNames, new GroupChatManager.CreateGroupChatCallBack() {
                            @Override
                            public void success() {
                                App.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The cancel listener is removed before dismissing, so
                                        // closing the dialog here does not cancel the create task
                                        // that has just finished.
                                        loadingDialog.setOnCancelListener(null);
                                        loadingDialog.cancel();
                                        Intent intent = new Intent(GroupChatCreateActivity.this, GroupChatActivity.class);
                                        intent.putExtra("groupChatName", tempGroupChatName);
                                        intent.putExtra("groupChatNaturalName", tempNaturalName);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void fail() {
                                App.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.setOnCancelListener(null);
                                        loadingDialog.cancel();
                                        // On failure the page stays open with the same selections,
                                        // so the user can press the button again.
                                        ToastUtils.textToastOnce(App.getInstance().currentActivity(), R.string.network_offline);
                                    }
                                });
                            }
                        });
                        // Set after the task is created because the listener needs the task; if
                        // the user cancels the dialog, the create task is cancelled with
                        // interruption allowed.
                        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                createTask.cancel(true);
                            }
                        });
                    }
                }
            });
        } else {
            ((ViewGroup) view).getChildAt(0).setEnabled(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_create) {
            // The item is consumed here because the real click handling is on the action view, set
            // in onPrepareOptionsMenu.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Pull-to-refresh and the explicit refresh calls come here, and the query text picks the mode:
     * name search from page 0, or connections from offset 0. Both replace their list rather than
     * append to it.
     */
    @Override
    public void onRefresh() {
        if (!TextUtils.isEmpty(mAddUserNames.getText().toString().trim())) {
            searchPageNum = 0;
            // The search request object is kept in searchCall so the query watcher, a new search
            // or onDestroy can cancel it.
            searchCall = RestClient.getUserNameSearchList(0, mAddUserNames.getText().toString().trim(), true, searchPageNum, offset);
            searchCall.enqueue(new CustomCallBack<BrowseBean>() {
                @Override
                public void onError(BaseBean errorBean) {
                    ToastUtils.textToast(GroupChatCreateActivity.this, errorBean.getErrmsg());
                }

                @Override
                public void onSuccess(Call<BrowseBean> call, BrowseBean browseBean) {
                    // Results replace the previous search list; a null list leaves it empty, which
                    // shows the empty-result state.
                    mSearchListBean.clear();
                    List<UserProfileItemBean> newList = browseBean.getList();
                    if (newList != null) {
                        mSearchListBean.addAll(newList);
                    }
                    showSearchNameRefresh();
                }

                @Override
                public void onFailure(Call<BrowseBean> call, Throwable t) {
                    super.onFailure(call, t);
                    // Cancelling a call fails it with these messages. They are ignored so that a
                    // search cancelled on purpose shows no error screen.
                    if ("Canceled".equals(t.getMessage()) || "Socket closed".equals(t.getMessage())) {
                    } else {
                        mRecyclerView.refreshComplete();
                        mProgressCombineView.showNetworkError(ViewUtils.getDrawable(R.drawable.loading_failed), "", mResources.getString(R.string.Oops_Loading_failed), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The retry button turns pull-to-refresh back on and runs the
                                // search again.
                                mRecyclerView.setPullRefreshEnabled(true);
                                mRecyclerView.refresh();
                            }
                        });
                    }
                }

                @Override
                public void onFinish(Call<BrowseBean> call) {
                    super.onFinish(call);
                    // Ends the refresh spinner after success or failure.
                    mRecyclerView.refreshComplete();
                }
            });
        } else {
            pageNum = 0;
            // Page 0 of the connections, so the offset is 0 and the size is 30.
            refreshCall = HttpApiClient.getConnections(pageNum * offset, offset);
            refreshCall.enqueue(new CustomCallBack<ConnectionsBean>() {
                @Override
                public void onError(BaseBean errorBean) {
                    ToastUtils.textToast(GroupChatCreateActivity.this, errorBean.getErrmsg());
                }

                @Override
                public void onSuccess(Call<ConnectionsBean> call, ConnectionsBean connectionsBean) {
                    mListBean.clear();
                    List<UserProfileItemBean> newList = connectionsBean.getResults();
                    if (newList != null) {
                        mListBean.addAll(newList);
                    }
                    showConnectionsRefresh();
                }

                @Override
                public void onFailure(Call<ConnectionsBean> call, Throwable t) {
                    super.onFailure(call, t);
                    mProgressCombineView.showNetworkError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mProgressCombineView.showLoading();
                            // Retry shows the loading state and runs the whole refresh again,
                            // which again picks the mode from the query text.
                            onRefresh();

                        }
                    });
                }

                @Override
                public void onFinish(Call<ConnectionsBean> call) {
                    super.onFinish(call);
                    mRecyclerView.refreshComplete();
                }
            });
        }
    }

    /**
     * An empty connections result goes to checkNeedShowResult; otherwise the adapter is pointed
     * back at the connections list.
     */
    private void showConnectionsRefresh() {
        if (mListBean == null || mListBean.size() == 0) {
            checkNeedShowResult();
        } else {
            mProgressCombineView.showContent();
            mAdapter.setData(mListBean);
            mAdapter.notifyDataSetChanged();
        }
    }


    private void showSearchNameRefresh() {
        if (mSearchListBean.size() == 0) {
            checkNeedShowResult();
        } else {
            mProgressCombineView.showContent();
            mAdapter.setData(mSearchListBean);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Picks the state for an empty result: plain content while the query is empty, otherwise the
     * custom state.
     */
    private void checkNeedShowResult() {
        if (TextUtils.isEmpty(mAddUserNames.getText().toString())) {
            mProgressCombineView.showContent();
        } else {
            mProgressCombineView.showCustom();
        }
    }

    @Override
    public void onLoadMore() {
        // Appends the next page to whichever list the query text selects, dropping items whose
        // usr_id is already listed.
        if (!TextUtils.isEmpty(mAddUserNames.getText().toString().trim())) {
            // The page number is moved forward only when the page arrives, so a failed request is
            // asked for again.
            searchCall = RestClient.getUserNameSearchList(0, mAddUserNames.getText().toString().trim(), true, searchPageNum + 1, offset);
            searchCall.enqueue(new CustomCallBack<BrowseBean>() {
                @Override
                public void onError(BaseBean errorBean) {
                }

                @Override
                public void onFailure(Call<BrowseBean> call, Throwable t) {
                    super.onFailure(call, t);
                }

                @Override
                public void onSuccess(Call<BrowseBean> call, BrowseBean browseBean) {
                    // The counter moves forward before the empty check, so an empty page still
                    // counts as loaded.
                    searchPageNum++;
                    if (browseBean != null && browseBean.getList() != null && browseBean.getList().size() > 0) {
                        List<UserProfileItemBean> removeBeans = new ArrayList<>();

                        // Nested scan by usr_id, so a person who moved between pages while the
                        // list changed on the server is not shown twice.
                        for (UserProfileItemBean itemBean1 : browseBean.getList()) {
                            for (UserProfileItemBean itemBean2 : mSearchListBean) {
                                if (itemBean1.getUsr_id().equals(itemBean2.getUsr_id())) {
                                    removeBeans.add(itemBean1);
                                }
                            }
                        }

                        browseBean.getList().removeAll(removeBeans);

                        List<UserProfileItemBean> newlist = browseBean.getList();
                        mSearchListBean.addAll(newlist);
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFinish(Call<BrowseBean> call) {
                    super.onFinish(call);
                    mRecyclerView.loadMoreComplete();
                }
            });
        } else {
            // The next connections page starts at (pageNum + 1) * 30; after the first refresh that
            // is item 30, and pageNum becomes 1 only on success.
            loadMoreCall = HttpApiClient.getConnections((pageNum + 1) * offset, offset);
            loadMoreCall.enqueue(new CustomCallBack<ConnectionsBean>() {
                @Override
                public void onError(BaseBean errorBean) {
                }

                @Override
                public void onFailure(Call<ConnectionsBean> call, Throwable t) {
                    super.onFailure(call, t);
                }

                @Override
                public void onSuccess(Call<ConnectionsBean> call, ConnectionsBean connectionsBean) {
                    pageNum++;
                    if (connectionsBean != null && connectionsBean.getResults() != null) {
                        List<UserProfileItemBean> removeBeans = new ArrayList<>();

                        for (UserProfileItemBean itemBean1 : connectionsBean.getResults()) {
                            for (UserProfileItemBean itemBean2 : mListBean) {
                                if (itemBean1.getUsr_id().equals(itemBean2.getUsr_id())) {
                                    removeBeans.add(itemBean1);
                                }
                            }
                        }

                        connectionsBean.getResults().removeAll(removeBeans);

                        mListBean.addAll(connectionsBean.getResults());
                    }
                    // Runs even when the reply has no results, so the list is redrawn whenever the
                    // request succeeds.
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFinish(Call<ConnectionsBean> call) {
                    super.onFinish(call);
                    mRecyclerView.loadMoreComplete();
                }
            });
        }
    }


    /**
     * Delivered through EventBus while the activity is registered, between initUI and onDestroy.
     */
    @Subscribe
    public void onBlockEvent(UserProfileBlockEvent event) {
        // Only block actions are handled; the blocked person is removed from both lists and from
        // the adapter's selections.
        if (event.action.equals("action_block_user")) {
            UserProfileItemBean tempBean = event.userProfileItemBean;

            if (mListBean == null || tempBean == null) {
                return;
            }

            // The loop breaks right after removing, because going on with a for-each over a
            // LinkedList after a remove would throw ConcurrentModificationException.
            for (UserProfileItemBean bean : mListBean) {
                if (bean.getUsr_id().equals(tempBean.getUsr_id())) {
                    mListBean.remove(bean);
                    mAdapter.removeSelect(bean.getUsr_id());
                    break;
                }
            }

            // The same person may also be in the search results, so that list is checked
            // separately.
            for (UserProfileItemBean bean : mSearchListBean) {
                if (bean.getUsr_id().equals(tempBean.getUsr_id())) {
                    mSearchListBean.remove(bean);
                    mAdapter.removeSelect(bean.getUsr_id());
                    break;
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void initTopBar() {
        // The back icon is greyed while pressed and returns to the theme colour on release.
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);

        mToolbar.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mToolbar != null && mToolbar.getNavigationIcon() != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.text_theme_disable), PorterDuff.Mode.SRC_IN);
                            break;
                        case MotionEvent.ACTION_UP:
                            mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.text_theme), PorterDuff.Mode.SRC_IN);
                            break;
                        default:
                            break;
                    }
                }
                // Returning false leaves the touch unconsumed, so the navigation click still
                // reaches the toolbar.
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closes the page directly without any confirmation, dropping the current selections.
        finish();
    }

    private TextWatcher mGroupNameTextWatcher;
    private TextWatcher mAddUserNamesTextWatcher;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus and cancels all three possible requests, so no callback
        // touches the views after the page is gone.
        EventUtils.unregisterEventBus(this);
        if (searchCall != null) {
            searchCall.cancel();
        }
        if (refreshCall != null) {
            refreshCall.cancel();
        }
        if (loadMoreCall != null) {
            loadMoreCall.cancel();
        }

        // The watchers are removed so later text changes on the fields cannot trigger list or menu
        // updates.
        if (mGroupNameTextWatcher != null) {
            mGroupName.removeTextChangedListener(mGroupNameTextWatcher);
        }

        if (mAddUserNamesTextWatcher != null) {
            mAddUserNames.removeTextChangedListener(mAddUserNamesTextWatcher);
        }
    }

}
