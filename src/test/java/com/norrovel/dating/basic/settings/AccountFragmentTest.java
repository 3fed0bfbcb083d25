/*
 * Drives the account page of Settings through Robolectric against the running app host. Each test
 * logs in a fresh member, opens Settings by page name and taps through the Disable/Delete chooser,
 * the password field and the confirmation dialogs. It then checks the result on the server, in the
 * kept user, or in the fragment manager. tearDown closes the pages SettingsSteps opened before it
 * stops the host.
 */
package com.norrovel.dating.basic.settings;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.settings.activity.SettingsActivity;
import com.norrovel.dating.basic.settings.fragment.AccountFragment;
import com.norrovel.dating.basic.splash.activity.SplashActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.dialog.SpinnerDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Disabling and deleting the account from Settings, after the password (and, to delete, a
 * leaving reason).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        SettingsSteps.closeAll();
        AppHost.stop();
    }

    @Test
    public void disabledAccountNoLongerLogsIn() throws Exception {
        SettingsSteps.logIn("nora31");
        SettingsActivity settings = openAccount();
        SettingsSteps.type(settings.findViewById(R.id.betPassword), SettingsSteps.PASSWORD);
        SettingsSteps.tap(settings.findViewById(R.id.btnConfirm));
        // The positive button of the first confirmation dialog sends the disable request. Its
        // answer comes back later, so the test polls until the latest dialog's title shows the
        // success text.
        SettingsSteps.tapInDialog(R.id.btn_pos);
        final String thanks = settings.getString(R.string.tips_hold_account_successful);
        SettingsSteps.waitFor(() -> {
            TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_title);
            return title != null && thanks.equals(title.getText().toString());
        });

        // Checked against the server directly rather than through the login screen: the same
        // credentials now get error code 107 in the answer.
        UserBean answer = RestClient.login("nora31", SettingsSteps.PASSWORD, "", "").execute().body();
        assertEquals("107", answer.getErrcode());

        // OK logs out to the start page
        SettingsSteps.tapInDialog(R.id.btn_pos);
        // The username turns empty once the kept user is cleared. Only then is the next started
        // activity read, and it must be the splash page.
        SettingsSteps.waitFor(() -> TextUtils.isEmpty(App.getUser_2().getUsername()));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
    }

    /** A reason picked for deleting does not count once the choice went back to disabling. */
    @Test
    public void deleteAsksForAReasonAgainAfterSwitchingBack() throws Exception {
        SettingsSteps.logIn("olga44");
        SettingsActivity settings = openAccount();
        // Delete (1) shows the leaving-reason list, and row 3 is picked there. Switching to
        // disable (0) and back to delete must drop that pick, so confirming with a password gives
        // the reason-request toast.
        choose(settings, 1);
        ListView reasons = (ListView) settings.findViewById(R.id.lvLivingReason);
        SettingsSteps.tap(reasons.getAdapter().getView(3, null, reasons));
        choose(settings, 0);
        choose(settings, 1);
        SettingsSteps.type(settings.findViewById(R.id.betPassword), SettingsSteps.PASSWORD);
        SettingsSteps.tap(settings.findViewById(R.id.btnConfirm));
        assertEquals(settings.getString(R.string.tips_leaving_reason_request), ShadowToast.getTextOfLatestToast());
    }

    /** A chooser left open while the page is built again (the screen turns) goes away. */
    @Test
    public void chooserOpenWhenThePageIsRebuiltGoesAway() throws Exception {
        SettingsSteps.logIn("pia52");
        SettingsActivity settings = openAccount();
        SettingsSteps.tap(settings.findViewById(R.id.tvAction));
        // recreate rebuilds the activity from saved state. The chooser keeps its options only in
        // fields, so it dismisses itself and no fragment with its tag remains.
        settings = SettingsSteps.recreate(settings);
        assertNull(settings.getSupportFragmentManager().findFragmentByTag(SpinnerDialogFragment.class.getSimpleName()));
    }

    /** Picks an entry of the Disable / Delete chooser (0 disable, 1 delete). */
    private static void choose(SettingsActivity settings, int which) {
        SettingsSteps.tap(settings.findViewById(R.id.tvAction));
        // The chooser is found by the tag that Builder.show uses. Its row views are made by the
        // adapter and clicked directly, not through the ListView.
        DialogFragment chooser = (DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag(SpinnerDialogFragment.class.getSimpleName());
        ListView options = (ListView) chooser.getDialog().findViewById(R.id.lvSpinnerOptions);
        SettingsSteps.tap(options.getAdapter().getView(which, null, options));
    }

    /**
     * Opens Settings with no extras and taps the account entry. It then asserts that the content
     * frame holds AccountFragment.
     */
    private static SettingsActivity openAccount() {
        SettingsActivity settings = SettingsSteps.open("Settings", null);
        SettingsSteps.tapOption(settings, R.string.settings_title_account);
        SettingsSteps.page(settings, AccountFragment.class);
        return settings;
    }
}
