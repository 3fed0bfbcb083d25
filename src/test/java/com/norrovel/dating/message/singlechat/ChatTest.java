/*
 * Runs ChatActivity against a live chat server, with Ann in the app and Bob on his own Smack
 * connection. One test sends text and receives Bob's answer. A second checks that a member Bob has
 * blocked on the server is sent to PaymentActivity on sending. A third goes from the conversation
 * list into the chat and taps Ann's own avatar to reach her profile. chatIntent and lastBody are
 * also used by the other chat tests in this package.
 */
package com.norrovel.dating.message.singlechat;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.profile.activity.MyProfileActivity;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.message.Chat;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.singlechat.activity.ChatActivity;
import com.norrovel.dating.message.singlechat.fragment.ConversationFragment;

import com.norrovel.dating.lib.constant.HttpConstant;
import com.norrovel.dating.payment.activity.PaymentActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * One-to-one chat: Ann opens the chat with Bob by its page intent, types and sends; Bob gets it
 * through prosody and answers, and the answer shows in Ann's chat. Her own avatar there opens her profile.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void setUp() throws Exception {
        Chat.requireChatServer();
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        Chat.leave();
        AppHost.stop();
    }

    @Test
    public void sendsAndReceivesText() throws Exception {
        String ann = Chat.newName("ann");
        String bob = Chat.newName("bob");
        Chat.register(ann, 2);
        UserBean bobUser = Chat.register(bob, 1);
        Chat.logIn(ann);
        XMPPTCPConnection bobChat = Chat.peer(bob);
        // Made before Ann sends, so the message is kept for nextResult.
        PacketCollector bobInbox = bobChat.createPacketCollector(MessageTypeFilter.CHAT);

        ActivityController<ChatActivity> page = Robolectric.buildActivity(ChatActivity.class, chatIntent(bobUser)).setup();
        final ChatActivity chat = page.get();
        // Lets work posted during setup finish before the input is touched.
        Chat.idle();
        ((EditText) chat.findViewById(R.id.etInput)).setText("Hello Bob");
        Chat.tap(chat.findViewById(R.id.btnSend));
        // Waits up to 30 seconds; null means nothing reached Bob.
        Message got = bobInbox.nextResult(30000);
        assertNotNull("Bob got nothing", got);
        assertEquals("Hello Bob", got.getBody());

        ConversationTest.send(bobChat, ann, "Hi Ann");
        Chat.waitFor("Bob's answer in the chat", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Hi Ann".equals(lastBody(chat));
            }
        });
        // Bob's connection is not a field here, so this test disconnects it itself.
        page.pause().stop().destroy();
        bobChat.disconnect();
    }

    @Test
    public void memberBlockedByTheOtherIsSentToUpgrade() throws Exception {
        String ann = Chat.newName("ann");
        String bob = Chat.newName("bob");
        UserBean annUser = Chat.register(ann, 2);
        UserBean bobUser = Chat.register(bob, 1);
        // Bob blocks Ann on the server, as his own app would.
        new OkHttpClient().newCall(new Request.Builder().url(HttpConstant.BASE_URL + bobUser.getSession_id()
                + "/5.0/block?prof_id=" + annUser.getUsr_id()).build()).execute().close();
        Chat.logIn(ann);

        ActivityController<ChatActivity> page = Robolectric.buildActivity(ChatActivity.class, chatIntent(bobUser)).setup();
        ChatActivity chat = page.get();
        // Fifty idle passes give loads that post follow-up work several rounds to finish before
        // the send.
        for (int i = 0; i < 50; i++) {
            Chat.idle();
        }
        ((EditText) chat.findViewById(R.id.etInput)).setText("Hello Bob");
        Chat.tap(chat.findViewById(R.id.btnSend));
        // The send does not reach Bob; the page starts another activity instead, which is checked
        // by its component's class name.
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertNotNull("no page opened", next);
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
        page.pause().stop().destroy();
    }

    @Test
    public void myAvatarInTheChatOpensMyProfile() throws Exception {
        String ann = Chat.newName("ann");
        String bob = Chat.newName("bob");
        Chat.register(ann, 2);
        Chat.register(bob, 1);
        Chat.logIn(ann);
        XMPPTCPConnection bobChat = Chat.peer(bob);
        ConversationTest.send(bobChat, ann, "Hi Ann");
        ConversationFragment messages = (ConversationFragment) Chat.openFromMenu(R.id.tvMessage, "Message");
        final RecyclerView list = (RecyclerView) messages.getView().findViewById(R.id.mRecyclerView);
        Chat.waitFor("Bob's conversation", () -> ConversationTest.rows(list).size() == 1);
        // Tapping the row starts the chat, and the intent is taken from the shadow of the
        // fragment's activity.
        Chat.tap(ConversationTest.rows(list).get(0));
        ActivityController<ChatActivity> page = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(messages.getActivity()).getNextStartedActivity()).setup();
        ChatActivity chat = page.get();
        ((EditText) chat.findViewById(R.id.etInput)).setText("Hello Bob");
        Chat.tap(chat.findViewById(R.id.btnSend));
        Chat.waitFor("my message", () -> "Hello Bob".equals(lastBody(chat)));

        ListView rows = (ListView) chat.findViewById(R.id.mChatListView);
        // Laying the list out at 480 x 1600 creates its child rows; the last child is Ann's own
        // message.
        rows.layout(0, 0, 480, 1600);
        View mine = rows.getChildAt(rows.getChildCount() - 1);
        Chat.tap(mine.findViewById(R.id.sdvAvatar));
        Intent next = shadowOf(chat).getNextStartedActivity();
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class, next).setup().get();
        TextView name = (TextView) profile.findViewById(R.id.tvUsername);
        // The profile fills in the name asynchronously, so this waits for it.
        Chat.waitFor("my name on my profile", () -> ann.equals(name.getText().toString()));
        page.pause().stop().destroy();
        bobChat.disconnect();
    }

    /** The intent the conversation list opens the chat with. */
    static Intent chatIntent(UserBean other) {
        // The id is passed as an int parsed from the bean's string id, and the keyboard is asked
        // not to show.
        return new Intent().putExtra("messageUserID", Integer.parseInt(other.getUsr_id()))
                .putExtra("is_show_keyboard", false);
    }

    static String lastBody(ChatActivity chat) {
        ListAdapter adapter = ((ListView) chat.findViewById(R.id.mChatListView)).getAdapter();
        // Searches from the end for the newest Msg, skipping items of other classes; returns null
        // when there is none.
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            if (adapter.getItem(i) instanceof Msg) {
                return ((Msg) adapter.getItem(i)).getBody();
            }
        }
        return null;
    }
}
