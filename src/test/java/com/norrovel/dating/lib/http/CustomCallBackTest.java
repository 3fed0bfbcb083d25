/*
 * Each test registers bella77 in setUp through the shared RegisterBean and keeps the returned
 * UserBean in me, with the password set back onto it. setUp also subscribes to the default
 * EventBus for ReLoginEvents. run enqueues a profile request with a CustomCallBack subclass that
 * writes each callback's name into calls. It then polls the main looper until the expected number
 * of entries is there and, when an expired-session error is expected, until a ReLoginEvent has
 * also come. The first test saves me with a bad session id and afterwards checks the user App has
 * stored.
 */
package com.norrovel.dating.lib.http;

import android.os.Looper;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.model.RegisterBean;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.event.ReLoginEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * CustomCallBack's routing: an answer with errcode goes to onError (and "100", the expired
 * session, logs the stored account in again and posts a ReLoginEvent); an unreachable server goes
 * to onFailure; onFinish follows each.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomCallBackTest {

    /**
     * Cleared at the start of each run, so it holds one request's callbacks in the order they ran.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Filled by onReLogin and never cleared within a test.
     */
    private final List<ReLoginEvent> reLogins = new ArrayList<>();
    private UserBean me;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        RegisterBean register = RegisterBean.getInstance();
        register.setUsername("bella77");
        register.setPassword("secret2");
        register.setEmail("bella77@example.com");
        register.setGender(2);
        register.setLookingfor(1);
        register.setMinage(30);
        register.setMaxage(45);
        register.setAge(35);
        me = HttpApiClient.register().execute().body();
        // The password goes on the bean before App.saveUser. The re-login test checks that the
        // stored user still carries it.
        me.setPassword("secret2");
        // Registered in setUp and unregistered in tearDown, before AppHost stops.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        AppHost.stop();
    }

    @Subscribe
    public void onReLogin(ReLoginEvent event) {
        reLogins.add(event);
    }

    @Test
    public void expiredSessionIsAnErrorAndLogsInAgain() throws Exception {
        String session = me.getSession_id();
        // Only the session id is spoiled; the stored account and password stay valid for the
        // re-login.
        me.setSession_id("expired");
        App.saveUser(me);

        // Expects exactly onError with errcode 100, then onFinish, and no onSuccess.
        run(RestClient.getUserProfile(me.getUsr_id()), "onError 100", "onFinish");
        assertEquals(1, reLogins.size());
        // The re-login's result is reported as a success.
        assertTrue(reLogins.get(0).getLoginResult());
        String renewed = App.getUser_2().getSession_id();
        assertNotEquals("expired", renewed);
        assertNotEquals("", renewed);
        // The renewed user keeps the password saved earlier.
        assertEquals("secret2", App.getUser_2().getPassword());

        // the same request goes through with the new session
        run(RestClient.getUserProfile(me.getUsr_id()), "onSuccess", "onFinish");
    }

    @Test
    public void unreachableServerIsAFailure() throws Exception {
        // me is saved unchanged, so the only cause of failure is the stopped server.
        App.saveUser(me);
        ApiServer.shutdown();
        run(RestClient.getUserProfile(me.getUsr_id()), "onFailure", "onFinish");
    }

    /** Runs the call as the app does and checks which callbacks ran, in order. */
    private void run(Call<UserProfileBean> call, String... expected) throws InterruptedException {
        calls.clear();
        call.enqueue(new CustomCallBack<UserProfileBean>() {
            @Override
            public void onSuccess(Call<UserProfileBean> call, UserProfileBean bean) {
                calls.add("onSuccess");
            }

            @Override
            public void onError(BaseBean bean) {
                calls.add("onError " + bean.getErrcode());
            }

            @Override
            public void onFailure(Call<UserProfileBean> call, Throwable t) {
                calls.add("onFailure");
                // Unlike the other overrides, this one also runs CustomCallBack's own onFailure.
                super.onFailure(call, t);
            }

            @Override
            public void onFinish(Call<UserProfileBean> call) {
                calls.add("onFinish");
            }
        });
        // Up to 250 rounds of 20 ms. For example, with expected ("onError 100", "onFinish") and
        // both already in calls, the loop keeps waiting while reLogins is still empty.
        for (int i = 0; i < 250 && (calls.size() < expected.length || (expected[0].equals("onError 100") && reLogins.isEmpty())); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exact list equality, so an extra, missing or reordered callback fails.
        assertEquals(java.util.Arrays.asList(expected), calls);
    }
}
