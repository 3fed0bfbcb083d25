/*
 * Binds a list of PictureBean to grid cells, inflating item_profile_album only when no recycled
 * view is given and loading each picture small and cropped. getCount caps the list at maxCount, so
 * with 12 pictures and a maxCount of 6 only the first six show. Callers change the list they
 * passed in and then call notifyDataSetChanged.
 */
package com.norrovel.dating.basic.profile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.manager.PhotoLoader;

import java.util.List;

/**
 * Grid of the latest moment pictures on a profile, at most maxCount of them. The list is kept
 * without copying, so notifyDataSetChanged shows its changes. A tap on any picture is passed on.
 */
public class AlbumAdapter extends BaseAdapter {

    public interface onClickItemListener {
        void onClickExtend(int pos);
    }

    private final LayoutInflater mInflater;
    private final List<PictureBean> mList;
    private final int maxCount;
    private final onClickItemListener mListener;

    public AlbumAdapter(Context context, List<PictureBean> list, int maxCount, onClickItemListener listener) {
        mInflater = LayoutInflater.from(context);
        mList = list;
        this.maxCount = maxCount;
        mListener = listener;
    }

    @Override
    public int getCount() {
        // A null list gives zero cells; otherwise the count is the smaller of size and maxCount.
        return mList == null ? 0 : Math.min(mList.size(), maxCount);
    }

    @Override
    public PictureBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_profile_album, parent, false);
        }
        SimpleDraweeView sdvPhoto = (SimpleDraweeView) convertView.findViewById(R.id.sdvAlbumPhoto);
        PhotoLoader.setCropPictureSmall(sdvPhoto, getItem(position).getPicture(), null);
        // A fresh listener is set on every bind, so a recycled view reports its new position and
        // not the one it was first made for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, taps do nothing.
                if (mListener != null) {
                    mListener.onClickExtend(position);
                }
            }
        });
        return convertView;
    }
}
