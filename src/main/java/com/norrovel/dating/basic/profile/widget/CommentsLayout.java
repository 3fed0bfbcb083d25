/*
 * A profile-page section that previews comments on a user's profile and lets a visitor post one.
 * On the owner's own profile it instead shows a badge with the count of new comments and reacts to
 * hide events. initUI picks the own-profile or other-profile setup. initData copies the profile's
 * comments into commentBeanList, which feeds previewAdapter. A submit click sends the text through
 * HttpApiClient and, on success, prepends a local comment to that same list. setActivity must be
 * called before a submit or touch dispatch, because keyboard hiding and error popups use
 * mActivity. cancelEdit undoes the EventBus registration and the pending request.
 */
package com.norrovel.dating.basic.profile.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.profile.adapter.CommentsPreviewAdapter;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.ProfileCommentBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.event.ProfileCommentHideEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.BadgeView;
import com.norrovel.dating.lib.widget.NoScrollLayoutManager;
import com.norrovel.dating.lib.widget.NoScrollRecyclerView;
import com.norrovel.dating.lib.widget.SnackTopPopup;

import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class CommentsLayout extends BaseLayout {

    @BindViewById
    private LinearLayout lnlComments;
    @BindViewById
    private NoScrollRecyclerView rvComments;
    @BindViewById
    private TextView btnViewAll, tvTitle, tvNewComments;
    @BindViewById
    private RelativeLayout lnlPublish;
    @BindViewById
    private EditText etComment;
    @BindViewById
    private Button btnSubmit;

    /**
     * The preview list backing previewAdapter; addComment keeps it at no more than three entries
     * once it grows.
     */
    private LinkedList<ProfileCommentBean> commentBeanList;
    /**
     * Created lazily, the first time there is data to show, by initCommentList or addComment.
     */
    private CommentsPreviewAdapter previewAdapter;
    /**
     * Stays null until setActivity is called; it is needed for hiding the keyboard and anchoring
     * the error popup.
     */
    private ToolbarActivity mActivity;
    /**
     * Holds the most recent submit request so that cancelEdit can cancel it if it is still in
     * flight.
     */
    private Call callComment;

    /**
     * Tapping any preview row opens the full list; the position is ignored.
     */
    private CommentsPreviewAdapter.OnItemClickListener onItemClickListener = new CommentsPreviewAdapter.OnItemClickListener() {

        @Override
        public void onOnclick(int pos) {
            showAllComments();
        }
    };
    /**
     * Opens nothing when the preview is empty. When it is not empty, the list was filled from
     * userProfileBean, so reading the account id here relies on userProfileBean being set.
     */
    private void showAllComments() {
        if (commentBeanList != null && !commentBeanList.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("EXTRA_FROM_ME", isOwnProfile);
            bundle.putString("user_profile_id", userProfileBean.getAccount().getUsr_id());
            ActivityUtils.getInstance().openPage(mContext, "ActivityCommentList", bundle, 0);
        }
    }

    public void setActivity(ToolbarActivity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * The shorter constructors chain down to the three-argument one with a null attribute set and
     * a zero default style.
     */
    public CommentsLayout(@NonNull Context context) {
        this(context, null);
    }

    public CommentsLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentsLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View getLayoutView() {
        return LayoutInflater.from(mContext).inflate(R.layout.layout_profile_comments, null, false);
    }

    @Override
    protected void initUI() {
        // Only the owner's view registers with EventBus, matching the isOwnProfile guard in
        // onProfileCommentHideEvent. The publish row is hidden because an owner cannot comment on
        // their own profile.
        if (isOwnProfile) {
            EventBus.getDefault().register(this);
            lnlPublish.setVisibility(GONE);
            tvNewComments.setVisibility(VISIBLE);
        } else {
            tvNewComments.setVisibility(GONE);
        }
        updateView();
    }

    /**
     * Re-applies the title and the input listeners for the current isOwnProfile value; it does not
     * touch the comment list.
     */
    public void updateView() {
        if (isOwnProfile) {
            initMyProfileView();
        } else {
            initUserProfileView();
        }
    }

    private void initMyProfileView() {
        tvTitle.setText(R.string.comments_title_my);
    }

    private void initUserProfileView() {
        tvTitle.setText(R.string.comments_add);
        // Submit is enabled only for non-blank text, judged after trimming. A comment of only
        // spaces leaves the button disabled and the input in the light-gray style.
        etComment.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString().trim())) {
                    btnSubmit.setTextColor(getResources().getColor(R.color.white_transperant));
                    btnSubmit.setEnabled(false);
                    etComment.setTextColor(mContext.getResources().getColor(R.color.text_light_gray));
                } else {
                    btnSubmit.setTextColor(getResources().getColor(R.color.white));
                    btnSubmit.setEnabled(true);
                    etComment.setTextColor(mContext.getResources().getColor(R.color.text_black));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // On gaining focus, the submit button is made visible again, since dispatchTouchEvent or a
        // pending request may have hidden it. It is then styled by the same blank-text rule as the
        // watcher.
        etComment.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    etComment.requestFocus();
                    etComment.setCursorVisible(true);
                    btnSubmit.setVisibility(VISIBLE);
                    if (TextUtils.isEmpty(etComment.getText().toString().trim())) {
                        btnSubmit.setTextColor(getResources().getColor(R.color.white_transperant));
                        btnSubmit.setEnabled(false);
                        etComment.setTextColor(mContext.getResources().getColor(R.color.text_light_gray));
                    } else {
                        btnSubmit.setTextColor(getResources().getColor(R.color.white));
                        btnSubmit.setEnabled(true);
                        etComment.setTextColor(mContext.getResources().getColor(R.color.text_black));
                    }
                } else {
                    etComment.clearFocus();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // With no profile bean, only the owner's view hides the section; a visitor still sees the
        // publish row.
        if (userProfileBean == null) {
            if (isOwnProfile) {
                lnlComments.setVisibility(GONE);
            }
        } else {
            // Treats a null comment list and an empty one alike. The owner's whole section is
            // hidden, but a visitor only loses the list, so they can still post the first comment.
            if (userProfileBean.getProfile_comments() == null || userProfileBean.getProfile_comments() != null && userProfileBean.getProfile_comments().isEmpty()) {
                if (isOwnProfile) {
                    lnlComments.setVisibility(GONE);
                }
                rvComments.setVisibility(GONE);
            } else {
                lnlComments.setVisibility(VISIBLE);
                rvComments.setVisibility(VISIBLE);
                initCommentList();
            }

            // Runs even when there are no comments, so a "View all" button left over from earlier
            // data is hidden.
            initViewAll();
        }
    }

    private void initCommentList() {
        if (userProfileBean != null) {

            if (previewAdapter == null) {
                initAdapter();
            }

            // The old list is cleared before being replaced, and the adapter is then pointed at
            // the new list through setCommentList.
            if (commentBeanList != null) {
                commentBeanList.clear();
            }

            // A new LinkedList is built from the bean's comments, so addFirst and removals in
            // addComment act on this preview list, not on the bean's list.
            commentBeanList = new LinkedList<>(userProfileBean.getProfile_comments());
            previewAdapter.setCommentList(commentBeanList);
            previewAdapter.notifyDataSetChanged();
        }
    }

    private void initAdapter() {
        NoScrollLayoutManager linearLayoutManager = new NoScrollLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.setEnableScroll(false);
        rvComments.setLayoutManager(linearLayoutManager);
        // When called from initCommentList, commentBeanList may still be null here; the following
        // setCommentList call gives the adapter the real list.
        previewAdapter = new CommentsPreviewAdapter(mContext, commentBeanList, isOwnProfile);
        rvComments.setAdapter(previewAdapter);
        previewAdapter.setListener(onItemClickListener);
    }

    private void initViewAll() {
        // The button text uses the server total profile_comments_cnt, not the preview size. A
        // total of 5 gives "View all 5 comments"; a total of 3 or fewer hides the button. The
        // owner's new-comment badge is refreshed only from this non-empty branch.
        if (commentBeanList == null || commentBeanList.isEmpty()) {
            btnViewAll.setVisibility(GONE);
        } else {
            if (userProfileBean != null) {
                if (userProfileBean.getProfile_comments_cnt() > 3) {
                    btnViewAll.setText("View all " + userProfileBean.getProfile_comments_cnt() + " comments");
                    btnViewAll.setVisibility(VISIBLE);
                } else {
                    btnViewAll.setVisibility(GONE);
                }
                if (isOwnProfile) {
                    initMyNewCommentsCount();
                }
            }
        }
    }

    /**
     * Handles the section, the list and the submit button. Clicks that ViewUtils.isFastClick flags
     * are dropped, as are clicks arriving with no context.
     */
    @OnClickEvent(ids = {"lnlComments", "rvComments", "btnSubmit"})
    public void onClickEvent(View view) {
        if (mContext == null || ViewUtils.isFastClick())
            return;
        int id = view.getId();
        if (id == R.id.lnlComments || id == R.id.rvComments) {
            showAllComments();
        } else if (id == R.id.btnSubmit) {
            final String commentContent = etComment.getText().toString().trim();
            if (TextUtils.isEmpty(commentContent)) {
                return;
            }
            // The button is hidden while the request is pending, so the same text cannot be sent
            // twice. onError shows it again; onSuccess leaves it hidden until the input regains
            // focus.
            btnSubmit.setVisibility(GONE);
            callComment = HttpApiClient.commentUser(userProfileBean
                    .getAccount().getUsr_id(), commentContent);
            callComment.enqueue(new CustomCallBack<BaseBean>() {

                @Override
                public void onSuccess(Call<BaseBean> call, BaseBean response) {
                    // The new comment is added locally rather than reloaded from the server. The
                    // input is then emptied and unfocused.
                    ScreenUtils.hideSoftKeyboardIfShow(mActivity);
                    addComment(commentContent);
                    etComment.setText("");
                    etComment.clearFocus();
                    etComment.setCursorVisible(false);
                }

                @Override
                public void onError(BaseBean errorBean) {
                    // The message starts as the generic failure string. An errcode of "138"
                    // replaces it with the incorrect-input string; otherwise a non-empty server
                    // errmsg is shown.
                    String err = ViewUtils.getString(R.string.submit_comment_fail);
                    if (errorBean != null) {
                        if (!TextUtils.isEmpty(errorBean.errcode)
                                && "138".equals(errorBean.errcode)) {
                            err = ViewUtils.getString(R.string.input_incorrect);
                        } else if (!TextUtils.isEmpty(errorBean.errmsg)) {
                            err = errorBean.errmsg;
                        }
                    }
                    if (!TextUtils.isEmpty(err)) {
                        SnackTopPopup popup = new SnackTopPopup(mActivity, err);
                        popup.showAsDropDown(mActivity.getToolBar());
                    }
                    btnSubmit.setVisibility(VISIBLE);
                }
            });
        }

    }

    /**
     * The list is trimmed to its first two entries before the new one is prepended. For example, 4
     * entries give subSize 2, two removals leave 2, and the addition makes 3. A list of 2 simply
     * becomes 3. The local bean carries only the text and the current user's username.
     */
    public void addComment(String comment) {
        if (commentBeanList != null && commentBeanList.size() >= 3) {
            int subSize = commentBeanList.size() - 2;
            for (int i = 0; i < subSize; i++) {
                commentBeanList.remove(commentBeanList.size() - 1);
            }
        }

        if (commentBeanList == null) {
            commentBeanList = new LinkedList<>();
        }

        ProfileCommentBean commentBean = new ProfileCommentBean();
        commentBean.setText(comment);
        UserProfileItemBean userItem = new UserProfileItemBean();
        userItem.setUsername(App.getUser_2().getUsername());
        commentBean.setUser_item(userItem);
        commentBeanList.addFirst(commentBean);
        rvComments.setVisibility(VISIBLE);
        // The total is bumped before initViewAll so the button text follows it, e.g. 3 becomes 4
        // and "View all 4 comments" appears. This line needs userProfileBean to be non-null.
        userProfileBean.setProfile_comments_cnt(userProfileBean.getProfile_comments_cnt() + 1);
        initViewAll();
        if (previewAdapter == null) {
            initAdapter();
        }
        previewAdapter.notifyDataSetChanged();
    }

    /**
     * Intended for teardown. Unregistering is guarded because only owner views ever registered.
     */
    public void cancelEdit() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (callComment != null) {
            callComment.cancel();
        }
    }

    /**
     * Meant to be fed from the hosting activity's touch dispatch along with its focused view. A
     * touch outside the input hides the keyboard and drops focus, unless it lands inside the
     * publish row, so tapping submit still works. The submit button is hidden only when the text
     * is blank.
     */
    public void dispatchTouchEvent(MotionEvent ev, View currentFocusView) {
        if (ScreenUtils.isShouldHideInput(currentFocusView, ev)
                && !isTouchPublishRegin(ev)) {
            ScreenUtils.hideSoftKeyboardIfShow(mActivity);
            etComment.clearFocus();
            if (TextUtils.isEmpty(etComment.getText().toString().trim())) {
                btnSubmit.setTextColor(getResources().getColor(R.color.white_transperant));
                btnSubmit.setEnabled(false);
                btnSubmit.setVisibility(GONE);
                etComment.setTextColor(mContext.getResources().getColor(R.color.text_light_gray));
            }
        }
    }

    /**
     * Compares the event's x and y with the publish row's bounds taken from getLocationInWindow.
     * The comparisons are strict, so a touch exactly on an edge counts as outside; with left 0 and
     * width 1080, x must be above 0 and below 1080.
     */
    private boolean isTouchPublishRegin(MotionEvent event) {
        int[] publishLayout = new int[] {0, 0};
        lnlPublish.getLocationInWindow(publishLayout);
        int leftPublish = publishLayout[0], topPublish = publishLayout[1];
        int bottomPblish = topPublish + lnlPublish.getHeight(), rightPublish = leftPublish + lnlPublish.getWidth();
        boolean isInRegin = event.getX() > leftPublish && event.getX() < rightPublish && event.getY() > topPublish && event.getY() < bottomPblish;
        return isInRegin;
    }

    private void initMyNewCommentsCount() {
        // A zero or negative new count leaves the badge untouched, so a badge created earlier is
        // not hidden by this path.
        if (userProfileBean == null || userProfileBean.getProfile_comments_cnt_new() <= 0) {
            return;
        }

        showRedPointNum(tvNewComments, userProfileBean.getProfile_comments_cnt_new());
    }

    /**
     * Reads the count from the app-wide cached notice bean instead of the profile bean. A count of
     * 0 hides the badge through showRedPointNum.
     */
    public void refreshRedpoint() {
        int profileNewCommentsCount = App.getInstance().cache_noticeBean.getProfile_comments_cnt_new();
        showRedPointNum(tvNewComments, profileNewCommentsCount);
    }

    /**
     * The badge is cached in the target view's tag, so each view gets one BadgeView, reused on
     * later calls. Counts 1 to 9 pin the width to 14dp. Counts below 99 are shown as is, so 98
     * shows "98", while 99 and above show "99+". A count of zero or less sets the text but hides
     * the badge.
     */
    private void showRedPointNum(View targetView, int num) {
        boolean isShow = num > 0;
        BadgeView badgeView = (BadgeView) targetView.getTag();
        if (badgeView == null) {
            badgeView = createNumBadgeView2(mContext, targetView);
        }
        badgeView.setBadgePosition(5);
        if (num < 10 && num > 0) {
            int width = ScreenUtils.dip2px(mContext, 14);
            badgeView.setWidth(width);
        } else if (TextUtils.isEmpty(badgeView.getText())
                || badgeView.getText().toString().contains("+")
                || Integer.parseInt(badgeView.getText().toString()) >= 10) {

        }
        if (num < 99) {
            badgeView.setText(num + "");
        } else {
            badgeView.setText("99+");
        }
        if (isShow) {
            badgeView.show();
        } else {
            badgeView.hide();
        }
    }

    /**
     * Stores the badge in the view's tag so showRedPointNum finds it next time. The badge is 14dp
     * tall with a 7dp horizontal margin and 8dp centered text, and it starts with empty text.
     */
    private BadgeView createNumBadgeView2(Context context, View targetView) {
        BadgeView badgeView = new BadgeView(context, targetView);
        targetView.setTag(badgeView);
        badgeView.setBadgePosition(5);
        int width = ScreenUtils.dip2px(context, 14);
        badgeView.setHeight(width);
        badgeView.setBadgeMargin(width / 2, 0);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setText("");
        return badgeView;
    }

    /**
     * Finds the first preview entry whose comment id matches and sets its active flag to "2" when
     * hiding or "1" otherwise. Only that row is redrawn. Events for comments not in the preview,
     * or with an empty id, are ignored, as is anything arriving outside the owner's view.
     */
    @Subscribe
    public void onProfileCommentHideEvent(ProfileCommentHideEvent event) {
        if (!isOwnProfile || commentBeanList == null || commentBeanList.isEmpty() || event == null) {
            return;
        }

        if (TextUtils.isEmpty(event.commentId)) {
            return;
        }

        for (int i = 0; i < commentBeanList.size(); i++) {
            if (event.commentId.equals(commentBeanList.get(i).getComment_id())) {
                commentBeanList.get(i).setActive(event.isHide ? "2" : "1");
                previewAdapter.notifyItemChanged(i);
                break;
            }
        }
    }
}
