/*
 * Tests the username search reached from the search icon on the main screen. Four members are
 * created, the icon opens the SearchFragment, and a typed name is searched. The test then waits
 * for the result list to hold the members whose names contain that text.
 */
package com.norrovel.dating.browse.fragment;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.browse.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.norrovel.dating.browse.fragment.BrowseTabs.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Search by username from the browse page's search icon: a part of a name finds the members who have it. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    @Test
    public void searchIconOpensSearchAndNameFindsMembers() throws Exception {
        member("rosalind", 2, 1, 30, "US");
        member("rosa", 2, 1, 31, "US");
        member("mia", 2, 1, 32, "US");
        member("tom", 1, 2, 35, "US");
        logIn("tom");
        MainActivityAries main = openMain();
        // left_image is the search icon; the fragment is not there at once, so the test polls the
        // search helper until it returns non-null.
        main.findViewById(R.id.left_image).performClick();
        waitFor(() -> search(main) != null);
        SearchFragment search = search(main);

        ((EditText) search.getView().findViewById(R.id.etSearch)).setText("ROSA");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        search.getView().findViewById(R.id.btnSearch).performClick();
        RecyclerView results = (RecyclerView) search.getView().findViewById(R.id.rvSearchResult);
        waitFor(() -> results.getAdapter().getItemCount() == 2);
    }

    /**
     * Looks only at the activity's top-level fragments and returns the first SearchFragment whose
     * view exists, or null. A fragment that is added but has no view yet does not count.
     */
    private static SearchFragment search(MainActivityAries main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchFragment && f.getView() != null) {
                return (SearchFragment) f;
            }
        }
        return null;
    }
}
