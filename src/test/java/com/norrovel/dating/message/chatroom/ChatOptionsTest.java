/*
 * Exercises the chat room page and its options page against a real chat server. Extra members act
 * through their own Smack XMPP connections as peers. Each test registers fresh names, logs one
 * member into the app and opens the room from the menu. Activities built by open are kept so
 * tearDown can destroy them before leaving the chat and stopping the host. Checks poll through
 * Chat.waitFor because room history, member lists and presence changes arrive asynchronously.
 */
package com.norrovel.dating.message.chatroom;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.basic.model.RegisterBean;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.message.Chat;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.chatroom.activity.ChatOptionsActivity;
import com.norrovel.dating.message.chatroom.activity.SupportMessageActivity;
import com.norrovel.dating.message.chatroom.fragment.ChatroomFragment;
import com.norrovel.dating.message.groupchat.GroupChatManageTest;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.message.model.RoomMsg;
import com.norrovel.dating.message.singlechat.activity.ChatActivity;
import com.norrovel.dating.payment.activity.PaymentActivity;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat room's history and options: what Bob said before Ann came shows when she opens the
 * room; on the options page Ann (gold) sees who is in the room, turns invisible and online again
 * (Bob sees her presence change), and the support member leads to the support page and its chat;
 * without gold, invisible leads to Upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatOptionsTest {

    /**
     * Controllers of the activities that open() builds. tearDown pauses, stops and destroys each
     * one so none outlives its test.
     */
    private final List<ActivityController<?>> pages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Chat.requireChatServer();
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> page : pages) {
            page.pause().stop().destroy();
        }
        Chat.leave();
        AppHost.stop();
    }

    @Test
    public void earlierWordsShowWhenJoining() throws Exception {
        String ann = Chat.newName("ann");
        String bob = Chat.newName("bob");
        Chat.register(ann, 2);
        Chat.register(bob, 1);
        XMPPTCPConnection bobChat = Chat.peer(bob);
        // The peer joins the room by IMManager's room JID, sends the text, leaves and disconnects,
        // all before the app member logs in. So the text can reach her only as room history.
        MultiUserChat room = MultiUserChatManager.getInstanceFor(bobChat).getMultiUserChat(IMManager.CHATROMM_JID);
        room.join(bob);
        final String text = "Said before Ann came, by " + bob;
        room.sendMessage(text);
        room.leave();
        bobChat.disconnect();

        Chat.logIn(ann);
        ChatroomFragment page = (ChatroomFragment) Chat.openFromMenu(R.id.tvChartRoom, "Chatroom");
        final ListView list = (ListView) page.getView().findViewById(R.id.mListView);
        // Polls the room list adapter until a RoomMsg with exactly that body appears. Items of
        // other types in the adapter are skipped.
        Chat.waitFor("Bob's earlier words on Ann's page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListAdapter adapter = list.getAdapter();
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (adapter.getItem(i) instanceof RoomMsg && text.equals(((RoomMsg) adapter.getItem(i)).getBody())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void membersStatusAndSupport() throws Exception {
        String ann = Chat.newName("ann");
        final String bob = Chat.newName("bob");
        // Support is registered under the fixed name LiveSupport, which the support page's chat
        // must target at the end of the test.
        Chat.register("LiveSupport", 1);
        // Ann signs up as the app's form does, with her birth date.
        RegisterBean.getInstance().setAge_year("1994");
        RegisterBean.getInstance().setAge_month("5");
        RegisterBean.getInstance().setAge_day("17");
        UserBean annUser = Chat.register(ann, 2);
        // RegisterBean is a shared singleton. It is cleared right after the first registration so
        // the birth date does not carry into the peer's registration.
        RegisterBean.getInstance().clear();
        // Gold is bought before the app login, so the user the app keeps after logging in is gold.
        GroupChatManageTest.buyGold(annUser);
        Chat.register(bob, 1);
        Chat.logIn(ann);
        ChatroomFragment page = (ChatroomFragment) Chat.openFromMenu(R.id.tvChartRoom, "Chatroom");
        Chat.waitFor("Ann in the room", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return IMManager.getMultiUserChat().isJoined();
            }
        });
        // The peers join only after the app member is in the room, so the member list can reach
        // three rows.
        XMPPTCPConnection bobChat = Chat.peer(bob);
        final MultiUserChat bobRoom = MultiUserChatManager.getInstanceFor(bobChat).getMultiUserChat(IMManager.CHATROMM_JID);
        bobRoom.join(bob);
        XMPPTCPConnection supportChat = Chat.peer("LiveSupport");
        MultiUserChatManager.getInstanceFor(supportChat).getMultiUserChat(IMManager.CHATROMM_JID).join("LiveSupport");

        // The settings button of the room's toolbar opens the options.
        MainActivityAries main = (MainActivityAries) page.getActivity();
        // The toolbar item's action view is a layout whose first child is the view that takes the
        // tap.
        Chat.tap(((ViewGroup) MenuItemCompat.getActionView(main.getToolBar().getMenu().findItem(R.id.action_chatroom_setting))).getChildAt(0));
        // The started intent is built into the options page, and open() keeps its controller for
        // teardown.
        final ChatOptionsActivity options = open(ChatOptionsActivity.class, shadowOf(main).getNextStartedActivity());
        final ListView members = (ListView) options.findViewById(R.id.lvMembers);
        Chat.waitFor("Ann, Bob and support listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly three rows are expected: the app member, the peer and support, with the
                // app member in row 0.
                return members.getAdapter().getCount() == 3;
            }
        });
        assertEquals(ann, member(members, 0).getUsername());

        // The app member's occupant address as the peer sees it: the room JID, "/" and her name.
        final String annInRoom = IMManager.CHATROMM_JID + "/" + ann;
        // Picking row 1 must make the peer see the status "invisible", and row 0 must bring back
        // "online". Both are checked from the peer's side of the room.
        pickStatus(options, 1);
        Chat.waitFor("Bob sees Ann invisible", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Presence p = bobRoom.getOccupantPresence(annInRoom);
                return p != null && "invisible".equals(p.getStatus());
            }
        });
        pickStatus(options, 0);
        Chat.waitFor("Bob sees Ann online", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Presence p = bobRoom.getOccupantPresence(annInRoom);
                return p != null && "online".equals(p.getStatus());
            }
        });

        // Bob's row opens a chat with him; the support row opens the support page first.
        int bobRow = member(members, 1).getUsername().equals(bob) ? 1 : 2;
        shadowOf(members).performItemClick(bobRow);
        assertEquals(ChatActivity.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
        shadowOf(members).performItemClick(3 - bobRow);
        // The support row starts SupportMessageActivity rather than a chat. Its send button then
        // starts ChatActivity with LiveSupport's profile under messageUserProfile.
        SupportMessageActivity support = open(SupportMessageActivity.class, shadowOf(options).getNextStartedActivity());
        Chat.tap(support.findViewById(R.id.btnSendMessage));
        Intent chat = shadowOf(support).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("LiveSupport", ((UserProfileItemBean) chat.getExtras().getSerializable("messageUserProfile")).getUsername());
        bobChat.disconnect();
        supportChat.disconnect();

        // With Ann's chat connection lost, invisible is not sent, and her status still reads Online.
        IMManager.getInstance().closeConnection(true);
        pickStatus(options, 1);
        // The status value is shown in tvBeautyContent inside the tvMyStatus row.
        assertEquals("Online", ((TextView) options.findViewById(R.id.tvMyStatus).findViewById(R.id.tvBeautyContent)).getText().toString());
    }

    @Test
    public void invisibleNeedsGold() throws Exception {
        String ann = Chat.newName("ann");
        RegisterBean.getInstance().setAge_year("1994");
        RegisterBean.getInstance().setAge_month("5");
        RegisterBean.getInstance().setAge_day("17");
        Chat.register(ann, 2);
        RegisterBean.getInstance().clear();
        Chat.logIn(ann);
        ChatroomFragment page = (ChatroomFragment) Chat.openFromMenu(R.id.tvChartRoom, "Chatroom");
        Chat.waitFor("Ann in the room", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return IMManager.getMultiUserChat().isJoined();
            }
        });
        // Opened with an empty intent rather than through the toolbar. This member has no gold, so
        // picking invisible must start PaymentActivity.
        ChatOptionsActivity options = open(ChatOptionsActivity.class, new Intent());
        pickStatus(options, 1);
        assertEquals(PaymentActivity.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
        // Her nickname is looked up in lower case. The check passes when there is no presence yet
        // or when the status is anything other than invisible.
        Presence mine = IMManager.getMultiUserChat().getOccupantPresence(IMManager.CHATROMM_JID + "/" + ann.toLowerCase());
        assertTrue(mine == null || !"invisible".equals(mine.getStatus()));
    }

    /**
     * Rows of the member list adapter are UserProfileItemBean.
     */
    private static UserProfileItemBean member(ListView members, int row) {
        return (UserProfileItemBean) members.getAdapter().getItem(row);
    }

    /** Taps "My status" and picks a row of its list (0 online, 1 invisible). */
    private static void pickStatus(ChatOptionsActivity options, int row) {
        Chat.tap(options.findViewById(R.id.tvMyStatus));
        // The status picker is a DialogFragment tagged MustachePickDialog that holds an
        // AlertDialog. The row is clicked through the dialog's list view, and then the looper runs
        // so the pick takes effect.
        DialogFragment picker = (DialogFragment) options.getSupportFragmentManager().findFragmentByTag("MustachePickDialog");
        shadowOf(((AlertDialog) picker.getDialog()).getListView()).performItemClick(row);
        Chat.idle();
    }

    private <A extends Activity> A open(Class<A> type, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        pages.add(controller);
        return controller.get();
    }
}
