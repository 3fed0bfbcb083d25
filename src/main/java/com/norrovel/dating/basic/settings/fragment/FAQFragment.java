/*
 * Shows a read-only FAQ list fetched from the server in a vertical XRecyclerView, with
 * pull-to-refresh and load-more turned off. viewCreated sets up the list and adapter and then
 * starts getFAQ. The request's outcome switches ProgressCombineView between its loading, content
 * and network-error states. The pending call is kept in a field so it can be cancelled when the
 * fragment is destroyed or detached.
 */
package com.norrovel.dating.basic.settings.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.model.FAQBean;
import com.norrovel.dating.basic.settings.adapter.FAQAdapter;
import com.norrovel.dating.basic.settings.listener.OnPageChangeListener;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.config.PageConfig;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Fetches once when the view is created and again only when the user taps retry on the error view.
 */
public class FAQFragment extends BaseFragment implements IntentExtraDataKeyConfig, PageConfig {

    private OnPageChangeListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnPageChangeListener) context;
        } catch (Exception e) {
            throw new RuntimeException(context.toString() + " must implement OnPageChangeListener");
        }
    }

    @BindViewById
    private XRecyclerView mRecyclerView;
    @BindViewById
    private ProgressCombineView mProgressCombineView;

    private Call<FAQBean> getFAQCall;
    /**
     * The same list object is handed to the adapter and refilled in place, so it must not be
     * reassigned.
     */
    List<FAQBean.FAQDataBean> faqList = new ArrayList<>();
    private FAQAdapter mAdapter;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_faq, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new FAQAdapter(mContext, faqList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(false);
        getFAQ();
    }

    /**
     * Stores the call before enqueueing it, so onDestroy and onDetach can cancel a request that is
     * still running.
     */
    private void getFAQ() {
        mProgressCombineView.showLoading();
        getFAQCall = HttpApiClient.getFAQ();
        getFAQCall.enqueue(new CustomCallBack<FAQBean>() {
            @Override
            public void onSuccess(Call<FAQBean> call, FAQBean faqBean) {
                mProgressCombineView.showContent();
                // A null or empty response still shows the content view but leaves the previous
                // list, which at first is empty.
                if (faqBean != null && faqBean.getRes() != null && faqBean.getRes().size() > 0) {
                    faqList.clear();
                    faqList.addAll(faqBean.getRes());
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(BaseBean errorBean) {
                ToastUtils.textToast(mContext, errorBean.getErrmsg());
                // The retry handler calls getFAQ again, which shows loading and replaces
                // getFAQCall with the new request.
                mProgressCombineView.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgressCombineView.showLoading();
                        getFAQ();
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        // Both onDestroy and onDetach cancel the call and clear the listener, so the cleanup
        // happens whichever of them runs.
        if (getFAQCall != null) {
            getFAQCall.cancel();
        }
        mListener = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        if (getFAQCall != null) {
            getFAQCall.cancel();
        }
        mListener = null;
        super.onDetach();
    }
}
