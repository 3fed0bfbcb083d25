/*
 * One member posts nine moments, then another logs in and opens the whole feed. Once the newest
 * card appears, the adapter's item count is kept as the first page's size, onLoadMore is called
 * directly, and the test waits until exactly one more item is present. The oldest moment is then
 * searched for by scrolling around the old end of the list, because MomentsHost.card finds only
 * views that are shown.
 */
package com.norrovel.dating.moments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.moments.fragment.AllFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * The feed on Main's Moments page: another member's moment shows as a card, and a pull for more
 * brings the next page.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentsFeedTest {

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
    public void feedShowsMomentsAndLoadsTheNextPage() throws Exception {
        MomentsHost.logIn("bella22", 2, 30);
        // Nine moments: the first page holds all but one, so loading more brings exactly Lake day
        // 1.
        for (int i = 1; i <= 9; i++) {
            RestClient.uploadMomentText("Lake day " + i).execute();
        }
        MomentsHost.logIn("tom33", 1, 33);
        final MainActivityAries main = MomentsHost.openMoments();
        final AllFragment all = MomentsHost.allFeed(main);
        MomentsHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Lake day 9 is the newest moment and so the first card to appear.
                return MomentsHost.card(all.getView(), "Lake day 9") != null;
            }
        });
        View card = MomentsHost.card(all.getView(), "Lake day 9");
        assertEquals("bella22", MomentsHost.text(card, R.id.tvUserName));
        assertFalse(all.getView().findViewById(R.id.tvEmptyTips).isShown());
        final RecyclerView list = (RecyclerView) all.getView().findViewById(R.id.mRecyclerView);
        final int firstPage = list.getAdapter().getItemCount();

        all.onLoadMore();
        MomentsHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == firstPage + 1;
            }
        });
        // Scrolls to each position from two before to two after the old end until Lake day 1 is on
        // screen; idle lets the list lay out after each scroll.
        for (int i = firstPage - 2; i <= firstPage + 2 && MomentsHost.card(all.getView(), "Lake day 1") == null; i++) {
            list.scrollToPosition(i);
            MomentsHost.idle();
        }
        assertNotNull(MomentsHost.card(all.getView(), "Lake day 1"));
    }
}
