/*
 * Robolectric test of ProfileCommentsActivity. setUp registers anna88 and bob77, then, as bob77,
 * posts three comments on anna's profile through HttpApiClient.commentUser. The test hides the
 * second comment from anna's own profile page, reads what bob sees on her comments page, then
 * restores it and reads again. allComments opens a comments page from a profile's preview and
 * waits for three rows, toggle finds the second row's hide/restore control, and rows turns the
 * visible rows into "name: text" strings.
 */
package com.norrovel.dating.basic.profile;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.profile.activity.ProfileCommentsActivity;
import com.norrovel.dating.lib.bean.profile.UserBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.norrovel.dating.basic.profile.ProfileTestHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * All comments on a profile, opened from its comments preview: bob reads anna's three, and the one
 * she hides on her own profile shows to him as hidden until she restores it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileCommentsTest {

    private UserBean anna;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        forgetLastClick();
        anna = register("anna88", 2);
        register("bob77", 1);
        logIn("bob77");
        // The comments are posted in this order, and the page lists them newest first, so "Lovely
        // smile" stays in the middle row.
        for (String text : new String[]{"Hi", "Lovely smile", "Coffee?"}) {
            assertTrue(HttpApiClient.commentUser(anna.getUsr_id(), text).execute().isSuccessful());
        }
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    @Test
    public void allCommentsShowAndOneIHideShowsHiddenToOthersUntilRestored() throws Exception {
        logIn("anna88");
        // mine stays bound to anna's own comments page through the later logIn switches, and its
        // toggle is tapped again to restore the comment.
        RecyclerView mine = allComments(MyProfileFragmentTest.openMyProfile());
        tap(toggle(mine));
        // The toggle's label turns from Hide to Restore only after the hide has gone through.
        waitFor(() -> "Restore".equals(toggle(mine).getText().toString()));

        logIn("bob77");
        // For other viewers the hidden comment keeps its place and its author, but its text is
        // replaced.
        assertEquals(Arrays.asList("bob77: Coffee?", "bob77: This comment is hidden.", "bob77: Hi"),
                rows(allComments(openProfile(anna))));

        logIn("anna88");
        tap(toggle(mine));
        waitFor(() -> "Hide".equals(toggle(mine).getText().toString()));
        logIn("bob77");
        assertEquals(Arrays.asList("bob77: Coffee?", "bob77: Lovely smile", "bob77: Hi"),
                rows(allComments(openProfile(anna))));
    }

    /** Taps the profile's comments preview and returns the list of the page it opens, once filled. */
    private static RecyclerView allComments(Activity profile) throws Exception {
        tap(profile.findViewById(R.id.lnlComments));
        // The tap only records an intent on the application; the comments page is built from that
        // intent so its list can be read.
        ProfileCommentsActivity page = Robolectric.buildActivity(ProfileCommentsActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.rvComments);
        // The page must reach exactly three rows, matching the three comments posted in setUp.
        waitFor(() -> list.getChildCount() == 3);
        return list;
    }

    /** The hide/restore toggle of the second comment. */
    private static TextView toggle(RecyclerView list) {
        // Adapter position 1 is the middle comment; findViewHolderForAdapterPosition returns null
        // for a row that is not bound, so the list must already be filled.
        return (TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvHideComments);
    }

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row gives the text of tvCommentsUserName and tvCommentsContent, joined by ": ".
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tvCommentsUserName)).getText() + ": "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.tvCommentsContent)).getText());
        }
        return rows;
    }
}
