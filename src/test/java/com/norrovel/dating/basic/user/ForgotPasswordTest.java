/*
 * Walks from Splash to Login to Forgot password under Robolectric, building each activity from the
 * intent the previous screen started. Both cases run one after the other on the same
 * ForgotPasswordActivity, typing into its account field and tapping Save. An unknown name must
 * surface the invalid-name tip through shownError. The signed-up account's email address must
 * bring up a dialog with the reset message, and that dialog's positive button finishes the page.
 */
package com.norrovel.dating.basic.user;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.sign.activity.LoginActivity;
import com.norrovel.dating.basic.splash.activity.SplashActivity;
import com.norrovel.dating.basic.user.activity.ForgotPasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.norrovel.dating.basic.sign.Screens.next;
import static com.norrovel.dating.basic.sign.Screens.shownError;
import static com.norrovel.dating.basic.sign.Screens.signedUp;
import static com.norrovel.dating.basic.sign.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Forgot password from the Login page: a known account gets the reset confirmation, an unknown
 * name the invalid-name popup.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    @Test
    public void resetIsConfirmedForAKnownAccountAndRefusedForAnUnknownName() throws Exception {
        signedUp("olga88", "secret8");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        tap(splash.findViewById(R.id.btnLogin));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(splash)).setup().get();
        tap(login.findViewById(R.id.tvForgotPassword));
        Intent intent = next(login);
        assertEquals(ForgotPasswordActivity.class.getName(), intent.getComponent().getClassName());
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
        EditText account = (EditText) forgot.findViewById(R.id.etEmail);

        // A name that was never signed up must be refused with the invalid-name tip.
        account.setText("nobody77");
        tap(forgot.findViewById(R.id.btnSave));
        assertEquals(forgot.getString(R.string.tips_username_invalid), shownError());

        // The address here is built from the signed-up name, so the reset request is for a known
        // account.
        account.setText("olga88@example.com");
        tap(forgot.findViewById(R.id.btnSave));
        // The reset dialog's message view may appear only after the request completes, so the loop
        // idles up to 50 times until the latest dialog has a txt_msg view.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) == null; i++) {
            com.norrovel.dating.basic.sign.Screens.idle();
        }
        assertEquals(forgot.getString(R.string.tips_email_reset_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
        // Confirming the reset dialog must finish the page.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));
        assertTrue(forgot.isFinishing());
    }
}
