/*
 * Walks the registration flow on Robolectric activities built one at a time. Robolectric records
 * activity starts without launching them, so each step's started intent is checked and then built
 * into the following activity. setUp grants location permissions and feeds a GPS fix for the
 * region step. The first test runs all three register steps and the Skip on the photo page. The
 * second checks that Continue in step two waits for ethnicity.
 */
package com.norrovel.dating.basic.sign;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.main.activity.InitUserProfileActivity;
import com.norrovel.dating.basic.sign.activity.RegisterActivity;
import com.norrovel.dating.basic.splash.activity.SplashActivity;
import com.norrovel.dating.basic.user.activity.PatternSetActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.facebook.FacebookBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.norrovel.dating.basic.sign.Screens.idle;
import static com.norrovel.dating.basic.sign.Screens.next;
import static com.norrovel.dating.basic.sign.Screens.pick;
import static com.norrovel.dating.basic.sign.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign up as a new user: Splash → Register's three steps → the account is made on the server →
 * the first-photo page, whose Skip goes on (to the pattern-lock offer before Main).
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // The phone knows where it is: region is found by GPS and named by the geocoder
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.27);
        here.setLongitude(-97.74);
        shadowOf(lm).simulateLocation(here);
    }

    @After
    public void tearDown() throws Exception {
        // The second test puts a birth year into the shared FacebookBean. Clearing it here keeps
        // later tests from starting with Facebook data.
        FacebookBean.getInstance().clear();
        AppHost.stop();
    }

    @Test
    public void newUserSignsUpAndLandsOnFirstPhotoPage() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        tap(splash.findViewById(R.id.btnRegister));
        // next(splash) returns the intent the splash page started. The register activity is then
        // built from that intent, so it receives whatever extras Splash put there.
        Intent intent = next(splash);
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        idle();
        // This tip is the latest dialog at this point. It is closed first so that later dialog
        // lookups reach the pickers the steps open.
        ShadowDialog.getLatestDialog().dismiss(); // the one-time "sign up with Facebook" tip

        // Step one: the member count from site_constants, own gender, seeking, age range
        TextView note = (TextView) register.findViewById(R.id.tvNote);
        // The note must read the count text with "0" as the member count on this host.
        assertEquals(register.getString(R.string.tips_note_with_count, "0"), note.getText().toString());
        View continueOne = register.findViewById(R.id.btnContinue);
        // Continue starts disabled and turns on once own and seeking gender are both set.
        assertFalse(continueOne.isEnabled());
        tap(register.findViewById(R.id.btvOwnGender));
        pick(register, "Man");
        tap(register.findViewById(R.id.btvSeekingGender));
        pick(register, null); // Next keeps the seeking gender derived from "Man"
        assertTrue(continueOne.isEnabled());
        tap(continueOne);

        // Step two: birthday, region (GPS), living with, ethnicity, height, income, body, bike
        View continueTwo = register.findViewById(R.id.btnContinue);
        tap(register.findViewById(R.id.btvOwnAge));
        // The age picker is a DialogFragment tagged AgePickDialog. Its picker is set straight to
        // 34, and after Save the kept user's age reads "34" at the end of step three.
        DialogFragment age = (DialogFragment) register.getSupportFragmentManager().findFragmentByTag("AgePickDialog");
        ((NumberPicker) age.getView().findViewById(R.id.npAge)).setValue(34);
        tap(age.getView().findViewById(R.id.btnAgePickSave));
        tap(register.findViewById(R.id.btvLivingWith));
        pick(register, "Herpes (HSV)");
        tap(register.findViewById(R.id.btvEthnicity));
        pick(register, "Asian");
        tap(register.findViewById(R.id.btvHeight));
        // Height is confirmed with a null pick, as the seeking gender was, without naming a row.
        pick(register, null);
        tap(register.findViewById(R.id.btvIncome));
        pick(register, "Average");
        tap(register.findViewById(R.id.btvBodyType));
        pick(register, "Athletic");
        tap(register.findViewById(R.id.btvBikeType));
        pick(register, "Touring");
        // Every field of step two is filled at this point, so Continue must be enabled.
        assertTrue(continueTwo.isEnabled());
        tap(continueTwo);

        // Step three: email, username, password, agreement
        ((EditText) register.findViewById(R.id.etEmail)).setText("tom77@example.com");
        ((EditText) register.findViewById(R.id.etUsername)).setText("tom777");
        ((EditText) register.findViewById(R.id.etPassword)).setText("secret7");
        // The three text fields were filled by setText before the agreement box is tapped.
        // Continue then makes the account on the server, and the next intent must be the
        // first-photo page.
        tap(register.findViewById(R.id.cbAgreement));
        tap(register.findViewById(R.id.btnContinue));
        intent = next(register);
        assertEquals(InitUserProfileActivity.class.getName(), intent.getComponent().getClassName());
        // The kept user now carries the chosen username and the age from the picker.
        assertEquals("tom777", App.getUser_2().getUsername());
        assertEquals("34", App.getUser_2().getAge());

        InitUserProfileActivity init = Robolectric.buildActivity(InitUserProfileActivity.class, intent).setup().get();
        idle();
        // Skip must lead to the pattern-lock page with extra_need_open_main set to true, so Main
        // follows it.
        tap(init.findViewById(R.id.tvSkip));
        intent = next(init);
        assertEquals(PatternSetActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("extra_need_open_main", false));
    }

    @Test
    public void stepTwoContinueWaitsForEthnicityWhateverElseIsPicked() throws Exception {
        // Facebook gave only the birth year: step two opens and the age is picked by hand.
        FacebookBean.getInstance().setBirthday("1990");
        // Built directly, without Splash and its intent, so RegisterActivity starts with no
        // extras.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        idle();
        ShadowDialog.getLatestDialog().dismiss();
        tap(register.findViewById(R.id.btvOwnGender));
        pick(register, "Woman");
        tap(register.findViewById(R.id.btnContinue));

        View continueTwo = register.findViewById(R.id.btnContinue);
        tap(register.findViewById(R.id.btvOwnAge));
        DialogFragment age = (DialogFragment) register.getSupportFragmentManager().findFragmentByTag("AgePickDialog");
        // Save is tapped without touching the picker, so the picker's own starting value is kept.
        tap(age.getView().findViewById(R.id.btnAgePickSave));
        tap(register.findViewById(R.id.btvLivingWith));
        pick(register, "HPV (Human papillomavirus)");
        tap(register.findViewById(R.id.btvHeight));
        pick(register, null);
        tap(register.findViewById(R.id.btvIncome));
        pick(register, "Average");
        tap(register.findViewById(R.id.btvBikeType));
        pick(register, "Cruiser");
        tap(register.findViewById(R.id.btvBodyType));
        pick(register, "Slim");
        // All other choices of step two are made, in a different order than in the first test, yet
        // Continue stays disabled until ethnicity is picked.
        assertFalse(continueTwo.isEnabled());
        tap(register.findViewById(R.id.btvEthnicity));
        pick(register, "Other");
        assertTrue(continueTwo.isEnabled());
    }
}
