/*
 * Simulates the app being in the background by setting the running task list through the
 * ActivityManager shadow, then sends GCM receive broadcasts with push. push finds the intent the
 * receiver forwarded using MainSteps.startedService and runs GCMIntentService on it. The first
 * test reads the posted notification's content intent and reopens MainActivityAries with it. With
 * this object then on the event bus, it waits for an IMLoginStateEvent carrying "LOADING" after a
 * type 7 push. The second test checks that neither a push while the app's own activity is on top
 * nor a push with an empty message leaves a notification.
 */
package com.norrovel.dating.lib.google.gcm;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.lib.event.IMLoginStateEvent;
import com.norrovel.dating.lib.utils.EventUtils;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.norrovel.dating.basic.main.MainSteps.idle;
import static com.norrovel.dating.basic.main.MainSteps.logIn;
import static com.norrovel.dating.basic.main.MainSteps.register;
import static com.norrovel.dating.basic.main.MainSteps.settle;
import static com.norrovel.dating.basic.main.MainSteps.startedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push through the GCM stand-in while the app is in the background: "someone is interested" (3)
 * and "someone asks for your private album" (5) post a notification that opens Main; any other
 * type logs in to the chat server again.
 */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    /**
     * Filled by onChatLogin from whatever thread the bus delivers on, while the test's loop reads
     * it. A copy-on-write list allows that without locking.
     */
    private final List<String> chatLogins = new CopyOnWriteArrayList<>();
    private ActivityController<MainActivityAries> main;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after both tests, although only the first one registers.
        EventUtils.unregisterEventBus(this);
        // Still null when register or logIn threw before assignment.
        if (main != null) {
            main.pause().stop().destroy();
        }
        AppHost.stop();
    }

    @Subscribe
    public void onChatLogin(IMLoginStateEvent event) {
        // Keeps only the state string; the first test looks for "LOADING".
        chatLogins.add(event.isState);
    }

    @Test
    public void interestPushOpensMainAndOtherPushLogsInAgain() throws Exception {
        register("anna88");
        main = logIn("anna88");
        Application app = RuntimeEnvironment.getApplication();
        // another app comes to the front
        ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
        // A top activity from another package is how the background case is set up here.
        home.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Home");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(home));

        push(app, "3", "bert77");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by id 3, the same number as the push type.
        Notification notification = shadowOf(notifications).getNotification(3);
        assertNotNull(notification);
        // The PendingIntent's saved intent is what a tap on the notification would start.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivityAries.class.getName(), open.getComponent().getClassName());
        assertEquals(3, open.getBundleExtra("bundle_extra").getInt("type"));
        assertEquals("bert77", open.getBundleExtra("bundle_extra").getString("sender"));
        // The first Main is destroyed before a new one opens with the notification's intent, as
        // tapping it would do.
        main.pause().stop().destroy();
        main = Robolectric.buildActivity(MainActivityAries.class, open).setup();
        settle();

        // Subscribing only now keeps chat logins from the earlier start-up out of chatLogins.
        EventUtils.registerEventBus(this);
        push(app, "7", "carl66");
        // Still the single type 3 notification, so the type 7 push posted none.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // Up to 250 rounds of MainSteps.idle for the login state to arrive.
        for (int i = 0; i < 250 && !chatLogins.contains("LOADING"); i++) {
            idle();
        }
        assertTrue(chatLogins.contains("LOADING"));
    }

    @Test
    public void pushInTheForegroundOrWithoutMessageIsDropped() throws Exception {
        register("anna88");
        main = logIn("anna88");
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo mine = new ActivityManager.RunningTaskInfo();
        // The app's own Main on top stands for the foreground case.
        mine.topActivity = new ComponentName(app, MainActivityAries.class);
        ActivityManager activities = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activities).setTasks(Collections.singletonList(mine));
        push(app, "5", "bert77");

        ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
        home.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Home");
        shadowOf(activities).setTasks(Collections.singletonList(home));
        // An empty sender makes push send an empty "message" extra.
        push(app, "5", "");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Zero covers both pushes: the foreground one and the one without a message.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    /** A push as GCM delivers it: the app's receiver hands it to GCMIntentService. */
    private static void push(Application app, String type, String sender) throws InterruptedException {
        // setPackage limits delivery to this app's receivers. "message" is empty when sender is
        // empty and "news from " plus the sender otherwise.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("message", sender.isEmpty() ? "" : "news from " + sender).putExtra("type", type).putExtra("sender", sender);
        app.sendBroadcast(push);
        // Lets the receiver run and start the service.
        idle();
        Intent forwarded = startedService(GCMIntentService.class);
        // Fails if the receiver did not forward the push.
        assertNotNull(forwarded);
        // handleIntent runs the service's work synchronously on the test thread.
        Robolectric.buildIntentService(GCMIntentService.class, forwarded).create().handleIntent();
    }
}
