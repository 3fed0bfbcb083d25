/*
 * Tests the browse filter against members registered through BrowseTabs, with tom logged in and
 * MainActivityAries built and visible. The local tap idles the main looper for a second before
 * each click. openFilter taps the toolbar's filter action and builds the FilterActivity that was
 * started, and pickAge sets both ends of the age dialog's picker and saves it. The first test
 * checks that Save reloads the Last online list, that Cancel leaves the saved minimum age in
 * CacheUtils, and that the income row starts the payment activity. The second picks a country, a
 * state and a city in the region dialog and reads the region row's text.
 */
package com.norrovel.dating.browse.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.browse.R;
import com.norrovel.dating.browse.fragment.BrowseTabs;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.dialog.AgePickerDialog;
import com.norrovel.dating.lib.dialog.LocationChooseDialog;
import com.norrovel.dating.lib.mustache.MustacheBean;
import com.norrovel.dating.lib.utils.CacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The filter from the browse page: an age range saved reloads the list with it, Cancel puts the
 * saved filter back, and a guest tapping a gold-only row is sent to Upgrade; the region row's
 * picker offers the shipped countries and states and the server's cities.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    @Test
    public void ageRangeSavedReloadsListCancelRestoresGoldRowsUpgrade() throws Exception {
        // amy and beth are registered with gender 2 looking for 1, and tom with 1 looking for 2;
        // tom's Last online list must start with exactly two names.
        BrowseTabs.member("amy", 2, 1, 25, "US");
        BrowseTabs.member("beth", 2, 1, 45, "US");
        BrowseTabs.member("tom", 1, 2, 35, "US");
        BrowseTabs.logIn("tom");
        MainActivityAries main = BrowseTabs.openMain();
        BrowseTabs.waitFor(() -> BrowseTabs.lastOnlineNames(main).size() == 2);

        FilterActivity filter = openFilter(main);
        // The range 40 to 50 keeps beth, aged 45, and drops amy, aged 25, which the wait after
        // Save checks.
        pickAge(filter, 40, 50);
        tap(filter.findViewById(R.id.tvSave));
        assertTrue(filter.isFinishing());
        BrowseTabs.waitFor(() -> BrowseTabs.lastOnlineNames(main).equals(java.util.Arrays.asList("beth")));

        filter = openFilter(main);
        // Picking 18 to 30 and then cancelling must leave the saved minimum at "40".
        pickAge(filter, 18, 30);
        tap(filter.findViewById(R.id.tvCancel));
        assertEquals("40", CacheUtils.getInstance().getFilterBean().getMinage());

        filter = openFilter(main);
        // Tapping the income row must start the payment activity, checked by its full class name.
        tap(filter.findViewById(R.id.btvIncome));
        Intent upgrade = shadowOf(filter).getNextStartedActivity();
        assertEquals("com.norrovel.dating.payment.activity.PaymentActivity", upgrade.getComponent().getClassName());
    }

    /** A tap after the fast-click guard has passed, as a user's next tap comes. */
    private static void tap(View view) {
        // The final idle runs whatever the click posted, so the caller can read started activities
        // or dialogs right after.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FilterActivity openFilter(MainActivityAries main) {
        // the toolbar's Filter action, as the user taps it
        View action = MenuItemCompat.getActionView(main.getToolBar().getMenu().findItem(R.id.action_browse_filter));
        // The filter action's view is a ViewGroup whose first child takes the tap.
        tap(((ViewGroup) action).getChildAt(0));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), intent.getComponent().getClassName());
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        // Two seconds of looper time let the page's delayed setup run before the test touches its
        // rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return filter;
    }

    private static void pickAge(FilterActivity filter, int min, int max) {
        tap(filter.findViewById(R.id.btvAge));
        AgePickerDialog dialog = (AgePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's low and high values are set directly instead of by dragging, and the
        // dialog's Save then applies them.
        dialog.mAgePicker.setCurrentLowAgeValue(min);
        dialog.mAgePicker.setCurrentHighAgeValue(max);
        tap(dialog.findViewById(R.id.btnAgeSave));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void regionPickedFromShippedCountriesAndServerCities() throws Exception {
        BrowseTabs.member("tom", 1, 2, 35, "US");
        BrowseTabs.logIn("tom");
        MainActivityAries main = BrowseTabs.openMain();
        BrowseTabs.waitFor(() -> App.getInstance().countryDbUtils != null);

        FilterActivity filter = openFilter(main);
        tap(filter.findViewById(R.id.btvRegion));
        shadowOf(Looper.getMainLooper()).idle();
        LocationChooseDialog dialog = (LocationChooseDialog) ShadowDialog.getLatestDialog();
        // The dialog may open with its list hidden; in that case, tapping the country row shows
        // the list.
        if (dialog.findViewById(R.id.location_lv).getVisibility() != View.VISIBLE) {
            tap(dialog.findViewById(R.id.country_rl));
        }
        pickRow(dialog, "31");                 // a country from the shipped database
        pickRow(dialog, "Ontario");            // its states, from the same database
        BrowseTabs.waitFor(() -> rowOf(dialog, "Toronto") >= 0);   // cities from get_city_by_state
        pickRow(dialog, "Toronto");
        tap(dialog.findViewById(R.id.ibDone));
        // Done must close the dialog, and the region row's content text must then join the three
        // picks with commas.
        assertFalse(dialog.isShowing());
        String region = ((TextView) ((ViewGroup) filter.findViewById(R.id.btvRegion)).findViewById(R.id.tvBeautyContent)).getText().toString();
        assertEquals("Canada, Ontario, Toronto", region);
    }

    /** The row of the dialog's list whose key or text is the given one, as the user taps it. */
    private static void pickRow(LocationChooseDialog dialog, String keyOrText) {
        // The assertion message is the sought key, so a missing row names itself when the test
        // fails.
        int row = rowOf(dialog, keyOrText);
        assertTrue(keyOrText, row >= 0);
        ListView list = (ListView) dialog.findViewById(R.id.location_lv);
        // The click goes to a view freshly built by the adapter for that row, so it reaches
        // whatever listener getView puts on the row.
        list.getAdapter().getView(row, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans the adapter's items in order and returns -1 when there is no adapter yet or no key or
     * value matches, so waitFor can poll until rows arrive.
     */
    private static int rowOf(LocationChooseDialog dialog, String keyOrText) {
        ListView list = (ListView) dialog.findViewById(R.id.location_lv);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            MustacheBean item = (MustacheBean) list.getAdapter().getItem(i);
            if (keyOrText.equals(item.getKey()) || keyOrText.equals(item.getValue())) {
                return i;
            }
        }
        return -1;
    }
}
