package com.norrovel.dating.browse.fragment;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.browse.R;
import com.norrovel.dating.browse.activity.NearBySortActivity;
import com.norrovel.dating.lib.utils.CacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static com.norrovel.dating.browse.fragment.BrowseTabs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Nearby from the main screen: with location off the page asks for it; once it is on, the list
 * holds the members who gave a place, nearest to the device first; the sort page keeps gold sorts
 * for gold members.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    @Test
    public void locationGateThenNearestFirstAndSortPage() throws Exception {
        member("ella", 2, 1, 30, "US", "34.05", "-118.24");     // Los Angeles
        member("nina", 2, 1, 30, "US", "40.71", "-74.00");      // New York
        member("hidden", 2, 1, 30, "US", "", "");
        member("tom", 1, 2, 35, "US");
        logIn("tom");
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        ActivityController<MainActivityAries> controller = Robolectric.buildActivity(MainActivityAries.class).setup().visible();
        MainActivityAries main = controller.get();
        NearbyFragment nearby = tab(main, NearbyFragment.class);
        View openGps = nearby.getView().findViewById(R.id.flOpenGps);
        waitFor(() -> openGps.getVisibility() == View.VISIBLE);

        // the user turns location on in the settings and comes back; the device is in Newark
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.73);
        here.setLongitude(-74.17);
        shadowOf(location).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        controller.pause().resume();
        waitFor(() -> nearby.userProfileList.size() == 2);
        assertEquals(View.GONE, openGps.getVisibility());
        assertEquals("nina", nearby.userProfileList.get(0).getUsername());
        assertEquals("ella", nearby.userProfileList.get(1).getUsername());
        waitFor(() -> nearby.getView().findViewById(R.id.tvRegion) != null);
        String region = ((TextView) nearby.getView().findViewById(R.id.tvRegion)).getText().toString();
        assertEquals("30, Woman", region);   // no place given at sign-up: no address, no leading comma

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        nearby.getView().findViewById(R.id.btn_sort).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NearBySortActivity.class.getName(), intent.getComponent().getClassName());
        NearBySortActivity sort = Robolectric.buildActivity(NearBySortActivity.class, intent).setup().visible().get();
        RecyclerView rows = (RecyclerView) sort.findViewById(R.id.rv_list);
        rows.getChildAt(1).performClick();   // "Newest First", gold only
        assertEquals("com.norrovel.dating.payment.activity.PaymentActivity",
                shadowOf(sort).getNextStartedActivity().getComponent().getClassName());
        rows.getChildAt(0).performClick();   // "ALL"
        assertTrue(sort.isFinishing());
        assertEquals(1, CacheUtils.getInstance().getNearBySort());
    }
}
