/*
 * Tests the group chat screens against a live XMPP server: each test registers fresh members, logs
 * the first one in through the app and plays the other members on plain Smack connections. Pages
 * are opened through open(), which records every ActivityController so tearDown can destroy them
 * before Chat.leave drains background tasks and the app host stops. The tests act as a user would,
 * with taps, menu items and dialog buttons, and check outcomes both on screen and on the server:
 * membership, invitations received and bookmarks on Ann's connection. Helpers lay out lists at a
 * fixed size and match members, connections and group rows by their username text.
 */
package com.norrovel.dating.message.groupchat;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.widget.BeautyEditText;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.message.Chat;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.message.model.RoomMsg;
import com.norrovel.dating.message.singlechat.fragment.ConversationFragment;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.bookmarks.BookmarkManager;
import org.jivesoftware.smackx.bookmarks.BookmarkedConference;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.FormField;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The group's own screen: Ann (gold) made a group with Bob; on its screen she sees both, invites
 * Carl (her connection) from the member strip, and leaves: both are put out of the room
 * on prosody and her bookmark of it goes. A member Bob invites is joined by the app and sees the
 * group on her Messages page, reads it without the owner's parts; put out by Bob, her app drops
 * the group and its row. A group Ann makes from her Messages page stays there to be opened again;
 * its row follows a rename and goes when she leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatManageTest {

    /**
     * Every activity built by open() is kept here so tearDown can destroy it; none outlives its
     * test.
     */
    private final List<ActivityController<?>> pages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Checked before the host starts so a missing server fails at once with a hint on how to
        // start it.
        Chat.requireChatServer();
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        // Pages are destroyed before Chat.leave, so any tasks their teardown queues are drained
        // along with the rest.
        for (ActivityController<?> page : pages) {
            page.pause().stop().destroy();
        }
        Chat.leave();
        AppHost.stop();
    }

    @Test
    public void showsMembersInvitesAndLeaves() throws Exception {
        String ann = Chat.newName("ann");
        String bob = Chat.newName("bob");
        String carl = Chat.newName("carl");
        UserBean annUser = Chat.register(ann, 2);
        // Ann gets gold before the others register; buyGold saves her as the app's user first.
        buyGold(annUser);
        Chat.register(bob, 1);
        // Carl is saved as the app's user just before addFavor on Ann's id; this order is what
        // later puts him among Ann's connections on the invite page.
        App.saveUser(Chat.register(carl, 1));
        assertTrue(RestClient.addFavor(annUser.getUsr_id()).execute().isSuccessful());
        Chat.logIn(ann);
        XMPPTCPConnection bobChat = Chat.peer(bob);
        XMPPTCPConnection carlChat = Chat.peer(carl);
        // The listener is added before anything can invite Carl, so his invitation cannot arrive
        // unseen.
        AtomicReference<String> carlInvited = invitedTo(carlChat);

        // A random UUID gives a room that no earlier run used; getFullName turns it into the room
        // address used by every step below.
        final String room = GroupChatManager.getInstance().getFullName(UUID.randomUUID().toString());
        final AtomicBoolean created = new AtomicBoolean();
        // Creation reports through a callback: only success sets the flag, so a failed creation
        // shows up as a timeout in the wait below.
        GroupChatManager.getInstance().createGroupChat(room, "Hikers", Collections.singletonList(bob), new GroupChatManager.CreateGroupChatCallBack() {
            @Override
            public void success() {
                created.set(true);
            }

            @Override
            public void fail() {
            }
        });
        Chat.waitFor("the group made", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return created.get();
            }
        });
        MultiUserChat bobRoom = MultiUserChatManager.getInstanceFor(bobChat).getMultiUserChat(room);
        // Bob joins on his own connection so he is an occupant the strip can list and Ann's
        // leaving can put out.
        bobRoom.join(bob);

        // The page the creation opens; Ann, Bob and the invite cell of the owner.
        Intent intent = new Intent().putExtra("groupChatName", room).putExtra("groupChatNaturalName", "Hikers");
        // The group page is opened with the extras the creation passes, rather than through the
        // create flow.
        final GroupChatActivity page = open(GroupChatActivity.class, intent);
        assertEquals("Hikers", ((TextView) page.findViewById(R.id.tvGroupName)).getText().toString());
        final RecyclerView strip = (RecyclerView) page.findViewById(R.id.rvMembers);
        Chat.waitFor("Ann, Bob and the invite cell", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Three cells once the members are loaded: Ann, Bob and the owner's invite cell,
                // which cells() counts because it has a username view too.
                return cells(strip).size() == 3;
            }
        });
        assertEquals(ann, name(cells(strip).get(0)));
        assertEquals(bob, name(cells(strip).get(1)));

        // The third cell is the invite cell; its avatar starts the create page, which is then
        // built from that intent.
        Chat.tap(cells(strip).get(2).findViewById(R.id.sdvAvatar));
        GroupChatCreateActivity invite = open(GroupChatCreateActivity.class, shadowOf(page).getNextStartedActivity());
        final RecyclerView connections = (RecyclerView) invite.findViewById(R.id.message_mRecyclerView);
        final String carlName = carl;
        Chat.waitFor("Carl among Ann's connections", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(connections, carlName) != null;
            }
        });
        Chat.tap(row(connections, carl));
        // Done is shown as an action view, so the tap goes to the view's first child rather than
        // to the menu item.
        MenuItem done = shadowOf(invite).getOptionsMenu().findItem(R.id.action_create);
        Chat.tap(((ViewGroup) MenuItemCompat.getActionView(done)).getChildAt(0));
        // Checked on the server side first: Carl's listener must have seen an invitation to this
        // exact room.
        waitFor("Carl invited and on the strip", carlInvited, room);
        Chat.waitFor("Carl on the strip", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Carl comes before the invite cell, so the strip grows to four with him third.
                return cells(strip).size() == 4 && carlName.equals(name(cells(strip).get(2)));
            }
        });

        // Ann made the group: leaving puts Bob and Carl out of the room, and her bookmark goes.
        shadowOf(page).clickMenuItem(R.id.action_leave_group);
        // Leaving asks for confirmation; the dialog's positive button carries it out.
        Chat.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));
        Chat.waitFor("the page closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.isFinishing();
            }
        });
        final MultiUserChat bobsRoom = bobRoom;
        // Bob's MultiUserChat learns that he was put out asynchronously, so the test waits before
        // trying him back in.
        Chat.waitFor("Bob out of the room", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !bobsRoom.isJoined();
            }
        });
        // Joining again must fail for both, which shows they lost membership and not just their
        // seat in the room.
        assertShutOut(bobRoom, bob);
        assertShutOut(MultiUserChatManager.getInstanceFor(carlChat).getMultiUserChat(room), carl);
        Chat.waitFor("the bookmark gone", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Read afresh from Ann's connection on each poll, since the bookmark goes some
                // time after the page closes.
                return !bookmarked(room);
            }
        });
        bobChat.disconnect();
        carlChat.disconnect();
    }

    @Test
    public void makesAGroupOnTheMessagesPageAndOpensItThereAgain() throws Exception {
        String ann = Chat.newName("ann");
        // Two others, so the create page must take more than one pick.
        final List<String> others = Arrays.asList(Chat.newName("bob"), Chat.newName("carl"));
        UserBean annUser = Chat.register(ann, 2);
        buyGold(annUser);
        // Each member is saved as the app's user before addFavor on Ann's id, as in the first
        // test, so both become her connections.
        for (String other : others) {
            App.saveUser(Chat.register(other, 1));
            assertTrue(RestClient.addFavor(annUser.getUsr_id()).execute().isSuccessful());
        }
        Chat.logIn(ann);
        final ConversationFragment messages = (ConversationFragment) Chat.openFromMenu(R.id.tvMessage, "Message");
        // The group is started from the Messages page this time, so that page is the one that must
        // later list it.
        Chat.tap(messages.getView().findViewById(R.id.tvNewGroupChat));
        final GroupChatCreateActivity create = open(GroupChatCreateActivity.class, shadowOf(messages.getActivity()).getNextStartedActivity());
        ((EditText) create.findViewById(R.id.group_chat_name)).setText("Hikers");
        final RecyclerView connections = (RecyclerView) create.findViewById(R.id.message_mRecyclerView);
        Chat.waitFor("Bob and Carl among Ann's connections", () -> row(connections, others.get(0)) != null && row(connections, others.get(1)) != null);
        Chat.tap(row(connections, others.get(0)));
        Chat.tap(row(connections, others.get(1)));
        MenuItem done = shadowOf(create).getOptionsMenu().findItem(R.id.action_create);
        Chat.tap(((ViewGroup) MenuItemCompat.getActionView(done)).getChildAt(0));
        // Creation is asynchronous; peek waits without taking the intent off the queue, and the
        // next line reads it for the room address.
        Chat.waitFor("the group's page", () -> shadowOf(create).peekNextStartedActivity() != null);
        String room = shadowOf(create).getNextStartedActivity().getStringExtra("groupChatName");

        // Ann leaves the group's page; the group is on her Messages page and opens again.
        Chat.waitFor("the group on the Messages page", () -> groupRow(messages, "Hikers") != null);
        Chat.tap(groupRow(messages, "Hikers"));
        Intent again = shadowOf(messages.getActivity()).getNextStartedActivity();
        assertEquals(room, again.getStringExtra("groupChatName"));
        // The page is opened from the intent the row started, whose room address was checked
        // against the created one just above.
        GroupChatActivity page = open(GroupChatActivity.class, again);
        final RecyclerView strip = (RecyclerView) page.findViewById(R.id.rvMembers);
        // Four cells now: Ann, Bob, Carl and the invite cell.
        Chat.waitFor("Ann, Bob, Carl and the invite cell", () -> cells(strip).size() == 4);

        // She renames it, then leaves it: its row follows, then goes.
        Chat.tap(page.findViewById(R.id.tvGroupName));
        // Tapping the name opens the rename page, which is built from that intent.
        GroupChatRenameActivity rename = open(GroupChatRenameActivity.class, shadowOf(page).getNextStartedActivity());
        ((BeautyEditText) rename.findViewById(R.id.newGroupChantName)).getEditText().setText("Trail Runners");
        MenuItem save = shadowOf(rename).getOptionsMenu().findItem(R.id.action_create);
        Chat.tap(((ViewGroup) MenuItemCompat.getActionView(save)).getChildAt(0));
        // Both halves count: a row must show the new name and no row with the old one may be left.
        Chat.waitFor("the new name on the Messages page", () -> groupRow(messages, "Trail Runners") != null && groupRow(messages, "Hikers") == null);
        shadowOf(page).clickMenuItem(R.id.action_leave_group);
        Chat.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));
        // Only the Messages row is checked here; the group page is left for tearDown.
        Chat.waitFor("the group gone from the Messages page", () -> groupRow(messages, "Trail Runners") == null);
    }

    @Test
    public void invitedMemberJoinsAndSeesNoInviteCell() throws Exception {
        String ann = Chat.newName("ann");
        final String bob = Chat.newName("bob");
        Chat.register(ann, 2);
        Chat.register(bob, 1);
        Chat.logIn(ann);
        final ConversationFragment messages = (ConversationFragment) Chat.openFromMenu(R.id.tvMessage, "Message");
        // Bob makes a group as the app does (members only, invitees made admins) and invites Ann.
        XMPPTCPConnection bobChat = Chat.peer(bob);
        // The address is built by hand on the muc.localhost service because Bob makes the room
        // through Smack, not through GroupChatManager.
        final String room = UUID.randomUUID() + "@muc.localhost";
        MultiUserChat bobRoom = membersOnlyGroup(bobChat, bob, room, "Cyclists");
        // Ann is made admin before the invite; in a members-only room it is her affiliation that
        // lets her in.
        bobRoom.grantAdmin(IMManager.getJIDName(ann));
        bobRoom.invite(IMManager.getJIDName(ann), "Cyclists");

        // Ann's app joins it (reading the room's owner and admins) and lists it on her Messages
        // page; there she opens it and reads what Bob writes.
        Chat.waitFor("Ann in the group, on her Messages page", () -> GroupChatManager.getInstance().checkGroupChatisJoined(room) && groupRow(messages, "Cyclists") != null);
        // Sent only after Ann has joined, so it reaches her while she is in the room.
        bobRoom.sendMessage("Welcome, Ann");
        Chat.tap(groupRow(messages, "Cyclists"));
        GroupChatActivity page = open(GroupChatActivity.class, shadowOf(messages.getActivity()).getNextStartedActivity());
        final ListView said = (ListView) page.findViewById(R.id.mListView);
        // The last row of the group page's list must be Bob's message.
        Chat.waitFor("Bob's words on the group's page", () -> said.getCount() > 0 && "Welcome, Ann".equals(((RoomMsg) said.getItemAtPosition(said.getCount() - 1)).getBody()));
        final RecyclerView strip = (RecyclerView) page.findViewById(R.id.rvMembers);
        Chat.waitFor("Bob and Ann, with no invite cell", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two cells with Bob first; Ann is not the owner here, so no invite cell is added.
                return cells(strip).size() == 2 && bob.equals(name(cells(strip).get(0)));
            }
        });
        Chat.tap(page.findViewById(R.id.tvGroupName));
        Intent rename = shadowOf(page).getNextStartedActivity();
        assertEquals(GroupChatRenameActivity.class.getName(), rename.getComponent().getClassName());
        // The default of true makes a missing extra fail the check, so the rename page must be
        // told outright that Ann is not the owner.
        assertFalse(rename.getBooleanExtra("EXTRA_MESSAGE_GROUP_CHAT_IS_OWNER", true));
        // Joining through the invitation must have bookmarked the room on Ann's connection.
        assertTrue(bookmarked(room));

        // Bob puts Ann out: her app drops the group, its page closes and the bookmark goes.
        bobRoom.revokeMembership(IMManager.getJIDName(ann));
        final GroupChatActivity annPage = page;
        Chat.waitFor("Ann's group page closed, the bookmark and its row gone", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // All three must hold at once: page finishing, bookmark gone and row gone.
                return annPage.isFinishing() && !bookmarked(room) && groupRow(messages, "Cyclists") == null;
            }
        });
        assertFalse(GroupChatManager.getInstance().checkGroupChatisJoined(room));
        bobChat.disconnect();
    }

    @Test
    public void memberKeepsTheGroupWhenAnotherWhoseJidHoldsHersIsPutOut() throws Exception {
        // Jo's JID "joann…@localhost" holds Ann's "ann…@localhost": Jo put out is not Ann put out.
        String ann = Chat.newName("ann");
        // Prefixing jo to Ann's name makes her JID a part of Jo's, the case this test is about.
        String jo = "jo" + ann;
        String bob = Chat.newName("bob");
        Chat.register(ann, 2);
        Chat.register(jo, 2);
        Chat.register(bob, 1);
        Chat.logIn(ann);
        final ConversationFragment messages = (ConversationFragment) Chat.openFromMenu(R.id.tvMessage, "Message");
        // Bob makes a group as the app does, with Ann and Jo as admins; Jo is in it, Ann invited.
        XMPPTCPConnection bobChat = Chat.peer(bob);
        XMPPTCPConnection joChat = Chat.peer(jo);
        final String room = UUID.randomUUID() + "@muc.localhost";
        MultiUserChat bobRoom = membersOnlyGroup(bobChat, bob, room, "Cyclists");
        bobRoom.grantAdmin(IMManager.getJIDName(ann));
        bobRoom.grantAdmin(IMManager.getJIDName(jo));
        // Jo joins before Ann is invited, so Jo is already in the room when Ann's app reads its
        // owner and admins.
        MultiUserChatManager.getInstanceFor(joChat).getMultiUserChat(room).join(jo);
        bobRoom.invite(IMManager.getJIDName(ann), "Cyclists");
        Chat.waitFor("Ann in the group, on her Messages page", () -> GroupChatManager.getInstance().checkGroupChatisJoined(room) && groupRow(messages, "Cyclists") != null);

        // Bob puts Jo out; Ann's app counts one admin less and keeps the group, its row and bookmark.
        final MessageDao dao = new MessageDao();
        // The admin count Ann's app stored when it joined, read back through its own DAO.
        final int admins = dao.getGroupChatByName(room).getAdminCount();
        bobRoom.revokeMembership(IMManager.getJIDName(jo));
        // Either outcome ends the wait, the group gone or the count lower; the assertion below
        // tells them apart.
        Chat.waitFor("Jo's going taken in by Ann's app", () -> dao.getGroupChatByName(room) == null || dao.getGroupChatByName(room).getAdminCount() < admins);
        assertNotNull("Ann's app dropped the group when Jo was put out", dao.getGroupChatByName(room));
        // The DAO's Realm is closed once the stored group has been read.
        dao.closeRealm();
        assertTrue(GroupChatManager.getInstance().checkGroupChatisJoined(room));
        assertNotNull(groupRow(messages, "Cyclists"));
        assertTrue(bookmarked(room));
        bobChat.disconnect();
        joChat.disconnect();
    }

    /** The owner makes a members-only group named {@code name}, as the app does. */
    private static MultiUserChat membersOnlyGroup(XMPPTCPConnection owner, String ownerName, String room, String name) throws Exception {
        MultiUserChat group = MultiUserChatManager.getInstanceFor(owner).getMultiUserChat(room);
        // create makes the room and joins it as owner under the given nickname; it stays locked
        // until the form is sent back.
        group.create(ownerName);
        Form form = group.getConfigurationForm();
        Form answer = form.createAnswerForm();
        // Every visible field with a variable gets its default answer; hidden fields are left as
        // createAnswerForm set them.
        for (FormField field : form.getFields()) {
            if (!FormField.Type.hidden.equals(field.getType()) && field.getVariable() != null) {
                answer.setDefaultAnswer(field.getVariable());
            }
        }
        // Then the two settings the group needs: its name, which the Messages row later shows, and
        // members only.
        answer.setAnswer("muc#roomconfig_roomname", name);
        answer.setAnswer("muc#roomconfig_membersonly", true);
        group.sendConfigurationForm(answer);
        return group;
    }

    /** The member buys gold (the test's own purchase). */
    public static void buyGold(UserBean member) throws Exception {
        // Saved as the app's user before the call, which is made on the session path RestClient
        // gives.
        App.saveUser(member);
        Map<String, Object> params = new HashMap<>();
        // The token is built from the username, so each member's purchase carries its own.
        params.put("purchase_token", "token-" + member.getUsername());
        params.put("sku", "gold_1_month");
        assertTrue(RestClient.createHttpService(com.norrovel.dating.payment.http.HttpApiService.class, RestClient.builder)
                .confirmGooglePurchase(RestClient.pathWithSession(), params).execute().isSuccessful());
    }

    /** The room is members only: one who is no member any more cannot get in. */
    private static void assertShutOut(MultiUserChat room, String nickname) throws Exception {
        // A join that succeeds fails the test; only an XMPP error reply counts as shut out, and
        // any other exception ends the test.
        try {
            room.join(nickname);
            fail(nickname + " got back into a group he was put out of");
        } catch (XMPPException.XMPPErrorException expected) {
            // registration required
        }
    }

    private static boolean bookmarked(String room) throws Exception {
        // Lists bookmarks on Ann's app connection and compares room addresses without regard to
        // case.
        for (BookmarkedConference c : BookmarkManager.getBookmarkManager(IMManager.getInstance().getConnection()).getBookmarkedConferences()) {
            if (c.getJid().equalsIgnoreCase(room)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Smack calls the listener on its own thread, so the room of the latest invitation is handed
     * over in an AtomicReference.
     */
    private static AtomicReference<String> invitedTo(XMPPTCPConnection peer) {
        final AtomicReference<String> room = new AtomicReference<>();
        MultiUserChatManager.getInstanceFor(peer).addInvitationListener(new InvitationListener() {
            @Override
            public void invitationReceived(XMPPConnection conn, MultiUserChat chat, String inviter, String reason, String password, Message message) {
                room.set(chat.getRoom());
            }
        });
        return room;
    }

    /**
     * Waits until a value set from another thread equals the expected one.
     */
    private static void waitFor(String what, final AtomicReference<String> value, final String expected) throws Exception {
        Chat.waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(value.get());
            }
        });
    }

    /**
     * setup() creates, starts and resumes the activity; its controller is recorded for tearDown.
     */
    private <A extends Activity> A open(Class<A> type, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        pages.add(controller);
        return controller.get();
    }

    /** The cells a list shows, laid out as on a phone. */
    static List<View> cells(RecyclerView list) {
        // A fixed 480 by 1600 layout makes the RecyclerView bind its rows; only rows that fit in
        // that area become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without a username view are left out; the invite cell has one, so it
            // counts.
            if (list.getChildAt(i).findViewById(R.id.tvUsername) != null) {
                cells.add(list.getChildAt(i));
            }
        }
        return cells;
    }

    /**
     * The first cell whose username text equals the name, or null.
     */
    static View row(RecyclerView list, String username) {
        for (View cell : cells(list)) {
            if (username.equals(name(cell))) {
                return cell;
            }
        }
        return null;
    }

    /** The Messages page's row of a group, or null. */
    static View groupRow(ConversationFragment messages, String group) {
        // Group rows are plain children of a layout, not a recycled list, so no layout pass is
        // needed before reading them.
        ViewGroup rows = (ViewGroup) messages.getView().findViewById(R.id.lnlGroupChats);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (group.equals(name(rows.getChildAt(i)))) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    static String name(View cell) {
        // Every cell, row and group row read by these helpers must have a tvUsername TextView.
        return ((TextView) cell.findViewById(R.id.tvUsername)).getText().toString();
    }
}
