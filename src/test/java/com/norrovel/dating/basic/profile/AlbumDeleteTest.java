/*
 * Robolectric test of two photo deletes started back to back in the album's edit mode, before the
 * looper handles either server answer. setUp registers and logs in anna only, and the test uploads
 * two photos and opens the album from her profile. The first delete's spinner is cancelled, the
 * second delete is sent, and only then does the looper run, through waitFor. The server and the
 * grid must both end with no photos.
 */
package com.norrovel.dating.basic.profile;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.basic.profile.activity.AddPhotoActivity;
import com.norrovel.dating.lib.app.App;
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

import static com.norrovel.dating.basic.profile.ProfileTestHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumDeleteTest {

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

    /**
     * Two photos deleted one after the other on a slow line: back closes the first one's spinner,
     * the second is deleted before either answer arrives. Each answer takes its own photo off.
     */
    @Test
    public void twoDeletesInFlightTakeOffTheirOwnPhotos() throws Exception {
        uploadPhoto(2);
        uploadPhoto(1);
        MainActivityAries main = MyProfileFragmentTest.openMyProfile();
        RecyclerView photos = (RecyclerView) main.findViewById(R.id.pelPublic).findViewById(R.id.rvPhotos);
        waitFor(() -> photos.getAdapter().getItemCount() >= 2);
        photos.measure(0, 0);
        photos.layout(0, 0, 1000, 1000);
        // Tapping the cell at index 1 of the public list starts AddPhotoActivity; its intent is
        // taken from the application's record of started activities.
        tap(photos.getChildAt(1).findViewById(R.id.slPhoto));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AddPhotoActivity album = Robolectric.buildActivity(AddPhotoActivity.class, intent).setup().get();
        // Edit mode is switched on before layout so the grid's cells carry their delete controls
        // when they are read.
        shadowOf(album).clickMenuItem(R.id.action_album_edit);
        idle();
        DragGridView grid = (DragGridView) album.findViewById(R.id.mDragGridView);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1600);
        assertEquals(2, grid.getChildCount());

        // no looper runs between the two deletes, so neither answer is handled before both are sent
        forgetLastClick();
        // performClick returns true only when a click listener ran, so each assert shows that the
        // delete icon and the confirm button both acted.
        assertTrue(grid.getChildAt(0).findViewById(R.id.ivDelete).performClick());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick());
        // After the confirm, the newest dialog is the spinner; cancelling it stands for the back
        // press.
        Dialog spinner = ShadowDialog.getLatestDialog();
        spinner.cancel();
        forgetLastClick();
        // The second cell is still at index 1 because no looper step has run, so the grid still
        // holds both photos.
        assertTrue(grid.getChildAt(1).findViewById(R.id.ivDelete).performClick());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick());

        // Both conditions need each answer to remove its own photo: two removals of the same entry
        // would leave one photo on the server or in the grid.
        waitFor(() -> RestClient.getUserProfile(App.getUser_2().getUsr_id()).execute().body().getPictures().isEmpty());
        waitFor(() -> grid.getAdapter().getCount() == 0);
    }
}
