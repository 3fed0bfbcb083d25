/*
 * Fetches and lists the questions for the profile whose id arrives in the launching intent. initUI
 * binds the adapter to questionList and starts the first request. A successful response refills
 * that same list in place and notifies the adapter. A failure, or any error whose code is not
 * "100", swaps in a network-error view whose click reruns the request. onDestroy cancels whatever
 * request is still pending.
 */
package com.norrovel.dating.question.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.question.QuestionListResBean;
import com.norrovel.dating.lib.bean.question.QuestionResBean;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.norrovel.dating.question.R;
import com.norrovel.dating.question.adapter.ProfileQuestionAdapter;
import com.norrovel.dating.question.http.HttpApiClient;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

@BindLayoutById(layoutId = "activity_profile_question")
public class ProfileQuestionActivity extends ToolbarActivity {
	/**
	 * Backing list handed to the adapter in initUI; responses change its contents but never
	 * replace the object.
	 */
	private List<QuestionResBean> questionList = new ArrayList<>();
	@BindViewById
	private ListView lvQuestion;
	private ProfileQuestionAdapter mAdapter;
	private Call mGetQuestionCall;
	@BindViewById
	private ProgressCombineView mProgressCombineView;
	/**
	 * Stays null unless the intent carries a non-empty "user_profile_id" extra, in which case the
	 * null id is sent with the request.
	 */
	private String profileId;

	@Override
	protected void getExtraData() {
		Intent it = getIntent();
		if (it != null && !TextUtils.isEmpty(it.getStringExtra("user_profile_id"))) {
			profileId = it.getStringExtra("user_profile_id");
		}
	}

	@Override
	protected void initTopBar() {
		setCenterTitle(R.string.question_title);
	}

	@Override
	protected void initUI() {
		mAdapter = new ProfileQuestionAdapter(mContext, questionList);
		lvQuestion.setAdapter(mAdapter);
		// The first load starts as soon as the list view has its adapter; later loads come only
		// from the retry click.
		getQuestionList();
	}

	private void getQuestionList() {
		// Loading is shown before every request, retries included, so the error view is replaced
		// while the new call runs.
		mProgressCombineView.showLoading();
		// The latest call is kept so onDestroy can cancel it; each retry overwrites the reference.
		mGetQuestionCall = HttpApiClient.getQuestionList(1, profileId);
		mGetQuestionCall.enqueue(new CustomCallBack<QuestionListResBean>() {
			@Override
			public void onError(BaseBean errorBean) {
				// An error code of "100" is passed over silently, with no toast and no error view;
				// any other code shows the server message and a retry view.
				if (!errorBean.getErrcode().equals("100")) {
					ToastUtils.textToast(mContext, errorBean.getErrmsg());
					mProgressCombineView.showNetworkError(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getQuestionList();
						}
					});
				}
			}

			@Override
			public void onSuccess(Call<QuestionListResBean> call, QuestionListResBean questionListResBean) {
				mProgressCombineView.showContent();
				// The list is cleared and refilled rather than reassigned because the adapter was
				// built on this exact list object; a null response or null res leaves the old rows
				// in place.
				if (questionListResBean != null && questionListResBean.res != null && questionListResBean.res.size() >= 0) {
					questionList.clear();
					questionList.addAll(questionListResBean.res);
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(Call<QuestionListResBean> call, Throwable t) {
				super.onFailure(call, t);
				mProgressCombineView.showNetworkError(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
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

	@Override
	protected void onDestroy() {
		// Cancelling the pending call before teardown keeps callbacks from touching views of a
		// destroyed activity.
		if (mGetQuestionCall != null) {
			mGetQuestionCall.cancel();
		}
		super.onDestroy();
	}
}
