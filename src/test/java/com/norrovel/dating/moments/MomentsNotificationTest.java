/*
 * Runs the notifications screen end to end under Robolectric. A helper has one account post a text
 * moment and a second account like and comment on it, optionally disabling the second account
 * afterwards. It then logs the author back in, opens the notifications page from the Moments menu,
 * and waits until both rows render. Each test taps or long-presses the comment row, follows the
 * started activity intents, and checks the rows left in the list and the count the server reports.
 */
package com.norrovel.dating.moments;

import android.content.Intent;
import android.view.View;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.moments.activity.DetailActivity;
import com.norrovel.dating.moments.activity.NotificationActivity;
import com.norrovel.dating.moments.http.HttpApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Moments page's notifications: another member's like and comment on my moment are listed;
 * a row opens the moment's detail, and a long press deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentsNotificationTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        MomentsHost.closeAll();
        AppHost.stop();
    }

    /** bella's moment, liked and commented on by tom; bella logs in and opens her notifications. */
    private static NotificationActivity bellasNotes(boolean tomLeaves) throws Exception {
        // The author logs in first so the text upload that follows is posted under that account
        // and its returned id names the moment.
        MomentsHost.logIn("bella22", 2, 30);
        String id = RestClient.uploadMomentText("Sunset walk").execute().body().getActivity_id();
        // Switching accounts makes the like and the comment come from the second account; its user
        // bean is kept so that account can be disabled afterwards.
        UserBean tom = MomentsHost.logIn("tom33", 1, 33);
        RestClient.postActivityLike(id).execute();
        HttpApiClient.postActivityComment(id, "Lovely").execute();
        if (tomLeaves) {
            // Disabling the commenter removes the comment while its notification still exists,
            // which the second test relies on.
            RestClient.disableAccount("secret1", "", tom.getUsr_id(), "", true, "", "").execute();
        }
        // The author logs back in so the notifications page lists what was sent to the moment's
        // owner.
        MomentsHost.logIn("bella22", 2, 30);

        MainActivityAries main = MomentsHost.openMoments();
        MomentsHost.tapMenu(main, R.id.action_moments_notification);
        // Under Robolectric the menu tap only records an intent; it is read back here and the
        // activity is built from it explicitly.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), next.getComponent().getClassName());
        final NotificationActivity notes = MomentsHost.open(NotificationActivity.class, next);
        // Both rows load asynchronously, so the helper returns only once each expected sentence is
        // shown.
        MomentsHost.waitFor(() -> MomentsHost.showsText(notes.findViewById(R.id.rvNotificationList), COMMENTED)
                && MomentsHost.showsText(notes.findViewById(R.id.rvNotificationList), LIKED));
        return notes;
    }

    /**
     * Row texts are built from the commenter's username and the moment text, and must match the
     * rendered rows exactly.
     */
    private static final String COMMENTED = "tom33 commented on your moment: Sunset walk.";
    private static final String LIKED = "tom33 liked your moment: Sunset walk.";

    @Test
    public void likeAndCommentAreListedOpenTheMomentAndCanBeDeleted() throws Exception {
        NotificationActivity notes = bellasNotes(false);
        final View list = notes.findViewById(R.id.rvNotificationList);
        // Tapping the comment row must start the detail page, which then has to show both the
        // comment and the moment text.
        MomentsHost.tap(row(list, COMMENTED));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        final DetailActivity detail = MomentsHost.open(DetailActivity.class, next);
        MomentsHost.waitFor(() -> MomentsHost.showsText(detail.getWindow().getDecorView(), "Lovely")
                && MomentsHost.showsText(detail.getWindow().getDecorView(), "Sunset walk"));

        // A long press must be consumed, returning true, and it raises a confirmation dialog
        // answered with Yes.
        assertTrue(row(list, COMMENTED).performLongClick());
        MomentsHost.tapInDialog(notes.getString(R.string.Yes));
        MomentsHost.waitFor(() -> !MomentsHost.showsText(list, COMMENTED));
        // Two rows minus the deleted comment leaves one, the like, both on screen and on the
        // server.
        assertEquals(1, rows(list));
        assertEquals(1, RestClient.getNotifications().execute().body().getRes().size());
    }

    /** A comment that is gone (its writer left) takes its notification away once opened. */
    @Test
    public void openedNotificationOfAGoneCommentLeavesTheList() throws Exception {
        NotificationActivity notes = bellasNotes(true);
        final View list = notes.findViewById(R.id.rvNotificationList);
        // Here the row is only opened, not long-pressed; opening the gone comment's detail is what
        // takes the row away.
        MomentsHost.tap(row(list, COMMENTED));
        MomentsHost.open(DetailActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        MomentsHost.waitFor(() -> !MomentsHost.showsText(list, COMMENTED));
        assertEquals(1, rows(list));
        // Queued main-looper work runs before the server is asked, so the removal has been sent.
        MomentsHost.idle();
        assertEquals(1, RestClient.getNotifications().execute().body().getRes().size());
    }

    /**
     * Counts rows by collecting every view with the row id under the list; an empty list gives 0.
     */
    private static int rows(View list) {
        List<View> rows = new ArrayList<>();
        MomentsHost.collect(list, R.id.rlRootView, rows);
        return rows.size();
    }

    /** The notification row (rlRootView) holding that text. */
    private static View row(View list, String text) {
        // Assumes the text sits inside a row: the climb goes up through parents until it meets the
        // row id, and otherwise leaves the view tree and fails.
        View v = MomentsHost.withText(list, text);
        while (v.getId() != R.id.rlRootView) {
            v = (View) v.getParent();
        }
        return v;
    }
}
