/*
 * Exercises the plain settings pages end to end with Robolectric. A member is registered and
 * logged in through SettingsSteps, Settings is opened by page name, and a list entry is tapped.
 * The test then checks which fragment took the list's place and the outcome: the server's answer,
 * the kept user from App.getUser_2(), a toast or a dialog. Save sits in the toolbar and is tapped
 * through tapSave. The tests know a save finished when the page goes back to the settings list or
 * the activity finishes.
 */
package com.norrovel.dating.basic.settings;

import android.webkit.WebView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.settings.activity.SettingsActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;

import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.settings.fragment.AboutFragment;
import com.norrovel.dating.basic.settings.fragment.EmailResetFragment;
import com.norrovel.dating.basic.settings.fragment.FAQFragment;
import com.norrovel.dating.basic.settings.fragment.FeedbackFragment;
import com.norrovel.dating.basic.settings.fragment.PasswordResetFragment;
import com.norrovel.dating.basic.settings.fragment.UsernameChangeFragment;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.payment.activity.PaymentActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.norrovel.dating.basic.settings.fragment.SettingsOptionsFragment;
import com.norrovel.dating.basic.settings.fragment.WebViewFragment;
import com.norrovel.dating.lib.bean.profile.UserBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The plain settings pages, each reached from the settings list after a log-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    /**
     * Server root returned by AppHost.start; the session id is appended to it directly to form
     * expected URLs.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        // Each test starts the host afresh and keeps the address it returns.
        base = AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        // Opened pages are destroyed before the host stops, so none carries into the next test.
        SettingsSteps.closeAll();
        AppHost.stop();
    }

    @Test
    public void aboutOpensTheServiceAgreementOfTheServer() throws Exception {
        // The user is kept because the expected agreement URL contains this log-in's session id.
        UserBean user = SettingsSteps.logIn("clara77");
        SettingsActivity settings = SettingsSteps.open("Settings", null);
        // Opening by the name "Settings" first shows the options list.
        SettingsSteps.page(settings, SettingsOptionsFragment.class);

        SettingsSteps.tapOption(settings, R.string.settings_title_about);
        SettingsSteps.page(settings, AboutFragment.class);
        SettingsSteps.tap(settings.findViewById(R.id.btvServiceAgreement));

        // Tapping the agreement replaces About with a web view page.
        SettingsSteps.page(settings, WebViewFragment.class);
        WebView web = (WebView) settings.findViewById(R.id.mWebView);
        String url = shadowOf(web).getLastLoadedUrl();
        // Example: with session id "abc" the web view must have loaded base +
        // "abc/service_agreement".
        assertEquals(base + user.getSession_id() + "/service_agreement", url);
        try (InputStream in = new URL(url).openStream()) {
            // The "\A" delimiter matches only the start of input, so next() returns the whole
            // body, which must be an HTML page.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<html"));
        }
    }

    @Test
    public void passwordChangeSavesAndTheNewPasswordLogsIn() throws Exception {
        SettingsSteps.logIn("dora55");
        final SettingsActivity settings = SettingsSteps.open("Settings", null);
        SettingsSteps.tapOption(settings, R.string.settings_title_password);
        SettingsSteps.page(settings, PasswordResetFragment.class);
        // The old password is the one logIn registered the member with.
        SettingsSteps.type(settings.findViewById(R.id.betOriginalPassword), SettingsSteps.PASSWORD);
        SettingsSteps.type(settings.findViewById(R.id.betNewPassword), "better2");
        SettingsSteps.type(settings.findViewById(R.id.betConfirmPassword), "better2");
        SettingsSteps.tapSave(settings);

        // The page returns to the settings list once the save is done, so waiting for it waits for
        // the server's answer.
        SettingsSteps.waitFor(() -> SettingsSteps.page(settings) instanceof SettingsOptionsFragment);
        assertEquals(settings.getString(R.string.tips_update_successful), ShadowToast.getTextOfLatestToast());
        // The kept user now carries the new password.
        assertEquals("better2", App.getUser_2().getPassword());
        // A fresh log-in with the new password against the server shows the change was stored
        // there, not only on the phone.
        assertNotNull(RestClient.login("dora55", "better2", "", "").execute().body().getSession_id());
    }

    @Test
    public void emailChangeSavesTheAddress() throws Exception {
        SettingsSteps.logIn("emma41");
        final SettingsActivity settings = SettingsSteps.open("Settings", null);
        SettingsSteps.tapOption(settings, R.string.settings_title_email);
        SettingsSteps.page(settings, EmailResetFragment.class);
        // Both email fields get the same address, and the password field gets the account's
        // password.
        SettingsSteps.type(settings.findViewById(R.id.betNewEmail), "emma@new.example.com");
        SettingsSteps.type(settings.findViewById(R.id.betConfirmEmail), "emma@new.example.com");
        SettingsSteps.type(settings.findViewById(R.id.betPassword), SettingsSteps.PASSWORD);
        SettingsSteps.tapSave(settings);
        SettingsSteps.waitFor(() -> SettingsSteps.page(settings) instanceof SettingsOptionsFragment);
        // Only the kept user is checked here, after the page has gone back to the list.
        assertEquals("emma@new.example.com", App.getUser_2().getEmail());
    }

    @Test
    public void goldMemberChangesUsernameAndIsLoggedInAgain() throws Exception {
        // buyGold logs in again, so this user's session id is the one from before the rename.
        UserBean user = SettingsSteps.buyGold(SettingsSteps.logIn("fanny60"));
        final SettingsActivity settings = SettingsSteps.open("Settings", null);
        SettingsSteps.tapOption(settings, R.string.settings_title_username);
        SettingsSteps.page(settings, UsernameChangeFragment.class);
        SettingsSteps.type(settings.findViewById(R.id.betNewUsername), "fanny61");
        SettingsSteps.type(settings.findViewById(R.id.betPassword), SettingsSteps.PASSWORD);
        SettingsSteps.tapSave(settings);
        // The save ends in a dialog with a single button, and the test waits until that dialog is
        // shown.
        SettingsSteps.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_theme_single) != null);

        SettingsSteps.tapInDialog(R.id.btn_theme_single);
        // Tapping the dialog's button finishes Settings, and the checks after it wait for that.
        SettingsSteps.waitFor(settings::isFinishing);
        assertEquals("fanny61", App.getUser_2().getUsername());
        // The new name comes with a new session, not the one from before the rename.
        assertNotEquals(user.getSession_id(), App.getUser_2().getSession_id());
        // The new name logs in with the unchanged password.
        assertNotNull(RestClient.login("fanny61", SettingsSteps.PASSWORD, "", "").execute().body().getSession_id());
    }

    @Test
    public void usernameChangeSendsOthersToUpgrade() throws Exception {
        // No buyGold call here, so this member is not gold.
        SettingsSteps.logIn("gina33");
        SettingsActivity settings = SettingsSteps.open("Settings", null);
        SettingsSteps.tapOption(settings, R.string.settings_title_username);
        // The list stays on screen: the username page does not open.
        SettingsSteps.page(settings, SettingsOptionsFragment.class);
        // The payment page is read from the activity's started intents, not the application's.
        assertEquals(PaymentActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void faqListsTheServersQuestions() throws Exception {
        SettingsSteps.logIn("hanna29");
        final SettingsActivity settings = SettingsSteps.open("Settings", null);
        SettingsSteps.tapOption(settings, R.string.settings_title_faq);
        SettingsSteps.page(settings, FAQFragment.class);
        final RecyclerView list = (RecyclerView) settings.findViewById(R.id.mRecyclerView);
        // Waits until the list has an adapter with at least two rows.
        SettingsSteps.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
    }

    @Test
    public void notificationSwitchIsSavedOnTheServer() throws Exception {
        SettingsSteps.logIn("ida45");
        final SettingsActivity settings = SettingsSteps.open("Settings", null);
        SettingsSteps.tapOption(settings, R.string.settings_title_notifications);
        final SwitchCompat messages = (SwitchCompat) settings.findViewById(R.id.swMessageNotice);
        // The switch is read only once it is enabled, so was holds the loaded value rather than
        // the layout default.
        SettingsSteps.waitFor(messages::isEnabled);
        final boolean was = messages.isChecked();
        SettingsSteps.tap(messages);
        // The tap flips the switch on the page at once, before the server answers.
        assertEquals(!was, messages.isChecked());
        // the server took it (a call without values only reads the settings)
        SettingsSteps.waitFor(() -> (was ? "0" : "1").equals(
                HttpApiClient.setNotification("", "", "").execute().body().getMessage_notice_on()));

        // A second Settings activity shows the stored value, not the one left on the first page.
        final SettingsActivity again = SettingsSteps.open("Settings", null);
        SettingsSteps.tapOption(again, R.string.settings_title_notifications);
        final SwitchCompat shown = (SwitchCompat) again.findViewById(R.id.swMessageNotice);
        SettingsSteps.waitFor(shown::isEnabled);
        assertEquals(!was, shown.isChecked());
    }

    @Test
    public void feedbackPageNameSendsTheTextAndCloses() throws Exception {
        SettingsSteps.logIn("jana38");
        // Opening by the page name "Feedback" lands straight on the feedback page, with no list
        // tap.
        final SettingsActivity feedback = SettingsSteps.open("Feedback", null);
        SettingsSteps.page(feedback, FeedbackFragment.class);
        SettingsSteps.tap(feedback.findViewById(R.id.btnSendFeedback));
        // Sending empty text only shows a toast, and the page stays open.
        assertEquals(feedback.getString(R.string.tips_feedback_empty), ShadowToast.getTextOfLatestToast());

        SettingsSteps.type(feedback.findViewById(R.id.etFeedback), "The chat list is great.");
        SettingsSteps.tap(feedback.findViewById(R.id.btnSendFeedback));
        // After a non-empty send the activity finishes, and its toast is the latest one.
        SettingsSteps.waitFor(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.tips_feedback_sent), ShadowToast.getTextOfLatestToast());
    }
}
