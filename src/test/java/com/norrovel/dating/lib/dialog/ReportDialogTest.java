/*
 * Drives ReportUtil's report dialog twice against one member, on a SettingsActivity host, and
 * counts the success callback in an AtomicInteger. logIn registers and logs in two accounts
 * through the HTTP clients and saves each with App.saveUser, so vera35 is saved last and acts as
 * the reporter of tina49's id. row and tap run Robolectric's main looper before and after each
 * click, so the dialog's list is laid out and the click's posted work runs. The first report is
 * awaited by polling; the second is checked at once after ApiServer.shutdown.
 */
package com.norrovel.dating.lib.dialog;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.model.RegisterBean;
import com.norrovel.dating.basic.settings.activity.SettingsActivity;
import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.report.ReportUtil;
import com.norrovel.dating.lib.utils.ViewUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reporting a member through ReportUtil as the profile and chat screens do: the reason list shows
 * its texts, a report is sent (report_new), and a second report of the same member within 24 h is
 * not sent again (it succeeds with the server stopped).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportDialogTest {

    /**
     * Built inside the test, after both accounts are saved; tearDown takes it down before AppHost
     * stops.
     */
    private ActivityController<SettingsActivity> host;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        host.pause().stop().destroy();
        AppHost.stop();
    }

    @Test
    public void memberIsReportedOnceIn24Hours() throws Exception {
        UserBean tina = logIn("tina49");
        logIn("vera35");
        host = Robolectric.buildActivity(SettingsActivity.class).setup();
        final AtomicInteger reported = new AtomicInteger();
        // The labels row looks for, "Scammer" and "Other", have to be among the texts of this
        // array.
        String[] reasons = ViewUtils.getStringArray(R.array.reportOption);

        // The success callback only increments reported, so its value counts the reports that
        // succeeded.
        ReportUtil.openReport(host.get(), reasons, tina.getUsr_id(), null, reported::incrementAndGet);
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(row(dialog, "Scammer"));
        tap(dialog.findViewById(R.id.btnSendReport));
        // Waits up to 250 rounds of 20 ms, about 5 seconds. The sleep gives the request time to be
        // answered, and idling the main looper runs any work posted there.
        for (int i = 0; i < 250 && reported.get() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, reported.get());
        // Sending also closes the dialog.
        assertFalse(dialog.isShowing());

        // No server from here on: a report that was sent would fail.
        ApiServer.shutdown();
        // The server is down, so reaching 2 with no polling and no looper wait shows this report
        // finished inside the taps, without a request.
        ReportUtil.openReport(host.get(), reasons, tina.getUsr_id(), null, reported::incrementAndGet);
        dialog = ShadowDialog.getLatestDialog();
        tap(row(dialog, "Other"));
        tap(dialog.findViewById(R.id.btnSendReport));
        assertEquals(2, reported.get());
    }

    private static UserBean logIn(String name) throws Exception {
        // A new start of the app: the tap guard starts as a new process has it.
        Field lastClick = ViewUtils.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, -1);
        // register() takes no account data as arguments, so the data goes into this shared bean
        // before the call.
        RegisterBean register = RegisterBean.getInstance();
        register.setUsername(name);
        register.setPassword("secret1");
        register.setEmail(name + "@example.com");
        register.setGender(2);
        register.setLookingfor(1);
        register.setMinage(30);
        register.setMaxage(45);
        register.setAge(33);
        // Runs synchronously on the test thread; only login's answer is kept.
        HttpApiClient.register().execute();
        UserBean user = RestClient.login(name, "secret1", "", "").execute().body();
        App.saveUser(user);
        return user;
    }

    /** The reason row that shows this text. */
    private static View row(Dialog dialog, String text) {
        // Advancing the looper 100 ms lets the list bind its rows before their children are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewGroup list = (ViewGroup) dialog.findViewById(R.id.rvReportList);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows currently attached to the list are searched, and each is expected to hold
            // a tvOption TextView.
            TextView option = (TextView) list.getChildAt(i).findViewById(R.id.tvOption);
            if (text.equals(option.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // Fails the test when no row shows the text.
        throw new AssertionError("no reason " + text);
    }

    private static void tap(View view) {
        // Moving the clock a full second before each click keeps consecutive taps apart in time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        // Runs what the click posted, so its effects are visible when tap returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
