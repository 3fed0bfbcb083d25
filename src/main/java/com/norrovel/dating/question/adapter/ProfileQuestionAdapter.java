package com.norrovel.dating.question.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrovel.dating.lib.bean.question.AnswersBean;
import com.norrovel.dating.lib.bean.question.QuestionResBean;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.question.R;

import java.util.List;

/**
 * Shows each question with just the text of its selected answer, for profile display.
 */
public class ProfileQuestionAdapter extends BaseAdapter {

    private List<QuestionResBean> answersBeanList;
    private LayoutInflater mLayoutInflater;

    public ProfileQuestionAdapter(Context context, List<QuestionResBean> photoList) {
        this.answersBeanList = photoList;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return answersBeanList != null ? answersBeanList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int positon, View convertView, ViewGroup container) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_profile_question, null);
            holder = new ViewHolder();
            holder.tvQuestion = (TextView) ViewUtils.findViewById(convertView, R.id.tvQuestion);
            holder.tvAnswer = (TextView) ViewUtils.findViewById(convertView, R.id.tvAnswer);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        QuestionResBean mQuestionResBean = answersBeanList.get(positon);
        holder.tvQuestion.setText(mQuestionResBean.question);

        // tvAnswer is reset first, so a recycled view never keeps the answer text of an
        // earlier question when no answer matches or answers is empty.
        holder.tvAnswer.setText("");
        if (mQuestionResBean.answers != null && mQuestionResBean.answers.size() > 0) {
            for (AnswersBean answersBean : mQuestionResBean.answers) {
                if (answersBean.answer_id.equals(mQuestionResBean.selectedAnswerId)) {
                    holder.tvAnswer.setText(answersBean.text);
                    break;
                }
            }
        }
        return convertView;
    }

    public final class ViewHolder {
        public TextView tvQuestion, tvAnswer;
    }
}
