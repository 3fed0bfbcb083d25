package com.norrovel.dating.question;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.model.RegisterBean;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.ActivityUtils;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the question tests share: members registered over the API, the log-in that LoginActivity's
 * success does, opening a page by its name, and running the main looper until a condition holds.
 */
class Members {

    interface Condition {
        boolean holds();
    }

    /** Registers a member over the API; answers its user id. */
    static String register(String username) throws Exception {
        // RegisterBean is fetched through getInstance, and every field is set on each call, so
        // nothing carries over from the member registered before.
        RegisterBean register = RegisterBean.getInstance();
        register.setUsername(username);
        // Every member gets "secret1", the password logIn sends.
        register.setPassword("secret1");
        register.setEmail(username + "@example.com");
        register.setGender(1);
        register.setLookingfor(2);
        register.setMinage(30);
        register.setMaxage(45);
        register.setAge(33);
        return HttpApiClient.register().execute().body().getUsr_id();
    }

    /** Logs in and keeps the user as LoginActivity's success does. */
    static UserBean logIn(String username) throws Exception {
        // The saved user gets the password and a city name copied from its city, as after
        // LoginActivity's success.
        UserBean user = RestClient.login(username, "secret1", "", "").execute().body();
        user.setPassword("secret1");
        user.setCity_name(user.getCity());
        App.saveUser(user);
        return user;
    }

    /** Opens a page by its name as the app does; answers the intent that was started. */
    static Intent openPage(String pageName, Bundle bundle) {
        App app = App.getInstance();
        ActivityUtils.getInstance().openPage(app, pageName, bundle);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /**
     * The button with this id under root: the answer rows of a question use the same id for
     * their text, so findViewById alone may find a row first.
     */
    static Button button(View root, int id) {
        // Depth-first in child order. The root itself is checked first, and null means no Button
        // under root has this id.
        if (root instanceof Button && root.getId() == id) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button button = button(group.getChildAt(i), id);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    /** A user's pause between two taps: the main looper runs on for a second. */
    static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Lets the main looper run (and the click clock move on) until the condition holds. */
    static boolean waitFor(Condition condition) throws InterruptedException {
        // At most 1500 rounds of 100 ms of looper time plus 20 ms of real sleep, so false comes
        // only after about 150 s of looper time.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
