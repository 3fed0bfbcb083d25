/*
 * Searches members by user name. The text is sent through HttpApiClient, the one list shared with
 * SearchResultAdapter is filled from the reply, and ProgressCombineView switches between loading,
 * results, an empty message and a retryable network error. Only one search call is live at a time:
 * a new search or onDestroy cancels the previous one. The fragment is shown and hidden inside a
 * ToolbarActivity, which it retitles each time it appears.
 */
package com.norrovel.dating.browse.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norrovel.dating.browse.R;
import com.norrovel.dating.browse.adapter.SearchResultAdapter;
import com.norrovel.dating.browse.http.HttpApiClient;
import com.norrovel.dating.browse.view.SpaceItemDecoration;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.BrowseBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.ProgressCombineView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * The "Search" page: finds members by user name (the first 50 that match) and opens the profile
 * of the one tapped.
 */
public class SearchFragment extends BaseFragment {

    @BindViewById
    private EditText etSearch;
    @BindViewById
    private RecyclerView rvSearchResult;
    @BindViewById
    private ProgressCombineView mProgressCombineView;

    private SearchResultAdapter mAdapter;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place and then
     * notifyDataSetChanged is called.
     */
    private List<UserProfileItemBean> resultList = new ArrayList<>();
    /**
     * The search in flight, kept so a newer search or onDestroy can cancel it.
     */
    private Call<BrowseBean> searchCall;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        setToolBar();
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvSearchResult.setLayoutManager(layoutManager);
        rvSearchResult.addItemDecoration(new SpaceItemDecoration(ViewUtils.getDimensionPixelSize(R.dimen.browse_search_item_space)));
        mAdapter = new SearchResultAdapter(mContext, resultList);
        mAdapter.setOnItemClickListener(new SearchResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap whose position is past the current list, as can happen just after the list
                // was refilled, is ignored.
                if (!ViewUtils.isFastClick() && position < resultList.size()) {
                    IntentUtils.toUserProfile(mContext, resultList.get(position));
                }
            }
        });
        rvSearchResult.setAdapter(mAdapter);
        // Starts on the content view with an empty list, not the loading view.
        mProgressCombineView.showContent();
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key starts a search too; returning true tells the editor
                // the action was handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Shown again, the fragment retitles the shared toolbar; when hidden, it closes the keyboard
     * so it does not stay over the next page.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setToolBar();
        } else {
            ScreenUtils.hideSoftKeyboardIfShow(getActivity());
        }
    }

    private void setToolBar() {
        if (getActivity() instanceof ToolbarActivity) {
            ToolbarActivity activity = (ToolbarActivity) getActivity();
            activity.setCenterTitle(R.string.browse_search_title);
            // The left toolbar image is hidden while this page is shown.
            activity.setLeftImgVisible(View.GONE);
        }
    }

    @OnClickEvent(ids = {"btnSearch"})
    public void onSearchClick(View v) {
        if (!ViewUtils.isFastClick()) {
            search();
        }
    }

    private void search() {
        // The text is trimmed, so input of only spaces counts as empty and gets the empty-name
        // toast with no request.
        final String username = etSearch.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ToastUtils.textToast(mContext, R.string.browse_search_empty_name);
            return;
        }
        ScreenUtils.hideSoftKeyboardIfShow(getActivity());
        // Cancelling the earlier call stops an older reply from overwriting newer results.
        if (searchCall != null) {
            searchCall.cancel();
        }
        mProgressCombineView.showLoading();
        // Page 0 is requested.
        searchCall = HttpApiClient.getBrowserListByUsername(0, username);
        searchCall.enqueue(new CustomCallBack<BrowseBean>() {
            @Override
            public void onSuccess(Call<BrowseBean> call, BrowseBean response) {
                // A reply after the fragment has detached is dropped.
                if (mActivity == null) return;
                resultList.clear();
                if (response.getList() != null) {
                    resultList.addAll(response.getList());
                }
                mAdapter.notifyDataSetChanged();
                if (resultList.isEmpty()) {
                    // No match shows the custom empty view, whose message includes the searched
                    // name, e.g. for "anna" the no-result text built from "anna".
                    mProgressCombineView.showCustom();
                    TextView emptyTip = (TextView) mProgressCombineView.findViewById(R.id.empty_tip);
                    emptyTip.setText(getString(R.string.browse_search_no_result, username));
                } else {
                    mProgressCombineView.showContent();
                }
            }

            @Override
            public void onError(BaseBean errorBean) {
                if (mActivity == null) return;
                // A server error goes back to the content view, with any earlier results still
                // listed, and shows the server's message if it has one.
                mProgressCombineView.showContent();
                if (errorBean != null && !TextUtils.isEmpty(errorBean.getErrmsg())) {
                    ToastUtils.textToast(mContext, errorBean.getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<BrowseBean> call, Throwable t) {
                super.onFailure(call, t);
                // A call cancelled by a newer search or by onDestroy also ends here; it is skipped
                // so the error view does not replace the newer search's loading view.
                if (mActivity == null || call.isCanceled()) return;
                mProgressCombineView.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry calls search() again, which reads the field anew, so the retry
                        // uses whatever text is there now.
                        search();
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels the pending call so its callbacks do not run after the fragment is gone.
        if (searchCall != null) {
            searchCall.cancel();
        }
        super.onDestroy();
    }
}
