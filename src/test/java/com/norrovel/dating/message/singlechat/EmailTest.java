/*
 * Follows a mail notice from the server to the mail's own page. The mail is first stored through
 * ApiServer.mail, which returns its id, and then the peer connection sends a chat stanza carrying
 * type EMAIL, that email_id and a title. ChatActivity is built for the sender, and its single
 * adapter row is rendered directly with getView so its title can be read and its content area
 * tapped. The intent recorded by that tap is used to build a real EmailActivity, whose WebView is
 * polled until the data it last loaded contains the mail's text.
 */
package com.norrovel.dating.message.singlechat;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.message.Chat;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.singlechat.activity.ChatActivity;
import com.norrovel.dating.message.singlechat.activity.EmailActivity;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Email-style messages: Bob sends Ann a mail on the site (the stand-in holds it) and its notice
 * comes through prosody; the mail's row in Ann's chat opens EmailActivity, which shows the mail
 * from show_mail.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailTest {

    /**
     * Both controllers are fields so that tearDown can destroy whichever pages were built, even
     * when the test stops midway; each stays null until its page exists.
     */
    private ActivityController<ChatActivity> chatPage;
    private ActivityController<EmailActivity> mailPage;

    @Before
    public void setUp() throws Exception {
        Chat.requireChatServer();
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        if (mailPage != null) {
            mailPage.pause().stop().destroy();
        }
        if (chatPage != null) {
            chatPage.pause().stop().destroy();
        }
        Chat.leave();
        AppHost.stop();
    }

    @Test
    public void aMailFromAnotherMemberOpensFromItsRow() throws Exception {
        String ann = Chat.newName("ann");
        String bob = Chat.newName("bob");
        UserBean annUser = Chat.register(ann, 2);
        UserBean bobUser = Chat.register(bob, 1);
        // The body is HTML; the sentence inside its paragraph is what the WebView check looks for
        // at the end.
        String mailId = ApiServer.mail(bobUser.getUsr_id(), annUser.getUsr_id(), "<p>Dinner on Friday at eight?</p>");
        Chat.logIn(ann);
        XMPPTCPConnection bobChat = Chat.peer(bob);
        // The extra key-value pairs mark the stanza as a mail notice; the row's title is taken
        // from the title pair, not from the body text.
        ChatActionsTest.send(bobChat, ann, "Dinner on Friday?", "type", "EMAIL", "email_id", mailId, "title", "An invitation");

        chatPage = Robolectric.buildActivity(ChatActivity.class, ChatTest.chatIntent(bobUser)).setup();
        final ChatActivity chat = chatPage.get();
        Chat.waitFor("the mail's row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ChatActionsTest.adapter(chat).getCount() == 1;
            }
        });
        // Row 0 is bound fresh, with no view to recycle and the chat's list as parent, so the test
        // reads the adapter's output directly.
        View row = ChatActionsTest.adapter(chat).getView(0, null, ChatActionsTest.list(chat));
        assertEquals("An invitation", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        Chat.tap(row.findViewById(R.id.flContent));
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(EmailActivity.class.getName(), next.getComponent().getClassName());

        mailPage = Robolectric.buildActivity(EmailActivity.class, next).setup();
        final WebView web = (WebView) mailPage.get().findViewById(R.id.mWebView);
        Chat.waitFor("the mail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShadowWebView.LoadData data = shadowOf(web).getLastLoadData();
                // The shadow only records loadData calls; the last one stays null until the page
                // has fetched and loaded the mail.
                return data != null && data.data.contains("Dinner on Friday at eight?");
            }
        });
        bobChat.disconnect();
    }
}
