/*
 * Shows one question with a single-choice list of answers and remembers the chosen answer's id.
 * The constructor inflates the layout into this frame, binds the text and list views, and attaches
 * an adapter that reads the same answersList field. Because of that shared list, refresh can
 * change the list in place and then notify the adapter. Tapping a row or calling refresh updates
 * selectedAnswerId, which getSelectedAnswer returns.
 */
package com.norrovel.dating.question.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovel.dating.lib.bean.question.AnswersBean;
import com.norrovel.dating.lib.bean.question.QuestionResBean;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.question.R;
import com.norrovel.dating.question.adapter.AnswersAdapter;

import java.util.ArrayList;
import java.util.List;

public class QuestionView extends FrameLayout {

    private Context mContext;
    @BindViewById
    public TextView tvQuestion;
    @BindViewById
    private ListView lvAnswer;
    private QuestionResBean mQuestionResBean;
    private AnswersAdapter mAnswersAdapter;
    /**
     * Shared with the adapter by reference; it is only cleared and refilled, never reassigned, so
     * the adapter always sees the current rows.
     */
    private List<AnswersBean> answersList = new ArrayList<>();
    /**
     * Stays empty until a row is tapped or refresh supplies a value from the bean.
     */
    private String selectedAnswerId = "";


    public String getSelectedAnswer() {
        return selectedAnswerId;
    }

    public void setSelectedAnswer(String selectedAnswerId) {
        this.selectedAnswerId = selectedAnswerId;
    }

    public QuestionView(@NonNull Context context) {
        this(context, null);
    }

    public QuestionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // Inflation must come before injection, because the bound views exist only once the layout
        // is attached to this frame; the adapter setup below then depends on lvAnswer.
        LayoutInflater.from(mContext).inflate(R.layout.layout_question, this, true);
        MasonViewUtils.getInstance(mContext).inject(this, this);
        mAnswersAdapter = new AnswersAdapter(mContext, answersList);
        lvAnswer.setAdapter(mAnswersAdapter);
        lvAnswer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes answersList directly, which matches the adapter's rows
                // because both use the same list.
                selectedAnswerId = answersList.get(position).answer_id;
                mAnswersAdapter.setSelectedAnswer(selectedAnswerId);
                mAnswersAdapter.notifyDataSetChanged();
            }
        });
    }

    public void refresh(QuestionResBean mQuestionResBean) {
        this.mQuestionResBean = mQuestionResBean;
        setQuestionDetail();
    }

    private void setQuestionDetail() {
        if (mQuestionResBean != null) {
            setSelectedAnswer(mQuestionResBean.selectedAnswerId);
            tvQuestion.setText(mQuestionResBean.question);
            // With a null or empty answers list the previous rows stay on screen, but the question
            // text and the selected id are still replaced above.
            if (mQuestionResBean.answers != null && mQuestionResBean.answers.size() > 0) {
                answersList.clear();
                answersList.addAll(mQuestionResBean.answers);
                mAnswersAdapter.setSelectedAnswer(selectedAnswerId);
                mAnswersAdapter.notifyDataSetChanged();
            }
        }
    }

}
