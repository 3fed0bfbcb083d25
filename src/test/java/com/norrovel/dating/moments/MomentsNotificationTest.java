package com.norrovel.dating.moments;

import android.content.Intent;
import android.view.View;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.moments.activity.DetailActivity;
import com.norrovel.dating.moments.activity.NotificationActivity;
import com.norrovel.dating.moments.http.HttpApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    @Test
    public void likeAndCommentAreListedOpenTheMomentAndCanBeDeleted() throws Exception {
        MomentsHost.logIn("bella22", 2, 30);
        String id = RestClient.uploadMomentText("Sunset walk").execute().body().getActivity_id();
        MomentsHost.logIn("tom33", 1, 33);
        RestClient.postActivityLike(id).execute();
        HttpApiClient.postActivityComment(id, "Lovely").execute();
        MomentsHost.logIn("bella22", 2, 30);

        MainActivityAries main = MomentsHost.openMoments();
        MomentsHost.tapMenu(main, R.id.action_moments_notification);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), next.getComponent().getClassName());
        final NotificationActivity notes = Robolectric.buildActivity(NotificationActivity.class, next).setup().get();
        final View list = notes.findViewById(R.id.rvNotificationList);
        final String commented = "tom33 commented on your moment: Sunset walk.";
        MomentsHost.waitFor(() -> MomentsHost.showsText(list, commented)
                && MomentsHost.showsText(list, "tom33 liked your moment: Sunset walk."));

        MomentsHost.tap(row(list, commented));
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        final DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, next).setup().get();
        MomentsHost.waitFor(() -> MomentsHost.showsText(detail.getWindow().getDecorView(), "Lovely")
                && MomentsHost.showsText(detail.getWindow().getDecorView(), "Sunset walk"));

        assertTrue(row(list, commented).performLongClick());
        MomentsHost.tapInDialog(notes.getString(R.string.Yes));
        MomentsHost.waitFor(() -> !MomentsHost.showsText(list, commented));
        List<View> rows = new ArrayList<>();
        MomentsHost.collect(list, R.id.rlRootView, rows);
        assertEquals(1, rows.size());
        assertEquals(1, RestClient.getNotifications().execute().body().getRes().size());
    }

    /** The notification row (rlRootView) holding that text. */
    private static View row(View list, String text) {
        View v = MomentsHost.withText(list, text);
        while (v.getId() != R.id.rlRootView) {
            v = (View) v.getParent();
        }
        return v;
    }
}
