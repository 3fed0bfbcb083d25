package com.norrovel.dating.message.singlechat;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.lib.widget.TopReminder;
import com.norrovel.dating.message.Chat;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.message.singlechat.fragment.ConversationFragment;

import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/**
 * The banner of the conversation list follows the real chat connection: hidden while Ann is
 * signed in to prosody; when the line drops it says the chat cannot be reached, then that it is
 * connecting while Smack reconnects, and goes when she is back; tapped, it signs her in again
 * (showing that it loads meanwhile).
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationBannerTest {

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
    public void bannerFollowsTheChatConnection() throws Exception {
        String ann = Chat.newName("ann");
        Chat.register(ann, 2);
        Chat.logIn(ann);
        ConversationFragment page = (ConversationFragment) Chat.openFromMenu(R.id.tvMessage, "Message");
        final TopReminder banner = (TopReminder) page.getView().findViewById(R.id.mTopReminder);
        assertTrue("a banner while connected", !shown(banner));

        // Every text the banner is given, as it is given.
        final List<String> seen = new ArrayList<>();
        // A listener sees every text the banner is given, including short-lived ones that polling
        // could miss. The order is kept for the assertions.
        banner.getTextView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                seen.add(s.toString());
            }
        });

        // The line drops; Smack reconnects by itself (after 2 s here).
        ReconnectionManager reconnection = ReconnectionManager.getInstanceFor(IMManager.getXMPPTCPConnection());
        // The delay is in seconds. A fixed 2 s makes Smack's own reconnection fall well inside the
        // wait.
        reconnection.setReconnectionPolicy(ReconnectionManager.ReconnectionPolicy.FIXED_DELAY);
        reconnection.setFixedDelay(2);
        // Closing the socket is a connection error, not a disconnect. Smack only reconnects by
        // itself after an error.
        closeSocket(banner);
        waitTillBack(banner);
        String unreachable = page.getString(R.string.tips_im_unreachable);
        assertTrue(seen.toString(), seen.contains(unreachable));
        // "connecting" must appear after "unreachable" at least once. Its last occurrence is used
        // because it may show more than once.
        assertTrue(seen.toString(), seen.lastIndexOf(page.getString(R.string.tips_connecting)) > seen.indexOf(unreachable));

        // Dropped again, with no reconnection soon: the user taps the banner.
        reconnection.setFixedDelay(600);
        closeSocket(banner);
        // The list is cleared after the banner shows again, so only texts from the tap onward are
        // checked.
        seen.clear();
        Chat.tap(banner);
        waitTillBack(banner);
        assertTrue(seen.toString(), seen.contains(page.getString(R.string.loading)));
    }

    private static void waitTillBack(final TopReminder banner) throws Exception {
        Chat.waitFor("the banner gone with the connection back", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold: the banner hidden and the connection reported as up.
                return !shown(banner) && IMManager.getInstance().isConnected();
            }
        });
    }

    /** Closes the connection's socket, as a lost line would, and waits for the banner. */
    private static void closeSocket(final TopReminder banner) throws Exception {
        // The socket is a private field of XMPPTCPConnection, so it is reached by reflection.
        Field socket = XMPPTCPConnection.class.getDeclaredField("socket");
        socket.setAccessible(true);
        ((Socket) socket.get(IMManager.getXMPPTCPConnection())).close();
        Chat.waitFor("the banner", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(banner);
            }
        });
    }

    private static boolean shown(TopReminder banner) {
        // Visibility is read from the banner's content view, not from the TopReminder itself.
        return banner.getContent().getVisibility() == View.VISIBLE;
    }
}
