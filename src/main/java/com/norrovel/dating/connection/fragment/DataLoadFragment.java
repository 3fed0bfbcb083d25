package com.norrovel.dating.connection.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.norrovel.dating.connection.R;
import com.norrovel.dating.connection.adapter.ConnectionBaseAdapter;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.event.NetworkChangeEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;

/**
 * Base for the paged connection lists (visitors, favourites): T is the server's answer, E a row.
 * The subclass gives the request, the views and the adapter; this class drives refresh and
 * load-more over connectionsList, which the adapter shows.
 */
public abstract class DataLoadFragment<T extends BaseBean, E extends UserProfileItemBean> extends BaseFragment
        implements XRecyclerView.LoadingListener {

    /**
     * Page to ask for next, from 0.
     */
    protected int mPageNum = 0;
    /**
     * Page size sent with every request. A page with fewer rows than this is taken as the last.
     */
    protected int mOffset = 20;
    /**
     * The adapter is built over this list, so it must be changed in place.
     */
    protected List<E> connectionsList = new ArrayList<>();
    protected ConnectionBaseAdapter<E> mBaseAdapter;
    protected XRecyclerView mRecyclerView;
    protected ProgressCombineView mProgressCombineView;
    /**
     * Only the latest request is kept, so onDestroy can cancel it.
     */
    protected Call requestConnectionsCall;
    /**
     * Rows may be deleted only while no request is changing the list.
     */
    protected boolean isCanDelete = false;
    /**
     * Ids of the users not seen yet, joined with ",".
     */
    protected String unsee_user_ids = "";

    // The time each row came with, before dealTime turned it into a day header.
    private Map<E, String> rowTimes = new IdentityHashMap<>();

    /**
     * Called for every request and must build a new Call, since mPageNum changes between requests
     * and a Retrofit Call runs only once.
     */
    protected abstract Call getRequestConnectionsCall();

    protected abstract ProgressCombineView getProgressCombineView();

    protected abstract XRecyclerView getRecyclerView();

    protected abstract ConnectionBaseAdapter getAdapter();

    protected abstract void initLayoutManager();

    /**
     * Adds the rows of one answer to the list.
     */
    protected abstract void setDatas(List<E> list, T response);

    /**
     * Marks one row as seen.
     */
    protected abstract void setHideValue(E item);

    @Override
    @SuppressWarnings("unchecked")
    protected void viewCreated(View view, Bundle savedInstanceState) {
        mProgressCombineView = getProgressCombineView();
        // showView does nothing while loading, so the first answer decides what replaces this.
        mProgressCombineView.showLoading();
        // The layout manager is set on mRecyclerView, so it must be known first.
        mRecyclerView = getRecyclerView();
        initLayoutManager();
        mBaseAdapter = getAdapter();
        // Wink popups of the rows are shown over this page.
        mBaseAdapter.setContentView(view);
        mRecyclerView.setAdapter(mBaseAdapter);
        mRecyclerView.setLoadingListener(this);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        if (getActivity() == null) {
            return;
        }
        // Deleting stays off until onFinish, whatever the outcome.
        isCanDelete = false;
        mPageNum = 0;
        requestConnectionsCall = getRequestConnectionsCall();
        requestConnectionsCall.enqueue(new CustomCallBack<T>() {
            // True when an error came with no rows, so onFinish leaves the retry screen up.
            private boolean retryShown = false;

            @Override
            public void onSuccess(Call<T> call, T response) {
                if (mActivity == null) return;
                // Cleared and filled in place, because the adapter holds this same list.
                connectionsList.clear();
                setDatas(connectionsList, response);
                mPageNum++;
                // Counted before dealTime, which keeps the count. For example, 12 rows are fewer
                // than 20, so no load-more is offered.
                mRecyclerView.setNoMore(connectionsList.size() < mOffset);
                // dealTime returns the same list, so the adapter still shows connectionsList.
                connectionsList = dealTime(connectionsList);
                mProgressCombineView.showContent();
                mBaseAdapter.notifyDataSetChanged();
                EventUtils.post(new NetworkChangeEvent(true));
            }

            @Override
            public void onError(BaseBean errorBean) {
                if (mActivity == null) return;
                if (errorBean != null && !TextUtils.isEmpty(errorBean.getErrmsg())) {
                    ToastUtils.textToast(mContext, errorBean.getErrmsg());
                }
                // With rows already shown, onFinish puts the list back over the retry screen; with
                // none, the retry screen stays.
                retryShown = connectionsList.isEmpty();
                showRetry();
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                super.onFailure(call, t);
                // A call canceled in onDestroy is not shown as a failure.
                if (mActivity == null || call.isCanceled()) return;
                if (connectionsList.size() > 0) {
                    mProgressCombineView.showContent();
                } else {
                    showRetry();
                }
                EventUtils.post(new NetworkChangeEvent(false));
            }

            @Override
            public void onFinish(Call<T> call) {
                super.onFinish(call);
                if (mActivity == null) return;
                // Ends the pull-to-refresh spinner after success and failure alike.
                mRecyclerView.refreshComplete();
                if (!retryShown) {
                    showView();
                }
                isCanDelete = true;
            }
        });
    }

    @Override
    public void onLoadMore() {
        isCanDelete = false;
        requestConnectionsCall = getRequestConnectionsCall();
        requestConnectionsCall.enqueue(new CustomCallBack<T>() {
            @Override
            public void onSuccess(Call<T> call, T response) {
                if (mActivity == null) return;
                // Only the rows this page added are counted.
                int before = connectionsList.size();
                setDatas(connectionsList, response);
                mPageNum++;
                // A short page is the last one.
                if (connectionsList.size() - before < mOffset) {
                    mRecyclerView.setNoMore(true);
                }
                connectionsList = dealTime(connectionsList);
                mBaseAdapter.notifyDataSetChanged();
            }

            // A failed load-more keeps the list as it is; onFinish still ends the footer.
            @Override
            public void onError(BaseBean errorBean) {
            }

            @Override
            public void onFinish(Call<T> call) {
                super.onFinish(call);
                if (mActivity == null) return;
                mRecyclerView.loadMoreComplete();
                isCanDelete = true;
            }
        });
    }

    private void showRetry() {
        mProgressCombineView.showNetworkError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows loading first, so the next answer decides what replaces it.
                mProgressCombineView.showLoading();
                onRefresh();
            }
        });
    }

    /**
     * Shows the list, or the empty tip when it has no rows.
     */
    public void showView() {
        // The loading view is never replaced here; the answer of the running request does that.
        if (getActivity() == null || mBaseAdapter == null || mProgressCombineView.isLoading()) {
            return;
        }
        // The adapter's count decides between the empty tip and the list.
        if (mBaseAdapter.getItemCount() == 0) {
            mProgressCombineView.showCustom();
        } else {
            mProgressCombineView.showContent();
        }
    }

    /**
     * Loads the list again from the first page.
     */
    public void refreshList() {
        if (mRecyclerView == null) {
            return;
        }
        // Back to the top, since the first page replaces every row.
        mRecyclerView.scrollToPosition(0);
        onRefresh();
    }

    /**
     * Marks every row as seen, e.g. when the user leaves the page.
     */
    public void hideAllPoint() {
        if (mBaseAdapter == null) {
            return;
        }
        for (E item : connectionsList) {
            setHideValue(item);
        }
        // One redraw after every row is marked.
        mBaseAdapter.notifyDataSetChanged();
    }

    /**
     * Groups the rows by day: the first row of a day shows the day ("Today", "Yesterday" or the
     * date) and the rest show no time. The list is changed in place and returned, and may be
     * dealt with again after rows are added or removed.
     */
    protected List<E> dealTime(List<E> list) {
        // Built anew on every call, so rows no longer in the list drop out.
        Map<E, String> times = new IdentityHashMap<>();
        String lastDay = null;
        for (E item : list) {
            // setTimeStr below overwrites the row's own time with a header or "". Without the
            // saved time, a second pass would read "" and move the headers.
            String time = rowTimes.get(item);
            if (time == null) {
                // A new row: its own time is used, and null counts as "".
                time = item.getTimeStr() == null ? "" : item.getTimeStr();
            }
            times.put(item, time);
            String day = dayOf(time);
            // Rows of today, today, yesterday show Today, "", Yesterday.
            item.setTimeStr(day.equals(lastDay) ? "" : day);
            // A row with no time does not reset lastDay, so the next row of the same day still
            // shows no header.
            if (!TextUtils.isEmpty(day)) {
                lastDay = day;
            }
        }
        rowTimes = times;
        return list;
    }

    // "yyyy-MM-dd ..." becomes Today, Yesterday or the date; other text is kept as it is.
    private String dayOf(String time) {
        // Null becomes ""; text shorter than a date is kept as it is.
        if (TextUtils.isEmpty(time) || time.length() < 10) {
            return time == null ? "" : time;
        }
        // Only the leading "yyyy-MM-dd" part is looked at; the time of day is dropped.
        String date = time.substring(0, 10);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Strict parsing, so a month of 13 is rejected rather than rolled into the next year.
        format.setLenient(false);
        try {
            // Parsed only to check the text is a date; the result is not used.
            format.parse(date);
        } catch (ParseException e) {
            return time;
        }
        Calendar calendar = Calendar.getInstance();
        // Compared as text with today, formatted the same way in the device's time zone.
        if (date.equals(format.format(calendar.getTime()))) {
            return getString(R.string.connection_time_today);
        }
        // Calendar.add also goes back across the start of a year.
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        if (date.equals(format.format(calendar.getTime()))) {
            return getString(R.string.connection_time_yesterday);
        }
        return date;
    }

    @Override
    public void onDestroy() {
        // Its onFailure sees the call canceled and returns.
        if (requestConnectionsCall != null) {
            requestConnectionsCall.cancel();
        }
        super.onDestroy();
    }
}
