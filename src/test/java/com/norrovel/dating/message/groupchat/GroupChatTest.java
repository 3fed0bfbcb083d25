/*
 * Drives GroupChatManager end to end against a live chat server, with Ann logged into the app and
 * Bob on a separate Smack connection that records which room he is invited to. The test waits for
 * both the create callback and the invitation before it reads the room's name through Bob's
 * connection. It then repeats that pattern for a rename. The callbacks and the listener fire off
 * the test thread, so their results pass through atomic holders that the polling conditions read.
 */
package com.norrovel.dating.message.groupchat;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.message.Chat;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;

/**
 * Group chat on prosody's MUC: Ann creates a group with Bob as GroupChatCreateActivity does; the
 * room is made with prosody's own form, Bob is invited, and a rename reaches the room.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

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
    public void createsInvitesAndRenames() throws Exception {
        String ann = Chat.newName("ann");
        String bob = Chat.newName("bob");
        Chat.register(ann, 2);
        Chat.register(bob, 1);
        Chat.logIn(ann);
        // Bob's connection is a second client outside the app, and his listener is added before
        // the group is created. Otherwise an invitation sent during creation could arrive with no
        // listener in place.
        final XMPPTCPConnection bobChat = Chat.peer(bob);
        final AtomicReference<String> invitedTo = new AtomicReference<>();
        MultiUserChatManager.getInstanceFor(bobChat).addInvitationListener(new InvitationListener() {
            @Override
            public void invitationReceived(XMPPConnection conn, MultiUserChat room, String inviter, String reason, String password, Message message) {
                // Keeps only the room of the latest invitation, which the wait below compares with
                // the room the app created.
                invitedTo.set(room.getRoom());
            }
        });

        // A random UUID gives each run its own room. getFullName's result is compared, exactly as
        // returned, with the room Bob is invited to.
        final String room = GroupChatManager.getInstance().getFullName(UUID.randomUUID().toString());
        final AtomicBoolean created = new AtomicBoolean();
        GroupChatManager.getInstance().createGroupChat(room, "Hikers", Collections.singletonList(bob), new GroupChatManager.CreateGroupChatCallBack() {
            @Override
            public void success() {
                created.set(true);
            }

            @Override
            public void fail() {
            }
        });
        // Both conditions must hold: success alone does not show that the invitation went out, and
        // the invitation may arrive before success fires.
        Chat.waitFor("the group made and Bob invited", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return created.get() && room.equals(invitedTo.get());
            }
        });
        // The name is read through Bob's connection, so it is what the server reports for the room
        // and not anything held inside the app.
        assertEquals("Hikers", MultiUserChatManager.getInstanceFor(bobChat).getRoomInfo(room).getName());

        final AtomicBoolean renamed = new AtomicBoolean();
        // The fail callback is left empty, so a failed rename shows up only as the wait below
        // running out.
        GroupChatManager.getInstance().renameGroupChatName(room, "Climbers", new GroupChatManager.RenameGroupChatNameCallBack() {
            @Override
            public void success() {
                renamed.set(true);
            }

            @Override
            public void fail() {
            }
        });
        Chat.waitFor("the rename", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return renamed.get();
            }
        });
        // The room is read again through Bob's connection, so the new name must have reached the
        // server.
        assertEquals("Climbers", MultiUserChatManager.getInstanceFor(bobChat).getRoomInfo(room).getName());
        bobChat.disconnect();
    }
}
