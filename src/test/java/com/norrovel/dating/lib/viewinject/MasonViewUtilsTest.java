/*
 * Registers and logs in dana55, saves the login with its password, and opens PatternActivity with
 * the boolean extra open_validate_lock_from_disppatch set. It reads the two text views that
 * injection bound and filled, then clicks the change-account button. It polls for the next started
 * activity while running the main looper and finally checks that the stored user was cleared.
 */
package com.norrovel.dating.lib.viewinject;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.model.RegisterBean;
import com.norrovel.dating.basic.sign.activity.LoginActivity;
import com.norrovel.dating.basic.user.activity.PatternActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.db.UniversalDao;
import com.norrovel.dating.lib.http.RestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The view injection on the lock screen: @BindLayoutById sets its layout, @BindViewById binds the
 * views it fills in, and @OnClickEvent makes "Change account" log out to the Login page.
 */
@RunWith(RobolectricTestRunner.class)
public class MasonViewUtilsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    @Test
    public void lockScreenShowsBoundViewsAndChangeAccountLogsOut() throws Exception {
        RegisterBean register = RegisterBean.getInstance();
        register.setUsername("dana55");
        register.setPassword("secret4");
        register.setEmail("dana55@example.com");
        register.setGender(2);
        register.setLookingfor(1);
        register.setMinage(25);
        register.setMaxage(40);
        register.setAge(31);
        HttpApiClient.register().execute();
        UserBean login = RestClient.login("dana55", "secret4", "", "").execute().body();
        // The password is set before saving, so the final check shows it was cleared, not that it
        // was never stored.
        login.setPassword("secret4");
        App.saveUser(login);

        Intent intent = new Intent(App.getInstance(), PatternActivity.class)
                .putExtra("open_validate_lock_from_disppatch", true);
        // setup() runs create, start and resume, so the bound views are filled before they are
        // read.
        PatternActivity lock = Robolectric.buildActivity(PatternActivity.class, intent).setup().get();
        // For this name, dana55 shows as da***55: the first two and last two characters around
        // three asterisks.
        assertEquals("da***55", ((TextView) lock.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals(lock.getString(R.string.tips_pattern_invalid),
                ((TextView) lock.findViewById(R.id.tvPrompt)).getText().toString());

        // The click handler is the one @OnClickEvent attached to this button.
        lock.findViewById(R.id.btnChangeAccount).performClick();
        Intent next = null;
        // Up to 250 rounds of 20 ms, about 5 seconds, for the log-out to start the next activity.
        for (int i = 0; i < 250 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(lock).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // A fresh UniversalDao reads the stored user, whose username is now empty.
        assertEquals("", new UniversalDao(App.getInstance()).queryUser().getUsername());
        // App's current user has lost the saved password too.
        assertEquals("", App.getUser_2().getPassword());
    }
}
