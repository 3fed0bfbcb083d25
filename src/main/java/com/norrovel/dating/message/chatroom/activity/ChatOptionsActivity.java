/*
 * Builds the chatroom settings screen, which shows a status label for the current user and a list
 * of room members. On start it reads the user's own occupant presence from the multi-user chat to
 * choose between online and invisible. It then shows the user alone in the list and replaces the
 * list with the fetched online members once they arrive. Picking a status sends a presence stanza
 * to the room and, when sending succeeds, updates the adapter, the picker's selection and the
 * label. Tapping a member opens the user's own profile, a chat or the support page.
 */
package com.norrovel.dating.message.chatroom.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.constant.Constants;
import com.norrovel.dating.lib.mustache.listener.OnMustacheDataPickedListener;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.DateUtils;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.viewinject.annotation.OnItemClickEvent;
import com.norrovel.dating.lib.widget.BeautyTextView;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.chatroom.adapter.MembersAdapter;
import com.norrovel.dating.message.chatroom.fragment.ChatroomFragment;
import com.norrovel.dating.message.im.IMManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Presence;

import retrofit2.Call;

@BindLayoutById(layoutId = "activity_chatroom_setting")
public class ChatOptionsActivity extends ToolbarActivity {

    /**
     * Shared picker whose on/offline entry holds the selected status key, "1" for online and "2"
     * for invisible; both initView and the pick handler keep it in step with the presence.
     */
    private MustacheManager mMustacheManager = MustacheManager.getInstance();

    @BindViewById private BeautyTextView tvMyStatus;// 我的在线状态
    @BindViewById private ListView lvMembers;// 房间成员列表

    private MembersAdapter mAdapter;
    /**
     * Backing list handed to mAdapter; it is cleared and refilled in place so the adapter keeps
     * reading the same reference.
     */
    private List<UserProfileItemBean> mList = new ArrayList<>();
    /**
     * Member last tapped in the list; message() reads it, so onItemClick must set it first.
     */
    private UserProfileItemBean mData;
    private Call usersProfileCall;
    /**
     * Whether the user's room presence carries the "invisible" status; it stays false when no
     * presence is found.
     */
    private boolean invisible = false;

    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        mToolbar.setTitle("");
        // Tints the back icon while it is pressed and restores it on release; returning false lets
        // the toolbar still handle the click.
        mToolbar.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mToolbar == null || mToolbar.getNavigationIcon() == null) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mToolbar.getNavigationIcon().setColorFilter(
                                ContextCompat.getColor(mContext, R.color.text_theme_disable),
                                PorterDuff.Mode.SRC_IN);
                        break;
                    case MotionEvent.ACTION_UP:
                        mToolbar.getNavigationIcon().setColorFilter(
                                ContextCompat.getColor(mContext, R.color.text_theme),
                                PorterDuff.Mode.SRC_IN);
                        break;
                }
                return false;
            }
        });
        setCenterTitle(R.string.label_chatroom_settings_title);
    }

    @Override
    protected void initUI() {
        initView();
    }

    private void initView() {
        // The user's own occupant address is the room, then "/" and the lowercased username; if no
        // presence is found, invisible keeps its earlier value.
        Presence presence = IMManager.getMultiUserChat().getOccupantPresence(
                IMManager.getMultiUserChat().getRoom()
                        + "/" + App.getUser_2().getUsername().toLowerCase());
        if (presence != null) {
            String status = presence.getStatus();
            if ("invisible".equals(status)) {
                invisible = true;
            } else {
                invisible = false;
            }
        }
        // These keys must match the picker's, "1" for online and "2" for invisible; for invisible
        // only the picker text before the first underscore is shown.
        if (invisible) {
            mMustacheManager.getOnOffline().selected = "2";
        } else {
            mMustacheManager.getOnOffline().selected = "1";
        }
        tvMyStatus.showContent(!invisible ? mMustacheManager.getOnOffline().getData("1")
                : mMustacheManager.getOnOffline().getData("2").split("_")[0], false);

        // Shows the current user alone until getUsersProfile delivers the member list; if that
        // fetch fails, this single entry remains.
        mList.add(getMyProfileItemBean(App.getUser_2()));
        mAdapter = new MembersAdapter(this, mList);
        mAdapter.setMeOnline(!invisible);
        // Tapping the avatar on the user's own row opens their profile page; any other member
        // opens a profile view in a new task.
        mAdapter.setClickHeadAvatarListener(new MembersAdapter.OnClickHeadAvatarListener() {
            @Override
            public void clickHeadAvatarListener(UserProfileItemBean data) {
                if (data.getUsr_id().equals(getUser_2().getUsr_id())) {
                    openPage("MyProfileActivity");
                } else {
                    IntentUtils.toUserProfile(mContext, data, true, Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }
        });
        lvMembers.setAdapter(mAdapter);

        getUsersProfile();
    }

    /**
     * Turns the logged-in user into a list item. The icon comes from the first picture, and only
     * when one exists. The age is computed from the birth year, month and day strings, which must
     * parse as integers or parseInt throws.
     */
    private UserProfileItemBean getMyProfileItemBean(UserBean myBean) {
        UserProfileItemBean myProfileItemBean = new UserProfileItemBean();
        myProfileItemBean.setUsr_id(myBean.getUsr_id());
        myProfileItemBean.setUsername(myBean.getUsername());

        if (myBean.getComplete_profile_info().getPictures() != null && myBean.getComplete_profile_info().getPictures().size() > 0) {
            myProfileItemBean.setIcon(((PictureBean) myBean.getComplete_profile_info().getPictures().get(0)).getIcon());
        }
        myProfileItemBean.setAge("" + DateUtils.getAge(Integer.parseInt(myBean.getAge_year()),
                Integer.parseInt(myBean.getAge_month()), Integer.parseInt(myBean.getAge_day())));
        myProfileItemBean.setCity(myBean.getCity_name());
        myProfileItemBean.setState(myBean.getState_name());
        myProfileItemBean.setCountry(myBean.getCountry_name());
        myProfileItemBean.setGender(myBean.getGender());
        return myProfileItemBean;
    }

    private void getUsersProfile() {
        ChatroomFragment.getOnlineUser(new ChatroomFragment.OnLineUserCallBack() {
            @Override
            public void onLineUsers(List<UserProfileItemBean> list) {
                // Replaces the placeholder list in place with the sorted, filtered members and
                // redraws.
                mList.clear();
                mList.addAll(memberListProccess(list));
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseBean errorBean) {

            }
        });
    }

    /**
     * Sorts the members in place by the uppercased first letter of each username. It then builds a
     * new list that drops null entries, entries without an id and anyone blocked in either
     * direction, and it puts the current user first. Example: [Zed, Bob (me), anna] sorts to anna,
     * Bob, Zed, since only A, B and Z are compared; anna is added, Bob is inserted at 0 and Zed is
     * appended, giving [Bob, anna, Zed]. Collections.sort is stable, so names sharing a first
     * letter keep their incoming order.
     */
    private List<UserProfileItemBean> memberListProccess(@NonNull List<UserProfileItemBean> onlineUsers) {
        if (onlineUsers == null) {
            return null;
        }
        Collections.sort(onlineUsers, new Comparator<UserProfileItemBean>() {
            @Override
            public int compare(UserProfileItemBean lhs, UserProfileItemBean rhs) {
                return lhs.getUsername().substring(0, 1).toUpperCase()
                        .compareTo(rhs.getUsername().substring(0, 1).toUpperCase());
            }
        });
        List<UserProfileItemBean> newList = new ArrayList<>();
        for (UserProfileItemBean bean : onlineUsers) {
            if (bean == null || bean.getUsr_id() == null
                    || bean.isBlocked() || bean.isBlockMe()) {
                continue;
            }
            // The current user goes to index 0 without passing the is_blocked_by_me check below.
            if (bean != null && bean.getUsr_id().equals(getUser_2().getUsr_id())) {
                bean.setIcon(StringUtils.filterDefaultAvatarOfUrl(bean.getIcon()));
                newList.add(0, bean);
                continue;
            }
            // Other members are kept only when is_blocked_by_me is 0; their default avatar URLs go
            // through filterDefaultAvatarOfUrl before display.
            if (bean.is_blocked_by_me == 0) {
                bean.setIcon(StringUtils.filterDefaultAvatarOfUrl(bean.getIcon()));
                newList.add(bean);
            }
        }
        return newList;
    }

    @OnClickEvent(ids = {"tvMyStatus"})
    @Override
    public void onClick(View view) {
        //我的在线状态
        if (view.getId() == R.id.tvMyStatus) {
                if (isFinishing()) {
                    return;
                }
                // The dialog reports the picked key; nothing changes unless the multi-user chat
                // exists.
                mMustacheManager.getOnOffline()
                        .showDataPickDialog(getSupportFragmentManager(),
                                R.string.label_my_status,
                                false, new OnMustacheDataPickedListener() {

                                    @Override
                                    public void onMustacheDataPicked(
                                            Set<Map.Entry<String, String>> selectDataSet, String selectKeys,
                                            String selectValues, int selectKeysTotal) {

                                        if (IMManager.getMultiUserChat() != null) {
                                            if (selectKeys.equals("1")) {
                                                // Sends an available presence to the room JID plus
                                                // the user's nickname with the status string
                                                // "online"; initView reads this status back from the
                                                // occupant presence.
                                                Presence presence = new Presence(
                                                        Presence.Type.available);
                                                presence.setTo(IMManager.CHATROMM_JID + "/"
                                                        + IMManager.getMultiUserChat()
                                                        .getNickname());
                                                presence.setStatus("online");
                                                try {
                                                    // The label and the selection change only when
                                                    // the presence is sent; a NotConnectedException
                                                    // leaves them as they were.
                                                    IMManager.getInstance().getConnection().sendStanza(presence);
                                                    mAdapter.setMeOnline(true);
                                                    mMustacheManager.getOnOffline().selected = selectKeys;
                                                    tvMyStatus.showContent("Online", false);
                                                } catch (SmackException.NotConnectedException e) {
                                                    e.printStackTrace();
                                                }
                                            } else if (selectKeys
                                                    .equals("2")) {
                                                // Invisibility requires a golden account. Other
                                                // users are logged and sent to the upgrade page, and
                                                // the return skips the notify below, so the status
                                                // stays unchanged.
                                                if (!getUser_2().isGolden()) {
                                                    AnalyticsHelper.logEvent("EVENT_UPGRADE_MAIN_ACTIVITY_LEFT_TOP_UPGRADE");
                                                    openPage("Upgrade");
                                                    return;
                                                }
                                                // Invisible is still an available presence; only the
                                                // status string "invisible" marks it, which matches
                                                // the check in initView.
                                                Presence presence = new Presence(
                                                        Presence.Type.available);
                                                presence.setTo(IMManager.CHATROMM_JID + "/"
                                                        + IMManager.getMultiUserChat().getNickname());
                                                presence.setStatus("invisible");
                                                try {
                                                    IMManager.getInstance().getConnection().sendStanza(presence);
                                                    mAdapter.setMeOnline(false);
                                                    mMustacheManager.getOnOffline().selected = selectKeys;
                                                    tvMyStatus.showContent("Invisible", false);
                                                } catch (SmackException.NotConnectedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // Redraws so the user's own row reflects setMeOnline;
                                            // it runs for either key, even when sending failed.
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void back() {

                                    }
                                });
        }
    }

    @OnItemClickEvent(ids = "lvMembers")
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        UserProfileItemBean mData = (UserProfileItemBean) parent.getAdapter()
                .getItem(position);
        if (mData != null) {
            // Kept in the field because message() takes the member from mData rather than from a
            // parameter.
            this.mData = mData;
            if (mData.getUsr_id().equals(getUser_2().getUsr_id().toString())) {
                // 我进入我的详情
                openPage("MyProfileActivity");
            } else {
                // 客服头像点击event
                if (!mData.getUsr_id().equals(Constants.LIVESUPPORT_USERID) && !mData.getUsername().equals("LiveSupport")) {
                    // Any other member opens a direct chat.
                    message();
                } else {
                    // Support is recognised by either the fixed support id or the username
                    // "LiveSupport"; the profile goes in the bundle under "UserProfile", the key
                    // SupportMessageActivity reads.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("UserProfile", mData);
                    ActivityUtils.getInstance().switchActivity(mContext,
                            SupportMessageActivity.class, bundle);
                }
            }


        }
    }

    /**
     * Opens a chat with the member that onItemClick stored in mData.
     */
    private void message() {

        IntentUtils.toChat(mContext, mData);
    }

}
