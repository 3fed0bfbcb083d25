package com.norrovel.dating.connection;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.basic.model.RegisterBean;
import com.norrovel.dating.basic.sign.Screens;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.http.RestClient;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;


import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Members for the connection and spark tests: registered over the API, logged in as LoginActivity
 * does, and the main screen they land on after log-in.
 */
public class Members {

    public static UserBean register(String name, int gender) throws Exception {
        RegisterBean register = RegisterBean.getInstance();
        // Cleared before and after, so fields set earlier (such as a place from another helper)
        // never carry into this member or the next.
        register.clear();
        register.setUsername(name);
        register.setPassword("secret1");
        register.setEmail(name + "@example.com");
        register.setGender(gender);
        // Looks for the other gender: 1 looks for 2, anything else looks for 1.
        register.setLookingfor(gender == 1 ? 2 : 1);
        register.setMinage(25);
        register.setMaxage(50);
        register.setAge(33);
        register.setCountry("0");
        register.setState("4");
        register.setCityName("Albany");
        UserBean user = HttpApiClient.register().execute().body();
        register.clear();
        // A failed sign-up fails here rather than later in the test.
        assertNotNull(user.getSession_id());
        return user;
    }

    /** Logs in as LoginActivity does and saves the user. */
    public static UserBean logIn(String name) throws Exception {
        UserBean user = RestClient.login(name, "secret1", "", "").execute().body();
        assertNotNull(user.getSession_id());
        user.setPassword("secret1");
        user.setCity_name(user.getCity());
        App.saveUser(user);
        return user;
    }

    /** The logged-in member buys gold (the test's own purchase) and logs in again. */
    public static UserBean buyGold(String name) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("purchase_token", "token-" + name);
        params.put("sku", "gold_1_month");
        // Confirms the purchase with the saved session. Logging in again then fetches the user as
        // gold.
        assertTrue(RestClient.createHttpService(com.norrovel.dating.payment.http.HttpApiService.class, RestClient.builder)
                .confirmGooglePurchase(RestClient.pathWithSession(), params).execute().isSuccessful());
        return logIn(name);
    }

    public static void uploadPhoto() throws Exception {
        // A blank 400 by 400 image. The reply must name the stored picture.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        assertNotNull(RestClient.uploadPhoto(2, "", bitmap, null).execute().body().getPicture());
    }

    /**
     * Static, so it outlives one test. closePages must run after each test to empty it.
     */
    private static final java.util.List<ActivityController<?>> pages = new java.util.ArrayList<>();

    /** Builds a page as the system does, and keeps it to be closed at the end of the test. */
    public static <A extends android.app.Activity> A open(Class<A> type, Intent intent) {
        // setup() runs create, start and resume; the page is not made visible.
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        pages.add(controller);
        return controller.get();
    }

    /** Closes the pages a test opened, so none of them lingers into the next test. */
    public static void closePages() {
        for (ActivityController<?> controller : pages) {
            // Pause, stop, destroy, in the order the lifecycle allows.
            controller.pause().stop().destroy();
        }
        pages.clear();
    }

    /** The main screen after log-in, with the left-menu item of this id tapped. */
    public static MainActivityAries openMain(int menuItemId) throws Exception {
        // The fast-click guard keeps its time in a static; a new page starts a new clock.
        java.lang.reflect.Field last = com.norrovel.dating.lib.utils.ViewUtils.class.getDeclaredField("sLastClickTime");
        last.setAccessible(true);
        // -1, so the first tap of this test is never taken as a second fast click.
        last.setLong(null, -1);
        MainActivityAries main = open(MainActivityAries.class, null);
        // Lets Main's pages be added before the menu item is tapped.
        Screens.idle();
        Screens.tap(main.findViewById(menuItemId));
        return main;
    }

    /** The page of this type that Main shows, or a tab inside it. */
    public static <T extends Fragment> T fragment(MainActivityAries main, Class<T> type) {
        T found = find(main.getSupportFragmentManager().getFragments(), type);
        if (found == null) {
            throw new AssertionError("no " + type.getSimpleName() + " shown");
        }
        return found;
    }

    private static <T extends Fragment> T find(java.util.List<Fragment> fragments, Class<T> type) {
        // A null fragment list counts as empty; null entries are skipped below.
        for (Fragment f : fragments == null ? java.util.Collections.<Fragment>emptyList() : fragments) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            // Depth first: a fragment is checked before its children, and children before the next
            // sibling.
            T child = f == null ? null : find(f.getChildFragmentManager().getFragments(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The row of the list that shows this name in the view of this id, or null. */
    public static View row(RecyclerView list, int textId, String name) {
        // A RecyclerView has no rows until it is measured and laid out. Only rows that fit in 480
        // by 2000 are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = list.getChildAt(i).findViewById(textId);
            if (text instanceof android.widget.TextView
                    && name.equals(((android.widget.TextView) text).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The page the app opened last, by its class. */
    public static Intent opened() {
        // Null when no start is recorded; each call takes the start it returns.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
