/*
 * Tests the verification entries on My Profile for an account registered and logged in at setUp.
 * Photo verification, with a public photo, runs from VerifyPhotoActivity through the image
 * selector to VerifyPreviewActivity, until a reviewing dialog shows and My Profile reports the
 * reviewing state. Email verification shows the registered address and reveals the sent panel.
 * Without a public photo the photo button is disabled, and income leads to the page registered as
 * Upgrade. next builds whichever activity was started last, so it must follow the tap that starts
 * it.
 */
package com.norrovel.dating.basic.profile;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.basic.profile.activity.VerifyEmailActivity;
import com.norrovel.dating.basic.profile.activity.VerifyPhotoActivity;
import com.norrovel.dating.basic.profile.activity.VerifyPreviewActivity;
import com.norrovel.dating.lib.activity.ImageSelectorActivity;
import com.norrovel.dating.lib.corepage.CorePageManager;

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
public class VerifyTest {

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

    private static <T extends android.app.Activity> T next(Class<T> page) {
        // Consumes the next started intent; with none pending it is null and the component lookup
        // fails.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private static boolean reviewing(VerifyPreviewActivity preview) {
        // The null and isShowing checks let this be polled before any dialog exists or after one
        // closes.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && preview.getString(R.string.tips_verify_photo_reviewing).equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
    }

    @Test
    public void photoVerificationIsUploadedAndShownAsReviewing() throws Exception {
        // The photo button is enabled only with a public photo; the last test checks the case
        // without one.
        uploadPhoto(2);
        MainActivityAries main = MyProfileFragmentTest.openMyProfile();
        View verifyPhoto = main.findViewById(R.id.btnVerifyPhoto);
        // Both enabled state and visibility arrive with the profile load, so both are polled.
        waitFor(() -> verifyPhoto.isEnabled() && verifyPhoto.getVisibility() == View.VISIBLE);
        tap(verifyPhoto);
        VerifyPhotoActivity verify = next(VerifyPhotoActivity.class);

        tap(verify.findViewById(R.id.btnVerifyPhoto));
        // 640x640 passes the size check, and for verification the selector finishes right after
        // the pick instead of staying on a crop screen.
        ImageSelectorActivity selector = pickImage(640, 640);
        assertTrue(selector.isFinishing());
        VerifyPreviewActivity preview = next(VerifyPreviewActivity.class);
        View upload = preview.findViewById(R.id.btnUploadVerify);
        // the button does nothing until the picked photo is compressed: the user taps again
        for (long end = System.currentTimeMillis() + 60000; !reviewing(preview) && System.currentTimeMillis() < end; ) {
            tap(upload);
        }
        // Checks again after the loop, so running out of time fails here instead of passing
        // unnoticed.
        waitFor(() -> reviewing(preview));
        assertTrue(verify.isFinishing());
        TextView state = (TextView) main.findViewById(R.id.tvPhotoVerifyState);
        assertEquals(main.getString(R.string.label_verify_state_reviewing), state.getText().toString());
        // The My Profile button hides once a photo is under review.
        assertEquals(View.GONE, verifyPhoto.getVisibility());
    }

    @Test
    public void emailVerificationSendsTheMailToMyEmail() throws Exception {
        MainActivityAries main = MyProfileFragmentTest.openMyProfile();
        View verifyEmail = main.findViewById(R.id.btnVerifyEmail);
        waitFor(() -> verifyEmail.getVisibility() == View.VISIBLE);
        tap(verifyEmail);
        VerifyEmailActivity verify = next(VerifyEmailActivity.class);
        TextView email = (TextView) verify.findViewById(R.id.tvCurrentVerifyEmail);
        // The address register built: name + "@example.com".
        assertEquals("anna88@example.com", email.getText().toString());
        tap(verify.findViewById(R.id.btnVerifyEmail));
        waitFor(() -> verify.findViewById(R.id.lnlVerifyEmailSend).getVisibility() == View.VISIBLE);
    }

    @Test
    public void photoVerificationNeedsAPublicPhotoAndIncomeNeedsGold() throws Exception {
        MainActivityAries main = MyProfileFragmentTest.openMyProfile();
        View verifyPhoto = main.findViewById(R.id.btnVerifyPhoto);
        waitFor(() -> verifyPhoto.getVisibility() == View.VISIBLE);
        assertFalse(verifyPhoto.isEnabled());
        View income = main.findViewById(R.id.btnVerifyIncome);
        tap(income);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Compares with the class CorePageManager maps to the page name "Upgrade", not a fixed
        // class.
        assertEquals(CorePageManager.getInstance().getPageByName("Upgrade").getName(),
                intent.getComponent().getClassName());
    }
}
