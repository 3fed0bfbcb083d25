package com.norrovel.dating.question.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.lib.bean.question.AnswersBean;
import com.norrovel.dating.lib.bean.question.QuestionResBean;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewholder.RecycleBaseViewHolder;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.viewinject.annotation.OnLongClickEvent;
import com.norrovel.dating.question.R;

import java.util.List;

/**
 * Lists answered questions, one card per question with every answer option drawn under it; the
 * chosen answer is highlighted and the others are struck through.
 */
public class AnsweredAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<QuestionResBean> answersBeanList;
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public void setListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    private OnItemClickListener mListener;

    public AnsweredAdapter(Context context, List<QuestionResBean> photoList) {
        this.mContext = context;
        // The list is kept by reference, not copied, so the owner must call a notify method after
        // changing it.
        this.answersBeanList = photoList;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_answered_question, parent, false);
        return new AnswerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        QuestionResBean questionResBean = answersBeanList.get(position);
        AnswerViewHolder mAnswerViewHolder = (AnswerViewHolder) holder;
        // The holder keeps the bound bean so its click handlers report the question currently
        // shown in this recycled row.
        mAnswerViewHolder.mQuestionResBean = questionResBean;
        mAnswerViewHolder.tvQuestion.setText(questionResBean.question);

        // Recycled holders still hold the option rows of the previous question, so they are
        // cleared before new ones are added, also for a question with no answers.
        mAnswerViewHolder.lnlRootView.removeAllViews();
        if (questionResBean.answers != null && questionResBean.answers.size() > 0) {
            // answers are labelled A, B, C, ...
            int order = 65;
            for (AnswersBean answersBean : questionResBean.answers) {
                // Inflated with no parent, so the item layout's own root layout params are dropped
                // and the LinearLayout applies its defaults.
                ViewGroup root = (ViewGroup) mLayoutInflater.inflate(R.layout.item_answer, null);
                TextView btnAnswer = (TextView) root.findViewById(R.id.btnAnswer);
                btnAnswer.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                root.setBackgroundResource(R.drawable.bg_null);
                // The char cast turns 65, 66, 67 into A, B, C; past 26 options the labels run on
                // into '[' and beyond.
                btnAnswer.setText((char) order + ": " + answersBean.text);
                btnAnswer.setPadding(0, ScreenUtils.dip2px(mContext, 5), 0, ScreenUtils.dip2px(mContext, 5));
                // This cast assumes btnAnswer sits directly inside a LinearLayout in item_answer;
                // it throws if that layout changes.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnAnswer.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                btnAnswer.setLayoutParams(layoutParams);
                // answer_id must not be null or this throws; a null selectedAnswerId just makes
                // every option look unselected.
                if (answersBean.answer_id.equals(questionResBean.selectedAnswerId)) {
                    btnAnswer.setTextColor(ContextCompat.getColor(mContext, R.color.text_theme));
                    btnAnswer.getPaint().setFakeBoldText(true);
                } else {
                    btnAnswer.setTextColor(ContextCompat.getColor(mContext, R.color.question_unselected_color));
                    // setFlags replaces all paint flags, including anti-aliasing, rather than
                    // adding the strike-through flag to them.
                    btnAnswer.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }
                mAnswerViewHolder.lnlRootView.addView(root);
                order++;
            }
        }
    }

    @Override
    public int getItemCount() {
        return answersBeanList != null ? answersBeanList.size() : 0;
    }

    class AnswerViewHolder extends RecycleBaseViewHolder {
        @BindViewById
        public TextView tvQuestion;
        @BindViewById
        public LinearLayout lnlRootView;

        public QuestionResBean mQuestionResBean;

        public AnswerViewHolder(View view) {
            super(view);
        }

        @OnClickEvent(ids = "flQuestion")
        public void onClickEvent(View view) {
            // Taps that ViewUtils.isFastClick reports as too quick are dropped, so one question
            // does not open twice.
            if (ViewUtils.isFastClick()) {
                return;
            }
            if (mListener != null) {
                mListener.onItemClick(mQuestionResBean);
            }
        }

        @OnLongClickEvent(ids = "flQuestion")
        public boolean onLongClickEvent(View view) {
            if (mListener != null) {
                mListener.onItemLongClick(mQuestionResBean);
                // Returning true consumes the long press so no click follows it; with no listener,
                // false lets the normal click run.
                return true;
            } else {
                return false;
            }
        }
    }

    public interface OnItemClickListener {

        void onItemClick(QuestionResBean questionResBean);

        void onItemLongClick(QuestionResBean questionResBean);
    }
}
