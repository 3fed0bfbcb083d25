/*
 * Builds a feed of posters who differ by gender and by having a main photo, then drives the filter
 * page by hand. The request Main recorded is opened as FilterActivity, its choices are set, it is
 * saved, and its result is handed back to Main with receiveResult, because Robolectric does not
 * pass results between activities by itself. The feed is then polled until it matches the filter.
 * The h2000dp qualifier matters because MomentsHost.card finds only views that are shown, so a
 * card below the screen would count as absent.
 */
package com.norrovel.dating.moments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.moments.activity.FilterActivity;
import com.norrovel.dating.moments.adapter.GenderAdapter;
import com.norrovel.dating.moments.fragment.AllFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The whole feed's filter: women with a photo, picked on the filter page, leave only their moments
 * in the feed. (A tall screen shows every card of the feed at once.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MomentsFilterTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        MomentsHost.closeAll();
        AppHost.stop();
    }

    /** A member who posts one text moment, with a main photo or not. */
    private static void poster(String name, int gender, int age, boolean photo) throws Exception {
        MomentsHost.logIn(name, gender, age);
        if (photo) {
            // Any image will do; the upload gives the member a photo so that the photo-only switch
            // can tell the posters apart.
            RestClient.uploadPhoto(2, "", Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888), null).execute();
        }
        // The text is the name followed by 's day, which is what the tests search for on the
        // cards.
        RestClient.uploadMomentText(name + "'s day").execute();
    }

    /**
     * On the filter page Main started: taps Any, then that gender, turns photo only on or off,
     * saves, and gives Main the answer.
     */
    private static void filter(MainActivityAries main, String genderKey, boolean photoOnly) throws Exception {
        // The menu tap only records a startActivityForResult request; here it is taken and checked
        // to be for the filter page.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FilterActivity.class.getName(), request.intent.getComponent().getClassName());
        FilterActivity filter = MomentsHost.open(FilterActivity.class, request.intent);
        // Any is tapped before the wanted gender, so the choice starts from the same state
        // whatever was picked earlier.
        MomentsHost.tap(filter.findViewById(R.id.flGenderAny));
        ListView genders = (ListView) filter.findViewById(R.id.lvGender);
        // Rows are matched by their adapter item's key; a key that matches no row clicks nothing,
        // so the filter is saved with Any.
        for (int i = 0; i < genders.getCount(); i++) {
            if (genderKey.equals(((GenderAdapter) genders.getAdapter()).getItem(i).getKey())) {
                genders.performItemClick(genders.getChildAt(i), i, i);
            }
        }
        CompoundButton photo = (CompoundButton) filter.findViewById(com.norrovel.dating.lib.R.id.scSlipSwitch);
        // The switch is clicked only when it differs from the wanted value, because each click
        // flips it.
        if (photo.isChecked() != photoOnly) {
            photo.performClick();
        }
        MomentsHost.tap(filter.findViewById(R.id.tvSave));
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // Main receives RESULT_OK with a null data intent.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void womenWithAPhotoLeaveOnlyTheirMoments() throws Exception {
        // bella22 is a woman with a photo, ann25 a woman without one and mike40 a man with one, so
        // only bella22 matches women with a photo.
        poster("bella22", 2, 30, true);
        poster("ann25", 2, 25, false);
        poster("mike40", 1, 40, true);
        MomentsHost.logIn("tom33", 1, 33);
        MainActivityAries main = MomentsHost.openMoments();
        final AllFragment all = MomentsHost.allFeed(main);
        MomentsHost.waitForCard(all, "mike40's day");
        // Waiting for both cards first proves that the unfiltered feed had loaded before the
        // filter was applied.
        MomentsHost.waitForCard(all, "ann25's day");

        MomentsHost.tapMenu(main, R.id.action_moments_filter);
        filter(main, "2", true);
        // mike40's card leaving shows that the filter has taken effect; ann25's must be gone as
        // well.
        MomentsHost.waitFor(() -> MomentsHost.card(all.getView(), "mike40's day") == null);
        MomentsHost.waitForCard(all, "bella22's day");
        assertNull(MomentsHost.card(all.getView(), "ann25's day"));
    }

    /** A filter nothing matches says so, and its Change filter button opens the filter again. */
    @Test
    public void filterWithNoMatchOffersToChangeIt() throws Exception {
        poster("bella22", 2, 30, true);
        MomentsHost.logIn("tom33", 1, 33);
        MainActivityAries main = MomentsHost.openMoments();
        final AllFragment all = MomentsHost.allFeed(main);
        MomentsHost.waitForCard(all, "bella22's day");

        MomentsHost.tapMenu(main, R.id.action_moments_filter);
        // Key 1 with photo-only off asks for men, and the only poster is a woman, so nothing
        // matches.
        filter(main, "1", false);
        MomentsHost.waitFor(() -> MomentsHost.shown(all.getView().findViewById(R.id.btnChangeFilter)));
        assertEquals("No moments match your filter.", MomentsHost.text(all.getView(), R.id.tvEmptyTips));
        MomentsHost.tap(all.getView().findViewById(R.id.btnChangeFilter));
        // The Change filter button sends another for-result request to the filter page.
        assertEquals(FilterActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
