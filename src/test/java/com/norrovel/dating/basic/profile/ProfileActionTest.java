/*
 * Robolectric tests that drive UserProfileActivity with anna88 viewing bob77's profile, then check
 * each action against the server's copy of that profile, read back through RestClient. setUp
 * registers both members and logs in as anna88, and tearDown stops AppHost, so every test starts
 * with new accounts. open clears the profile question raised by the first profile viewed, and menu
 * opens the action sheet that tapSheetItem then picks from. The tests reopen the sheet before
 * every pick. Results are checked inside waitFor rather than asserted straight after the tap.
 */
package com.norrovel.dating.basic.profile;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.profile.activity.UserProfileActivity;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.message.singlechat.activity.ChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.norrovel.dating.basic.profile.ProfileTestHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Acting on another member's profile: like, unlike and less-like from the menu, a report, a
 * comment, and the question about my own profile that viewing it brings up.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileActionTest {

    /**
     * Both are registered again for each test; anna is the viewer unless a test logs in as bob.
     */
    private UserBean bob, anna;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        forgetLastClick();
        bob = register("bob77", 1);
        anna = register("anna88", 2);
        // Logging in last leaves anna88 as the current member once setUp ends, even though bob77
        // was registered first.
        logIn("anna88");
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /** Bob's profile as anna sees it on the server. */
    private UserProfileBean.StatusBean bobStatus() throws Exception {
        // The result depends on who logIn set last; execute() runs the request on the calling
        // thread, and a missing body would throw here.
        return RestClient.getUserProfile(bob.getUsr_id()).execute().body().getStatus();
    }

    /**
     * Opens the profile; the first one viewed today asks about my empty about text, and the user
     * puts that off.
     */
    private static UserProfileActivity open(UserBean user) throws Exception {
        UserProfileActivity activity = openProfile(user);
        // The question must be on screen before btn_neg is tapped; otherwise question() returns
        // null and the tap has no view.
        waitFor(() -> question() != null);
        tap(question().findViewById(R.id.btn_neg));
        return activity;
    }

    /** Opens the profile menu and returns its items' labels. */
    private static List<String> menu(UserProfileActivity activity) throws Exception {
        tap(activity.findViewById(R.id.user_profile_report_btn));
        // The sheet is taken as the latest dialog, and each child of lnlActionSheetItems is read
        // as a TextView, in display order.
        LinearLayout items = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.lnlActionSheetItems);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            labels.add(((TextView) items.getChildAt(i)).getText().toString());
        }
        return labels;
    }

    @Test
    public void likeThenUnlikeThenLessLikeFromTheMenu() throws Exception {
        uploadPhoto(2);
        UserProfileActivity activity = open(bob);

        assertTrue(menu(activity).contains(activity.getString(R.string.profile_menu_like)));
        tapSheetItem(activity.getString(R.string.profile_menu_like));
        // The like status comes back as the string "1" or "0", so it is compared as text.
        waitFor(() -> "1".equals(bobStatus().getLike()));

        List<String> liked = menu(activity);
        // Once bob is liked, the menu no longer offers less-like; it comes back only after the
        // unlike below.
        assertFalse(liked.contains(activity.getString(R.string.profile_menu_less_like_this)));
        tapSheetItem(activity.getString(R.string.profile_menu_unlike));
        waitFor(() -> "0".equals(bobStatus().getLike()));

        // The returned labels are ignored: this call only reopens the sheet so tapSheetItem has
        // items to pick from.
        menu(activity);
        tapSheetItem(activity.getString(R.string.profile_menu_less_like_this));
        waitFor(() -> "1".equals(bobStatus().getLess_like()));
    }

    @Test
    public void unmatchLeavesTheirLikeShown() throws Exception {
        logIn("bob77");
        uploadPhoto(2);
        // Each member uploads a photo and calls meetAction on the other with an empty second
        // argument; after both calls they match, and the profile opens showing it.
        assertTrue(HttpApiClient.meetAction(anna.getUsr_id(), "").execute().isSuccessful());
        logIn("anna88");
        uploadPhoto(2);
        assertTrue(HttpApiClient.meetAction(bob.getUsr_id(), "").execute().isSuccessful());
        UserProfileActivity activity = open(bob);
        TextView eachOther = (TextView) activity.findViewById(R.id.tv_each_other);
        // A mutual match sets tv_each_other to the Each_other text.
        assertEquals(activity.getString(R.string.Each_other), eachOther.getText().toString());

        menu(activity);
        tapSheetItem(activity.getString(R.string.profile_menu_unmatch));
        waitFor(() -> "0".equals(bobStatus().getMutually_like()));
        // After unmatching, bob's like of anna still stands, so the label changes to they_like_you
        // rather than clearing, and like is offered again.
        waitFor(() -> activity.getString(R.string.they_like_you).equals(eachOther.getText().toString()));
        assertTrue(menu(activity).contains(activity.getString(R.string.profile_menu_like)));
    }

    @Test
    public void chatOpensWithTheMember() throws Exception {
        UserProfileActivity activity = open(bob);
        tap(activity.findViewById(R.id.ivMessage));
        // The tap only records the intent; ChatActivity is built from it by hand so its title can
        // be read.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        idle();
        assertEquals("bob77", ((TextView) chat.findViewById(R.id.tvTitleCenter)).getText().toString());
    }

    @Test
    public void reportIsSentAndThanked() throws Exception {
        UserProfileActivity activity = open(bob);
        menu(activity);
        tapSheetItem(activity.getString(R.string.profile_menu_report));
        Dialog report = ShadowDialog.getLatestDialog();
        RecyclerView reasons = (RecyclerView) report.findViewById(R.id.rvReportList);
        // Picks the first reason; getChildAt(0) needs the list to have laid out at least one row.
        tap(reasons.getChildAt(0));
        tap(report.findViewById(R.id.btnSendReport));
        waitFor(() -> !report.isShowing());
        // This is read only after the report dialog has closed, so the latest dialog is the thanks
        // dialog and not the report.
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.Reported_common_words),
                ((TextView) thanks.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void commentShowsInTheCommentsSection() throws Exception {
        UserProfileActivity activity = open(bob);
        EditText comment = (EditText) activity.findViewById(R.id.etComment);
        comment.requestFocus();
        View submit = activity.findViewById(R.id.btnSubmit);
        // Text of spaces only counts as empty, so submit stays disabled until there is real text.
        comment.setText("   ");
        assertFalse(submit.isEnabled());
        comment.setText("Nice smile");
        assertTrue(submit.isEnabled());
        tap(submit);
        RecyclerView comments = (RecyclerView) activity.findViewById(R.id.rvComments);
        waitFor(() -> comments.getChildCount() == 1);
        // Rows show the commenter's name, a colon and the text; after sending, the input box is
        // cleared.
        assertEquals("anna88: Nice smile", ((TextView) comments.getChildAt(0).findViewById(R.id.tvContent)).getText().toString());
        assertEquals("", comment.getText().toString());

        // bob sees it on his profile as the server keeps it
        logIn("bob77");
        // Logged in as bob, this is his own profile, and it carries the comment count and list.
        UserProfileBean mine = RestClient.getUserProfile(bob.getUsr_id()).execute().body();
        assertEquals(1, mine.getProfile_comments_cnt());
        assertEquals("Nice smile", mine.getProfile_comments().get(0).getText());
    }

    @Test
    public void viewingAProfileAsksOnceADayAboutMyEmptyAboutText() throws Exception {
        UserProfileActivity activity = openProfile(bob);
        waitFor(() -> question() != null);
        // Accepting the question with btn_pos finishes the profile activity.
        tap(question().findViewById(R.id.btn_pos));
        assertTrue(activity.isFinishing());

        // asked once today: the next profile viewed asks nothing
        openProfile(bob);
        // Pending work runs first, so a question that was going to appear would already be showing
        // when it is checked.
        idle();
        assertNull(question());
    }

    /** The profile question on screen, if any. */
    private static Dialog question() {
        // Returns the dialog only if it is the latest, is showing and has a txt_title that reads
        // label_profile_question_title; other titled dialogs, such as the report thanks, give
        // null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.txt_title) == null) {
            return null;
        }
        String title = ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString();
        return title.equals(dialog.getContext().getString(R.string.label_profile_question_title)) ? dialog : null;
    }
}
