/*
 * Drives the question pages through the running app against the API the tests talk to, always as a
 * member who was just registered and logged in. Each test first sets answers straight over the
 * API, then opens QuestionActivity or a profile and checks what the pages show. Pages are found
 * through their fragments, and views through the ids on those pages. Every check that waits on
 * network work polls with Members.waitFor rather than asserting at once. The last controller a
 * test builds is kept in shown so that tearDown can close it.
 */
package com.norrovel.dating.question;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.profile.activity.UserProfileActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.bean.question.QuestionListResBean;
import com.norrovel.dating.lib.bean.question.QuestionResBean;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.question.activity.ProfileQuestionActivity;
import com.norrovel.dating.question.activity.QuestionActivity;
import com.norrovel.dating.question.fragment.AnsweredFragment;
import com.norrovel.dating.question.fragment.UnansweredFragment;
import com.norrovel.dating.question.http.HttpApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Questions, from My profile: the unanswered tab asks, answers and skips; the answered tab lists
 * the answers, answers one again and clears one; another member's answered question shows on their
 * profile and opens their answers. All against the API stand-in, after a log-in.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionActivityTest {

    /**
     * The controller of the page a test opened last, set by openQuestions and by the
     * profile-answers test; it stays null if a test fails before opening one.
     */
    private ActivityController<?> shown;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // The app keeps its last tap time, but the clock restarts with each test
        Field lastTap = ViewUtils.class.getDeclaredField("sLastClickTime");
        lastTap.setAccessible(true);
        // The null target works only because the field is static; it is reset before any page
        // opens, so the first tap of each test is measured from this value rather than from a time
        // left over by an earlier test.
        lastTap.set(null, -1L);
    }

    @After
    public void tearDown() throws Exception {
        // the user leaves the page
        if (shown != null) {
            // The page is paused, stopped and destroyed in lifecycle order before AppHost.stop, so
            // the page finishes while the app host is still up.
            shown.pause().stop().destroy();
        }
        AppHost.stop();
    }

    @Test
    public void answerAndSkipQuestions() throws Exception {
        Members.register("quinn77");
        Members.logIn("quinn77");
        // False opens the page with questions still to answer, so the unanswered tab starts with
        // the first question.
        QuestionActivity activity = openQuestions(false);
        View page = fragment(activity, UnansweredFragment.class).getView();
        final TextView question = (TextView) page.findViewById(R.id.tvQuestion);
        // Position 2 is the third answer row; the check further down shows that it is stored as
        // answer id "3".
        assertTrue(Members.waitFor(() -> "What matters most on a first date?".equals(question.getText().toString())));

        ((ListView) page.findViewById(R.id.lvAnswer)).performItemClick(null, 2, 2);
        Members.button(page, R.id.btnAnswer).performClick();
        assertTrue(Members.waitFor(() -> "How do you spend a free weekend?".equals(question.getText().toString())));

        // A skip only moves on to the next question; the one answered list entry checked below
        // shows that nothing is stored for it.
        Members.button(page, R.id.btnSkip).performClick();
        assertTrue(Members.waitFor(() -> "Do you want children?".equals(question.getText().toString())));

        List<QuestionResBean> answered = answered("");
        assertEquals(1, answered.size());
        assertEquals("3", answered.get(0).selectedAnswerId);
        // the answered tab got it without a reload
        assertEquals(1, answeredList(activity).getAdapter().getItemCount());
    }

    @Test
    public void answerAgainAndClearAnAnsweredQuestion() throws Exception {
        Members.register("quinn77");
        Members.logIn("quinn77");
        // Question 1 gets answer 1 and question 2 gets answer 4, so the answered tab should list
        // two rows, with question 1 first.
        HttpApiClient.answerQuestion("1", "1").execute();
        HttpApiClient.answerQuestion("2", "4").execute();
        final QuestionActivity activity = openQuestions(true);
        final RecyclerView list = answeredList(activity);
        // Both counts are awaited because the adapter can hold items before the rows are laid out,
        // and getChildAt needs laid-out rows.
        assertTrue(Members.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2));

        // a tap opens the question to answer it again
        list.getChildAt(0).findViewById(R.id.flQuestion).performClick();
        final View detail = activity.findViewById(R.id.svQuestionView);
        assertEquals(View.VISIBLE, detail.getVisibility());
        ((ListView) detail.findViewById(R.id.lvAnswer)).performItemClick(null, 2, 2);
        // The pause lets the looper and the click clock run on between the row tap and the button
        // tap.
        Members.pause();
        Members.button(detail, R.id.btnAnswer).performClick();
        assertTrue(Members.waitFor(() -> detail.getVisibility() == View.GONE));
        // Row 0 is question 1, so its answer changing from "1" to "3" shows that answering again
        // replaces the answer rather than adding one.
        assertEquals("3", answered("").get(0).selectedAnswerId);

        // a long press offers to clear the answer
        list.getChildAt(1).findViewById(R.id.flQuestion).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Tapping the dialog's positive button confirms the clear; row 1 is question 2, so only
        // question 1 should remain.
        dialog.findViewById(com.norrovel.dating.lib.R.id.btn_pos).performClick();
        assertTrue(Members.waitFor(() -> list.getAdapter().getItemCount() == 1));
        assertEquals(1, answered("").size());
        assertEquals("1", answered("").get(0).question_id);
    }

    @Test
    public void anotherMembersAnsweredQuestionOnTheirProfileOpensTheirAnswers() throws Exception {
        // The user id that register returns is what the profile is opened with.
        String bella = Members.register("bella90");
        Members.logIn("bella90");
        HttpApiClient.answerQuestion("3", "8").execute();
        // Quinn logs in last, so Bella's profile is seen by another member.
        Members.register("quinn77");
        Members.logIn("quinn77");

        // her profile, as a browse card opens it, shows her answer; a tap opens her answers
        UserProfileItemBean item = new UserProfileItemBean();
        item.setUsr_id(bella);
        IntentUtils.toUserProfile(App.getInstance(), item);
        Activity profile = Robolectric.buildActivity(UserProfileActivity.class,
                shadowOf(App.getInstance()).getNextStartedActivity()).setup().get();
        final View questions = profile.findViewById(R.id.lnlQuestions);
        assertTrue(Members.waitFor(() -> questions.getVisibility() == View.VISIBLE));
        assertEquals("No", ((TextView) questions.findViewById(R.id.tvAnswer)).getText().toString());
        questions.performClick();
        shown = Robolectric.buildActivity(ProfileQuestionActivity.class, shadowOf(profile).getNextStartedActivity()).setup();
        ProfileQuestionActivity activity = (ProfileQuestionActivity) shown.get();
        final ListView list = (ListView) activity.findViewById(R.id.lvQuestion);
        assertTrue(Members.waitFor(() -> list.getChildCount() == 1));
        View row = list.getChildAt(0);
        assertEquals("Do you want children?", ((TextView) row.findViewById(R.id.tvQuestion)).getText().toString());
        assertEquals("No", ((TextView) row.findViewById(R.id.tvAnswer)).getText().toString());
    }

    @Test
    public void answeringTheLastQuestionListsItAndShowsAllAnswered() throws Exception {
        Members.register("quinn77");
        Members.logIn("quinn77");
        // Each pair is a question id and an answer id: questions 1 to 4 are answered, which leaves
        // the fifth as the only unanswered one.
        for (String[] qa : new String[][]{{"1", "1"}, {"2", "4"}, {"3", "7"}, {"4", "10"}}) {
            HttpApiClient.answerQuestion(qa[0], qa[1]).execute();
        }
        QuestionActivity activity = openQuestions(false);
        final View page = fragment(activity, UnansweredFragment.class).getView();
        final TextView question = (TextView) page.findViewById(R.id.tvQuestion);
        final RecyclerView list = answeredList(activity);
        assertTrue(Members.waitFor(() -> "How often do you work out?".equals(question.getText().toString())
                && list.getAdapter().getItemCount() == 4));

        ((ListView) page.findViewById(R.id.lvAnswer)).performItemClick(null, 0, 0);
        Members.button(page, R.id.btnAnswer).performClick();
        // The empty view shows once no question is left; the answered tab then counts 5 without a
        // reload, matching the server.
        assertTrue(Members.waitFor(() -> page.findViewById(R.id.lnlEmpty).getVisibility() == View.VISIBLE));
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(5, answered("").size());
    }

    @Test
    public void answerWithoutAChoiceAsksForOne() throws Exception {
        Members.register("quinn77");
        Members.logIn("quinn77");
        QuestionActivity activity = openQuestions(false);
        final View page = fragment(activity, UnansweredFragment.class).getView();
        // Waiting for the button makes sure the question has loaded before the tap.
        assertTrue(Members.waitFor(() -> Members.button(page, R.id.btnAnswer).getVisibility() == View.VISIBLE));

        Members.button(page, R.id.btnAnswer).performClick();
        // Running the looper lets the toast be posted before it is read.
        Members.pause();
        assertEquals(activity.getString(R.string.question_label_answer_request), ShadowToast.getTextOfLatestToast());
        assertEquals(0, answered("").size());
    }

    private QuestionActivity openQuestions(boolean allAnswered) {
        Bundle bundle = new Bundle();
        // Members.openPage starts the page by its name with this flag, and the started intent is
        // then built into a QuestionActivity through its full setup.
        bundle.putBoolean("is_all_question_answered", allAnswered);
        shown = Robolectric.buildActivity(QuestionActivity.class, Members.openPage("Question", bundle)).setup();
        return (QuestionActivity) shown.get();
    }

    private static List<QuestionResBean> answered(String profileId) throws Exception {
        // Asks the API for the logged-in member's answered questions, with the first argument
        // fixed at 1, and returns the res list of the body.
        QuestionListResBean list = HttpApiClient.getQuestionList(1, profileId).execute().body();
        return list.res;
    }

    private static RecyclerView answeredList(QuestionActivity activity) {
        return (RecyclerView) fragment(activity, AnsweredFragment.class).getView().findViewById(R.id.mRecyclerView);
    }

    /**
     * Returns the first fragment of the given type, or fails the test by naming it instead of
     * giving a later null-pointer error.
     */
    private static <T extends Fragment> T fragment(QuestionActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
