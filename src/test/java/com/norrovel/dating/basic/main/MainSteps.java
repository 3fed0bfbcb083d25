package com.norrovel.dating.basic.main;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.basic.sign.activity.LoginActivity;
import com.norrovel.dating.basic.user.activity.PatternSetActivity;
import com.norrovel.dating.lib.constant.HttpConstant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps of the main screen's tests: members made on the API stand-in over HTTP, and a member's
 * log-in through the Login page up to the main screen.
 */
public class MainSteps {

    /**
     * Every member registered by these tests shares this password.
     */
    public static final String PASSWORD = "secret1";

    /** Posts a form to the API stand-in; session "" for the calls that need none. */
    public static JSONObject api(String session, String name, String... pairs) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        // pairs holds names and values in turn. An odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            form.add(pairs[i], pairs[i + 1]);
        }
        // With session "ab12", name "add_favor" gives BASE_URL + "ab12/5.0/add_favor"; an empty
        // session gives BASE_URL + "5.0/register". BASE_URL is therefore expected to end with "/".
        String url = HttpConstant.BASE_URL + (session.isEmpty() ? "" : session + "/") + "5.0/" + name;
        // The call is synchronous on the test thread and bypasses the app's own client. The
        // response is closed after reading.
        try (Response response = new OkHttpClient().newCall(
                new Request.Builder().url(url).post(form.build()).build()).execute()) {
            // The body must be a JSON object.
            return JSON.parseObject(response.body().string());
        }
    }

    /** A new member; the answer holds its usr_id and session_id. */
    public static JSONObject register(String username) throws IOException {
        return api("", "register", "username", username, "password", PASSWORD, "email", username + "@example.com",
                "gender", "1", "match_gender", "2", "age", "33", "match_age_min", "30", "match_age_max", "45");
    }

    /** Logs in on the Login page, skips the pattern offered the first time and opens Main. */
    public static ActivityController<MainActivityAries> logIn(String username) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etAccount)).setText(username);
        ((EditText) login.findViewById(R.id.etPassword)).setText(PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        Intent next = null;
        // Up to 250 rounds of at least 20 ms each, so the log-in reply gets at least 5 s of real
        // time.
        for (int i = 0; i < 250 && next == null; i++) {
            idle();
            next = shadowOf(login).getNextStartedActivity();
        }
        assertNotNull("login opened nothing", next);
        // The next page is built as PatternSetActivity without checking which activity was asked
        // for.
        PatternSetActivity pattern = Robolectric.buildActivity(PatternSetActivity.class, next).setup().get();
        pattern.findViewById(R.id.btnSkip).performClick();
        idle();
        next = shadowOf(pattern).getNextStartedActivity();
        // Throws NullPointerException if Skip opened nothing.
        assertEquals(MainActivityAries.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivityAries> main = Robolectric.buildActivity(MainActivityAries.class, next).setup();
        settle();
        return main;
    }

    /** The last start of the service asked for since the previous look (null if none). */
    public static Intent startedService(Class<?> service) {
        Intent intent;
        Intent found = null;
        // Drains the whole queue, services of other classes included. Later calls only see starts
        // made after this one.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            found = intent.getComponent().getClassName().equals(service.getName()) ? intent : found;
        }
        return found;
    }

    /** Lets answers from the stand-in arrive on the main looper. */
    public static void idle() throws InterruptedException {
        // The real sleep lets HTTP threads post their replies. idle() then runs whatever is due
        // without moving the clock.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void settle() throws InterruptedException {
        // 25 rounds, at least 500 ms of real time in all.
        for (int i = 0; i < 25; i++) {
            idle();
        }
    }

    /** Lets time pass, so a tap is not taken for a double tap and delayed work runs. */
    public static void pass(long millis) {
        // Moves the main looper's clock and runs every task that falls due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
