/*
 * Shows the moments waiting to be posted in a ListView, reusing row views through a holder kept in
 * each view's tag. Each bind first loads a missing picture from ACache into the bean. The bean's
 * status then decides the picture, text, progress bar, status line and buttons. Retry and delete
 * clicks go to an optional listener. Delete also removes the bean from the list and refreshes the
 * rows before telling the listener.
 */
package com.norrovel.dating.moments.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.am.utility.cache.ACache;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.moments.R;
import com.norrovel.dating.moments.model.MomentsStatusBean;

import java.util.List;

/**
 * Rows of the moments waiting to be published: the picture and text, then the upload progress,
 * a waiting note, or retry and delete buttons once the upload has failed.
 */
public class CachedMomentsAdapter extends BaseAdapter {

    /**
     * Callbacks for the buttons of a failed row; the position is the row's index when it was
     * bound.
     */
    public interface OnButtonClickListener {
        void onRetryClick(int position, MomentsStatusBean momentsStatusBean);

        void onDeleteClick(int position, MomentsStatusBean momentsStatusBean);
    }

    private Context mContext;
    private List<MomentsStatusBean> mDataList;
    private OnButtonClickListener mListener;

    public CachedMomentsAdapter(Context context, List<MomentsStatusBean> dataList) {
        this.mContext = context;
        this.mDataList = dataList;
    }

    public void setListener(OnButtonClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public MomentsStatusBean getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and injected once; later binds reuse the holder from the tag.
        // Every view below must therefore be set on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_moments_cached, parent, false);
            holder = new ViewHolder();
            MasonViewUtils.getInstance(mContext).inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MomentsStatusBean bean = mDataList.get(position);
        // A moment read back from the database has no bitmap: its picture is in ACache under its
        // id, and Retry sends the bitmap the bean holds.
        if (bean.getImageBitmap() == null && !MomentsStatusBean.TYPE_TEXT.equals(bean.getType())) {
            // The loaded bitmap is kept on the bean, so the cache is read again only while nothing
            // has been found for it.
            bean.setImageBitmap(ACache.get(mContext).getAsBitmap(bean.getId()));
        }
        if (bean.getImageBitmap() != null) {
            holder.ivCachedPicture.setVisibility(View.VISIBLE);
            holder.ivCachedPicture.setImageBitmap(bean.getImageBitmap());
        } else {
            holder.ivCachedPicture.setVisibility(View.GONE);
        }
        // Null or empty text hides the line instead of showing a blank one.
        if (TextUtils.isEmpty(bean.getText())) {
            holder.tvCachedText.setVisibility(View.GONE);
        } else {
            holder.tvCachedText.setVisibility(View.VISIBLE);
            holder.tvCachedText.setText(bean.getText());
        }

        // Only a failed row offers retry and delete; a running upload shows its progress.
        boolean isFailed = bean.getStatus() == MomentsStatusBean.STATUS_FAILED;
        holder.btnRetry.setVisibility(isFailed ? View.VISIBLE : View.GONE);
        holder.btnDelete.setVisibility(isFailed ? View.VISIBLE : View.GONE);
        // A progress of 40 sets the bar to 40 and is also passed as the argument of the posting
        // string.
        if (bean.getStatus() == MomentsStatusBean.STATUS_PROGRESS) {
            holder.pbUploading.setVisibility(View.VISIBLE);
            holder.pbUploading.setProgress(bean.getProgress());
            holder.tvCachedStatus.setText(mContext.getString(R.string.moments_cached_posting, bean.getProgress()));
        } else if (bean.getStatus() == MomentsStatusBean.STATUS_STANDBY) {
            holder.pbUploading.setVisibility(View.GONE);
            holder.tvCachedStatus.setText(R.string.moments_cached_waiting);
        } else {
            holder.pbUploading.setVisibility(View.GONE);
            holder.tvCachedStatus.setText(isFailed ? R.string.moments_cached_failed : R.string.moments_cached_posted);
        }

        // The listeners are replaced on each bind, so they capture this row's position and bean,
        // not those of a recycled row.
        holder.btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRetryClick(position, bean);
                }
            }
        });
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row leaves the list here; the listener clears what is stored for it.
                mDataList.remove(bean);
                // The listener gets the position from bind time; after the removal, that index
                // points at the bean that followed, if any.
                notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onDeleteClick(position, bean);
                }
            }
        });
        return convertView;
    }

    /**
     * Filled once per inflated row by MasonViewUtils and kept in the row view's tag.
     */
    static class ViewHolder {
        @BindViewById
        ImageView ivCachedPicture;
        @BindViewById
        TextView tvCachedText;
        @BindViewById
        TextView tvCachedStatus;
        @BindViewById
        ProgressBar pbUploading;
        @BindViewById
        Button btnRetry;
        @BindViewById
        Button btnDelete;
    }
}
