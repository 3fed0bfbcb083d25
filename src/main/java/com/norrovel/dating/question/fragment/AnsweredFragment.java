package com.norrovel.dating.question.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.question.QuestionListResBean;
import com.norrovel.dating.lib.bean.question.QuestionResBean;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.event.OnQuestionAnswerChangeEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.view.RecyclerViewVerticalDivider;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.norrovel.dating.question.R;
import com.norrovel.dating.question.activity.QuestionActivity;
import com.norrovel.dating.question.adapter.AnsweredAdapter;
import com.norrovel.dating.question.http.HttpApiClient;
import com.norrovel.dating.question.listener.QuestionEventListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * Tab showing the current user's answered questions; a tap asks to answer again and a long press
 * offers to clear the answer.
 */
public class AnsweredFragment extends BaseFragment {

    @BindViewById
    private ProgressCombineView mProgressCombineView;

    @BindViewById
    private RecyclerView mRecyclerView;

    @BindViewById
    private LinearLayout lnlEmpty;

    @BindViewById
    private TextView tvTips;

    /**
     * This same list instance is shared with the adapter, so it is changed in place and never
     * reassigned.
     */
    private List<QuestionResBean> questionList = new ArrayList<>();

    private AnsweredAdapter mAdapter;
    private QuestionEventListener mListener;
    public void setListener(QuestionEventListener listener) {
        this.mListener = listener;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_answered, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        mProgressCombineView.showLoading();
        // The request starts before the adapter is set, but its callback runs later on the main
        // thread, so mAdapter exists by then.
        getQuestionList();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // 16 is the divider spacing passed to RecyclerViewVerticalDivider.
        mRecyclerView.addItemDecoration(new RecyclerViewVerticalDivider(16));
        mAdapter = new AnsweredAdapter(mContext, questionList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setListener(new AnsweredAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(QuestionResBean questionResBean) {
                if (mListener != null) {
                    mListener.onQuestionAnswerAgain(questionResBean);
                }
            }

            @Override
            public void onItemLongClick(final QuestionResBean questionResBean) {
                CustomAlertDialog customAlertDialog = new CustomAlertDialog(mContext).builder()
                        .setMsg(R.string.tips_clear_answer)
                        .setPositiveButton(R.string.label_ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                skipAnsweredQuestion(questionResBean);
                            }
                        }).setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                customAlertDialog.show();
            }
        });
        // Registered here and unregistered in both onDestroy and onDetach, so whichever of them
        // comes first stops events to a dead view.
        EventUtils.registerEventBus(this);
    }

    private void getQuestionList() {
        // Loads the first page with an empty filter argument; the fragment does no paging.
        mGetQuestionCall = HttpApiClient.getQuestionList(1, "");
        mGetQuestionCall.enqueue(new CustomCallBack<QuestionListResBean>() {
            @Override
            public void onSuccess(Call<QuestionListResBean> call, QuestionListResBean response) {
                mProgressCombineView.showContent();
                // An empty or missing result shows the empty state and hides the tip, and leaves
                // any earlier list contents as they were.
                if (response != null && response.res != null && response.res.size() > 0) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    lnlEmpty.setVisibility(View.GONE);
                    tvTips.setVisibility(View.VISIBLE);
                    questionList.clear();
                    questionList.addAll(response.res);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                    lnlEmpty.setVisibility(View.VISIBLE);
                    tvTips.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(BaseBean errorBean) {
                // Error code "100" is passed over here with no toast and no retry view, so the
                // loading state is left to whatever else handles that code.
                if (!errorBean.getErrcode().equals("100")) {
                    ToastUtils.textToast(getContext(), errorBean.getErrmsg());
                    mProgressCombineView.showNetworkError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mProgressCombineView.showLoading();
                            getQuestionList();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<QuestionListResBean> call, Throwable t) {
                super.onFailure(call, t);
                mProgressCombineView.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgressCombineView.showLoading();
                        getQuestionList();
                    }
                });
            }

            @Override
            public void onFinish(Call<QuestionListResBean> call) {
                super.onFinish(call);
            }
        });
    }

    private Call skipAnsweredQuestionCall;

    private void skipAnsweredQuestion(final QuestionResBean questionResBean) {
        if (questionResBean != null) {
            skipAnsweredQuestionCall = HttpApiClient.skipAnsweredQuestion(questionResBean.question_id);
            skipAnsweredQuestionCall.enqueue(new CustomCallBack<BaseBean>() {
                @Override
                public void onSuccess(Call<BaseBean> call, BaseBean response) {
                    // The row is removed only after the server confirms, and the change event
                    // tells other screens that the answered set shrank.
                    deleteQuestion(questionResBean.getQuestion_id());
                    EventUtils.post(new OnQuestionAnswerChangeEvent(false));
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

    /**
     * Receives answer-change events; only those that carry a question are added, at the top. The
     * false event posted after a skip carries none and does nothing here.
     */
    @Subscribe
    public void addAnsweredQuestion(OnQuestionAnswerChangeEvent event) {
        if (event != null && event.mQuestionResBean != null) {
            mRecyclerView.setVisibility(View.VISIBLE);
            lnlEmpty.setVisibility(View.GONE);
            tvTips.setVisibility(View.VISIBLE);
            // No duplicate check: if the same question is answered again, it can show up twice
            // unless changeQuestionAnswer is used.
            questionList.add(0, event.mQuestionResBean);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void changeQuestionAnswer(String questionId, String answerId) {
        // Only the first matching question is updated; question_id must not be null in any list
        // entry.
        for (QuestionResBean questionResBean : questionList) {
            if (questionResBean.question_id.equals(questionId)) {
                questionResBean.selectedAnswerId = answerId;
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    public void deleteQuestion(String question_id) {
        for (QuestionResBean questionResBean : questionList) {
            if (questionResBean.question_id.equals(question_id)) {
                // Removing while iterating with a for-each is allowed here only because the loop
                // breaks right after the removal.
                questionList.remove(questionResBean);
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
        if (questionList == null || questionList.size() <= 0) {
            mRecyclerView.setVisibility(View.GONE);
            lnlEmpty.setVisibility(View.VISIBLE);
            tvTips.setVisibility(View.GONE);
        }
    }

    @OnClickEvent(ids = {"btnAnswerQuestion"})
    public void onClickEvent(View view) {
        if (view.getId() == R.id.btnAnswerQuestion) {
            ((QuestionActivity) getActivity()).selectPage(0);
        }
    }

    @Override
    public void onDestroy() {
        mListener = null;
        EventUtils.unregisterEventBus(this);
        // Cancelling stops their callbacks from touching views after the fragment is gone.
        if (skipAnsweredQuestionCall != null) {
            skipAnsweredQuestionCall.cancel();
        }
        if (mGetQuestionCall != null) {
            mGetQuestionCall.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        mListener = null;
        if (skipAnsweredQuestionCall != null) {
            skipAnsweredQuestionCall.cancel();
        }
        EventUtils.unregisterEventBus(this);
        super.onDetach();
    }

    private Call mGetQuestionCall;
}
