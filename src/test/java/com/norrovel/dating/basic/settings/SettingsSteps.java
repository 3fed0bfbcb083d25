package com.norrovel.dating.basic.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ListView;

import com.am.utility.cache.ACache;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.model.RegisterBean;
import com.norrovel.dating.basic.settings.activity.SettingsActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.constant.HttpConstant;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.ViewUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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
        // Each test is a new start of the app, whose clock starts again at the same time: the
        // tap guard starts as a new process has it.
        Field lastClick = ViewUtils.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, -1);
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
        return logIn(name, PASSWORD);
    }

    static UserBean logIn(String name, String password) throws Exception {
        UserBean user = RestClient.login(name, password, "", "").execute().body();
        user.setPassword(password);
        user.setCity_name(user.getCity());
        App.saveUser(user);
        ACache.get(App.getInstance()).put("acache_pass_word", password);
        return user;
    }

    /**
     * Makes the logged-in member gold as a paid Google Play purchase does (the server is told of
     * the purchase), then logs in again so the kept user says so.
     */
    static UserBean buyGold(UserBean user) throws Exception {
        okhttp3.Response answer = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(HttpConstant.BASE_URL + user.getSession_id() + "/5.0/google_purchase")
                .post(new okhttp3.FormBody.Builder().add("sku", "gold_1_month")
                        .add("purchase_token", "token-" + user.getUsername()).build())
                .build()).execute();
        answer.close();
        return logIn(user.getUsername(), PASSWORD);
    }

    private static final List<ActivityController<?>> shown = new ArrayList<>();

    /** Leaves the pages the test opened (destroyed), so none lingers into the next test. */
    static void closeAll() {
        for (ActivityController<?> controller : shown) {
            controller.pause().stop().destroy();
        }
        shown.clear();
    }

    /** Builds the page again from its saved state, as a turn of the screen does. */
    static SettingsActivity recreate(SettingsActivity activity) {
        for (ActivityController<?> controller : shown) {
            if (controller.get() == activity) {
                controller.recreate();
                idle();
                return (SettingsActivity) controller.get();
            }
        }
        throw new AssertionError("not opened here");
    }

    /** Opens the page by name as the app does and builds the activity that the intent names. */
    static SettingsActivity open(String pageName, Bundle bundle) {
        ActivityUtils.getInstance().openPage(RuntimeEnvironment.getApplication(), pageName, bundle);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<? extends SettingsActivity> controller =
                Robolectric.buildActivity(intentClass(intent), intent).setup();
        shown.add(controller);
        idle();
        return controller.get();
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

    /** Types into the view's text field (the field itself or the one inside it). */
    static void type(View view, String text) {
        if (view instanceof EditText) {
            ((EditText) view).setText(text);
        } else {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof EditText || child instanceof ViewGroup) {
                    type(child, text);
                }
            }
        }
        idle();
    }

    /** Taps the Save button of the toolbar (the first child of its action view). */
    static void tapSave(SettingsActivity activity) {
        MenuItem save = shadowOf(activity).getOptionsMenu().findItem(R.id.action_setting_ok);
        tap(((ViewGroup) MenuItemCompat.getActionView(save)).getChildAt(0));
    }

    /** The switch inside a settings row (or the view itself). */
    static SwitchCompat switchOf(View view) {
        if (view instanceof SwitchCompat) {
            return (SwitchCompat) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SwitchCompat found = switchOf(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** True once the view shows no spinning progress (a page's loading state is over). */
    static boolean loaded(View view) {
        if (view instanceof ProgressBar) {
            return !view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!loaded(((ViewGroup) view).getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Taps a button of the dialog shown last. */
    static void tapInDialog(int buttonId) {
        tap(ShadowDialog.getLatestDialog().findViewById(buttonId));
    }

    private static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the looper run until the condition holds (answers of the stand-in come on it). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500 && !condition.call(); i++) {
            Thread.sleep(20);
            // the screen's own clock goes on too (frames, delayed posts)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.call());
    }
}
