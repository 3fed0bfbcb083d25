/*
 * Robolectric test of the profile edit page, reached from the age-and-region row of anna's
 * profile. It saves a relationship status picked by its displayed label and a birthday set in the
 * date dialog, then checks each value on the server. The birth year is read back through a fresh
 * log-in answer and also in the cached user in App.
 */
package com.norrovel.dating.basic.profile;

import android.content.Intent;
import android.widget.DatePicker;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.basic.profile.activity.MyProfileEditActivity;
import com.norrovel.dating.basic.profile.dialog.DatePickerDialog;
import com.norrovel.dating.basic.sign.Screens;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static com.norrovel.dating.basic.profile.ProfileTestHelper.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyProfileEditActivityTest {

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
     * Reads the logged-in member's profile from the server on each call, so waitFor sees new
     * values.
     */
    private static UserProfileBean server() throws Exception {
        return RestClient.getUserProfile(App.getUser_2().getUsr_id()).execute().body();
    }

    @Test
    public void relationshipAndBirthdayAreSaved() throws Exception {
        MainActivityAries main = MyProfileFragmentTest.openMyProfile();
        tap(main.findViewById(R.id.itvAgeAndRegion));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MyProfileEditActivity edit = Robolectric.buildActivity(MyProfileEditActivity.class, intent).setup().get();

        tap(edit.findViewById(R.id.btvRelationship));
        // The label for relationship key "4" comes from MustacheManager, so Screens.pick chooses
        // by the text shown; the server is expected to store the key "4".
        String divorced = MustacheManager.getInstance().getRelationshipStatus().getData("4", "");
        Screens.pick(edit, divorced);
        waitFor(() -> "4".equals(server().getAbout().getRelationship_status()));

        tap(edit.findViewById(R.id.btvBirthday));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The birthday is 1 January of the current year minus 40; updateDate takes a zero-based
        // month.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 40;
        dialog.mDatePicker.updateDate(year, 0, 1);
        tap(dialog.findViewById(R.id.btnDateSave));
        // A new log-in answer carries the saved birth year, and App's cached user must then hold
        // the same year.
        waitFor(() -> String.valueOf(year).equals(RestClient.login("anna88", "secret1", "", "").execute().body()
                .getAge_year()));
        assertEquals(String.valueOf(year), App.getUser_2().getAge_year());
    }
}
