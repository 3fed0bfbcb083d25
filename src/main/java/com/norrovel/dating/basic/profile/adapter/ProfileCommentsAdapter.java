/*
 * Lists profile comments as RecyclerView rows showing the commenter's avatar and name, the comment
 * text, and a divider between rows. The isMyProfile flag fixed at construction splits rendering.
 * The profile owner sees every comment's text plus a hide/restore toggle. Other viewers see a
 * placeholder for comments whose active value is "2" and no toggle. Avatar and toggle taps go to a
 * CommentItemListener with the bound position. setCommentList replaces the list without calling
 * any notify method, so the view redraws only once the caller notifies it.
 */
package com.norrovel.dating.basic.profile.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.bean.profile.ProfileCommentBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ProfileCommentsAdapter extends RecyclerView.Adapter<ProfileCommentsAdapter.PreviewCommentsViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<ProfileCommentBean> mCommentBeanList;
    private CommentItemListener commentItemListener;
    private boolean isMyProfile;


    public ProfileCommentsAdapter(Context context, List<ProfileCommentBean> commentBeanList, boolean isMyProfile) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mCommentBeanList = commentBeanList;
        this.isMyProfile = isMyProfile;
    }

    @Override
    public PreviewCommentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = mLayoutInflater.inflate(R.layout.profile_comments_item, parent, false);
        PreviewCommentsViewHolder viewHolder = new PreviewCommentsViewHolder(rootView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PreviewCommentsViewHolder holder, final int position) {
        // A row is bound only when the list is non-empty and the comment has a user item.
        if (mCommentBeanList != null && !mCommentBeanList.isEmpty()) {
            final ProfileCommentBean comment = mCommentBeanList.get(position);
            final UserProfileItemBean userProfileItem = comment.getUser_item();
            if (userProfileItem != null) {
                // When the user has no picture, an empty string is passed in place of the icon.
                PhotoLoader.setUserAvatar(holder.headerCommentUser, userProfileItem.getGender(),
                        (userProfileItem.getPicture()==null?"":userProfileItem.getPicture().getIcon()));
                holder.tvUserName.setText(userProfileItem.getUsername());
                holder.headerCommentUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (commentItemListener != null) {
                            commentItemListener.onClickAvator(position);
                        }
                    }
                });

                if (isMyProfile) {
                    // Active "2" marks a hidden comment; the owner sees its text in the hint
                    // colour and a restore label. Putting the constant first means a null active
                    // value counts as not hidden.
                    if( "2".equals(comment.getActive()) ){
                        holder.tvHideComments.setText(R.string.restore);
                        holder.tvContent.setTextColor( ContextCompat.getColor(mContext,R.color.hint_text) );
                        holder.tvContent.setText(comment.getText());
                    }else {
                        holder.tvHideComments.setText(R.string.pub_Hide);
                        holder.tvContent.setText(comment.getText());
                        holder.tvContent.setTextColor( ContextCompat.getColor(mContext,R.color.beautiful_edit_text_content_text_color) );
                    }
                    holder.tvHideComments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reports the position captured when the row was bound, not a value
                            // looked up at click time.
                            if (commentItemListener!=null)
                            commentItemListener.onClickHide(position);
                        }
                    });
                } else {
                    // Other viewers never see the text of a hidden comment, only the placeholder
                    // string in the hint colour.
                    if("2".equals(comment.getActive())){
                        holder.tvContent.setTextColor( ContextCompat.getColor(mContext,R.color.hint_text) );
                        holder.tvContent.setText(R.string.profile_comment_hide_by_user);
                    }else {
                        holder.tvContent.setText(comment.getText());
                    }
                    holder.tvHideComments.setVisibility(View.GONE);
                }
                // Only the last row hides its divider; with 5 comments, position 4 satisfies 4 >=
                // 4.
                if (position >= mCommentBeanList.size() - 1) {
                    holder.dividerComment.setVisibility(View.GONE);
                } else {
                    holder.dividerComment.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {

        return mCommentBeanList != null ? mCommentBeanList.size() : 0;
    }

    public void setCommentList(List<ProfileCommentBean> list) {
        mCommentBeanList = list;

    }
    public void setCommentListener(CommentItemListener listener) {
        commentItemListener = listener;

    }

    /**
     * Each view is looked up by id once, when the holder is created, and reused on every bind.
     */
    public class PreviewCommentsViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView headerCommentUser;
        private TextView tvUserName;
        private TextView tvContent;
        private TextView tvHideComments;
        private View dividerComment;

        public PreviewCommentsViewHolder(View itemView) {
            super(itemView);
            headerCommentUser = (SimpleDraweeView) itemView.findViewById(R.id.headerCommentUser);
            tvUserName = (TextView) itemView.findViewById(R.id.tvCommentsUserName);
            tvContent = (TextView) itemView.findViewById(R.id.tvCommentsContent);
            tvHideComments = (TextView) itemView.findViewById(R.id.tvHideComments);
            dividerComment = itemView.findViewById(R.id.dividerComment);
        }

    }

    /**
     * Both callbacks receive the adapter position; no view is passed.
     */
    public interface CommentItemListener{
        void onClickAvator(int position);
        void onClickHide(int position);
    }

}
