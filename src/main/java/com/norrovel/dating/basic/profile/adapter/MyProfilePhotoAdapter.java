/*
 * Shows a four-cell preview of a user's profile photos: an optional add cell first, then photo
 * cells, with the fourth cell using a masked layout when it holds a photo. The constructor sets
 * limitNum, which is 26 for the public and private photo layouts and unbounded otherwise. It then
 * calls handleList, which keeps at most four beans in mListPictureBean and pads with nulls up to
 * three. getItemViewType, getItemCount, getRealPosition and onBindViewHolder all map adapter
 * positions onto that trimmed list. While the total is under the cap, they subtract one for the
 * add cell.
 */
package com.norrovel.dating.basic.profile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedList;
import java.util.List;

public class MyProfilePhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_TYPE_ADD = 0;
    private static final int ITEM_TYPE_PHOTO = 1;
    private static final int ITEM_TYPE_NUM = 2;

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<PictureBean> mListPictureBean;
    /**
     * Integer.MAX_VALUE means no cap, so with other photo types the add cell is always shown.
     */
    private int limitNum = Integer.MAX_VALUE;
    private int photoType;

    private OnItemClickListener mListener;
    private int countAll = 0; //总数

    public MyProfilePhotoAdapter(Context context, int photoType, List<PictureBean> beans, OnItemClickListener listener) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mListener = listener;
        this.photoType = photoType;
        // Only these two layout types get a cap; once countAll reaches 26, the add cell disappears
        // and positions map directly to list indexes.
        if (photoType == ViewUtils.getInteger(R.integer.photo_edit_layout_public) || photoType == ViewUtils.getInteger(R.integer.photo_edit_layout_private)) {
            limitNum = 26;
        }
        handleList(beans);
    }

    @Override
    public int getItemViewType(int position) {
        // Under the cap, position 3 maps to list index 2. If that index is a null padding slot the
        // cell is a plain photo cell, otherwise it uses the mask layout. At or over the cap,
        // position 0 is a photo and position 3 is always the mask layout.
        if (position == 0 && countAll<limitNum) {
            return ITEM_TYPE_ADD;
        }else if (position == 3) {
            if(countAll<limitNum) {
                int pos = getRealPosition(position);
                PictureBean pictureBean = mListPictureBean.get(pos);
                if(pictureBean== null){
                    return ITEM_TYPE_PHOTO;
                }
            }
            return ITEM_TYPE_NUM;
        }else{
            return ITEM_TYPE_PHOTO;
        }
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == ITEM_TYPE_ADD) {
            View view = mLayoutInflater.inflate(R.layout.item_myprofile_album_add, parent, false);
            holder = new ViewHolderAdd(view);
        } else if (viewType  == ITEM_TYPE_NUM) {
            View view = mLayoutInflater.inflate(R.layout.item_myprofile_album_mask, parent, false);
            holder = new ViewHolderAlbum(view);
        } else {
            View view = mLayoutInflater.inflate(R.layout.item_myprofile_album, parent, false);
            holder = new ViewHolderAlbum(view);

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The add cell has no data to bind; its tap is wired inside ViewHolderAdd.
        if (holder instanceof ViewHolderAdd) {

        } else if (holder instanceof ViewHolderAlbum) {
            ViewHolderAlbum viewHolderAlbum = (ViewHolderAlbum) holder;
            int pos = getRealPosition(position);
            // At or over the cap there is no add cell, so the position is used directly as the
            // list index.
            if(countAll>=limitNum){
                pos = position;
            }
            PictureBean pictureBean = mListPictureBean.get(pos);
            if(pictureBean!=null) {
                PhotoLoader.setCropPictureMedium(viewHolderAlbum.sdvPhoto, pictureBean, null);
                // ll_pending is checked for null because it may not exist in every album layout.
                if (viewHolderAlbum.ll_pending != null) {
                    if (photoType == ViewUtils.getInteger(R.integer.photo_edit_layout_public)) {
                        if (pos == 0) {
                            viewHolderAlbum.mainTv.setVisibility(View.VISIBLE);
                            viewHolderAlbum.ll_pending.setVisibility(View.GONE);
                        } else {
                            // The pending marker applies only to list indexes 0 to 2 whose photo
                            // has active equal to 0.
                            if (pos < 3 && pictureBean.getActive() == 0) {
                                viewHolderAlbum.ll_pending.setVisibility(View.VISIBLE);
                            } else {
                                viewHolderAlbum.ll_pending.setVisibility(View.GONE);
                            }
                            viewHolderAlbum.mainTv.setVisibility(View.GONE);
                        }
                    } else {
                        if (pos < 3 && pictureBean.getActive() == 0) {
                            viewHolderAlbum.ll_pending.setVisibility(View.VISIBLE);
                        } else {
                            viewHolderAlbum.ll_pending.setVisibility(View.GONE);
                        }
                    }
                }
                viewHolderAlbum.sdvPhoto.setVisibility(View.VISIBLE);
            }else{
                viewHolderAlbum.sdvPhoto.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list, which comes from null beans, gives just the add cell. Otherwise the list
        // holds 3 entries under the cap (3 + 1 = 4 cells) or 4 at the cap, so the count is 4
        // either way.
        if(mListPictureBean==null||mListPictureBean.size()==0){
            return 1;
        }else{
            if(mListPictureBean.size()< limitNum && mListPictureBean.size()<4){
                return mListPictureBean.size()+1;
            }else{
                return 4;
            }
        }
    }

    /**
     * Returns -1 for an empty list. In that case getItemCount is 1 and position 0 is the add cell,
     * so this index is not used for binding.
     */
    public int getRealPosition(int position) {
        if(mListPictureBean==null||mListPictureBean.size()==0){
            return -1;
        }else {
            if(mListPictureBean.size()< limitNum){
                return position-1;
            }else{
                return position;
            }
        }
    }


    /**
     * Example: 2 beans give [b0, b1, null] with countAll 2; 5 beans give [b0, b1, b2] with
     * countAll 5; 30 beans under a cap of 26 give [b0, b1, b2, b3]. countAll always keeps the full
     * input size.
     */
    private void handleList(List<PictureBean> beans){
        // The existing list is cleared and reused; a new one is created only when none exists yet.
        if(mListPictureBean!=null){
            mListPictureBean.clear();
        }
        if (mListPictureBean==null) {
            mListPictureBean = new LinkedList<>();
        }
        countAll = 0;
        if(beans!=null){
            countAll = beans.size();
            if(beans.size()<limitNum){
                if(beans.size()>3){
                    for (int i = 0; i < 3; i++) {
                        mListPictureBean.add(beans.get(i));
                    }
                }else{
                    mListPictureBean.addAll(beans);
                }

                // The padding fills the list up to three slots so that getItemCount and the
                // position mapping see a fixed shape.
                if(beans.size()<3 && mListPictureBean.size()<4){
                    int gapCount = 3 - beans.size();
                    if(gapCount>0){
                        for (int i = 0; i < gapCount; i++) {
                            mListPictureBean.add(null);
                        }
                    }
                }
            }else{
                for (int i = 0; i < 4; i++) {
                    mListPictureBean.add(beans.get(i));
                }
            }
        }
    }

    class ViewHolderAlbum extends RecyclerView.ViewHolder {
        @BindViewById
        public View mainTv;
        @BindViewById
        public LinearLayout ll_pending;
        @BindViewById
        public SimpleDraweeView sdvPhoto;

        public ViewHolderAlbum(View itemView) {
            super(itemView);

            MasonViewUtils.getInstance(mContext).inject(this, itemView);
        }
        /**
         * Wired by inject to the view with id slPhoto. ViewUtils.isFastClick filters out rapid
         * repeat taps.
         */
        @OnClickEvent(ids = {"slPhoto"})
        public void onClickEvent(View v) {
            if(mListener!=null&&!ViewUtils.isFastClick()) {
                mListener.onClick(false);
            }
        }
    }

    class ViewHolderAdd extends RecyclerView.ViewHolder {

        public ViewHolderAdd(View itemView) {
            super(itemView);
            MasonViewUtils.getInstance(mContext).inject(this, itemView);
        }
        @OnClickEvent(ids = {"tvAdd"})
        public void onClickEvent(View v) {
            if(mListener!=null&&!ViewUtils.isFastClick()) {
                mListener.onClick(true);
            }
        }
    }

    /**
     * isAdd is true from the add cell and false from any photo cell.
     */
    public interface OnItemClickListener {
        void onClick(boolean isAdd);
    }
}
