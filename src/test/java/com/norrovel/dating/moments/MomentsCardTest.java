/*
 * Runs the moment card's actions against the backend behind RestClient and HttpApiClient, with
 * every member created through MomentsHost.logIn; whoever logged in last is the member the app
 * acts as. bellasMoment builds the shared starting state used by most tests: one moment with one
 * comment and one like from a second member, and then the viewer logs in. Each screen step goes
 * through MomentsHost, whose tap waits a second for the fast-click guard and whose waitFor polls
 * the main looper. Pages the app starts are built from their recorded intents. Some counts are
 * read back over the API so that a server-side write is proved, not just what the screen shows.
 */
package com.norrovel.dating.moments;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.moments.activity.DetailActivity;
import com.norrovel.dating.moments.activity.LikeListActivity;
import com.norrovel.dating.moments.fragment.AllFragment;
import com.norrovel.dating.moments.http.HttpApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a member does with another's moment card on Main's Moments page: like it, open its detail
 * and comment, see who liked it, report it; and delete his own.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentsCardTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        // closeAll destroys every page MomentsHost opened and drops the moments database so the
        // next test opens its own.
        MomentsHost.closeAll();
        AppHost.stop();
    }

    /** bella posts a moment, and ann comments on it and likes it; tom logs in. Gives bella's moment id. */
    private static String bellasMoment(String text) throws Exception {
        MomentsHost.logIn("bella22", 2, 30);
        // The upload's answer carries the new moment's activity_id, which the comment and like
        // below need.
        String id = RestClient.uploadMomentText(text).execute().body().getActivity_id();
        MomentsHost.logIn("ann25", 2, 25);
        HttpApiClient.postActivityComment(id, "Lovely").execute();
        RestClient.postActivityLike(id).execute();
        // tom33 logs in last, so the feed is seen by a member who has neither posted nor liked the
        // moment.
        MomentsHost.logIn("tom33", 1, 33);
        return id;
    }

    @Test
    public void likeCountsTheNewLike() throws Exception {
        bellasMoment("Sunset walk");
        AllFragment all = MomentsHost.allFeed(MomentsHost.openMoments());
        final View card = MomentsHost.waitForCard(all, "Sunset walk");
        // Only ann's like exists so far, hence the singular label.
        assertEquals("1 like", MomentsHost.text(card, R.id.tvLikesCount));

        MomentsHost.tap(card.findViewById(R.id.btnLike));
        // The card is looked up again after the tap because the list may rebind the row once the
        // like's answer arrives.
        final View again = MomentsHost.waitForCard(all, "Sunset walk");
        MomentsHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // ann's like plus tom's makes 2, shown with the plural label.
                return MomentsHost.text(again, R.id.tvLikesCount).equals("2 likes");
            }
        });
        // A selected like button shows that the viewer has liked this moment.
        assertTrue(again.findViewById(R.id.btnLike).isSelected());
    }

    @Test
    public void detailShowsCommentsAndTakesANewOne() throws Exception {
        String id = bellasMoment("Sunset walk");
        MainActivityAries main = MomentsHost.openMoments();
        AllFragment all = MomentsHost.allFeed(main);
        MomentsHost.tap(MomentsHost.waitForCard(all, "Sunset walk"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());

        // setup runs the page through create, start and resume, so it begins loading the moment's
        // comments.
        final Activity detail = Robolectric.buildActivity(DetailActivity.class, next).setup().get();
        MomentsHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Lovely is ann's comment from bellasMoment, so seeing it means the existing
                // comments have loaded.
                return MomentsHost.showsText(detail.getWindow().getDecorView(), "Lovely");
            }
        });
        ((EditText) detail.findViewById(R.id.etComment)).setText("Great view");
        MomentsHost.tap(detail.findViewById(R.id.btnSubmit));
        MomentsHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MomentsHost.showsText(detail.getWindow().getDecorView(), "Great view");
            }
        });
        // ann's comment plus the new one gives 2 on the server, which confirms that the comment
        // was stored and not only drawn on screen.
        assertEquals("2", HttpApiClient.getActivityDetails(id, "1", "").execute().body()
                .getRes().get(0).getComment_cnt());
    }

    @Test
    public void likeListShowsEveryLikerPageByPage() throws Exception {
        String id = bellasMoment("Sunset walk");
        // Ten more likers join ann's like, 11 in all; each logIn switches the member who makes the
        // next like.
        for (int i = 1; i <= 10; i++) {
            MomentsHost.logIn("fan" + i, 1, 30);
            RestClient.postActivityLike(id).execute();
        }
        MomentsHost.logIn("tom33", 1, 33);
        MainActivityAries main = MomentsHost.openMoments();
        View card = MomentsHost.waitForCard(MomentsHost.allFeed(main), "Sunset walk");
        assertEquals("11 likes", MomentsHost.text(card, R.id.tvLikesCount));
        MomentsHost.tap(card.findViewById(R.id.tvLikesCount));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LikeListActivity.class.getName(), next.getComponent().getClassName());

        final LikeListActivity likes = Robolectric.buildActivity(LikeListActivity.class, next).setup().get();
        final RecyclerView list = (RecyclerView) likes.findViewById(R.id.rvLikeList);
        MomentsHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Likers come newest first, so fan10 showing means the first page has arrived;
                // with 11 likers that page holds fan10 down to fan1.
                return MomentsHost.showsText(list, "fan10");
            }
        });
        final int firstPage = list.getAdapter().getItemCount();
        // onLoadMore is called directly instead of scrolling to the end of the list.
        likes.onLoadMore();
        // The second page holds the one liker left (ann, the first).
        MomentsHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == firstPage + 1;
            }
        });
    }

    // Guards that the tag-stripped text, not the raw description, ends up on the card.
    @Test
    public void paragraphTagsAreStrippedFromTheCardText() throws Exception {
        // The text is posted wrapped in paragraph tags, so MomentsHost.card, which compares tvDesc
        // text exactly, cannot be used to find the card.
        bellasMoment("<p>Sunset walk</p>");
        final AllFragment all = MomentsHost.allFeed(MomentsHost.openMoments());
        MomentsHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MomentsHost.showsText(all.getView(), "1 like");
            }
        });
        // The card is found by its like label and then by walking up its parents to the card root.
        View card = MomentsHost.withText(all.getView(), "1 like");
        while (card.getId() != R.id.cvRootView) {
            card = (View) card.getParent();
        }
        // tvDesc must read the text with the tags removed.
        assertEquals("Sunset walk", MomentsHost.text(card, R.id.tvDesc));
    }

    @Test
    public void deletedMomentLeavesTheFeed() throws Exception {
        // tom33 posts a moment of his own, the case where the card's delete button is tapped.
        MomentsHost.logIn("tom33", 1, 33);
        RestClient.uploadMomentText("Old news").execute();
        final AllFragment all = MomentsHost.allFeed(MomentsHost.openMoments());
        MomentsHost.tap(MomentsHost.waitForCard(all, "Old news").findViewById(R.id.ibDeleteMoments));
        // Delete is tapped twice, once in each dialog that comes up in turn; each tapInDialog acts
        // on the dialog shown last.
        MomentsHost.tapInDialog("Delete");
        MomentsHost.tapInDialog("Delete");
        MomentsHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // card returns null once no shown card reads Old news.
                return MomentsHost.card(all.getView(), "Old news") == null;
            }
        });
    }
}
