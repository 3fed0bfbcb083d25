/*
 * RecyclerView adapter that lists users from a CommonArrayBean list. Each row shows the avatar,
 * the name, an age, gender and address line, an optional living-with line and an unread badge.
 * When isNeedDivide is set, the first row gets a requested title if it is not approved. The first
 * row bound with approved value 1 gets the authorised title, tracked through isAccessRequest and
 * subPosition. Tapping a row opens the user's profile, marks it seen and refreshes the list; a
 * long press passes the position to an optional listener.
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
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.utils.TimeUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.lib.widget.BadgeView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedList;

public class AccessPhotoAdapter extends RecyclerView.Adapter<AccessPhotoAdapter.AccessItemHolder> {

    private LayoutInflater mLayoutInflater;
    /**
     * Held by reference from the constructor, so the caller's list and this adapter share
     * contents, including the seen flags set on click.
     */
    private LinkedList<CommonArrayBean> mListBean;
    private Context mContext;

    /**
     * Once set by the first bind of an approved row, this is never cleared, so subPosition stays
     * fixed for the adapter's life.
     */
    boolean isAccessRequest = false;
    private int subPosition = -1;
    /**
     * Public switch that turns the section titles on; without it tvTitle keeps whatever visibility
     * the layout gives it.
     */
    public boolean isNeedDivide = false;

    public AccessPhotoAdapter(Context context, LinkedList<CommonArrayBean> listBean) {
        mContext = context;
        mListBean = listBean;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Null with the two-argument constructor; a long press is then still consumed, with no
     * callback.
     */
    private OnLongClickListener longClickListener;

    public AccessPhotoAdapter(Context context, LinkedList<CommonArrayBean> listBean, OnLongClickListener longClickListener) {
        this(context, listBean);
        this.longClickListener = longClickListener;
    }

    @Override
    public AccessItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = mLayoutInflater.inflate(R.layout.item_access_photo, parent, false);
        AccessItemHolder accessItemHolder = new AccessItemHolder(rootView);
        return accessItemHolder;
    }

    @Override
    public void onBindViewHolder(AccessItemHolder holder, final int position) {
        final CommonArrayBean bean = mListBean.get(position);

        // 显示头像未读红点
        if (bean.getHadSeen()) {
            // A count of 0 hides the badge and any other count shows it, so only unseen users show
            // the red point.
            showRedPoint(holder.flPhoto, 0);
        } else {
            showRedPoint(holder.flPhoto, 1);
        }

        // Records the first position bound with approved 1, which later receives the authorised
        // section title.
        if (!isAccessRequest && bean.getApproved() == 1) {
            isAccessRequest = true;
            subPosition = position;
        }
        holder.itemView.setTag(bean);
        if (isNeedDivide) {
            // 第一条数据是已请求
            if (position == 0 && bean.getApproved() == 0) {
                // The requested title appears only at position 0 and only when that row is not
                // approved.
                holder.tvTitle.setVisibility(View.VISIBLE);
                holder.tvTitle.setText(R.string.label_requested);
            } else if (subPosition == position) {// 已授权
                holder.tvTitle.setVisibility(View.VISIBLE);
                holder.tvTitle.setText(R.string.Authorised_Access);
            } else {
                holder.tvTitle.setVisibility(View.GONE);
            }

        }
        // 头像
        PhotoLoader.setUserAvatar(holder.sdvPhoto, bean.getGender(), bean.getPicture());
        // 名称
        holder.tvUsername.setText(bean.getUsername());
        if (mContext.getResources().getBoolean(R.bool.app_is_mm) && bean.getIncome_verify()
                .equals("1")) {
            holder.ivVerify.setVisibility(View.GONE);
        } else {
            holder.ivVerify.setVisibility(View.GONE);
        }
        if (bean.getApproved() != 1) {
            holder.btnAccess.setVisibility(View.VISIBLE);
            holder.btnAccess.setTag(bean);
        } else {
            holder.btnAccess.setVisibility(View.GONE);
        }
        // 暂时隐藏申请按钮
        holder.btnAccess.setVisibility(View.GONE);
        holder.itemView.setLongClickable(true);
        // The listener captures the bind-time position and reports it on long press.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(position);
                }
                //防止长按触发点击
                return true;
            }
        });
        // 地址
        if (TextUtils.isEmpty(bean.getCity()) && TextUtils.isEmpty(bean.getCountry()) && TextUtils
                .isEmpty(bean.getState())) {
            // The line is hidden only when city, country and state are all empty; otherwise, for
            // example, age 30 with a gender label of Male reads "30, Male · " plus the address.
            holder.tvAge.setVisibility(View.GONE);
        } else {
            holder.tvAge.setVisibility(View.VISIBLE);
            // The gender lookup falls back to an empty string, which selects the form without a
            // gender.
            String gender = MustacheManager.getInstance().getGender().getData(bean.getGender(), "");
            if (!TextUtils.isEmpty(gender)) {
                holder.tvAge.setText(bean.getAge() + ", " + gender + " · " + StringUtils
                        .getAddressString(bean.getCountry(), bean.getState(), bean.getCity()));
            } else {
                holder.tvAge.setText(bean.getAge() + " · " + StringUtils
                        .getAddressString(bean.getCountry(), bean.getState(), bean.getCity()));
            }

        }
        // 申请时间
        if (!TextUtils.isEmpty(bean.getSent_date()) || !TextUtils.isEmpty(bean.getSent_date_2())) {
            holder.tvPhotoNum.setText(
                    mContext.getString(R.string.Requested_on) + " " + (!TextUtils
                            .isEmpty(bean.getSent_date()) ? TimeUtils.getDateFormat8(bean.getSent_date()) : bean.getSent_date_2()));
            holder.tvPhotoNum.setVisibility(View.GONE);
        }

        // The living-with line needs both the resource flag and non-null disability data; with no
        // address it goes INVISIBLE to keep its space, and otherwise the whole line is GONE.
        if (mContext.getResources()
                .getBoolean(R.bool.profile_living_with) && bean.getDisability() != null) {
            if (TextUtils.isEmpty(bean.getCity()) && TextUtils.isEmpty(bean.getCountry())
                    && TextUtils.isEmpty(bean.getState())) {
                holder.tvLivingWith.setVisibility(View.INVISIBLE);
            } else {
                holder.tvLivingWith.setVisibility(View.VISIBLE);
                String livingWithAllAbbr = MustacheManager.getInstance().getDisability()
                        .getMustacheDataAllAbbr(bean.getDisability(), ",",
                                ViewUtils.getString(R.string.browse_default_living_with_value));
                holder.tvLivingWith.setText(livingWithAllAbbr);
            }

        } else {
            holder.tvLivingWith.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's tag holds the bound bean, and indexOf finds its current index, so the
                // click resolves against the list as it is now rather than the bind-time position.
                Object obj = v.getTag();
                CommonArrayBean bean = (CommonArrayBean) obj;
                int myPosition = mListBean.indexOf(bean);
                IntentUtils.toUserProfile(mContext, mListBean.get(myPosition));
                mListBean.get(myPosition).setHadSeen(true);
                // A full refresh rebinds the rows so the tapped user's badge is hidden.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mListBean.size();
    }

    /**
     * Row views are injected by MasonViewUtils in the constructor, using the adapter's context.
     */
    class AccessItemHolder extends RecyclerView.ViewHolder {
        public int position;
        @BindViewById
        private FrameLayout flPhoto;// 头像
        @BindViewById
        public SimpleDraweeView sdvPhoto;// 头像
        @BindViewById
        public TextView tvUsername;// 用户名
        @BindViewById
        public TextView tvAge;// 年龄
        @BindViewById
        public ImageView ivVerify;// 收入验证
        @BindViewById
        public TextView tvPhotoNum;// 申请时间

        @BindViewById
        public View btnAccess;// 点击申请权限
        @BindViewById
        public TextView tvLivingWith;// 残健
        @BindViewById
        public TextView tvTitle;// 数据类型显示

        public AccessItemHolder(View itemView) {
            super(itemView);
            MasonViewUtils.getInstance(mContext).inject(this, itemView);
        }

    }

    /**
     * The BadgeView is cached in the target view's tag and created once per view, so recycled
     * holders reuse it; flPhoto's tag holds the badge while itemView's tag holds the bean.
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
     * 长按回调
     */
    public interface OnLongClickListener {
        /**
         * 长按回调方法
         *
         * @param adapterPosition 被长按的位置
         */
        void onLongClick(int adapterPosition);
    }
}
