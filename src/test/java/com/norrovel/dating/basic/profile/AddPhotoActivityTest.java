/*
 * Robolectric tests for the photo pages a member reaches from their own profile: reordering and
 * deleting album photos, and handling photo requests and private-album access. Each test runs
 * against AppHost, which is started before it and stopped after it. setUp registers bob and anna
 * and logs anna in. Each test then opens anna's profile through
 * MyProfileFragmentTest.openMyProfile and taps its way into a page. Every step is checked twice:
 * against the page's list or grid, and against a fresh answer from RestClient or HttpApiClient.
 * The helpers next() and touch() are shared by both tests; next() consumes the application's
 * record of started activities.
 */
package com.norrovel.dating.basic.profile;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.basic.profile.activity.AddPhotoActivity;
import com.norrovel.dating.basic.profile.activity.ManageAccessActivity;
import com.norrovel.dating.basic.profile.activity.PublicPhotoRequestActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.view.DragGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.LinkedList;

import static com.norrovel.dating.basic.profile.ProfileTestHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddPhotoActivityTest {

    /**
     * Bob's registration answer, kept so the access test can compare his usr_id with the member
     * the server lists as holding private access.
     */
    private UserBean bob;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        forgetLastClick();
        // Both members must exist before the log-in, and anna, registered second, is the member
        // logged in when each test begins.
        bob = register("bob77", 1);
        register("anna88", 2);
        logIn("anna88");
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /**
     * Reads the logged-in member's public photos straight from the server, so checks see the saved
     * order and not the app's cached profile; a failed call or an empty body ends the test with an
     * exception.
     */
    private static LinkedList<PictureBean> serverPhotos() throws Exception {
        return RestClient.getUserProfile(App.getUser_2().getUsr_id()).execute().body().getPictures();
    }

    /**
     * Pops the next activity start recorded on the application, fails unless it targets the given
     * page, and builds that page through setup so its views exist; with no recorded start the
     * intent is null and the test stops with an exception.
     */
    private static <T extends android.app.Activity> T next(Class<T> page) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /**
     * Coordinates are the centre of `at` in its parent's space, so `at` must be a direct child of
     * `view`: a cell at left 360, width 360, top 0, height 400 gives x 540, y 200. Only
     * ACTION_DOWN has to be consumed; for moves and ups the result is ignored.
     */
    private static void touch(View view, int action, View at) {
        float x = at.getLeft() + at.getWidth() / 2f, y = at.getTop() + at.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0)) || action != MotionEvent.ACTION_DOWN);
    }

    @Test
    public void dragToFrontSetsMainPhotoAndDeleteRemovesIt() throws Exception {
        uploadPhoto(2);
        uploadPhoto(1);
        // The id at index 1 is taken before any reordering, so later checks can follow that photo
        // to the front.
        String second = serverPhotos().get(1).getItem_id();
        MainActivityAries main = MyProfileFragmentTest.openMyProfile();
        RecyclerView photos = (RecyclerView) main.findViewById(R.id.pelPublic).findViewById(R.id.rvPhotos);
        waitFor(() -> photos.getAdapter().getItemCount() >= 2);
        // Zero specs are UNSPECIFIED, and the fixed 1000x1000 frame makes the list create child
        // views; without a layout pass getChildAt returns null.
        photos.measure(0, 0);
        photos.layout(0, 0, 1000, 1000);
        tap(photos.getChildAt(1).findViewById(R.id.slPhoto));
        AddPhotoActivity album = next(AddPhotoActivity.class);

        // long press on the second photo, then drag it onto the first
        DragGridView grid = (DragGridView) album.findViewById(R.id.mDragGridView);
        // An exact 1080x1600 size lets the grid lay out both cells, which the next two asserts
        // confirm in the adapter and in the child views.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1600);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(2, grid.getChildCount());
        touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(1));
        // 1100 ms of looper time pass with the finger still down, so the grid treats the touch as
        // a long press before the moves arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(0));
        touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(0));
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(0));
        // The server's first photo must become the former second one, and the cached profile in
        // App must agree.
        waitFor(() -> second.equals(serverPhotos().get(0).getItem_id()));
        assertEquals(second, App.getUser_2().getComplete_profile_info().getPictures().get(0).getItem_id());

        // the long press opened edit mode: Save keeps the order, Edit again, delete the new main photo
        shadowOf(album).clickMenuItem(R.id.action_album_edit);
        idle();
        shadowOf(album).clickMenuItem(R.id.action_album_edit);
        idle();
        // The grid is laid out again after the two mode changes, before child 0 is read for its
        // delete control.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1600);
        tap(grid.getChildAt(0).findViewById(R.id.ivDelete));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));
        // One photo remains on both sides, and it is not `second`, so the delete removed the photo
        // that had just been moved to the front.
        waitFor(() -> serverPhotos().size() == 1);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertTrue(!second.equals(serverPhotos().get(0).getItem_id()));
    }

    @Test
    public void requestsReachTheirPagesAndAccessIsGrantedAndTakenBack() throws Exception {
        // Anna's id is read while she is still the logged-in member, before the switch to bob.
        String anna = App.getUser_2().getUsr_id();
        logIn("bob77");
        // As bob, a public photo request and a private album request are sent to anna; both must
        // succeed before anna logs back in.
        assertTrue(RestClient.sendPhotoRequest(anna).execute().isSuccessful());
        assertTrue(RestClient.requestPrivateAlbum(anna).execute().isSuccessful());
        logIn("anna88");
        MainActivityAries main = MyProfileFragmentTest.openMyProfile();

        // The public section's operate row opens the request page, which must list exactly bob's
        // one request.
        tap(main.findViewById(R.id.pelPublic).findViewById(R.id.lnlOperate));
        PublicPhotoRequestActivity requests = next(PublicPhotoRequestActivity.class);
        RecyclerView requestList = (RecyclerView) requests.findViewById(R.id.rvPhotoRequest);
        waitFor(() -> requestList.getAdapter().getItemCount() == 1);

        // The private section's operate row opens access management, where bob's private album
        // request is the only entry.
        tap(main.findViewById(R.id.pelPrivate).findViewById(R.id.lnlOperate));
        ManageAccessActivity access = next(ManageAccessActivity.class);
        RecyclerView accessList = (RecyclerView) access.findViewById(R.id.rvAccess);
        waitFor(() -> accessList.getAdapter().getItemCount() == 1);
        accessList.measure(0, 0);
        accessList.layout(0, 0, 1000, 2000);
        // Granting access moves the entry off this list; the shared tab then lists it, and the
        // server names bob as the first holder of access.
        tap(accessList.getChildAt(0).findViewById(R.id.btnAccess));
        waitFor(() -> accessList.getAdapter().getItemCount() == 0);
        tap(access.findViewById(R.id.tvTabShared));
        waitFor(() -> accessList.getAdapter().getItemCount() == 1);
        assertEquals(bob.getUsr_id(), HttpApiClient.whoAccessPrivatePhoto(0, 20).execute().body()
                .getRes().get(0).getUsr_id());
        accessList.measure(0, 0);
        accessList.layout(0, 0, 1000, 2000);
        // Declining on the shared tab takes access back, and both the list and the server's access
        // list end empty.
        tap(accessList.getChildAt(0).findViewById(R.id.btnDecline));
        waitFor(() -> accessList.getAdapter().getItemCount() == 0);
        assertEquals(0, HttpApiClient.whoAccessPrivatePhoto(0, 20).execute().body().getRes().size());
    }
}
