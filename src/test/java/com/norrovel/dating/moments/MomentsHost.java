package com.norrovel.dating.moments;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.basic.model.RegisterBean;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.moments.fragment.AllFragment;
import com.norrovel.dating.moments.greendao.DBHelper;
import com.norrovel.dating.moments.service.MomentsService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The steps before the moments pages: a member signs up over the API and logs in, kept as the
 * Login page keeps him; Main opens and its left menu's Moments item is tapped.
 */
class MomentsHost {

    /** Signs up and logs in; the logged-in user is saved as LoginActivity's success does. */
    static UserBean logIn(String name, int gender, int age) throws Exception {
        RegisterBean register = RegisterBean.getInstance();
        // The register bean is a shared singleton; clearing it keeps the last sign-up's fields out
        // of this one.
        register.clear();
        register.setUsername(name);
        register.setPassword("secret1");
        register.setEmail(name + "@example.com");
        register.setGender(gender);
        // Gender 1 looks for 2; any other gender looks for 1.
        register.setLookingfor(gender == 1 ? 2 : 1);
        register.setMinage(18);
        register.setMaxage(60);
        register.setAge(age);
        HttpApiClient.register().execute();
        UserBean user = RestClient.login(name, "secret1", "", "").execute().body();
        // Filled in before saving, so the stored user matches what the Login page stores.
        user.setPassword("secret1");
        user.setCity_name(user.getCity());
        App.saveUser(user);
        return user;
    }

    /**
     * Every controller built here, so closeAll can tear each down; it is emptied there after each
     * test.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Main, as the log-in opens it. */
    static MainActivityAries openMain() throws Exception {
        ActivityController<MainActivityAries> controller = Robolectric.buildActivity(MainActivityAries.class).setup();
        opened.add(controller);
        // Runs what start-up posted to the main looper before Main is used.
        idle();
        return controller.get();
    }

    /** The page that intent starts, built as the system would; closeAll closes it. */
    static <T extends android.app.Activity> T open(Class<T> type, android.content.Intent intent) {
        // No idle here: callers wait for what the page loads.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Main with the left menu's Moments item tapped. */
    static MainActivityAries openMoments() throws Exception {
        MainActivityAries main = openMain();
        tap(main.findViewById(com.norrovel.dating.basic.R.id.tvActivity));
        return main;
    }

    /**
     * Closes every page opened here, as the end of the process would (its pages leave the event bus),
     * and lets the moments database go with the process, so the next test opens its own.
     */
    static void closeAll() throws Exception {
        for (ActivityController<?> controller : opened) {
            // Pause, stop, destroy in lifecycle order; the pages leave the event bus on the way
            // down.
            controller.pause().stop().destroy();
        }
        opened.clear();
        // Private static fields, reached by reflection: renaming either breaks every teardown with
        // NoSuchFieldException.
        Field helper = DBHelper.class.getDeclaredField("sInstance");
        Field dao = MomentsService.class.getDeclaredField("momentsStatusBeanDao");
        helper.setAccessible(true);
        dao.setAccessible(true);
        // Null when no page touched the moments database in this test.
        if (helper.get(null) != null) {
            ((DBHelper) helper.get(null)).close();
        }
        helper.set(null, null);
        // The DAO is dropped too, or it would still point at the closed database.
        dao.set(null, null);
    }

    /** A tap a second after the last one, so the pages' fast-click guard lets it through. */
    static void tap(View v) throws InterruptedException {
        // Moves the main looper's clock on by one second, so the fast-click guard sees enough time
        // since the last tap.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // performClick returns false when the view has no click listener, so tapping an inert view
        // fails the test.
        assertTrue(v.performClick());
        idle();
    }

    /** A tap on the toolbar's menu item, a second after the last tap. */
    static void tapMenu(android.app.Activity activity, int itemId) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(shadowOf(activity).clickMenuItem(itemId));
        idle();
    }

    static void idle() throws InterruptedException {
        // Five rounds of 20 ms sleep then idle, about 100 ms, for background work to post its
        // results to the main looper.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the looper run until the condition holds (answers come back on the main looper). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 1500 rounds of 20 ms, about 30 seconds, before giving up.
        for (int i = 0; i < 1500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more so a timeout fails the test instead of returning quietly.
        assertTrue(condition.call());
    }

    /** The whole feed's tab (AllFragment) of the Moments page Main shows. */
    static AllFragment allFeed(MainActivityAries main) {
        return tab(main, AllFragment.class);
    }

    /** The tab of that class on the Moments page Main shows. */
    static <T extends Fragment> T tab(MainActivityAries main, Class<T> type) {
        // The Moments page is found by its tag "Moments"; Main must already show it.
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("Moments");
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The shown card whose text is desc, or null. */
    static View card(View root, String desc) {
        List<View> found = new ArrayList<>();
        collect(root, R.id.tvDesc, found);
        for (View v : found) {
            if (desc.equals(((TextView) v).getText().toString())) {
                // Climbs from the text to the card's root view, cvRootView.
                while (v.getId() != R.id.cvRootView) {
                    v = (View) v.getParent();
                }
                return v;
            }
        }
        return null;
    }

    /** Every shown view with that id under root. */
    static void collect(View root, int id, List<View> found) {
        // A hidden view skips its whole subtree, so cards in an invisible or gone parent are never
        // found.
        if (!root.isShown()) {
            return;
        }
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), id, found);
            }
        }
    }

    static boolean shown(View v) {
        return v != null && v.isShown();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Whether a shown TextView under root reads exactly text. */
    static boolean showsText(View root, String text) {
        return withText(root, text) != null;
    }

    /** The shown TextView under root that reads exactly text, or null. */
    static View withText(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        // Whole-text match; the first hit in depth-first order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the item reading text in the dialog shown last (an action sheet or an alert). */
    static void tapInDialog(String text) throws InterruptedException {
        tap(withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    /** A shown card's text appears in the whole feed; waits for it and gives the card. */
    static View waitForCard(final AllFragment all, final String desc) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return card(all.getView(), desc) != null;
            }
        });
        return card(all.getView(), desc);
    }
}
