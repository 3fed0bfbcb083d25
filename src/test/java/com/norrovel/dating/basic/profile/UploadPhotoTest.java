/*
 * Runs the photo upload flow from My Profile under Robolectric. Each test registers and logs in a
 * female account, opens My Profile, taps the add button in the public section and answers the
 * gallery pick through the helper. A 640x480 image reaches the crop screen; confirming the crop
 * finishes the selector, the server then holds one picture, and the public list shows it. A
 * 200x640 image instead brings up a dialog with the too-small message, shows no crop view and
 * leaves the server with no pictures.
 */
package com.norrovel.dating.basic.profile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.lib.activity.ImageSelectorActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.http.RestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.norrovel.dating.basic.profile.ProfileTestHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UploadPhotoTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // Clears the static fast-click clock before any tap, so the first tap here is not taken as
        // a repeat of the last tap in an earlier test.
        forgetLastClick();
        // The account must exist before logIn can log in as it and save it as the current user.
        register("anna88", 2);
        logIn("anna88");
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /**
     * Reads the count back from the server for the user App.getUser_2 returns, rather than from
     * the screen.
     */
    private static int serverPhotos() throws Exception {
        return RestClient.getUserProfile(App.getUser_2().getUsr_id()).execute().body().getPictures().size();
    }

    @Test
    public void pickedAndCroppedPhotoIsUploadedAndShownOnMyProfile() throws Exception {
        MainActivityAries main = MyProfileFragmentTest.openMyProfile();
        View publicSection = main.findViewById(R.id.pelPublic);
        tap(publicSection.findViewById(R.id.lnlAdd));
        ImageSelectorActivity selector = pickImage(640, 480);
        assertEquals(View.VISIBLE, selector.findViewById(R.id.crop_root_view).getVisibility());

        tap(selector.findViewById(R.id.crop_select));
        // waitFor keeps running the main looper until the selector finishes, and only then is the
        // server asked for its count.
        waitFor(selector::isFinishing);
        assertEquals(1, serverPhotos());
        RecyclerView photos = (RecyclerView) publicSection.findViewById(R.id.rvPhotos);
        // The list is polled separately, since it may fill after the server already holds the
        // picture.
        waitFor(() -> photos.getVisibility() == View.VISIBLE && photos.getAdapter().getItemCount() >= 1);
    }

    @Test
    public void tooSmallPhotoIsRefusedBeforeCropping() throws Exception {
        MainActivityAries main = MyProfileFragmentTest.openMyProfile();
        tap(main.findViewById(R.id.pelPublic).findViewById(R.id.lnlAdd));
        ImageSelectorActivity selector = pickImage(200, 640);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg);
        assertEquals(selector.getString(R.string.image_selector_small), message.getText().toString());
        assertFalse(selector.findViewById(R.id.crop_root_view).getVisibility() == View.VISIBLE);
        // Zero shows the refusal came before any upload reached the server.
        assertEquals(0, serverPhotos());
    }
}
