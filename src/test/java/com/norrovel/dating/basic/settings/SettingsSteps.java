package com.norrovel.dating.basic.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.am.utility.cache.ACache;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.model.RegisterBean;
import com.norrovel.dating.basic.settings.activity.SettingsActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.ActivityUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The steps the settings tests share: a new member registers and logs in against the API stand-in
 * (the user saved as LoginActivity saves it), Settings is opened by its page name, and the tests
 * wait for the main looper as the user would wait for the screen.
 */
class SettingsSteps {

    static final String PASSWORD = "secret1";

    /** Registers name, logs in and keeps the user as LoginActivity's success does. */
    static UserBean logIn(String name) throws Exception {
        RegisterBean register = RegisterBean.getInstance();
        register.setUsername(name);
        register.setPassword(PASSWORD);
        register.setEmail(name + "@example.com");
        register.setGender(1);
        register.setLookingfor(2);
        register.setMinage(30);
        register.setMaxage(45);
        register.setAge(33);
        HttpApiClient.register().execute();
        UserBean user = RestClient.login(name, PASSWORD, "", "").execute().body();
        user.setPassword(PASSWORD);
        user.setCity_name(user.getCity());
        App.saveUser(user);
        ACache.get(App.getInstance()).put("acache_pass_word", PASSWORD);
        return user;
    }

    /** Opens the page by name as the app does and builds the activity that the intent names. */
    static SettingsActivity open(String pageName, Bundle bundle) {
        ActivityUtils.getInstance().openPage(RuntimeEnvironment.getApplication(), pageName, bundle);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SettingsActivity activity = (SettingsActivity) Robolectric
                .buildActivity(intentClass(intent), intent).setup().get();
        idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends SettingsActivity> intentClass(Intent intent) {
        try {
            return (Class<? extends SettingsActivity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the entry of the settings list with that title. */
    static void tapOption(SettingsActivity activity, int titleId) {
        ListView list = (ListView) activity.findViewById(R.id.lvSettingsOptions);
        String title = activity.getString(titleId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(list.getAdapter().getItem(i))) {
                pause();
                shadowOf(list).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no option " + title);
    }

    static Fragment page(SettingsActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.flSettingsContent);
    }

    static <T extends Fragment> T page(SettingsActivity activity, Class<T> type) {
        Fragment page = page(activity);
        assertEquals(type, page.getClass());
        return type.cast(page);
    }

    /** Taps the view a moment after the last tap, as a user would (quicker taps are dropped). */
    static void tap(View view) {
        pause();
        view.performClick();
        idle();
    }

    private static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the looper run until the condition holds (answers of the stand-in come on it). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.call());
    }
}
