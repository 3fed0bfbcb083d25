/*
 * Shows the pictures of one moment full screen, with like, comment and report buttons laid over
 * the pager that GalleryFragment supplies. The constructor stores the start index and picture list
 * as fragment arguments and works out the liked and commented flags from the moment's item.
 * onViewCreated then shows those flags on the buttons. Button clicks go to a
 * MomentsPictureListener, or to a block listener when the poster is blocked. While attached, the
 * dialog listens on the event bus for like and comment results and updates the buttons only for
 * events whose activity id matches this moment.
 */
package com.norrovel.dating.moments.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovel.dating.lib.adapter.BaseMomentsAdapter;
import com.norrovel.dating.lib.adapter.GalleryFullScreenAdapter;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.GalleryFragment;
import com.norrovel.dating.lib.bean.ActivityItemBean;
import com.norrovel.dating.lib.bean.MomentCommentBean;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.event.ActivityCommentEvent;
import com.norrovel.dating.lib.event.ActivityLikeEvent;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.lib.widget.DrawableCenterTextView;
import com.norrovel.dating.lib.widget.MultipleTouchViewPager;
import com.norrovel.dating.moments.R;
import com.norrovel.dating.moments.interfaces.MomentsPictureListener;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MomentsGalleryDialog extends GalleryFragment {
    @BindViewById(id = "flContentView")
    FrameLayout flContentView;
    @BindViewById(id = "mViewPager")
    MultipleTouchViewPager mViewPager;
    @BindViewById(id = "tvIndicator")
    TextView tvIndicator;
    @BindViewById(id = "tvDescription")
    TextView tvDescription;
    @BindViewById(id = "ivReport")
    ImageView ivReport;
    @BindViewById(id = "btnLike")
    DrawableCenterTextView btnLike;
    @BindViewById(id = "btnComment")
    DrawableCenterTextView btnComment;
    protected boolean isReportingConcern = false;

    private String userId;
    private boolean isLiked;
    private Boolean willShowDes = true;
    private String username;
    private ActivityItemBean mActivityItemBean;
    public static final int WITHOUT_LIKE_COMMENT = 0;
    public static final int WITH_LIKE_COMMENT = 1;
    private int withLikeAndComment;
    private boolean mIsBlock;
    private boolean isMomentsDetails = false;
    private String mActivityId;

    private boolean isCommented;

    public MomentsGalleryDialog() {
    }

    /**
     * Only the start index and the picture list go into the arguments Bundle. Every other value is
     * kept in plain fields that are set only here.
     */
    @SuppressLint("ValidFragment")
    public MomentsGalleryDialog(int index, List<PictureBean> listPictures, String user_id, ActivityItemBean itemBean,
                                int isWithLikeCommentOut, Boolean showDes, boolean isBlock, boolean isShowAllComments) {
        super();
        Bundle bundle = new Bundle();
        bundle.putInt("default_index", index);
        // The cast needs the list's runtime class to implement Serializable; otherwise it throws
        // ClassCastException.
        bundle.putSerializable("picture_bean_list", (Serializable) listPictures);
        setArguments(bundle);
        userId = user_id;
        mActivityItemBean = itemBean;
        withLikeAndComment = isWithLikeCommentOut;
        willShowDes = showDes;
        username = mActivityItemBean.getUsername();
        mIsBlock = isBlock;
        isMomentsDetails = isShowAllComments;
        mActivityId = mActivityItemBean.getActivity_id();
        // Only the string "1" counts as liked. Empty, null, the literal "null" and any other value
        // such as "0" all leave isLiked false.
        if (TextUtils.isEmpty(mActivityItemBean.getLiked()) || "null".equals(mActivityItemBean.getLiked())) {
            isLiked = false;
        } else {
            if ("1".equals(mActivityItemBean.getLiked())) {
                isLiked = true;
            } else {
                isLiked = false;
            }
        }

        // the current user has commented if any comment is theirs
        List<MomentCommentBean> commentsList = mActivityItemBean.getComment_list();
        if (commentsList != null && commentsList.size() > 0) {
            Iterator<MomentCommentBean> iterator = commentsList.iterator();
            // Scans comments until one belongs to the current user. If the iterator runs out
            // first, the return ends the constructor with isCommented still false, which works
            // because this loop is the last step. Example: with comments by users "a" and "b" and
            // current user "b", the scan stops on the second comment and sets the flag.
            do {
                if (!iterator.hasNext()) {
                    return;
                }
            }
            while (!iterator.next().getUser_item().getUsr_id().equals(App.getUser_2().getUsr_id()));
            isCommented = true;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered here and unregistered in onDetach, so setLikeColor and setCommentColor
        // receive events only while the dialog is attached.
        EventUtils.registerEventBus(this);
    }

    @Override
    public void onDetach() {
        // Unregistering before super.onDetach stops event delivery before the fragment leaves its
        // host.
        EventUtils.unregisterEventBus(this);
        super.onDetach();
    }

    private MomentsPictureListener pictureListener;

    /**
     * Returns this so it can be chained with setOnclickBlockUserListener. Without a listener,
     * onItemClick ignores every button.
     */
    public MomentsGalleryDialog setPictureListener(MomentsPictureListener pictureListener) {
        this.pictureListener = pictureListener;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_moments_gallery, container, false);
        // Fills the @BindViewById fields from the inflated view. The getters below and
        // onViewCreated rely on this having run.
        MasonViewUtils.getInstance(getContext()).inject(this, contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A liked moment shows a selected, disabled like button so it cannot be liked twice. The
        // label is the same in both branches.
        if (isLiked) {
            btnLike.setSelected(true);
            btnLike.setEnabled(false);
            btnLike.setText(ViewUtils.getString(R.string.Like));
        } else {
            btnLike.setSelected(false);
            btnLike.setEnabled(true);
            btnLike.setText(ViewUtils.getString(R.string.Like));
        }
        if (isCommented) {
            btnComment.setSelected(true);
        } else {
            btnComment.setSelected(false);
        }
        // The report icon is hidden when the owner passed in as userId is the current user.
        if (App.getUser_2().getUsr_id().equals(userId)) {
            ivReport.setVisibility(View.GONE);
        }
    }

    @Override
    protected View getContentView() {
        return flContentView;
    }

    @Override
    protected MultipleTouchViewPager getViewPager() {
        return mViewPager;
    }

    @Override
    protected TextView getIndicatorView() {
        return tvIndicator;
    }

    @Override
    protected TextView getDescriptionView() {
        return tvDescription;
    }

    @Override
    protected GalleryFullScreenAdapter getAdapter() {
        // The Runnable lets the adapter close this dialog. pictureBeans comes from
        // GalleryFragment.
        return new GalleryFullScreenAdapter(getActivity(), pictureBeans, new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    @Override
    public boolean isShowDesc() {
        return false;
    }

    /**
     * Does nothing while pictureListener is null, and that includes the blocked-user path.
     */
    @OnClickEvent(ids = {"ivReport", "btnLike", "btnComment"})
    public void onItemClick(View view) {
        int id = view.getId();
        if (pictureListener != null) {
            if (id == R.id.ivReport) {
                pictureListener.reportPic();
            } else if (id == R.id.btnLike) {
                // When not blocked, the button is marked liked and disabled before likePic runs,
                // and setLikeColor later keeps or reverts that state from the ActivityLikeEvent
                // status. When blocked, the button is left unchanged and only the block listener,
                // if set, is told.
                if (!mIsBlock) {
                    btnLike.setSelected(true);
                    btnLike.setEnabled(false);
                    pictureListener.likePic();
                } else {
                    if (mOnclickBlockUserListener != null) {
                        mOnclickBlockUserListener.onClickBlockUser();
                    }
                }
            } else if (id == R.id.btnComment) {
                // The comment button is marked and disabled, commentPic is called, and then the
                // dialog closes.
                btnComment.setSelected(true);
                btnComment.setEnabled(false);
                pictureListener.commentPic();
                dismiss();
            }
        }
    }

    @Subscribe
    public void setLikeColor(ActivityLikeEvent event) {
        if (event != null) {
            // TextUtils.equals treats two nulls as equal, so a moment with no activity id also
            // matches events whose item has none.
            if (TextUtils.equals(event.itemBean.getActivity_id(), mActivityId)) {
                // Any status other than SUCCESSLIKE resets the button to unliked and enabled,
                // which undoes the early change made in onItemClick.
                if (event.status == ActivityLikeEvent.SUCCESSLIKE) {
                    isLiked = true;
                    btnLike.setSelected(true);
                    btnLike.setEnabled(false);
                } else {
                    isLiked = false;
                    btnLike.setSelected(false);
                    btnLike.setEnabled(true);
                }
            }
        }
    }

    @Subscribe
    public void setCommentColor(ActivityCommentEvent event) {
        if (event != null) {
            if (TextUtils.equals(event.activityId, mActivityId)) {
                // Comment events only ever set the commented state; nothing here clears it.
                isCommented = true;
                btnComment.setSelected(true);
                btnComment.setEnabled(false);
            }
        }
    }

    /**
     * Called only when the like button is pressed while the poster is blocked.
     */
    private BaseMomentsAdapter.onClickBlockUserListener mOnclickBlockUserListener;

    public MomentsGalleryDialog setOnclickBlockUserListener(
            BaseMomentsAdapter.onClickBlockUserListener onclickBlockUserListener) {
        this.mOnclickBlockUserListener = onclickBlockUserListener;
        return this;
    }

    /**
     * Affects only later like clicks; the button's current look is not changed.
     */
    public void setBlock(boolean isBlock) {
        mIsBlock = isBlock;
    }
}
