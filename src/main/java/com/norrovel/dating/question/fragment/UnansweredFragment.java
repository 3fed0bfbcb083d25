/*
 * Shows one unanswered question at a time and lets the user answer it or skip to another.
 * viewCreated adds a QuestionView and fetches the first question. Each successful fetch or answer
 * either stores the returned question in mQuestionResBean and refreshes the view, or switches to
 * the empty panel and sets isEmpty. Every outcome is broadcast through EventUtils as an
 * OnQuestionGotEvent, and a confirmed answer is also broadcast as an OnQuestionAnswerChangeEvent.
 * When the fragment becomes visible again while empty it fetches once more, and pending calls are
 * cancelled on destroy and on detach.
 */
package com.norrovel.dating.question.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.question.NextQuestionResBean;
import com.norrovel.dating.lib.bean.question.QuestionResBean;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.event.OnQuestionAnswerChangeEvent;
import com.norrovel.dating.lib.event.OnQuestionGotEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.norrovel.dating.question.R;
import com.norrovel.dating.question.http.HttpApiClient;
import com.norrovel.dating.question.widget.QuestionView;

import retrofit2.Call;

/**
 * Description: 未答问题
 */
public class UnansweredFragment extends BaseFragment {
    @BindViewById
    private ProgressCombineView mProgressCombineView;
    @BindViewById
    private FrameLayout flQuestion;
    @BindViewById
    private LinearLayout lnlEmpty;
    @BindViewById
    private TextView tvTips;
    @BindViewById
    private Button btnAnswer;
    @BindViewById
    private Button btnSkip;
    @BindViewById
    private ScrollView mScrollView;
    private QuestionView mQuestionView;
    /**
     * Question currently on screen; answerQuestion and skipQuestion return early while it is still
     * null before the first question loads.
     */
    private QuestionResBean mQuestionResBean;
    /**
     * Kept so onDestroy and onDetach can cancel an in-flight request; each new request overwrites
     * the previous reference.
     */
    private Call mGetQuestionCall;
    private Call mAnswerQuestionCall;
    private CustomProgressDialog mLoadingDialog = null;
    /**
     * True after showEmpty and false after showQuestionBoard; the visibility callbacks use it to
     * refetch only when no question is shown.
     */
    private boolean isEmpty = false;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refetches with no skip or id parameters only when the last result was empty, so a
        // question already on screen is kept when the fragment is shown again.
        if (!hidden && isEmpty) {
            getQuestion("", "");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Same rule as onHiddenChanged, applied when the visibility hint turns on.
        if (isVisibleToUser && isEmpty) {
            getQuestion("", "");
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unanswered, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        mProgressCombineView.showLoading();
        mQuestionView = new QuestionView(mContext);
        // Index 0 puts the question view first in the frame, so it is drawn beneath any children
        // that come from the layout.
        flQuestion.addView(mQuestionView, 0);
        getQuestion("", "");
    }

    /**
     * 获取问题
     */
    private void getQuestion(String order, String questionId) {
        // Empty order and questionId add no query parameters. skipQuestion passes the current
        // qorder as order, and every other caller passes two empty strings.
        mGetQuestionCall = HttpApiClient.getQuestion(order, questionId);
        mGetQuestionCall.enqueue(new CustomCallBack<QuestionResBean>() {
            @Override
            public void onSuccess(Call<QuestionResBean> call, QuestionResBean questionResBean) {
                // Content is shown before the body is checked, so either the question board or the
                // empty panel replaces the loading state.
                mProgressCombineView.showContent();
                if (questionResBean != null) {
                    // A body missing either the question text or its id is treated like no
                    // question at all: the empty panel is shown and listeners get a null event.
                    if (TextUtils.isEmpty(questionResBean.question) || TextUtils.isEmpty(questionResBean.question_id)) {
                        showEmpty();
                        EventUtils.post(new OnQuestionGotEvent(null));
                    } else {
                        mQuestionResBean = questionResBean;
                        EventUtils.post(new OnQuestionGotEvent(mQuestionResBean));
                        showQuestionBoard();
                        //加载数据
                        mQuestionView.refresh(mQuestionResBean);
                        // The scroll is posted with a 10 ms delay so it runs after this callback
                        // returns and the refreshed question is in place, moving a previous
                        // question's scroll position back to the top.
                        mScrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //滚动至顶部
                                mScrollView.scrollTo(0, 0);
                            }
                        }, 10);
                    }
                } else {
                    showEmpty();
                    EventUtils.post(new OnQuestionGotEvent(null));
                }
            }

            @Override
            public void onError(BaseBean errorBean) {
                // Errcode "100" is passed over silently and leaves the progress view in whatever
                // state it had. Any other code shows the server message and a retry view that
                // reloads without parameters.
                if (!errorBean.getErrcode().equals("100")) {
                    ToastUtils.textToast(getContext(), errorBean.getErrmsg());
                    mProgressCombineView.showNetworkError(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mProgressCombineView.showLoading();
                            getQuestion("", "");
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<QuestionResBean> call, Throwable t) {
                super.onFailure(call, t);
                // Transport failures get the same retry view; retrying discards any skip order.
                mProgressCombineView.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mProgressCombineView.showLoading();
                        getQuestion("", "");
                    }
                });
            }

        });
    }

    /**
     * Used by both fetch paths; clearing isEmpty stops visibility changes from triggering
     * refetches.
     */
    private void showQuestionBoard() {
        isEmpty = false;
        mQuestionView.setVisibility(View.VISIBLE);
        lnlEmpty.setVisibility(View.GONE);
        tvTips.setVisibility(View.VISIBLE);
        btnAnswer.setVisibility(View.VISIBLE);
        btnSkip.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the answer and skip buttons, so neither can be clicked while the panel is empty.
     */
    private void showEmpty() {
        isEmpty = true;
        mQuestionView.setVisibility(View.GONE);
        lnlEmpty.setVisibility(View.VISIBLE);
        tvTips.setVisibility(View.GONE);
        btnAnswer.setVisibility(View.GONE);
        btnSkip.setVisibility(View.GONE);
    }

    /**
     * Both buttons route here: the annotation binds them by id name and the branch chooses by
     * resource id.
     */
    @OnClickEvent(ids = {"btnAnswer", "btnSkip"})
    public void onClickEvent(View view) {
        int id = view.getId();
        if (id == R.id.btnAnswer) {
            answerQuestion();
        } else if (id == R.id.btnSkip) {
            skipQuestion();
        }
    }

    private void answerQuestion() {
        // There is nothing to answer before the first question has loaded.
        if (mQuestionResBean == null) {
            return;
        }
        if (TextUtils.isEmpty(mQuestionView.getSelectedAnswer())) {
            ToastUtils.textToast(R.string.question_label_answer_request);
        } else {
            // The dialog opens only after the selection check, so an empty selection just shows a
            // toast.
            openLoadingDialog();
            // Captured as final so the callback records the answer that was actually sent, even if
            // the selection changes while the request runs.
            final String selectedAnswer = mQuestionView.getSelectedAnswer();
            mAnswerQuestionCall = HttpApiClient.answerQuestion(mQuestionResBean.question_id, selectedAnswer);
            mAnswerQuestionCall.enqueue(new CustomCallBack<NextQuestionResBean>() {
                @Override
                public void onSuccess(Call<NextQuestionResBean> call, NextQuestionResBean questionResBean) {
                    mProgressCombineView.showContent();
                    // A response without success == 1 leaves the current question and view
                    // unchanged; the dialog still closes in onFinish.
                    if (questionResBean == null || questionResBean.success != 1) {
                        return;
                    }
                    // Marks the answered question before mQuestionResBean is replaced, so
                    // OnQuestionAnswerChangeEvent carries the old question with its chosen answer
                    // id.
                    mQuestionResBean.selectedAnswerId = selectedAnswer;
                    EventUtils.post(new OnQuestionAnswerChangeEvent(mQuestionResBean));
                    QuestionResBean nextQuestion = questionResBean.next_question;
                    // The answer response embeds the next question, so no separate fetch is made;
                    // a null or incomplete one ends in the empty panel, and unlike getQuestion no
                    // scroll to the top follows.
                    if (nextQuestion == null) {
                        showEmpty();
                        EventUtils.post(new OnQuestionGotEvent(null));
                    } else if (TextUtils.isEmpty(nextQuestion.question) || TextUtils.isEmpty(nextQuestion.question_id)) {
                        showEmpty();
                        EventUtils.post(new OnQuestionGotEvent(null));
                    } else {
                        mQuestionResBean = nextQuestion;
                        EventUtils.post(new OnQuestionGotEvent(mQuestionResBean));
                        showQuestionBoard();
                        //加载数据
                        mQuestionView.refresh(mQuestionResBean);
                    }
                }

                @Override
                public void onError(BaseBean errorBean) {
                    // Errors other than "100" only show a toast; the question stays on screen so
                    // the user can try again.
                    if (!errorBean.getErrcode().equals("100")) {
                        ToastUtils.textToast(getContext(), errorBean.getErrmsg());
                    }
                }

                @Override
                public void onFailure(Call<NextQuestionResBean> call, Throwable t) {
                    super.onFailure(call, t);
                    ToastUtils.textToast(getContext(), R.string.network_unavailable);
                }

                @Override
                public void onFinish(Call<NextQuestionResBean> call) {
                    // Closing the dialog here covers the success, error and failure paths in one
                    // place.
                    super.onFinish(call);
                    closeLoadingDialog();
                }
            });
        }
    }

    private void openLoadingDialog() {
        // Each call builds a new dialog from the activity and keeps it in mLoadingDialog for
        // closeLoadingDialog.
        mLoadingDialog = ProgressDialogUtil.getCustomProgressDialog(getActivity());
        mLoadingDialog.show();
    }

    private void closeLoadingDialog() {
        // The dialog is cancelled and the field cleared only when it is showing; otherwise the
        // reference is left as it is.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.cancel();
            mLoadingDialog = null;
        }
    }

    private void skipQuestion() {
        if (mQuestionResBean != null) {
            // Skipping requests a question with the current qorder as the skip parameter;
            // concatenating it with "" turns it into a string, so a qorder of 7 sends skip=7.
            getQuestion(mQuestionResBean.qorder + "", "");
        }
    }

    @Override
    public void onDestroy() {
        // Cancels whichever requests are still referenced; onDetach repeats the same cancels, and
        // cancelling an already finished Retrofit call has no effect.
        if (mGetQuestionCall != null) {
            mGetQuestionCall.cancel();
        }
        if (mAnswerQuestionCall != null) {
            mAnswerQuestionCall.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        if (mGetQuestionCall != null) {
            mGetQuestionCall.cancel();
        }
        if (mAnswerQuestionCall != null) {
            mAnswerQuestionCall.cancel();
        }
        super.onDetach();
    }
}
