/*
 * Tests the Last online tab of the browse page against members registered through BrowseTabs, with
 * tom logged in, between AppHost.start and AppHost.stop. The fragment's list is read directly
 * while waitFor polls for each load. The test checks paging, the upgrade row's view type and a
 * pull-to-refresh after a new member joins. It then checks a single tap that opens a profile and
 * double taps that favour and unfavour a member, each result awaited through waitFor.
 */
package com.norrovel.dating.browse.fragment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.browse.R;
import com.norrovel.dating.browse.widget.BrowseItemView;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.norrovel.dating.browse.fragment.BrowseTabs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The browse lists from the main screen: a new member sees the others page by page, pulls to
 * refresh, gets the upgrade row, opens a profile with a tap and favours one with a double tap.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    @Test
    public void lastOnlineListPagesRefreshesOpensAndFavours() throws Exception {
        // Thirty-one members make a first page of 30 with one left over, and the newest, lena30,
        // must come first.
        for (int i = 0; i < 31; i++) {
            member("lena" + i, 2, 1, 30, "US");
        }
        member("tom", 1, 2, 35, "US");
        logIn("tom");
        MainActivityAries main = openMain();
        final LastLoginFragment last = tab(main, LastLoginFragment.class);
        waitFor(() -> last.userProfileList.size() > 0);
        assertEquals(30, last.userProfileList.size());
        assertEquals("lena30", last.userProfileList.get(0).getUsername());

        // Calling onLoadMore directly fetches the next page, which must add only the remaining
        // member, lena0, at the end.
        last.onLoadMore();
        waitFor(() -> last.userProfileList.size() == 31);
        assertEquals("lena0", last.userProfileList.get(30).getUsername());

        // a guest gets the upgrade row after three rows
        assertEquals(1, last.mBaseAdapter.getItemViewType(3));

        // A member registered after the first load appears only once the list is refreshed.
        member("zoe", 2, 1, 28, "US");
        ((DataLoadFragment) last).mRecyclerView.refresh();
        waitFor(() -> "zoe".equals(last.userProfileList.get(0).getUsername()));
        // After the refresh, zoe leads and the size is back to 30, so the refresh replaced the
        // list rather than appending to it.
        assertEquals(30, last.userProfileList.size());

        BrowseItemView first = firstCard(last);
        UserProfileItemBean zoe = last.userProfileList.get(0);
        View root = first.findViewById(R.id.lnlRootView);
        // One click followed by more looper time than the double-tap timeout counts as a single
        // tap, which must start an activity whose class name contains "Profile".
        root.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10));
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertTrue(profile.getComponent().getClassName(), profile.getComponent().getClassName().contains("Profile"));

        // Two clicks in a row count as a double tap and must favour zoe and show the favourite
        // icon; the next pair must unfavour her.
        root.performClick();
        root.performClick();
        waitFor(() -> zoe.isFavorited());
        assertEquals(View.VISIBLE, first.ivFavorite.getVisibility());
        root.performClick();
        root.performClick();
        waitFor(() -> !zoe.isFavorited());
    }

    private static BrowseItemView firstCard(LastLoginFragment last) throws Exception {
        // Waits until the list has more than one child, then returns the first child that holds a
        // upiLeft view, skipping any child without one.
        waitFor(() -> ((DataLoadFragment) last).mRecyclerView.getChildCount() > 1);
        for (int i = 0; i < ((DataLoadFragment) last).mRecyclerView.getChildCount(); i++) {
            View card = ((DataLoadFragment) last).mRecyclerView.getChildAt(i).findViewById(R.id.upiLeft);
            if (card != null) {
                return (BrowseItemView) card;
            }
        }
        throw new AssertionError("no card");
    }
}
