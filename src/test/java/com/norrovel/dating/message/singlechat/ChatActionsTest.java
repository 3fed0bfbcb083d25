/*
 * Exercises ChatActivity's menu and media actions against a live chat server and the HTTP API,
 * with Ann logged into the app and Bob, when a test needs him, on a separate Smack connection.
 * Each test builds the page through open() or directly into page, and keeps Bob's connection in
 * bobChat, so tearDown can close whatever is left. Menu items are reached through sheetItem, which
 * reopens the action sheet on every poll until the wanted label is offered. The deletion tests
 * coordinate with the app's IM task thread: they hold it with latches, and imTasksDone waits for
 * it to drain before checking the conversation list.
 */
package com.norrovel.dating.message.singlechat;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.constant.HttpConstant;
import com.norrovel.dating.lib.event.UserBlockEvent;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.message.Chat;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.message.im.Task.IMCommonTaskThread;
import com.norrovel.dating.message.im.extension.SenderIDExtension;
import com.norrovel.dating.message.im.extension.TimestampExtension;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.singlechat.activity.ChatActivity;
import com.norrovel.dating.message.singlechat.activity.ImagePreviewActivity;
import com.norrovel.dating.message.singlechat.adapter.ChatListAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One-to-one chat beyond text: Ann sends Bob an image from the gallery (a camera photo that cannot
 * be uploaded stays marked failed), sees the rows of each kind Bob's side sends, blocks, unblocks
 * and reports him, shares her private photos and takes them back, and deletes the history — from
 * the chat's menu, with Bob on prosody.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActionsTest {

    /**
     * Holds the most recently built page so that tearDown can pause, stop and destroy it. A test
     * that destroys the page itself and opens no other sets this to null to avoid a second
     * teardown.
     */
    private ActivityController<ChatActivity> page;
    /**
     * Only the tests that connect Bob set this; when it is null, tearDown has no connection to
     * close.
     */
    private XMPPTCPConnection bobChat;
    private UserBean annUser, bobUser;
    /**
     * Bob's generated name, which peer() needs to connect him. Ann is reached through annUser.
     */
    private String bob;

    @Before
    public void setUp() throws Exception {
        Chat.requireChatServer();
        AppHost.start();
        String ann = Chat.newName("ann");
        bob = Chat.newName("bob");
        // Both members are registered fresh for each test under names from Chat.newName, so no
        // state carries over between tests.
        annUser = Chat.register(ann, 2);
        bobUser = Chat.register(bob, 1);
    }

    @After
    public void tearDown() throws Exception {
        if (page != null) {
            // Runs the remaining lifecycle steps in order before the app host stops.
            page.pause().stop().destroy();
        }
        if (bobChat != null) {
            bobChat.disconnect();
        }
        Chat.leave();
        AppHost.stop();
    }

    @Test
    public void sendsAnImageFromTheGallery() throws Exception {
        Chat.logIn(annUser.getUsername());
        bobChat = Chat.peer(bob);
        // The collector is made before anything is sent, so the first chat message to Bob is kept
        // for nextResult instead of being missed.
        PacketCollector bobInbox = bobChat.createPacketCollector(MessageTypeFilter.CHAT);
        final ChatActivity chat = open();
        // Granted on the application's shadow before the tap that needs storage access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Chat.tap(chat.findViewById(R.id.ivSendImage));
        Chat.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos)); // the photo tips, once
        // No picker runs. The page's GET_CONTENT intent is read back and answered with a new
        // JPEG's file URI, as a picker would return it.
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(null))));
        sendFromPreview(chat);

        // Waits up to 30 seconds; a null result means Bob received nothing.
        final Message got = bobInbox.nextResult(30000);
        assertNotNull("Bob got no image", got);
        // The body must be a URL under the API's photos path rather than the local file, which
        // also shows that the upload happened.
        assertTrue(got.getBody(), got.getBody().startsWith(HttpConstant.BASE_URL + "photos/"));
        // The type travels as the "type" value of a msgtype element in SenderIDExtension's
        // namespace, the same shape send() builds.
        assertEquals("IMAGE", ((DefaultExtensionElement) got.getExtension("msgtype", SenderIDExtension.NameSpace)).getValue("type"));
        Chat.waitFor("the sent image row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Msg last = last(chat);
                // The last row must carry the same URL, send state 0 and view type 8, which are
                // the page's own codes for this row.
                return last != null && got.getBody().equals(last.getBody()) && last.getSendState() == 0
                        && adapter(chat).getItemViewType(adapter(chat).getCount() - 1) == 8;
            }
        });
    }

    @Test
    public void aPhotoFromTheCameraThatCannotBeUploadedIsMarkedFailed() throws Exception {
        Chat.logIn(annUser.getUsername());
        final ChatActivity chat = open();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Registers an activity for ACTION_IMAGE_CAPTURE on the package manager's shadow, so a
        // lookup for that intent finds one.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(chat.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Chat.tap(chat.findViewById(R.id.ivSendPhoto));
        Chat.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos)); // the photo tips, once
        Intent capture = shadowOf(chat).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The page names the output file in EXTRA_OUTPUT, and the test writes the JPEG there
        // itself, as the camera would.
        jpeg(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The result carries no data intent because, for a capture, the photo is already in the
        // output file.
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
        // The API server is stopped after the capture but before Send, so the upload started from
        // the preview has no server to reach.
        ApiServer.shutdown();
        sendFromPreview(chat);
        Chat.waitFor("the failed image row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Msg last = last(chat);
                // The last row must be an IMAGE with send state -2, the state the page records for
                // this failed upload.
                return last != null && "IMAGE".equals(last.getType()) && last.getSendState() == -2;
            }
        });
    }

    @Test
    public void rowsOfEachKindShowAsTheyArrive() throws Exception {
        Chat.logIn(annUser.getUsername());
        bobChat = Chat.peer(bob);
        final ChatActivity chat = open();
        String[] types = {"WINK", "ALBUM_REQUEST", "ALBUM_ACCEPT", "MATCH_SUCCESS", "SYSINFO", "WINK_BEEN_DELETED", "IMAGE"};
        // One after another: the chat counts a new row from the rows its list shows, which take
        // in a message when the main looper delivers its write (as with Realm).
        for (int i = 0; i < types.length; i++) {
            // An IMAGE row needs a URL under the photos path as its body, while each other type
            // uses its own name. Each message also carries its type as the "type" value.
            send(bobChat, annUser.getUsername(), "IMAGE".equals(types[i]) ? HttpConstant.BASE_URL + "photos/x.jpg" : types[i], "type", types[i]);
            // A fresh final copy is needed because the lambda cannot read the changing loop index;
            // for example, the third pass waits for 3 rows.
            final int rows = i + 1;
            Chat.waitFor(rows + " rows", () -> adapter(chat).getCount() == rows);
        }
        List<Integer> rowTypes = new ArrayList<>();
        // 7 matches types.length. Each row's view type is collected, and getView is called with no
        // recycled view, so every kind of row is also built.
        for (int i = 0; i < 7; i++) {
            rowTypes.add(adapter(chat).getItemViewType(i));
            assertNotNull(adapter(chat).getView(i, null, list(chat)));
        }
        // Sorted, so the check compares the set of view types rather than the order in which rows
        // appear.
        Collections.sort(rowTypes);
        assertEquals(Arrays.asList(3, 6, 10, 11, 12, 15, 19), rowTypes);
        // Read as they arrive, while the chat is open.
        MessageDao dao = new MessageDao();
        assertEquals(0, dao.getAllUnreadMsgCount());
        dao.closeRealm();
    }

    @Test
    public void blocksUnblocksAndReportsFromTheMenu() throws Exception {
        Chat.logIn(annUser.getUsername());
        final ChatActivity chat = open();
        tapSheetItem(chat, "Block");
        // Block asks for confirmation first; btn_pos confirms it.
        Chat.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));
        Chat.waitFor("the block", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Both must change: the server's block_by_me flag, read fresh on each poll, and
                // the hidden chat input.
                return "1".equals(blockByMe()) && chat.findViewById(R.id.mChatInput).getVisibility() == View.GONE;
            }
        });

        // Unblock is tapped with no confirmation step, and the wait checks that the flag is back
        // to "0" and the input is visible again.
        tapSheetItem(chat, "Unblock");
        Chat.waitFor("the unblock", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "0".equals(blockByMe()) && chat.findViewById(R.id.mChatInput).getVisibility() == View.VISIBLE;
            }
        });

        tapSheetItem(chat, "Report");
        Dialog report = ShadowDialog.getLatestDialog();
        ViewGroup reasons = (ViewGroup) report.findViewById(R.id.rvReportList);
        // The reason list has no children until it is measured and laid out at 480 x 1600, so
        // getChildAt(0) would find no row without these two steps.
        reasons.measure(0, 0);
        reasons.layout(0, 0, 480, 1600);
        Chat.tap(reasons.getChildAt(0));
        Chat.tap(report.findViewById(R.id.btnSendReport));
        Chat.waitFor("the report's thanks", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The thanks appear as a new dialog; txt_title may be missing while another dialog
                // is still the latest one, hence the null check.
                TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_title);
                return title != null && chat.getString(R.string.Reported_common_words).equals(title.getText().toString());
            }
        });
    }

    @Test
    public void aBlockAndAnUnblockOnTheProfileBeforeThePartnersInfoLeaveTheMenuRight() throws Exception {
        // Guards the block handler while the menu has no block label yet (Bob's info still coming).
        Chat.logIn(annUser.getUsername());
        // A bean carrying only Bob's id and username.
        UserProfileItemBean profile = new UserProfileItemBean(); // the chat as Bob's profile opens it
        profile.setUsr_id(bobUser.getUsr_id());
        profile.setUsername(bobUser.getUsername());
        IntentUtils.toChat(RuntimeEnvironment.getApplication(), profile);
        // The page is taken only as far as resumed, so the two events posted next reach it before
        // it is made visible.
        page = Robolectric.buildActivity(ChatActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
                .create().start().postCreate(null).resume();
        // Block, then unblock, so the net state is unblocked, which every assertion below expects.
        for (String state : new String[]{"1", "0"}) { // as Bob's profile posts a block, then an unblock
            UserBlockEvent event = new UserBlockEvent(bobUser.getUsr_id(), state);
            event.type = 10001; // ProfileBlockTip.USERPROFILE_FRAGMENT
            EventBus.getDefault().post(event);
        }
        page.visible().topActivityResumed(true);
        ChatActivity chat = page.get();
        // Block must be on offer again; false closes the sheet without tapping it.
        sheetItem(chat, "Block", false);
        LinearLayout items = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.lnlActionSheetItems);
        // After the net unblock, no item may still read Unblock.
        for (int i = 0; i < items.getChildCount(); i++) {
            assertNotEquals("Unblock", ((TextView) items.getChildAt(i)).getText().toString());
        }
        assertEquals(View.VISIBLE, chat.findViewById(R.id.mChatInput).getVisibility());
        // EventBus keeps the page up, but logs what a handler threw.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventBus")) {
            // Any EventBus log at ERROR level or above fails the test and shows the logged
            // message.
            assertTrue(item.msg, item.type < Log.ERROR);
        }
    }

    @Test
    public void sharesAndUnsharesPrivatePhotos() throws Exception {
        uploadPrivatePhoto(annUser);
        Chat.logIn(annUser.getUsername());
        bobChat = Chat.peer(bob);
        final PacketCollector bobInbox = bobChat.createPacketCollector(MessageTypeFilter.CHAT);
        ChatActivity chat = open();
        tapSheetItem(chat, chat.getString(R.string.share_private_photos));
        // The one-slot array lets the anonymous Callable store the message from the same poll that
        // ends the wait.
        final Message[] told = new Message[1];
        Chat.waitFor("Bob told of the photos", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return (told[0] = bobInbox.pollResult()) != null;
            }
        });
        // The body must equal the localized access string formatted with Bob's name.
        assertEquals(chat.getString(R.string.private_photos_access_message_body, bob), told[0].getBody());
        // Read once, right after Bob's notice arrived: the server's flag for Bob's access to Ann's
        // private album must already be 1.
        assertEquals(1, RestClient.getIMUserInfo(bobUser.getUsr_id()).execute().body().getUser_can_access_my_private_ablum());

        tapSheetItem(chat, chat.getString(R.string.unshare_private_photos));
        Chat.waitFor("the access taken back", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Polled until the server reports access taken back as 0.
                return RestClient.getIMUserInfo(bobUser.getUsr_id()).execute().body().getUser_can_access_my_private_ablum() == 0;
            }
        });
        // After unsharing, the share item must be offered again; false leaves it untapped.
        sheetItem(chat, chat.getString(R.string.share_private_photos), false);
    }

    @Test
    public void deletesTheHistory() throws Exception {
        Chat.logIn(annUser.getUsername());
        bobChat = Chat.peer(bob);
        ConversationTest.send(bobChat, annUser.getUsername(), "Hi Ann");
        final ChatActivity chat = open();
        Chat.waitFor("Bob's message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Hi Ann".equals(ChatTest.lastBody(chat));
            }
        });
        tapSheetItem(chat, "Delete messages");
        Chat.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));
        // Confirming the deletion finishes the page at once.
        assertTrue(chat.isFinishing());
        // Destroyed here so that open() below builds a fresh page, whose controller then replaces
        // this one in page.
        page.pause().stop().destroy();
        Chat.waitFor("the deletion on the chat server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled until IMManager reports a deletion time for Bob's numeric id.
                return IMManager.getDeletedTime(Integer.parseInt(bobUser.getUsr_id())) != null;
            }
        });

        final ChatActivity again = open();
        Chat.waitFor("the history", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An empty list means something only once the history load has finished, which is
                // what this flag reports.
                return again.isInitMessageHistory;
            }
        });
        assertEquals(0, adapter(again).getCount());
    }

    @Test
    public void aDeletedConversationStaysGoneAfterARefreshAndALogIn() throws Exception {
        Chat.logIn(annUser.getUsername());
        bobChat = Chat.peer(bob);
        ConversationTest.send(bobChat, annUser.getUsername(), "Hi Ann");
        // openFromMenu returns the conversation fragment, whose recycler view lists the
        // conversations.
        XRecyclerView list = (XRecyclerView) Chat.openFromMenu(R.id.tvMessage, "Message").getView().findViewById(R.id.mRecyclerView);
        Chat.waitFor("Bob's conversation", () -> ConversationTest.rows(list).size() == 1);
        final ChatActivity chat = open();
        Chat.waitFor("Bob's message", () -> "Hi Ann".equals(ChatTest.lastBody(chat)));

        // The IM tasks are held up while the list is pulled down and the history deleted, so the
        // refresh runs before the deletion reaches the chat server.
        final CountDownLatch busy = new CountDownLatch(1);
        // This task blocks on the latch while it holds the IM task thread, so the tasks queued
        // after it wait until countDown.
        new IMCommonTaskThread.Task() {
            @Override
            public void run() {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }.enqueue();
        list.refresh();
        tapSheetItem(chat, "Delete messages");
        Chat.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));
        // The page is torn down here and page is cleared, so tearDown does not destroy it again.
        page.pause().stop().destroy();
        page = null;
        // Releases the held task, so the queued IM work can go on.
        busy.countDown();
        imTasksDone();
        assertEquals(0, ConversationTest.rows(list).size());

        // Logging out and back in loads the conversation list anew, so the deletion must last
        // beyond this session.
        Chat.leave();
        Chat.logIn(annUser.getUsername());
        RecyclerView again = (RecyclerView) Chat.openFromMenu(R.id.tvMessage, "Message").getView().findViewById(R.id.mRecyclerView);
        imTasksDone();
        assertEquals(0, ConversationTest.rows(again).size());
    }

    @Test
    public void aConversationDeletedWhileARefreshStoresItStaysGone() throws Exception {
        Chat.logIn(annUser.getUsername());
        final XRecyclerView list = (XRecyclerView) Chat.openFromMenu(R.id.tvMessage, "Message").getView().findViewById(R.id.mRecyclerView);
        imTasksDone();
        // Ann writes to Bob from another device: a refresh brings the conversation to her app.
        bobChat = Chat.peer(bob);
        final PacketCollector bobInbox = bobChat.createPacketCollector(MessageTypeFilter.CHAT);
        // A second connection as Ann herself, from outside the app. Her message to Bob reaches the
        // server without passing through the app.
        XMPPTCPConnection annElsewhere = Chat.peer(annUser.getUsername());
        ConversationTest.send(annElsewhere, bob, "Hi Bob");
        // Waiting until Bob receives the message means the server has it before the refresh asks.
        Chat.waitFor("Bob's inbox", () -> bobInbox.pollResult() != null);
        annElsewhere.disconnect();

        // The refresh is held once it has stored Bob's conversation, before its message; the row
        // shows and Ann deletes it then.
        final Thread imThread = IMManager.getInstance().getCommonThread();
        final CountDownLatch storing = new CountDownLatch(1);
        final CountDownLatch deleted = new CountDownLatch(1);
        final MessageDao[] watcher = new MessageDao[1];
        // The MessageDao and its listener are made on their own thread, which is joined at once,
        // so both exist before the refresh starts.
        Thread looperless = new Thread(() -> {
            watcher[0] = new MessageDao();
            watcher[0].mRealm.addChangeListener(realm -> {
                // Only the first change seen on the IM thread is held: once storing reaches zero,
                // later changes pass, and other threads are never blocked.
                if (Thread.currentThread() == imThread && storing.getCount() > 0) {
                    storing.countDown();
                    try {
                        // Blocks the IM thread inside its write notification until the test has
                        // confirmed the deletion.
                        deleted.await();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        });
        looperless.start();
        looperless.join();
        // The finally block releases the IM thread even when a wait or tap fails, so it is never
        // left blocked.
        try {
            list.refresh();
            Chat.waitFor("Bob's row", () -> storing.getCount() == 0 && ConversationTest.rows(list).size() == 1);
            // A long press on the row brings up the deletion prompt; idle lets it show before
            // btn_pos confirms.
            ConversationTest.rows(list).get(0).performLongClick();
            Chat.idle();
            Chat.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));
        } finally {
            deleted.countDown();
        }
        imTasksDone();
        watcher[0].closeRealm();
        // The deletion must hold even though it happened while the refresh was part way through
        // storing the conversation.
        assertEquals(0, ConversationTest.rows(list).size());
        final ChatActivity chat = open();
        Chat.waitFor("the history", () -> chat.isInitMessageHistory);
        assertEquals(0, adapter(chat).getCount());
    }

    @Test
    public void aMessageInTheSecondOfItsDeletionStaysGone() throws Exception {
        Chat.logIn(annUser.getUsername());
        final XRecyclerView list = (XRecyclerView) Chat.openFromMenu(R.id.tvMessage, "Message").getView().findViewById(R.id.mRecyclerView);
        // Bob writes from the app, which stamps a message in whole seconds.
        bobChat = Chat.peer(bob);
        // Truncates to a whole second; for example, 1234567 ms becomes 1234000.
        long second = System.currentTimeMillis() / 1000 * 1000;
        // Built by hand rather than through send() so that it can carry a TimestampExtension with
        // that exact second.
        Message message = new Message(IMManager.getJIDName(annUser.getUsername()), Message.Type.chat);
        message.setBody("Hi Ann");
        message.addExtension(new TimestampExtension(IMManager.formatStamp(new Date(second))));
        bobChat.sendStanza(message);
        Chat.waitFor("Bob's row", () -> ConversationTest.rows(list).size() == 1);

        // Ann's clock, read from the server's in whole seconds, runs behind: she deletes the
        // conversation 900 ms before the second of Bob's stamp by it.
        IMManager.TimeDifference = second - 900 - System.currentTimeMillis();
        ConversationTest.rows(list).get(0).performLongClick();
        Chat.idle();
        Chat.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));
        // A refresh after the deletion must not bring the conversation back.
        list.refresh();
        imTasksDone();
        assertEquals(0, ConversationTest.rows(list).size());
        // She opens the chat again from Bob's profile: the page asks the archive for the history.
        UserProfileItemBean profile = new UserProfileItemBean();
        profile.setUsr_id(bobUser.getUsr_id());
        profile.setUsername(bobUser.getUsername());
        IntentUtils.toChat(RuntimeEnvironment.getApplication(), profile);
        // setup() runs the whole lifecycle, and the page is kept in page for tearDown.
        page = Robolectric.buildActivity(ChatActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        final ChatActivity chat = page.get();
        Chat.waitFor("the history", () -> chat.isInitMessageHistory);
        assertEquals(0, adapter(chat).getCount());
    }

    /** Waits until the IM tasks queued so far have run and the pages have heard their answers. */
    private static void imTasksDone() throws Exception {
        // A marker task queued after the earlier ones; its count reaching zero marks the point the
        // wait looks for.
        final CountDownLatch done = new CountDownLatch(1);
        new IMCommonTaskThread.Task() {
            @Override
            public void run() {
                done.countDown();
            }
        }.enqueue();
        Chat.waitFor("the IM tasks", () -> done.getCount() == 0);
        // Idling lets the main looper deliver whatever those tasks posted to the pages.
        Chat.idle();
    }

    private ChatActivity open() {
        // Replaces page without destroying any earlier page; the callers that reopen destroy the
        // old one first. Idling lets posted work finish before the test touches views.
        page = Robolectric.buildActivity(ChatActivity.class, ChatTest.chatIntent(bobUser)).setup();
        Chat.idle();
        return page.get();
    }

    private String blockByMe() throws Exception {
        // A fresh server read on every call; the tests compare the flag as the strings "1" and
        // "0".
        return RestClient.getIMUserInfo(bobUser.getUsr_id()).execute().body().getBlock_by_me();
    }

    private static void tapSheetItem(ChatActivity chat, String label) throws Exception {
        sheetItem(chat, label, true);
    }

    /**
     * Opens the chat's menu sheet (the toolbar's More) until it offers the item, and taps it (or
     * closes the sheet); the block and share items come with the partner's info.
     */
    private static void sheetItem(final ChatActivity chat, final String label, final boolean tap) throws Exception {
        Chat.waitFor("the menu item " + label, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More is a custom action view, and its first child takes the tap that opens the
                // sheet.
                View more = MenuItemCompat.getActionView(chat.getToolBar().getMenu().findItem(R.id.action_message_profile));
                Chat.tap(((ViewGroup) more).getChildAt(0));
                Dialog sheet = ShadowDialog.getLatestDialog();
                LinearLayout items = (LinearLayout) sheet.findViewById(R.id.lnlActionSheetItems);
                for (int i = 0; i < items.getChildCount(); i++) {
                    if (label.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                        // With tap false, Cancel closes the sheet, which only confirms that the
                        // label was offered.
                        Chat.tap(tap ? items.getChildAt(i) : sheet.findViewById(R.id.tvActionSheetCancel));
                        return true;
                    }
                }
                // When the label is missing, the sheet is closed so the next poll opens a new one
                // built from the page's current state.
                Chat.tap(sheet.findViewById(R.id.tvActionSheetCancel));
                return false;
            }
        });
    }

    /** A message as the site's side sends it: typed in the msgtype element (with more values). */
    static void send(XMPPTCPConnection from, String to, String body, String... values) throws Exception {
        Message message = new Message(IMManager.getJIDName(to), Message.Type.chat);
        message.setBody(body);
        DefaultExtensionElement type = new DefaultExtensionElement("msgtype", SenderIDExtension.NameSpace);
        // The values are read as key/value pairs, so ("type", "WINK") sets type to WINK. An odd
        // count makes values[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < values.length; i += 2) {
            type.setValue(values[i], values[i + 1]);
        }
        message.addExtension(type);
        from.sendStanza(message);
    }

    static ListView list(ChatActivity chat) {
        return (ListView) chat.findViewById(R.id.mChatListView);
    }

    static ChatListAdapter adapter(ChatActivity chat) {
        // Reads the page's adapter field directly rather than going through the list view.
        return chat.mAdapter;
    }

    static Msg last(ChatActivity chat) {
        int count = adapter(chat).getCount();
        // Returns null for an empty list rather than asking for index -1.
        return count == 0 ? null : adapter(chat).getItem(count - 1);
    }

    /** Opens the preview the chat started, lets it compress the image and taps Send. */
    private static void sendFromPreview(ChatActivity chat) throws Exception {
        // This is the next intent the chat started after the pick or capture result: the preview.
        Intent previewIntent = shadowOf(chat).getNextStartedActivity();
        final ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, previewIntent).setup().get();
        Chat.waitFor("the compressed preview", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The drawable is set once compression is done, so Send is tapped only after that.
                return ((ImageView) preview.findViewById(R.id.ivPreview)).getDrawable() != null;
            }
        });
        shadowOf(preview).clickMenuItem(R.id.action_send);
        // The preview's result intent goes back to the chat, as if the preview had returned.
        shadowOf(chat).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
    }

    /** An 800 x 600 photo (in a new file when none is given). */
    private static File jpeg(File file) throws Exception {
        if (file == null) {
            // nanoTime keeps the name of each picked file distinct.
            file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked" + System.nanoTime() + ".jpg");
        }
        // Pixels of a new TYPE_INT_RGB image start at zero, so this writes a black image as JPEG
        // through ImageIO.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** The member uploads a private photo on the site (before signing in here). */
    private static void uploadPrivatePhoto(UserBean user) throws Exception {
        // A multipart form with a "type" field and a three-byte file part named file0.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("type", "11")
                .addFormDataPart("file0", "p.jpg", RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1, 2, 3}))
                .build();
        // The URL includes the member's session id; the response is closed without its status
        // being checked.
        new OkHttpClient().newCall(new Request.Builder().url(HttpConstant.BASE_URL + user.getSession_id()
                + "/5.0/upload_photo").post(body).build()).execute().close();
    }
}
