/*
 * Tests a member's profile page as another member sees it. setUp registers bob (gender 1) and anna
 * (gender 2) and leaves anna logged in. Tests that need bob's side log in as him, act over
 * RestClient or HttpApiClient, then log back in as anna before opening his page. start routes
 * through IntentUtils.toUserProfile and builds the activity from the intent it started. open also
 * waits until the name shows, so later reads see a loaded profile. The cases are the header line,
 * wink, favourite and mutual like ending in the match dialog, block and unblock, hidden and
 * deleted profiles, and paging of moments by swipe gestures.
 */
package com.norrovel.dating.basic.profile;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.lib.dialog.LetsMeetMatchDialog;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.profile.activity.UserProfileActivity;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.IntentUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.norrovel.dating.basic.profile.ProfileTestHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    /**
     * Beans returned by register, kept for their ids and names; item() and open() read them.
     */
    private UserBean bob, anna;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        forgetLastClick();
        bob = register("bob77", 1);
        anna = register("anna88", 2);
        // Anna logs in last, so every test starts on her side.
        logIn("anna88");
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /** Opens the profile by its page name, as a browse card or a chat does. */
    private static UserProfileActivity start(UserProfileItemBean user) {
        Application app = RuntimeEnvironment.getApplication();
        IntentUtils.toUserProfile(app, user);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails here if the page name routes anywhere but UserProfileActivity, before any view
        // lookup.
        assertEquals(UserProfileActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
    }

    private static UserProfileActivity open(UserBean user) throws Exception {
        UserProfileActivity activity = start(item(user));
        TextView name = (TextView) activity.findViewById(R.id.tvUserName);
        waitFor(() -> user.getUsername().equals(name.getText().toString()));
        return activity;
    }

    @Test
    public void viewProfileShowsNameAgeAndPlace() throws Exception {
        UserProfileActivity activity = open(bob);
        TextView region = (TextView) activity.findViewById(R.id.tvUserRegion);
        // Expects the age 33 and the city Albany that register sent, joined with the gender and
        // place names into one line.
        assertEquals("33, Man \u00b7 United States, New York, Albany", region.getText().toString());
    }

    @Test
    public void winkFavouriteAndMutualLikeShowMatch() throws Exception {
        // Bob uploads a type 2 photo and likes anna through meetAction first; anna then uploads
        // her own photo, so her later like is the second half of a mutual like.
        logIn("bob77");
        uploadPhoto(2);
        assertTrue(HttpApiClient.meetAction(anna.getUsr_id(), "").execute().isSuccessful());
        logIn("anna88");
        uploadPhoto(2);
        UserProfileActivity activity = open(bob);
        Application app = RuntimeEnvironment.getApplication();

        tap(activity.findViewById(R.id.ivWink));
        // The wink offers its messages in a popup window, and its first row is tapped to send one.
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        LinearLayout messages = (LinearLayout) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lnlWinkMessages);
        tap(messages.getChildAt(0));
        TextView winkText = (TextView) activity.findViewById(R.id.ivWinkText_t);
        waitFor(() -> activity.getString(R.string.Winked).equals(winkText.getText().toString()));

        tap(activity.findViewById(R.id.ivFavorite));
        TextView faveText = (TextView) activity.findViewById(R.id.ivFavoriteText_t);
        waitFor(() -> activity.getString(R.string.Faved).equals(faveText.getText().toString()));

        tap(activity.findViewById(R.id.user_profile_report_btn));
        // Like is reached through the report button's action sheet; since bob already liked anna,
        // the match dialog is expected.
        tapSheetItem(activity.getString(R.string.profile_menu_like));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LetsMeetMatchDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void blockShowsTheTipAndUnblockRemovesIt() throws Exception {
        UserProfileActivity activity = open(bob);
        tap(activity.findViewById(R.id.user_profile_report_btn));
        tapSheetItem(activity.getString(R.string.BLOCK_USER));
        // The block takes effect only after the confirm dialog's positive button.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));
        String tip = activity.getString(R.string.message_blocked_member, "bob77");
        waitFor(() -> shown(activity, tip));
        // Default true makes a missing extra fail, so this shows the activity wrote false to its
        // own intent.
        assertFalse(activity.getIntent().getBooleanExtra(UserProfileActivity.EXTRA_USER_UNBLOCK, true));

        tap(activity.findViewById(R.id.user_profile_report_btn));
        tapSheetItem(activity.getString(R.string.Unblock_user));
        waitFor(() -> !shown(activity, tip));
        // Here the default is false, so only an extra set to true passes.
        assertTrue(activity.getIntent().getBooleanExtra(UserProfileActivity.EXTRA_USER_UNBLOCK, false));
    }

    @Test
    public void deletedAndHiddenProfilesShowTheirStates() throws Exception {
        logIn("bob77");
        // As bob, the privacy call with only its third argument set; anna then gets the custom
        // empty state and not a profile.
        assertTrue(RestClient.changeProfilePrivacy(null, null, "1", null).execute().isSuccessful());
        logIn("anna88");
        UserProfileActivity hidden = start(item(bob));
        // The parent of empty_content holds the state; for the hidden profile its text stays
        // empty, unlike the deleted case below.
        View custom = (View) hidden.findViewById(R.id.empty_content).getParent();
        waitFor(() -> custom.getVisibility() == View.VISIBLE);
        assertEquals("", ((TextView) hidden.findViewById(R.id.empty_content)).getText().toString());

        UserProfileItemBean nobody = item(bob);
        // Same name and gender as bob but an id that no account in this test has, so the
        // deleted-profile tip is expected.
        nobody.setUsr_id("999");
        UserProfileActivity deleted = start(nobody);
        TextView empty = (TextView) deleted.findViewById(R.id.empty_content);
        waitFor(() -> deleted.getString(R.string.profile_delete_tips).equals(empty.getText().toString()));
    }

    /** Guards load-more on a member's moments: a scroll to the end brings the page after the first 15. */
    @Test
    public void scrollingToTheEndOfTheMomentsLoadsTheNextPage() throws Exception {
        logIn("bob77");
        // Twenty moments against a first page of 15 leaves 5 for the next page.
        for (int i = 1; i <= 20; i++) {
            assertTrue(RestClient.uploadMomentText("Moment " + i).execute().isSuccessful());
        }
        logIn("anna88");
        UserProfileActivity activity = open(bob);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.user_profile_recycleview);
        // One item besides the moments, plus the first page of 15.
        waitFor(() -> list.getAdapter().getItemCount() == 1 + 15);
        // At most 40 swipes. Moment 1, posted first, is not on the first page, so seeing it means
        // the next page was loaded and scrolled to.
        for (int i = 0; i < 40 && !shownMoment(list, "Moment 1"); i++) {
            swipeUp(activity, list);
        }
        // 21 is the extra item and all 20 moments, so exactly one more page came.
        assertEquals(1 + 20, list.getAdapter().getItemCount());
        assertTrue(shownMoment(list, "Moment 1"));
    }

    /** A finger drawn up over the list and lifted, as a user scrolls down it. */
    private static void swipeUp(UserProfileActivity activity, View list) throws Exception {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // Starts at the horizontal centre and 80% down the list. For a 1000 px list, y is 800.
        float x = at[0] + list.getWidth() / 2f, y = at[1] + list.getHeight() * 0.8f;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves 20 ms apart, each 6% higher; for 1000 px the finger goes from 800 to 200.
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x, y - step * list.getHeight() * 0.06f, 0));
        }
        // Lifted at the final point a second after the down event; idle then lets the scroll and
        // any page load settle.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - list.getHeight() * 0.6f, 0));
        idle();
    }

    private static boolean shownMoment(View root, String text) {
        // isShown needs the view and all its ancestors visible and attached, so a moment scrolled
        // away from the list does not count.
        if (root.isShown() && root.getId() == R.id.tvDesc && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        // Depth-first over children; a view that is not a ViewGroup ends the loop at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shownMoment(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean shown(UserProfileActivity activity, String text) {
        // Only direct children of fl_user_profile are checked, where the block tip appears as a
        // TextView.
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.fl_user_profile);
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return true;
            }
        }
        return false;
    }
}
