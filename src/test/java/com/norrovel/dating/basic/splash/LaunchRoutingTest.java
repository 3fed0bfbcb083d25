package com.norrovel.dating.basic.splash;

import android.app.Dialog;
import android.content.Intent;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.basic.splash.activity.SplashActivity;
import com.norrovel.dating.basic.splash.activity.TransferActivity;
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
import static com.norrovel.dating.basic.sign.Screens.signedUp;
import static com.norrovel.dating.basic.sign.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Launch routing (TransferActivity): anyone without a stored complete account goes to Splash, a
 * stored account to Main; a login conflict goes to Splash, which logs the stored account in again;
 * logging out (Utils.logout) ends on Splash.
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

    private static UserBean storedAccount() throws Exception {
        UserBean user = signedUp("pete88", "secret8");
        user.setPassword("secret8");
        App.saveUser(user);
        return user;
    }

    @Test
    public void storedAccountGoesToMainAndLoggingOutEndsOnSplash() throws Exception {
        assertEquals(SplashActivity.class.getName(), launch().getComponent().getClassName());

        storedAccount();
        Intent intent = launch();
        assertEquals(PatternSetActivity.class.getName(), intent.getComponent().getClassName());
        PatternSetActivity offer = Robolectric.buildActivity(PatternSetActivity.class, intent).setup().get();
        tap(offer.findViewById(R.id.btnSkip));
        assertEquals(MainActivityAries.class.getName(), next(offer).getComponent().getClassName());
        assertEquals(MainActivityAries.class.getName(), launch().getComponent().getClassName());

        Utils.logout(offer);
        assertEquals(SplashActivity.class.getName(), next(offer).getComponent().getClassName());
        assertEquals("", App.getUser_2().getUsername());
        assertEquals(SplashActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void loginConflictGoesToSplashWhichLogsInAgain() throws Exception {
        storedAccount();
        App.getUser_2().setConflict(true);
        App.saveUser();
        TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class).setup().get();
        Intent intent = next(transfer);
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(transfer.isFinishing());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        Dialog relogin = ShadowDialog.getLatestDialog();
        assertTrue(relogin.isShowing());
        tap(relogin.findViewById(R.id.dialog_ok_btn));
        assertEquals(MainActivityAries.class.getName(), next(splash).getComponent().getClassName());
        assertEquals("pete88", App.getUser_2().getUsername());
    }
}
