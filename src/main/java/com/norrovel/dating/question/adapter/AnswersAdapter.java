package com.norrovel.dating.question.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrovel.dating.lib.bean.question.AnswersBean;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.question.R;

import java.util.List;

/**
 * Shows the options of a single question as selectable rows labelled A, B, C and so on, with the
 * chosen one highlighted.
 */
public class AnswersAdapter extends BaseAdapter {
    private List<AnswersBean> answersBeanList;
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    // answers are labelled A, B, C, ...
    private int order = 65;

    /**
     * Starts empty, so before setSelectedAnswer is called no row is highlighted, given that
     * answer_id is never empty.
     */
    private String selectedAnswerId = "";

    public AnswersAdapter(Context context, List<AnswersBean> photoList) {
        this.mContext = context;
        this.answersBeanList = photoList;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public void setSelectedAnswer(String selectedAnswerId) {
        this.selectedAnswerId = selectedAnswerId;
    }

    @Override
    public int getCount() {
        return answersBeanList != null ? answersBeanList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the bean, so callers must look the answer up in their own
        // list.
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
            convertView = mLayoutInflater.inflate(R.layout.item_answer, null);
            holder = new ViewHolder();
            holder.btnAnswer = (TextView) ViewUtils.findViewById(convertView, R.id.btnAnswer);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AnswersBean answersBean = answersBeanList.get(positon);
        // The letter comes from the position, not from a counter, so reused or rebound views keep
        // the right label: position 2 gives 65+2=67, which is 'C'.
        holder.btnAnswer.setText((char) (order + positon) + ": " + answersBean.text);
        holder.btnAnswer.setPadding(0, ScreenUtils.dip2px(mContext, 15), 0, ScreenUtils.dip2px(mContext, 15));
        // Both branches set the color and the background, so a recycled view never keeps the
        // styling of its previous row.
        if (answersBean.answer_id.equals(selectedAnswerId)) {
            holder.btnAnswer.setTextColor(ContextCompat.getColor(mContext, R.color.text_theme));
            convertView.setBackgroundResource(R.drawable.shape_question_btn_activity);
        } else {
            holder.btnAnswer.setTextColor(ContextCompat.getColor(mContext, R.color.text_title_color));
            convertView.setBackgroundResource(R.drawable.shape_question_btn_normal);
        }
        return convertView;
    }

    public final class ViewHolder {
        public TextView btnAnswer;
    }
}
