/*
 * Drives the Messages page against a live chat server. Three fresh accounts are registered, two of
 * them connect as separate XMPP peers and send chat stanzas to the logged-in one, and the page's
 * RecyclerView is then read row by row. Stanzas and list updates arrive asynchronously, so each
 * check that depends on them waits through Chat.waitFor instead of asserting at once. The static
 * helpers send, rows, name and unread hold all of the stanza building and view lookup the test
 * relies on.
 */
package com.norrovel.dating.message.singlechat;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.lib.widget.BadgeView;
import com.norrovel.dating.message.Chat;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.singlechat.activity.ChatActivity;
import com.norrovel.dating.message.singlechat.fragment.ConversationFragment;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The conversation list: two members write to Ann through prosody; the Messages page lists them
 * newest first with their unread counts, a tap opens the chat, a long press deletes the row.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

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
    public void listsContactsNewestFirstWithUnreadOpensAndDeletes() throws Exception {
        String ann = Chat.newName("ann");
        String bob = Chat.newName("bob");
        String carl = Chat.newName("carl");
        Chat.register(ann, 2);
        Chat.register(bob, 1);
        Chat.register(carl, 1);
        Chat.logIn(ann);
        XMPPTCPConnection bobChat = Chat.peer(bob);
        XMPPTCPConnection carlChat = Chat.peer(carl);
        send(bobChat, ann, "Hi Ann");
        send(bobChat, ann, "Are you there?");
        // The pause of just over a second makes carl's message strictly later than both of bob's,
        // so the newest-first order checked below does not hang on two messages landing in the
        // same instant.
        Thread.sleep(1100);
        send(carlChat, ann, "Hello from Carl");

        final ConversationFragment page = (ConversationFragment) Chat.openFromMenu(R.id.tvMessage, "Message");
        final RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.mRecyclerView);
        // Waiting for exactly two rows also shows that bob's two messages were folded into one
        // conversation, not two.
        Chat.waitFor("two conversations", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list).size() == 2;
            }
        });
        List<View> rows = rows(list);
        // carl wrote last, so his row is on top; the badges count unread messages per contact,
        // giving 1 for carl and 2 for bob.
        assertEquals(carl, name(rows.get(0)));
        assertEquals(bob, name(rows.get(1)));
        assertEquals("1", unread(rows.get(0)));
        assertEquals("2", unread(rows.get(1)));

        // Robolectric records the started intent instead of launching ChatActivity, so the page
        // stays on screen and its list can be read again.
        Chat.tap(rows.get(0));
        Intent chat = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Opening carl's conversation marks it read, so its badge is hidden and unread gives an
        // empty string; the row stays first because the order has not changed.
        assertEquals("", unread(rows(list).get(0)));

        // The long press opens a confirmation dialog; Chat.idle runs the looper first so that
        // getLatestDialog returns this dialog.
        rows(list).get(1).performLongClick();
        Chat.idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        Chat.tap(confirm.findViewById(R.id.btn_pos));
        Chat.waitFor("the deleted row gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list).size() == 1;
            }
        });
        // The row left must be carl's, which proves that the long-pressed row, not some other, was
        // removed.
        assertEquals(carl, name(rows(list).get(0)));
        bobChat.disconnect();
        carlChat.disconnect();
    }

    /**
     * The recipient is given as a bare username and is addressed on the localhost domain; delivery
     * shows only later on the page, hence the waits after sending.
     */
    static void send(XMPPTCPConnection from, String to, String text) throws Exception {
        Message message = new Message(to + "@localhost", Message.Type.chat);
        message.setBody(text);
        from.sendStanza(message);
    }

    /** The conversation rows the list shows, top down. */
    static List<View> rows(RecyclerView list) {
        // Measures and lays out the list at a fixed 480 by 1600 on every call so its children
        // reflect the adapter's current data; rows below that height are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Only visible children that hold a username view count as conversation rows; a child
            // of any other kind is skipped.
            if (child.findViewById(R.id.tvUsername) != null && child.getVisibility() == View.VISIBLE) {
                rows.add(child);
            }
        }
        return rows;
    }

    static String name(View row) {
        return ((TextView) row.findViewById(R.id.tvUsername)).getText().toString();
    }

    /** The unread badge's number, or "" when it is hidden. */
    static String unread(View row) {
        // The badge is not part of the row's layout but is kept as the tag of the message
        // container; a missing badge and a badge that is not shown both read as empty.
        BadgeView badge = (BadgeView) row.findViewById(R.id.lnlMessage).getTag();
        return badge != null && badge.isShown() ? badge.getText().toString() : "";
    }
}
