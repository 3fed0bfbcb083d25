/*
 * Checks the Luxury tab and the own-moments page reached from a profile. The tall-screen qualifier
 * keeps every card laid out at once, so lookups by text find them without scrolling. The first
 * test has one account upload a photo and a text moment, opens the Luxury tab as another account,
 * and expects only the photo. It then walks the publish flow: pick-photo dialog, image selector, a
 * returned picture file, the edit dialog once its bitmap is ready, and the new card. The second
 * test posts one moment per account, follows the viewer's profile preview, and expects only the
 * viewer's moment.
 */
package com.norrovel.dating.moments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.lib.activity.ImageSelectorActivity;
import com.norrovel.dating.lib.dialog.EditPhotoDialog;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.moments.activity.MomentsActivity;
import com.norrovel.dating.moments.fragment.LuxuryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Moments page's Luxury tab, and a member's own moments opened from his profile's moments
 * preview. (A tall screen shows every card at once.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MomentsTabsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        MomentsHost.closeAll();
        AppHost.stop();
    }

    @Test
    public void luxuryTabListsLuxuryPhotosAndPublishesOne() throws Exception {
        MomentsHost.logIn("bella22", 2, 30);
        // A photo and a plain text moment are both posted so the tab can be shown to keep the
        // photo and leave out the text.
        RestClient.uploadPhoto(9, "Gold watch", Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888), null).execute();
        RestClient.uploadMomentText("Plain words").execute();
        MomentsHost.logIn("tom33", 1, 33);
        MainActivityAries main = MomentsHost.openMoments();
        View luxuryTab = MomentsHost.withText(main.getWindow().getDecorView(), "Luxury");
        // The tab label may sit inside a view that is not clickable, so the walk climbs to the
        // clickable ancestor.
        while (!luxuryTab.hasOnClickListeners()) {
            luxuryTab = (View) luxuryTab.getParent();
        }
        MomentsHost.tap(luxuryTab);
        final LuxuryFragment luxury = MomentsHost.tab(main, LuxuryFragment.class);
        MomentsHost.waitFor(() -> MomentsHost.card(luxury.getView(), "Gold watch") != null);
        assertNull(MomentsHost.card(luxury.getView(), "Plain words"));
        assertTrue(luxury.getView().findViewById(R.id.cvMomentPublish).isShown());

        // tom publishes a luxury photo from the tab: picked, compressed, described.
        MomentsHost.tap(luxury.getView().findViewById(R.id.tvPublishLuxury));
        // Storage permissions are granted before the pick so the picker is allowed to start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MomentsHost.tapInDialog(main.getString(com.norrovel.dating.lib.R.string.btn_pick_photo));
        ImageSelectorActivity selector = MomentsHost.open(ImageSelectorActivity.class,
                shadowOf(main).getNextStartedActivity());
        // The selector starts a picker for a result; that recorded request is answered below with
        // the file.
        Intent pick = shadowOf(selector).getNextStartedActivityForResult().intent;
        File file = new File(main.getCacheDir(), "picked.png");
        // A real 640 by 640 PNG is written to the cache dir so the app has a decodable file to
        // compress.
        ImageIO.write(new BufferedImage(640, 640, BufferedImage.TYPE_INT_RGB), "png", file);
        shadowOf(selector).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // A luxury photo is not cropped: once it is compressed (off the main thread) the edit dialog shows it.
        MomentsHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof EditPhotoDialog
                && ((EditPhotoDialog) ShadowDialog.getLatestDialog()).getBitmap() != null);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(com.norrovel.dating.lib.R.id.etEditPhotoAbout)).setText("My new car");
        MomentsHost.tap(edit.findViewById(com.norrovel.dating.lib.R.id.btnEditPhotoSave));
        MomentsHost.waitFor(() -> MomentsHost.card(luxury.getView(), "My new car") != null);
        assertEquals("tom33", MomentsHost.text(MomentsHost.card(luxury.getView(), "My new car"), R.id.tvUserName));
    }

    @Test
    public void myProfileMomentsPreviewOpensMyMoments() throws Exception {
        MomentsHost.logIn("bella22", 2, 30);
        RestClient.uploadMomentText("Bella's day").execute();
        MomentsHost.logIn("tom33", 1, 33);
        RestClient.uploadMomentText("Tom's day").execute();
        MainActivityAries main = MomentsHost.openMain();
        // The profile tab loads its moments preview asynchronously, hence the wait until it is
        // shown.
        MomentsHost.tap(main.findViewById(com.norrovel.dating.basic.R.id.tvProfile));
        final View preview = main.findViewById(com.norrovel.dating.basic.R.id.tvMomentsDesc);
        MomentsHost.waitFor(() -> preview.isShown());
        // The preview holds the viewer's own moment, not the other account's.
        assertEquals("Tom's day", MomentsHost.text(main.getWindow().getDecorView(), com.norrovel.dating.basic.R.id.tvMomentsDesc));
        MomentsHost.tap(preview);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MomentsActivity.class.getName(), next.getComponent().getClassName());

        final MomentsActivity moments = MomentsHost.open(MomentsActivity.class, next);
        final View root = moments.getWindow().getDecorView();
        MomentsHost.waitFor(() -> MomentsHost.card(root, "Tom's day") != null);
        // Only the profile owner's moments are listed, and the owner's publish entry is shown.
        assertNull(MomentsHost.card(root, "Bella's day"));
        assertTrue(moments.findViewById(R.id.cvMomentPublish).isShown());
    }
}
