package com.norrovel.dating.browse.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.view.View;
import android.view.ViewGroup;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.browse.R;
import com.norrovel.dating.browse.fragment.BrowseTabs;
import com.norrovel.dating.lib.dialog.AgePickerDialog;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The filter from the browse page: an age range saved reloads the list with it, Cancel puts the
 * saved filter back, and a guest tapping a gold-only row is sent to Upgrade.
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
        BrowseTabs.member("amy", 2, 1, 25, "US");
        BrowseTabs.member("beth", 2, 1, 45, "US");
        BrowseTabs.member("tom", 1, 2, 35, "US");
        BrowseTabs.logIn("tom");
        MainActivityAries main = BrowseTabs.openMain();
        BrowseTabs.waitFor(() -> BrowseTabs.lastOnlineNames(main).size() == 2);

        FilterActivity filter = openFilter(main);
        pickAge(filter, 40, 50);
        tap(filter.findViewById(R.id.tvSave));
        assertTrue(filter.isFinishing());
        BrowseTabs.waitFor(() -> BrowseTabs.lastOnlineNames(main).equals(java.util.Arrays.asList("beth")));

        filter = openFilter(main);
        pickAge(filter, 18, 30);
        tap(filter.findViewById(R.id.tvCancel));
        assertEquals("40", CacheUtils.getInstance().getFilterBean().getMinage());

        filter = openFilter(main);
        tap(filter.findViewById(R.id.btvIncome));
        Intent upgrade = shadowOf(filter).getNextStartedActivity();
        assertEquals("com.norrovel.dating.payment.activity.PaymentActivity", upgrade.getComponent().getClassName());
    }

    /** A tap after the fast-click guard has passed, as a user's next tap comes. */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FilterActivity openFilter(MainActivityAries main) {
        // the toolbar's Filter action, as the user taps it
        View action = MenuItemCompat.getActionView(main.getToolBar().getMenu().findItem(R.id.action_browse_filter));
        tap(((ViewGroup) action).getChildAt(0));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), intent.getComponent().getClassName());
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return filter;
    }

    private static void pickAge(FilterActivity filter, int min, int max) {
        tap(filter.findViewById(R.id.btvAge));
        AgePickerDialog dialog = (AgePickerDialog) ShadowDialog.getLatestDialog();
        dialog.mAgePicker.setCurrentLowAgeValue(min);
        dialog.mAgePicker.setCurrentHighAgeValue(max);
        tap(dialog.findViewById(R.id.btnAgeSave));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
