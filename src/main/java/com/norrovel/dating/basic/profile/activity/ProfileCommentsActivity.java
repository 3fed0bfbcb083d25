/*
 * Pages the comments of the profile whose id arrives in EXTRA_USER_PROFILE_ID, appending each page
 * to mList with the list size as the offset. isLoading stops overlapping requests, and hasMore
 * ends paging after a short page. EXTRA_FROM_ME picks the title and is passed to the adapter as
 * its own-profile flag. Hiding a comment flips its active value on the server, then locally, and
 * posts a ProfileCommentHideEvent.
 */
package com.norrovel.dating.basic.profile.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.profile.adapter.ProfileCommentsAdapter;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.ProfileCommentBean;
import com.norrovel.dating.lib.bean.profile.ProfileCommentListBean;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.event.ProfileCommentHideEvent;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * All comments on a profile (the page "ActivityCommentList"). A commenter's avatar opens his
 * profile; on my own profile each comment can be hidden from others and restored. The list loads a
 * page at a time as it scrolls.
 */
@BindLayoutById(layoutId = "activity_profile_comments")
public class ProfileCommentsActivity extends ToolbarActivity implements IntentExtraDataKeyConfig {

    private static final int PAGE_SIZE = 20;

    @BindViewById
    private RecyclerView rvComments;

    private final List<ProfileCommentBean> mList = new ArrayList<>();
    private ProfileCommentsAdapter mAdapter;
    private boolean isMine;
    private String mUserId;
    private boolean hasMore = true;
    private boolean isLoading = false;

    @Override
    protected void getExtraData() {
        // A missing EXTRA_FROM_ME counts as false, meaning another member's profile.
        isMine = getIntent().getBooleanExtra(EXTRA_FROM_ME, false);
        mUserId = getIntent().getStringExtra(EXTRA_USER_PROFILE_ID);
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(isMine ? R.string.comments_title_my : R.string.comments_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void initUI() {
        mAdapter = new ProfileCommentsAdapter(mContext, mList, isMine);
        mAdapter.setCommentListener(new ProfileCommentsAdapter.CommentItemListener() {
            @Override
            public void onClickAvator(int position) {
                // The commenter's user item, not the comment itself, is handed to the profile
                // screen.
                IntentUtils.toUserProfile(mContext, mList.get(position).getUser_item());
            }

            @Override
            public void onClickHide(int position) {
                hide(mList.get(position));
            }
        });
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        rvComments.setLayoutManager(layoutManager);
        rvComments.setAdapter(mAdapter);
        rvComments.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down to the last row loads the next page; upward scrolls and a dy of 0
                // do not.
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= mList.size() - 1) {
                    loadPage();
                }
            }
        });
        // The first page loads at once with offset 0, since mList is still empty.
        loadPage();
    }

    private void loadPage() {
        // There is no refresh path here, so once hasMore is false this screen loads nothing more.
        if (isLoading || !hasMore) {
            return;
        }
        isLoading = true;
        // The offset is the number of comments held: after two full pages it asks from 40.
        HttpApiClient.profileComments(mUserId, mList.size(), PAGE_SIZE).enqueue(new PageCallBack<ProfileCommentListBean>(this) {
            @Override
            public void onSuccess(Call<ProfileCommentListBean> call, ProfileCommentListBean response) {
                List<ProfileCommentBean> page = response.getRes();
                if (page != null) {
                    mList.addAll(page);
                }
                // A full page of 20 keeps paging open; a null or shorter page closes it.
                hasMore = page != null && page.size() >= PAGE_SIZE;
            }

            @Override
            public void onFinish(Call<ProfileCommentListBean> call) {
                super.onFinish(call);
                // Cleared before the redraw, and the adapter is notified only while the screen is
                // open.
                isLoading = false;
                if (!isFinished()) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /** Hides a shown comment or restores a hidden one ("2"), and tells my profile's preview. */
    private void hide(final ProfileCommentBean comment) {
        // "2" marks a hidden comment, so any other value means this call hides it.
        final boolean isHide = !"2".equals(comment.getActive());
        HttpApiClient.hideProfileComments(comment.getComment_id(), isHide).enqueue(new PageCallBack<BaseBean>(this) {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {
                // The local value follows a successful reply only: "2" once hidden, "1" once
                // shown. The event is posted even if the screen has closed, so my profile's
                // preview still updates.
                comment.setActive(isHide ? "2" : "1");
                EventUtils.post(new ProfileCommentHideEvent(comment.getComment_id(), isHide));
                if (!isFinished()) {
                    // indexOf finds the comment by equality, and only its row is redrawn.
                    mAdapter.notifyItemChanged(mList.indexOf(comment));
                }
            }
        });
    }
}
