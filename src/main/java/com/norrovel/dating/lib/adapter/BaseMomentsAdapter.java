package com.norrovel.dating.lib.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;

import com.norrovel.dating.lib.bean.ActivityItemBean;

import java.util.List;

/**
 * Base of the moments feed adapters. It holds the feed settings that pages set up after creating
 * an adapter by class name: the items, an optional header view, the comment limit and whether the
 * viewer has blocked the owner of the items.
 */
public abstract class BaseMomentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Called when a blocked viewer taps an action that needs the block lifted first.
     */
    public interface onClickBlockUserListener {
        void onClickBlockUser();
    }

    /**
     * Called when the viewer taps the profile that the feed already belongs to.
     */
    public interface onClickCurrentUserListener {
        void onClickCurrentUser();
    }

    /**
     * Pages set these through the setters after creating the adapter. Until then each keeps its
     * default of null, 0 or false.
     */
    protected Context mContext;
    protected LayoutInflater layoutInflater;
    /**
     * This stays null until setActivityList is called, and a null passed there is kept as null.
     */
    protected List<ActivityItemBean> activityList;
    protected String profileID;
    protected int limitCommentCnt;
    protected boolean ifNeedTitle;
    protected boolean needFooter;
    protected boolean profileneedshowTime;
    protected boolean isBlock;
    protected int pageTag;
    protected Toolbar mToolbar;
    protected onClickBlockUserListener mOnclickBlockUserListener;
    protected onClickCurrentUserListener mOnClickCurrentUserListener;
    /**
     * Row layout of an item; -1 uses the adapter's own.
     */
    protected int layoutID = -1;

    /**
     * Shown above the first item when set.
     */
    public View mHeaderView;
    /**
     * True where rows show their poster's avatar, name and age (the moments feed); a profile's own
     * feed sets it to false.
     */
    public boolean isAvatar = true;

    public void setContext(Context context) {
        mContext = context;
    }

    public void setLayoutInflater(LayoutInflater inflater) {
        layoutInflater = inflater;
    }

    /**
     * The list is stored as given, not copied, so later changes to it show up in the feed after
     * the adapter is notified.
     */
    public void setActivityList(List<ActivityItemBean> activityList) {
        this.activityList = activityList;
    }

    public void setProfileID(String profileID) {
        this.profileID = profileID;
    }

    public void setLimitCommentCnt(int limitCommentCnt) {
        this.limitCommentCnt = limitCommentCnt;
    }

    public void setIfNeedTitle(boolean ifNeedTitle) {
        this.ifNeedTitle = ifNeedTitle;
    }

    public void setNeedFooter(boolean needFooter) {
        this.needFooter = needFooter;
    }

    public boolean isNeedFooter() {
        return needFooter;
    }

    public void setProfileneedshowTime(boolean profileneedshowTime) {
        this.profileneedshowTime = profileneedshowTime;
    }

    public void setToolbar(Toolbar toolbar) {
        mToolbar = toolbar;
    }

    public void setPageTag(int pageTag) {
        this.pageTag = pageTag;
    }

    public void setBlock(boolean isBlock) {
        this.isBlock = isBlock;
    }

    /**
     * Only one block listener is held; a later call replaces the earlier one, and null removes it.
     */
    public void setOnclickBlockUserListener(onClickBlockUserListener listener) {
        mOnclickBlockUserListener = listener;
    }
}
