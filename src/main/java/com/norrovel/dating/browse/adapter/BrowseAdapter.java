/*
 * Lays out user profiles two per row in a RecyclerView and mixes in extra rows: an upgrade prompt
 * for non-golden users, an optional rate-us card and an optional footer. getItemCount adds those
 * rows to the profile row count, and getItemViewType picks the kind of each position.
 * onBindViewHolder undoes the same offsets to map a list position back to a profile row. The
 * rate-us card changes its own labels on the first yes, then opens the store or feedback page and
 * clears needRateUs so the counts drop that row.
 */
package com.norrovel.dating.browse.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.browse.R;
import com.norrovel.dating.browse.widget.BrowseItemView;
import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.sharedpreference.RateUsPreferences;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.CacheUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewholder.RecycleBaseViewHolder;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;

import java.util.Collections;
import java.util.List;

public class BrowseAdapter extends BaseAdapter
{
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<UserProfileItemBean> userProfileItemList = Collections.emptyList();

    /**
     * Whether a rate-us card takes position 5; the card clears it once answered.
     */
    private boolean needRateUs = false;

	public BrowseAdapter(Context context, List<UserProfileItemBean> list)
	{
		mContext = context;
		userProfileItemList = list;
		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Normal rows keep the layout params from their XML, while the other kinds are forced to full
	 * width and wrap-content height. Any type other than normal, upgrade or rate, including the
	 * footer code, gets a footer holder.
	 */
	@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		RecycleBaseViewHolder item = null;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (viewType == ITEM_TYPE_NORMAL)
		{
			View rootView = mLayoutInflater.inflate(R.layout.item_browse, parent, false);
			item = new ItemViewHolder(rootView);
		}
		else if (viewType == ITEM_TYPE_UPGRADE)
		{
			View view = mLayoutInflater.inflate(R.layout.item_browse_upgrade, parent, false);
			view.setLayoutParams(params);
			item = new UpgradeViewHolder(view);
		}
        else if (viewType == ITEM_TYPE_RATE){
            View view = mLayoutInflater.inflate(R.layout.item_browse_rate,parent,false);
            view.setLayoutParams(params);
            item = new RateViewHolder(view);
        }

		else
		{
			View view = mLayoutInflater.inflate(R.layout.item_foot_view, parent, false);
			view.setLayoutParams(params);
			item = new FooterViewHolder(view);
		}
		return item;
	}

	@Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		if (holder instanceof FooterViewHolder || holder instanceof UpgradeViewHolder)
		{
			// footer and upgrade rows have nothing to bind
		}
        else if (holder instanceof RateViewHolder) {
            RateViewHolder vholder = (RateViewHolder) holder;
            vholder.tv_title.setText(ViewUtils.getString(R.string.do_you_like_app , ViewUtils.getString(R.string.mason_app_name)));
        }
        else if (holder instanceof ItemViewHolder)
		{
			ItemViewHolder vholder = (ItemViewHolder) holder;
			int upgradeCount = 0;
			// Shifts the adapter position back to a profile row index by removing the upgrade rows
			// above it. Upgrade rows sit at 3, 31, 59 and so on, so position 4 has one above it
			// and position 32 has two.
			if (!App.getUser_2().isGolden() && position > LINES_COUNT_TO_SHOW_UPGRADE)
            {
                upgradeCount = 1 + ((position - LINES_COUNT_TO_SHOW_UPGRADE) / POSITION_FOR_SHOW_UPGRADE);
            }
			if (upgradeCount > 0)
			{
				position -= upgradeCount;
			}
            // Removes the rate-us row at 5 as well; adding upgradeCount back compares against the
            // original position. With both extras, position 6 becomes 6 - 1 - 1 = row 4, showing
            // profiles 8 and 9.
            if (needRateUs && position + upgradeCount > POSITION_FOR_RATE_US){
                position -= 1;
            }

			// Row r shows profiles 2r and 2r+1. A missing right profile is made INVISIBLE rather
			// than GONE, so the cell keeps its space in the layout.
			if (position >= 0)
			{
				UserProfileItemBean leftItemBean = null;
				UserProfileItemBean rightItemBean = null;
				if (position * ITEM_COLUMNS < userProfileItemList.size())
				{
					leftItemBean = userProfileItemList.get(position * ITEM_COLUMNS);
				}
				if (position * ITEM_COLUMNS + 1 < userProfileItemList.size())
				{
					rightItemBean = userProfileItemList.get(position * ITEM_COLUMNS + 1);
				}
				if (leftItemBean != null)
				{
					vholder.upiLeft.bindView(leftItemBean, vholder.upiRight);
				}
				if (rightItemBean != null)
				{
					vholder.upiRight.setVisibility(View.VISIBLE);
					vholder.upiRight.bindView(rightItemBean, vholder.upiLeft);
				}
				else
				{
					vholder.upiRight.setVisibility(View.INVISIBLE);
				}
			}
		}

	}

	@Override public int getItemCount()
	{
		// Counts profile rows by rounding up, then adds the upgrade, footer and rate-us rows. Take
		// 7 profiles for a non-golden user with footer and rate-us: that is 4 rows, and 1 + (4 -
		// 3) / 28 = 1 upgrade row gives 5. The footer gives 6, and 6 > 5 adds the rate row for 7.
		// An empty or null list returns 0 with no extra rows.
		int showSize = 0;
		if (userProfileItemList != null && userProfileItemList.size() > 0)
		{
			int size = userProfileItemList.size();
			showSize = size / ITEM_COLUMNS;
			if (size % ITEM_COLUMNS != 0)
			{
				showSize += 1;
			}
			if (!App.getUser_2().isGolden() && showSize > LINES_COUNT_TO_SHOW_UPGRADE)
			{
				showSize += 1 + ((showSize - LINES_COUNT_TO_SHOW_UPGRADE) / POSITION_FOR_SHOW_UPGRADE);
			}
			if (isHasBottom())
			{
				showSize++;
			}
            if(needRateUs && showSize > POSITION_FOR_RATE_US){
                showSize ++ ;
            }
		}
		return showSize;
	}

    @Override
    public int getItemViewType(int position)
    {
        int type = BrowseAdapter.ITEM_TYPE_NORMAL;

        // Checks run in order, so the last position is the footer whenever hasBottom is set, ahead
        // of the upgrade and rate rules.
        if (isHasBottom() && position == getItemCount() - 1)
        {
            type = BrowseAdapter.ITEM_TYPE_FOOT;
        }
        else if (!App.getUser_2().isGolden()
                && (position - LINES_COUNT_TO_SHOW_UPGRADE) >= 0
                && ((position - LINES_COUNT_TO_SHOW_UPGRADE) % POSITION_FOR_SHOW_UPGRADE) == 0)
        {
            type = BrowseAdapter.ITEM_TYPE_UPGRADE;
        }
        else if(needRateUs && position == POSITION_FOR_RATE_US){
            type =BrowseAdapter.ITEM_TYPE_RATE;
        }

        return type;
    }

    public void setNeedRateUs(boolean needRateUs) {
        this.needRateUs = needRateUs;
    }

    public class UpgradeViewHolder extends RecycleBaseViewHolder
	{
		public UpgradeViewHolder(View itemView)
		{
			super(itemView);
		}

		/**
		 * Requires the adapter to be built with a BaseActivity context; any other context fails
		 * the cast.
		 */
		@OnClickEvent(ids = {"cvUpgrade", "btnUpgrade"})
		public void onClickEvent(View view)
		{
			AnalyticsHelper.logEvent("EVENT_UPGRADE_BROWSE_LEARN_MORE");
			((BaseActivity) mContext).openPage("Upgrade");
		}
	}

	public class ItemViewHolder extends RecycleBaseViewHolder
	{
		@BindViewById private BrowseItemView upiLeft;
		@BindViewById private BrowseItemView upiRight;
		@BindViewById private CardView cvUpgrade;

		public ItemViewHolder(View itemView)
		{
			super(itemView);
		}

		@OnClickEvent(ids = {"cvUpgrade", "btnUpgrade"})
		public void onClickEvent(View view)
		{
			// Fast repeated taps are ignored. The web pay setting chooses the upgrade page: 0
			// opens Upgrade, anything else opens UpgradeWeb.
			if (!ViewUtils.isFastClick())
			{
				int id = view.getId();
				if (id == R.id.cvUpgrade || id == R.id.btnUpgrade)
				{
					if (CacheUtils.getInstance().getWebPay() == 0)
					{
						ActivityUtils.getInstance().openPage(mContext, "Upgrade");
					}
					else
					{
						ActivityUtils.getInstance().openPage(mContext, "UpgradeWeb");
					}
				}
			}

		}
	}

    public class RateViewHolder extends RecycleBaseViewHolder {

        @BindViewById
        private TextView tv_title;
        @BindViewById
        private TextView tv_yes_up;
        @BindViewById
        private TextView tv_yes_bottom;
        @BindViewById
        private Button bt_no;
        @BindViewById
        private FrameLayout fl_yes;
        @BindViewById
        private CardView rate_us;

        public RateViewHolder(View itemView) {
            super(itemView);

        }


        @OnClickEvent(ids = {"bt_no" , "fl_yes"})
        public void onClickEvent(View view)
        {
            if (!ViewUtils.isFastClick())
            {
                int id = view.getId();
                // No opens the feedback page with isbelong_advice set, then hides the card for
                // good. The answer is stored in RateUsPreferences, needRateUs is cleared, and a
                // full refresh lets getItemCount and getItemViewType drop the extra row.
                if (id == R.id.bt_no)
                {
                    Bundle extras = new Bundle();
                    extras.putBoolean("isbelong_advice", true);
                    ActivityUtils.getInstance().openPage(mContext,"Feedback",extras);
                    itemView.setVisibility(View.GONE);
                    RateUsPreferences.store(mContext);
                    setNeedRateUs(false);
                    BrowseAdapter.this.notifyDataSetChanged();
                }
                else if (id == R.id.fl_yes)
                {
                    // The first yes only swaps the title and button texts. The title text records
                    // which step the card is on, so a second yes reaches the store branch.
                    if(!tv_title.getText().toString().equals(ViewUtils.getString(R.string.would_you_mind_rating_us))){
                        tv_title.setText(ViewUtils.getString(R.string.would_you_mind_rating_us));
                        bt_no.setText(ViewUtils.getString(R.string.no__thank));
                        tv_yes_bottom.setText(ViewUtils.getString(R.string.no__thank));
                        tv_yes_up.setText(ViewUtils.getString(R.string.OK));

                    }
                    else {
                        // Opens the store listing for this app's package; FLAG_ACTIVITY_NEW_TASK
                        // lets the start succeed when the context is not an Activity. Afterwards
                        // the card is removed the same way as after No.
                        String url = "market://details?id=" + mContext.getPackageName();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        itemView.setVisibility(View.GONE);
                        RateUsPreferences.store(mContext);
                        setNeedRateUs(false);
                        BrowseAdapter.this.notifyDataSetChanged();
                    }
                }
            }

        }

    }
}
