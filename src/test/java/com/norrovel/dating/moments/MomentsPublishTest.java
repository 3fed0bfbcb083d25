package com.norrovel.dating.moments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.lib.activity.ImageSelectorActivity;
import com.norrovel.dating.lib.event.MomentsPublishEvent;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.moments.fragment.AllFragment;
import com.norrovel.dating.moments.service.MomentsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Publishing from the Moments page: the text goes up and its card appears; a photo moment whose
 * upload fails stays with Retry / Delete, is listed again after a restart with its picture, and
 * Retry sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentsPublishTest {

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
    public void publishedTextAppearsAsACard() throws Exception {
        MomentsHost.logIn("tom33", 1, 33);
        MainActivityAries main = MomentsHost.openMoments();
        final AllFragment all = MomentsHost.allFeed(main);
        MomentsHost.tap(all.getView().findViewById(R.id.tvPublishMoments));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageSelectorActivity.class.getName(), next.getComponent().getClassName());

        Robolectric.buildActivity(ImageSelectorActivity.class, next).setup();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(com.norrovel.dating.lib.R.id.etEditPhotoAbout)).setText("First post here");
        MomentsHost.tap(edit.findViewById(com.norrovel.dating.lib.R.id.btnEditPhotoSave));

        MomentsHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MomentsHost.card(all.getView(), "First post here") != null;
            }
        });
        assertEquals("tom33", MomentsHost.text(MomentsHost.card(all.getView(), "First post here"), R.id.tvUserName));
    }

    @Test
    public void failedPhotoMomentIsRetriedAfterARestart() throws Exception {
        MomentsHost.logIn("tom33", 1, 33);
        MainActivityAries main = MomentsHost.openMoments();
        final AllFragment all = MomentsHost.allFeed(main);
        MomentsHost.idle();
        AppHost.stop();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        EventUtils.post(new MomentsPublishEvent("m-1", 25, photo, "Red sky", null, 0));
        MomentsHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MomentsHost.shown(all.getView().findViewById(R.id.btnRetry));
            }
        });
        assertTrue(all.getView().findViewById(R.id.btnDelete).isShown());

        // The app starts again (the stand-in's store starts empty, so tom signs up again and gets
        // the same id): the failed moment comes back from the database with its picture.
        AppHost.start();
        MomentsHost.logIn("tom33", 1, 33);
        MomentsHost.closeAll();
        MomentsService.getDao().detachAll();
        final AllFragment again = MomentsHost.allFeed(MomentsHost.openMoments());
        MomentsHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MomentsHost.shown(again.getView().findViewById(R.id.btnRetry));
            }
        });
        assertTrue(again.getView().findViewById(R.id.ivCachedPicture).isShown());
        MomentsHost.tap(again.getView().findViewById(R.id.btnRetry));
        // The card shows the photo in its album; the cached row is gone.
        final ListView cached = (ListView) again.getView().findViewById(R.id.lvCachedMoments);
        MomentsHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cached.getAdapter().getCount() == 0
                        && MomentsHost.shown(again.getView().findViewById(R.id.vpAlbum));
            }
        });
        assertFalse(again.getView().findViewById(R.id.tvEmptyTips).isShown());
    }
}
