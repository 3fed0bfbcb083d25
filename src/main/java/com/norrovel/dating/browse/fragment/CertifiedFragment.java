/*
 * Shows a list of certified-millionaire profiles by filling in the hooks of DataLoadFragment: this
 * subclass supplies the request, filter, views, adapter and layout manager, while the paging
 * fields (mPageNum, mOffset, mHstId) and userProfileList come from the base class. Whether the
 * list loads depends on the current user's golden status. Non-golden users see an upgrade panel in
 * place of the list. A gold-service event or a profile update that leaves the user golden starts a
 * reload. A host can register a callback that is sent page 0 when the user taps the change-search
 * button.
 */
package com.norrovel.dating.browse.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.browse.R;
import com.norrovel.dating.browse.adapter.BaseAdapter;
import com.norrovel.dating.browse.adapter.NearbyAdapter;
import com.norrovel.dating.browse.http.HttpApiClient;
import com.norrovel.dating.browse.view.SpaceItemDecoration;
import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BrowseBean;
import com.norrovel.dating.lib.bean.FilterBean;
import com.norrovel.dating.lib.event.UpdateMyProfileEvent;
import com.norrovel.dating.lib.event.UserGoldServiceEvent;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class CertifiedFragment extends DataLoadFragment  {
    @BindViewById
    private XRecyclerView mRecyclerView;
    @BindViewById
    private ProgressCombineView mProgressCombineView;

    @BindViewById
    private TextView tvEmptyTips;
    @BindViewById
    private Button btnChangeFilter;
    @BindViewById
    private LinearLayout lnlUpgrade;
    @BindViewById
    private TextView tvUpgradeTitle;

    private NearbyAdapter adapter;

    /**
     * The host's page-switch callback. It is set to null in both onDestroy and onDetach, so the
     * fragment stops holding the host's callback once either runs.
     */
    private DataLoadFragment.OnSwitchPage mOnSwitchPage;
    public void setOnSwitchPage(OnSwitchPage onSwitchPage){
        mOnSwitchPage = onSwitchPage;
    }
    public CertifiedFragment() {
        // Required empty public constructor
    }


    @Override
    protected int getSortBy() {
        return 0;
    }

    @Override
    protected FilterBean getFilter() {
        // A new bean is built on every call. It marks the certified filter twice: once as the
        // string "1" and once as the int 1.
        FilterBean mFilterBean = new FilterBean();
        mFilterBean.setCertified_millionaires("1");
        mFilterBean.setIscm(1);
        return mFilterBean;
    }

    @Override
    protected Call getBrowserListRequest() {
        // Paging uses the base class's page number, offset and mHstId, so each refresh or
        // load-more call sends whatever those fields hold at that moment.
        Call<BrowseBean> call =HttpApiClient.getVerifyMillionaireList(mPageNum,mOffset, mHstId);
        return call;
    }

    @Override
    protected ProgressCombineView getProgressCombineView() {
        return mProgressCombineView;
    }

    @Override
    protected XRecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    protected BaseAdapter getAdapter() {
        // Each call replaces the stored adapter with a new one that wraps the shared
        // userProfileList.
        adapter = new NearbyAdapter(mContext, userProfileList,false);
        return adapter;
    }

    @Override
    protected void initLayoutManager() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        int spacingInPixels = ViewUtils.getDimensionPixelSize(R.dimen.browse_list_item_space);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
    }

    @Override
    protected boolean canRefresh() {
        // Besides returning the answer, this swaps what is visible. A golden user gets true, with
        // the list shown and the upgrade panel hidden. Anyone else gets false, with the upgrade
        // panel shown and the list hidden.
        boolean flag = true;
        if(!App.getUser_2().isGolden()){
            flag = false;
        }
        if(flag){
            lnlUpgrade.setVisibility(View.GONE);
            mProgressCombineView.setVisibility(View.VISIBLE);
        }else {
            lnlUpgrade.setVisibility(View.VISIBLE);
            mProgressCombineView.setVisibility(View.GONE);
        }
        return flag;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_certified, container, false);
    }

    @Override
    protected void viewCreated(View rootView, Bundle savedInstanceState) {
        super.viewCreated(rootView,savedInstanceState);
        tvEmptyTips.setText(R.string.tips_empty_matches_certified);
        btnChangeFilter.setText(R.string.btn_search_matches);
        // The upgrade title is the payment_note string with the payment_business_years string
        // placed into it.
        tvUpgradeTitle.setText(ViewUtils.getString(R.string.payment_note,ViewUtils.getString(R.string.payment_business_years)));
    }

    @Override
    public void onUpdateMyProfileEvent (UpdateMyProfileEvent updateMyProfileEvent){
        super.onUpdateMyProfileEvent(updateMyProfileEvent);
        if(getUser().isGolden()){
            // If rows are already loaded, the view scrolls back to the top and refreshes after a
            // 500 ms delay. On an empty list, the loading state shows at once and the refresh
            // starts right away.
            if(userProfileList.size()>0){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.scrollToPosition(0);
                        onRefresh();
                    }
                }, 500);
            }else {
                mProgressCombineView.showLoading();
                onRefresh();
            }
        }
    }

    @Override
    @OnClickEvent(ids = "btnChangeFilter")
    public  void changeFilterOptions(View view){
        // Rapid repeated taps return early, so the host's callback is not called several times.
        if(ViewUtils.isFastClick())
            return;
        if(mOnSwitchPage!=null){
            mOnSwitchPage.onSwitchPage(0);
        }
    }

    @OnClickEvent(ids = "btnUpgrade")
    public void openUpgradePage(View view){
        if(mActivity==null||ViewUtils.isFastClick())
            return;
        AnalyticsHelper.logEvent("EVENT_UPGRADE_FILTER_CERTIFIED_MILLIONAIRES");
        openPage("Upgrade");
    }

    @Subscribe
    public void onUpgradeEvent(UserGoldServiceEvent event){
        // Non-gold events are ignored. A gold event hides the upgrade panel and refreshes through
        // the recycler view itself, not through onRefresh.
        if(event.isGold){
            lnlUpgrade.setVisibility(View.GONE);
            mProgressCombineView.setVisibility(View.VISIBLE);
            mProgressCombineView.showLoading();
            mRecyclerView.refresh();
        }
    }

    @Override
    public void onDestroy() {
        mOnSwitchPage = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        mOnSwitchPage = null;
        super.onDetach();
    }

    @Override
    protected void setHasBottom(boolean hasBottom) {
        // The argument is ignored, so this page always passes false to the base class.
        super.setHasBottom(false);
    }

    @Override
    protected void setCanFilter(boolean canFilter) {
        // The argument is ignored, so filtering stays off for this page whatever a caller asks.
        super.setCanFilter(false);
    }
}
