/*
 * Renders a list of CommonArrayBean records as rows in a RecyclerView. Each row has an avatar with
 * an unread badge, a name, an age/gender/location line, a request date, an optional living-with
 * line and two action buttons. Each bind reads one bean from the caller's LinkedList and stores
 * the row position in view tags. Taps on the row, long-presses, and the access and decline buttons
 * all go to one OnClickEventListener, which may be set at any time; taps before that do nothing.
 * The hasButton flag fixed at construction decides whether the access button shows and whether
 * decline is relabelled as unshare.
 */
package com.norrovel.dating.basic.profile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.bean.CommonArrayBean;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.utils.TimeUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.lib.widget.BadgeView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedList;

public class ManageAccessAdapter extends RecyclerView.Adapter<ManageAccessAdapter.RequestMeViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Stored as given rather than copied, so caller edits appear on the next bind; getItemCount
     * treats a null list as empty.
     */
    private LinkedList<CommonArrayBean> mListBean;
    private OnClickEventListener mListener;
    private boolean hasButton = false;

    public ManageAccessAdapter(Context context, LinkedList<CommonArrayBean> listBean, boolean hasButton) {
        mContext = context;
        mListBean = listBean;
        this.hasButton = hasButton;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public void setListener(OnClickEventListener mListener) {
        this.mListener = mListener;

    }

    @Override
    public RequestMeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = mLayoutInflater.inflate(R.layout.item_manage_access, parent, false);

        RequestMeViewHolder viewHolder = new RequestMeViewHolder(rootView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RequestMeViewHolder holder, final int position) {

        CommonArrayBean bean = mListBean.get(position);

        // A bean not yet seen gets a visible badge. showRedPoint only checks its count against
        // zero, so 0 hides the badge and 1 shows it.
        if (bean.getHadSeen()) {
            showRedPoint(holder.flPhoto, 0);
        } else {
            showRedPoint(holder.flPhoto, 1);
        }

        PhotoLoader.setUserAvatar(holder.sdvPhoto, bean.getGender(),bean.getPicture());

        holder.tvUsername.setText(bean.getUsername());

        holder.ivVerify.setVisibility(View.GONE);
        // The line is hidden only when city, country and state are all empty. Otherwise, with age
        // 30 and gender label G it reads "30, G · " plus the address string, and with no label it
        // reads "30 · " plus the address.
        if (TextUtils.isEmpty(bean.getCity()) && TextUtils.isEmpty(bean.getCountry()) && TextUtils.isEmpty(bean.getState())) {
            holder.tvAge.setVisibility(View.GONE);
        } else {
            holder.tvAge.setVisibility(View.VISIBLE);
            // The empty default makes an unknown gender fall through to the shorter format below.
            String gender = MustacheManager.getInstance().getGender().getData(bean.getGender(), "");
            if (!TextUtils.isEmpty(gender)) {
                holder.tvAge.setText(bean.getAge() + ", " + gender + " · "
                        + StringUtils.getAddressString(bean.getCountry(), bean.getState(), bean.getCity()));
            } else {
                holder.tvAge.setText(bean.getAge() + " · " + StringUtils.getAddressString(bean.getCountry(),
                        bean.getState(), bean.getCity()));
            }
        }

        // sent_date takes priority and is formatted by TimeUtils.getDateFormat8; sent_date_2 is
        // shown unformatted only when sent_date is empty.
        if (!TextUtils.isEmpty(bean.getSent_date()) || !TextUtils.isEmpty(bean.getSent_date_2())) {
            String sendDate = ViewUtils.getString(R.string.Requested_on) + " " +
                    (!TextUtils.isEmpty(bean.getSent_date()) ? TimeUtils.getDateFormat8(bean.getSent_date()) : bean.getSent_date_2());
            holder.tvTime.setText(sendDate);
        }

        // The line needs both the profile_living_with resource flag and a non-null disability.
        // When the location is empty it becomes INVISIBLE rather than GONE, so its space in the
        // layout is kept.
        if (!mContext.getResources().getBoolean(R.bool.profile_living_with) || bean.getDisability() == null) {
            holder.tvLivingWith.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(bean.getCity()) && TextUtils.isEmpty(bean.getCountry()) && TextUtils.isEmpty(bean.getState())) {
                holder.tvLivingWith.setVisibility(View.INVISIBLE);
            } else {
                holder.tvLivingWith.setVisibility(View.VISIBLE);
                String livingWith = MustacheManager.getInstance().getDisability().getMustacheDataAllAbbr(bean.getDisability(), ",",
                        ViewUtils.getString(R.string.browse_default_living_with_value));
                holder.tvLivingWith.setText(livingWith);
            }
        }

        // Each handler reads the position back from the tag when clicked, so the long-press
        // handler below also uses this itemView tag.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(v, (Integer) v.getTag());
                }
            }
        });

        if (hasButton) {
            holder.btnAccess.setVisibility(View.VISIBLE);
        } else {
            holder.btnAccess.setVisibility(View.GONE);
        }

        holder.btnAccess.setTag(position);
        holder.btnAccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAccessClick(v, (Integer) v.getTag());
                }
            }
        });

        // Returning true consumes the long press, so a normal click does not also fire afterwards.
        holder.itemView.setLongClickable(true);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onItemLongClick(v, (Integer) v.getTag());
                }
                return true;
            }
        });

        holder.btnDecline.setTag(position);
        holder.btnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onDeclineClick(view, (Integer) view.getTag());
                }
            }
        });

        // With hasButton the decline button keeps its layout text; without it the text becomes the
        // unshare string.
        if (!hasButton) {
            holder.btnDecline.setText(ViewUtils.getString(R.string.btn_unshare));
        }

    }

    @Override
    public int getItemCount() {

        return mListBean == null ? 0 : mListBean.size();
    }

    public class RequestMeViewHolder extends RecyclerView.ViewHolder {

        @BindViewById
        public FrameLayout flPhoto;
        @BindViewById
        public SimpleDraweeView sdvPhoto;
        @BindViewById
        public ImageView ivVerify;
        @BindViewById
        public TextView tvUsername;
        @BindViewById
        public TextView tvAge;
        @BindViewById
        public TextView tvTime;
        @BindViewById
        public TextView tvLivingWith;
        @BindViewById
        public TextView btnAccess;
        @BindViewById
        public TextView btnDecline;

        public RequestMeViewHolder(View itemView) {
            super(itemView);

            MasonViewUtils.getInstance(mContext).inject(this, itemView);
        }
    }

    /**
     * The BadgeView is created once per target view and cached in that view's tag, so a recycled
     * holder reuses its existing badge. This tag is on flPhoto, separate from the position tag
     * kept on itemView.
     */
    private void showRedPoint(View targetView, int count) {
        BadgeView badgeView = (BadgeView) targetView.getTag();
        if (badgeView == null) {
            badgeView = new BadgeView(mContext, targetView);
            targetView.setTag(badgeView);
            badgeView.setText("");
            badgeView.setBadgePosition(2);
            badgeView.setBadgeMargin(0, 0);
            badgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        }
        if (count == 0) {
            badgeView.hide();
        } else {
            badgeView.show();
        }

    }

    /**
     * Each callback receives the clicked view and the adapter position saved in its tag at bind
     * time.
     */
    public interface OnClickEventListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onAccessClick(View view, int position);

        void onDeclineClick(View view, int position);

    }
}
