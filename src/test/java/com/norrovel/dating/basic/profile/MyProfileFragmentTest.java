/*
 * Robolectric tests of the logged-in member's own profile page, opened from Main's menu.
 * openMyProfile is also used by the album and edit tests to reach this page. One test shows a
 * hidden profile and un-hides it on both sides. The other checks a comment, a moment and the state
 * labels and banners that come from the server.
 */
package com.norrovel.dating.basic.profile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.basic.profile.fragment.MyProfileFragment;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.sharedpreference.LockSharedpreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.norrovel.dating.basic.profile.ProfileTestHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyProfileFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        forgetLastClick();
        register("anna88", 2);
        logIn("anna88");
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /** Opens Main and taps Profile in its menu, as the user does. */
    static MainActivityAries openMyProfile() throws Exception {
        // A new Main activity is built here instead of reusing the one logIn opened.
        MainActivityAries main = Robolectric.buildActivity(MainActivityAries.class).setup().get();
        idle();
        tap(main.findViewById(R.id.tvProfile));
        // Either condition ends the wait: the fragment tagged "MyProfile" is a MyProfileFragment,
        // or the public photo section is found.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("MyProfile") instanceof MyProfileFragment
                || find(main, R.id.pelPublic) != null);
        return main;
    }

    /**
     * A plain view lookup that returns null while the view is absent, which lets it serve as a
     * wait condition.
     */
    static View find(MainActivityAries main, int id) {
        return main.findViewById(id);
    }

    @Test
    public void myProfileShowsMyPhotoAndDisplaysAHiddenProfile() throws Exception {
        uploadPhoto(2);
        // The profile is hidden on the server, with "1" as the third argument, and in the local
        // flag before the page opens, so both sides agree that it is hidden.
        assertTrue(RestClient.changeProfilePrivacy(null, null, "1", null).execute().isSuccessful());
        LockSharedpreferences.saveHideToAll(App.getInstance(), true);
        MainActivityAries main = openMyProfile();

        TextView name = (TextView) main.findViewById(R.id.tvUsername);
        assertEquals("anna88", name.getText().toString());
        RecyclerView photos = (RecyclerView) main.findViewById(R.id.pelPublic).findViewById(R.id.rvPhotos);
        waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() >= 1);

        View display = main.findViewById(R.id.tvDisplayProfile);
        assertEquals(View.VISIBLE, display.getVisibility());
        tap(display);
        // Tapping display clears the local flag, hides the button and leaves the server's
        // profile_any_hidden at "0".
        waitFor(() -> !LockSharedpreferences.getHideToAll(App.getInstance()));
        assertEquals(View.GONE, display.getVisibility());
        assertEquals("0", RestClient.getUserProfile(App.getUser_2().getUsr_id()).execute().body()
                .getPrivacy().getProfile_any_hidden());
    }

    @Test
    public void myProfileShowsTheCommentTheMomentAndTheStatesTheServerHolds() throws Exception {
        // Anna's id is read before the member switch; she posts a moment, bob is registered and
        // comments on her, and anna logs back in.
        String anna = App.getUser_2().getUsr_id();
        assertTrue(RestClient.uploadMomentText("Off to the coast").execute().isSuccessful());
        register("bob77", 1);
        logIn("bob77");
        assertTrue(HttpApiClient.commentUser(anna, "Lovely smile").execute().isSuccessful());
        logIn("anna88");
        MainActivityAries main = openMyProfile();

        RecyclerView comments = (RecyclerView) main.findViewById(R.id.mCommentsLayout).findViewById(R.id.rvComments);
        waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 1);
        comments.measure(0, 0);
        comments.layout(0, 0, 1000, 1000);
        // A comment shows as the author's name, a colon and the text.
        assertEquals("bob77: Lovely smile", ((TextView) comments.getChildAt(0).findViewById(R.id.tvContent)).getText().toString());
        TextView moment = (TextView) main.findViewById(R.id.tvMomentsDesc);
        assertEquals(View.VISIBLE, moment.getVisibility());
        assertEquals("Off to the coast", moment.getText().toString());
        assertEquals(main.getString(R.string.label_verify_state_none),
                ((TextView) main.findViewById(R.id.tvPhotoVerifyState)).getText().toString());
        // the banners: not gold, so the upgrade banner; a new member is not asked to rate the app
        assertEquals(main.getString(R.string.label_upgrade), ((TextView) main.findViewById(R.id.tvUpgrade)).getText().toString());
        // With no rating prompt, the rate-us row is gone.
        assertEquals(View.GONE, main.findViewById(R.id.lnlRateUs).getVisibility());
    }
}
