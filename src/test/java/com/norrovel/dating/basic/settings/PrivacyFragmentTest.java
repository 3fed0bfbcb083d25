/*
 * Checks the Settings privacy page: each switch change must reach the server's profile privacy
 * settings and show again when the page is opened anew. Each test logs in a new member through
 * SettingsSteps and opens Settings. It then taps the privacy entry and waits until the page's
 * progress views are gone before reading any switch. Changes that ask first are confirmed with the
 * positive button of the last dialog. serverHolds then polls the server until the change is
 * stored, so the next tap comes only after the previous one was taken.
 */
package com.norrovel.dating.basic.settings;

import android.support.v7.widget.SwitchCompat;

import com.alibaba.fastjson.JSONObject;
import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.settings.activity.SettingsActivity;
import com.norrovel.dating.basic.settings.fragment.PrivacyFragment;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.sharedpreference.LockSharedpreferences;
import com.norrovel.dating.payment.activity.PaymentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Privacy: the switches over profile_privacy are saved on the server (a new visit of the page
 * shows them as saved); guests are sent to Upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyFragmentTest {

    @Before
    public void setUp() throws Exception {
        // The host is started before each test because logIn, the page loads and serverHolds all
        // call the server.
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        // Pages opened by the test are destroyed before the host stops, so no activity from this
        // test is left when the next one starts.
        SettingsSteps.closeAll();
        AppHost.stop();
    }

    @Test
    public void hideFromAllIsConfirmedAndSaved() throws Exception {
        // Each test registers its own member name, so privacy settings saved by one test are never
        // read by another.
        SettingsSteps.logIn("kira52");
        SettingsActivity settings = openPrivacy();
        // Hide from all asks for confirmation first, and the dialog's positive button confirms it.
        SettingsSteps.tap(SettingsSteps.switchOf(settings.findViewById(R.id.bsbHideFromAll)));
        SettingsSteps.tapInDialog(R.id.btn_pos);
        // Saved on the phone once the server took it.
        SettingsSteps.waitFor(() -> LockSharedpreferences.getHideToAll(App.getInstance()));

        // A new activity is built here, so the switches come from what the page loads, not from
        // the taps above.
        SettingsActivity again = openPrivacy();
        assertTrue(SettingsSteps.switchOf(again.findViewById(R.id.bsbHideFromAll)).isChecked());
        // Hide from all leaves favourites-only off.
        assertFalse(SettingsSteps.switchOf(again.findViewById(R.id.bsbShowToFavoriteOnly)).isChecked());
    }

    @Test
    public void guestTurningOnAnonymousBrowsingIsSentToUpgrade() throws Exception {
        // No buyGold call here, so this member stays a guest, unlike the gold member in the third
        // test.
        SettingsSteps.logIn("lena47");
        SettingsActivity settings = openPrivacy();
        SwitchCompat anonymous = SettingsSteps.switchOf(settings.findViewById(R.id.bsbBrowsingAnonymously));
        SettingsSteps.tap(anonymous);
        // The tap is refused: the switch stays off instead of flipping.
        assertFalse(anonymous.isChecked());
        assertEquals(PaymentActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    /** Hide from all turns favourites-only off; a later switch-off of favourites-only is still sent. */
    @Test
    public void favouritesOnlyOffIsSentAfterHideFromAllTookItsPlace() throws Exception {
        // Gold is bought before the page opens, so the kept user already carries the purchase when
        // privacy is shown.
        SettingsSteps.buyGold(SettingsSteps.logIn("mona36"));
        SettingsActivity settings = openPrivacy();
        SwitchCompat favOnly = SettingsSteps.switchOf(settings.findViewById(R.id.bsbShowToFavoriteOnly));
        SwitchCompat hideAll = SettingsSteps.switchOf(settings.findViewById(R.id.bsbHideFromAll));
        SettingsSteps.tap(favOnly);
        SettingsSteps.tapInDialog(R.id.btn_pos);
        // Example: after confirming favourites-only, the server must report only_favorite_cansee
        // as 1 before hide from all is tapped.
        serverHolds("only_favorite_cansee", 1);
        SettingsSteps.tap(hideAll);
        SettingsSteps.tapInDialog(R.id.btn_pos);
        assertFalse(favOnly.isChecked());
        // Confirming hide from all switches favourites-only off on the page, and the server now
        // holds hidden_from_all as 1.
        serverHolds("hidden_from_all", 1);
        // Turning favourites-only back on clears hide from all, which the two reads that follow
        // confirm.
        SettingsSteps.tap(favOnly);
        SettingsSteps.tapInDialog(R.id.btn_pos);
        assertFalse(hideAll.isChecked());
        serverHolds("hidden_from_all", 0);
        serverHolds("only_favorite_cansee", 1);
        // Switching favourites-only off asks for no confirmation, so no dialog tap follows; the
        // server must still drop it to 0.
        SettingsSteps.tap(favOnly);
        serverHolds("only_favorite_cansee", 0);

        SettingsActivity again = openPrivacy();
        assertFalse(SettingsSteps.switchOf(again.findViewById(R.id.bsbShowToFavoriteOnly)).isChecked());
        assertFalse(SettingsSteps.switchOf(again.findViewById(R.id.bsbHideFromAll)).isChecked());
    }

    /** Waits until the server took the last switch, as a user sees it take before the next tap. */
    private static void serverHolds(String key, int value) throws Exception {
        // The whole privacy object is fetched and parsed each round; fastjson's getIntValue gives
        // 0 for a missing key, so an absent key matches a wanted value of 0.
        SettingsSteps.waitFor(() -> JSONObject.parseObject(HttpApiClient.getProfilePrivacy().execute().body())
                .getIntValue(key) == value);
    }

    private static SettingsActivity openPrivacy() throws Exception {
        // The page is reached through the settings list, as a user does, rather than opened by its
        // own name.
        final SettingsActivity settings = SettingsSteps.open("Settings", null);
        SettingsSteps.tapOption(settings, R.string.settings_title_privacy);
        SettingsSteps.page(settings, PrivacyFragment.class);
        // Switches are read only after the loading state is over, so they hold the server's values
        // rather than the layout defaults.
        SettingsSteps.waitFor(() -> SettingsSteps.loaded(settings.findViewById(R.id.mProgressCombineView)));
        return settings;
    }
}
