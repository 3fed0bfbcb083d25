/*
 * Provides shared helpers for the browse tests: registering members through the HTTP API, logging
 * one in and storing the result as the app's user, and building the main screen. It also finds a
 * tab fragment inside the browse page and lists the names on the Last online tab. idle and waitFor
 * let background work post results and drain the main looper. member and logIn both use the
 * password "secret1", so any registered member can be logged in by name alone.
 */
package com.norrovel.dating.browse.fragment;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.basic.model.RegisterBean;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.http.RestClient;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Members registered over the API, a log-in saved as LoginActivity's success does, and the main screen. */
public class BrowseTabs {

    public static void member(String name, int gender, int lookingFor, int age, String country) throws Exception {
        // Registers the member with the empty string for both coordinates.
        member(name, gender, lookingFor, age, country, "", "");
    }

    /** A member who signed up at the given place (latitude, longitude; "" for none). */
    public static void member(String name, int gender, int lookingFor, int age, String country, String lat, String lon) throws Exception {
        // The register bean is a shared instance, so every field is set again on each call to keep
        // one member's values from carrying over to the next; the age range is always 18 to 60.
        RegisterBean register = RegisterBean.getInstance();
        register.setGps_lat(lat);
        register.setGps_lon(lon);
        register.setUsername(name);
        register.setPassword("secret1");
        register.setEmail(name + "@example.com");
        register.setGender(gender);
        register.setLookingfor(lookingFor);
        register.setMinage(18);
        register.setMaxage(60);
        register.setAge(age);
        register.setCountry(country);
        // The registration call runs synchronously, and its response body is read but not used.
        HttpApiClient.register().execute().body();
    }

    public static UserBean logIn(String name) throws Exception {
        // Logs in synchronously with the shared password and empty strings for the last two
        // arguments.
        UserBean user = RestClient.login(name, "secret1", "", "").execute().body();
        user.setPassword("secret1");
        // The stored user is given its city name from the login response's city before it is
        // saved.
        user.setCity_name(user.getCity());
        App.saveUser(user);
        return user;
    }

    public static MainActivityAries openMain() throws Exception {
        // visible() attaches the activity's window so that its views are laid out before the tests
        // read them.
        MainActivityAries main = Robolectric.buildActivity(MainActivityAries.class).setup().visible().get();
        idle();
        return main;
    }

    /** The browse page's tab fragment of the given class. */
    public static <T extends Fragment> T tab(FragmentActivity main, Class<T> type) {
        // Only the child fragments of a BrowseFragment are searched, and the first one of the
        // requested class is returned; an AssertionError names the class if none is found.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BrowseFragment) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(child)) {
                        return type.cast(child);
                    }
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The names the Last online tab shows. */
    public static List<String> lastOnlineNames(FragmentActivity main) {
        List<String> names = new ArrayList<>();
        for (UserProfileItemBean item : tab(main, LastLoginFragment.class).userProfileList) {
            names.add(item.getUsername());
        }
        return names;
    }

    public static void idle() throws InterruptedException {
        // Five rounds of a 20 ms sleep followed by draining the main looper give background
        // threads time to post their results.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 1500 times, each round sleeping 20 ms and advancing the looper by 20 ms,
        // about 30 seconds in all; the condition is checked once more at the end so that a timeout
        // fails the test.
        for (int i = 0; i < 1500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.call());
    }
}
