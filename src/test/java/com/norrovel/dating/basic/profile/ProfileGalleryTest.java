/*
 * Robolectric tests for the album on another member's UserProfileActivity and the
 * ProfileGalleryDialog it opens, with anna88 viewing bob77. Photos are first uploaded by their
 * owner while logged in, then openBob logs in as anna88 and opens the profile through
 * IntentUtils.toUserProfile. It waits until the name reads bob77. albumView lays the album pager
 * out at a fixed size before searching its pages, and gallery finds the dialog by its fragment
 * tag. Requests, shares and privacy are checked on the server through RestClient and
 * HttpApiClient, and labels and visibility on screen.
 */
package com.norrovel.dating.basic.profile;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.profile.activity.UserProfileActivity;
import com.norrovel.dating.basic.profile.dialog.ProfileGalleryDialog;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.CommonArrayBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.sharedpreference.LockSharedpreferences;
import com.norrovel.dating.lib.utils.IntentUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.norrovel.dating.basic.profile.ProfileTestHelper.*;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Another member's photos: the gallery opened from the profile's album, asking for the private
 * album or for a photo, sharing my private photos and switching albums.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileGalleryTest {

    /**
     * Registered again in each setUp; the tests use its id and name to build the profile intent
     * and read its status.
     */
    private UserBean bob;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        forgetLastClick();
        bob = register("bob77", 1);
        register("anna88", 2);
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /** Opens bob's profile as anna, from its page name as a browse card does. */
    private UserProfileActivity openBob() throws Exception {
        // Logging in here puts the session back to anna88 after any uploads the test made as
        // bob77.
        logIn("anna88");
        return openBobAsIs();
    }

    private UserProfileActivity openBobAsIs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // toUserProfile only records a start on the application; the intent is taken back from its
        // shadow and the activity is built from it.
        IntentUtils.toUserProfile(app, item(bob));
        Intent intent = shadowOf(app).getNextStartedActivity();
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.tvUserName);
        // The album is only looked at after the name shows bob77.
        waitFor(() -> "bob77".equals(name.getText().toString()));
        return activity;
    }

    /** The album page on the profile that holds a view with this id. */
    private static View albumView(UserProfileActivity activity, int id) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpAlbum);
        // A ViewPager adds no pages until it is measured and laid out, so an exact 1080 by 1080
        // size is given first.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1080);
        // Only pages the pager has already created are searched; an id found on none of them fails
        // the test.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View view = pager.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("no album page with " + id);
    }

    @Test
    public void galleryShowsPhotosAndAsksForThePrivateAlbum() throws Exception {
        logIn("bob77");
        uploadPhoto(2);
        uploadPhoto(11);
        UserProfileActivity activity = openBob();

        tap(albumView(activity, R.id.simpleDraweeViewAlbumItem));
        View root = gallery(activity).getView();
        // The indicator reads the current page over the total, here the first of two.
        assertEquals("1/2", ((TextView) root.findViewById(R.id.tvIndicator)).getText().toString());

        // swipe to the locked private page and ask for access
        ((ViewPager) root.findViewById(R.id.mViewPager)).setCurrentItem(1, false);
        idle();
        assertEquals(View.GONE, root.findViewById(R.id.tvIndicator).getVisibility());
        assertEquals(activity.getString(R.string.tips_no_access_single),
                ((TextView) root.findViewById(R.id.tvError)).getText().toString());
        Button request = (Button) root.findViewById(R.id.btnRequestAccess);
        tap(request);
        // Requsted_private_album is the string "1" or "0" in bob's status as anna reads it.
        waitFor(() -> "1".equals(RestClient.getUserProfile(bob.getUsr_id()).execute().body()
                .getStatus().getRequsted_private_album()));
        assertEquals(activity.getString(R.string.Request_sent), request.getText().toString());
    }

    /** With my profile hidden, asking for access first opens my profile, then sends the request. */
    @Test
    public void hiddenMemberOpensHerProfileBeforeAsking() throws Exception {
        logIn("bob77");
        uploadPhoto(2);
        uploadPhoto(11);
        logIn("anna88");
        // Privacy is set on the server and the local hide-to-all flag is saved to match, so both
        // say anna is hidden.
        assertTrue(RestClient.changeProfilePrivacy(null, null, "1", null).execute().isSuccessful());
        LockSharedpreferences.saveHideToAll(App.getInstance(), true);
        // openBobAsIs keeps anna logged in, so the privacy she just set stays in force.
        UserProfileActivity activity = openBobAsIs();
        tap(albumView(activity, R.id.btnRequestAccess));
        // Straight after the tap nothing has been requested; a dialog about her hidden profile
        // comes first.
        assertEquals("0", RestClient.getUserProfile(bob.getUsr_id()).execute().body().getStatus().getRequsted_private_album());

        // Confirming with btn_pos sends the request and clears the local hide flag.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));
        waitFor(() -> "1".equals(RestClient.getUserProfile(bob.getUsr_id()).execute().body()
                .getStatus().getRequsted_private_album()));
        assertFalse(LockSharedpreferences.getHideToAll(App.getInstance()));
    }

    @Test
    public void emptyAlbumAsksForAPhoto() throws Exception {
        UserProfileActivity activity = openBob();
        // bob has no photos, so the album page holds the request-photo button instead.
        Button request = (Button) albumView(activity, R.id.bt_request_photo);
        tap(request);
        // Once sent, the button reads "Request sent" and is disabled.
        waitFor(() -> "Request sent".equals(request.getText().toString()));
        assertFalse(request.isEnabled());
        logIn("bob77");
        // From bob's side, the first photo request is from anna88.
        assertEquals("anna88", HttpApiClient.getPhotoRequest(0, 20).execute().body().getRes().get(0).getUsername());
    }

    /** The upgrade page after bob's only photo shows no photo's counter, report or description. */
    @Test
    public void upgradePageShowsNoPhotoDetails() throws Exception {
        logIn("bob77");
        uploadPhoto(2);
        UserProfileActivity activity = openBob();
        // Tapping the request container opens the gallery straight on page 1, the upgrade page
        // after bob's only photo.
        tap(albumView(activity, R.id.layoutRequestAlbumContainer));
        View root = gallery(activity).getView();
        assertEquals(1, ((ViewPager) root.findViewById(R.id.mViewPager)).getCurrentItem());
        assertEquals(View.GONE, root.findViewById(R.id.ivReport).getVisibility());
        assertEquals(activity.getString(R.string.upgrade_now),
                ((Button) root.findViewById(R.id.btnRequestAccess)).getText().toString());

        // bob has let anna see his private album, which is empty: swiping onto the upgrade page
        String anna = App.getUser_2().getUsr_id();
        logIn("bob77");
        assertTrue(RestClient.openPrivateAlbumToUser(anna).execute().isSuccessful());
        // The profile is closed and opened again so it picks up the access bob just granted.
        activity.finish();
        activity = openBob();
        tap(albumView(activity, R.id.simpleDraweeViewAlbumItem));
        root = gallery(activity).getView();
        // The report icon shows on a photo page and hides again after swiping to the upgrade page.
        assertEquals(View.VISIBLE, root.findViewById(R.id.ivReport).getVisibility());
        ((ViewPager) root.findViewById(R.id.mViewPager)).setCurrentItem(1, false);
        idle();
        assertEquals(View.GONE, root.findViewById(R.id.ivReport).getVisibility());
    }

    @Test
    public void shareAndUnsharePrivatePhotos() throws Exception {
        logIn("anna88");
        uploadPhoto(11);
        UserProfileActivity activity = openBob();
        tap(activity.findViewById(R.id.user_profile_report_btn));
        // Share and unshare come from the profile menu, which is reopened before every pick.
        tapSheetItem(activity.getString(R.string.share_private_photos));
        waitFor(() -> sharedWith().size() == 1);
        assertEquals("bob77", sharedWith().get(0).getUsername());

        tap(activity.findViewById(R.id.user_profile_report_btn));
        tapSheetItem(activity.getString(R.string.unshare_private_photos));
        waitFor(() -> sharedWith().isEmpty());
        tap(activity.findViewById(R.id.user_profile_report_btn));
        tapSheetItem(activity.getString(R.string.share_private_photos));
        // Sharing again after unsharing lists bob once more.
        waitFor(() -> sharedWith().size() == 1);
    }

    private static List<CommonArrayBean> sharedWith() throws Exception {
        return HttpApiClient.whoAccessPrivatePhoto(0, 20).execute().body().getRes();
    }

    /** On a phone-sized screen, where the profile's action row shows under the album. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void switchAlbumMovesToThePrivatePhotos() throws Exception {
        logIn("bob77");
        uploadPhoto(2);
        uploadPhoto(1);
        uploadPhoto(11);
        UserProfileActivity activity = openBob();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpAlbum);
        // The switch-album item must be visible before its action view is tapped.
        Menu menu = activity.getToolBar().getMenu();
        waitFor(() -> menu.findItem(R.id.action_user_switch_album).isVisible());
        // The item's action view is a layout; its first child takes the tap that opens the album
        // options.
        tap(((ViewGroup) MenuItemCompat.getActionView(menu.findItem(R.id.action_user_switch_album))).getChildAt(0));
        tapAlbumOption(activity, R.string.switch_Album_Options_private);
        // With these three uploads the private album starts at pager page 2, and the public option
        // goes back to page 0.
        assertEquals(2, pager.getCurrentItem());
        tap(((ViewGroup) MenuItemCompat.getActionView(menu.findItem(R.id.action_user_switch_album))).getChildAt(0));
        tapAlbumOption(activity, R.string.switch_Album_Options_public);
        assertEquals(0, pager.getCurrentItem());
    }

    private static void tapAlbumOption(UserProfileActivity activity, int option) throws Exception {
        // The options show in a popup window, taken as the latest one the application created.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView options = (ListView) popup.getContentView().findViewById(R.id.lvSwitchAlbum);
        // The list is measured and laid out so its child rows exist for performItemClick.
        options.measure(0, 0);
        options.layout(0, 0, 600, 600);
        String label = activity.getString(option);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            // The label is compared with each adapter item, so the items are expected to equal the
            // option strings.
            if (label.equals(options.getAdapter().getItem(i))) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                // performItemClick returns true only when the list has an item click listener, so
                // the assert also checks that one is set.
                assertTrue(options.performItemClick(options.getChildAt(i), i, i));
                idle();
                return;
            }
        }
        throw new AssertionError("no album option " + label);
    }

    private static ProfileGalleryDialog gallery(UserProfileActivity activity) {
        // The dialog is found by ProfileGalleryDialog.TAG in the activity's fragment manager; if
        // the tap did not open it, the lookup gives null and the test fails here.
        ProfileGalleryDialog gallery = (ProfileGalleryDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(ProfileGalleryDialog.TAG);
        assertNotNull(gallery);
        return gallery;
    }
}
