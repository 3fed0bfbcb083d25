/*
 * Shows a fixed list of ready-made page views, one per picture, and attaches tap handling to each
 * page when the pager adds it. The block state and both listeners live in fields read at tap time,
 * so setBlock and setPictrueListener take effect on pages already shown without rebuilding them. A
 * single tap builds a MomentsGalleryDialog from the picture list and the moment and keeps it, so
 * later setBlock calls also reach the open gallery.
 */
package com.norrovel.dating.moments.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.norrovel.dating.lib.adapter.BaseMomentsAdapter;
import com.norrovel.dating.lib.bean.ActivityItemBean;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.moments.dialog.MomentsGalleryDialog;
import com.norrovel.dating.moments.interfaces.MomentsPictureListener;

import java.util.List;

/**
 * Pages of a moment's pictures in the feed. A tap opens the full-screen gallery at that picture;
 * a double tap likes the moment, or asks to unblock when the owner is blocked.
 */
public class MomentsPicturePagerAdapter extends PagerAdapter {
    private Context mContext;
    private List<View> mViewList;
    private FragmentManager mFragmentManager;
    private List<PictureBean> mPictureList;
    private ActivityItemBean mActivityItemBean;
    /**
     * Read when a double tap happens, not when the page is built.
     */
    private boolean isBlock;
    private boolean isShowAllComments;
    private BaseMomentsAdapter.onClickBlockUserListener mOnClickBlockUserListener;
    private MomentsPictureListener mPictureListener;
    /**
     * The last gallery opened; each single tap replaces it, and setBlock forwards to it.
     */
    private MomentsGalleryDialog mGalleryDialog;

    public MomentsPicturePagerAdapter(Context context, List<View> viewList, FragmentManager fragmentManager,
                                      List<PictureBean> pictureList, ActivityItemBean activityItemBean, boolean isBlock,
                                      boolean isShowAllComments, BaseMomentsAdapter.onClickBlockUserListener listener) {
        this.mContext = context;
        this.mViewList = viewList;
        this.mFragmentManager = fragmentManager;
        this.mPictureList = pictureList;
        this.mActivityItemBean = activityItemBean;
        this.isBlock = isBlock;
        this.isShowAllComments = isShowAllComments;
        this.mOnClickBlockUserListener = listener;
    }

    /**
     * Also passed to an open gallery, so its buttons follow the new block state.
     */
    public void setBlock(boolean isBlock) {
        this.isBlock = isBlock;
        if (mGalleryDialog != null) {
            mGalleryDialog.setBlock(isBlock);
        }
    }

    /**
     * May be called after pages exist, since double taps read this field when they fire; a gallery
     * keeps the listener it had when it was opened.
     */
    public void setPictrueListener(MomentsPictureListener pictureListener) {
        this.mPictureListener = pictureListener;
    }

    @Override
    public int getCount() {
        // The page count follows the view list, not the picture list; a null list gives zero
        // pages.
        return mViewList == null ? 0 : mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the view itself, so identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = mViewList.get(position);
        // A page view may still be attached to a container when it is instantiated again; adding a
        // view that already has a parent throws IllegalStateException, so it is detached first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        // The listener is registered again each time the page is added, and the captured position
        // becomes the gallery's start index.
        ViewUtils.registerDoubleClickListener(view, new ViewUtils.OnDoubleClickListener() {
            @Override
            public void OnSingleClick(View v) {
                openGallery(position);
            }

            @Override
            public void OnDoubleClick(View v) {
                // While the owner is blocked, a double tap never likes; it asks the block listener
                // instead.
                if (isBlock) {
                    if (mOnClickBlockUserListener != null) {
                        mOnClickBlockUserListener.onClickBlockUser();
                    }
                } else if (mPictureListener != null) {
                    mPictureListener.likePic();
                }
            }
        });
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is only detached; it stays in mViewList for the next instantiateItem.
        container.removeView((View) object);
    }

    private void openGallery(int position) {
        // Without pictures or a moment the tap does nothing.
        if (mPictureList == null || mPictureList.isEmpty() || mActivityItemBean == null) {
            return;
        }
        // The page position is passed as the picture to open first in mPictureList.
        mGalleryDialog = new MomentsGalleryDialog(position, mPictureList, mActivityItemBean.getUsr_id(), mActivityItemBean,
                MomentsGalleryDialog.WITH_LIKE_COMMENT, false, isBlock, isShowAllComments);
        // The gallery gets the same listeners, so likes and unblock requests from it reach the
        // same handlers as the feed's pages.
        mGalleryDialog.setPictureListener(mPictureListener)
                .setOnclickBlockUserListener(mOnClickBlockUserListener)
                .show(mFragmentManager, "");
    }
}
