/*
 * Checks the likes-and-matches page against likes set over the API. setUp makes bob and dave like
 * anna, then, as anna, likes dave back and likes ed. That should put bob in likes-you, dave in
 * matches only and ed in you-like. One test reaches the page from the last-round menu item and
 * opens a match's profile; the other opens it directly and shows that tapping someone who likes
 * the member leads to payment.
 */
package com.norrovel.dating.spark;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.basic.profile.activity.UserProfileActivity;
import com.norrovel.dating.basic.sign.Screens;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.spark.activity.MatchActivity;
import com.norrovel.dating.spark.fragment.LikesYouFragment;
import com.norrovel.dating.spark.fragment.MatchesFragment;
import com.norrovel.dating.spark.fragment.YouLikeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.norrovel.dating.connection.Members.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Likes and matches: opened from Let's Meet's last-round item, its tabs list who likes me, the
 * mutual likes and who I like.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchActivityTest {

    /**
     * Only anna's, dave's and ed's user ids are read, to send the likes.
     */
    private UserBean anna, bob, dave, ed;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        anna = register("anna88", 2);
        bob = register("bob77", 1);
        dave = register("dave66", 1);
        ed = register("ed55", 1);
        for (String name : new String[]{"bob77", "dave66"}) {
            logIn(name);
            uploadPhoto();
            HttpApiClient.meetAction(anna.getUsr_id(), "").execute(); // bob and dave like anna
        }
        logIn("anna88");
        uploadPhoto();
        // Dave liked anna first, so this like makes the match; ed has liked no one, so anna's like
        // on him stays one-way.
        HttpApiClient.meetAction(dave.getUsr_id(), "").execute(); // a match
        HttpApiClient.meetAction(ed.getUsr_id(), "").execute(); // no answer yet
    }

    @After
    public void tearDown() throws Exception {
        closePages();
        AppHost.stop();
    }

    /**
     * Every tab's fragment holds its own RecyclerView with the same id, so the fragment is found
     * by type first, and the test fails by naming the tab when it is missing.
     */
    private static RecyclerView list(MatchActivity activity, Class<? extends Fragment> tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return (RecyclerView) f.getView().findViewById(R.id.rvMeetList);
            }
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    @Test
    public void lastRoundOpensLikesMatchesAndYouLike() throws Exception {
        MainActivityAries main = openMain(R.id.toolbarTabRight); // the Spark tab over Browse
        Screens.until("cards", () -> main.findViewById(R.id.tvCardName) != null);
        // The menu click goes through the activity's shadow; the page that this opens is read back
        // from the started intent.
        shadowOf(main).clickMenuItem(R.id.action_letsmeet_lastround);
        Intent intent = opened();
        assertEquals(MatchActivity.class.getName(), intent.getComponent().getClassName());
        MatchActivity activity = open(MatchActivity.class, intent);

        RecyclerView likesYou = list(activity, LikesYouFragment.class);
        RecyclerView matches = list(activity, MatchesFragment.class);
        RecyclerView youLike = list(activity, YouLikeFragment.class);
        Screens.until("lists", () -> row(likesYou, R.id.tvName, "bob77") != null
                && row(matches, R.id.tvName, "dave66") != null && row(youLike, R.id.tvName, "ed55") != null);
        // Dave liked anna too, so he belongs only in matches, and both checks show he is left out
        // of the one-way lists.
        assertNull(row(likesYou, R.id.tvName, "dave66"));
        assertNull(row(youLike, R.id.tvName, "dave66"));

        Screens.tap(row(matches, R.id.tvName, "dave66"));
        assertEquals(UserProfileActivity.class.getName(), opened().getComponent().getClassName());
    }

    @Test
    public void guestTappingWhoLikesMeIsAskedToUpgrade() throws Exception {
        // The page is opened straight from an intent; anna has bought no gold in this class.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MatchActivity.class);
        MatchActivity activity = open(MatchActivity.class, intent);
        RecyclerView likesYou = list(activity, LikesYouFragment.class);
        Screens.until("bob", () -> row(likesYou, R.id.tvName, "bob77") != null);
        Screens.tap(row(likesYou, R.id.tvName, "bob77"));
        Intent next = opened();
        assertEquals("com.norrovel.dating.payment.activity.PaymentActivity", next.getComponent().getClassName());
    }
}
