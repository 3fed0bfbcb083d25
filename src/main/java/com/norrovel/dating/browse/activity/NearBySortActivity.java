/*
 * Lets the user pick the nearby list's sort order from two fixed options and saves the choice when
 * the screen closes. initUI fills the list, preselects the cached sort and records it as oldSort.
 * Tapping an option or Cancel calls finish. finish compares the adapter's selected key with
 * oldSort and, only when they differ, writes the key to CacheUtils and posts NearBySortChangeEvent
 * before closing.
 */
package com.norrovel.dating.browse.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.browse.Event.NearBySortChangeEvent;
import com.norrovel.dating.browse.R;
import com.norrovel.dating.browse.adapter.NearyBySortAdapter;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.NearBySortItemBean;
import com.norrovel.dating.lib.utils.CacheUtils;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.view.RecyclerViewDivider;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;

import java.util.ArrayList;

@BindLayoutById(layoutId = "activity_near_by_sort")
public class NearBySortActivity extends ToolbarActivity
{

	@BindViewById private RecyclerView rv_list;
	@BindViewById private TextView tvCancel;

	private NearyBySortAdapter nearyBySortAdapter;

	/**
	 * Sort key that was cached when the screen opened; finish compares against it so an unchanged
	 * choice is neither saved nor announced.
	 */
	private int oldSort;

	@Override protected void initUI()
	{
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rv_list.setLayoutManager(mLayoutManager);
		rv_list.addItemDecoration(new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL, R.color.list_divider_default_color));

		ArrayList<NearBySortItemBean> items = new ArrayList<>();
		NearBySortItemBean item1 = new NearBySortItemBean();
		item1.setKey(1);
		item1.setValue("ALL");
		items.add(item1);
		NearBySortItemBean item2 = new NearBySortItemBean();
		item2.setKey(2);
		item2.setValue("Newest First_GOLD");
		items.add(item2);

		nearyBySortAdapter = new NearyBySortAdapter(mContext, items);
		rv_list.setAdapter(nearyBySortAdapter);

		// The cached key becomes both the baseline and the adapter's first selection, so opening
		// and closing without a tap changes nothing.
		oldSort = CacheUtils.getInstance().getNearBySort();
		nearyBySortAdapter.setSelected_key(oldSort);
		nearyBySortAdapter.setOnItemClickListener(new NearyBySortAdapter.OnItemClickListener()
		{
			// Every row tap closes the screen; the save happens in finish, which reads the
			// adapter's selected key at that moment.
			@Override public void onItemClick(View view, int position)
			{
				finish();
			}
		});
	}

	@Override protected void initTopBar()
	{
		mToolbar.setVisibility(View.GONE);
	}

	@OnClickEvent(ids = {"tvCancel"})
	public void onClickListener(View view)
	{
		if (view.getId() == R.id.tvCancel)
		{
			finish();
		}
	}

	/**
	 * Both a row tap and Cancel end here, so this is the single place where a new sort is stored
	 * and announced.
	 */
	@Override public void finish()
	{
		if (oldSort != nearyBySortAdapter.getSelected_key())
		{
			CacheUtils.getInstance().setNearBySort(nearyBySortAdapter.getSelected_key());
			EventUtils.post(new NearBySortChangeEvent());
		}
		super.finish();
	}
}
