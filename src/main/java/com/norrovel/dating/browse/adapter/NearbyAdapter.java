/*
 * Shows one user profile per row in a RecyclerView, with one optional trailing slot that holds
 * either a footer or a filter card. getItemCount adds that slot when hasBottom or the filter flag
 * is on, and getItemViewType gives it to the footer first and to the filter card otherwise.
 * onBindViewHolder fills profile rows straight from the list by position. Profile rows show the
 * photo, name, an address-age-gender line and badges, and a tap opens that user's profile; the
 * filter card opens EditProfileActivity.
 */
package com.norrovel.dating.browse.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.browse.R;
import com.norrovel.dating.browse.activity.EditProfileActivity;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewholder.RecycleBaseViewHolder;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Collections;
import java.util.List;

public class NearbyAdapter extends BaseAdapter
{
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<UserProfileItemBean> userProfileItemList = Collections.emptyList();

    /**
     * Combined with the app_need_black_white_main_photo resource: the main photo is loaded in
     * black and white only when both are true.
     */
    private boolean supportBlackWhitePhoto = true;

    public NearbyAdapter(Context context, List<UserProfileItemBean> list, boolean supportBlackWhitePhoto)
    {
        mContext = context;
        userProfileItemList = list;
        mLayoutInflater = LayoutInflater.from(context);
        this.supportBlackWhitePhoto = supportBlackWhitePhoto;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder item = null;
        if (viewType == ITEM_TYPE_NORMAL)
        {
            View rootView = mLayoutInflater.inflate(R.layout.item_browse_nearby, parent, false);
            item = new ItemViewHolder(rootView);
        } else if (viewType == ITEM_TYPE_Filter) {
            // Sizes the filter card from the screen. Its width is the screen width minus 25 dp on
            // each side, and its height is 20 dp + that width + a 17 sp text line + 20 dp + a 14
            // sp text line. For a 1080 px screen where 25 dp comes to 75 px, the width is 930 px
            // and the height is 930 px plus the spacing and text lines.
            int width_bg = ScreenUtils.getScreenWidth(mContext) -  ScreenUtils.dip2px(mContext , 25) * 2;
            float height_bg =  ScreenUtils.dip2px(mContext , 20)  + width_bg + getTextHeight(17) + ScreenUtils.dip2px(mContext , 20) + getTextHeight(14);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width_bg,
                    (int) height_bg);
            // Margins are set in code because the params built here replace the ones the inflated
            // layout brought with it.
            params.leftMargin = ScreenUtils.dip2px(mContext,20);
            params.bottomMargin = ScreenUtils.dip2px(mContext, 50);
            View rootView = mLayoutInflater.inflate(R.layout.item_browse_near_by_filter, parent, false);
            rootView.setLayoutParams(params);
            item = new NearByFilterHolder(rootView);
        } else{
        View view = mLayoutInflater.inflate(R.layout.item_scroll_up_view, parent, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        item = new FooterViewHolder(view);
        }

        return item;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
       // Both the whole card and its button open EditProfileActivity; the listeners are set again
       // on every bind.
       if(holder instanceof  NearByFilterHolder){
           final NearByFilterHolder nearByFilterHolder = (NearByFilterHolder)holder;
           nearByFilterHolder.itemView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   mContext.startActivity(new Intent(mContext, EditProfileActivity.class));

               }
           });
           nearByFilterHolder.bt_filters.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   mContext.startActivity(new Intent(mContext, EditProfileActivity.class));
               }
           });
       }
        else {
           if (holder instanceof ItemViewHolder) {
               ItemViewHolder vholder = (ItemViewHolder) holder;
               // The position indexes the list directly, since the only non-profile slot is the
               // trailing one and it never reaches this branch.
               UserProfileItemBean profileItemBean = userProfileItemList.get(position);
               vholder.userProfileItemBean = profileItemBean;

               PhotoLoader.setUserAvatar(vholder.sdvPhoto, profileItemBean.getGender(), profileItemBean.getPicture(), 500, false, ViewUtils.getBoolean(R.bool.app_need_black_white_main_photo) && supportBlackWhitePhoto);
               vholder.tvUserName.setText(profileItemBean.getUsername());
               String info = StringUtils.getAddressString(profileItemBean.getCountry(), profileItemBean.getState(), profileItemBean.getCity());
               String age = profileItemBean.getAge();
               String gender = MustacheManager.getInstance().getGender().getData(profileItemBean.getGender(), "");
               // The info line is the address, then the age.
               info += (TextUtils.isEmpty(info) ? "" : ", ") + age;
               // The comma before the age appears only when there is an address. An empty address
               // with age 30 and gender Male gives "30, Male"; with an empty gender result it
               // gives "30".
               if (!TextUtils.isEmpty(gender)) {
                   info += ", " + gender;
               }
               vholder.tvRegion.setText(info);
               if (profileItemBean.getOnline().equals("1")) {
                   vholder.vOnline.setVisibility(View.VISIBLE);
               } else {
                   vholder.vOnline.setVisibility(View.GONE);
               }
               // The badge counts public and private photos, plus luxury ones when
               // app_support_luxury_show is true, and appears only above one. One public and two
               // private show 3, and a single photo shows nothing.
               int photoSize = 0;
               photoSize += StringUtils.toInt(profileItemBean.getNumberofpictures());
               photoSize += StringUtils.toInt(profileItemBean.getNumber_of_private_pictures());
               if (mContext.getResources().getBoolean(R.bool.app_support_luxury_show)) {
                   photoSize += StringUtils.toInt(profileItemBean.getNumber_of_luxury_pictures());
               }
               if (photoSize > 1) {
                   vholder.tvPhotoNum.setText("" + photoSize);
                   vholder.tvPhotoNum.setVisibility(View.VISIBLE);
               } else {
                   vholder.tvPhotoNum.setVisibility(View.GONE);
               }
               if (profileItemBean.getMutually_like() == 1) {
                   vholder.ll_like_each_other.setVisibility(View.VISIBLE);
               } else {
                   vholder.ll_like_each_other.setVisibility(View.GONE);
               }

               if (!TextUtils.isEmpty(profileItemBean.getHeadline())) {
                   vholder.tvHeadline.setVisibility(View.VISIBLE);
                   vholder.tvHeadline.setText("\"" + profileItemBean.getHeadline() + "\"");
               } else {
                   vholder.tvHeadline.setVisibility(View.GONE);
               }
               // Distance is never shown in this list.
               vholder.tvDistance.setVisibility(View.GONE);
               if (profileItemBean.isGolden())
               {
                   vholder.ivGold.setVisibility(View.VISIBLE);
               }
               else
               {
                   vholder.ivGold.setVisibility(View.GONE);
               }

           }
       }

    }

    /**
     * Ten profiles with either flag on give 11 positions, the last being the extra slot.
     */
    @Override public int getItemCount()
    {
        // the footer and the filter card share the single trailing slot
        return userProfileItemList.size()
                + ((isHasBottom() || isCanFilter()) ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position)
    {
        int type = BrowseAdapter.ITEM_TYPE_NORMAL;
        // When both flags are on, hasBottom is tested first, so the last slot is a footer and the
        // filter card does not appear.
        if (getItemCount() > 0)
        {
            if (isHasBottom() && position == getItemCount() - 1)
            {
                type = BrowseAdapter.ITEM_TYPE_FOOT;
            }
            else if (isCanFilter() && position == getItemCount() - 1)
            {
                type = BrowseAdapter.ITEM_TYPE_Filter;
            }
        }

        return type;
    }

    /**
     * Converts sp to pixels with scaledDensity, which follows the user's font scale. It returns
     * the line height as descent minus ascent, rounded up; ascent is negative, so the difference
     * is the full height.
     */
    private float getTextHeight(int TextSize) {
        TextPaint textPaint = new TextPaint();
        float density = mContext.getResources().getDisplayMetrics().scaledDensity;
        float textSize = (float)TextSize * density;
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return (float)Math.ceil((double)(fm.descent - fm.ascent));
    }
    public class NearByFilterHolder extends RecyclerView.ViewHolder{

        /**
         * Unlike the other holders, this one extends the plain ViewHolder and finds its button
         * directly in the constructor.
         */
        private Button bt_filters;

        public NearByFilterHolder(View itemView) {
            super(itemView);
            bt_filters = (Button)itemView.findViewById(R.id.bt_filters);
        }
    }
    public class ItemViewHolder extends RecycleBaseViewHolder
    {
        @BindViewById private SimpleDraweeView sdvPhoto;
        @BindViewById private ImageView ivGold;
        @BindViewById private TextView tvUserName;
        @BindViewById private TextView tvRegion;
        @BindViewById private View vOnline;
        @BindViewById private TextView tvPhotoNum;
        @BindViewById private TextView tvDistance;
        @BindViewById private TextView tvHeadline;
        @BindViewById private LinearLayout ll_like_each_other;
        /**
         * Set on each bind so the click handler opens the profile currently shown in this row.
         */
        public UserProfileItemBean userProfileItemBean;

        public ItemViewHolder(View itemView)
        {
            super(itemView);
        }

        @OnClickEvent(ids = {"lnlRootView"})
        public void onClickEvent(View view)
        {
            // Fast repeated taps are ignored; the profile opens with NearByFragment as its source
            // tag.
            if (!ViewUtils.isFastClick())
            {
                IntentUtils.toUserProfile(mContext, userProfileItemBean, "NearByFragment");
            }

        }
    }
}
