/*
 * Drives the chat room end to end against a live XMPP server. setUp fails fast when the server
 * does not listen and then starts the app host; tearDown closes the main screen, lets queued
 * background tasks finish and then stops the host, in that order. The single test registers two
 * fresh members, logs the first in through the Login page and opens the chat room from the main
 * menu. It waits for the app's multi-user chat to join, has the second member join the same room
 * on a plain Smack connection and speak, polls the list adapter until his words appear, and checks
 * that Send opens the payment page.
 */
package com.norrovel.dating.message.chatroom;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.message.Chat;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.chatroom.fragment.ChatroomFragment;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.message.model.RoomMsg;
import com.norrovel.dating.payment.activity.PaymentActivity;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat room: Ann opens it from the main screen's menu and joins the site's room on prosody;
 * what Bob says there shows on her page; as a member without gold, Send takes her to Upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatroomTest {

    @Before
    public void setUp() throws Exception {
        // Checked before AppHost.start so a missing server ends the test with a clear message
        // rather than a long wait in the login.
        Chat.requireChatServer();
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        // Runs before AppHost.stop so the tasks this test left queued still run while the host is
        // up.
        Chat.leave();
        AppHost.stop();
    }

    @Test
    public void joinsReceivesAndSendsGuestsToUpgrade() throws Exception {
        // Each name gets a random six-digit suffix because the server keeps accounts and archives
        // from earlier runs.
        String ann = Chat.newName("ann");
        final String bob = Chat.newName("bob");
        Chat.register(ann, 2);
        Chat.register(bob, 1);
        Chat.logIn(ann);
        // openFromMenu keeps the main screen's controller so leave() can destroy it; the tag must
        // match the fragment tag the menu uses.
        final ChatroomFragment page = (ChatroomFragment) Chat.openFromMenu(R.id.tvChartRoom, "Chatroom");
        Chat.waitFor("Ann in the room", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Joining is asynchronous; without this wait Bob could speak before Ann is in the
                // room.
                return IMManager.getMultiUserChat().isJoined();
            }
        });

        // Ann is at the end of the list, where a new message is shown at once.
        final ListView list = (ListView) page.getView().findViewById(R.id.mListView);
        // A fixed hundred idle passes, each about 20 ms, let queued main-looper work settle before
        // the list is scrolled.
        for (int i = 0; i < 100; i++) {
            Chat.idle();
        }
        // Selecting the last row puts the list at its end; layOut then gives the list a size so
        // the selection takes effect.
        list.setSelection(list.getCount() - 1);
        layOut(list);

        XMPPTCPConnection bobChat = Chat.peer(bob);
        // Bob uses the room address the app itself joins, taken from IMManager, so both sides are
        // in one room.
        MultiUserChat room = MultiUserChatManager.getInstanceFor(bobChat).getMultiUserChat(IMManager.CHATROMM_JID);
        room.join(bob);
        final String text = "Hello room from " + bob;
        room.sendMessage(text);
        Chat.waitFor("Bob's words on Ann's page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Laid out on each poll so new adapter rows are bound; the check walks the
                // adapter, not the visible children, and skips items that are not RoomMsg.
                layOut(list);
                ListAdapter adapter = list.getAdapter();
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (adapter.getItem(i) instanceof RoomMsg && text.equals(((RoomMsg) adapter.getItem(i)).getBody())) {
                        return true;
                    }
                }
                return false;
            }
        });

        ((EditText) page.getView().findViewById(R.id.etMessage)).setText("Hi all");
        Chat.tap(page.getView().findViewById(R.id.btnSend));
        // getNextStartedActivity takes the first page started since the last read, so the page
        // Send opened must be the payment page.
        Intent next = shadowOf(page.getActivity()).getNextStartedActivity();
        assertNotNull("no page opened", next);
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
        // Bob's side is closed here because leave() only closes the app's own chat connection.
        room.leave();
        bobChat.disconnect();
    }

    /**
     * Measures the list at an exact 480 by 1600 pixel size and lays it out there, so it has room
     * for rows.
     */
    private static void layOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }
}
