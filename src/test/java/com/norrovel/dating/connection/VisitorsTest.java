/*
 * Tests the Connection page of the main screen against a live API. setUp registers anna and bob,
 * and bob views anna's profile, so anna has one visitor. Each test logs in as anna, sometimes
 * after buying gold, opens the page through Members.openMain, and polls rows with Screens.until.
 * The tests cover opening and removing a visitor or a favourite, the guest upgrade layout,
 * load-more paging, and the retry after a failed refresh. tearDown closes the pages opened and
 * stops AppHost.
 */
package com.norrovel.dating.connection;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.basic.profile.activity.UserProfileActivity;
import com.norrovel.dating.basic.sign.Screens;
import com.norrovel.dating.connection.fragment.VisitorsFragment;
import com.norrovel.dating.connection.fragment.aries.FavFragmentAries;
import com.norrovel.dating.connection.http.HttpApiClient;
import com.norrovel.dating.connection.model.VisitorBean;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.http.RestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.norrovel.dating.basic.main.MainSteps.api;
import static com.norrovel.dating.connection.Members.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The Connection page of the main screen: who viewed me (gold members see the list, guests the
 * upgrade layout) and who favourited me.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitorsTest {

    /**
     * anna's UserBean from registration; its usr_id is the profile that bob and the other members
     * view and favourite.
     */
    private UserBean anna;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        anna = register("anna88", 2);
        register("bob77", 1);
        logIn("bob77");
        // bob is the logged-in member here, so this profile fetch records him as anna's visitor.
        assertTrue(RestClient.getUserProfile(anna.getUsr_id()).execute().isSuccessful()); // bob views anna
    }

    @After
    public void tearDown() throws Exception {
        closePages();
        AppHost.stop();
    }

    private static XRecyclerView list(MainActivityAries main, int id) {
        return (XRecyclerView) main.findViewById(id);
    }

    @Test
    public void goldMemberOpensAndRemovesAVisitor() throws Exception {
        logIn("anna88");
        buyGold("anna88");
        MainActivityAries main = openMain(R.id.tvConnection);
        XRecyclerView visitors = list(main, R.id.visitor_recycler_view);
        // Rows arrive after network calls, so the test polls for bob's row rather than reading it
        // at once.
        Screens.until("bob in the visitors", () -> row(visitors, R.id.tvUsername, "bob77") != null);

        Screens.tap(row(visitors, R.id.tvUsername, "bob77"));
        assertEquals(UserProfileActivity.class.getName(), opened().getComponent().getClassName());

        row(visitors, R.id.tvUsername, "bob77").performLongClick();
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));
        // After the long press and the dialog's positive button, the row must be gone from the
        // list and, from the API's answer, from both the unseen and seen visitor lists on the
        // server.
        assertNull(row(visitors, R.id.tvUsername, "bob77"));
        VisitorBean left = HttpApiClient.getVisitorList(0).execute().body();
        assertTrue(left.getUn_see().isEmpty() && left.getHad_see().isEmpty());
    }

    @Test
    public void guestSeesTheUpgradeLayoutInsteadOfTheList() throws Exception {
        logIn("anna88");
        MainActivityAries main = openMain(R.id.tvConnection);
        View upgrade = main.findViewById(R.id.mUpgradeLayout);
        Screens.until("upgrade layout", () -> upgrade.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.visitor_recycler_view).getVisibility());
    }

    @Test
    public void loadMoreFetchesTheNextPage() throws Exception {
        // Twenty more members view anna, giving 21 visitors with bob. The first page shows 20 and
        // load-more must add the last one.
        for (int i = 0; i < 20; i++) {
            register("visitor" + i, 1);
            logIn("visitor" + i);
            RestClient.getUserProfile(anna.getUsr_id()).execute();
        }
        logIn("anna88");
        buyGold("anna88");
        MainActivityAries main = openMain(R.id.tvConnection);
        VisitorsFragment fragment = fragment(main, VisitorsFragment.class);
        XRecyclerView visitors = list(main, R.id.visitor_recycler_view);
        Screens.until("first page", () -> visitors.getAdapter().getItemCount() == 20);
        // onLoadMore is called directly in place of a scroll to the list's end.
        fragment.onLoadMore(); // the list scrolled to its end
        Screens.until("second page", () -> visitors.getAdapter().getItemCount() == 21);
    }

    @Test
    public void favouritedMeTabListsAndRemovesTheMember() throws Exception {
        assertTrue(RestClient.addFavor(anna.getUsr_id()).execute().isSuccessful()); // bob favourites anna
        logIn("anna88");
        MainActivityAries main = openMain(R.id.tvConnection);
        ((ViewPager) main.findViewById(R.id.mViewPager)).setCurrentItem(1);
        Screens.idle();
        assertNotNull(fragment(main, FavFragmentAries.class));
        XRecyclerView faves = list(main, R.id.fav_recycler_view);
        Screens.until("bob in favourited me", () -> row(faves, R.id.tvUsername, "bob77") != null);

        Screens.tap(row(faves, R.id.tvUsername, "bob77"));
        assertEquals(UserProfileActivity.class.getName(), opened().getComponent().getClassName());

        row(faves, R.id.tvUsername, "bob77").performLongClick();
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));
        assertNull(row(faves, R.id.tvUsername, "bob77"));
        assertTrue(com.norrovel.dating.connection.http.FavoriteApiClient.getFavoritedMeList(0, 20)
                .execute().body().getRes().isEmpty());
    }

    @Test
    public void errorAnswerToAnEmptyListKeepsTheRetryAndRetryLoadsIt() throws Exception {
        // onFinish must not swap the retry of a failed first page for the empty tip
        String bob = App.getUser_2().getSession_id();
        UserBean me = logIn("anna88");
        MainActivityAries main = openMain(R.id.tvConnection);
        ((ViewPager) main.findViewById(R.id.mViewPager)).setCurrentItem(1);
        FavFragmentAries fav = fragment(main, FavFragmentAries.class);
        View faves = fav.getView();
        Screens.until("nobody in favourited me", () -> faves.findViewById(R.id.empty_tip).isShown());
        // Logging anna out on the server makes her next request fail. bob's favourite is added
        // with his own session, so a successful reload would now find him.
        api(me.getSession_id(), "logout"); // the server ends anna's session
        api(bob, "add_favor", "prof_id", anna.getUsr_id());

        // The refresh hits the ended session and must show the retry button.
        fav.onRefresh(); // the member pulls the list down
        View retry = faves.findViewById(R.id.btnStateRetry);
        Screens.until("network error with retry", retry::isShown);
        // The empty tip from the first load must not come back over the retry.
        assertFalse(faves.findViewById(R.id.empty_tip).isShown());

        // Retrying only helps once App holds a new session, so the test waits for the session id
        // to change.
        Screens.until("logged in again", () -> !me.getSession_id().equals(App.getUser_2().getSession_id()));
        Screens.tap(retry);
        Screens.until("bob in favourited me", () -> row(list(main, R.id.fav_recycler_view), R.id.tvUsername, "bob77") != null);
    }
}
