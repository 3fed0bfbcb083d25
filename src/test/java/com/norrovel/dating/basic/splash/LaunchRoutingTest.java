/*
 * Drives launch routing end to end under Robolectric, with each test run between AppHost.start and
 * AppHost.stop. Each test signs up or stores an account through the shared Screens helpers and
 * resolves where launch or the launcher sends the user. It then builds the activity each intent
 * names and follows every next started intent by hand. The first test walks Splash, Login, the
 * pattern offer and Main, then logs out and checks the next screen, the stored username and a
 * fresh launch. The second saves a conflict flag on the stored user and follows the re-login
 * dialog that Splash shows.
 */
package com.norrovel.dating.basic.splash;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.basic.splash.activity.SplashActivity;
import com.norrovel.dating.basic.sign.activity.LoginActivity;
import com.norrovel.dating.basic.user.activity.PatternSetActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.norrovel.dating.basic.sign.Screens.launch;
import static com.norrovel.dating.basic.sign.Screens.next;
import static com.norrovel.dating.basic.sign.Screens.openLauncher;
import static com.norrovel.dating.basic.sign.Screens.signedUp;
import static com.norrovel.dating.basic.sign.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Launch routing from the manifest's launcher (TransferActivity): anyone without a stored complete
 * account goes to Splash, a member who logged in to Main; a login conflict goes to Splash, which logs
 * the stored account in again; logging out (Utils.logout) ends on Splash.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchRoutingTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /**
     * Signs the account up, puts the plain password on the returned bean and saves it as the app's
     * user, so the stored account carries its password as well as its name.
     */
    private static UserBean storedAccount() throws Exception {
        UserBean user = signedUp("pete88", "secret8");
        user.setPassword("secret8");
        App.saveUser(user);
        return user;
    }

    @Test
    public void loggedInMemberLaunchesIntoMainAndLoggingOutEndsOnSplash() throws Exception {
        // The account exists but nothing has logged in through the screens yet, so launch must
        // still route to Splash.
        signedUp("pete88", "secret8");
        Intent intent = launch();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        tap(splash.findViewById(R.id.btnLogin));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(splash)).setup().get();
        ((EditText) login.findViewById(R.id.etAccount)).setText("pete88");
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret8");
        tap(login.findViewById(R.id.btnLogin));
        intent = next(login);
        assertEquals(PatternSetActivity.class.getName(), intent.getComponent().getClassName());
        PatternSetActivity offer = Robolectric.buildActivity(PatternSetActivity.class, intent).setup().get();
        tap(offer.findViewById(R.id.btnSkip));
        assertEquals(MainActivityAries.class.getName(), next(offer).getComponent().getClassName());
        // Once the pattern offer is skipped, a fresh launch goes straight to Main, which shows the
        // log-in was stored.
        assertEquals(MainActivityAries.class.getName(), launch().getComponent().getClassName());

        // Logging out from the offer's context must start Splash, leave the stored username as the
        // empty string and make the next launch route to Splash again.
        Utils.logout(offer);
        assertEquals(SplashActivity.class.getName(), next(offer).getComponent().getClassName());
        assertEquals("", App.getUser_2().getUsername());
        assertEquals(SplashActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void loginConflictGoesToSplashWhichLogsInAgain() throws Exception {
        storedAccount();
        // The conflict flag is saved so that it is part of the stored user when the launcher
        // starts.
        App.getUser_2().setConflict(true);
        App.saveUser();
        Activity transfer = openLauncher();
        Intent intent = next(transfer);
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        // Besides routing to Splash, the launcher must be finishing once it has handed off.
        assertTrue(transfer.isFinishing());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Splash shows its re-login dialog during setup; its OK button must lead to Main with the
        // stored account's name back in place.
        Dialog relogin = ShadowDialog.getLatestDialog();
        assertTrue(relogin.isShowing());
        tap(relogin.findViewById(R.id.dialog_ok_btn));
        assertEquals(MainActivityAries.class.getName(), next(splash).getComponent().getClassName());
        assertEquals("pete88", App.getUser_2().getUsername());
    }
}
