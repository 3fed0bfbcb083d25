/*
 * Links and then unlinks Facebook from the Connections page in Settings. The test sets a current
 * AccessToken for Facebook user fb-5801. Tapping the operate button links it, shown by the
 * connected label and by a Facebook login with that token returning sara's user id. Tapping again
 * and confirming unlinks it, and the same login then answers error code "109".
 */
package com.norrovel.dating.basic.settings;

import android.widget.TextView;

import com.facebook.AccessToken;
import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.settings.activity.SettingsActivity;
import com.norrovel.dating.basic.settings.fragment.ConnectionsFragment;
import com.norrovel.dating.lib.bean.profile.UserBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Linking and unlinking Facebook from Settings, with a Facebook sign-in the test gives the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        SettingsSteps.closeAll();
        AppHost.stop();
        // The current token is static SDK state; clearing it keeps it out of later tests.
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void facebookIsLinkedThenUnlinked() throws Exception {
        UserBean sara = SettingsSteps.logIn("sara58");
        // Token string, application id and user id as the SDK constructor takes them; permissions,
        // source and times are left null.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "app", "fb-5801", null, null, null, null, null));
        final SettingsActivity settings = SettingsSteps.open("Settings", null);
        SettingsSteps.tapOption(settings, R.string.settings_title_connections);
        SettingsSteps.page(settings, ConnectionsFragment.class);
        final TextView operate = (TextView) settings.findViewById(R.id.btnOperate);

        SettingsSteps.tap(operate);
        SettingsSteps.waitFor(() -> settings.getString(R.string.label_connected).equals(operate.getText().toString()));
        // A Facebook login with the same ids now resolves to sara's account, so the link reached
        // the server.
        assertEquals(sara.getUsr_id(), HttpApiClient.loginFB("fb-5801", "fb-token", "", "").execute().body().getUsr_id());

        SettingsSteps.tap(operate);
        // Unlinking waits for the confirm dialog's positive button.
        SettingsSteps.tapInDialog(R.id.btn_pos);
        SettingsSteps.waitFor(() -> settings.getString(R.string.label_disconnected).equals(operate.getText().toString()));
        assertEquals("109", HttpApiClient.loginFB("fb-5801", "fb-token", "", "").execute().body().getErrcode());
    }
}
