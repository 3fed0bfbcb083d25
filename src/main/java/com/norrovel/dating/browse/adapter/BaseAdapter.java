/*
 * Shared base for the browse list adapters: it holds the row-type codes, the layout constants and
 * two display flags, plus a footer view holder. hasBottom asks subclasses for a trailing footer
 * row, and the filter card shows only when canFilter is set and the can_click_seek resource is
 * true.
 */
package com.norrovel.dating.browse.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.browse.R;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewholder.RecycleBaseViewHolder;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;

public abstract class BaseAdapter extends RecyclerView.Adapter
{
	protected static final int ITEM_COLUMNS = 2;
	protected static final int ITEM_TYPE_NORMAL = 0;
	protected static final int ITEM_TYPE_UPGRADE = 1;
	protected static final int ITEM_TYPE_FOOT = 2;
	protected static final int ITEM_TYPE_Filter = 3;
	protected static final int ITEM_TYPE_RATE = 4;

	/**
	 * Used by BrowseAdapter: for non-golden users an upgrade row sits at row 3 and every 28 rows
	 * after it, and a rate-us row sits at row 5.
	 */
	protected static final int POSITION_FOR_SHOW_UPGRADE = 28;
	protected static final int LINES_COUNT_TO_SHOW_UPGRADE = 3;
    protected static final int POSITION_FOR_RATE_US = 5;

	private boolean hasBottom = false;
	private boolean canFilter = false;


	public void setHasBottom(boolean hasBottom)
	{
		this.hasBottom = hasBottom;
	}

	public boolean isHasBottom()
	{
		return hasBottom;
	}

	public void setCanFilter(boolean canFilter)
	{
		this.canFilter = canFilter;
	}
	public boolean isCanFilter() {
		return canFilter && ViewUtils.getBoolean(R.bool.can_click_seek);
	}

	protected class FooterViewHolder extends RecycleBaseViewHolder
	{
		@BindViewById public TextView tv_footer;

		public FooterViewHolder(View itemView)
		{
			super(itemView);
		}
	}
}
