/*
 * Shows unanswered and answered questions in two tabs, plus an inline panel for changing the
 * answer to an answered question. The answered-tab fragment calls onQuestionAnswerAgain through
 * the listener interface. That call stores the question in mQuestionResBean, slides the tab area
 * out and the question panel in, and the back action reverses it. The answer button does nothing
 * until a question is stored. It closes the panel at once when the choice is unchanged, and
 * otherwise sends a request before updating the fragment. The skip button sends a request, removes
 * the question from the fragment and posts a change event. Both pending calls are cancelled in
 * onDestroy.
 */
package com.norrovel.dating.question.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.norrovel.dating.lib.adapter.ThemeIndicatorAdapter;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.SubTabBean;
import com.norrovel.dating.lib.bean.question.QuestionAnswerAgainResBean;
import com.norrovel.dating.lib.bean.question.QuestionResBean;
import com.norrovel.dating.lib.event.OnQuestionAnswerChangeEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.question.R;
import com.norrovel.dating.question.fragment.AnsweredFragment;
import com.norrovel.dating.question.fragment.UnansweredFragment;
import com.norrovel.dating.question.http.HttpApiClient;
import com.norrovel.dating.question.listener.QuestionEventListener;
import com.norrovel.dating.question.widget.QuestionView;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

@BindLayoutById(layoutId = "activity_question")
public class QuestionActivity extends ToolbarActivity implements QuestionEventListener {

    @BindViewById
    private LinearLayout lnlAllQuestions;

    private ThemeIndicatorAdapter indicatorAdapter;

    @BindViewById
    private ViewPager mViewPager;

    @BindViewById
    private FixedIndicatorView mIndicatorView;

    private IndicatorViewPager mIndicatorViewPager;

    @BindViewById
    private LinearLayout lnlQuestionView;

    private Animation leftOutAnim;

    private Animation leftInAnim;

    private Animation rightOutAnim;

    private Animation rightInAnim;

    @BindViewById
    private ScrollView svQuestionView;

    private QuestionView mAnsweredQuestionView;

    @BindViewById
    private Button btnAnswer;

    /**
     * Question currently open in the panel, set only by onQuestionAnswerAgain; while it is null
     * the answer and skip actions do nothing.
     */
    private QuestionResBean mQuestionResBean;

    private Call mAnswerQuestionCall;
    private Call skipAnsweredQuestionCall;

    /**
     * Id of the question skipped while the panel was last opened; the empty string means none, and
     * it is reset each time a question is opened.
     */
    private String skippedQuestionId = "";

    /**
     * Picks the starting tab: false opens the unanswered tab (index 0), true opens the answered
     * tab (index 1).
     */
    private boolean isAllQuestionAnswered = false;

    @Override
    protected void getExtraData() {
        Intent it = getIntent();
        if (it != null) {
            isAllQuestionAnswered = it.getBooleanExtra("is_all_question_answered", false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.question_title);
    }

    @Override
    protected void initUI() {
        mIndicatorViewPager = new IndicatorViewPager(mIndicatorView, mViewPager);
        mIndicatorView.setScrollBar(ViewUtils.getColorBar(mIndicatorView));
        // Asks the pager to keep up to two pages off screen, which covers both tabs here so
        // neither fragment is dropped while switching.
        mIndicatorViewPager.setPageOffscreenLimit(2);

        List<SubTabBean> subTabList = new ArrayList<>();
        // Tab order fixes the indices used elsewhere: 0 is unanswered and 1 is answered, matching
        // getFragmentForPage, the start-tab choice and selectPage.
        subTabList.add(new SubTabBean(R.string.question_title_unanswer, getFragmentForPage(0)));
        subTabList.add(new SubTabBean(R.string.question_title_answer, getFragmentForPage(1)));
        indicatorAdapter = new ThemeIndicatorAdapter(mContext, getSupportFragmentManager(), subTabList);
        mIndicatorViewPager.setAdapter(indicatorAdapter);
        mIndicatorViewPager.setOnIndicatorPageChangeListener(ViewUtils.getOnIndicatorPageChangeListener(mIndicatorViewPager));

        mAnsweredQuestionView = new QuestionView(mContext);
        // Inserted at child index 1 of lnlQuestionView, so it sits directly after that layout's
        // first child.
        lnlQuestionView.addView(mAnsweredQuestionView, 1);

        leftOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_left_out);
        leftInAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);
        rightOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_right_out);
        rightInAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_right_in);

        if (!isAllQuestionAnswered) {
            ViewUtils.setSelectTab(mIndicatorViewPager, 0);
            mViewPager.setCurrentItem(0);
        } else {
            ViewUtils.setSelectTab(mIndicatorViewPager, 1);
            mViewPager.setCurrentItem(1);
        }

    }

    /**
     * Builds a new fragment per call; any position other than 0 or 1 returns null.
     */
    public Fragment getFragmentForPage(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new UnansweredFragment();
                break;
            case 1:
                AnsweredFragment answeredFragment = new AnsweredFragment();
                // Only the answered tab gets this activity as listener, so only it can open the
                // re-answer panel.
                answeredFragment.setListener(this);
                fragment = answeredFragment;
                break;
        }
        return fragment;
    }

    @Override
    public void onQuestionAnswerAgain(QuestionResBean mQuestionResBean) {
        this.mQuestionResBean = mQuestionResBean;
        // clearAnimation before startAnimation stops any slide still running from an earlier open
        // or close before the new one begins.
        lnlAllQuestions.clearAnimation();
        lnlAllQuestions.startAnimation(leftOutAnim);
        lnlAllQuestions.setVisibility(View.GONE);
        svQuestionView.clearAnimation();
        svQuestionView.startAnimation(leftInAnim);
        svQuestionView.setVisibility(View.VISIBLE);
        btnAnswer.setText(ViewUtils.getString(R.string.re_answer));
        // Clearing the skipped id lets the skip button send a request for the newly opened
        // question, even one skipped in an earlier visit.
        skippedQuestionId = "";
        mAnsweredQuestionView.refresh(mQuestionResBean);
    }


    @Override
    public void onBackPressed() {
        // isShown is true only while the question panel is visible, so back first returns to the
        // tabs and restores the button text; only with the panel hidden does it leave the
        // activity.
        if (svQuestionView.isShown()) {
            lnlAllQuestions.clearAnimation();
            lnlAllQuestions.startAnimation(rightInAnim);
            lnlAllQuestions.setVisibility(View.VISIBLE);
            btnAnswer.setText(ViewUtils.getString(R.string.question_btn_answer));
            svQuestionView.clearAnimation();
            svQuestionView.startAnimation(rightOutAnim);
            svQuestionView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @OnClickEvent(ids = {"btnAnswer", "btnSkip"})
    public void onClickEvent(View view) {
        // Returns early on a fast repeated tap, so one tap cannot fire two requests.
        if (mContext == null || ViewUtils.isFastClick())
            return;
        int id = view.getId();
        if (id == R.id.btnAnswer) {
            answerQuestion();
        } else if (id == R.id.btnSkip) {
            skipAnsweredQuestion();
        }
    }

    private void answerQuestion() {
        if (mQuestionResBean == null)
            return;
        // Three cases: with no choice a toast asks for one; an unchanged choice (for example "a"
        // equal to selectedAnswerId "a") closes the panel with no request; a different choice goes
        // to the server first.
        if (TextUtils.isEmpty(mAnsweredQuestionView.getSelectedAnswer())) {
            ToastUtils.textToast(R.string.question_label_answer_request);
        } else if (mAnsweredQuestionView.getSelectedAnswer().equals(mQuestionResBean.selectedAnswerId)) {
            onQuestionAnswered();
        } else {
            mAnswerQuestionCall = HttpApiClient.questionAnswerAgain(mQuestionResBean.question_id, mAnsweredQuestionView.getSelectedAnswer());
            mAnswerQuestionCall.enqueue(new CustomCallBack<QuestionAnswerAgainResBean>() {
                @Override
                public void onError(BaseBean errorBean) {
                    // As in the other callbacks, error code "100" shows no toast.
                    if (!errorBean.getErrcode().equals("100")) {
                        ToastUtils.textToast(mContext, errorBean.getErrmsg());
                    }
                }

                @Override
                public void onSuccess(Call<QuestionAnswerAgainResBean> call, QuestionAnswerAgainResBean questionResBean) {
                    // Only success == 1 updates the fragment and closes the panel; any other value
                    // leaves the panel open with no message.
                    if (questionResBean != null && questionResBean.success == 1) {
                        onQuestionAnswered();
                    }
                }

                @Override
                public void onFailure(Call<QuestionAnswerAgainResBean> call, Throwable t) {
                    super.onFailure(call, t);
                    ToastUtils.textToast(mContext, R.string.network_unavailable);
                }

                @Override
                public void onFinish(Call<QuestionAnswerAgainResBean> call) {
                    super.onFinish(call);
                }
            });
        }
    }

    private void onQuestionAnswered() {
        // The fragment is told about the new answer only if the answered tab is current; the panel
        // still closes either way.
        Fragment currFragment = indicatorAdapter.getCurrentFragment();
        if (currFragment instanceof AnsweredFragment) {
            AnsweredFragment answeredFragment = (AnsweredFragment) currFragment;
            answeredFragment.changeQuestionAnswer(mQuestionResBean.getQuestion_id(), mAnsweredQuestionView.getSelectedAnswer());
        }
        // Called while the panel is visible, so this closes the panel rather than finishing the
        // activity.
        onBackPressed();
    }

    private void skipAnsweredQuestion() {
        if (mQuestionResBean == null)
            return;
        // Do not skip the same question twice
        if (TextUtils.isEmpty(skippedQuestionId) || !skippedQuestionId.equals(mQuestionResBean.getQuestion_id())) {
            // The request is sent for every tap that passes the check above; skippedQuestionId is
            // set only after success.
            skipAnsweredQuestionCall = HttpApiClient.skipAnsweredQuestion(mQuestionResBean.question_id);
            skipAnsweredQuestionCall.enqueue(new CustomCallBack<BaseBean>() {
                @Override
                public void onSuccess(Call<BaseBean> call, BaseBean response) {
                    // The question is removed, and recorded as skipped, only when the answered tab
                    // is current; the event and closing happen regardless.
                    Fragment currFragment = indicatorAdapter.getCurrentFragment();
                    if (currFragment instanceof AnsweredFragment) {
                        AnsweredFragment answeredFragment = (AnsweredFragment) currFragment;
                        answeredFragment.deleteQuestion(mQuestionResBean.getQuestion_id());
                        skippedQuestionId = mQuestionResBean.getQuestion_id();
                    }
                    // The change event is posted with false after each successful skip.
                    EventUtils.post(new OnQuestionAnswerChangeEvent(false));
                    onBackPressed();
                }

                @Override
                public void onError(BaseBean errorBean) {
                    if (!errorBean.getErrcode().equals("100")) {
                        ToastUtils.textToast(mContext, errorBean.getErrmsg());
                    }
                }

                @Override
                public void onFailure(Call<BaseBean> call, Throwable t) {
                    super.onFailure(call, t);
                    ToastUtils.textToast(mContext, R.string.network_unavailable);
                }

                @Override
                public void onFinish(Call<BaseBean> call) {
                    super.onFinish(call);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Both calls are cancelled if started, so callbacks do not reach a destroyed activity.
        if (mAnswerQuestionCall != null) {
            mAnswerQuestionCall.cancel();
        }
        if (skipAnsweredQuestionCall != null) {
            skipAnsweredQuestionCall.cancel();
        }
        super.onDestroy();
    }

    /**
     * Moves the pager and then the indicator to the same index, animating the indicator; num uses
     * the tab indices set in initUI.
     */
    public void selectPage(int num) {
        mViewPager.setCurrentItem(num);
        mIndicatorViewPager.setCurrentItem(num, true);
    }

}
