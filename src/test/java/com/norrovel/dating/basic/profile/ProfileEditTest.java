/*
 * Robolectric tests for editing anna88's own profile from the page openMyProfile returns. They
 * cover the about-text and looking-for dialogs, DetailsEditActivity, MyProfileEditActivity for
 * region and gender, and VerifyEmailActivity. Each edit is made in the dialog or page the tap
 * opens, then checked on the server through server() and on screen through text(). The failure
 * tests call ApiServer.shutdown after the page is open, so the page loads but the saves that
 * follow fail, and they check that each row is put back. next builds the page a tap asked to start
 * and asserts it is the expected class.
 */
package com.norrovel.dating.basic.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.basic.profile.activity.DetailsEditActivity;
import com.norrovel.dating.basic.profile.activity.MyProfileEditActivity;
import com.norrovel.dating.basic.profile.activity.VerifyEmailActivity;
import com.norrovel.dating.basic.profile.dialog.EditDialog;
import com.norrovel.dating.basic.profile.dialog.SeekingDialog;
import com.norrovel.dating.basic.sign.Screens;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserProfileAboutBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.dialog.AgePickerDialog;
import com.norrovel.dating.lib.dialog.LocationChooseDialog;
import com.norrovel.dating.lib.http.RestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiServer;

import static com.norrovel.dating.basic.profile.MyProfileFragmentTest.openMyProfile;
import static com.norrovel.dating.basic.profile.ProfileTestHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Editing my profile from its page: an about text, looking-for, a detail (and its rollback when
 * the save fails), region and gender; and verifying my email.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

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

    private static UserProfileBean server() throws Exception {
        // Reads the profile of the member App.getUser_2 returns, so it is only meaningful after
        // logIn.
        return RestClient.getUserProfile(App.getUser_2().getUsr_id()).execute().body();
    }

    private static <T extends Activity> T next(Class<T> page) {
        // Takes the next started intent off the application; each call moves on to the following
        // start, so the calls must follow the taps in order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private static String text(View row, int content) {
        // content is the id of the value inside row: tvEditItemContent on the profile page,
        // tvBeautyContent in dialogs and edit pages.
        return ((TextView) row.findViewById(content)).getText().toString();
    }

    @Test
    public void aboutMeAndLookingForAreSaved() throws Exception {
        MainActivityAries main = openMyProfile();
        View basic = main.findViewById(R.id.mBasicLayout);
        tap(basic.findViewById(R.id.beiAboutMe));
        // The editor is a dialog, so it is the latest dialog right after the tap; its etContent
        // field is filled directly rather than typed into.
        EditDialog edit = (EditDialog) ShadowDialog.getLatestDialog();
        edit.etContent.setText("I like long walks.");
        tap(edit.findViewById(R.id.btnDone));
        // The server copy and the profile row are each checked, and the editor must have closed
        // after a successful save.
        waitFor(() -> "I like long walks.".equals(server().getAbout().getAbout_me()));
        waitFor(() -> "I like long walks.".equals(text(basic.findViewById(R.id.beiAboutMe), R.id.tvEditItemContent)));
        assertFalse(edit.isShowing());

        tap(basic.findViewById(R.id.beiLookingFor));
        SeekingDialog seeking = (SeekingDialog) ShadowDialog.getLatestDialog();
        // btvLookingFor opens a list of choices that Screens.pick answers by label on main's
        // screen.
        tap(seeking.findViewById(R.id.btvLookingFor));
        Screens.pick(main, "Marriage");
        // Looking-for is stored on the server as a code string, and this is the value it reports
        // for "Marriage".
        waitFor(() -> "64".equals(server().getAbout().getLooking_for()));
        tap(seeking.findViewById(R.id.imgbutton_back));
        // The looking-for row is read after the dialog is closed, and it contains the picked
        // label.
        assertTrue(text(basic.findViewById(R.id.beiLookingFor), R.id.tvEditItemContent).contains("Marriage"));
    }

    /** Opens Details from my profile's detail section. */
    private static DetailsEditActivity openDetails(MainActivityAries main) throws Exception {
        // Tapping the lnlRootView of the detail section opens Details.
        tap(main.findViewById(R.id.mDetailLayout).findViewById(R.id.lnlRootView));
        return next(DetailsEditActivity.class);
    }

    @Test
    public void detailPickedIsSavedAndShownOnMyProfile() throws Exception {
        MainActivityAries main = openMyProfile();
        DetailsEditActivity details = openDetails(main);
        tap(details.findViewById(R.id.betPoliticalBeliefs));
        Screens.pick(details, "Moderate");
        // The server stores the political belief as a code string, while the row shows its label.
        waitFor(() -> "3".equals(server().getDetail().getPersonalinfo().getPolitical()));
        assertEquals("Moderate", text(details.findViewById(R.id.betPoliticalBeliefs), R.id.tvBeautyContent));
        // a row of many choices sends their total
        tap(details.findViewById(R.id.betLanguage));
        Screens.pick(details, "French");
        waitFor(() -> "2".equals(server().getDetail().getPersonalinfo().getLanguage()));
        TextView home = (TextView) main.findViewById(R.id.mDetailLayout).findViewById(R.id.tvHome);
        // Once both details are set, the detail section on my profile joins them into one phrase,
        // language first, then politics.
        assertEquals("Speaks French, Moderate in politics", home.getText().toString());
    }

    @Test
    public void failedSavesLeaveMyProfileAsItWas() throws Exception {
        MainActivityAries main = openMyProfile();
        View basic = main.findViewById(R.id.mBasicLayout);
        String aboutMe = text(basic.findViewById(R.id.beiAboutMe), R.id.tvEditItemContent);
        String lookingFor = text(basic.findViewById(R.id.beiLookingFor), R.id.tvEditItemContent);
        // The server is stopped only after the page has loaded, so only the saves that follow
        // fail.
        ApiServer.shutdown();

        // an about text: the editor stays open for another try
        tap(basic.findViewById(R.id.beiAboutMe));
        EditDialog edit = (EditDialog) ShadowDialog.getLatestDialog();
        edit.etContent.setText("I like long walks.");
        tap(edit.findViewById(R.id.btnDone));
        // The latest dialog after Done is the loading dialog; once it closes, the failed save is
        // over and the editor can be checked.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        // The editor stays open with the text, and closing it with ivBack leaves the about row
        // unchanged.
        assertTrue(edit.isShowing());
        tap(edit.findViewById(R.id.ivBack));
        assertEquals(aboutMe, text(basic.findViewById(R.id.beiAboutMe), R.id.tvEditItemContent));

        // looking-for: the pick is taken back
        tap(basic.findViewById(R.id.beiLookingFor));
        SeekingDialog seeking = (SeekingDialog) ShadowDialog.getLatestDialog();
        tap(seeking.findViewById(R.id.btvLookingFor));
        Screens.pick(main, "Friendship");
        // After the failed save, the looking-for row inside the dialog drops the picked label.
        waitFor(() -> !text(seeking.findViewById(R.id.btvLookingFor), R.id.tvBeautyContent).contains("Friendship"));
        tap(seeking.findViewById(R.id.imgbutton_back));
        assertEquals(lookingFor, text(basic.findViewById(R.id.beiLookingFor), R.id.tvEditItemContent));

        // a detail: the row and my profile's detail section go back
        DetailsEditActivity details = openDetails(main);
        tap(details.findViewById(R.id.betPoliticalBeliefs));
        Screens.pick(details, "Moderate");
        // A failed detail save sets the row back to the label_edit placeholder instead of showing
        // "Moderate".
        waitFor(() -> details.getString(R.string.label_edit).equals(
                text(details.findViewById(R.id.betPoliticalBeliefs), R.id.tvBeautyContent)));
        TextView home = (TextView) main.findViewById(R.id.mDetailLayout).findViewById(R.id.tvHome);
        // The detail section passes if tvHome is hidden or shows no politics phrase.
        assertFalse(home.isShown() && home.getText().toString().contains("politics"));
    }

    @Test
    public void failedAgePickLeavesAnUnsetRangeUnset() throws Exception {
        MainActivityAries main = openMyProfile();
        View basic = main.findViewById(R.id.mBasicLayout);
        // a profile with no match-age range stored, as the server sends one that was never set
        UserProfileAboutBean about = App.getUser_2().getComplete_profile_info().getAbout();
        // With both bounds cleared on the cached profile, the age row starts out as an unset range
        // when the seeking dialog opens.
        about.setMatch_age_min(null);
        about.setMatch_age_max(null);
        ApiServer.shutdown();

        tap(basic.findViewById(R.id.beiLookingFor));
        SeekingDialog seeking = (SeekingDialog) ShadowDialog.getLatestDialog();
        // age keeps the row's label from before the pick, so it can be compared after the
        // rollback.
        String age = text(seeking.findViewById(R.id.btvAge), R.id.tvBeautyContent);
        tap(seeking.findViewById(R.id.btvAge));
        AgePickerDialog picker = (AgePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's values are set directly to 30 and 40 before saving.
        picker.mAgePicker.setCurrentLowAgeValue(30);
        picker.mAgePicker.setCurrentHighAgeValue(40);
        tap(picker.findViewById(R.id.btnAgeSave));
        // The row would read "30-40" (low, a dash, then high) if the pick had stuck; the test
        // waits until it no longer does.
        waitFor(() -> !"30-40".equals(text(seeking.findViewById(R.id.btvAge), R.id.tvBeautyContent)));

        // the pick is taken back: the picker and the dialog open again, with no "null" range
        tap(seeking.findViewById(R.id.btvAge));
        AgePickerDialog again = (AgePickerDialog) ShadowDialog.getLatestDialog();
        // A new picker opens, which shows the first one was dismissed and the row still responds.
        assertTrue(again != picker && again.isShowing());
        tap(again.findViewById(R.id.btnAgeCancel));
        assertEquals(age, text(seeking.findViewById(R.id.btvAge), R.id.tvBeautyContent));
        tap(seeking.findViewById(R.id.imgbutton_back));
        // The looking-for summary must not show "null", as it would if the unset bounds were
        // printed as text.
        assertFalse(text(basic.findViewById(R.id.beiLookingFor), R.id.tvEditItemContent).contains("null"));
        tap(basic.findViewById(R.id.beiLookingFor));
        SeekingDialog reopened = (SeekingDialog) ShadowDialog.getLatestDialog();
        // Reopening builds a new seeking dialog that shows the same unset age label as before the
        // failed pick.
        assertTrue(reopened != seeking && reopened.isShowing());
        assertEquals(age, text(reopened.findViewById(R.id.btvAge), R.id.tvBeautyContent));
    }

    @Test
    public void regionAndGenderAreSaved() throws Exception {
        MainActivityAries main = openMyProfile();
        // itvAgeAndRegion opens MyProfileEditActivity, where region and gender are edited.
        tap(main.findViewById(R.id.itvAgeAndRegion));
        MyProfileEditActivity edit = next(MyProfileEditActivity.class);

        tap(edit.findViewById(R.id.btvRegion));
        LocationChooseDialog region = (LocationChooseDialog) ShadowDialog.getLatestDialog();
        ((EditText) region.findViewById(R.id.zip_et)).setText("60601");
        tap(region.findViewById(R.id.ibDone));
        waitFor(() -> "Chicago".equals(server().getAccount().getCity()));
        assertFalse(region.isShowing());
        // The region row shows the state, a comma, then the city.
        assertEquals("IL, Chicago", text(edit.findViewById(R.id.btvRegion), R.id.tvBeautyContent));

        tap(edit.findViewById(R.id.btvGender));
        Screens.pick(edit, "Man");
        // The gender code reaches both the server and the cached user from App.getUser_2, while
        // the row shows the label.
        waitFor(() -> "1".equals(server().getAccount().getGender()));
        assertEquals("1", App.getUser_2().getGender());
        assertEquals("Man", text(edit.findViewById(R.id.btvGender), R.id.tvBeautyContent));
    }

    @Test
    public void emailVerificationIsSent() throws Exception {
        // Nothing in the app starts this page: it is opened by its class, as a link to it would.
        VerifyEmailActivity verify = Robolectric.buildActivity(VerifyEmailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VerifyEmailActivity.class)).setup().get();
        assertEquals("anna88@example.com", ((TextView) verify.findViewById(R.id.tvCurrentVerifyEmail)).getText().toString());
        tap(verify.findViewById(R.id.btnVerifyEmail));
        View sent = verify.findViewById(R.id.lnlVerifyEmailSend);
        // After sending, the sent view lnlVerifyEmailSend replaces the layoutVerifyEmail form.
        waitFor(() -> sent.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, verify.findViewById(R.id.layoutVerifyEmail).getVisibility());
    }
}
