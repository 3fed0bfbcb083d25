/*
 * Registers anna88 synchronously, then sends two RestClient.login calls asynchronously through
 * enqueue and checks which CustomCallBack method fired and with which bean. enqueue captures that
 * pair in an AtomicReference and polls the main looper until it is set.
 */
package com.norrovel.dating.lib.http;

import android.os.Looper;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.model.RegisterBean;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own clients against the API stand-in: an account registered through the basic client
 * logs in through RestClient, and a wrong password comes back as an error, not a success.
 */
@RunWith(RobolectricTestRunner.class)
public class RestClientLoginTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    @Test
    public void registeredAccountLogsInAndWrongPasswordIsAnError() throws Exception {
        // register() reads its account data from this shared bean.
        RegisterBean register = RegisterBean.getInstance();
        register.setUsername("anna88");
        register.setPassword("secret1");
        register.setEmail("anna88@example.com");
        register.setGender(1);
        register.setLookingfor(2);
        register.setMinage(30);
        register.setMaxage(45);
        register.setAge(33);
        // execute() is synchronous, so the account exists before the logins below.
        UserBean registered = HttpApiClient.register().execute().body();
        // Registering already returns a session.
        assertFalse(registered.getSession_id().isEmpty());

        // The same empty strings for the last two arguments are used for both logins.
        Object[] result = enqueue(RestClient.login("anna88", "secret1", "", ""));
        assertEquals("onSuccess", result[0]);
        assertEquals("anna88", ((UserBean) result[1]).getUsername());

        result = enqueue(RestClient.login("anna88", "wrong", "", ""));
        assertEquals("onError", result[0]);
        // onError received the response bean itself, so it can be cast to UserBean below.
        assertFalse(((BaseBean) result[1]).getErrcode().isEmpty());
        // The failed login carries no session.
        assertNull(((UserBean) result[1]).getSession_id());
    }

    /** Runs the call the way the app does; returns which callback ran and the bean it got. */
    private static Object[] enqueue(Call<UserBean> call) throws InterruptedException {
        // Set inside a callback and read by the polling loop.
        final AtomicReference<Object[]> result = new AtomicReference<>();
        // onFailure is not overridden: its base behaviour runs and result stays null.
        call.enqueue(new CustomCallBack<UserBean>() {
            @Override
            public void onSuccess(Call<UserBean> call, UserBean userBean) {
                result.set(new Object[]{"onSuccess", userBean});
            }

            @Override
            public void onError(BaseBean bean) {
                result.set(new Object[]{"onError", bean});
            }
        });
        // Up to 200 rounds of 20 ms, about 4 seconds. If neither callback has fired by then, null
        // is returned.
        for (int i = 0; i < 200 && result.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }
}
