/*
 * Shows a preview list of profile comments in a RecyclerView, each as one styled line of the
 * commenter's name followed by the comment text. onBindViewHolder picks the text: a comment whose
 * active value is "2" keeps its text on the viewer's own profile and is replaced by a
 * hidden-by-user notice elsewhere. showContent builds the span-styled string, and a tap on the
 * text reports the holder's bound position to the optional OnItemClickListener.
 */
package com.norrovel.dating.basic.profile.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.bean.profile.ProfileCommentBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;

import java.util.List;

public class CommentsPreviewAdapter extends RecyclerView.Adapter<CommentsPreviewAdapter.CommentsViewHolder> {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<ProfileCommentBean> mCommentBeanList;
    private OnItemClickListener mListener;
    /**
     * Decides whether comments with active "2" show their real text (true) or the hidden notice
     * (false).
     */
    private boolean isMyProfile;

    public void setListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public CommentsPreviewAdapter(Context context, List<ProfileCommentBean> commentBean, boolean isMyProfile) {
        this.mContext = context;
        this.mCommentBeanList = commentBean;
        this.isMyProfile = isMyProfile;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public CommentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View rootView = mLayoutInflater.inflate(R.layout.item_profile_comments_preview, parent, false);
        CommentsViewHolder commentsViewHolder = new CommentsViewHolder(rootView);

        return commentsViewHolder;
    }

    @Override
    public void onBindViewHolder(CommentsViewHolder holder, int position) {
        // Null or empty lists bind nothing; getItemCount already returns 0 for null.
        if (mCommentBeanList == null || mCommentBeanList.isEmpty()) {
            return;
        }
        holder.position = position;
        ProfileCommentBean commentBean = mCommentBeanList.get(position);
        UserProfileItemBean userProfileItemBean = commentBean.getUser_item();
        // Without a user item no text is set on the holder.
        if (null != userProfileItemBean) {
            if ("2".equals(commentBean.getActive())) {//屏蔽评论
                if (isMyProfile) {
                    showContent(holder.tvContent, userProfileItemBean.getUsername() + ": ", commentBean.getText(), false);
                } else {
                    showContent(holder.tvContent, userProfileItemBean.getUsername() + ": ", ViewUtils.getString(R.string.profile_comment_hide_by_user), true);
                }
            } else {
                showContent(holder.tvContent, userProfileItemBean.getUsername() + ": ", commentBean.getText(), false);
            }
        }
    }

    /**
     * Styles the name prefix and, when isHide is set, colours name and text separately; otherwise
     * a single colour is set on the whole TextView.
     */
    private void showContent(TextView textView, String name, String text, boolean isHide) {
        final String fullContent = name + text;
        SpannableString spannableInfo = new SpannableString(fullContent);
        // fullContent begins with name, so start is 0 and end is name.length(); for the name "Ann:
        // " the span covers 0 to 5.
        int start = fullContent.indexOf(name);
        int end = fullContent.indexOf(name) + name.length();

        // The medium sans-serif family is used from Lollipop on; older versions fall back to plain
        // sans-serif.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            spannableInfo.setSpan(new TypefaceSpan("sans-serif-medium"), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableInfo.setSpan(new TypefaceSpan("sans-serif"), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (isHide) {
            spannableInfo.setSpan(new ForegroundColorSpan(ViewUtils.getColor(R.color.beautiful_edit_text_content_text_color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The notice span runs from end to end + text.length(), which is exactly the rest of
            // fullContent.
            spannableInfo.setSpan(new ForegroundColorSpan(ViewUtils.getColor(R.color.theme_third_text_color)), end, end + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Unhidden comments get one colour for the whole view, so only the typeface sets the
            // name apart.
            textView.setTextColor(ViewUtils.getColor(R.color.beautiful_edit_text_content_text_color));
        }

        textView.setText(spannableInfo);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mCommentBeanList != null ? mCommentBeanList.size() : 0;
    }

    /**
     * Replaces the list without notifying; the caller must refresh the adapter to show it.
     */
    public void setCommentList(List<ProfileCommentBean> commentBeen){
        mCommentBeanList = commentBeen;
    }

    public class CommentsViewHolder extends RecyclerView.ViewHolder{
        /**
         * position is assigned in onBindViewHolder, so clicks report the bound item's position.
         */
        public int position;
        @BindViewById
        private TextView tvContent;
        public CommentsViewHolder(View itemView) {
            super(itemView);
            MasonViewUtils.getInstance(mContext).inject(this, itemView);
        }

        @OnClickEvent(ids = {
                "tvContent",
        })
        public void onClickEvent(View view) {
            // Clicks are dropped when no listener is set, the context is null, or
            // ViewUtils.isFastClick() flags a rapid repeat.
            if (mContext != null && !ViewUtils.isFastClick() && mListener != null) {
                mListener.onOnclick(position);
            }
        }
    }
    public interface OnItemClickListener {
        void onOnclick(int position);

    }
}
