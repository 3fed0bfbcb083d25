/*
 * Robolectric tests of the edit dialog a photo opens in anna's album. One test saves a
 * description, moves the photo to the private album and back, and the other moves a photo the
 * server has already deleted. openPhoto goes from a profile section to the album and returns the
 * dialog fragment's view. server() reads the saved profile, and count() reads a section's
 * photo-count label, so each change is checked on the server, in the dialog and on the profile
 * page.
 */
package com.norrovel.dating.basic.profile;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.basic.profile.activity.AddPhotoActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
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
import org.robolectric.shadows.ShadowToast;

import static com.norrovel.dating.basic.profile.ProfileTestHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The edit dialog of a photo in my album: describe it, move it to the private album and back.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumEditTest {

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
     * Fetches the logged-in member's full profile from the server on each call, so repeated calls
     * inside waitFor see new state.
     */
    private static UserProfileBean server() throws Exception {
        return RestClient.getUserProfile(App.getUser_2().getUsr_id()).execute().body();
    }

    /** Taps the section's first photo, opens its album and taps the photo at this position there. */
    private static View openPhoto(MainActivityAries main, int section, int position) throws Exception {
        // `section` is pelPublic or pelPrivate; both sections hold the same rvPhotos and photo
        // views.
        RecyclerView photos = (RecyclerView) main.findViewById(section).findViewById(R.id.rvPhotos);
        photos.measure(0, 0);
        photos.layout(0, 0, 1000, 1000);
        // `position` only picks the cell in the album grid; on the profile list the cell at index
        // 1 is always the one tapped.
        tap(photos.getChildAt(1).findViewById(R.id.slPhoto));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AddPhotoActivity album = Robolectric.buildActivity(AddPhotoActivity.class, intent).setup().get();
        DragGridView grid = (DragGridView) album.findViewById(R.id.mDragGridView);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1600);
        // Tapping the photo shows the fragment tagged "GalleryDialogEditFragment"; if it is not
        // shown, the lookup returns null and the cast-and-call stops with an exception.
        tap(grid.getChildAt(position).findViewById(R.id.rlPhoto));
        return ((DialogFragment) album.getSupportFragmentManager().findFragmentByTag("GalleryDialogEditFragment")).getView();
    }

    /**
     * Returns the section's label text as shown, such as "1 public photo" or "2 public photos".
     */
    private static String count(MainActivityAries main, int section) {
        return ((TextView) main.findViewById(section).findViewById(R.id.tvPhotoCount)).getText().toString();
    }

    @Test
    public void describeAPhotoThenMoveItToPrivateAndBack() throws Exception {
        uploadPhoto(2);
        uploadPhoto(1);
        // The id of the photo at index 1 is kept, because that is the photo the dialog describes
        // and moves.
        String second = server().getPictures().get(1).getItem_id();
        MainActivityAries main = MyProfileFragmentTest.openMyProfile();
        View gallery = openPhoto(main, R.id.pelPublic, 1);

        TextView desc = (TextView) gallery.findViewById(R.id.tvDesc);
        // Tapping the description opens a text dialog; Done must update both the server's
        // description and the label in the dialog.
        tap(desc);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.etContent)).setText("At the lake");
        tap(edit.findViewById(R.id.btnDone));
        waitFor(() -> "At the lake".equals(server().getPictures().get(1).getDesc()));
        waitFor(() -> "At the lake".equals(desc.getText().toString()));

        TextView move = (TextView) gallery.findViewById(R.id.btnMove);
        // The button text depends on the album: move to private in the public one, move to public
        // in the private one.
        assertEquals(main.getString(R.string.btn_move_to_private), move.getText().toString());
        tap(move);
        waitFor(() -> server().getPrivate_pictures().size() == 1);
        assertEquals(second, server().getPrivate_pictures().get(0).getItem_id());
        assertEquals(1, server().getPictures().size());
        // With one photo on each side, the labels use the singular form.
        waitFor(() -> "1 public photo".equals(count(main, R.id.pelPublic)));
        assertEquals("1 private photo", count(main, R.id.pelPrivate));

        // in the private album the same photo goes back, to the end of the public one
        gallery = openPhoto(main, R.id.pelPrivate, 0);
        move = (TextView) gallery.findViewById(R.id.btnMove);
        assertEquals(main.getString(R.string.btn_move_to_public), move.getText().toString());
        // The description travels with the photo into the private album.
        assertEquals("At the lake", ((TextView) gallery.findViewById(R.id.tvDesc)).getText().toString());
        tap(move);
        waitFor(() -> server().getPrivate_pictures().isEmpty());
        // With two public photos, index 1 is the end of the list, where the photo comes back.
        assertEquals(second, server().getPictures().get(1).getItem_id());
        waitFor(() -> "2 public photos".equals(count(main, R.id.pelPublic)));
        // With no private photos left, the private count label is hidden, not set to zero.
        assertEquals(View.GONE, main.findViewById(R.id.pelPrivate).findViewById(R.id.tvPhotoCount).getVisibility());
    }

    @Test
    public void aPhotoTheServerNoLongerHoldsIsNotMoved() throws Exception {
        uploadPhoto(2);
        MainActivityAries main = MyProfileFragmentTest.openMyProfile();
        View gallery = openPhoto(main, R.id.pelPublic, 0);
        // deleted meanwhile from another phone
        assertTrue(HttpApiClient.deletePhoto(server().getPictures().get(0).getItem_id(), null).execute().isSuccessful());
        tap(gallery.findViewById(R.id.btnMove));
        waitFor(() -> "This photo was not found.".equals(ShadowToast.getTextOfLatestToast()));
        // After the not-found toast, the cached profile still holds one public photo and no
        // private ones, and the count label is unchanged.
        assertEquals(1, App.getUser_2().getComplete_profile_info().getPictures().size());
        assertTrue(App.getUser_2().getComplete_profile_info().getPrivate_pictures().isEmpty());
        assertEquals("1 public photo", count(main, R.id.pelPublic));
    }
}
