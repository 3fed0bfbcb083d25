/*
 * Drives the account pages from Splash through Login with Robolectric and the Screens helpers.
 * Accounts are made beforehand through the app's own sign-up call. The user types into the Login
 * fields and taps, and next waits until a page has been started, so the server's answer has been
 * handled. Outcomes are read from the started intent, the kept user App.getUser_2(), the last
 * dialog's message or the error popup. The Facebook case sets the current AccessToken, or leaves
 * it unset, and runs FbOauthActivity for a result through facebookSignIn.
 */
package com.norrovel.dating.basic.sign;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.sign.activity.LoginActivity;
import com.norrovel.dating.basic.sign.activity.RegisterActivity;
import com.norrovel.dating.basic.splash.activity.SplashActivity;
import com.norrovel.dating.basic.user.activity.PatternSetActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.facebook.FacebookBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.http.RestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.norrovel.dating.basic.sign.Screens.facebookSignIn;
import static com.norrovel.dating.basic.sign.Screens.next;
import static com.norrovel.dating.basic.sign.Screens.shownError;
import static com.norrovel.dating.basic.sign.Screens.signedUp;
import static com.norrovel.dating.basic.sign.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Log in from the start (Splash → Login) with an account and a password, the server's refusals
 * (wrong password, a disabled account, a renamed account), and Facebook sign-in through the
 * Facebook stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts the host afresh, since sign-up and log-in call the server.
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        // The current Facebook token is static, so it is cleared here to keep it from carrying
        // into the next test.
        AccessToken.setCurrentAccessToken(null);
        AppHost.stop();
    }

    private static LoginActivity openLogin() {
        // Login is reached as a user reaches it: Splash is built and its login button tapped.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        tap(splash.findViewById(R.id.btnLogin));
        // LoginActivity is built from the intent Splash started, so it receives whatever Splash
        // put in it.
        return Robolectric.buildActivity(LoginActivity.class, next(splash)).setup().get();
    }

    /**
     * Fills both fields, then taps log in, which Screens.tap spaces a second after any earlier
     * tap.
     */
    private static void logIn(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.etAccount)).setText(account);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        tap(login.findViewById(R.id.btnLogin));
    }

    @Test
    public void accountLogsInAndIsRememberedNextTime() throws Exception {
        // The account exists on the server before the app is opened.
        signedUp("lina88", "secret8");
        LoginActivity login = openLogin();
        tap(login.findViewById(R.id.cbAgreement)); // remember me
        logIn(login, "lina88", "secret8");
        Intent intent = next(login);
        // No pattern yet: the lock offer comes first, then Main
        assertEquals(PatternSetActivity.class.getName(), intent.getComponent().getClassName());
        // The log-in stored the user as the kept user.
        assertEquals("lina88", App.getUser_2().getUsername());
        // Login finishes itself once the next page starts.
        assertTrue(login.isFinishing());

        // A new Login page must come filled with the remembered account and password.
        login = openLogin();
        assertEquals("lina88", ((EditText) login.findViewById(R.id.etAccount)).getText().toString());
        assertEquals("secret8", ((EditText) login.findViewById(R.id.etPassword)).getText().toString());
    }

    @Test
    public void wrongPasswordDisabledAndRenamedAccounts() throws Exception {
        // The returned user is kept so it can be saved as logged in for the rename below.
        UserBean user = signedUp("mark88", "secret8");
        LoginActivity login = openLogin();
        // A wrong password shows the server's refusal in the error popup rather than opening a
        // page.
        logIn(login, "mark88", "wrong88");
        assertEquals("Wrong username or password.", shownError());

        // 128: the account was renamed; OK logs in under the new name
        App.saveUser(user);
        // The rename runs while mark88 is the kept user; the user is then cleared, so the next
        // log-in starts logged out.
        HttpApiClient.changeUsername("marcus88", "secret8").execute();
        App.clearUser();
        logIn(login, "mark88", "secret8");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog for the old name mentions the account's new name.
        assertTrue(((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString().contains("marcus88"));
        tap(dialog.findViewById(R.id.btn_pos));
        // OK logs in, and next waits until the following page is started.
        next(login);
        assertEquals("marcus88", App.getUser_2().getUsername());

        // 107: a disabled account is offered to be enabled again
        RestClient.disableAccount("secret8", "", App.getUser_2().getUsr_id(), "", false, "", "").execute();
        // Clearing the kept user makes this a fresh log-in of the now disabled account.
        App.clearUser();
        login = openLogin();
        logIn(login, "marcus88", "secret8");
        dialog = ShadowDialog.getLatestDialog();
        // The disabled account gets the reactivation question instead of an error popup.
        assertEquals(login.getString(R.string.reactive_dialog_tips_account),
                ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
        tap(dialog.findViewById(R.id.btn_pos));
        // After reactivation the log-in goes on to the same lock offer as a normal log-in.
        assertEquals(PatternSetActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals("marcus88", App.getUser_2().getUsername());
    }

    @Test
    public void facebookSignInCancelledWithoutTokenAndUnknownAccountGoesToRegister() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        tap(splash.findViewById(R.id.btnLoginWithFacebook));
        facebookSignIn(splash);
        // Without a current token the sign-in ends in the Facebook network error dialog.
        assertEquals(splash.getString(R.string.tips_network_error_with_facebook),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());

        // A token for Facebook user 100200300 that no account on the server is linked to.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-1", "app", "100200300", null, null, null, null, null));
        tap(splash.findViewById(R.id.btnLoginWithFacebook));
        facebookSignIn(splash);
        Intent intent = next(splash);
        // An unknown Facebook user is sent to Register, which gets the Facebook id and token
        // through FacebookBean.
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("100200300", FacebookBean.getInstance().getFacebook_id());
        assertEquals("fb-token-1", FacebookBean.getInstance().getFacebook_token());
    }
}
