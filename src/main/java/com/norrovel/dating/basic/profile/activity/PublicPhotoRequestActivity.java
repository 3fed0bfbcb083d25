/*
 * Loads the photo requests a page at a time, using the list size as the offset. isLoading blocks
 * overlapping requests and hasMore stops paging after a short page. A long press checks the
 * position and asks for confirmation, then deletes the request on the server and drops the row
 * locally. showList redraws the adapter and shows the empty text only when the list is empty and
 * no load is running.
 */
package com.norrovel.dating.basic.profile.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.profile.adapter.AccessPhotoAdapter;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.CommonArrayBean;
import com.norrovel.dating.lib.bean.PhotoRequestResBean;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;

import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;

/**
 * Members who asked me to add photos. A tap opens the member's profile, a long press offers to
 * remove the request. The list loads a page at a time as it scrolls.
 */
@BindLayoutById(layoutId = "activity_public_photo_request")
public class PublicPhotoRequestActivity extends ToolbarActivity {

    /**
     * A page shorter than 20 rows ends paging.
     */
    private static final int PAGE_SIZE = 20;

    @BindViewById
    private RecyclerView rvPhotoRequest;
    @BindViewById
    private TextView tvEmpty;

    private final LinkedList<CommonArrayBean> mList = new LinkedList<>();
    private AccessPhotoAdapter mAdapter;
    private boolean hasMore = true;
    private boolean isLoading = false;

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_photo_requests);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void initUI() {
        mAdapter = new AccessPhotoAdapter(mContext, mList, new AccessPhotoAdapter.OnLongClickListener() {
            @Override
            public void onLongClick(int adapterPosition) {
                // The position is checked because the list may have shrunk since the row was
                // drawn.
                if (adapterPosition < mList.size()) {
                    confirmRemove(mList.get(adapterPosition));
                }
            }
        });
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        rvPhotoRequest.setLayoutManager(layoutManager);
        rvPhotoRequest.setAdapter(mAdapter);
        rvPhotoRequest.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= mList.size() - 1) {
                    // Scrolling down to the last row asks for the next page without a refresh.
                    loadPage(false);
                }
            }
        });
        // The first load is a refresh, starting at offset 0.
        loadPage(true);
    }

    private void showList() {
        mAdapter.notifyDataSetChanged();
        // The empty text stays hidden during a load, so an empty list does not show it before the
        // first reply.
        tvEmpty.setVisibility(mList.isEmpty() && !isLoading ? View.VISIBLE : View.GONE);
    }

    private void loadPage(final boolean refresh) {
        // A refresh skips the hasMore check but not the check for a load already in flight.
        if (isLoading || (!refresh && !hasMore)) {
            return;
        }
        isLoading = true;
        // The offset is 0 on a refresh, otherwise the count held, for example 20 after one full
        // page.
        HttpApiClient.getPhotoRequest(refresh ? 0 : mList.size(), PAGE_SIZE).enqueue(new PageCallBack<PhotoRequestResBean>(this) {
            @Override
            public void onSuccess(Call<PhotoRequestResBean> call, PhotoRequestResBean response) {
                if (isFinished()) {
                    return;
                }
                // Rows are cleared only when fresh data arrives, so the old rows stay up in the
                // meantime.
                if (refresh) {
                    mList.clear();
                }
                List<CommonArrayBean> page = response.getRes();
                if (page != null) {
                    mList.addAll(page);
                }
                // 20 rows keep paging open; a null or shorter page closes it.
                hasMore = page != null && page.size() >= PAGE_SIZE;
            }

            @Override
            public void onFinish(Call<PhotoRequestResBean> call) {
                super.onFinish(call);
                // isLoading is reset before showList so the empty text can appear.
                isLoading = false;
                if (!isFinished()) {
                    showList();
                }
            }
        });
    }

    private void confirmRemove(final CommonArrayBean bean) {
        // Cancel has no listener; only Remove sends the deletion.
        new CustomAlertDialog(mContext).builder()
                .setMsg(R.string.tips_remove_photo_request)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.btn_remove, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeRequest(bean);
                    }
                })
                .show();
    }

    private void removeRequest(final CommonArrayBean bean) {
        HttpApiClient.deletePhotoRequest(bean.getUsr_id()).enqueue(new PageCallBack<BaseBean>(this) {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {
                if (isFinished()) {
                    return;
                }
                // Removed by object, since positions may have moved while the call was out.
                mList.remove(bean);
                showList();
            }
        });
    }
}
