/*
 * Exercises Let's Meet on the main screen against the API, with anna as the member who plays.
 * setUp registers three members, makes bob like anna and then leaves anna logged in with a photo,
 * so a like on bob's card makes a match. The round count and cool-down state are written straight
 * into LetsMeetPreference before the page opens, which lets the tests start in the middle of a
 * cool-down. Screens.until waits on each asynchronous result, and Screens.tap acts on the views.
 */
package com.norrovel.dating.spark;

import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.basic.sign.Screens;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.dialog.LetsMeetMatchDialog;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.spark.cache.LetsMeetPreference;
import com.norrovel.dating.spark.model.LetsMeetStatus;
import com.norrovel.dating.spark.view.LetsMeetCoolingView;
import com.norrovel.dating.spark.view.LetsMeetFrameLayoutView;
import com.norrovel.dating.spark.view.LetsMeetLoadingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.norrovel.dating.connection.Members.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Let's Meet on the main screen: a round of cards, like and pass, a mutual like shows the match,
 * the cool-down after rounds, and the open-your-profile check before a like.
 */
@RunWith(RobolectricTestRunner.class)
public class LetsMeetTest {

    /**
     * Only the user ids of these beans are read, in setUp.
     */
    private UserBean anna, bob, dave;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        anna = register("anna88", 2);
        bob = register("bob77", 1);
        dave = register("dave66", 1);
        // Bob must be logged in for his like to go out as his; logging anna in afterwards makes
        // her the member for every test.
        logIn("bob77");
        uploadPhoto();
        assertTrue(HttpApiClient.meetAction(anna.getUsr_id(), "").execute().isSuccessful()); // bob likes anna
        logIn("anna88");
        uploadPhoto();
    }

    @After
    public void tearDown() throws Exception {
        closePages();
        AppHost.stop();
    }

    private static MainActivityAries openLetsMeet() throws Exception {
        // Opens the main screen on the tab with this id, where the Let's Meet cards appear.
        return openMain(R.id.toolbarTabRight); // the Spark tab over Browse
    }

    private static String cardName(MainActivityAries main) {
        return ((TextView) main.findViewById(R.id.tvCardName)).getText().toString();
    }

    /**
     * Writes a finished status, meaning not a first visit, with the given round and time; it must
     * come before openLetsMeet so the page reads it on start.
     */
    private static void saveRounds(int round, long time) {
        LetsMeetStatus status = new LetsMeetStatus();
        status.isFirst = false;
        status.round = round;
        status.time = time;
        LetsMeetPreference.saveLetsMeetStatus(RuntimeEnvironment.getApplication(), status);
    }

    @Test
    public void roundOfCardsLikeShowsTheMatchAndPassEndsTheRound() throws Exception {
        MainActivityAries main = openLetsMeet();
        Screens.until("cards", () -> main.findViewById(R.id.tvCardName) != null);
        // The cards here are dave66 and then bob77.
        assertEquals("dave66", cardName(main)); // newest member first
        Screens.tap(main.findViewById(R.id.btnPass));
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos)); // the first pass is confirmed
        assertEquals("bob77", cardName(main));
        Screens.tap(main.findViewById(R.id.btnLike));
        // Bob liked anna in setUp, so anna's like on his card makes the match dialog.
        Screens.until("match shown", () -> ShadowDialog.getLatestDialog() instanceof LetsMeetMatchDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The round is over and counted; the server has the answers
        Screens.until("round counted", () -> LetsMeetPreference.getLetsMeetStatus(main).round == 1);
        // With both cards answered, the server offers no more games.
        assertTrue(com.norrovel.dating.spark.http.MeetApiClient.getMeetGames(10).execute().body().getRes().isEmpty());
    }

    @Test
    public void guestCoolsDownForADayAfterSixRoundsGoldDoesNot() throws Exception {
        // Round 6 with time 0 must show the cooling view, while round 5 with the same time must
        // still deal cards.
        saveRounds(6, 0); // the sixth round is over: cooling begins now
        MainActivityAries guest = openLetsMeet();
        Screens.until("cooling", () -> find(guest, LetsMeetCoolingView.class) != null);

        closePages();
        saveRounds(5, 0);
        MainActivityAries fewer = openLetsMeet();
        Screens.until("cards", () -> fewer.findViewById(R.id.tvCardName) != null);

        // a day after the cooling began, the guest plays again
        closePages();
        saveRounds(6, 1); // cooling began long ago
        // Null is stored as the saved games, so the page opened next cannot rely on games kept by
        // the page before.
        com.norrovel.dating.spark.cache.LetsMeetGamesPreferences.store(RuntimeEnvironment.getApplication(), null);
        MainActivityAries nextDay = openLetsMeet();
        Screens.until("cards next day", () -> nextDay.findViewById(R.id.tvCardName) != null);

        closePages();
        // The member is made gold after the guest cases; round 6 with time 0 then still deals
        // cards, and no cooling view is found anywhere in the window.
        buyGold("anna88");
        com.norrovel.dating.spark.cache.LetsMeetGamesPreferences.store(RuntimeEnvironment.getApplication(), null);
        saveRounds(6, 0);
        MainActivityAries gold = openLetsMeet();
        Screens.until("gold plays on", () -> gold.findViewById(R.id.tvCardName) != null);
        assertEquals(null, find(gold, LetsMeetCoolingView.class));
    }

    @Test
    public void hiddenProfileMustOpenBeforeALike() throws Exception {
        // Hides anna's profile through the privacy call before the page reads her status.
        assertTrue(RestClient.changeProfilePrivacy(null, null, "1", null).execute().isSuccessful());
        MainActivityAries main = openLetsMeet();
        Screens.until("cards", () -> main.findViewById(R.id.tvCardName) != null);
        Screens.until("privacy read", () -> LetsMeetPreference.getLetsMeetStatus(main).isNeedOpenProfile);
        Screens.tap(main.findViewById(R.id.btnLike));
        // With the profile hidden, the like is held back: no match dialog shows and dave66's card
        // stays.
        assertEquals("dave66", cardName(main)); // no like sent, the card stays
        assertFalse(ShadowDialog.getLatestDialog() instanceof LetsMeetMatchDialog);
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos)); // open my profile
        Screens.until("profile open", () -> !LetsMeetPreference.getLetsMeetStatus(main).isNeedOpenProfile);
        Screens.tap(main.findViewById(R.id.btnLike));
        // Once the profile is open, the like goes through on dave's card, and since dave never
        // liked anna, the next card, bob77, shows without a match.
        assertEquals("bob77", cardName(main));
    }

    private static <T extends View> T find(MainActivityAries main, Class<T> type) {
        return find(main.getWindow().getDecorView(), type);
    }

    /**
     * Searches depth first, checking each view before its children, and returns the first view of
     * the type, or null if none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
