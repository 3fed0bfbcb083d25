package com.norrovel.dating.message;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.norrovel.dating.basic.R;
import android.support.v4.app.Fragment;

import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.basic.model.RegisterBean;
import com.norrovel.dating.basic.sign.activity.LoginActivity;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.constant.im.IMType;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.CacheUtils;
import com.norrovel.dating.message.im.IMManager;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the chat tests share: the chat server (prosody, which .ci/run starts), members made on the
 * API stand-in, a real log-in on the Login page, a second member on a plain XMPP connection, and
 * waiting as a user would.
 */
public class Chat {

    public static final String PASSWORD = "secret1";
    /**
     * The main screen openFromMenu built, kept so leave() can close it; null when none is open.
     */
    private static ActivityController<MainActivityAries> mainPage;

    /**
     * The user leaves: the main screen is closed, the pages' background tasks are let finish (the
     * next test's tasks queue behind them), and the chat connection is closed.
     */
    public static void leave() throws InterruptedException {
        if (mainPage != null) {
            mainPage.pause().stop().destroy();
            mainPage = null;
        }
        // An empty task on the serial executor runs only after every task queued before it, so its
        // latch reaching zero means the pages' tasks have finished.
        final CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                drained.countDown();
            }
        });
        // At most 1500 rounds of idle(), at least 20 ms each, about 30 s; if the tasks still run
        // by then, leave goes on without failing.
        for (int i = 0; i < 1500 && drained.getCount() > 0; i++) {
            idle();
        }
        // Closed only after the tasks that may still use the connection have run.
        RestClient.closeIMConnection();
    }

    /** Fails at once, saying how to start it, when prosody does not listen. */
    public static void requireChatServer() {
        try (Socket socket = new Socket()) {
            // A 2000 ms connect timeout, so without a server the test fails in about 2 s rather
            // than at its first chat step.
            socket.connect(new InetSocketAddress(IMManager.HOST, IMManager.PORT), 2000);
        } catch (IOException e) {
            fail("The chat server is not reachable at " + IMManager.HOST + ":" + IMManager.PORT
                    + " (" + e + "); start it: prosody -D --config stubs/prosody/prosody.cfg.lua");
        }
    }

    /** A new member's name: prosody keeps its accounts and archives from earlier runs. */
    public static String newName(String prefix) {
        // Appends a number from 100000 to 999999, always six digits: "ann" may give "ann123456".
        return prefix + (100000 + new Random().nextInt(900000));
    }

    /** Registers a member on the API stand-in, which makes his chat account. */
    public static UserBean register(String name, int gender) throws IOException {
        // A shared instance: fields set before this call, as the birth date in ChatOptionsTest,
        // are sent with it until cleared.
        RegisterBean register = RegisterBean.getInstance();
        register.setUsername(name);
        register.setPassword(PASSWORD);
        register.setEmail(name + "@example.com");
        register.setGender(gender);
        // Gender 1 looks for 2; any other gender looks for 1.
        register.setLookingfor(gender == 1 ? 2 : 1);
        register.setMinage(20);
        register.setMaxage(50);
        register.setAge(30);
        UserBean user = HttpApiClient.register().execute().body();
        // A new device holds no messages: the Realm stand-in keeps earlier tests' in memory.
        Realm.deleteRealm(new RealmConfiguration.Builder().name("message_" + user.getUsr_id() + ".realm").build());
        return user;
    }

    /**
     * Logs in on the Login page as the user would and waits until the chat connection is up;
     * returns the page the login opened.
     */
    public static Intent logIn(String name) throws Exception {
        // setup() takes the page through create, start and resume, so its fields exist before they
        // are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etAccount)).setText(name);
        ((EditText) login.findViewById(R.id.etPassword)).setText(PASSWORD);
        tap(login.findViewById(R.id.btnLogin));
        Intent next = null;
        // Up to 250 rounds, about 5 s, for the login to start its next page.
        for (int i = 0; i < 250 && next == null; i++) {
            next = shadowOf(login).getNextStartedActivity();
            idle();
        }
        assertNotNull("the login opened no page", next);
        waitFor("the chat login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold: the cached login state is SUCCESS and the connection is up.
                return IMType.IMLOGINTYPE.SUCCESS.toString().equals(CacheUtils.getInstance().isIMLoginState())
                        && IMManager.getInstance().isConnected();
            }
        });
        return next;
    }

    /**
     * The main screen, as the login leads to it (the page "Main"), with a page of its left menu
     * tapped (R.id.tvMessage, R.id.tvChartRoom); the fragment that page shows.
     */
    public static Fragment openFromMenu(int menuItemId, final String page) throws Exception {
        // Kept in mainPage so leave() destroys it after the test.
        mainPage = Robolectric.buildActivity(MainActivityAries.class).setup();
        final MainActivityAries main = mainPage.get();
        // Lets the screen's first posted work run before the menu is tapped.
        idle();
        tap(main.findViewById(menuItemId));
        waitFor("the page " + page, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = main.getSupportFragmentManager().findFragmentByTag(page);
                // A fragment found by its tag may not have its view yet; callers need the view.
                return f != null && f.getView() != null;
            }
        });
        return main.getSupportFragmentManager().findFragmentByTag(page);
    }

    /** The other member, signed in on a plain XMPP connection of his own. */
    public static XMPPTCPConnection peer(String name) throws Exception {
        // TLS is off; the host, port and domain are the app's own, with resource "test".
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost(IMManager.HOST).setPort(IMManager.PORT).setServiceName(IMManager.DOMAIN)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).setResource("test").build());
        connection.connect();
        // The name is lower-cased for the log-in, so peer("LiveSupport") signs in as
        // "livesupport".
        connection.login(name.toLowerCase(), PASSWORD);
        return connection;
    }

    public static void idle() {
        try {
            // 20 ms lets the network and chat threads move, then everything due on the main looper
            // runs; every wait here is counted in these rounds.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Passed on unchecked, so callers need not declare InterruptedException.
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a second after the last tap, so it is not taken for a double tap. */
    public static void tap(View view) {
        // The clock moves 1 s before each click.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        idle();
    }

    /** Lets the main looper run until the condition holds (at most about 30 s). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // 1500 rounds of at least 20 ms each, about 30 s.
        for (int i = 0; i < 1500; i++) {
            if (condition.call()) {
                return;
            }
            idle();
        }
        fail("waited in vain for " + what);
    }
}
